/*
 * Binds the second-level service categories for publishing a need and expands each row in place
 * into a third-level list. The first click on a row's arrow area adds a container with id 1000.
 * That container holds a ListView on IssueNeedServiceType3Adapter, and the LinearLayout two levels
 * above the row grows by 48dp per child. The click also calls loadChildListData, whose worker
 * thread posts parsed rows to a main-thread Handler. A second click removes the container and
 * shrinks the layout again. Tapping a third-level item returns its id and title to
 * IssueNeedServiceTypeActivity and finishes it.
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

import com.mg.activity.IssueNeedServiceTypeActivity;
import com.mg.activity.NeedHomeActivity;
import com.mg.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布需求 服务分类列表 2级适配器
 *
 */
public class IssueNeedServiceType2Adapter extends BaseAdapter {
	/**
	 * Rows keyed "id", "title" and "child_count"; addData replaces this reference rather than
	 * adding to it.
	 */
	List<HashMap<String,Object>> data; 
	private LayoutInflater mInflater= null;  
	/**
	 * Holds the views of the last bound row; the click listener navigates from the clicked view
	 * instead of using this.
	 */
	private Childviews childviews;
	private Context context;


	public IssueNeedServiceType2Adapter(Context context,List<HashMap<String,Object>> data) {
       this.data = data;
       this.context = context;
       mInflater = LayoutInflater.from(context);  
	}
	
	
	/**
	 * @param addList
	 */
	public void addData(List<HashMap<String,Object>> addList){
		// A null or empty list is ignored and the current rows stay; a non-empty one replaces
		// them.
		if(addList != null && addList.size() > 0){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.issue_need_service_type_list2_view, null);
			childviews = new Childviews();
			childviews.second_level_type_name_tv = (TextView) convertView.findViewById(R.id.second_level_type_name_tv);
			childviews.get_thrid_level_type_ll = (LinearLayout) convertView.findViewById(R.id.get_thrid_level_type_ll);
			convertView.setTag(childviews);
		} else {
			childviews = (Childviews) convertView.getTag();
		}
		childviews.second_level_type_name_tv.setText( (String) data.get(position) .get("title"));  
		// Captured per bind so a recycled row's new listener uses its current category;
		// child_count must parse as an integer or getView throws.
		final String parent_id = data.get(position).get("id").toString();
		final Integer child_count = Integer.parseInt(data.get(position).get("child_count").toString());
		// 获取分类
		childviews.get_thrid_level_type_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll is the row containing the arrow area, whose second child wraps the arrow
				// image; the LinearLayout two levels above ll gets the height change.
				LinearLayout ll = (LinearLayout) v.getParent();
				LinearLayout arrow_ll = (LinearLayout)v;
				LinearLayout arr_ll = (LinearLayout) arrow_ll.getChildAt(1);
				ImageView iv = (ImageView)arr_ll.getChildAt(0);
				LinearLayout parent_ll = (LinearLayout) ll.getParent().getParent();
				LinearLayout.LayoutParams p_params = (LinearLayout.LayoutParams) parent_ll.getLayoutParams();
				// The id 1000 container marks an expanded row, so its presence picks expand or
				// collapse; child_count 0 does neither. Example: child_count 3 adds
				// dip2px(context, 144) to the height.
				if(ll.findViewById(1000) == null && child_count > 0){
					p_params.height = p_params.height + Utils.dip2px(context, child_count * 48); 
					parent_ll.setLayoutParams(p_params);
					iv.setImageResource(R.drawable.jt_xia);
					LinearLayout child_ll = new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				                LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(context,child_count * 48));
					child_ll.setLayoutParams(params);
					child_ll.setOrientation(LinearLayout.VERTICAL);
					child_ll.setId(1000);
					ll.addView(child_ll);
					LinearLayout.LayoutParams lv_params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT); 
					ListView list_view = new ListView(context);
					list_view.setLayoutParams(lv_params);
					list_view.setSelector(R.color._ffffff);//点击listview 子项无色
					// Starts empty; loadChildListData fills it once the server answers.
					list_view.setAdapter(new IssueNeedServiceType3Adapter(context,new ArrayList<HashMap<String,Object>>()));
					//item 点击事件
					list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  							ListView listView = (ListView) parent;
 							// Shadows the adapter's data field; this is the tapped third-level
 							// row.
 							HashMap<String, Object> data = (HashMap<String, Object>) listView.getItemAtPosition(position);
 							String type_id = data.get("id").toString();
 							String type_name = data.get("title").toString();
							// 修改item颜色状态
							ImageView choose_status_iv = (ImageView) view.findViewById(R.id.choose_status_iv);
							// Flips the icon's tag between "0" and "1" with the matching image;
							// the tag must already be set, since getTag() is dereferenced.
							if(choose_status_iv.getTag().equals("0")){
							 	choose_status_iv.setImageResource(R.drawable.xuqiuleixing_g);
								choose_status_iv.setTag("1");
								
							}else if(choose_status_iv.getTag().equals("1")){
								choose_status_iv.setImageResource(R.drawable.xuqiuleixing_w);
								choose_status_iv.setTag("0");
							}
							// The constructor's context must be an IssueNeedServiceTypeActivity or
							// this cast throws; result code 1 carries type_id and type_name back
							// to the caller.
							IssueNeedServiceTypeActivity ac = (IssueNeedServiceTypeActivity) context;
							Intent it = new Intent(context,NeedHomeActivity.class);
							it.putExtra("type_id", type_id);
							it.putExtra("type_name", type_name);
							ac.setResult(1, it);
							ac.finish();
  						} 
					});
					// Level 3 makes the handler feed the fetched rows to this ListView's
					// IssueNeedServiceType3Adapter.
					loadChildListData(parent_id, list_view,new ArrayList<HashMap<String,Object>>(),3);
 					child_ll.addView(list_view);
				}else if(ll.findViewById(1000) != null && child_count > 0){
					// Subtracts exactly what expansion added, restoring the height from before the
					// row was opened.
					p_params.height = p_params.height - Utils.dip2px(context, child_count * 48); 
					parent_ll.setLayoutParams(p_params);
					iv.setImageResource(R.drawable.jt_shang);
 					LinearLayout child_ll = (LinearLayout) ll.findViewById(1000);
					ll.removeView(child_ll);
				}
			}
		});
		return convertView;
	}

	
	private class Childviews {
		TextView second_level_type_name_tv; //服务分类
		LinearLayout get_thrid_level_type_ll;
	}
	
	/** 服务分类 三级 */
	@SuppressLint("HandlerLeak")
	private void loadChildListData(final String frist_type_id,final ListView list_v,
			final List<HashMap<String, Object>> child_data,final Integer level) {
		// Built on the calling thread, the UI thread when reached from onClick, so handleMessage
		// may touch adapters; what 1 delivers the rows, what 2 shows a network-error toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
  					if(level == 2){
  						IssueNeedServiceType2Adapter adapter = (IssueNeedServiceType2Adapter) list_v.getAdapter();
  						adapter.addData(child_data);
  					}
  					if(level == 3){
						IssueNeedServiceType3Adapter adapter = (IssueNeedServiceType3Adapter) list_v.getAdapter();
						adapter.addData(child_data);
  					}
					break;
				case 2:
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
   					Map<String, String> params = new HashMap<String, String>();
					params.put("tep_one_id",frist_type_id);
					JSONObject json  = HttpRequestUtils.post(
							"service/tep_two_service_type", params, context);
					// A null response, any status but "success", or a missing "rows" key all end
					// in what 2.
					if (json != null && json.get("status").equals("success")) {
						if(json.has("rows")){// 有返回数据
							JSONArray r_json_arr = json.getJSONArray("rows");
							if (r_json_arr != null && r_json_arr.length() > 0) {
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									// Server fields ID, TYPE_NAME and CHILD_COUNT become the
									// lower-case keys that getView and the item listener read.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("title", r_json.getString("TYPE_NAME"));
									data_map.put("child_count", r_json.getString("CHILD_COUNT"));
									child_data.add(data_map);
								}
							}
							// 消息通知UI显示
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
								 
						}else{ 
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
  					}else{// 返回失败
   						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					 // A JSONException is only printed and no message is sent, so the child list
					 // stays empty with no toast.
					 e.printStackTrace();
				}
			}
		};
		thread.start();
	}

}
