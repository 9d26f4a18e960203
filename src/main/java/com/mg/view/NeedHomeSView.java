/*
 * Shows a list of needs that can be filtered and loads more rows as the user scrolls. Construction
 * builds a header with two filter labels over a ListView and requests the first page from
 * "need/need_hall_list". Scrolling to the bottom appends the next page, and choosing a filter
 * resets paging and sends the adapter "update" instead of "add". Each request runs on a worker
 * thread, fills a list passed in by the caller, and reports back through a Handler: code 1 means
 * rows came back, 2 means no rows or a non-success status, and 3 means a null reply or a JSON
 * error. Tapping a row fetches "need/need_detail" the same way and opens NeedDetailActivity with
 * the filled NeedDetail.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.NeedDetailActivity;
import com.mg.activity.R;
import com.mg.entity.NeedDetail;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.NeedListAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor","ViewConstructor"})
public class NeedHomeSView extends LinearLayout{
	private Context context;
	// Number of the next page to request. The handler increments it only when rows arrive, so an
	// empty or failed load asks for the same page again.
	private Integer page=1;
	private Integer pageSize=10;
	// Filter values sent with every list request. The dialogs change type_id and status, while
	// pay_type stays "point" unless setPay_type is called.
	private String city_name="";
	private String type_id="";
	private String pay_type="point";
	private String status="";
	// Total row count reported by the server, written on the worker thread. onScroll compares the
	// number of loaded rows against it to decide whether more pages exist.
	private Integer t_count=0;
	// Gate against overlapping page loads. onScroll clears it and every reply sets it back, so a
	// later scroll can ask again for a page that came back empty or failed.
	private Boolean canload=true;
    private ListView list_v1;
	public NeedHomeSView(final Context context,String city_name,final int mScreenWidth,final int mScreenHeight) {
		super(context);
		this.context=context;
		this.city_name=city_name;
		
		LinearLayout.LayoutParams main_params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        this.setLayoutParams(main_params);
        this.setOrientation(LinearLayout.VERTICAL);
		
        LinearLayout.LayoutParams navigation_params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.dip2px(context, 50));
        LinearLayout navigation_ll=new LinearLayout(context);
        this.addView(navigation_ll, navigation_params);
        navigation_ll.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams navigation_tv_params=new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT);
        navigation_tv_params.weight=1.0f;
        final TextView left_tv=new TextView(context);
        left_tv.setText("全部分类");
        left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        left_tv.setTextColor(context.getResources().getColor(R.color.bwc));
        left_tv.setGravity(Gravity.CENTER);
        navigation_ll.addView(left_tv, navigation_tv_params);
        final TextView right_tv=new TextView(context);
        right_tv.setText("全部状态");
        right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        right_tv.setTextColor(context.getResources().getColor(R.color.bwc));
        right_tv.setGravity(Gravity.CENTER);
        navigation_ll.addView(right_tv, navigation_tv_params);
        
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        final ListSrcollView view1=new ListSrcollView(context,"all");
        this.addView(view1);
        // The ListView goes inside the LinearLayout that view1 holds under id 110, not directly
        // into this view.
        final LinearLayout ll1=(LinearLayout)view1.findViewById(110);
        list_v1=new ListView(context);
        list_v1.setLayoutParams(params);
        list_v1.setDividerHeight(Utils.dip2px(context, 8));
        list_v1.setTag("child1");
        list_v1.setSelector(R.color._ffffff);
        // data1 starts empty and is filled by the loader thread. The adapter gets its own separate
        // empty list, so rows reach the screen only through addData in the handler.
        List<HashMap<String,Object>> data1=new ArrayList<HashMap<String,Object>>();
        NeedListAdapter n_adapter1=new NeedListAdapter(context,new ArrayList<HashMap<String,Object>>());
        list_v1.setAdapter(n_adapter1);
        list_v1.setOnItemClickListener(new ItemClickListener());
        list_v1.setOnScrollListener(new ListViewOnScrollListener(list_v1));
        ll1.addView(list_v1);
                
        Map<String,String> params1=new HashMap<String,String>();
        params1.put("page", page.toString());
        params1.put("pageSize", pageSize.toString());
        params1.put("city_name", city_name);
        params1.put("need_pay_type",pay_type);
        params1.put("type_id", type_id);
        params1.put("status", status);
        this.loadData(params1, data1,"add");
        
        left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NeedQueryDialog.Builder builder=new NeedQueryDialog.Builder(context,mScreenWidth,mScreenHeight,new NeedQueryDialog.Builder.LeaveNeedDialogListener(){
					@Override
					public void onClick(String query_type_id) {
						// The chosen type replaces the filter, and page resets to 1, so the reload
						// fetches the first page of the new result set.
						NeedHomeSView.this.type_id=query_type_id;
						page=1;
						pageSize=10;
						Map<String,String> params=new HashMap<String,String>();
				        params.put("page", page.toString());
				        params.put("pageSize", pageSize.toString());
				        // need_pay_type is put again two lines down with pay_type, and that later
				        // put replaces this value in the map.
				        params.put("need_pay_type","money");
				        params.put("city_name", city_name);
				        params.put("need_pay_type",pay_type);
				        params.put("type_id", NeedHomeSView.this.type_id);
				        params.put("status", status);
				        List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
				        // Passes "update" where the constructor and scrolling pass "add", so the
				        // adapter receives the filtered rows with a different mode.
				        NeedHomeSView.this.loadData(params, data,"update");
					}
				});
				builder.create().show();
			}
		});
        right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NeedQueryStatusDialog.Builder builder=new NeedQueryStatusDialog.Builder(context,mScreenWidth,mScreenHeight,new NeedQueryStatusDialog.Builder.LeaveNeedStatusDialogListener(){
					@Override
					public void onClick(String query_status) {
						NeedHomeSView.this.status=query_status;
						page=1;
						pageSize=10;
						Map<String,String> params=new HashMap<String,String>();
				        params.put("page", page.toString());
				        params.put("pageSize", pageSize.toString());
				        // As in the type filter, the later put of pay_type overwrites this "money"
				        // value.
				        params.put("need_pay_type","money");
				        params.put("city_name", city_name);
				        params.put("need_pay_type",pay_type);
				        params.put("type_id", type_id);
				        params.put("status", NeedHomeSView.this.status);
				        List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
				        NeedHomeSView.this.loadData(params, data,"update");
					}
				});
				// This builder's create() declares JSONException. If it throws, the trace is
				// printed and no dialog appears.
				try {
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	// Reads the "id" that loadData stored in each row map and pairs it with the logged-in member's
	// id as bider_id for the detail request.
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View selectView, int position,
				long id) {
			ListView listview=(ListView)parent;
			HashMap<String, Object> map=(HashMap<String, Object>)listview.getItemAtPosition(position);
			String need_id=map.get("id").toString();
			String member_id=Utils.getMemberInfo().get("id");
			Map<String,String> params=new HashMap<String,String>();
			params.put("need_id", need_id);
	        params.put("bider_id", member_id);
	        NeedDetail data=new NeedDetail();
	        NeedHomeSView.this.loadDetailDate(params, data);
		}
	}
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener{
		private ListView list_v=null;
		/**
		 * One map is reused for every scroll-triggered load. Its six keys are rewritten each time
		 * the last row is visible, and the same map instance goes to loadData.
		 */
		private Map<String,String> params=new HashMap<String,String>();
		public ListViewOnScrollListener(ListView list_v){
			this.list_v=list_v;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemid=list_v.getLastVisiblePosition();
			// True when the last row is on screen, for example 10 rows with last visible position
			// 9, since 9+1 == 10.
			if((lastItemid+1)==totalItemCount){
				params.put("page", page.toString());
		        params.put("pageSize", pageSize.toString());
		        params.put("city_name", city_name);
		        params.put("need_pay_type",pay_type);
		        params.put("type_id", type_id);
		        params.put("status", status);
				// Loads only when the list is not empty, fewer rows are shown than the server's
				// total, and no load is in flight. For example, with t_count 25, loads happen at
				// 10 and 20 rows but stop at 25.
				if(totalItemCount>0 && totalItemCount<t_count && canload){
					canload=false;
					List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
			        loadData(params, data,"add");
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}
	// The Handler is built without a Looper argument, so it binds to the calling thread's looper.
	// Callers here are all UI callbacks or the constructor, which keeps the dialog and adapter
	// updates on the UI thread. The progress dialog is indeterminate and cannot be cancelled by
	// the user.
	@SuppressLint("HandlerLeak")
	public void loadData(final Map<String,String> params,final List<HashMap<String,Object>> data,final String type){
		//显示加载框
		final ProgressDialog dialog=ProgressDialog.show(context, null, "加载中...",true,false);
		//消息处理
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
					case 1:
						dialog.cancel();
						// page advances only on this path, after rows were parsed into data.
						page++;
						canload=true;
						NeedListAdapter n_adapter=(NeedListAdapter)list_v1.getAdapter();
						n_adapter.addData(data,type);
						break;
					case 2:
						dialog.cancel();
						NeedListAdapter null_adapter=(NeedListAdapter)list_v1.getAdapter();
						// Code 2 still hands the empty list to the adapter with the caller's type
						// before showing the "no data" toast.
						null_adapter.addData(data,type);
						canload=true;
						Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
						break;
					// Network or parse failure leaves the adapter untouched and only re-opens the
					// gate.
					case 3:
						dialog.cancel();
						canload=true;
						Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		//子线程
		Thread thread=new Thread(){
			public void run(){
				try {
					JSONObject json=HttpRequestUtils.post("need/need_hall_list", params, context);
					if(json!=null){
						// JSONObject.get throws when "status" is missing, and that lands in the
						// catch below as code 3.
						if(json.get("status").equals("success")){
							JSONArray rows=json.getJSONArray("rows");
							// total is read through its string form and stored before the rows are
							// checked, so even an empty page updates t_count.
							Integer total=Integer.parseInt(json.get("total").toString());
							t_count=total;
							if(rows!=null && rows.length()>0){
								for(int i=0;i<rows.length();i++){
									HashMap<String, Object> map=new HashMap<String,Object>();
									map.put("id", rows.getJSONObject(i).getString("ID"));
									map.put("area_name", rows.getJSONObject(i).getString("AREA_NAME"));
									map.put("bid_num", rows.getJSONObject(i).getString("BID_NUM"));
									map.put("city_name", rows.getJSONObject(i).getString("CITY_NAME"));
									map.put("street_name", rows.getJSONObject(i).getString("STREET_NAME"));
									map.put("title", rows.getJSONObject(i).getString("TITLE"));
									map.put("type_name", rows.getJSONObject(i).getString("TYPE_NAME"));
									map.put("pay_type", rows.getJSONObject(i).getString("NEED_PAY_TYPE"));
									// The "money" key holds POINT for point-paid needs and MONEY
									// for the rest, so the adapter reads the price from one key
									// whatever the pay type.
									if(rows.getJSONObject(i).getString("NEED_PAY_TYPE").equals("point")){
										map.put("money", rows.getJSONObject(i).getString("POINT"));
									}else{
										map.put("money", rows.getJSONObject(i).getString("MONEY"));
									}
									data.add(map);
								}
								Message msg=new Message();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=new Message();
								msg.what=2;
								handler.sendMessage(msg);
							}
						}else{
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg=new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg=new Message();
					msg.what=3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			
		};
		thread.start();
	}

	// These accessors only read or replace the request fields. Setting one does not trigger a
	// load; the new value is used by the next request built from the fields.
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@SuppressLint("HandlerLeak")
	private void loadDetailDate(final Map<String, String> params,final NeedDetail data) {
		final ProgressDialog dialog=ProgressDialog.show(context, null, "加载中...",true,false);
		//消息处理
		final Handler handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
					case 1:
						dialog.cancel();
						Intent it=new Intent(NeedHomeSView.this.context,NeedDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putParcelable("detail_data",data);
						bundle.putString("from_type", "need_hall");
						it.putExtras(bundle);
						NeedHomeSView.this.context.startActivity(it);
						break;
					case 2:
						dialog.cancel();
						Toast.makeText(NeedHomeSView.this.context, "暂无需求数据", Toast.LENGTH_LONG).show();
						break;
					case 3:
						dialog.cancel();
						Toast.makeText(NeedHomeSView.this.context, "网络错误", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		//子线程
		Thread thread=new Thread(){
			public void run(){
				try {
					JSONObject json=HttpRequestUtils.post("need/need_detail", params,NeedHomeSView.this.context);
					if(json!=null){
						// Both a success status and a "rows" key are required. Anything else is
						// reported as code 2, "no need data".
						if(json.get("status").equals("success") && json.has("rows")){
							JSONObject re=json.getJSONObject("rows");
							if(re!=null){
								data.setId(re.getString("id"));
								data.setBid_num(re.getString("bid_num"));
								// "money" wins when both keys exist. When neither exists, the
								// money and pay type fields keep whatever the new NeedDetail held.
								if(re.has("money")){
									data.setMoney(re.getString("money"));
									data.setNeed_pay_type("money");
								}else if(re.has("point")){
									data.setMoney(re.getString("point"));
									data.setNeed_pay_type("point");
								}
								data.setTitle(re.getString("title"));
								// The issue date and type name are stored with their display
								// prefixes already attached, so the stored values are label text
								// rather than raw fields.
								data.setIssue_date("发布日期:"+re.getString("issue_date"));
								data.setType_name("需求:"+re.getString("type_name"));
								// Area is stored as city and district joined by "-", while address
								// joins street and address with no separator.
								data.setArea(re.getString("city_name")+"-"+re.getString("area_name"));
								data.setAddress(re.getString("street_name")+re.getString("address"));
								data.setLink_man(re.getString("link_man"));
								data.setLink_tel(re.getString("link_tel"));
								data.setContent(re.getString("content"));
								data.setAlready_bid(re.getString("already_bid"));
								data.setStatus(re.getString("status"));
								Message msg=new Message();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=new Message();
								msg.what=2;
								handler.sendMessage(msg);
							}
						}else{
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg=new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg=new Message();
					msg.what=3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			
		};
		thread.start();
	}
}
