/*
 * Shows a member's withdrawal records as a paged list and opens a detail screen for a tapped
 * record. onCreate loads the first page through loadListData, and the scroll listener loads later
 * pages when the last row comes into view; both share the page, total_count and canload fields.
 * loadListData and loadDetailData each post to a server endpoint on a background thread, then pass
 * the outcome back through a Handler as a code: 1 for data loaded, 2 for nothing to show, 3 for a
 * failed request or a JSON error. On the detail path a Withdraw object is filled in and handed to
 * WithdrawDetailActivity as a Parcelable extra.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.entity.Withdraw;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;
import com.mg.utils.WithdrawAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity{
	
	/**
	 * Total record count from the last list response that had "rows". The worker thread writes it,
	 * and the scroll listener stops paging once the loaded rows reach it.
	 */
	private Integer total_count = 0;
	/**
	 * Next page to request. It is advanced only on result code 1, so after an empty or failed
	 * response the next scroll asks for the same page again.
	 */
	private Integer page = 1;
	private Integer pageSize = 10;
	/**
	 * Cleared while a scroll-triggered page request is in flight, so further scroll events don't
	 * start duplicate requests. Set back to true when the request ends, whatever its outcome.
	 */
	private Boolean canload = true;
	/**
	 * Sent with every list and detail request.
	 */
	private String member_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw_view);
		
		member_id = Utils.getMemberInfo().get("id");
		
		LinearLayout withdraw_list_back = (LinearLayout) findViewById(R.id.withdraw_list_back);
		withdraw_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView withdraw_list_view = (ListView) findViewById(R.id.withdraw_list_view);
		// Starts empty. loadListData later reads the adapter back with getAdapter() and casts it
		// to WithdrawAdapter, so the adapter must stay of that type.
		withdraw_list_view.setAdapter(new WithdrawAdapter(this, new ArrayList<HashMap<String,Object>>()));
		withdraw_list_view.setOnItemClickListener(new ItemClickListener());
		withdraw_list_view.setOnScrollListener(new ListViewOnScrollListener(withdraw_list_view));
		
		Map<String, String> query_params = new HashMap<String, String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("member_id", member_id);
		
		// The first page passes "update" with a fresh list; pages loaded by scrolling pass "add".
		loadListData(withdraw_list_view, query_params, new ArrayList<HashMap<String, Object>>(), "update");
	}
	
	@SuppressLint("HandlerLeak")
	public void loadListData(final ListView list_v, final Map<String, String> params, final List<HashMap<String, Object>> data, final String type) {
		// The last argument makes the dialog not cancelable by the user, so only handleMessage
		// closes it.
		final ProgressDialog dialog = ProgressDialog.show(WithdrawActivity.this, null, "加载中...", true, false);
		// The Handler is created on the thread that calls this method, the UI thread here, so
		// handleMessage may touch views and the dialog.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						dialog.cancel();
						// Moving to the next page only when rows arrived keeps page in step with
						// what the adapter holds.
						page ++;
						canload = true;
						WithdrawAdapter adapter = (WithdrawAdapter) list_v.getAdapter();
						// data was filled on the worker thread before the message was sent, so it
						// is complete by the time it reaches the adapter.
						adapter.addData(data, type);
						break;
					case 2:
						dialog.cancel();
						canload = true;
						Toast.makeText(WithdrawActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
						break;
					case 3:
						dialog.cancel();
						canload = true;
						Toast.makeText(WithdrawActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try {
					// A null response or any status other than "success" is reported as code 3.
					JSONObject json = HttpRequestUtils.post("member/withdraw_record_list", params, WithdrawActivity.this);
					if(json != null && json.get("status").equals("success")) {
						if(json.has("rows")) {
							// total is read before the rows and is used by the scroll listener's
							// stop condition.
							total_count = Integer.parseInt(json.get("total").toString());
							
							JSONArray r_json_arr = json.getJSONArray("rows");
							// An empty rows array gives code 2 and leaves page unchanged.
							if(r_json_arr != null && r_json_arr.length() > 0) {
								for (int i = 0; i < r_json_arr.length(); i++) {
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String, Object> data_map = new HashMap<String, Object>();
									// Uppercase server keys are mapped to lowercase keys;
									// ItemClickListener reads "id" back. A missing key makes
									// getString throw, which ends in code 3.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("money", r_json.getString("MONEY"));
									data_map.put("balance", r_json.getString("BALANCE"));
									data_map.put("withdraw_date", r_json.getString("APPLY_DATE"));
									data_map.put("withdraw_type", r_json.getString("STATUS"));
									
									data.add(data_map);
								}
								
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else {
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
	
	@SuppressLint("HandlerLeak")
	public void loadDetailData(final String withdraw_id, final Withdraw withdraw) {
		final ProgressDialog dialog = ProgressDialog.show(WithdrawActivity.this, null, "加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						dialog.cancel();
						Intent it = new Intent(WithdrawActivity.this,WithdrawDetailActivity.class);
						Bundle bundle = new Bundle();
						// withdraw was fully set on the worker thread before code 1 was sent.
						bundle.putParcelable("withdraw", withdraw);
						it.putExtras(bundle);
						startActivity(it);
						break;
					case 2:
						dialog.cancel();
						Toast.makeText(WithdrawActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
						break;
					case 3:
						dialog.cancel();
						Toast.makeText(WithdrawActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("withdraw_id", withdraw_id);
					params.put("member_id", member_id);
					JSONObject json = HttpRequestUtils.post("member/withdraw_record_detail", params, WithdrawActivity.this);
					if(json != null && json.get("status").equals("success")) {
						if(json.has("rows")) {
							// Here "rows" is a single object rather than an array. Each absent
							// field becomes "", so the detail screen's length() and equals() calls
							// get a string instead of an unset value.
							JSONObject jo = json.getJSONObject("rows");
				            withdraw.setAlipay_id(jo.has("alipay_id") ? jo.getString("alipay_id") : "");
				            withdraw.setAlipay_number(jo.has("alipay_number") ? jo.getString("alipay_number") : "");
				            withdraw.setApply_date(jo.has("apply_date") ? jo.getString("apply_date") : "");
				            withdraw.setBalance(jo.has("balance") ? jo.getString("balance") : "");
				            withdraw.setId(jo.has("id") ? jo.getString("id") : "");
				            withdraw.setMember_id(jo.has("member_id") ? jo.getString("member_id") : "");
				            withdraw.setMoney(jo.has("money") ? jo.getString("money") : "");
				            withdraw.setRemark(jo.has("remark") ? jo.getString("remark") : "");
				            withdraw.setStatus(jo.has("status") ? jo.getString("status") : "");
				            withdraw.setTel(jo.has("tel") ? jo.getString("tel") : "");
				            withdraw.setVerify_date(jo.has("verify_date") ? jo.getString("verify_date") : "");
							
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else {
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
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        	ListView listView = (ListView) parent;
        	// Reads the "id" that loadListData stored for the tapped row. Each tap gets a fresh
        	// Withdraw to fill.
        	String withdraw_id = ((HashMap) listView.getItemAtPosition(position)).get("id").toString();
        	
        	loadDetailData(withdraw_id, new Withdraw());
        }
    }
	
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private ListView list_v = null;
		/**
		 * Reused and refilled on each scroll event that reaches the end of the list.
		 */
		private Map<String, String> params = new HashMap<String, String>();
		
		public ListViewOnScrollListener(ListView list_v) {
			this.list_v = list_v;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastItemid = list_v.getLastVisiblePosition();
			// True only when the last visible row is the last item. Example: 10 rows loaded and
			// total_count 25 gives 9+1 == 10, so page 2 is requested. At 20 rows, page 3 is
			// requested. At 25 rows, 25 < 25 fails and loading stops.
			if (lastItemid + 1 == totalItemCount) {
				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("member_id", member_id);
                // totalItemCount > 0 skips the empty list shown before the first page arrives.
                if (totalItemCount > 0 && totalItemCount < total_count && canload) {
               	 	// canload is cleared before the request starts, because onScroll keeps firing
               	 	// while the request is in flight.
               	 	canload = false;
                	loadListData(list_v, params, new ArrayList<HashMap<String, Object>>(), "add");
                }
            }
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
}
