/*
 * Fills the third address level, one row per street or village with a selection icon. addData
 * swaps in a new list when the parent level changes. getView recycles rows through a Childviews
 * holder and on every bind resets the icon to the unselected image with tag "0", which the
 * district level's listener reads.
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
 * Third address level: one row per street/village of a district, with a selection icon.
 */
public class IssueNeedAddress3Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private Childviews childviews;
	
	/**
	 * The list of rows shown, each read by its "title" key.
	 */
	List<HashMap<String, Object>> data;
	
	public IssueNeedAddress3Adapter(Context context,
			List<HashMap<String, Object>> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<HashMap<String, Object>> addList) {
		// A null or empty list leaves the previous rows on screen, so addData can't clear the
		// list.
		if(addList != null && addList.size() > 0) {
			this.data = addList;
			notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// New rows inflate the layout and store their views in the tag. Recycled rows reuse them.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.issue_need_address_list3_view, null);
			
			childviews = new Childviews();
			childviews.street_name_tv = (TextView) convertView.findViewById(R.id.street_name_tv);
			childviews.choose_status_iv = (ImageView) convertView.findViewById(R.id.choose_status_iv);
			
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		
		// title must be a String or absent. Any other type throws ClassCastException.
		childviews.street_name_tv.setText((String) data.get(position).get("title"));
		// 0未选中，1已选中: the district level's click listener toggles by this tag.
		childviews.choose_status_iv.setImageResource(R.drawable.xuqiuleixing_w);
		// Every bind resets the row to unselected, so a choice made on a row is lost whenever the
		// row is rebound, for example after scrolling.
		childviews.choose_status_iv.setTag("0");
		
		return convertView;
	}
	
	private class Childviews {
		TextView street_name_tv;
		ImageView choose_status_iv;
	}

}
