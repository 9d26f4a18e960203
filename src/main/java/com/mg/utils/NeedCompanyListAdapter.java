/*
 * Lists institutions that can take up a published need, showing address, services and a display
 * name chosen by certification type. addData replaces the rows only when given a non-empty list.
 * getView binds each recycled row through a cached holder.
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
 * 发布需求 可应征机构列表Adapter
 *
 */
public class NeedCompanyListAdapter extends BaseAdapter{
	/**
	 * Rows keyed address, service_type, rz_type, true_name and company_name.
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	private Childviews childviews;
	private Context context;


	public NeedCompanyListAdapter(Context context,List<HashMap<String,Object>> data) {
       this.data = data;
       this.context = context;
       mInflater = LayoutInflater.from(context);  
	}
	
	
	/**
	 * @param addList
	 */
	public void addData(List<HashMap<String,Object>> addList){
		// A null or empty list keeps the current rows; there is no append mode.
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
		if (convertView == null) {
			// Inflated only for new rows; the holder in the tag lets recycled rows skip the
			// lookups.
			convertView = mInflater.inflate(R.layout.need_apply_list_view, null);
			childviews = new Childviews();
			childviews.company_address_tv = (TextView) convertView.findViewById(R.id.company_address_tv);
 			childviews.company_name_tv = (TextView) convertView.findViewById(R.id.company_name_tv);
			childviews.company_services_tv = (TextView) convertView.findViewById(R.id.company_services_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		childviews.company_address_tv.setText((String) data.get(position) .get("address"));//机构地址
		childviews.company_services_tv.setText((String) data.get(position) .get("service_type"));	//机构负责服务
		// "individual" shows true_name and "company" shows company_name; any other rz_type leaves
		// the name text from the row's last use, and a missing rz_type throws on toString().
		String rz_type = data.get(position).get("rz_type").toString();	//认证类型
		if(rz_type.equals("individual"))
			childviews.company_name_tv.setText((String) data.get(position) .get("true_name"));
		if(rz_type.equals("company"))
			childviews.company_name_tv.setText((String) data.get(position) .get("company_name"));
		
		return convertView;
	}

	private class Childviews {
		TextView company_address_tv,company_name_tv,company_services_tv;
	}
}
