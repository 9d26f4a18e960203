/*
 * Entry screen offering two choices that both fetch the advertisement list before opening
 * MainActivity. Each tap stores its choice in position and calls loadadv, which shows a blocking
 * progress dialog and posts member/get_advs on a worker thread. The thread refills the image and
 * link lists and signals a main-thread Handler, which on code 1 starts MainActivity with the city,
 * the choice and both lists, then finishes this screen; code 2 only shows a network-error toast.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntranceActivity extends Activity {
	/**
	 * Filled in step with advlincUrl, so index i of each list belongs to the same advertisement
	 * row.
	 */
	private ArrayList<String> mImageUrl = new ArrayList<String>();
	private ArrayList<String> advlincUrl = new ArrayList<String>();
	/**
	 * 1 for the issue-need entry and 0 for find-service; the handler reads it when starting
	 * MainActivity.
	 */
	private Integer position = 0;
	private String city = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entrance_view);
		
		// Null when the launching intent carries no city extra; it is forwarded to MainActivity
		// unchanged.
		city = this.getIntent().getStringExtra("city");
		
		LinearLayout issue_need_ll = (LinearLayout) findViewById(R.id.issue_need_ll);
		issue_need_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				position = 1;
				loadadv();
			}
		});
		LinearLayout find_service_ll = (LinearLayout) findViewById(R.id.find_service_ll);
		find_service_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				position = 0;
				loadadv();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void loadadv() {
		final ProgressDialog dialog = ProgressDialog.show(EntranceActivity.this, null, "加载中...",true,false);
		// Made on the main thread in loadadv, so handleMessage runs on the UI thread where the
		// dialog and activity calls belong.
		final Handler adv_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					Intent it = new Intent(EntranceActivity.this, MainActivity.class);
				    it.putExtra("city", city);
				    // The extra key is spelled "postion", so MainActivity must read that exact key
				    // to get the choice.
				    it.putExtra("postion", position);
				    it.putStringArrayListExtra("mImageUrl", mImageUrl);
				    it.putStringArrayListExtra("advlincUrl", advlincUrl);
				    EntranceActivity.this.startActivity(it);
				    EntranceActivity.this.finish();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(EntranceActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Empty parameter map: the request carries neither the city nor the chosen
					// entry.
					JSONObject json = HttpRequestUtils.post("member/get_advs", params, EntranceActivity.this);
					
					if (json != null) {
						if (json.get("status").equals("success")) {
							// A success reply without rows is reported as code 2, the same as a
							// network failure.
							if (json.has("rows")) {
								JSONArray r_json_arr = json.getJSONArray("rows");
								// Emptied first, so a load that failed partway leaves nothing for
								// the next one to append to.
								mImageUrl.clear();
								advlincUrl.clear();
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject ob = r_json_arr.getJSONObject(i);
									// Each image path gets the Utils.qiuniulink prefix plus a
									// slash, while links are kept as returned; a row missing
									// either key throws, and the catch sends code 2.
									mImageUrl.add(Utils.qiuniulink + "/" + ob.get("IMG_PATH"));
									advlincUrl.add(ob.getString("ADV_LINK"));
								}
								Message msg = new Message();
								msg.what = 1;
								adv_handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								adv_handler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							adv_handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 2;
						adv_handler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 2;
					adv_handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
