/*
 * Shows a paged list of merchants in a ListView and opens a detail screen for a tapped row. The
 * constructor sets up the list with an empty adapter and requests page 1. loadListData runs the
 * POST on a background thread, parses the rows into maps and hands them through a Handler to the
 * adapter on the UI thread. Scrolling to the last row requests the next page when an area filter
 * is set and more rows remain; page, total_count and canload are shared between the handler and
 * the scroll listener. A row tap posts that row's id and, once the detail arrives, starts one of
 * two detail activities.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.activity.DiscoverDetailCompanyActivity;
import com.mg.activity.DiscoverDetailIndividualActivity;
import com.mg.activity.R;
import com.mg.entity.CompanyDetail;
import com.mg.utils.DiscoverMerchantAdapter;
import com.mg.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class DiscoverView extends LinearLayout{

	private Context context;
	private ListView discover_merchant_lv;
	//list view布局生成器
	private LayoutInflater mInflater = null;
	
	/**
	 * page is the next page to request and starts at 1; total_count is the row total the server
	 * last reported and caps scroll loading; pageSize is sent with every request.
	 */
	private Integer total_count = 0,page=1,pageSize =10;
	/**
	 * Blocks a second scroll-triggered request while one is running; set back to true when the
	 * request ends, whatever its outcome.
	 */
	private Boolean canload = true;
	//筛选的区域
	private String area_name="";
	
	/**
	 * Sets the filter sent with scroll requests; while it stays empty, scrolling to the end loads
	 * nothing more.
	 */
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public DiscoverView(final Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		LinearLayout main_view = (LinearLayout) mInflater.inflate(R.layout.discover_view, null);
		this.addView(main_view);
		
		discover_merchant_lv = (ListView) main_view.findViewById(R.id.discover_merchant_lv);
		
		// Starts with an empty adapter so that rows can be appended later through addData.
		discover_merchant_lv.setAdapter(new DiscoverMerchantAdapter(context, new ArrayList<HashMap<String, Object>>()));
		discover_merchant_lv.setOnItemClickListener(new ItemClickListener());
		discover_merchant_lv.setOnScrollListener(new ListViewOnScrollListener());
		
		//初始化list数据
		Map<String,String> params = new HashMap<String,String>();
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("area_name",area_name);
		// The first request uses "update" so the handler resets page before advancing it;
		// area_name still holds its initial empty value here, because the setter can only run
		// after construction.
		loadListData(params, new ArrayList<HashMap<String, Object>>(), "update");
	}
	
	//加载list数据
	@SuppressLint("HandlerLeak")
	public void loadListData(final Map<String,String> params,final List<HashMap<String,Object>> data,final String type){
		// Created on the calling thread, which is the UI thread for both the constructor and the
		// scroll listener, so handleMessage may touch the adapter and show toasts.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 means rows were parsed into data; 2 means a success response
				// with missing or empty rows; 3 means no response, a non-success status or a
				// JSONException. Each code resets canload.
				switch(msg.what){
					case 1:
						// Advanced only when a non-empty page arrives, so the next request asks
						// for the page after it; an "update" page is page 1.
						if(type.equals("update"))page = 1;
						// Example: the first update load ends with page at 2, a scroll load of
						// page 2 leaves it at 3, and a later update load sets it back to 2.
						page ++;
						canload = true;
						DiscoverMerchantAdapter adapter = (DiscoverMerchantAdapter)discover_merchant_lv.getAdapter();
						// data is the same list the worker thread filled; type is passed through
						// unchanged.
						adapter.addData(data, type);
						
						break;
					case 2:
						canload = true;
						Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
						break;
					case 3:
						canload = true;
						Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		//开启线程
		new Thread(){
			public void run() {
				JSONObject json;
				try {
					// Runs off the UI thread; a null result is treated like a network error, code
					// 3.
					json = HttpRequestUtils.post("member/discover_merchant", params,context);
					if(null != json && json.get("status").equals("success")){
						if (json.has("rows")) {//data:{status,msg,rows(,total)}
							// total is read only when rows is present; a missing total throws
							// JSONException, which ends as code 3.
							total_count =  Integer.parseInt(json.get("total").toString());
							JSONArray r_json_arr = json.getJSONArray("rows");
							
							// An empty rows array sends code 2 and leaves page unchanged, so the
							// next scroll asks for the same page again.
							if(null != r_json_arr && r_json_arr.length() > 0){
								for(int i=0;i<r_json_arr.length();i++){
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String,Object> data_map = new HashMap<String,Object>();
									// Upper-case server keys are copied into the map keys that the
									// click listener reads back, such as "id"; any missing key
									// throws, and the request ends as code 3.
									data_map.put("id", r_json.getString("ID"));
									data_map.put("company_name", r_json.getString("COMPANY_NAME"));
									data_map.put("area_name", r_json.getString("NAME"));
									data_map.put("service_type", r_json.getString("SERVICE_TYPE"));
									data_map.put("true_name", r_json.getString("TRUE_NAME"));
									data_map.put("rz_type", r_json.getString("IDENTIFICATION_TYPE"));
									data.add(data_map);
								}
								
								// Sent only after every row has been added, so the handler sees
								// the complete page.
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								
							}else{//暂无数据
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								
							}
						}else{//暂无数据
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else{//提示网络错误
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					//提示网络错误
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	//列表对应的商家详细
	@SuppressLint("HandlerLeak")
	private void loadDetailDate(final Map<String,String> params,final CompanyDetail data){
		// Indeterminate and not cancelable, so it stays up until a handler branch cancels it;
		// every message code does so.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
					case 1:
						dialog.cancel();
						Bundle bundle = new Bundle();
						bundle.putParcelable("detail_data", data);
						
						Intent it = null;
						// Any rz_type other than "company" opens the individual screen; the value
						// comes from identification_type in the detail response.
						if(data.getRz_type().equals("company")){
							it = new Intent(context,DiscoverDetailCompanyActivity.class);
						}else{
							it = new Intent(context,DiscoverDetailIndividualActivity.class);
						}
						// Empty ids plus from_type "discover" travel in the extras alongside the
						// parcelled detail.
						bundle.putString("need_id", "");
						bundle.putString("member_id","");
						bundle.putString("from_type", "discover");//代表发现页面跳转
						it.putExtras(bundle);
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
			};
		};
		//开启线程拉取数据，并根据情况设置标记
		new Thread(){
			public void run() {
				JSONObject json;
				try {
					json = HttpRequestUtils.post("need/merchant_detail", params,context);
					if(null != json){
						// A missing status key throws JSONException and becomes code 3; a
						// non-success status or a missing rows key becomes code 2.
						if (json.get("status").equals("success") && json.has("rows")) {//data:{status,rows}
							JSONObject re = json.getJSONObject("rows");
							if (null != re) {// data : {status,msg,rows}
								// These fields are required: getString throws when one is absent,
								// which ends as code 3 instead of opening a screen.
								data.setId(re.getString("id"));
								data.setAddress(re.getString("address"));
								data.setCompany_name(re.getString("company_name"));
								data.setLink_tel(re.getString("tel"));
								data.setRz_type(re.getString("identification_type"));
								data.setService_type(re.getString("service_type"));
								data.setAge(re.getString("age"));
								data.setSex(re.getString("sex"));
								data.setTrue_name(re.getString("true_name"));
								
								// email and merchantInfo, with its two photo fields, are optional
								// and are left unset when absent.
								if(re.has("email")){
									data.setEmail(re.getString("email"));
								}
								
								JSONObject merchant_json = null;
								if(re.has("merchantInfo")){
									merchant_json = re.getJSONObject("merchantInfo");
								}
								if(null != merchant_json){
									if(merchant_json.has("portrait_photo")){
										data.setMerchant_portrait_photo(merchant_json.getString("portrait_photo"));
									}
									if(merchant_json.has("certificate_photo")){
										data.setMerchant_certificate_photo(merchant_json.getString("certificate_photo"));
									}
								}
								
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else{//提示暂无数据
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}else{//提示暂无数据
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else{//提示网络错误
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					//提示网络错误
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Reads the row's map back through the list and requests its detail with the row id as
	 * merchant_id; each tap creates a fresh CompanyDetail for the worker thread to fill.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 ListView listView = (ListView)parent;
			 HashMap<String,Object> map = (HashMap<String,Object>) listView.getItemAtPosition(position);
			 String company_id = map.get("id").toString();
			 Map<String,String> params = new HashMap<String,String>();
			 params.put("merchant_id", company_id);
			 
			 loadDetailDate(params, new CompanyDetail());
		}
	}
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener{

		/**
		 * One map is reused for every scroll request; its entries are overwritten before each
		 * load.
		 */
		private Map<String,String> params =new HashMap<String,String>();
	
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: total_count 25, 10 rows loaded, last visible position 9: 9 + 1 == 10 and 10
			// < 25, so page 2 is requested; once all 25 rows are loaded, 25 < 25 fails and loading
			// stops.
			int lastItemid = discover_merchant_lv.getLastVisiblePosition();
			if((lastItemid + 1) == totalItemCount){//滚动到最后一行
				if(!area_name.equals("")){
					params.put("page", page.toString());
					params.put("pageSize", pageSize.toString());
					params.put("area_name",area_name);
					
					if( totalItemCount > 0 && totalItemCount < total_count){
						if(!canload){
							return;
						}else{
							// Cleared before the request starts, so further onScroll calls at the
							// bottom return early until the handler sets it back.
							canload = false;
							loadListData(params, new ArrayList<HashMap<String,Object>>(), "add");
						}
					}
				}
			}
		}

	}

}
