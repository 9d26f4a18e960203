/*
 * Shows the signed-in member's point change history as a paged list. onCreate fetches page 1 for
 * the stored member id. The scroll listener asks for the next page when the last row is visible,
 * more rows exist on the server and no request is running. loadData posts to
 * member/point_change_list on a worker thread and maps each JSON row into a HashMap. It reports
 * back through a Handler made on the calling UI thread, which closes the dialog, advances the page
 * and appends the rows to the MemberJfChangeAdapter.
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
import com.mg.utils.MemberJfChangeAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberJfActivity extends Activity {

	private ListView jf_list_tv;
	
	/**
	 * Blocks a second request while one is running. Every outcome of that request sets it true
	 * again, so a later scroll can load after an empty or failed page.
	 */
	private Boolean canload = true;
	/**
	 * Next page to request; it advances only after a page with rows arrives, so an empty or failed
	 * page is requested again on the next scroll.
	 */
	private Integer page = 1;
	private Integer pageSize = 10;
	/**
	 * Server-reported total row count, refreshed by each response; loading stops once the list
	 * holds this many rows.
	 */
	private Integer t_count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.jf_view);
		
		LinearLayout jf_back = (LinearLayout)this.findViewById(R.id.jf_back);
		jf_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		
		jf_list_tv = (ListView)this.findViewById(R.id.jf_list_tv);	
		jf_list_tv.setAdapter(new MemberJfChangeAdapter(MemberJfActivity.this,new ArrayList<HashMap<String,Object>>()));
		jf_list_tv.setOnScrollListener(new ListViewOnScrollListener());
		
		Map<String,String> params = new HashMap<String,String>();
		String member_id = Utils.getMemberInfo().get("id");
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("member_id",member_id);
		loadData(params, new ArrayList<HashMap<String, Object>>());
		
	}
	
	@SuppressLint("HandlerLeak")
	private void loadData(final Map<String,String> params,final List<HashMap<String,Object>> data){
		
		// The dialog is indeterminate and the user cannot dismiss it; each of the three handler
		// cases cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "加载中...", true,false);
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg){	
				switch(msg.what){
				case 1:
					dialog.cancel();
					page = page + 1;
					canload = true;
					MemberJfChangeAdapter n_adapter = (MemberJfChangeAdapter)jf_list_tv.getAdapter();
					// The worker filled data before sending message 1, so all the rows are present
					// when they are appended.
					n_adapter.addData(data,"add");
					break;
				case 2:
					dialog.cancel();
					canload = true;
					Toast.makeText(MemberJfActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					canload = true;
					Toast.makeText(MemberJfActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}	
			}
			
		};
		
		new Thread(){
			
			public void run(){
				JSONObject json;
				try {
					json = HttpRequestUtils.post("member/point_change_list", params, MemberJfActivity.this);
					if(json!=null){
						// Message 2 covers both a non-success status and a success with no rows;
						// message 3 covers a null response and a JSON error.
						if(json.get("status").equals("success")){ 
							JSONArray rows = json.getJSONArray("rows");
							// total is read before rows are checked, so t_count changes even when
							// the page is empty.
							Integer total = Integer.parseInt(json.get("total").toString());
							t_count = total;
							if(rows!=null && rows.length()>0){	
								for(int i=0;i<rows.length();i++){
									HashMap<String,Object> map = new HashMap<String,Object>();
									map.put("id", rows.getJSONObject(i).getString("ID"));
									map.put("change_date", rows.getJSONObject(i).getString("CHANGE_DATE"));
									map.put("change_num", rows.getJSONObject(i).getString("POINT"));
									map.put("balance", rows.getJSONObject(i).getString("TEMP_POINT"));
									map.put("change_remark", rows.getJSONObject(i).getString("REMARK"));
									map.put("change_type", rows.getJSONObject(i).getString("CHANGE_TYPE"));
									data.add(map);
								}
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}	
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else{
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
	

	private final class ListViewOnScrollListener implements OnScrollListener{
		/**
		 * A single map is reused by every scroll check, and its three values are overwritten
		 * before each request.
		 */
		private Map<String,String> params = new HashMap<String,String>();

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemid = jf_list_tv.getLastVisiblePosition(); 
			// Loading triggers when the last visible position is the list's last item, such as
			// position 9 of 10 rows. With t_count 25, it loads at 10 and 20 rows and stops at 25.
			if ((lastItemid + 1) == totalItemCount) {
				params.put("page", page.toString());
				params.put("pageSize",pageSize.toString());
				params.put("member_id",Utils.getMemberInfo().get("id"));
				if(totalItemCount>0 && totalItemCount<t_count && canload){
					canload = false;
					loadData(params, new ArrayList<HashMap<String,Object>>());
				}
			}	
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}
		
	}
	
}
