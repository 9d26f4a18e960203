/*
 * Fills the discovery screen's merchant list from string-keyed maps, one row per merchant with
 * name, area and service type. addData appends a batch or swaps the whole list and then refreshes.
 * getView reuses inflated rows through a Childviews holder kept in each view's tag and chooses the
 * name field by the merchant's rz_type.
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
 * 发现页商家列表Adapter: merchant name, area and service type.
 */
public class DiscoverMerchantAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts as the caller's list, so appending with "add" mutates that list too.
	 */
	List<HashMap<String, Object>> data;
	private Childviews childviews;

	public DiscoverMerchantAdapter(Context context, List<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * "add" appends a non-empty batch. "update" makes add_list the backing list.
	 */
	public void addData(List<HashMap<String, Object>> add_list, String type) {
		// An "add" with a null or empty list does nothing, including no refresh.
		if (type.equals("add")) {
			if (add_list != null && add_list.size() > 0) {
				for (HashMap<String, Object> map : add_list) {
					this.data.add(map);
				}
				this.notifyDataSetChanged();
			}
		}
		// "update" replaces the reference without a size check, so an empty list empties the
		// screen.
		if (type.equals("update")) {
			this.data = add_list;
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
		// Inflates and looks up the child views once per new row. Recycled rows get them back from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discover_list_view, null);
			childviews = new Childviews();
			childviews.name_tv = (TextView) convertView.findViewById(R.id.discover_name);
			childviews.area_name_tv = (TextView) convertView.findViewById(R.id.discover_area_name);
			childviews.service_type_tv = (TextView) convertView.findViewById(R.id.discover_service_type);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// 企业商户显示公司名称, 个人商户显示姓名
		if ("company".equals(data.get(position).get("rz_type"))) {
			// Comparing from the constant side means a missing rz_type takes the true_name branch
			// instead of throwing.
			childviews.name_tv.setText((String) data.get(position).get("company_name"));
		} else {
			childviews.name_tv.setText((String) data.get(position).get("true_name"));
		}
		// area_name and service_type must be Strings or absent. Other types throw
		// ClassCastException on the cast.
		childviews.area_name_tv.setText((String) data.get(position).get("area_name"));
		childviews.service_type_tv.setText((String) data.get(position).get("service_type"));
		return convertView;
	}

	private class Childviews {
		TextView name_tv;
		TextView area_name_tv;
		TextView service_type_tv;
	}
}
