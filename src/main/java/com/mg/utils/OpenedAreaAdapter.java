/*
 * Fills the list of opened cities, one name per row from each map's "title" key. addData appends
 * non-empty batches and refreshes. getView inflates a row only when no view is recycled and keeps
 * its TextView in a Childviews holder stored in the view's tag.
 */
package com.mg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mg.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 已开通城市列表Adapter: one city name per row.
 */
public class OpenedAreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<HashMap<String, Object>> data;
	private Childviews childviews;

	/**
	 * Keeps the caller's list, so later appends change that list as well.
	 */
	public OpenedAreaAdapter(Context context, List<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Appends the rows of a non-empty list.
	 */
	public void addData(List<HashMap<String, Object>> add_list) {
		// Appends and refreshes. A null or empty list is ignored, and no method here removes or
		// replaces rows.
		if (add_list != null && add_list.size() > 0) {
			for (HashMap<String, Object> map : add_list) {
				this.data.add(map);
			}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// One inflation per new row. Reused rows get the TextView back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.opened_area_list_view, null);
			childviews = new Childviews();
			childviews.city_name_tv = (TextView) convertView.findViewById(R.id.city_name_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// title must be a String or absent. Any other type throws ClassCastException.
		childviews.city_name_tv.setText((String) data.get(position).get("title"));
		return convertView;
	}

	private class Childviews {
		TextView city_name_tv;
	}
}
