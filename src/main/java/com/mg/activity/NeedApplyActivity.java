/*
 * Lists the merchants who applied to one need and opens a company or individual profile screen
 * when one is tapped. need_id and member_id arrive in the launching Intent. loadList posts them on
 * a worker thread, asks for a single page of up to 50 rows, builds row maps, and signals a
 * UI-thread Handler that hands them to NeedCompanyListAdapter. A tap fetches that merchant's
 * detail into a CompanyDetail, then picks the target screen by identification type and forwards
 * need_id, member_id and "my_need". Each request shows a non-cancelable progress dialog that every
 * Handler branch closes.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.entity.CompanyDetail;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.NeedCompanyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NeedApplyActivity extends Activity {
	
	/**
	 * Set in onCreate to the most recently created instance of this screen. Nothing here clears
	 * it.
	 */
	public static Activity instance = null;
	
	private String need_id = "";
	private String member_id = "";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.need_apply_view);
        instance = this;
        
        Intent it = getIntent();
		// Both values come from Intent extras and are sent as-is in the list request and the
		// detail Bundle.
		need_id = it.getStringExtra("need_id");
		member_id = it.getStringExtra("member_id");
		
		LinearLayout need_apply_list_back = (LinearLayout)findViewById(R.id.need_apply_list_back);
		need_apply_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		
		ListView need_apply_merchant_lv = (ListView)findViewById(R.id.need_apply_merchant_lv);
		need_apply_merchant_lv.setOnItemClickListener(new ItemClickListener()); // 绑定监听操作
		// An empty adapter is set before loading so the Handler can cast getAdapter() to
		// NeedCompanyListAdapter and add rows.
		need_apply_merchant_lv.setAdapter(new NeedCompanyListAdapter(this, new ArrayList<HashMap<String, Object>>()));	// 绑定空值
        loadList(need_apply_merchant_lv, new ArrayList<HashMap<String, Object>>());										// 加载数据

	}
	 
	/**
	 * 加载进度列表
	 * @param lv 需要刷新的ListView
	 * @param data 新的数据
	 */
	private void loadList(final ListView lv, final List<HashMap<String, Object>> data){
		final ProgressDialog pd = ProgressDialog.show(this, null, "加载中...",true,false); 
		//线程，进度条
		final Handler h = new Handler(){
			@Override
			public void handleMessage(Message s) {				
				// Runs on the UI thread where the Handler was created: 1 means rows were loaded, 2
				// means the server reported failure or sent no "rows", and 3 means there was no
				// response or the JSON could not be read.
				switch (s.what) {   
				case 1://成功
				{
					pd.cancel();   
					NeedCompanyListAdapter adapter = (NeedCompanyListAdapter)lv.getAdapter();
					// Adds every row the worker collected. An empty rows array still reaches this
					// branch and simply adds nothing.
					adapter.addData(data);
					break;   
				}
				case 2://失败
				{  
					pd.cancel();
					Toast.makeText(NeedApplyActivity.this, "加载失败", Toast.LENGTH_LONG).show();
					break;
				}
				case 3://网络有问题
				{  
					pd.cancel();
					Toast.makeText(NeedApplyActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
				}
			}
		};

		//获得数据
		new Thread(){
			public void run() {  
				try {					
	            	//接收数据
	            	Map<String, String> params = new HashMap<String, String>();
	            	params.put("need_id", need_id);
	            	params.put("id", member_id);
	            	// The request is fixed to the first page of 50 rows. There is no paging here,
	            	// so only that first page is ever shown.
	            	params.put("page", "1");
	            	params.put("pageSize", "50");
	            	
	            	JSONObject json = HttpRequestUtils.post("need/merchant_list", params, NeedApplyActivity.this);
	            	
	            	//如果链接/请求成功返回数据
	                if(json != null){
	                	//如果业务处理成功
	                	if(json.get("status").equals("success") && json.has("rows")){
	                		
	                		JSONArray j_array = json.getJSONArray("rows");
	                		
	                		//格式化数据
	                		for(int i=0; i < j_array.length(); i++){
	                			
	                			HashMap<String,Object> map = new HashMap<String,Object>();
	                			JSONObject jo = j_array.getJSONObject(i);

	                			// get keeps each raw JSON value without converting it to a string.
	                			// A missing key throws JSONException and ends in the network-error
	                			// branch.
	                			map.put("id", jo.get("ID"));
	                			map.put("address", jo.get("ADDRESS"));
	                			map.put("company_name", jo.get("COMPANY_NAME"));
	                			map.put("service_type", jo.get("SERVICE_TYPE"));
	                			map.put("true_name", jo.get("TRUE_NAME"));
	                			// The identification type is stored under "rz_type" in the row
	                			// map.
	                			map.put("rz_type", jo.get("IDENTIFICATION_TYPE"));
	                			
	                			data.add(map);
	                		}
	                		Message msg = new Message();    
	                		msg.what = 1;    
	                		h.sendMessage(msg);
	                	}else{
	                		Message msg = new Message();    
	                		msg.what = 2;    
	                		h.sendMessage(msg);
	                	}
	                //连接/请求出错
	                }else{
	                	Message msg = new Message();    
		            	msg.what = 3;    
		            	h.sendMessage(msg);
	                }
				} catch (JSONException e) {
					Message msg = new Message();    
	            	msg.what = 3;    
	            	h.sendMessage(msg);
					e.printStackTrace();
				}
	        }
		}.start();
	}
	
	/**
	 * 加载详细页数据
	 * @param params 请求参数
	 * @param data 返回给详细页面的数据
	 */		
	private void loadDetailDate(final Map<String, String> params, final CompanyDetail data){
		// Same dialog and result-code pattern as loadList, but a success opens a profile screen
		// filled from data.
		final ProgressDialog pd = ProgressDialog.show(this, null, "加载中...",true,false); 
		//线程，进度条
		final Handler h = new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message s) {				
				switch (s.what) {   
				case 1://成功
				{   
					pd.cancel();   
					
					Bundle bundle = new Bundle();										//上传新页数据
					bundle.putParcelable("detail_data", data);
					
					Intent it;
					// An identification type of "company" opens the company screen. Any other
					// value, including the empty default, opens the individual screen.
					if(data.getRz_type().equals("company")){		//企业版
						 it = new Intent(NeedApplyActivity.this, DiscoverDetailCompanyActivity.class);
					}else{		//个人版
						 it = new Intent(NeedApplyActivity.this, DiscoverDetailIndividualActivity.class);
					}
					// These are forwarded together with the profile, so the next screen knows
					// which need and member it came from.
					bundle.putString("need_id", need_id);
					bundle.putString("member_id", member_id);
					bundle.putString("from_type", "my_need");
					
					it.putExtras(bundle);
					
					// Started without a result, so returning here does not reload the list.
					startActivity(it);
					
					break;   
				} 
				case 2://失败
				{
					pd.cancel();
					Toast.makeText(NeedApplyActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				}
				case 3://失败
				{  
					pd.cancel();
					Toast.makeText(NeedApplyActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
				}
			}
		};
		
		//获得数据
		new Thread(){
			public void run() {  
				try {		
	            	JSONObject json = HttpRequestUtils.post("need/merchant_detail", params, NeedApplyActivity.this);
	            	
	            	//如果链接/请求成功返回数据
	                if(json != null){
	                	
	                	//如果业务处理成功
	                	if(json.get("status").equals("success") && json.has("rows")){
	                		
	                		JSONObject re = json.getJSONObject("rows");
	                		
	                		if(re != null){
	                			//格式化数据
	                			data.setId(re.getString("id"));
	                			data.setAddress(re.has("address") ? re.getString("address"):"");
	                			data.setCompany_name(re.has("company_name") ? re.getString("company_name"):"");
	                			data.setLink_tel(re.has("tel") ? re.getString("tel"):"");
	                			// The empty default keeps rz_type non-null, so the equals check in
	                			// the Handler cannot fail on null.
	                			data.setRz_type(re.has("identification_type") ? re.getString("identification_type"):"");
	                			data.setService_type(re.has("service_type") ? re.getString("service_type"):"");
	                			data.setAge(re.has("age") ? re.getString("age"):"");
	                			data.setSex(re.has("sex") ? re.getString("sex"):"");
	                			data.setTrue_name(re.has("true_name") ? re.getString("true_name"):"");
	                			
	                			// email is set only when the key is present; otherwise data keeps
	                			// whatever its default is.
	                			if(re.has("email")){
	                				data.setEmail(re.getString("email"));
	                			}
	                			
	                			JSONObject merchant_json = null;
	                			// merchantInfo is an optional nested object, and each photo within
	                			// it is copied only when its key exists.
	                			if(re.has("merchantInfo")){
	                				merchant_json = re.getJSONObject("merchantInfo");
	                			}
	                			
	                			if(merchant_json != null){
	                				if(merchant_json.has("portrait_photo")){
	                					data.setMerchant_portrait_photo(merchant_json.getString("portrait_photo"));
	                				}
	                				if(merchant_json.has("certificate_photo")){
	                					data.setMerchant_certificate_photo(merchant_json.getString("certificate_photo"));
	                				}
	                			}
	                			
	                			Message msg = new Message();    
		                		msg.what = 1;    
		                		h.sendMessage(msg);
	                		}else{
	                			Message msg = new Message();    
		                		msg.what = 2;    
		                		h.sendMessage(msg);
	                		}
	                	//如果没有更多数据
	                	}else{
	                		Message msg = new Message();    
	                		msg.what = 2;    
	                		h.sendMessage(msg);
	                	}
	                //连接/请求出错
	                }else{
	                	Message msg = new Message();    
		            	msg.what = 3;    
		            	h.sendMessage(msg);
	                }
				} catch (JSONException e) {
					Message msg = new Message();    
	            	msg.what = 3;    
	            	h.sendMessage(msg);
					e.printStackTrace();
				}
	        }
		}.start();
	}
	
	/**
	 * 需求点击事件
	 */	
	private final class ItemClickListener implements AdapterView.OnItemClickListener{   
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) parent;    
			
			HashMap<String, Object> data = (HashMap<String, Object>) listView.getItemAtPosition(position);
			
			// The row's "id" came from the list row's "ID" and is sent as "merchant_id".
			String company_id = data.get("id").toString();
			
			Map<String, String> params = new HashMap<String, String>();	//请求参数

        	params.put("merchant_id", company_id);
        	
        	// A fresh CompanyDetail is passed each time. It is filled on the worker thread before
        	// message 1 opens the profile.
        	loadDetailDate(params, new CompanyDetail());
        	
		}
	}
}
