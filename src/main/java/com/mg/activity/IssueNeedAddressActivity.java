/*
 * Fetches the list of service cities from the server and shows it in a ListView. onCreate attaches
 * an adapter over an empty list and hands loadData a fresh list. loadData fills that list on a
 * worker thread from the "rows" array of the response, then signals a Handler on the UI thread,
 * which passes the list to the adapter's addData.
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
import com.mg.utils.IssueNeedAddress1Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueNeedAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.issue_need_address_view);
		
		LinearLayout issue_need_address_back = (LinearLayout)this.findViewById(R.id.issue_need_address_back);
		issue_need_address_back.setOnClickListener(new LinearLayout.OnClickListener(){

			@Override
			public void onClick(View v) {
				IssueNeedAddressActivity.this.finish();
			}
		});
		
		final ListView city_list_lv = (ListView)this.findViewById(R.id.city_list_lv);
		// Starts empty so the list can be shown at once; the rows arrive later through addData.
		IssueNeedAddress1Adapter issueNeedAddressAdapter = new IssueNeedAddress1Adapter(this, new ArrayList<HashMap<String, Object>>());
		city_list_lv.setAdapter(issueNeedAddressAdapter);
		
		final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		loadData(city_list_lv, data);
	}
	
	@SuppressLint("HandlerLeak")
	private void loadData(final ListView list_v, final List<HashMap<String, Object>> child_data){
		
		// Created on the UI thread, so handleMessage runs there; what 1 means child_data is
		// complete, and 2 stands for every failure.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The adapter is fetched from the ListView rather than kept in a field, so it
					// must be the IssueNeedAddress1Adapter set in onCreate or the cast fails.
					IssueNeedAddress1Adapter adapter = (IssueNeedAddress1Adapter)list_v.getAdapter();
					adapter.addData(child_data);
					
					break;
				case 2:
					Toast.makeText(IssueNeedAddressActivity.this, "网络错误", Toast.LENGTH_LONG).show();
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
					JSONObject json = HttpRequestUtils.post("service/service_city", params, IssueNeedAddressActivity.this);
					// A null response, a status other than "success", or a response with no "rows"
					// key all lead to message 2; an empty rows array still counts as success and
					// adds nothing.
					if(json!=null && json.get("status").equals("success")){
						if(json.has("rows")){
							JSONArray r_json_arr = json.getJSONArray("rows");
							if(r_json_arr!=null && r_json_arr.length()>0){
								for(int i=0;i<r_json_arr.length();i++){
									JSONObject r_json = r_json_arr.getJSONObject(i);
									
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									// Every row needs ID, NAME and CHILD_COUNT. A missing key
									// throws JSONException, which is reported as an error.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("title", r_json.getString("NAME"));
									data_map.put("child_count", r_json.getString("CHILD_COUNT"));
									
									child_data.add(data_map);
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
					// Rows added before the failing one stay in child_data but are never handed to
					// the adapter.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			
		}.start();
	}

}
