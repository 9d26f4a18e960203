/*
 * Binds the first level of an address picker: each row shows a city title, and tapping its bar
 * either expands an inline ListView of child areas beneath it or collapses it again. getView
 * attaches a click listener to each row. On expand, the listener builds a nested ListView with an
 * empty IssueNeedAddress2Adapter and calls loadChildListData. That method posts the row id on a
 * worker thread and delivers the parsed rows back through a Handler, together with the city id and
 * title the second level needs later. Rows are HashMaps keyed "id", "title" and "child_count".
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class IssueNeedAddress1Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private Context context;
	
	/**
	 * Single holder field that getView overwrites on every bind, so it only ever points at the row
	 * currently being bound.
	 */
	private Childviews childviews;
	
	/**
	 * Each map needs "id", "title" and a "child_count" whose text parses as an int, or getView
	 * throws.
	 */
	List<HashMap<String, Object>> data;
	
	public IssueNeedAddress1Adapter(Context context,
			List<HashMap<String, Object>> data) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list rather than appending; null or empty input is ignored, so the rows already
	 * shown stay.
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
		// Inflates only when there is no row to recycle; a recycled row brings its holder back
		// through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.issue_need_address_list1_view, null);
			
			childviews = new Childviews();
			childviews.city_name_tv = (TextView) convertView.findViewById(R.id.city_name_tv);
			childviews.get_area_ll = (LinearLayout) convertView.findViewById(R.id.get_area_ll);
			
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		
		childviews.city_name_tv.setText((String) data.get(position).get("title"));
		
		// Captured as finals so the click listener keeps this row's values after the holder moves
		// on to another row.
		final String parent_id = data.get(position).get("id").toString();
		final String city_name = data.get(position).get("title").toString();
		final Integer child_count = Integer.parseInt(data.get(position).get("child_count").toString());
		childviews.get_area_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll is the row container that receives the nested list; parent_ll, two levels
				// above it, is resized so the added rows fit.
				LinearLayout ll = (LinearLayout)v.getParent();
				// The arrow icon is the first child of the bar's third child; it shows jt_xia when
				// expanded and jt_shang when collapsed.
				ImageView iv = (ImageView)((LinearLayout)((LinearLayout)v).getChildAt(2)).getChildAt(0);
				LinearLayout parent_ll = (LinearLayout)ll.getParent().getParent();
				FrameLayout.LayoutParams p_params = (FrameLayout.LayoutParams)parent_ll.getLayoutParams();
				// A child with id 1000 marks an inserted container, so its presence decides
				// collapse and its absence decides expand; a row with child_count 0 changes
				// nothing in either branch.
				if (ll.findViewById(1000) == null) {
					if(child_count > 0) {
						// Each child row gets 48 dp, e.g. 3 children add 144 dp (passed through
						// Utils.dip2px) to both parent_ll and the new container.
						p_params.height += Utils.dip2px(context, child_count * 48);
						parent_ll.setLayoutParams(p_params);
						iv.setImageResource(R.drawable.jt_xia);
						
						LinearLayout child_ll = new LinearLayout(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, child_count * 48));
						child_ll.setLayoutParams(params);
						child_ll.setOrientation(LinearLayout.VERTICAL);
						child_ll.setId(1000);
						
						ll.addView(child_ll);
						
						LinearLayout.LayoutParams lv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						ListView list_view = new ListView(context);
						list_view.setLayoutParams(lv_params);
						list_view.setSelector(R.color._ffffff);
						// Attached with an empty adapter; loadChildListData fills it once the
						// response arrives.
						list_view.setAdapter(new IssueNeedAddress2Adapter(context, new ArrayList<HashMap<String, Object>>()));
						loadChildListData(parent_id, city_name, list_view, new ArrayList<HashMap<String, Object>>());
						child_ll.addView(list_view);
					}
				} else {
					// Subtracts exactly what expand added, so repeated toggles return parent_ll to
					// its starting height.
					if(child_count > 0) {
						p_params.height -= Utils.dip2px(context, child_count * 48);
						parent_ll.setLayoutParams(p_params);
						iv.setImageResource(R.drawable.jt_shang);
						
						ll.removeView(ll.findViewById(1000));
					}
				}
			}
		});
		
		return convertView;
	}
	
	/*获取二级区县数据*/
	@SuppressLint("HandlerLeak")
	private void loadChildListData(final String parent_id, final String parent_name, final ListView list_v, final List<HashMap<String, Object>> child_data) {
		// Bound to the calling thread's looper, the UI thread when called from onClick, so the
		// adapter update and toast run there.
		@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// City id and name are set before addData so the second level's later item clicks
				// can carry them.
				case 1:
					IssueNeedAddress2Adapter adapter = (IssueNeedAddress2Adapter)list_v.getAdapter();
					adapter.setCity_id(parent_id);
					adapter.setCity_name(parent_name);
					adapter.addData(child_data);
					break;
				case 2:
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// The worker fills child_data before sending the message, and the UI thread reads that
		// list only after it arrives.
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("parent_id", parent_id);
					JSONObject json = HttpRequestUtils.post("service/service_area_two", params, context);
					// A null response, a non-success status, or a success without "rows" sends
					// message 2; an empty rows array still sends 1, which addData then ignores.
					if(json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							JSONArray r_json_arr = json.getJSONArray("rows");
							if(r_json_arr != null && r_json_arr.length() > 0) {
								for(int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									data_map.put("id", r_json.getString("ID"));
									data_map.put("title", r_json.getString("NAME"));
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
					// On a JSONException no message is sent, so the nested list stays empty and no
					// toast appears.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private class Childviews {
		TextView city_name_tv;
		LinearLayout get_area_ll;
	}

}
