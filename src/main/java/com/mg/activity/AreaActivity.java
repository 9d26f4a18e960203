/*
 * Lets the user choose a city. It shows the city passed in the intent, fills a list of opened
 * cities from a background request, and can locate the device to show its city on a button.
 * Tapping a row sets the city field and calls loadadv, which fetches advertisement image and link
 * URLs and then starts MainActivity with the city and both URL lists. Worker threads fill the
 * shared fields (data, mImageUrl, advlincUrl) before posting a message, and Handlers created on
 * the UI thread read those fields only after the message arrives.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.LocationService;
import com.mg.utils.OpenedAreaAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaActivity extends Activity {
	private String city = "";
	private List<HashMap<String, Object>> data;
	private Button dwbtn;
	private TextView choose_area_default_tv;
	private LocationService locationService;
	private ArrayList<String> mImageUrl = new ArrayList<String>();
	private ArrayList<String> advlincUrl = new ArrayList<String>();
	private Integer position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws once the
		// content view has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.area_view);

		// An empty city makes the label show a fixed default city name and the location button
		// show a retry prompt instead.
		city = this.getIntent().getStringExtra("city");

		choose_area_default_tv = (TextView) findViewById(R.id.choose_area_default_tv);
		choose_area_default_tv.setText("当前城市："
				+ ((city.equals("")) ? "南宁市" : city));

		LinearLayout close_page = (LinearLayout) findViewById(R.id.close_page);
		close_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city passed back is the one received, or the last row tapped: a tapped row
				// changes city even when the advertisement load that follows fails.
				Intent it = new Intent(AreaActivity.this, MainActivity.class);
				it.putExtra("city", city);
				AreaActivity.this.startActivity(it);
				AreaActivity.this.finish();
			}
		});

		dwbtn = (Button) findViewById(R.id.dwbtn);
		dwbtn.setText((city.equals("")) ? "定位失败,点击重试" : city);
		dwbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap creates the LocationService and each tap starts it. The result
				// arrives asynchronously in mListener.
				if (locationService == null) {
					locationService = new LocationService(AreaActivity.this);
					// 注册监听
					locationService.registerListener(mListener);
				}
				locationService.start();
			}
		});

		ListView lv = (ListView) findViewById(R.id.choose_area_opened_city_lv);
		// The adapter starts with an empty list; loadData adds the rows later through the same
		// adapter.
		OpenedAreaAdapter cityadapter = new OpenedAreaAdapter(this,
				new ArrayList<HashMap<String, Object>>());
		lv.setAdapter(cityadapter);

		// ListView Item点击事件
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent是AdapterView，这里面是ListView;
				ListView listView = (ListView) parent;
				// listView.getItemAtPosition(position)得到的是Object。返回的是数据集中的一个数据
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				// "title" holds the NAME value that loadData copied from each service row.
				String city_name = map.get("title").toString();

				// The field is set before loadadv runs, because its handler reads city when it
				// builds the intent for MainActivity.
				city = city_name;

				loadadv();
			}

		});

		// This call comes after setAdapter because the handler fetches the adapter from the list
		// view when the rows arrive.
		loadData(lv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service exists only if the location button was tapped at least once.
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
	}

	/**
	 * Runs the request on a worker thread. The handler, created here on the UI thread, touches the
	 * adapter: what 1 adds the rows, what 2 shows a network error, also for a reply it can't read.
	 */
	@SuppressLint("HandlerLeak")
	private void loadData(final ListView list_v) {
		// 当请求线程 返回数据时
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					OpenedAreaAdapter adapter = (OpenedAreaAdapter) list_v
							.getAdapter();
					adapter.addData(data);
					break;
				case 2:
					Toast.makeText(AreaActivity.this, "网络错误", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The request carries an empty parameter map.
					JSONObject json = HttpRequestUtils.post(
							"service/service_city", params, AreaActivity.this);
					// If "status" is absent, json.get throws JSONException, and the catch block
					// sends what 2 as well.
					if (json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							JSONArray r_json_arr = json.getJSONArray("rows");
							// A new list is assigned on each call, and the handler passes this
							// field to the adapter. A "rows" array with no entries still sends
							// what 1 with an empty list.
							data = new ArrayList<HashMap<String, Object>>();

							if (r_json_arr != null && r_json_arr.length() > 0) {
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr
											.getJSONObject(i);

									HashMap<String, Object> data_map = new HashMap<String, Object>();
									// getString throws if any of the three keys is missing, which
									// stops the loop and sends what 2, so the handler never
									// receives the rows built so far.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("title",
											r_json.getString("NAME"));
									data_map.put("child_count",
											r_json.getString("CHILD_COUNT"));

									data.add(data_map);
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
				} catch (JSONException e1) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e1.printStackTrace();
				}
			}
		}.start();
	}

	// 实现BDLocationListener 接口,BDLocationListener为结果监听接口，异步获取定位结果
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Only a server-error result is ignored. Any other result updates the button text and
			// stops the service, but it does not change the city field. A failed fix has no city.
			if (location.getLocType() != BDLocation.TypeServerError) {

				String addrstr = location.getCity();

				dwbtn.setText((addrstr == null || addrstr.equals("")) ? "定位失败,点击重试" : addrstr);

				// locationService is not null here, because this listener is registered only right
				// after the service is created.
				locationService.stop();

			}

		}

	};

	// 加载广告图片
	@SuppressLint("HandlerLeak")
	private void loadadv() {
		// The dialog cannot be cancelled by the user and stays up until the handler receives what
		// 1 or what 2.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"加载中...", true, false);

		// 当请求线程 返回数据时
		final Handler adv_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// Both URL lists and the position field go to MainActivity, the position under
					// the key "postion" as spelled.
					Intent it = new Intent(AreaActivity.this, MainActivity.class);
					it.putExtra("city", city);
					it.putExtra("postion", position);
					it.putStringArrayListExtra("mImageUrl", mImageUrl);
					it.putStringArrayListExtra("advlincUrl", advlincUrl);
					AreaActivity.this.startActivity(it);
					AreaActivity.this.finish();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(AreaActivity.this, "网络错误", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {

					Map<String, String> params = new HashMap<String, String>();

					JSONObject json = HttpRequestUtils.post("member/get_advs",
							params, AreaActivity.this);

					// The same status check as in loadData applies: a missing status or a reply
					// that cannot be read ends in what 2 and a toast.
					if (json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							JSONArray r_json_arr = json.getJSONArray("rows");
							// Emptied first, so a load that failed partway leaves nothing for the
							// next one to append to.
							mImageUrl.clear();
							advlincUrl.clear();
							for (int i = 0; i < r_json_arr.length(); i++) {
								JSONObject ob = r_json_arr.getJSONObject(i);
								// The link and the image URL are added in the same iteration, so
								// index i in advlincUrl and index i in mImageUrl come from the
								// same row.
								advlincUrl.add(ob.getString("ADV_LINK"));
								// Each URL is Utils.qiuniulink + "/" + IMG_PATH; for example,
								// IMG_PATH "a.jpg" gives "<qiuniulink>/a.jpg".
								mImageUrl.add(Utils.qiuniulink + "/"
										+ ob.get("IMG_PATH"));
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
				} catch (JSONException e1) {
					Message msg = new Message();
					msg.what = 2;
					adv_handler.sendMessage(msg);
					e1.printStackTrace();
				}
			}
		}.start();
	}

}
