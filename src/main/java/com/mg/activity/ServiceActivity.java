/*
 * Shows a paged list of services for one city, with a bottom bar holding two buttons that open
 * filter dialogs for service category and service area. A tap builds a ServiceTypeDialog.Builder
 * and calls loadListData, which fetches that dialog's options on a worker thread and stores them
 * in data. Back on the main thread it fills the builder with the current filter ids and shows the
 * dialog. Picking an option updates the matching filter field and the ServiceView, then
 * reloadListData posts the filters to service/service_list and replaces the rows of the page now
 * shown. Each loader reports back through a Handler created on the UI thread, using message codes
 * for success, empty result and error.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ServiceAdapter;
import com.mg.utils.Utils;
import com.mg.view.ServiceTypeDialog;
import com.mg.view.ServiceTypeDialog.Builder;
import com.mg.view.ServiceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") public class ServiceActivity extends Activity {

	/**
	 * Paged list view; its show position picks which list reloadListData fills and which rz_type
	 * it sends.
	 */
	private ServiceView sv;
	/**
	 * Category filter, sent as service_type_id; it starts as the intent's service_type and changes
	 * on each pick in the category dialog.
	 */
	private String service_query_type_id = "";
	/**
	 * Area filter, sent as street_id; it stays empty until an area is picked.
	 */
	private String service_query_area_id = "";
	/**
	 * City from the intent, sent as city_name for the list and as area_name when fetching area
	 * options.
	 */
	private String city_name = "";
	/**
	 * The options of the filter dialog being opened. loadListData's worker replaces it before
	 * posting its message; reloadListData keeps its rows in a list of its own.
	 */
	private List<HashMap<String, Object>> data;
	/**
	 * Top-level category from the intent; unlike service_query_type_id it is never reassigned. It
	 * goes to each dialog builder and is sent as tep_one_id to fetch the second-level categories.
	 */
	private String service_frist_type_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_view);
		service_frist_type_id = getIntent().getStringExtra("service_type");
		service_query_type_id = service_frist_type_id;
		city_name = getIntent().getStringExtra("city");
		LinearLayout service_list_back = (LinearLayout) findViewById(R.id.service_list_back);
		service_list_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is kept in finals so both click listeners can pass it to every dialog
		// builder they create.
		final int mScreenWidth = dm.widthPixels;
		final int mScreenHeight = dm.heightPixels;
		LinearLayout main_ll = (LinearLayout) findViewById(R.id.service_main_ll);
		sv = new ServiceView(this, mScreenWidth, service_query_type_id,
				city_name);
		// Added first so the list sits above the 1dp divider and the 50dp button bar added below
		// it.
		main_ll.addView(sv);
		LinearLayout line_ll = new LinearLayout(this);
		LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(this, 1));
		line_ll.setLayoutParams(line_params);
		line_ll.setBackgroundResource(R.color.mainc);
		main_ll.addView(line_ll);
		LinearLayout bottom_ll = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
		bottom_ll.setLayoutParams(params);
		bottom_ll.setOrientation(LinearLayout.HORIZONTAL);
		main_ll.addView(bottom_ll);
		LinearLayout left_ll = new LinearLayout(this);
		LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		// Width 0 with weight 1 lets the left and right buttons split the leftover width equally,
		// while the center cell wraps its 1dp separator; right_ll reuses these params to get the
		// same share.
		left_params.weight = 1.0f;
		left_ll.setLayoutParams(left_params);
		left_ll.setBackgroundColor(Color.WHITE);
		left_ll.setOrientation(LinearLayout.HORIZONTAL);
		left_ll.setGravity(Gravity.CENTER);
		left_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new builder is made on each tap, and "service_type" selects the category
				// option set; it is not shown here, because loadListData shows it once the options
				// arrive.
				ServiceTypeDialog.Builder builder = new ServiceTypeDialog.Builder(
						ServiceActivity.this, mScreenWidth, mScreenHeight,
						"service_type",
						new Builder.LeaveDialogListener() {
							public void onClick(String query_type,
									String query_data_id) {
								// The reported query_type decides which filter changes while the
								// other keeps its value, so category and area filters combine;
								// reloadListData runs after any pick, even for a type matching
								// neither branch.
								if (query_type.equals("service_type")) {
									service_query_type_id = query_data_id;
									sv.setServie_type_id(query_data_id);
								}
								if (query_type.equals("query_area")) {
									service_query_area_id = query_data_id;
									sv.setArea_id(query_data_id);
								}
								reloadListData();
							}
						}, city_name, service_frist_type_id);
				loadListData("service_type", builder);
			}
		});
		bottom_ll.addView(left_ll);
		LinearLayout center_ll = new LinearLayout(this);
		LinearLayout.LayoutParams center_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		center_ll.setLayoutParams(center_params);
		center_ll.setGravity(Gravity.CENTER);
		LinearLayout center_content_ll = new LinearLayout(this);
		LinearLayout.LayoutParams center_content_params = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 1), Utils.dip2px(this, 20));
		center_content_ll.setLayoutParams(center_content_params);
		center_content_ll.setBackgroundResource(R.color.center_line);
		center_ll.addView(center_content_ll);
		bottom_ll.addView(center_ll);
		LinearLayout right_ll = new LinearLayout(this);
		right_ll.setLayoutParams(left_params);
		right_ll.setBackgroundColor(Color.WHITE);
		right_ll.setOrientation(LinearLayout.HORIZONTAL);
		right_ll.setGravity(Gravity.CENTER);
		right_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same as the category button, but "query_area" makes loadListData fetch area
				// options instead.
				ServiceTypeDialog.Builder builder = new ServiceTypeDialog.Builder(
						ServiceActivity.this, mScreenWidth, mScreenHeight,
						"query_area",
						new Builder.LeaveDialogListener() {
							public void onClick(String query_type,
									String query_data_id) {
								if (query_type.equals("service_type")) {
									service_query_type_id = query_data_id;
									sv.setServie_type_id(query_data_id);
								}
								if (query_type.equals("query_area")) {
									service_query_area_id = query_data_id;
									sv.setArea_id(query_data_id);
								}
								reloadListData();
							}
						}, city_name, service_frist_type_id);
				loadListData("query_area", builder);
			}
		});
		bottom_ll.addView(right_ll);
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 20), Utils.dip2px(this, 20));
		// The icon's 6dp right margin plus the text's 6dp left margin give a 12dp gap between icon
		// and label.
		img_params.setMargins(0, 0, Utils.dip2px(this, 6), 0);
		ImageView left_iv = new ImageView(this);
		left_iv.setLayoutParams(img_params);
		left_iv.setImageResource(R.drawable.leibie);
		left_ll.addView(left_iv);
		ImageView right_iv = new ImageView(this);
		right_iv.setLayoutParams(img_params);
		right_iv.setImageResource(R.drawable.didian_2);
		right_ll.addView(right_iv);
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_params.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
		TextView left_tv = new TextView(this);
		left_tv.setText("类别");
		left_tv.setTextColor(getResources().getColor(R.color.bwc));
		left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		left_tv.setLayoutParams(tv_params);
		left_ll.addView(left_tv);
		TextView right_tv = new TextView(this);
		right_tv.setText("服务范围");
		right_tv.setTextColor(getResources().getColor(R.color.bwc));
		right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		right_tv.setLayoutParams(tv_params);
		right_ll.addView(right_tv);
	}

	/**
	 * Each call builds its own list_data and Handler, so overlapping reloads never share a row
	 * list; the Handler binds to the calling UI thread's looper.
	 */
	@SuppressLint("HandlerLeak") private void reloadListData() {
		final List<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The list of the currently shown page is tagged child1..child3
				ListView data_lv = null;
				// A position outside 0 to 2 leaves data_lv null.
				if (sv.getShow_position() == 0) {
					data_lv = (ListView) sv.findViewWithTag("child1");
				}
				if (sv.getShow_position() == 1) {
					data_lv = (ListView) sv.findViewWithTag("child2");
				}
				if (sv.getShow_position() == 2) {
					data_lv = (ListView) sv.findViewWithTag("child3");
				}
				switch (msg.what) {
				case 1:
					ServiceAdapter adapter = (ServiceAdapter) data_lv
							.getAdapter();
					// The worker fills list_data completely before sending message 1, so the
					// adapter gets the whole result with mode "update".
					adapter.addData(list_data, "update");
					break;
				case 2:
					ServiceAdapter adapter_2 = (ServiceAdapter) data_lv
							.getAdapter();
					// An empty list in "update" mode keeps the previous filter's results from
					// staying on screen after a search with no hits.
					adapter_2.addData(new ArrayList<HashMap<String, Object>>(),
							"update");
					Toast.makeText(ServiceActivity.this, "未能搜索到数据",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(ServiceActivity.this, "网络错误",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Position 1 asks for companies and 2 for individuals; position 0 sends no
					// rz_type, so the list is not narrowed by it.
					if (sv.getShow_position() == 1) {
						params.put("rz_type", "company");
					}
					if (sv.getShow_position() == 2) {
						params.put("rz_type", "individual");
					}
					params.put("service_type_id", service_query_type_id);
					// Before any area is picked this sends the empty string.
					params.put("street_id", service_query_area_id);
					params.put("city_name", city_name);
					JSONObject json = HttpRequestUtils.post(
							"service/service_list", params,
							ServiceActivity.this);
					// No reply, another status, a missing "status" or any missing row field
					// posts message 3, which leaves the list unchanged and shows 网络错误.
					if (json != null && json.get("status").equals("success")) {
						if (json.has("rows") && json.get("rows") != null) {
							JSONArray rows = json.getJSONArray("rows");
							// Message 2, which clears the list, is sent when "rows" is absent or
							// empty.
							if (rows != null && rows.length() > 0) {
								for (int i = 0; i < rows.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									// Each row becomes one adapter map; for example CITY_NAME "A",
									// AREA_NAME "B", REFERENCE_PRICE "12" and SALE_COUNT "5" give
									// area_name "A/B", reference_price "￥12" and sale_count
									// "已服务5人", and IMG_PATH is prefixed with Utils.qiuniulink.
									map.put("id", rows.getJSONObject(i)
											.getString("ID"));
									map.put(
											"area_name",
											rows.getJSONObject(i).getString(
													"CITY_NAME")
													+ "/"
													+ rows.getJSONObject(i)
															.getString(
																	"AREA_NAME"));
									map.put(
											"city_name",
											rows.getJSONObject(i).getString(
													"CITY_NAME"));
									map.put("identification_type", rows
											.getJSONObject(i).getString(
													"IDENTIFICATION_TYPE"));
									map.put("level", rows.getJSONObject(i)
											.getString("LEVEL"));
									map.put(
											"img_path",
											Utils.qiuniulink
													+ rows.getJSONObject(i)
															.getString(
																	"IMG_PATH"));
									map.put("reference_price", "￥" + rows.getJSONObject(i)
											.getString("REFERENCE_PRICE"));
									map.put("sale_count", "已服务"+rows.getJSONObject(i)
											.getString("SALE_COUNT")+"人");
									map.put("status", rows.getJSONObject(i)
											.getString("STATUS"));
									map.put("title", rows.getJSONObject(i)
											.getString("TITLE"));
									list_data.add(map);
								}
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								// Returning here stops the message 2 below from also being sent
								// after a successful load.
								return;
							}
							// Reached when "rows" is present but has no entries.
							Message msg = new Message();
							msg.what = 2;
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

	/**
	 * Runs on the UI thread from a button tap; the builder passed in is shown only when its
	 * options load, otherwise a network error toast appears.
	 */
	@SuppressLint("HandlerLeak") private void loadListData(final String query_type,
			final Builder builder) {

		// Indeterminate and not cancelable, so the user cannot dismiss it mid-load; each branch of
		// the worker ends by sending message 1 or 2, and both cases cancel it.
		final ProgressDialog load_dialog = ProgressDialog.show(this, null,
				"加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					load_dialog.cancel();
					// The current filter ids and the fetched options are set before create(),
					// which builds the dialog from the builder.
					builder.setArea_id(service_query_area_id);
					builder.setServie_type_id(service_query_type_id);
					// Reads the field the worker assigned before it sent message 1.
					builder.setLoad_data(data);
					builder.create().show();
					break;
				case 2:
					load_dialog.cancel();
					Toast.makeText(ServiceActivity.this, "网络错误",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {

				try {
					// Any query_type other than "service_type" takes the area branch.
					if (query_type.equals("service_type")) {
						Map<String, String> params = new HashMap<String, String>();
						// Second-level categories are always requested under the fixed top-level
						// category, not under the currently chosen one.
						params.put("tep_one_id", service_frist_type_id);
						JSONObject json = HttpRequestUtils.post(
								"service/tep_two_service_type",
								params, ServiceActivity.this);
						if (json != null) {
							if (json.get("status").equals("success")) {
								if (json.has("rows")) {
									// data is replaced only when "rows" exists; an empty array
									// still sends message 1, so the dialog opens with no options.
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json
											.getJSONArray("rows");
									if (r_json_arr != null
											&& r_json_arr.length() > 0) {
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr
													.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											// Each option keeps ID as id and TYPE_NAME as title,
											// the keys the dialog builder receives.
											data_map.put("id",
													r_json.getString("ID"));
											data_map.put(
													"title",
													r_json.getString("TYPE_NAME"));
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
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						Map<String, String> params = new HashMap<String, String>();
						// Area options are looked up by the city name from the intent.
						params.put("area_name", city_name);
						JSONObject json = HttpRequestUtils.post(
								"service/service_area_one",
								params, ServiceActivity.this);
						if (json != null) {
							if (json.get("status").equals("success")) {
								if (json.has("rows")) {
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json
											.getJSONArray("rows");
									if (r_json_arr != null
											&& r_json_arr.length() > 0) {
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr
													.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											data_map.put("id",
													r_json.getString("ID"));
											// Same shape as the category options, but the title
											// comes from NAME.
											data_map.put("title",
													r_json.getString("NAME"));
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
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
