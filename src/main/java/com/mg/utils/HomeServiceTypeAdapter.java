/*
 * Fills the home screen's list of top-level service types from string-keyed maps, showing each
 * type's icon, title and remark. addData only appends rows. getView recycles row views through a
 * Childviews holder in the tag and hands each icon URL to ImageLoader, which fetches it off the
 * main thread and drops stale results for reused views.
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
 * 首页一级服务类型列表Adapter: icon, name and remark of each type.
 */
public class HomeServiceTypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<HashMap<String, Object>> data;
	private ImageLoader imageLoader;
	private Childviews childviews;

	public HomeServiceTypeAdapter(Context context, List<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		// One loader per adapter, but its bitmap cache and view-to-URL map are static, so every
		// adapter shares them.
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Appends the rows of a non-empty list.
	 */
	public void addData(List<HashMap<String, Object>> add_list) {
		// Appends to the caller's list and refreshes. A null or empty list leaves everything
		// unchanged.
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
		// A new row inflates home_list and caches its three child views. Later binds read them
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_list, null);
			childviews = new Childviews();
			childviews.img_iv = (ImageView) convertView.findViewById(R.id.service_type_img_iv);
			childviews.title_tv = (TextView) convertView.findViewById(R.id.service_type_title_tv);
			childviews.remark_tv = (TextView) convertView.findViewById(R.id.service_type_remark_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// Binding a recycled row records the new URL for this ImageView, so a slower load for the
		// row's previous position is not shown over it.
		imageLoader.DisplayImage((String) data.get(position).get("icon_path"), null, childviews.img_iv);
		childviews.title_tv.setText((String) data.get(position).get("title"));
		childviews.remark_tv.setText((String) data.get(position).get("remark"));
		return convertView;
	}

	private class Childviews {
		ImageView img_iv;
		TextView title_tv;
		TextView remark_tv;
	}
}
