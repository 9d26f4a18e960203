/*
 * Shows the member's balance change records as a list loaded page by page. onCreate asks for page
 * 1 with pageSize 10 as an "update" load. The scroll listener asks for the next page as an "add"
 * load when the last row is visible and fewer than total_count rows are shown. Each loadListData
 * call posts on a worker thread, fills the list it is given, and reports to a Handler on the UI
 * thread, which cancels the dialog, moves page and canload, and hands the rows and type to the
 * adapter.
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

import com.mg.utils.BalanceChangeAdapter;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceChangeActivity extends Activity {

	/**
	 * Set from the server's "total" on each reply that has rows. It stays 0 until the first reply,
	 * so the scroll check cannot start a load before then.
	 */
	private Integer total_count = 0;
	/**
	 * Holds the next page to request. It is 1 for the first load and goes to 2 after that load
	 * succeeds.
	 */
	private Integer page = 1;
	private Integer pageSize = 10;
	/**
	 * This flag blocks overlapping scroll loads. It is cleared when an "add" request starts and is
	 * set back to true when that request ends, whether or not a page arrived.
	 */
	private Boolean canload = true;
	private String member_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.balance_change_view);

		// The member id is sent with the first request and with every scroll load.
		member_id = Utils.getMemberInfo().get("id");

		LinearLayout balance_change_record_back = (LinearLayout) findViewById(R.id.balance_change_record_back);
		balance_change_record_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BalanceChangeActivity.this.finish();
			}
		});

		ListView list_view = (ListView) findViewById(R.id.balance_change_list_view);

		BalanceChangeAdapter listAdapter = new BalanceChangeAdapter(
				BalanceChangeActivity.this,
				new ArrayList<HashMap<String, Object>>());

		list_view.setAdapter(listAdapter);
		list_view.setOnScrollListener(new ListViewOnScrollListener(list_view));

		Map<String, String> query_params = new HashMap<String, String>();

		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("member_id", member_id);

		// The first load is an "update" into a new list. The scroll listener makes its own list
		// for each "add" load.
		loadListData(list_view, query_params,
				new ArrayList<HashMap<String, Object>>(), "update");
	}

	/**
	 * 获取列表数据
	 * 
	 * @param list_v
	 *            适配器ListView
	 * @param params
	 *            请求参数
	 * @param data
	 *            返回的数据
	 * @param type
	 *            请求类型 add 上拉 其它 下拉刷新
	 */
	@SuppressLint("HandlerLeak")
	public void loadListData(final ListView list_v,
			final Map<String, String> params,
			final List<HashMap<String, Object>> data, final String type) {

		// Each load, scroll loads included, shows a dialog that the user cannot cancel until the
		// handler receives a result.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"加载中...", true, false);

		// 当请求线程 返回数据时
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// The page counter advances here, on the UI thread, only when rows were
					// received. An empty page or an error sets canload back too, so a later
					// scroll asks for the same page again.
					page++;
					canload = true;
					BalanceChangeAdapter adapter = (BalanceChangeAdapter) list_v
							.getAdapter();
					adapter.addData(data, type);
					break;
				case 2:
					dialog.cancel();
					canload = true;
					Toast.makeText(BalanceChangeActivity.this, "暂无数据",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					canload = true;
					Toast.makeText(BalanceChangeActivity.this, "网络异常",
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
							"member/balance_change_list", params,
							BalanceChangeActivity.this);

					// A missing or non-success status gives what 3, a network-error toast. A reply
					// without "rows", or with an empty array, gives what 2, a no-data toast.
					if (json != null && json.get("status").equals("success")) {
						if (json.has("rows")) {
							// total_count is updated even when the page has no rows.
							total_count = Integer
									.parseInt(json.get("total").toString());
							JSONArray r_json_arr = json.getJSONArray("rows");

							if (r_json_arr != null && r_json_arr.length() > 0) {
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr
											.getJSONObject(i);

									HashMap<String, Object> data_map = new HashMap<String, Object>();
									data_map.put("id", r_json.getString("ID"));
									data_map.put("money",
											r_json.getString("MONEY"));
									data_map.put("balance",
											r_json.getString("BALANCE"));
									data_map.put("change_date",
											r_json.getString("CHANGE_DATE"));
									data_map.put("change_type",
											r_json.getString("CHANGE_TYPE"));
									data_map.put("change_remark",
											r_json.getString("REMARK"));

									// Rows go into the list the caller passed in, and the handler
									// hands that same list to the adapter.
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

		private ListView list_v = null;
		/**
		 * One map is reused for every scroll load; each load overwrites its three keys before the
		 * call.
		 */
		private Map<String, String> params = new HashMap<String, String>();

		public ListViewOnScrollListener(ListView list_v) {
			this.list_v = list_v;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		// 是否已经划到底部
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// getLastVisiblePosition counts from 0, so with 10 rows the last one is visible when
			// it returns 9, and 9 + 1 equals totalItemCount.
			int lastItemid = list_v.getLastVisiblePosition(); // 获取当前屏幕最后Item的ID
			if ((lastItemid + 1) == totalItemCount) { // 等于说明滑到底啦~

				// page was already advanced by the handler, so after the first load this asks for
				// page 2.
				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("member_id", member_id);

				// 服务端返回的数据总条数
				// With a total of 25: at 10 items, page 2 is requested; at 20, page 3; at 25
				// loading stops. The canload flag keeps repeated onScroll calls from firing
				// duplicates.
				if (totalItemCount > 0 && totalItemCount < total_count
						&& canload) { // 如果数据已经渲染则请求下一页数据
					canload = false;
					loadListData(list_v, params,
							new ArrayList<HashMap<String, Object>>(), "add");
				}

			}
		}
	}

}
