/*
 * Lists the member's own published needs, showing title, bid count, service type, amount, a
 * currency label and a bracketed status. Pages are appended or the whole list replaced through
 * addData. getView reuses each row's cached TextViews through the view tag.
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
 * 我的发布列表Adapter
 *
 */
public class MyNeedListAdapter extends BaseAdapter{
	/**
	 * Rows keyed title, bid_num, type_name, money, pay_type and status; the reference changes on
	 * "update".
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	private Childviews childviews;
	private Context context;
	
	/**
	 * 构造方法
	 */
	public MyNeedListAdapter(Context context,List<HashMap<String,Object>> data) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * @param addList
	 * @param type
	 */
	public void addData(List<HashMap<String,Object>> addList,String type){
		// type must be non-null. "add" appends non-empty pages into the list given to the
		// constructor; "update" replaces it with addList as is, even when empty.
		if(type.equals("add") &&  addList != null && addList.size() > 0){
			for(HashMap<String, Object> map : addList){
				data.add(map);
			}
 			this.notifyDataSetChanged();
		}
		if(type.equals("update")){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_need_list_view, null);
			childviews = new Childviews();
			childviews.need_title_tv = (TextView) convertView.findViewById(R.id.my_need_title_tv);
			childviews.need_bidnum_tv = (TextView) convertView.findViewById(R.id.my_need_bidnum_tv);
			childviews.need_type_tv = (TextView) convertView.findViewById(R.id.my_need_type_tv);
			childviews.need_money_tv = (TextView) convertView.findViewById(R.id.my_need_money_tv);
			childviews.my_need_status_tv = (TextView) convertView.findViewById(R.id.my_need_status_tv);
			childviews.my_need_money_pay_type_tv = (TextView) convertView.findViewById(R.id.my_need_money_pay_type_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// These values are cast straight to String, so each must be stored as a String or the cast
		// throws.
		childviews.need_title_tv.setText((String) data.get(position) .get("title"));//需求标题
		childviews.need_bidnum_tv.setText((String) data.get(position) .get("bid_num"));	//报价数
		childviews.need_type_tv.setText((String) data.get(position) .get("type_name"));	//服务名称
		childviews.need_money_tv.setText((String) data.get(position) .get("money"));	//佣金/积分数
 		
		String pay_type = (String) data.get(position) .get("pay_type");	//支付方式
		
		// A missing pay_type falls through to the yuan label; only "point" shows the points label.
		if (pay_type != null && pay_type.equals("point")) {
			childviews.my_need_money_pay_type_tv.setText("赏金/积分");
		} else {
			childviews.my_need_money_pay_type_tv.setText("赏金/元");
		}
		// status must be present, since toString() is called on it. The checks test distinct
		// values, so at most one matches; an unknown status keeps the text from the row's previous
		// use.
		String status = data.get(position).get("status").toString();
		if(status.equals("wait_pay"))
			childviews.my_need_status_tv.setText("[待付款]");
		if(status.equals("wait_check"))
			childviews.my_need_status_tv.setText("[待审核]");
		if(status.equals("unpass"))
			childviews.my_need_status_tv.setText("[未通过]");
		if(status.equals("wait_appointment"))
			childviews.my_need_status_tv.setText("[待预约]");
		if(status.equals("wait_serve"))
			childviews.my_need_status_tv.setText("[待服务]");
		if(status.equals("finish"))
			childviews.my_need_status_tv.setText("[已完成]");
		if(status.equals("cancel"))
			childviews.my_need_status_tv.setText("[已撤销]");
		return convertView;
	}

	/**
	 * Row holder kept in the inflated view's tag.
	 */
	private class Childviews {
		TextView need_title_tv,need_bidnum_tv,need_type_tv,need_money_tv,my_need_status_tv,my_need_money_pay_type_tv;
	}
}
