/*
 * Service list screen built on TabListView; its three tabs show all, company and individual
 * merchants for one service type, city and street. Each tab selection calls changeData, which
 * rebuilds the request filters and replaces that tab's list with the full result, without paging.
 * loadData and loadDetailData post to the server on a worker thread and send code 1 (data), 2 (no
 * data) or 3 (null response or JSON error) to a Handler on the calling thread. Tapping a row
 * fetches its detail, with specs and images, and opens ServiceDetailActivity.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.activity.ServiceDetailActivity;
import com.mg.entity.ServiceEntity;
import com.mg.entity.ServiceImg;
import com.mg.entity.ServiceSpe;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ServiceAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabbed service list of one service type in one city: all / company / individual merchants, one
 * ListView per tab under a 50dp tab strip with a sliding indicator.
 */
@SuppressLint("ViewConstructor")
public class ServiceView extends TabListView {

	// 当前显示的选项卡: 0 全部, 1 企业, 2 个人
	private int show_position = 0;
	// Filters sent with every list request; ServiceActivity changes the first two from its dialogs.
	private String servie_type_id = "";
	private String area_id = "";
	/**
	 * Fixed at construction and sent with every list request.
	 */
	private String city_name = "";

	public ServiceView(Context context, int mScreenWidth, String type_id, String city_name) {
		super(context, mScreenWidth);
		// Set before initTabs, because initTabs loads the first list with queryParams(0), which
		// reads these fields.
		this.servie_type_id = type_id;
		this.city_name = city_name;
		initTabs(new String[] {"全部", "企业", "个人"});
	}

	/**
	 * Returns the tab last selected through changeData, or 0 until a selection happens.
	 */
	public int getShow_position() {
		return show_position;
	}

	/**
	 * Only stores the value; the shown lists change at the next changeData.
	 */
	public void setServie_type_id(String servie_type_id) {
		this.servie_type_id = servie_type_id;
	}

	/**
	 * Only stores the value; it is sent as street_id from the next request on.
	 */
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	//切换选项卡，重新加载数据
	@Override
	void changeData(int p) {
		show_position = p;
		// Looks the list up inside the page view itself, so this works whether or not that page is
		// attached to the pager.
		ListView view = (ListView) viewList.get(p).findViewWithTag(listTag(p));
		loadData(view, queryParams(p), new ArrayList<HashMap<String, Object>>());
	}

	// Tab 0 sends no rz_type, tab 1 asks for companies and tab 2 for individuals.
	private Map<String, String> queryParams(int p) {
		Map<String, String> params = new HashMap<String, String>();
		// Tabs 1 and 2 exclude each other; any other p leaves out rz_type, as tab 0 does.
		if (p == 1) params.put("rz_type", "company");
		if (p == 2) params.put("rz_type", "individual");
		params.put("service_type_id", servie_type_id);
		// area_id is sent as street_id and stays "" until setArea_id is called.
		params.put("street_id", area_id);
		params.put("city_name", city_name);
		return params;
	}

	@Override
	String listTag(int p) {
		// Tab 0 gets child1 and tab 2 gets child3.
		return "child" + (p + 1);
	}

	@Override
	void initList(ListView list_v, int p) {
		list_v.setAdapter(new ServiceAdapter(context, new ArrayList<HashMap<String, Object>>()));
		// Each list gets its own stateless listener.
		list_v.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	void loadFirstList(ListView first_lv) {
		loadData(first_lv, queryParams(0), new ArrayList<HashMap<String, Object>>());
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			// The map comes from loadData, where "id" holds the service's ID.
			HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service_id", map.get("id").toString());
			loadDetailData(params);
		}
	}

	@SuppressLint("HandlerLeak")
	private void loadData(final ListView list_v, final Map<String, String> params, final List<HashMap<String, Object>> data) {
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ServiceAdapter adapter = (ServiceAdapter) list_v.getAdapter();
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// Always "update": each load replaces the whole list.
					adapter.addData(data, "update");
					break;
				case 2:
					dialog.cancel();
					// An empty result clears the list as well as showing the toast, so rows from
					// earlier filters do not stay.
					adapter.addData(new ArrayList<HashMap<String, Object>>(), "update");
					Toast.makeText(context, "未能搜索到数据", Toast.LENGTH_LONG).show();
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
					JSONObject json = HttpRequestUtils.post("service/service_list", params, context);
					if (json != null) {
						// A successful reply with an empty rows array also takes the code-2 path.
						if (json.get("status").equals("success") && json.has("rows")
								&& json.getJSONArray("rows").length() > 0) {
							JSONArray rows = json.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								JSONObject row = rows.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", row.getString("ID"));
								// A CITY_NAME of "A" and an AREA_NAME of "B" give "A/B".
								map.put("area_name", row.getString("CITY_NAME") + "/" + row.getString("AREA_NAME"));
								map.put("city_name", row.getString("CITY_NAME"));
								map.put("identification_type", row.getString("IDENTIFICATION_TYPE"));
								map.put("level", row.getString("LEVEL"));
								// IMG_PATH is relative, so the base URL from Utils is prefixed to
								// it.
								map.put("img_path", Utils.qiuniulink + row.getString("IMG_PATH"));
								// Display strings are built here: a price of "99" becomes "￥99",
								// and a SALE_COUNT of "12" becomes "已服务12人".
								map.put("reference_price", "￥" + row.getString("REFERENCE_PRICE"));
								map.put("sale_count", "已服务" + row.getString("SALE_COUNT") + "人");
								map.put("status", row.getString("STATUS"));
								map.put("title", row.getString("TITLE"));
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

	//服务详情数据
	@SuppressLint("HandlerLeak")
	private void loadDetailData(final Map<String, String> params) {
		// data, spes and imgs are filled on the worker thread and reach the activity only after
		// code 1.
		final ServiceEntity data = new ServiceEntity();
		final ArrayList<ServiceSpe> spes = new ArrayList<ServiceSpe>();
		final ArrayList<ServiceImg> imgs = new ArrayList<ServiceImg>();
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					Intent it = new Intent(context, ServiceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					// spes and imgs travel as Parcelable lists beside the Serializable entity, in
					// the same bundle.
					bundle.putParcelableArrayList("spes", spes);
					bundle.putParcelableArrayList("imgs", imgs);
					it.putExtra("data_bundle", bundle);
					context.startActivity(it);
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
					JSONObject json = HttpRequestUtils.post("service/service_detail", params, context);
					if (json != null) {
						if (json.get("status").equals("success") && json.has("rows")) {
							JSONObject re = json.getJSONObject("rows");
							data.setId(re.getString("id"));
							data.setIssue_date(re.getString("issue_date"));
							data.setIssue_member_name(re.getString("issue_member_name"));
							data.setLevel(re.getDouble("level"));
							data.setLink_tel(re.getString("link_tel"));
							data.setLinkman(re.getString("linkman"));
							data.setMerchant_age(re.getString("merchant_age"));
							data.setMerchant_certificate_photo(re.getString("merchant_certificate_photo"));
							data.setMerchant_email(re.getString("merchant_email"));
							data.setMerchant_name(re.getString("merchant_name"));
							data.setMerchant_portrait_photo(re.getString("merchant_portrait_photo"));
							data.setMerchant_service_type(re.getString("merchant_service_type"));
							data.setMerchant_sex(re.getString("merchant_sex"));
							data.setMerchant_type(re.getString("merchant_type"));
							data.setReference_price(re.getString("reference_price"));
							data.setRemark(re.getString("remark"));
							data.setSale_count(re.getString("sale_count"));
							data.setServiceEstimate(re.getString("serviceEstimate"));
							data.setService_area_str(re.getString("service_area_str"));
							data.setService_pay_type(re.getString("service_pay_type"));
							data.setService_type(re.getString("service_type"));
							data.setTel(re.getString("tel"));
							data.setTitle(re.getString("title"));
							// A missing spes or imgs array throws JSONException, so the detail
							// screen opens only when both are present, even if empty.
							JSONArray spe_arr = re.getJSONArray("spes");
							for (int i = 0; i < spe_arr.length(); i++) {
								JSONObject s = spe_arr.getJSONObject(i);
								ServiceSpe spe = new ServiceSpe();
								spe.setId(s.getString("id"));
								spe.setService_id(s.getString("service_id"));
								spe.setName(s.getString("name"));
								spe.setPrice(s.getString("price"));
								spe.setCreate_date(s.getString("create_date"));
								// 选购数量从0开始
								spe.setCount(s.optString("count", "0"));
								spes.add(spe);
							}
							JSONArray img_arr = re.getJSONArray("imgs");
							for (int i = 0; i < img_arr.length(); i++) {
								ServiceImg img = new ServiceImg();
								// Each image entry keeps only its img_path, with no base URL added
								// here.
								img.setImg_path(img_arr.getJSONObject(i).getString("img_path"));
								imgs.add(img);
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
