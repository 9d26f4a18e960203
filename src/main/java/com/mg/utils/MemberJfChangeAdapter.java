/*
 * Shows a member's points ledger, one row per change, with date, balance, remark, signed amount
 * and a label for the change type. addData either appends a page of rows to the current list or
 * swaps in a new one, then refreshes. getView binds each row inside a catch-all, so a bad entry is
 * printed instead of thrown.
 */
package com.mg.utils;

import android.annotation.SuppressLint;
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
 * 会员积分列表Adapter
 *
 */
public class MemberJfChangeAdapter extends BaseAdapter{
	/**
	 * The constructor stores the caller's list itself, so "add" appends into that same list
	 * object.
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	/**
	 * Points at the holder of the most recently bound row; each getView call reassigns it before
	 * use.
	 */
	private Childviews childviews;
	
	/**
	 * 构造方法
	 */
	public MemberJfChangeAdapter(Context context,List<HashMap<String,Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	
	
	/**
	 * @param addList
	 * @param type
	 */
	public void addData(List<HashMap<String,Object>> addList,String type){
		// type must be non-null. "add" with a null or empty addList does nothing; "update"
		// replaces the list as given, so an empty list clears the ledger.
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

	@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any failure while binding, such as a missing key or a non-numeric change_num, is printed
		// and the row is returned partly bound.
		try{
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.jf_list_view, null);
					childviews = new Childviews();
					childviews.jf_change_date_tv = (TextView) convertView.findViewById(R.id.jf_change_date_tv);
					childviews.jf_change_num_tv = (TextView) convertView.findViewById(R.id.jf_change_num_tv);
					childviews.jf_balance_tv = (TextView) convertView.findViewById(R.id.jf_balance_tv);
					childviews.jf_change_type_tv = (TextView) convertView.findViewById(R.id.jf_change_type_tv);
					childviews.jf_change_remark_tv = (TextView) convertView.findViewById(R.id.jf_change_remark_tv);
					convertView.setTag(childviews);
				} else {
					childviews = (Childviews) convertView.getTag();
				}
				childviews.jf_change_date_tv.setText((String) data.get(position) .get("change_date"));//时间
				childviews.jf_balance_tv.setText((String) data.get(position) .get("balance"));	//积分余额
				childviews.jf_change_remark_tv.setText((String) data.get(position) .get("change_remark"));	//积分兑换说明
				// Parsed so the sign can pick the colour: "15" shows in mainc, "-15" in _6ab547,
				// and zero counts as positive.
				Integer chang_num =Integer.parseInt( data.get(position) .get("change_num").toString());	//变动积分
				childviews.jf_change_num_tv.setText( chang_num.toString());
				if(chang_num >= 0){
					childviews.jf_change_num_tv.setTextColor(childviews.jf_change_num_tv.getResources().getColor(R.color.mainc));
				}else{
					childviews.jf_change_num_tv.setTextColor(childviews.jf_change_num_tv.getResources().getColor(R.color._6ab547));

				}
				// Each server change_type code maps to a fixed label; a code not listed leaves the
				// label with whatever text the recycled row last had.
				String change_type = data.get(position) .get("change_type").toString();	//变动类型
				if(change_type.equals("recharge")){
					childviews.jf_change_type_tv.setText("用户充值");
				}else if(change_type.equals("withdraw")){
					childviews.jf_change_type_tv.setText("用户提现");
				}else if(change_type.equals("withdraw_fail")){
					childviews.jf_change_type_tv.setText("用户提现提现失败");
				}else if(change_type.equals("member_order_appeal")){
					childviews.jf_change_type_tv.setText("订单裁决用户处理");
				}else if(change_type.equals("merchant_order_appeal")){
					childviews.jf_change_type_tv.setText("订单裁决商家处理");
				}else if(change_type.equals("member_place_order")){
					childviews.jf_change_type_tv.setText("会员下单扣款");
				}else if(change_type.equals("member_order_cancel")){
					childviews.jf_change_type_tv.setText("订单取消用户返款");
				}else if(change_type.equals("merchant_order_success")){
					childviews.jf_change_type_tv.setText("订单完成商家增款");
				}else if(change_type.equals("member_pub_need")){
					childviews.jf_change_type_tv.setText("会员发布需求扣款");
				}else if(change_type.equals("member_need_cancel")){
					childviews.jf_change_type_tv.setText("会员取消需求返款");
				}else if(change_type.equals("merchant_need_success")){
					childviews.jf_change_type_tv.setText("需求完成商家增款");
				}else if(change_type.equals("manager_add")){
					childviews.jf_change_type_tv.setText("管理员充值");
				}else if(change_type.equals("manager_deduct")){
					childviews.jf_change_type_tv.setText("管理员扣除");
				}
		}catch(Exception e){
			e.printStackTrace(); 
		}
		
		return convertView;
	}

	/**
	 * Cached in each row's tag so the five TextViews are looked up only on inflation.
	 */
	private class Childviews {
		TextView jf_change_date_tv;
		TextView jf_change_num_tv;
		TextView jf_balance_tv;
		TextView jf_change_type_tv;
		TextView jf_change_remark_tv;
	}
}
