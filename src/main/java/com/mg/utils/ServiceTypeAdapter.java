/*
 * Fills a ListView with titled rows from a list of maps, each read for a "title" string and an
 * "id". A row is painted grey when it is the chosen position or when its id equals the stored
 * service type id or area id, and white otherwise. The setters do not call notifyDataSetChanged,
 * so new selection values only show when rows are next rebound.
 */
package com.mg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mg.activity.R;

import java.util.HashMap;
import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	List<HashMap<String, Object>> data;
	private Childviews childviews;
	private String service_type_id;
	private String area_id;
	/**
	 * With -1 no row position matches, so until setSelectItem is called only rows whose id matches
	 * are highlighted.
	 */
	private Integer selectItem=-1;
	private Context context;

	public ServiceTypeAdapter(Context context,List<HashMap<String, Object>> data) {
		this.data = data;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the whole list instead of appending to it. A null or empty list is ignored, so this
	 * method cannot empty the adapter.
	 */
	public void addData(List<HashMap<String, Object>> addList) {

		if (addList != null && addList.size() > 0) {
			this.data = addList;
			notifyDataSetChanged();
		}
	}
	
	//选中项的位置
	public void setSelectItem(Integer selectItem){
		this.selectItem=selectItem;
	}
	
	public void setService_type_id(String service_type_id){
		this.service_type_id=service_type_id;
	}

	public void setArea_id(String area_id){
		this.area_id=area_id;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_type_list_view,
					null);
			// The holder is built once for each newly inflated row and kept in its tag, so
			// recycled rows skip the findViewById lookups.
			childviews = new Childviews();
			childviews.service_type_bgll=(LinearLayout) convertView.findViewById(R.id.service_type_bgll);
			childviews.service_type_title = (TextView) convertView
					.findViewById(R.id.service_type_title);
			
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		childviews.service_type_title.setText( (String) data.get(position).get("title"));
		
		// selectItem is unboxed and compared with the position. For example, after
		// setSelectItem(2), row 2 turns grey even when its id matches neither stored id.
		if(selectItem==position){
			childviews.service_type_bgll.setBackgroundResource(R.color._e5e5e5);
		}else{			
			//与当前服务类型或区域匹配的项也显示选中背景
			if(data.get(position).get("id").equals(service_type_id) || (data.get(position).get("id").equals(area_id))){
				childviews.service_type_bgll.setBackgroundResource(R.color._e5e5e5);
			}else{
				childviews.service_type_bgll.setBackgroundResource(R.color._ffffff);
			}
		}
		
		return convertView;

	}

	private class Childviews {
		LinearLayout service_type_bgll;
		TextView service_type_title;
	}

}
