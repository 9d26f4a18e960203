/*
 * Binds the second level of the address picker: each row shows an area title and, when tapped,
 * expands an inline ListView of streets or villages. Picking one of those returns the whole
 * selection to the calling activity. The first-level adapter calls setCity_id and setCity_name
 * before handing over rows, so both are in place before any street can be picked. Expanding
 * creates a nested list with an empty IssueNeedAddress3Adapter and an item-click listener.
 * loadChildListData then posts the area id on a worker thread and hands the parsed rows back
 * through a Handler.
 */
package com.mg.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.IssueNeedAddressActivity;
import com.mg.activity.NeedHomeActivity;
import com.mg.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueNeedAddress2Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private Context context;
	
	private Childviews childviews;
	
	/**
	 * City id and name from the first level; copied into the result Intent when a street is
	 * chosen.
	 */
	private String city_id;
	
	private String city_name;
	
	List<HashMap<String, Object>> data;
	
	public IssueNeedAddress2Adapter(Context context,
			List<HashMap<String, Object>> data) {
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	/**
	 * Replaces the current rows; null or empty input leaves them as they are.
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
		
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.issue_need_address_list2_view, null);
			
			childviews = new Childviews();
			childviews.area_name_tv = (TextView) convertView.findViewById(R.id.area_name_tv);
			childviews.get_street_ll = (LinearLayout) convertView.findViewById(R.id.get_street_ll);
			
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		
		childviews.area_name_tv.setText((String) data.get(position).get("title"));
		
		// Finals captured by the listeners below; parent_id becomes the "area_id" extra of the
		// result.
		final String parent_id = data.get(position).get("id").toString();
		final String area_name = data.get(position).get("title").toString();
		final Integer child_count = Integer.parseInt(data.get(position).get("child_count").toString());
		childviews.get_street_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll is the row container that receives the nested list; parent_ll, two levels up,
				// carries LinearLayout params here and is grown or shrunk to fit.
				LinearLayout ll = (LinearLayout)v.getParent();
				// The arrow icon is the first child of the bar's second child.
				ImageView iv = (ImageView)((LinearLayout)((LinearLayout)v).getChildAt(1)).getChildAt(0);
				LinearLayout parent_ll = (LinearLayout)ll.getParent().getParent();
				LinearLayout.LayoutParams p_params = (LinearLayout.LayoutParams)parent_ll.getLayoutParams();
				// A child with id 1000 marks an expanded row: absent means expand, present means
				// collapse, and child_count 0 changes nothing.
				if (ll.findViewById(1000) == null) {
					if(child_count > 0) {
						// 48 dp per street row, e.g. 5 streets add 240 dp (via Utils.dip2px) to
						// both parent_ll and the new container.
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
						list_view.setAdapter(new IssueNeedAddress3Adapter(context, new ArrayList<HashMap<String, Object>>()));
						
						/*点击item选中街道/村庄并返回*/
						list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Reads the tapped street's map through the nested list's adapter
								// to get its id and title.
								ListView listView = (ListView)parent;
						        @SuppressWarnings("unchecked")
								HashMap<String, Object> data = (HashMap<String, Object>)listView.getItemAtPosition(position);
						        String street_id = data.get("id").toString();
						        String street_name = data.get("title").toString();
						        // The icon's tag holds "0" or "1" and flips together with the
						        // image; any other tag leaves it unchanged, and a null tag throws.
						        ImageView choose_status_iv = (ImageView)view.findViewById(R.id.choose_status_iv);
						        // 0未选中，1已选中
						        if(choose_status_iv.getTag().equals("0")) {
						        	choose_status_iv.setImageResource(R.drawable.xuqiuleixing_g);
						        	choose_status_iv.setTag("1");
						        } else if(choose_status_iv.getTag().equals("1")) {
						        	choose_status_iv.setImageResource(R.drawable.xuqiuleixing_w);
						        	choose_status_iv.setTag("0");
						        }
						        
						        // The context must be an IssueNeedAddressActivity, otherwise this
						        // cast throws ClassCastException.
						        IssueNeedAddressActivity ac = (IssueNeedAddressActivity)context;
						        
						        // Carries street, area and city ids and names back; setResult
						        // hands result code 2 and this Intent to the activity that started
						        // the picker, and finish closes it.
						        Intent it = new Intent(context, NeedHomeActivity.class);
						        it.putExtra("street_id", street_id);
						        it.putExtra("area_id", parent_id);
						        it.putExtra("city_id", city_id);
						        it.putExtra("city_name", city_name);
						        it.putExtra("street_name", street_name);
						        it.putExtra("area_name", area_name);
						        
								ac.setResult(2, it);
								ac.finish();
							}
						});
						// Called before the list is added to child_ll; its rows arrive later
						// through the Handler.
						loadChildListData(parent_id, list_view, new ArrayList<HashMap<String, Object>>());
						child_ll.addView(list_view);
					}
				} else {
					if(child_count > 0) {
						// Removes exactly what expand added, so repeated toggles leave parent_ll
						// at its original height.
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
	
	/*获取三级街道/村庄数据*/
	@SuppressLint("HandlerLeak")
	private void loadChildListData(final String parent_id, final ListView list_v, final List<HashMap<String, Object>> child_data) {
		// Bound to the calling thread's looper, the UI thread from onClick, so the adapter update
		// and toast run there.
		@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Only the rows are handed on here; no ids are passed to the third level.
					IssueNeedAddress3Adapter adapter = (IssueNeedAddress3Adapter)list_v.getAdapter();
					adapter.addData(child_data);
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
					params.put("parent_id", parent_id);
					// Sends the area id as "parent_id" to service/service_area_two; each row's ID,
					// NAME and CHILD_COUNT become "id", "title" and "child_count".
					JSONObject json = HttpRequestUtils.post("service/service_area_two", params, context);
					// A null response, a non-success status, or missing "rows" sends message 2; an
					// empty rows array sends 1, which addData ignores.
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
					// On a JSONException no message is sent, so the list stays empty and no toast
					// appears.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private class Childviews {
		TextView area_name_tv;
		LinearLayout get_street_ll;
	}

}
