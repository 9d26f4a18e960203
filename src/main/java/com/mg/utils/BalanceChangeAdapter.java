/*
 * Fills a balance-change list from rows of string-keyed maps, showing each row's date, remark,
 * amount, resulting balance and an icon for its change type. addData grows or replaces the rows
 * and calls notifyDataSetChanged. getView recycles row views through the Childviews holder stored
 * in each view's tag, colours the amount by its sign and picks the icon from change_type.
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
 * 余额变动列表Adapter: date, amount, balance after the change, remark and an icon for the type.
 */
public class BalanceChangeAdapter extends BaseAdapter {
	/**
	 * The same list object the caller passed in until "update" swaps it, so "add" also changes the
	 * caller's list.
	 */
	List<HashMap<String, Object>> data;
	private LayoutInflater mInflater = null;
	private Childviews childviews;

	public BalanceChangeAdapter(Context context, List<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * "add" appends a non-empty batch. "update" makes addList the whole data set.
	 */
	public void addData(List<HashMap<String, Object>> addList, String type) {
		// An empty or null batch with "add" changes nothing and skips the refresh.
		if (type.equals("add") && addList != null && addList.size() > 0) {
			for (HashMap<String, Object> map : addList) {
				data.add(map);
			}
			this.notifyDataSetChanged();
		}
		// "update" has no size check, so an empty list clears every row.
		if (type.equals("update")) {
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
		// A new row inflates the layout once and caches its child views in the tag. A recycled row
		// reuses them without calling findViewById again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.balance_change_list_view, null);
			childviews = new Childviews();
			childviews.balance_change_icon = (ImageView) convertView.findViewById(R.id.balance_change_icon);
			childviews.balance_change_remark_tv = (TextView) convertView.findViewById(R.id.balance_change_remark_tv);
			childviews.balance_change_num_tv = (TextView) convertView.findViewById(R.id.balance_change_num_tv);
			childviews.balance_change_yue_tv = (TextView) convertView.findViewById(R.id.balance_change_yue_tv);
			childviews.balance_change_date_tv = (TextView) convertView.findViewById(R.id.balance_change_date_tv);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		// change_date, change_remark and money are cast to String, so any other type in the map
		// throws ClassCastException.
		childviews.balance_change_date_tv.setText((String) data.get(position).get("change_date"));
		childviews.balance_change_remark_tv.setText((String) data.get(position).get("change_remark"));
		// balance is concatenated rather than cast, so any type works. For example, a Double 12.5
		// shows as "余额:12.5".
		childviews.balance_change_yue_tv.setText("余额:" + data.get(position).get("balance"));
		String money = (String) data.get(position).get("money");
		childviews.balance_change_num_tv.setText(money);
		// 支出显示绿色, 收入显示主色
		if (money.startsWith("-")) {
			childviews.balance_change_num_tv.setTextColor(childviews.balance_change_num_tv.getResources().getColor(R.color._6ab547));
		} else {
			childviews.balance_change_num_tv.setTextColor(childviews.balance_change_num_tv.getResources().getColor(R.color.mainc));
		}
		// For example, "recharge" and "manager_add" share the chongzhi icon, and "withdraw_fail"
		// shows the tuikuan icon, not tixian.
		String change_type = (String) data.get(position).get("change_type");
		if (change_type.equals("recharge") || change_type.equals("manager_add")) {
			childviews.balance_change_icon.setImageResource(R.drawable.balance_change_chongzhi);
		} else if (change_type.equals("withdraw")) {
			childviews.balance_change_icon.setImageResource(R.drawable.balance_change_tixian);
		} else if (change_type.equals("withdraw_fail") || change_type.equals("member_order_cancel")
				|| change_type.equals("member_need_cancel") || change_type.equals("member_order_appeal")) {
			childviews.balance_change_icon.setImageResource(R.drawable.balance_change_tuikuan);
		} else if (change_type.equals("merchant_order_success") || change_type.equals("merchant_need_success")
				|| change_type.equals("merchant_order_appeal")) {
			childviews.balance_change_icon.setImageResource(R.drawable.balance_change_shouru);
		} else {
			// Any change_type not listed above, including new server values, falls back to the
			// xiaofei icon.
			childviews.balance_change_icon.setImageResource(R.drawable.balance_change_xiaofei);
		}
		return convertView;
	}

	/**
	 * View holder kept in each row's tag so rebinding skips findViewById.
	 */
	private class Childviews {
		ImageView balance_change_icon;
		TextView balance_change_remark_tv;
		TextView balance_change_num_tv;
		TextView balance_change_yue_tv;
		TextView balance_change_date_tv;
	}
}
