/*
 * Shows, for the logged-in member, three swipeable lists of needs fetched page by page from
 * "need/accept_need_list", one per status: wait_appointment, wait_serve and other. The constructor
 * stacks a tab strip (three labels plus an underline ImageView) above a ViewPager, and initView
 * builds the three list pages and loads the first one. Selecting a page recolors the labels,
 * reloads that tab's first page through changeData and slides the underline. Scrolling a list to
 * its bottom loads the next page while the server total is larger than the row count. Tapping a
 * row fetches its detail and opens NeedDetailActivity. All three tabs share one page counter and
 * one canload flag.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.NeedDetailActivity;
import com.mg.activity.R;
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

@SuppressLint({"ViewConstructor", "ResourceAsColor"})
public class MyRecevieNeedView extends LinearLayout {
	
	// Next page number to request; one counter serves all tabs. changeData resets it to 1 and each
	// successful load increments it.
	private Integer page = 1;
	private Integer pageSize = 10;
	// Row totals reported by the server for each status, written on the loader thread. They stay 0
	// until a tab has loaded once, so the scroll listener never pages a tab before that.
	private Integer biding_count = 0;
	private Integer wait_finish_count = 0;
	private Integer other_count = 0;
	// Guards scroll-triggered loads. It is cleared when such a load starts and set again only on a
	// successful load or in changeData. After an empty or failed page, further scroll loads stay
	// blocked until the tab is reselected.
	private Boolean canload = true;
	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	private ViewPager pager;
	
	private Context context;
	private LayoutInflater inflater;
	private List<View> viewList;
	
	private String member_id = "";

	private int mScreenWidth;
	private int item_width;
	// Underline offsets in pixels: beginPosition and endPosition are the start and end of the last
	// translate animation, currentFragmentIndex is the last selected page, and isEnd is true while
	// the pager settles, which stops drag tracking.
	private int beginPosition;
	private int endPosition;
	private int currentFragmentIndex;
	private boolean isEnd;
	
	@SuppressLint("ResourceAsColor")
	public MyRecevieNeedView(Context context, int mScreenWidth) {
		super(context);
		this.context=context;
		this.mScreenWidth = mScreenWidth;
		// A zero height with weight 1 makes this view take the leftover height of a vertical
		// LinearLayout parent.
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		v_params.weight=1;
		this.setLayoutParams(v_params);
		this.setOrientation(LinearLayout.VERTICAL);
		// The member id goes to the server as "id" for list queries and as "bider_id" for detail
		// queries.
		member_id = Utils.getMemberInfo().get("id");
		
		mHorizontalScrollView = new HorizontalScrollView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(context, 50));
		mHorizontalScrollView.setVerticalScrollBarEnabled(false);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		mHorizontalScrollView.setFadingEdgeLength(0);
		mHorizontalScrollView.setBackgroundColor(Color.WHITE);
		mHorizontalScrollView.setLayoutParams(params);
		
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rl.setLayoutParams(rl_params);
		
		mLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mll_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(context, 50));
		mLinearLayout.setLayoutParams(mll_params);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		rl.addView(mLinearLayout);
		
		mImageView = new ImageView(context);
		// The underline is 2dp tall on the strip's bottom edge. Its 100dp width is replaced by
		// item_width below.
		RelativeLayout.LayoutParams miv_params = new RelativeLayout.LayoutParams(
        		Utils.dip2px(context, 100), Utils.dip2px(context, 2));	
		mImageView.setLayoutParams(miv_params);
		// The rule is added after setLayoutParams, and it still applies because the same params
		// object is changed.
		miv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		mImageView.setBackgroundResource(R.color.mainc);
		rl.addView(mImageView);
		
		mHorizontalScrollView.addView(rl);
		
        pager = new ViewPager(context);
        LinearLayout.LayoutParams p_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
        p_params.weight=1;
		pager.setLayoutParams(p_params);
        pager.setBackgroundColor(Color.WHITE);
		this.addView(mHorizontalScrollView);
		this.addView(pager);
		
        inflater = LayoutInflater.from(context);
        // This builds the pages and starts the first tab's load, which shows a modal progress
        // dialog during construction.
        initView(pager,inflater);
        
        // One tab is a third of the screen, rounded to the nearest pixel: a width of 1080 gives
        // 360.5, truncated to 360.
        item_width = (int) (mScreenWidth / 3.0 + 0.5);
        mImageView.getLayoutParams().width = item_width;
        
        initNav();
        
        // The listener is attached after the pager already shows page 0, so no selection event
        // fires for the first tab. Its data comes from initView instead.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	//初始化导航菜单按钮
	private void initNav(){
		RelativeLayout layout = null;
		TextView tview = null;
		// Each label gets a string tag ("t1" to "t3") so changeMenuColor can find it. Each
		// container gets its Integer index, which doubles as the pager position on click.
		for(int i=0;i<3;i++){
			layout = new RelativeLayout(context);
			tview = new TextView(context);
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tview.setTextColor(tview.getResources().getColor(R.color.bwc));
			// The first label starts highlighted to match the pager's initial page 0.
			if(i==0) {
				tview.setText("报名中");
				tview.setTextColor(tview.getResources().getColor(R.color.mainc));
				tview.setTag("t1");
			}
			if(i==1) {
				tview.setText("待完成");
				tview.setTag("t2");
			}
			if(i==2) {
				tview.setText("其他");
				tview.setTag("t3");
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);	
			params.addRule(RelativeLayout.CENTER_IN_PARENT);	
			layout.addView(tview, params);
			//定义每个LAYOUT的宽度和高度
			mLinearLayout.addView(layout, (int) ((mScreenWidth) /3 + 0.5f), LinearLayout.LayoutParams.FILL_PARENT);
			layout.setTag(i);
			layout.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					Integer p = (Integer) v.getTag();
					pager.setCurrentItem(p);
				}
			});		
		}
	}
	
	//切换选项卡，重新加载数据
	public void changeData(Integer p){
		// Switching tabs restarts paging, because page and canload are shared. Values of p outside
		// 0 to 2 send no request.
		page = 1;
		canload = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("id", member_id);
		List<HashMap<String,Object>> data1 = null;
		ListView view1 = null;
		if(p==0){
			view1 = (ListView) pager.findViewWithTag("child1");
			data1 = new ArrayList<HashMap<String,Object>>();
			params.put("status", "wait_appointment");
			// "update" is passed to the adapter's addData with a fresh list, whereas the initial
			// and scroll loads pass "add".
			loadData(view1, params, data1,"update");
		}
		List<HashMap<String,Object>> data2 = null;
		ListView view2 = null;
		if(p==1){
			view2 = (ListView) pager.findViewWithTag("child2");
			data2 = new ArrayList<HashMap<String,Object>>();
			params.put("status", "wait_serve");
			loadData(view2,params,data2,"update");
		}
		List<HashMap<String,Object>> data3 = null;
		ListView view3 = null;
		if(p==2){
			view3 = (ListView) pager.findViewWithTag("child3");
			data3 = new ArrayList<HashMap<String,Object>>();
			params.put("status", "other");
			loadData(view3, params, data3,"update");
		}
	}
	
	//改变菜单颜色
	private void changeMenuColor(int position){
		// The position is 1-based (the page index plus 1). Any value other than 1, 2 or 3 leaves
		// all colors unchanged.
		TextView tv1 = (TextView) this.findViewWithTag("t1");
		TextView tv2 = (TextView) this.findViewWithTag("t2");
		TextView tv3 = (TextView) this.findViewWithTag("t3");
		if(position==1) {
			tv1.setTextColor(tv1.getResources().getColor(R.color.mainc));
			tv2.setTextColor(tv2.getResources().getColor(R.color.bwc));
			tv3.setTextColor(tv2.getResources().getColor(R.color.bwc));
		}
		if(position==2) {
			tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv2.setTextColor(tv2.getResources().getColor(R.color.mainc));
			tv3.setTextColor(tv2.getResources().getColor(R.color.bwc));
		}
		if(position==3) {
			tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv2.setTextColor(tv2.getResources().getColor(R.color.bwc));
			tv3.setTextColor(tv2.getResources().getColor(R.color.mainc));
		}
	}
	
	//初始化View的列表
    private void initView(ViewPager viewPager,LayoutInflater inflater){
		// These query parameters fetch the first tab's first page. Only this tab loads here, and
		// tabs two and three load when they are first selected.
		Map<String, String> query_params = new HashMap<String, String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("status", "wait_appointment");
		query_params.put("id", member_id);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		ListSrcollView view1 = new ListSrcollView(context,"all");
		// Each ListSrcollView is expected to contain a LinearLayout with id 110, and the list is
		// placed inside it.
		LinearLayout ll1 = (LinearLayout) view1.findViewById(110);
		ListView list_v1 = new ListView(context);
		list_v1.setLayoutParams(params);
		list_v1.setDividerHeight(Utils.dip2px(context, 8));
		list_v1.setTag("child1");
		list_v1.setSelector(R.color._ffffff);
		List<HashMap<String,Object>> data1 = new ArrayList<HashMap<String,Object>>();
		// This adapter starts on its own empty list rather than data1. data1 is filled by loadData
		// and handed over through addData.
		MyNeedListAdapter n_adapter1 = new MyNeedListAdapter(context, new ArrayList<HashMap<String,Object>>());
		list_v1.setAdapter(n_adapter1);
		list_v1.setOnItemClickListener(new ItemClickListener());
		list_v1.setOnScrollListener(new ListViewOnScrollListener(list_v1,"wait_appointment")); 
		ll1.addView(list_v1);
		// After this load succeeds, page becomes 2.
		loadData(list_v1, query_params, data1,"add");
		
		ListSrcollView view2 = new ListSrcollView(context,"company");
		LinearLayout ll2 = (LinearLayout) view2.findViewById(110);
		ListView list_v2 = new ListView(context);
		list_v2.setLayoutParams(params);
		list_v2.setTag("child2");
		list_v2.setDividerHeight(Utils.dip2px(context, 8));
		list_v2.setSelector(R.color._ffffff);
		List<HashMap<String,Object>> data2 = new ArrayList<HashMap<String,Object>>();
		MyNeedListAdapter n_adapter2 = new MyNeedListAdapter(context, data2);
		list_v2.setAdapter(n_adapter2);
		list_v2.setOnItemClickListener(new ItemClickListener());
		list_v2.setOnScrollListener(new ListViewOnScrollListener(list_v2,"wait_serve")); 
		ll2.addView(list_v2);
		
		ListSrcollView view3 = new ListSrcollView(context,"company");
		LinearLayout ll3 = (LinearLayout) view3.findViewById(110);
		ListView list_v3 = new ListView(context);
		list_v3.setLayoutParams(params);
		list_v3.setTag("child3");
		list_v3.setDividerHeight(Utils.dip2px(context, 8));
		list_v3.setSelector(R.color._ffffff);
		List<HashMap<String,Object>> data3 = new ArrayList<HashMap<String,Object>>();
		MyNeedListAdapter n_adapter3 = new MyNeedListAdapter(context, data3);
		list_v3.setAdapter(n_adapter3);
		list_v3.setOnItemClickListener(new ItemClickListener());
		list_v3.setOnScrollListener(new ListViewOnScrollListener(list_v3,"other")); 
		ll3.addView(list_v3);
		
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		
		// The three pages are built once and reused. instantiateItem re-adds the stored view, and
		// destroyItem detaches it. Identity in isViewFromObject works because instantiateItem
		// returns that same view as the key.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return viewList.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			} 

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView)parent;
			// Rows are the maps built in loadData, and their "id" came from the row's "ID" field.
			HashMap<String,Object> map = (HashMap<String,Object>) listView.getItemAtPosition(position);
			String need_id = map.get("id").toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("need_id", need_id);
			params.put("bider_id", member_id);
			// The detail object is filled on a background thread and only parcelled after the
			// success message arrives.
			NeedDetail data = new NeedDetail();
			loadDetailDate(params, data);
		}
	}
	
	//监听滚动事件
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private ListView list_v = null; 
		/**
		 * This map belongs to one list's listener and is reused for every scroll load. All four
		 * keys are overwritten before each request.
		 */
		private Map<String, String> params = new HashMap<String,String>();
		private String status = null;
		
		public ListViewOnScrollListener(ListView list_v,String status){
			this.list_v = list_v;
			this.status = status;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {}
		
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        	// onScroll fires many times per gesture. The bottom is reached when the last visible
        	// position plus one equals the total item count (arg3).
        	int lastItemid = list_v.getLastVisiblePosition();
        	if(lastItemid + 1 == arg3){
        		params.put("page", page.toString());
        		params.put("pageSize", pageSize.toString());
        		params.put("status", status);
        		params.put("id", member_id);
        		Integer thecount = 0;
        		if(status.equals("wait_appointment")) thecount = biding_count;
        		else if(status.equals("wait_serve")) thecount = wait_finish_count;
        		else thecount = other_count; 
        		// With a total of 25, it loads at 10 rows and at 20 rows, and stops at 25 because
        		// 25 < 25 is false. An empty list (arg3 0) never triggers a load.
        		if(arg3 > 0 && arg3 < thecount && canload){
        			canload = false;
        			loadData(list_v, params, new ArrayList<HashMap<String,Object>>(),"add");
        		}
        	}
        }
	}
	
	@SuppressLint("HandlerLeak")
	private void loadData(final ListView list_v,final Map<String, String> params,final List<HashMap<String,Object>> data,final String type){
		// The dialog cannot be cancelled. Every outcome message closes it.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false); 
        // The Handler is created on the calling UI thread, so handleMessage runs there. The worker
        // sends 1 for rows received, 2 for a non-success status or no rows, and 3 for a null
        // response or a JSON error.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
				case 1:
					dialog.cancel();
					// Only a successful load advances the page. Codes 2 and 3 keep the same page
					// and leave canload as it was.
					page++;
					canload = true;
					MyNeedListAdapter n_adapter = (MyNeedListAdapter) list_v.getAdapter();
					// data was filled completely on the worker thread before message 1 was sent,
					// and only then is it passed to the adapter.
					n_adapter.addData(data,type);
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
            	
            }
        };
        
        new Thread(){
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("need/accept_need_list", params,context);
					if(json!=null){
						// A missing "status" or "total" key throws JSONException, which is
						// reported as code 3.
						if(json.get("status").equals("success") && json.has("rows")){
							JSONArray rows = json.getJSONArray("rows");
							Integer total = Integer.parseInt(json.get("total").toString());
							// The total is stored against the request's status, so the scroll
							// listener compares each tab with its own count.
							if(params.get("status").equals("wait_appointment")){
								biding_count = total;
							}
							else if(params.get("status").equals("wait_serve")){
								wait_finish_count = total;
							}else{
								other_count = total;
							}
							// An empty rows array is reported as "no data" (code 2), not as the
							// end of the list.
							if(rows!=null && rows.length()>0){
								for(int i=0;i<rows.length();i++){
									HashMap<String, Object> map = new HashMap<String,Object>();
									// ID is mandatory, since getString throws without it. Rows
									// appended before such a throw are not shown, because code 3
									// never reaches the adapter.
									map.put("id",rows.getJSONObject(i).getString("ID"));
									map.put("bid_num",rows.getJSONObject(i).has("BID_NUM")?rows.getJSONObject(i).getString("BID_NUM"):"");
									map.put("title", rows.getJSONObject(i).has("TITLE")?rows.getJSONObject(i).getString("TITLE"):"");
									map.put("type_name", rows.getJSONObject(i).has("TYPE_NAME")?rows.getJSONObject(i).getString("TYPE_NAME"):"");
									map.put("status", rows.getJSONObject(i).has("STATUS")?rows.getJSONObject(i).getString("STATUS"):"");
									map.put("pay_type", rows.getJSONObject(i).has("NEED_PAY_TYPE")?rows.getJSONObject(i).getString("NEED_PAY_TYPE"):"");
                                    // The displayed amount is POINT when the pay type is "point",
                                    // and MONEY otherwise.
                                    if(map.get("pay_type").equals("point")){
                                    	map.put("money", rows.getJSONObject(i).has("POINT")?rows.getJSONObject(i).getString("POINT"):"");
                                    }else{
                                    	map.put("money", rows.getJSONObject(i).has("MONEY")?rows.getJSONObject(i).getString("MONEY"):"");
                                    }
									data.add(map);
								}
								Message msg = new Message();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what=2;
								handler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what=3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
        }.start();
	}
	
	//需求详情数据
	@SuppressLint("HandlerLeak")
	private void loadDetailDate(final Map<String, String> params,final NeedDetail data){
		// This follows the same message protocol as loadData, but success opens the detail screen
		// instead of filling a list.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false); 
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
				case 1:
					dialog.cancel();
					Intent it = new Intent(context,NeedDetailActivity.class);
					Bundle bundle = new Bundle();
					// The filled NeedDetail is passed to the activity as a Parcelable under
					// "detail_data", with from_type "need_hall".
					bundle.putParcelable("detail_data", data);
					bundle.putString("from_type", "need_hall");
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
				default:
					break;
				}
            	
            }
        };
        
        new Thread(){
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("need/need_detail", params,context);
					if(json!=null){
						// Here "rows" is a single object rather than an array.
						if(json.get("status").equals("success") && json.has("rows")){
							JSONObject re = json.getJSONObject("rows");
							if(re!=null){
								// Every field read with getString except money and point is
								// required. If one is missing, JSONException is thrown and it is
								// reported as a network error (code 3).
								data.setId(re.getString("id"));
								data.setBid_num(re.getString("bid_num"));
								// Money takes precedence over point. If neither is present, the
								// amount is a fixed placeholder text and need_pay_type is not set.
								if(re.has("money")){
									data.setMoney(re.getString("money"));
									data.setNeed_pay_type("money");
								}else if(re.has("point")){
									data.setMoney(re.getString("point"));
									data.setNeed_pay_type("point");
								}else{
									data.setMoney("异常");
								}
								data.setTitle(re.getString("title"));
								data.setIssue_date("发布日期:"+re.getString("issue_date"));
								data.setType_name("需求:"+re.getString("type_name"));
								// The area is "city-area", and the street and address are joined
								// with no separator.
								data.setArea(re.getString("city_name")+"-"+re.getString("area_name"));
								data.setAddress(re.getString("street_name")+re.getString("address"));
								data.setLink_man(re.getString("link_man"));
								data.setLink_tel(re.getString("link_tel"));
								data.setContent(re.getString("content"));
								data.setAlready_bid(re.getString("already_bid"));
								data.setStatus(re.getString("status"));
								Message msg = new Message();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what=2;
								handler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what=3;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what=3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
        }.start();
	}
	
	//item页切换
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The labels take 1-based positions.
			changeMenuColor(position+1);
			// Every selection reloads the tab from page 1, even when it has been shown before.
			changeData(position);
			// The move has zero duration with fillAfter, so the underline jumps from its last
			// dragged offset to item_width * position (for example 720 for page 2 at a width of
			// 360) and stays there.
			Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// This aims to keep the previous tab at the left edge. For page 0 the target is
				// -item_width.
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 1) * item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// While the user drags, the underline follows the finger. position is the page at the
			// left of the viewport.
			if (!isEnd) {
				// Dragging toward the next page: with a width of 360, index 0 and an offset of
				// 0.25, the end is 0 + 90 = 90.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// Dragging toward the previous page: with index 1, position 0 and an offset of
				// 0.75, the end is 360 - 90 = 270.
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame animates from where this one ended, so the underline moves
				// smoothly.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Dragging turns tracking back on, and settling freezes it.
			if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// If the current item still equals currentFragmentIndex, the drag ended without
				// changing page, so the underline snaps back to that page's offset.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
}
