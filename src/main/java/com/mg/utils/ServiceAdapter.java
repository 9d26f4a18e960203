/*
 * Shows service items in service_list_view rows. It reuses a Childviews holder kept in each row's
 * tag and fills it from the map at each position. addData appends to the backing list or replaces
 * it, then refreshes the list.
 */
package com.mg.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ServiceAdapter extends BaseAdapter {
	   private Activity activity; 
		private LayoutInflater mInflater;
		List<HashMap<String, Object>> data; 
		private ImageLoader imageLoader;
		private Childviews childviews;
		
		public ServiceAdapter(Context context,List<HashMap<String, Object>> data) {  
	        mInflater = null;  
	        mInflater = LayoutInflater.from(context);  
	        this.data=data;
	        imageLoader= new ImageLoader(context);
	    }  
		/**
		 * "add" appends and refreshes only for a non-empty list. "update" replaces the list even
		 * with null. Other types do nothing.
		 */
		public void addData(List<HashMap<String, Object>> add_list,String type){
			//在list后添加
			if(type.equals("add")){
				if(add_list!=null&&add_list.size()>0){
					for(HashMap<String, Object> map:add_list){
						this.data.add(map);
					}
					this.notifyDataSetChanged();
				}
			}
			//更新list
			if(type.equals("update")){
				this.data=add_list;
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
		@SuppressLint("HandlerLeak")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.service_list_view, null);  
	 
		        childviews=new Childviews();
		        childviews.title_tv=(TextView) convertView.findViewById(R.id.service_title);  
		        childviews.area_tv=(TextView) convertView.findViewById(R.id.service_area);
		        childviews.img_iv=(ImageView) convertView.findViewById(R.id.service_img_path);
		        childviews.price_tv=(TextView) convertView.findViewById(R.id.service_price);
			    childviews.sale_count_tv=(TextView) convertView.findViewById(R.id.service_sale_count);
			    childviews.service_price_img=(ImageView) convertView.findViewById(R.id.service_price_img);
			    
		        convertView.setTag(childviews);
			}else{
				childviews= (Childviews) convertView.getTag();
			}
		    // Values are cast to String, so a non-String value under title, area_name,
		    // reference_price or sale_count throws ClassCastException, and nothing here catches
		    // it.
		    childviews.title_tv.setText((String) data.get(position).get("title"));
		    childviews.area_tv.setText((String) data.get(position).get("area_name"));
		    childviews.price_tv.setText((String) data.get(position).get("reference_price"));
		    childviews.sale_count_tv.setText((String) data.get(position).get("sale_count")); 
		    imageLoader.DisplayImage((String) data.get(position).get("img_path"), activity, childviews.img_iv);
		    // pay_type "money" or "point" selects its icon. A missing or other value sets no icon,
		    // so a recycled row keeps the previous item's.
		    if(data.get(position).get("pay_type")!=null){
			    String pay_type=data.get(position).get("pay_type").toString();
				if(pay_type.equals("money")){ 
					childviews.service_price_img.setImageResource(R.drawable.yuanh);
				}else if(pay_type.equals("point")){
					childviews.service_price_img.setImageResource(R.drawable.jifenh);
				}
		    }
		    
			return convertView;
		}
		/**
		 * Holder for the row's views, stored in the row's tag.
		 */
		private class Childviews{
		    ImageView img_iv;
		    TextView title_tv;
		    TextView area_tv;
		    TextView price_tv;
		    TextView sale_count_tv;
		    ImageView service_price_img;
		}
}
