/*
 * Order list screen built on TabListView, with one tab per order_type (wait_pay, wait_finish,
 * finished); each tab is a ListView with an OrderListAdapter. Selecting a tab calls changeData,
 * which resets paging and replaces that list with page 1. Scrolling to the bottom of a list asks
 * for the next page while the last reported total says more rows exist. loadListData and
 * loadDetailData each post to the server on a worker thread and send result code 1 (data), 2
 * (none) or 3 (null response or JSON error) to a Handler made on the calling thread. Tapping a row
 * loads its detail and opens OrderDetailActivity for a result.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.activity.OrderDetailActivity;
import com.mg.entity.OrderDetailEntity;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.OrderListAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabbed list of the member's orders: 待付款 / 待完成 / 已完成, one paged ListView per tab under a
 * 50dp tab strip with a sliding indicator.
 */
@SuppressLint("ViewConstructor")
public class OrderView extends TabListView {

	// Next page to request, shared by the three tabs like the other tab views.
	private Integer page = 1;
	/**
	 * Rows per request; together with page it decides which slice the server returns.
	 */
	private Integer pageSize = 10;
	// Row totals last reported for each order_type; onScroll stops paging at these.
	private Integer wait_pay_count = 0;
	private Integer wait_finish_count = 0;
	private Integer finished_count = 0;
	/**
	 * Guards against overlapping "add" loads: onScroll clears it before a request, and only a
	 * code-1 result or changeData sets it again.
	 */
	private Boolean canload = true;

	/**
	 * Read once at construction, so the member must already be saved through Utils before this
	 * view is built.
	 */
	private String member_id = "";

	/**
	 * The index is the tab position: tab 0 is wait_pay, 1 is wait_finish and 2 is finished.
	 */
	private static final String[] ORDER_TYPES = {"wait_pay", "wait_finish", "finished"};

	public OrderView(Context context, int mScreenWidth) {
		super(context, mScreenWidth);
		// Set before initTabs, because initTabs builds the lists and calls loadFirstList, which
		// sends member_id.
		member_id = Utils.getMemberInfo().get("id");
		initTabs(new String[] {"待付款", "待完成", "已完成"});
	}

	@Override
	void initPager() {
		// All three lists stay in the pager, so OderActivtity can find any of them by tag.
		pager.setOffscreenPageLimit(2);
	}

	//切换选项卡，重新加载数据
	@Override
	void changeData(int p) {
		// Paging restarts at 1 and the guard reopens, since page is shared and may hold another
		// tab's next page.
		page = 1;
		canload = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("member_id", member_id);
		params.put("order_type", ORDER_TYPES[p]);
		// The pager can find this list only while its page is attached; the offscreen limit set in
		// initPager keeps all three pages attached.
		ListView view = (ListView) pager.findViewWithTag(listTag(p));
		loadListData(view, params, new ArrayList<HashMap<String, Object>>(), "update");
	}

	@Override
	String listTag(int p) {
		// Tab 0 gets order_child1 and tab 2 gets order_child3.
		return "order_child" + (p + 1);
	}

	@Override
	void initList(ListView list_v, int p) {
		list_v.setAdapter(new OrderListAdapter(context, new ArrayList<HashMap<String, Object>>()));
		// The tab number 1..3 is the request code OderActivtity reads to reload that tab.
		list_v.setOnItemClickListener(new ItemClickListener(p + 1));
		list_v.setOnScrollListener(new ListViewOnScrollListener(list_v, ORDER_TYPES[p]));
	}

	@Override
	void loadFirstList(ListView first_lv) {
		// page is still 1 here, because no load can have finished during construction.
		Map<String, String> query_params = new HashMap<String, String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("member_id", member_id);
		query_params.put("order_type", "wait_pay");
		loadListData(first_lv, query_params, new ArrayList<HashMap<String, Object>>(), "update");
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		private int tab;

		public ItemClickListener(int tab) {
			this.tab = tab;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			// Each row is a map built by loadListData, so "id" holds the order's ID string.
			HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", map.get("id").toString());
			params.put("member_id", member_id);
			// tab runs from 1 to 3 and later becomes the detail activity's request code.
			loadDetailData(params, tab);
		}
	}

	//监听滚动事件
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private ListView list_v = null;
		/**
		 * One map per listener, refilled before every request it makes.
		 */
		private Map<String, String> params = new HashMap<String, String>();
		private String order_type = null;

		public ListViewOnScrollListener(ListView list_v, String order_type) {
			this.list_v = list_v;
			this.order_type = order_type;
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			int lastItemid = list_v.getLastVisiblePosition();
			// True when the last row is visible, meaning the list is scrolled to its end; arg3 is
			// the adapter's row count.
			if (lastItemid + 1 == arg3) {
				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("member_id", member_id);
				params.put("order_type", order_type);
				Integer thecount = 0;
				if (order_type.equals("wait_pay")) thecount = wait_pay_count;
				else if (order_type.equals("wait_finish")) thecount = wait_finish_count;
				else thecount = finished_count;
				// Example: with 10 rows shown and a wait_pay total of 25, page 2 loads; at 20 rows
				// page 3 loads; at 25 rows arg3 equals the total and paging stops. An empty list
				// (arg3 of 0) never pages.
				if (arg3 > 0 && arg3 < thecount && canload) {
					canload = false;
					loadListData(list_v, params, new ArrayList<HashMap<String, Object>>(), "add");
				}
			}
		}
	}

	/**
	 * Loads one page of order/order_list into list_v's adapter: "update" replaces the rows, "add"
	 * appends them.
	 */
	@SuppressLint("HandlerLeak")
	public void loadListData(final ListView list_v, final Map<String, String> params, final List<HashMap<String, Object>> data, final String type) {
		// The user cannot cancel the dialog; each of the three result codes closes it.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		// Taken from the request, so a success sets page to the one after the page actually
		// loaded.
		final Integer asked_page = Integer.parseInt(params.get("page"));
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				OrderListAdapter adapter = (OrderListAdapter) list_v.getAdapter();
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// Loading page "2" successfully leaves page 3 for the next scroll load,
					// whichever tab makes it.
					page = asked_page + 1;
					canload = true;
					adapter.addData(data, type);
					break;
				case 2:
					dialog.cancel();
					// For "add", an empty page keeps the rows already shown; for "update", the
					// list is emptied.
					if (type.equals("update")) {
						adapter.addData(new ArrayList<HashMap<String, Object>>(), "update");
					}
					Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("order/order_list", params, context);
					if (json != null) {
						if (json.get("status").equals("success") && json.has("rows")) {
							JSONArray rows = json.getJSONArray("rows");
							// Stored before the rows are read, so even an empty page updates the
							// total that onScroll compares against.
							Integer total = Integer.parseInt(json.get("total").toString());
							String order_type = params.get("order_type");
							// Any order_type other than the first two counts as finished.
							if (order_type.equals("wait_pay")) wait_pay_count = total;
							else if (order_type.equals("wait_finish")) wait_finish_count = total;
							else finished_count = total;
							if (rows != null && rows.length() > 0) {
								for (int i = 0; i < rows.length(); i++) {
									JSONObject row = rows.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// A missing key throws JSONException, which ends in code 3 and
									// the network-error toast.
									map.put("id", row.getString("ID"));
									// IMG_PATH is relative, so the base URL from Utils is prefixed
									// to it.
									map.put("img_path", Utils.qiuniulink + row.getString("IMG_PATH"));
									map.put("title", row.getString("TITLE"));
									map.put("create_date", row.getString("CREATE_DATE"));
									map.put("price", row.getString("PRICE"));
									map.put("service_pay_type", row.getString("SERVICE_PAY_TYPE"));
									map.put("status", row.getString("STATUS"));
									// data is filled on this thread and read by the handler only
									// after message 1 is sent.
									data.add(map);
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

	//订单详情数据
	@SuppressLint("HandlerLeak")
	private void loadDetailData(final Map<String, String> params, final int tab) {
		final OrderDetailEntity data = new OrderDetailEntity();
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// context must be an Activity; the tab number 1..3 comes back as the request
					// code in onActivityResult.
					Intent it = new Intent(context, OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					it.putExtra("data_bundle", bundle);
					((Activity) context).startActivityForResult(it, tab);
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("order/order_detail", params, context);
					if (json != null) {
						if (json.get("status").equals("success") && json.has("rows")) {
							JSONObject re = json.getJSONObject("rows");
							// Every field is required: getString or getDouble on a missing key
							// throws and reports code 3.
							data.setAddress(re.getString("address"));
							data.setCompany_name(re.getString("company_name"));
							data.setCreate_date(re.getString("create_date"));
							data.setEstimate(re.getString("estimate"));
							data.setId(re.getString("id"));
							data.setIdentification_type(re.getString("identification_type"));
							data.setImg_path(re.getString("img_path"));
							data.setLevel(re.getDouble("level"));
							data.setLink_tel(re.getString("link_tel"));
							data.setLinkman(re.getString("linkman"));
							data.setReference_price(re.getString("reference_price"));
							data.setRemark(re.getString("remark"));
							data.setRequire_service_time(re.getString("require_service_time"));
							data.setSale_count(re.getString("sale_count"));
							data.setService_pay_type(re.getString("service_pay_type"));
							data.setSpes(re.getString("spes"));
							data.setStatus(re.getString("status"));
							data.setTitle(re.getString("title"));
							data.setTotal_price(re.getString("total_price"));
							data.setTrue_name(re.getString("true_name"));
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
}
