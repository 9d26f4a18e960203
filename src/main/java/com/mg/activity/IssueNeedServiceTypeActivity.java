/*
 * Fetches the first level of service types from the server and lists them. onCreate attaches an
 * adapter over an empty list and calls loadFristServiceType. Its worker thread builds the data
 * field from the response's "rows", then signals a Handler on the UI thread to pass data to the
 * adapter's addData.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.IssueNeedServiceType1Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueNeedServiceTypeActivity extends Activity {
	
	/**
	 * Assigned on the worker thread when the response has "rows", and read by the Handler only
	 * after message 1, which is sent only after that assignment, so it is never null when handed
	 * to the adapter.
	 */
	private List<HashMap<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.issue_need_service_type_view);
		
		LinearLayout issue_need_service_type_back = (LinearLayout)this.findViewById(R.id.issue_need_service_type_back);
		issue_need_service_type_back.setOnClickListener(new LinearLayout.OnClickListener(){

			@Override
			public void onClick(View v) {
				IssueNeedServiceTypeActivity.this.finish();
			}
		});
		
		final ListView type_lv = (ListView)this.findViewById(R.id.type_list_lv);
		IssueNeedServiceType1Adapter issueNeedServiceTypeAdapter = new IssueNeedServiceType1Adapter(IssueNeedServiceTypeActivity.this, new ArrayList<HashMap<String, Object>>());
		type_lv.setAdapter(issueNeedServiceTypeAdapter);
		
		loadFristServiceType(type_lv);
	}
	
	@SuppressLint("HandlerLeak")
	private void loadFristServiceType(final ListView list_v){
		// Created on the UI thread, so handleMessage runs there and can update the list; what 1
		// means data is ready, and 2 covers each failure path.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					IssueNeedServiceType1Adapter adapter = (IssueNeedServiceType1Adapter)list_v.getAdapter();
					adapter.addData(data);
					
					break;
				case 2:
					Toast.makeText(IssueNeedServiceTypeActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(){

			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject json = HttpRequestUtils.post("service/tep_one_service_type", params, IssueNeedServiceTypeActivity.this);
					// A null response or a status other than "success" gives message 2; a missing
					// "status" key throws and lands in the catch.
					if(json!=null && json.get("status").equals("success")){
						// Without a "rows" key nothing is built and message 2 is sent; an empty
						// array still sends message 1 with an empty list.
						if(json.has("rows")){
							data = new ArrayList<HashMap<String, Object>>();
							JSONArray r_json_arr = json.getJSONArray("rows");
							if(r_json_arr!=null && r_json_arr.length()>0){
								for(int i=0;i<r_json_arr.length();i++){
									JSONObject r_json = r_json_arr.getJSONObject(i);
									
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									data_map.put("id", r_json.getString("ID"));
									// TYPE_NAME fills the same "title" key that the city list
									// fills from NAME, so rows here use the same id, title and
									// child_count keys.
									data_map.put("title", r_json.getString("TYPE_NAME"));
									data_map.put("child_count", r_json.getString("CHILD_COUNT"));
									
									data.add(data_map);
								}
							}
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A missing key in any row ends here. Rows already added are not shown, and
					// the error is reported.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			
		}.start();
	}

}
