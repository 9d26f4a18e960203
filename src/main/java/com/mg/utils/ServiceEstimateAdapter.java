/*
 * Shows reviews in service_estimate_list_view rows: content, the first 11 characters of
 * creat_date, tel in the name field, and a star count taken from level. Each row's five star
 * images are cached with its other views in a Childviews holder. They are shown or hidden to match
 * the level. addData appends to the backing list or replaces it.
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

public class ServiceEstimateAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<HashMap<String, Object>> data; 
		private Childviews childviews;
		private Context context;
		
		public ServiceEstimateAdapter(Context context,List<HashMap<String, Object>> data) {  
	        mInflater = null;  
	        this.data=data;
	        this.context=context;
	        mInflater = LayoutInflater.from(context);
	    }  
		/**
		 * "add" appends and refreshes only for a non-empty list. "update" replaces the list even
		 * with null. Other types leave it unchanged.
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.service_estimate_list_view, null);
		        childviews=new Childviews();
		        childviews.se_name=(TextView) convertView.findViewById(R.id.se_name);  
		        childviews.se_date=(TextView) convertView.findViewById(R.id.se_date);
		        childviews.se_content=(TextView) convertView.findViewById(R.id.se_content);
		        childviews.se_xingji_iv1=(ImageView) convertView.findViewById(R.id.se_xingji_iv1);
		        childviews.se_xingji_iv2=(ImageView) convertView.findViewById(R.id.se_xingji_iv2);
		        childviews.se_xingji_iv3=(ImageView) convertView.findViewById(R.id.se_xingji_iv3);
		        childviews.se_xingji_iv4=(ImageView) convertView.findViewById(R.id.se_xingji_iv4);
		        childviews.se_xingji_iv5=(ImageView) convertView.findViewById(R.id.se_xingji_iv5);
			      
		        convertView.setTag(childviews);
			}else{
				childviews= (Childviews) convertView.getTag();
			} 
			childviews.se_content.setText((String) data.get(position).get("content"));
			// creat_date is read with toString, so a missing key throws NullPointerException.
			// substring(0, 11) keeps characters 0 through 10 and throws
			// StringIndexOutOfBoundsException for a shorter string.
			String str_date=data.get(position).get("creat_date").toString();
			childviews.se_date.setText(str_date.substring(0, 11));
			childviews.se_name.setText((String) data.get(position).get("tel"));
			// level may be any value whose toString is an integer, for example 3 or "3".
			// Non-numeric text throws NumberFormatException, which is not caught here.
			Integer level=Integer.parseInt(data.get(position).get("level").toString());
			// Each level from 1 to 5 shows that many leading stars and hides the rest; level 3,
			// for example, shows iv1 to iv3 and hides iv4 and iv5. A level outside 1 to 5 matches
			// no branch and leaves the stars as the row last had them.
			if(level==1){
				childviews.se_xingji_iv1.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv2.setVisibility(View.GONE);
				childviews.se_xingji_iv3.setVisibility(View.GONE);
				childviews.se_xingji_iv4.setVisibility(View.GONE);
				childviews.se_xingji_iv5.setVisibility(View.GONE);
			}
			if(level==2){
				childviews.se_xingji_iv1.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv2.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv3.setVisibility(View.GONE);
				childviews.se_xingji_iv4.setVisibility(View.GONE);
				childviews.se_xingji_iv5.setVisibility(View.GONE);
			}
			if(level==3){
				childviews.se_xingji_iv1.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv2.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv3.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv4.setVisibility(View.GONE);
				childviews.se_xingji_iv5.setVisibility(View.GONE);
			}
			if(level==4){
				childviews.se_xingji_iv1.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv2.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv3.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv4.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv5.setVisibility(View.GONE);
			}
			if(level==5){
				childviews.se_xingji_iv1.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv2.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv3.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv4.setVisibility(View.VISIBLE);
				childviews.se_xingji_iv5.setVisibility(View.VISIBLE);
			}
					
			return convertView;
		}
		/**
		 * Holder for the three text views and the five star images, in order from iv1.
		 */
		private class Childviews{
		  TextView se_name;
		  TextView se_date;
		  TextView se_content;
		  ImageView se_xingji_iv1;
		  ImageView se_xingji_iv2;
		  ImageView se_xingji_iv3;
		  ImageView se_xingji_iv4;
		  ImageView se_xingji_iv5;
			 
		}
}
