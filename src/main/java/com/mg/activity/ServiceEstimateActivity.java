/*
 * Shows one service's reviews page by page. onCreate reads the service_id extra, attaches an empty
 * ServiceEstimateAdapter and loads page 1. The scroll listener asks for the next page when the
 * last row is visible and fewer rows are shown than the server's total. loadListData fetches on a
 * worker thread and fills a list of maps; its main-thread Handler hands them to the adapter,
 * advances page and reopens canload. page, total_count and canload are shared by the listener, the
 * worker and the handler.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ServiceEstimateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of a service's reviews from "service/service_estimate_list", loaded as the user
 * scrolls.
 */
public class ServiceEstimateActivity extends Activity {

	/**
	 * Total reviews reported by the server; it stays 0 until the first reply, which keeps the
	 * listener from loading more before then.
	 */
	private Integer total_count = 0;
	/**
	 * Next page to request; it starts at 1 and rises by one after each page that returns rows.
	 */
	private Integer page = 1;
	private Integer pageSize = 10;
	/**
	 * The listener clears this when it starts a load, and only a load that returns rows sets it
	 * again, so one scroll burst cannot start overlapping requests; after an empty or failed page
	 * no further page is requested.
	 */
	private Boolean canload = true;
	private String service_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.service_estimate_view);

		// Null if the starting intent has no "service_id" extra.
		service_id = getIntent().getStringExtra("service_id");

		LinearLayout back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceEstimateActivity.this.finish();
			}
		});

		ListView list_view = (ListView) findViewById(R.id.service_detail_pj_ll);
		list_view.setAdapter(new ServiceEstimateAdapter(ServiceEstimateActivity.this,
				new ArrayList<HashMap<String, Object>>()));
		list_view.setOnScrollListener(new ListViewOnScrollListener(list_view));

		Map<String, String> query_params = new HashMap<String, String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("service_id", service_id);

		// The first page is loaded with type "update" and an empty list that the worker fills;
		// later pages come from the listener with "add".
		loadListData(list_view, query_params,
				new ArrayList<HashMap<String, Object>>(), "update");
	}

	/**
	 * 获取评价列表
	 * 
	 * @param type
	 *            请求类型 add 上拉 其它 刷新
	 */
	@SuppressLint("HandlerLeak")
	public void loadListData(final ListView list_v,
			final Map<String, String> params,
			final List<HashMap<String, Object>> data, final String type) {

		// Not cancelable; each reply path in the worker, including the JSON error, posts a message
		// whose case cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"加载中...", true, false);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					page++;
					canload = true;
					ServiceEstimateAdapter adapter = (ServiceEstimateAdapter) list_v
							.getAdapter();
					// The adapter is the one set in onCreate; data holds only this page's rows.
					adapter.addData(data, type);
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(ServiceEstimateActivity.this, "暂无数据",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(ServiceEstimateActivity.this, "网络异常",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post(
							"service/service_estimate_list", params,
							ServiceEstimateActivity.this);

					// A null reply or a status other than "success" shows the network error (what
					// 3); a successful reply with no rows key or an empty array shows "no data"
					// (what 2).
					if (json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							// Updated on each reply that has rows, so the listener compares
							// against the latest total.
							total_count = Integer
									.parseInt(json.get("total").toString());
							JSONArray r_json_arr = json.getJSONArray("rows");

							if (r_json_arr != null && r_json_arr.length() > 0) {
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr
											.getJSONObject(i);

									HashMap<String, Object> data_map = new HashMap<String, Object>();
									// The server's upper-case field names are stored under
									// lower-case keys.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("content",
											r_json.getString("CONTENT"));
									data_map.put("creat_date",
											r_json.getString("CREAT_DATE"));
									data_map.put("tel", r_json.getString("TEL"));
									data_map.put("level",
											r_json.getString("LEVEL"));

									data.add(data_map);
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
					} else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 上拉加载更多
	private final class ListViewOnScrollListener implements OnScrollListener {

		/**
		 * Kept so that getLastVisiblePosition is read from the list this listener was built for.
		 */
		private ListView list_v = null;
		/**
		 * One map is reused for every load and refilled with the current page before each request.
		 */
		private Map<String, String> params = new HashMap<String, String>();

		public ListViewOnScrollListener(ListView list_v) {
			this.list_v = list_v;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example with 10 rows shown and total_count 25: the last visible position is 9, 9 + 1
			// equals 10, 10 < 25 and canload is true, so page 2 is requested. Once 25 rows are
			// shown, 25 < 25 fails and no more loads start.
			int lastItemid = list_v.getLastVisiblePosition();
			if ((lastItemid + 1) == totalItemCount) {

				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("service_id", service_id);

				// totalItemCount > 0 keeps an empty list from starting a load before the first
				// page arrives.
				if (totalItemCount > 0 && totalItemCount < total_count
						&& canload) {
					canload = false;
					loadListData(list_v, params,
							new ArrayList<HashMap<String, Object>>(), "add");
				}

			}
		}
	}

}
