/*
 * Lists chosen specification entries in service_choose_spe_back_view rows: name, price, count and
 * a pay-type icon. Each row's views are cached in a Childviews holder. Unlike the other adapters,
 * addData always swaps in the given list.
 */
package com.mg.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.activity.R;

import java.util.HashMap;
import java.util.List;

public class ServiceChooseSpeBackAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<HashMap<String, Object>> data; 
		private Childviews childviews;
		
		public ServiceChooseSpeBackAdapter(Context context,List<HashMap<String, Object>> data) {  
	        mInflater = null;  
	        mInflater = LayoutInflater.from(context);  
	        this.data=data;
	        
	    }  
		/**
		 * Replaces the list reference and refreshes. A null add_list makes the next getCount throw
		 * NullPointerException.
		 */
		public void addData(List<HashMap<String, Object>> add_list){
			this.data=add_list;
			this.notifyDataSetChanged();
			 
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
			
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.service_choose_spe_back_view, null);  
	 
		        childviews=new Childviews();
		        childviews.spe_name_tv=(TextView) convertView.findViewById(R.id.spe_back_name);
		        childviews.spe_price_tv=(TextView) convertView.findViewById(R.id.spe_back_price);  
		        childviews.spe_count_tv=(TextView) convertView.findViewById(R.id.spe_back_count);
			    childviews.spe_back_price_img=(ImageView) convertView.findViewById(R.id.spe_back_price_img);
		        convertView.setTag(childviews);
			}else{
				childviews= (Childviews) convertView.getTag();
			}
			// Logs each bound position at verbose level under the tag "ddd".
			Log.v("ddd", String.valueOf(position));
			// Read from the keys spe_name_tv, spe_price_tv and spe_count_tv, the same keys
			// ServiceSpeAdapter uses.
			childviews.spe_name_tv.setText((String) data.get(position).get("spe_name_tv"));
			childviews.spe_price_tv.setText((String) data.get(position).get("spe_price_tv"));
			childviews.spe_count_tv.setText((String) data.get(position).get("spe_count_tv"));
			// The icon is set only for "money" or "point". Otherwise the recycled row's icon
			// stays.
			if(data.get(position).get("service_pay_type")!=null){
				String service_pay_type=data.get(position).get("service_pay_type").toString();
				if(service_pay_type.equals("money")){
					childviews.spe_back_price_img.setImageResource(R.drawable.yuanh);
				}else if(service_pay_type.equals("point")){
					childviews.spe_back_price_img.setImageResource(R.drawable.jifenh);
				}
			}
			return convertView;
		}
		private class Childviews{
			TextView spe_name_tv;
			TextView spe_price_tv;
			TextView spe_count_tv;
			ImageView spe_back_price_img;
		}
}
