/*
 * Lists withdrawal records, one row per map read for "money", "balance", "withdraw_date" and
 * "withdraw_type". addData either appends a batch of records or swaps in a whole new list, then
 * refreshes. getView binds each map into a recycled row through a holder kept in the row's tag,
 * and turns the status code into a coloured label.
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

public class WithdrawAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	List<HashMap<String, Object>> data;
	private Childviews childviews;

	public WithdrawAdapter(Context context,
			List<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * With type "add", each map is appended in order to the current list, and null or empty input
	 * is skipped. With type "update", the adapter switches to addList itself. Any other type
	 * string changes nothing and triggers no refresh.
	 */
	public void addData(List<HashMap<String, Object>> addList, String type) {

		if (type.equals("add") && addList != null && addList.size() > 0) {
			for (HashMap<String, Object> map: addList){
				data.add(map);
			}
			notifyDataSetChanged();
		}

		if (type.equals("update")) {
			this.data = addList;
			notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any exception while binding, such as a failed String cast or a missing withdraw_type, is
		// printed, and the row is still returned with whatever was set before the failure.
		try {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.withdraw_list_view,
						null);
				childviews = new Childviews();
				childviews.withdraw_type_tv = (TextView) convertView
						.findViewById(R.id.withdraw_type_tv);
				childviews.withdraw_date_tv = (TextView) convertView
						.findViewById(R.id.withdraw_date_tv);
				childviews.withdraw_money_tv = (TextView) convertView
						.findViewById(R.id.withdraw_money_tv);
				childviews.withdraw_balance_tv = (TextView) convertView
						.findViewById(R.id.withdraw_balance_tv);
				convertView.setTag(childviews);
			} else {
				childviews = (Childviews) convertView.getTag();
			}

			// The money text gets a yuan sign in front, so "100.00" is shown as "￥100.00".
			childviews.withdraw_money_tv.setText("￥"
					+ (String) data.get(position).get("money"));
			childviews.withdraw_balance_tv.setText((String) data.get(position)
					.get("balance"));
			childviews.withdraw_date_tv.setText((String) data.get(position)
					.get("withdraw_date"));

			String withdraw_type = data.get(position).get("withdraw_type")
					.toString();
			// Three status codes get labels, each with its own colour resource: wait_verify
			// becomes pending review, pass becomes approved, and unpass becomes review failed.
			if (withdraw_type.equals("wait_verify")) {
				childviews.withdraw_type_tv.setText("待审核");
				childviews.withdraw_type_tv.setTextColor(childviews.withdraw_type_tv.getResources().getColor(R.color._f7944b));
			}
			if (withdraw_type.equals("pass")) {
				childviews.withdraw_type_tv.setText("审核通过");
				childviews.withdraw_type_tv.setTextColor(childviews.withdraw_type_tv.getResources().getColor(R.color._a5cf2d));
			}
			if (withdraw_type.equals("unpass")) {
				childviews.withdraw_type_tv.setText("审核失败");
				childviews.withdraw_type_tv.setTextColor(childviews.withdraw_type_tv.getResources().getColor(R.color.mainc));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	private class Childviews {
		TextView withdraw_type_tv;
		TextView withdraw_date_tv;
		TextView withdraw_money_tv;
		TextView withdraw_balance_tv;
	}

}
