/*
 * Fills the third level of the service-type picker on the issue-need screen, one row per type with
 * a selection icon. addData replaces the whole list for a new level-2 choice. getView reuses
 * inflated rows through a Childviews holder and on each bind sets the icon back to the unselected
 * image with tag "0".
 */
package com.mg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 发布需求 服务分类列表 3级适配器
 *
 */
public class IssueNeedServiceType3Adapter extends BaseAdapter {
	/**
	 * Rows shown, each a map whose "title" key holds the type's name.
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	private Childviews childviews;

	public IssueNeedServiceType3Adapter(Context context,List<HashMap<String,Object>> data) {
       this.data = data;
       // Nothing is copied: data is the caller's list until addData swaps it.
       mInflater = LayoutInflater.from(context);  
	}
	
	/**
	 * @param addList
	 */
	public void addData(List<HashMap<String,Object>> addList){
		// Replaces the whole list; a null or empty list is ignored.
		if(addList != null && addList.size() > 0){
			data = addList;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and findViewById run only for new rows. Recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.issue_need_service_type_list3_view, null);
			childviews = new Childviews();
			childviews.third_level_type_name_tv = (TextView) convertView.findViewById(R.id.third_level_type_name_tv);
			childviews.choose_status_iv = (ImageView) convertView.findViewById(R.id.choose_status_iv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// A non-String title throws ClassCastException here.
		childviews.third_level_type_name_tv.setText( (String) data.get(position) .get("title"));  
		// The level-2 click listener toggles this icon by its tag: "0" 未选中, "1" 已选中.
		childviews.choose_status_iv.setImageResource(R.drawable.xuqiuleixing_w);
		// Because this runs on every bind, a row the user marked with tag "1" comes back as "0"
		// once it is rebound after scrolling.
		childviews.choose_status_iv.setTag("0");
		return convertView;
	}
	
	private class Childviews {
		TextView third_level_type_name_tv; //服务分类
		ImageView choose_status_iv;
	}
}
