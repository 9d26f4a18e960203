/*
 * Renders the public list of needs with title, bid count, service type, amount, a city-area line
 * and a label for payment in points or yuan. addData appends pages or replaces the list. getView
 * binds recycled rows through the holder kept in each view's tag.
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
 * 需求列表 Adapter
 *
 */
public class NeedListAdapter extends BaseAdapter{
	/**
	 * Shared with the caller on construction; "add" writes into it and "update" replaces it.
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	private Childviews childviews;
	private Context context;
	
	/**
	 * 构造方法
	 * @param context
	 * @param data
	 */
	public NeedListAdapter(Context context,List<HashMap<String,Object>> data) {
		 this.data = data;
 		 this.context = context;
 		 mInflater = LayoutInflater.from(context);  
	}
	
	
	/**
	 * @param addList
	 * @param type
	 */
	public void addData(List<HashMap<String,Object>> addList,String type){
		// type must be non-null. "add" ignores null or empty pages and appends otherwise; "update"
		// swaps in addList unchecked.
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
		// Inflation and the six view lookups happen only for new rows; recycled ones reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.need_list_view, null);
			childviews = new Childviews();
			childviews.need_title_tv = (TextView) convertView.findViewById(R.id.need_title_tv);
			childviews.need_bidnum_tv = (TextView) convertView.findViewById(R.id.need_bidnum_tv);
			childviews.need_type_tv = (TextView) convertView.findViewById(R.id.need_type_tv);
			childviews.need_money_tv = (TextView) convertView.findViewById(R.id.need_money_tv);
			childviews.need_address_tv = (TextView) convertView.findViewById(R.id.need_address_tv);
			childviews.need_money_pay_type_tv = (TextView) convertView.findViewById(R.id.need_money_pay_type_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		childviews.need_title_tv.setText((String) data.get(position) .get("title"));//需求标题
		childviews.need_bidnum_tv.setText((String) data.get(position) .get("bid_num"));	//报价数
		childviews.need_type_tv.setText((String) data.get(position) .get("type_name"));	//服务名称
		childviews.need_money_tv.setText((String) data.get(position) .get("money"));	//佣金/积分数
		// Joined with a hyphen: city "A" and area "B" give "A-B"; a missing part is concatenated
		// as "null".
		childviews.need_address_tv.setText((String) data.get(position) .get("city_name")+"-"+
		(String) data.get(position) .get("area_name"));
		
		String pay_type = (String) data.get(position) .get("pay_type");	//支付方式
		// pay_type must be present here, since equals is called on it directly; "point" gives the
		// points label and any other value the yuan label.
		if (pay_type.equals("point")) {
			childviews.need_money_pay_type_tv.setText("赏金/积分");
		} else {
			childviews.need_money_pay_type_tv.setText("赏金/元");
		}
		

		return convertView;
	}

	private class Childviews {
		TextView need_title_tv,need_bidnum_tv,need_type_tv,need_money_tv,need_address_tv,need_money_pay_type_tv;
	}
}
