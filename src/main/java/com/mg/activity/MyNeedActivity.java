/*
 * Shows the signed-in member's own needs as a paged list. It supports pull-to-refresh and loads
 * more rows when the list is scrolled to the bottom, and it opens a detail screen when a row is
 * tapped. Each list load posts to the server on a new thread, fills a fresh list of row maps, and
 * sends a result code to a Handler that hides the progress UI and passes the rows to the adapter.
 * The fields page, canload and total_count are shared by the worker threads, the Handler and the
 * scroll listener. A refresh and a return from any started screen both reset page to 1 and reload
 * with "update".
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.entity.NeedDetail;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.MyNeedListAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyNeedActivity extends Activity  implements SwipeRefreshLayout.OnRefreshListener{

	private SwipeRefreshLayout mSwipeLayout;
	private ListView my_need_lv;
	
	/**
	 * The worker thread reads this value when it builds the request, and only a successful load
	 * increments it, so a failed load retries the same page.
	 */
	private Integer page = 1;		//当前页数
	private Integer pageSize = 10;	//每页显示数目
	/**
	 * Written by the worker thread from the response's "total" field. onScroll compares it with
	 * the row count to decide whether more pages exist.
	 */
	private Integer total_count = 0;	//总数据量
	/**
	 * This is cleared just before a load-more request. It is set back to true when any load ends
	 * and on every refresh, which keeps onScroll from starting duplicate requests.
	 */
	private Boolean canload = true;		//列表下拉是否可以加载
	
	/**
	 * Stays empty if Utils.getMemberInfo has no "id". In that case no initial load runs. The value
	 * is sent as "id" for the list request and as "owner_id" for the detail request.
	 */
	private String member_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView. Calling it after
		// would throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_need_view);		// 显示界面
        
        //绑定返回按钮
        LinearLayout my_need_back = (LinearLayout)findViewById(R.id.my_need_back);
        my_need_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
      //下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.my_need_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(R.color.mainc, android.R.color.holo_green_light, R.color.mainc, android.R.color.holo_green_light);
        
        my_need_lv = (ListView) findViewById(R.id.my_need_lv);
        // An adapter with an empty list is installed up front so the load Handler can always cast
        // getAdapter() to MyNeedListAdapter and append rows.
        my_need_lv.setAdapter(new MyNeedListAdapter(this, new ArrayList<HashMap<String, Object>>()));	// 绑定空值
        my_need_lv.setOnItemClickListener(new ItemClickListener());	//绑定点击事件
        
        //滚动加载更多数据
        AbsListView.OnScrollListener sl_need = new ListViewOnScrollListener(my_need_lv);
        my_need_lv.setOnScrollListener(sl_need);
        
        Map<String, String> info_map = Utils.getMemberInfo();
        member_id = info_map.get("id");
        
      //加载列表数据
        if(member_id != null && !member_id.equals("")){
        	// The first load is an "update" for page 1, passing a new list that the worker thread
        	// will fill.
        	loadData(my_need_lv, new ArrayList<HashMap<String, Object>>(), "update");
        }
	}
	 
	/**
	 * 加载列表
	 * @param list_v 需要刷新的ListView
	 * @param d 新的数据
	 * @param type 加载类型
	 */
	private void loadData(final ListView list_v, final List<HashMap<String, Object>> d, final String type){
		// Indeterminate and not cancelable, so the user cannot dismiss it. Every Handler branch
		// below cancels it.
		final ProgressDialog pd = ProgressDialog.show(this, null, "加载中...",true,false); 
		//线程，进度条
		final Handler h = new Handler(){
			@Override
			public void handleMessage(Message s) {				
				// The Handler is created here on the UI thread, because loadData is called from UI
				// callbacks. As a result these branches may touch views: 1 means rows were loaded,
				// 2 means the server reported failure or sent no rows, and 3 means there was no
				// response or the JSON could not be read.
				switch (s.what) {   
				case 1://成功
				{   
					pd.cancel();   
					mSwipeLayout.setRefreshing(false);	// 下拉刷新
					// Moves to the next page only after rows arrive. For example, a refresh sets
					// page to 1, a success makes it 2, and the next scroll-to-bottom then requests
					// page 2.
					++page;
					canload = true;
					MyNeedListAdapter n_adapter = (MyNeedListAdapter)list_v.getAdapter();
					// The list d was filled completely by the worker before message 1 was sent.
					// The type ("update" or "add") is passed through unchanged to the adapter.
					n_adapter.addData(d, type);
					break;   
				} 
				case 2://失败
				{
					pd.cancel();
					mSwipeLayout.setRefreshing(false);
					canload = true;
					Toast.makeText(MyNeedActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				}
				case 3://失败
				{  
					pd.cancel();
					mSwipeLayout.setRefreshing(false);
					canload = true;
					Toast.makeText(MyNeedActivity.this, "网络错误", Toast.LENGTH_LONG).show();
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
	            	// page is read at request time, not at the moment loadData was called.
	            	params.put("page", page.toString());
	            	params.put("pageSize", pageSize.toString());
	            	params.put("id", member_id);
	            	
	            	JSONObject json = HttpRequestUtils.post("need/my_need_list", params, MyNeedActivity.this);
	            	
	            	//如果链接/请求成功返回数据
	                if(json != null){
	                	//如果业务处理成功
	                	if(json.get("status").equals("success")){
	                		
	                		JSONArray rows = json.getJSONArray("rows");
	                		// The value goes through toString before parsing, so "total" is
	                		// accepted whether the server sends it as a number or as a string.
	                		Integer total = Integer.parseInt(json.get("total").toString());	//获取需求数量
	                		total_count = total;	//更新成员变量
	                		
	                		if(rows != null && rows.length() > 0){
	                			//格式化数据
	                			for(int i = 0; i < rows.length(); i++){
	                				HashMap<String,Object> map = new HashMap<String,Object>();
	                				map.put("id", rows.getJSONObject(i).getString("ID"));
	                				map.put("bid_num", rows.getJSONObject(i).getString("BID_NUM"));
	                				map.put("title", rows.getJSONObject(i).getString("TITLE"));
	                				map.put("type_name", rows.getJSONObject(i).getString("TYPE_NAME"));
	             
	                				map.put("pay_type", rows.getJSONObject(i).getString("NEED_PAY_TYPE"));
	                				
	                				// For needs paid in points, the POINT value is shown as the
	                				// amount. For any other pay type, MONEY is used.
	                				if(rows.getJSONObject(i).getString("NEED_PAY_TYPE").equals("point")){
	                					map.put("money", rows.getJSONObject(i).getString("POINT"));
	                				}else{
	                					map.put("money", rows.getJSONObject(i).getString("MONEY"));
	                				}
	                				
	                				map.put("status", rows.getJSONObject(i).getString("STATUS"));
	                				
	                				d.add(map);
	                			}
	                			
	                			// Sent only after every row has been added to d, so the Handler
	                			// never sees a partial list.
	                			Message msg = new Message();    
		                		msg.what = 1;    
		                		h.sendMessage(msg);
	                		}else{
	                			// A success response with an empty rows array shows the "no data"
	                			// toast, which is what happens when a load-more request goes past
	                			// the last page. Because page is not advanced, the next attempt
	                			// asks for the same page again.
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
					// A missing key in any row (for example "STATUS") throws here and is reported
					// as a network error. Rows already added to d are not shown.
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
	private void loadDetailDate(final Map<String, String> params, final NeedDetail data){
		// Same dialog and result-code pattern as loadData, but here a success opens
		// NeedDetailActivity instead of updating the list.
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

					Intent it = new Intent(MyNeedActivity.this, NeedDetailActivity.class);
					Bundle bundle = new Bundle();
					// data was filled by the worker thread before message 1 was sent, so the
					// NeedDetail passed here is complete.
					bundle.putParcelable("detail_data", data);
					bundle.putString("from_type", "my_need");
					
					it.putExtras(bundle);
					// The request code is 1, but onActivityResult ignores the codes and reloads on
					// any return.
					startActivityForResult(it, 1);
					
					break;   
				} 
				case 2://失败
				{
					pd.cancel();
					Toast.makeText(MyNeedActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				}
				case 3://失败
				{  
					pd.cancel();
					Toast.makeText(MyNeedActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
				}
			}
		};
		
		//获得数据
		new Thread(){
			public void run() {  
				try {		
					
	            	JSONObject json = HttpRequestUtils.post("need/need_detail", params, MyNeedActivity.this);
	            	
	            	//如果链接/请求成功返回数据
	                if(json != null){
	                	//如果业务处理成功
	                	if(json.get("status").equals("success") && json.has("rows")){
	                		
	                		JSONObject re = json.getJSONObject("rows");
	                		
	                		if(re != null){
	                			//格式化数据
	                			data.setId(re.getString("id"));
	                			data.setNeed_pay_type(re.getString("need_pay_type"));
	                			data.setBid_num(re.getString("bid_num"));
	                			
	                			// "money" is preferred over "point". If neither key is present,
	                			// the amount is left unset on data.
	                			if(re.has("money")){
	                				data.setMoney(re.getString("money"));
	                			}else if(re.has("point")){
	                				data.setMoney(re.getString("point"));
	                			}
	                			
	                			data.setTitle(re.getString("title"));
	                			// Display prefixes are added here, so the detail screen receives
	                			// text that is already labelled.
	                			data.setIssue_date("发布日期:" + re.getString("issue_date"));
	                			data.setType_name("需求:" + re.getString("type_name"));
	                			// City and area are joined with a dash, for example "CityA-AreaB".
	                			// Street and address are concatenated with no separator.
	                			data.setArea((re.getString("city_name") + "-" + re.getString("area_name")));
	                			data.setAddress((re.getString("street_name") + re.getString("address")));
	                			data.setLink_man(re.getString("link_man"));
	                			data.setLink_tel(re.getString("link_tel"));
	                			data.setContent(re.getString("content"));
	                			data.setAlready_bid(re.getString("already_bid"));
	                			data.setStatus(re.getString("status"));
	                			// The winner fields are optional and default to an empty string.
	                			data.setWinner_name(re.has("winner_name") ? re.getString("winner_name"):"");
	                			data.setWinner_id(re.has("winner_id") ? re.getString("winner_id"):"");
	                			
		                		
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
	 * 启动新页面的Listener后执行
	 */	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 重载下拉刷新数据
		page = 1;
		// Runs after any started screen returns, whatever the request or result code. It starts
		// again from page 1 and clears the current rows via "update".
		canload = true;
        loadData(my_need_lv, new ArrayList<HashMap<String, Object>>(), "update");
	}

	/**
	 * 滑动列表时刷新的Listener
	 */	
	@Override
    public void onRefresh() { 		
		// 重载下拉刷新数据
		page = 1;		//重置当前页数
		canload = true;	//滚动加载更多可用
        // A new empty list is passed so the worker fills only page 1's rows.
        loadData(my_need_lv, new ArrayList<HashMap<String, Object>>(), "update");
    }
	
	/**
	 * 列表项点击事件
	 */	
	private final class ItemClickListener implements AdapterView.OnItemClickListener{   
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) parent;    
			
			// The row is expected to be one of the maps built in loadData, which carry the need's
			// "ID" under "id".
			HashMap<String, Object> data = (HashMap<String, Object>) listView.getItemAtPosition(position);
			
			String need_id = data.get("id").toString();
			
			Map<String, String> params = new HashMap<String, String>();	//请求参数

        	params.put("need_id", need_id);
        	params.put("owner_id", member_id);
    	
        	// A fresh NeedDetail is passed each time. It is filled on the worker thread and handed
        	// to the detail screen.
        	loadDetailDate(params, new NeedDetail());
		}
	}
	
	/**
	 * 列表滚动事件
	 */	
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener{   
		private ListView list_v = null;   
		   
		public ListViewOnScrollListener(ListView list_v){   
		    this.list_v = list_v;   
		}   
		  
		//滚动时操作，当你滑到底部时，加载
		public void onScroll(AbsListView view, int firstVisibleItem,  
		        int visibleItemCount, int totalItemCount) {  
		    // The position comes from the captured ListView rather than from the view argument.
		    int lastItemid = this.list_v.getLastVisiblePosition(); // ListView的最后一项位置  
		    // Fires only when the last row is visible. For example, with 10 rows, last visible
		    // position 9 gives 9 + 1 == 10.
		    if (lastItemid + 1 == totalItemCount) {  
		    	// More pages are loaded only while the shown rows are fewer than the server total.
		    	// For example, with 20 rows and a total of 25, page 3 is requested; with 25 rows,
		    	// nothing is requested. An empty list never triggers a load.
		    	if (totalItemCount > 0 && totalItemCount < total_count) {
		    		if(canload == true){
		    			canload = false;
		    			loadData(this.list_v, new ArrayList<HashMap<String, Object>>(), "add");
		    		}
		    	}
		    }
		}   
		/**
		 * No action is taken on scroll state changes; loading more is driven only by onScroll.
		 */
		@Override  
		public void onScrollStateChanged(AbsListView view, int scrollState) {   
		}   
	}
}
