/*
 * Binds the first level of a service-type list, where each row shows its type title above an
 * always-visible ListView of second-level types. Every bind sizes the row's container from
 * child_count and attaches a fresh IssueNeedServiceType2Adapter over a new empty list. It then
 * calls loadChildListData, which posts the first-level id on a worker thread and pushes the parsed
 * rows to that adapter through a Handler. The level argument picks which adapter type the Handler
 * casts to, and getView passes 2.
 */
package com.mg.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueNeedServiceType1Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private Context context;
	
	private Childviews childviews;
	
	List<HashMap<String, Object>> data;
	
	public IssueNeedServiceType1Adapter(Context context,
			List<HashMap<String, Object>> data) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces rather than appends; null or empty input keeps the current rows.
	 */
	public void addData(List<HashMap<String, Object>> addList) {
		if(addList != null && addList.size() > 0) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates only when no row is recycled; a recycled row returns its holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.issue_need_service_type_list_view, null);
			
			childviews = new Childviews();
			childviews.frist_level_type_name_tv = (TextView) convertView.findViewById(R.id.frist_level_type_name_tv);
			childviews.second_level_service_type_lv = (ListView) convertView.findViewById(R.id.second_level_service_type_lv);
			childviews.parent_ll = (LinearLayout) convertView.findViewById(R.id.parent_ll);
			
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		
		childviews.frist_level_type_name_tv.setText((String) data.get(position).get("title"));
		
		final String parent_id = data.get(position).get("id").toString();
		final Integer child_count = Integer.parseInt(data.get(position).get("child_count").toString());
		// Sets the container to 48 dp per child, e.g. child_count 4 gives 192 dp before
		// Utils.dip2px, while 0 gives zero height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)childviews.parent_ll.getLayoutParams();
		params.height = Utils.dip2px(context, child_count * 48);
		childviews.parent_ll.setLayoutParams(params);
		
		// Every bind, recycled rows included, gets a new list and adapter and starts its own
		// request, so a reused row drops the previous row's children.
		List<HashMap<String, Object>> child_data = new ArrayList<HashMap<String,Object>>();
		childviews.second_level_service_type_lv.setAdapter(new IssueNeedServiceType2Adapter(context, child_data));
		this.loadChildListData(parent_id, childviews.second_level_service_type_lv, child_data, 2);
		
		return convertView;
	}
	
	/*获取二级服务类型数据*/
	@SuppressLint("HandlerLeak")
	private void loadChildListData(final String frist_type_id, final ListView list_v, final List<HashMap<String, Object>> child_data, final Integer level) {
		// Created on the thread running getView, so handleMessage runs there and may update the
		// adapter.
		@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1 means child_data is filled; the list's adapter must match level,
				// IssueNeedServiceType2Adapter for 2 and IssueNeedServiceType3Adapter for 3, or
				// the cast throws.
				switch (msg.what) {
				case 1:
					/*二级分类*/
					if(level == 2) {
						IssueNeedServiceType2Adapter adapter = (IssueNeedServiceType2Adapter)list_v.getAdapter();
						adapter.addData(child_data);
					}
					/*三级分类*/
					if(level == 3) {
						IssueNeedServiceType3Adapter adapter = (IssueNeedServiceType3Adapter)list_v.getAdapter();
						adapter.addData(child_data);
					}
					break;
				case 2:
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The first-level id is sent as "tep_one_id", and each row's TYPE_NAME becomes
					// its "title".
					params.put("tep_one_id", frist_type_id);
					JSONObject json = HttpRequestUtils.post("service/tep_two_service_type", params, context);
					// A null response, a non-success status, or missing "rows" sends message 2; an
					// empty rows array still sends 1, which addData ignores.
					if(json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							JSONArray r_json_arr = json.getJSONArray("rows");
							if(r_json_arr != null && r_json_arr.length() > 0) {
								for(int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									data_map.put("id", r_json.getString("ID"));
									data_map.put("title", r_json.getString("TYPE_NAME"));
									data_map.put("child_count", r_json.getString("CHILD_COUNT"));
									child_data.add(data_map);
								}
							}
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// On a JSONException no message is sent, leaving the nested list empty with no
					// toast.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Holder stored in each row's tag so that findViewById runs only when a row is inflated.
	 */
	private class Childviews {
		TextView frist_level_type_name_tv;
		ListView second_level_service_type_lv;
		LinearLayout parent_ll;
	}

}
