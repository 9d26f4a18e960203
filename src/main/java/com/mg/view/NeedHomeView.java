/*
 * A two-tab list screen: a white strip with two labels and a thin underline indicator sits above a
 * ViewPager whose two pages each hold a ListView, one for needs with status "wait_appointment" and
 * one for "finish". Lists are filled by posting to need/need_hall_list on a worker thread, with a
 * Handler on the calling thread handing the parsed rows to the list's NeedListAdapter. Scrolling
 * to the last row requests another page while fewer rows are shown than the server's total.
 * Selecting a page recolors the labels, reloads that list from page 1 and moves the indicator.
 * Tapping a row fetches need/need_detail and opens NeedDetailActivity. One page counter, one
 * canload flag and the two per-status totals are shared by both lists.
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
import com.mg.utils.NeedListAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the leftover height of a vertical parent and stacks the tab strip above the pager; the
 * constructor builds the views, starts the first list load and then attaches the page listener.
 */
@SuppressLint({ "ViewConstructor", "ResourceAsColor" })
public class NeedHomeView extends LinearLayout {
	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	
	private int mScreenWidth;
	// Pixel x offsets used as the from and to values of the indicator's TranslateAnimation;
	// onPageScrolled animates from beginPosition to endPosition and then sets beginPosition to
	// endPosition.
	private int beginPosition;
	private int endPosition;
	// Index of the last selected page, set in onPageSelected and used to tell which way a drag is
	// going.
	private int currentFragmentIndex;
	// True from SCROLL_STATE_SETTLING until the next drag starts; while true, onPageScrolled
	// leaves the indicator alone.
	private boolean isEnd;
	// Next page number to request. One field serves both lists: changeData resets it to 1 and
	// every successful load adds 1.
	private Integer page = 1;
	private Integer pageSize = 10;
	// Totals reported by the server for each status. They start at 0, so no scroll load can start
	// before a first response sets them.
	private Integer wait_count = 0;
	private Integer finish_count = 0;
	// False while a scroll-triggered load is running; every Handler outcome and every changeData
	// call sets it back to true.
	private Boolean canload = true;
	private String city_name = "";
	
	private List<View> viewList;
	private ViewPager pager;
	private LayoutInflater inflater;
	// Width of one tab in pixels, half the screen width rounded half up.
	private int item_width;
	
    private Context context;
    
	@SuppressLint("ResourceAsColor")
	public NeedHomeView(Context context, int mScreenWidth,String city_name) {
		super(context);
		this.context = context;
		this.mScreenWidth = mScreenWidth;
		// A height of 0 with weight 1 makes this view take whatever vertical space its parent has
		// left.
		LayoutParams v_params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		v_params.weight = 1;
		this.setLayoutParams(v_params);
		this.setOrientation(LinearLayout.VERTICAL);
		this.city_name = city_name;
		
		
		mHorizontalScrollView = new HorizontalScrollView(context);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(context, 50));
		mHorizontalScrollView.setVerticalScrollBarEnabled(false);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		mHorizontalScrollView.setFadingEdgeLength(0);
		mHorizontalScrollView.setBackgroundColor(Color.WHITE);
		mHorizontalScrollView.setLayoutParams(params);
		
		// The RelativeLayout holds the labels and the indicator so the indicator can be pinned to
		// the bottom edge over the label row.
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rl_params);
		mHorizontalScrollView.addView(rl);
		
		mLinearLayout = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams mll_params = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(context, 50));
		mLinearLayout.setLayoutParams(mll_params);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		rl.addView(mLinearLayout);
		
		mImageView = new ImageView(context);
		// The 100dp width is only a starting value; the constructor replaces it with item_width
		// once that is known.
		RelativeLayout.LayoutParams miv_params= new RelativeLayout.LayoutParams(Utils.dip2px(context, 100),Utils.dip2px(context, 2));
		mImageView.setLayoutParams(miv_params);
		// The rule is added after setLayoutParams, but it changes the same params object, so it
		// still applies.
		miv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageView.setBackgroundResource(R.color.mainc);
		rl.addView(mImageView);
		
		this.addView(mHorizontalScrollView);
		
		pager = new ViewPager(context);
		LinearLayout.LayoutParams p_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		p_params.weight = 1;
		pager.setLayoutParams(p_params);
		pager.setBackgroundColor(Color.WHITE);
		this.addView(pager);
		
		inflater = LayoutInflater.from(context);
		
		initView(pager,inflater);	
		
		// Adding 0.5 before the int cast rounds half up: a width of 1080 gives 540, and 1081 gives
		// 540.5 + 0.5 = 541.
		item_width =(int)(mScreenWidth/2.0 + 0.5);
		mImageView.getLayoutParams().width =item_width; 
		
		initNav();
		
		// The listener is attached after the adapter is set, so the first page never passes
		// through onPageSelected; initView loads it directly instead.
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void initNav(){
		// Builds two tab cells. The label tags "t1" and "t2" are how changeMenuColor finds the
		// labels, and each cell's tag holds its page index for the click handler. The first label
		// starts in the highlight color to match the page shown first.
		for(int i =0;i<2;i++){
			RelativeLayout layout = new RelativeLayout(context);
			TextView tview = new TextView(context);
			// The 8dp size is converted to pixels here and passed with the pixel unit.
			tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(context, 8));
			tview.setTextColor(tview.getResources().getColor(R.color.bwc));
			if(i==0){
				tview.setText("进行中");
				tview.setTextColor(tview.getResources().getColor(R.color.mainc));
				tview.setTag("t1");
			}
			if(i==1){
				tview.setText("已结束");
				tview.setTag("t2");
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(tview,params);
			// Here the division is integer division done before adding 0.5, so the cast gives half
			// the width rounded down: 1081 gives 540 here, while item_width is 541.
			mLinearLayout.addView(layout,(int)(mScreenWidth/2+0.5),LayoutParams.MATCH_PARENT);
			layout.setTag(i);
			
			
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the Integer i set on this cell, so tapping a cell moves the pager
					// to that page.
					Integer p =(Integer)v.getTag();
					pager.setCurrentItem(p);
				}
			});
		}
	}
	
	// Reloads one list from the first page: p 0 targets the "wait_appointment" list, p 1 targets
	// the "finish" list, and any other value sends no request. It passes "update" to the adapter,
	// where the first load and scroll loads pass "add".
	public void changeData(Integer p){
		page =1;
		canload = true;
		Map<String,String> params = new HashMap<String,String>();
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("city_name", city_name);
		if(p==0){
		   // The list is found by the tag initView gave it.
		   ListView view1 = (ListView) pager.findViewWithTag("child1");
		   List<HashMap<String,Object>> data1 = new ArrayList<HashMap<String,Object>>(); 
		   params.put("status", "wait_appointment");
		   this.loadData(view1, params, data1,"update");
		}
		if(p==1){
		   ListView view2 = (ListView) pager.findViewWithTag("child2");
		   List<HashMap<String,Object>> data2 = new ArrayList<HashMap<String,Object>>(); 
		   params.put("status", "finish");
		   this.loadData(view2, params, data2,"update");
		}
	}

	/**
	 * 修改菜单颜色
	 *
	 * @param index
	 */
	private void changeMenuColor(int index) {
		// index is one-based, because onPageSelected passes position + 1: 1 highlights the first
		// label and 2 the second, and any other value changes nothing.
		TextView tv1 = (TextView) this.findViewWithTag("t1");
		TextView tv2 = (TextView) this.findViewWithTag("t2");
		if(index==1){
		    tv1.setTextColor(tv1.getResources().getColor(R.color.mainc));
		    tv2.setTextColor(tv2.getResources().getColor(R.color.bwc));
		}
		if(index==2){
			tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
		    tv2.setTextColor(tv2.getResources().getColor(R.color.mainc));
		}
	}
	


	// Builds both pages. Each page is a ListSrcollView, and the child with id 110 is taken as the
	// LinearLayout that receives the list. Only the first list is loaded here; the second list
	// first loads when its page is selected.
	private void initView(ViewPager viewPager, LayoutInflater inflater){
		
		Map<String,String> query_params = new HashMap<String,String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("status", "wait_appointment");
		query_params.put("city_name", city_name);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		//第一个菜单
		ListSrcollView view1 = new ListSrcollView(context,"all");
		LinearLayout ll1 =(LinearLayout)view1.findViewById(110);
		ListView list_v1 = new ListView(context);
		list_v1.setLayoutParams(params);
		list_v1.setDividerHeight(Utils.dip2px(context, 8));
		list_v1.setTag("child1");
		list_v1.setSelector(R.color._ffffff);
		List<HashMap<String,Object>> data1 = new ArrayList<HashMap<String,Object>>(); 
		// The adapter gets its own empty list; data1 only collects rows inside loadData before
		// they are passed to addData.
		NeedListAdapter n_adapter1 = new NeedListAdapter(context,new ArrayList<HashMap<String,Object>>());
		list_v1.setAdapter(n_adapter1);
		list_v1.setOnItemClickListener(new ItemClickListener());
		// The listener keeps the status so that it sends the matching status and compares against
		// the matching total.
		list_v1.setOnScrollListener(new ListViewOnScrollListener(list_v1,"wait_appointment"));
		ll1.addView(list_v1);
		loadData(list_v1,query_params,data1,"add");
				
		
		//第二个菜单
		ListSrcollView view2 = new ListSrcollView(context,"company");
		LinearLayout ll2 =(LinearLayout)view2.findViewById(110);
		ListView list_v2 = new ListView(context);
		list_v2.setLayoutParams(params);
		list_v2.setTag("child2");
		list_v2.setDividerHeight(Utils.dip2px(context, 8));
		list_v2.setSelector(R.color._ffffff);
		List<HashMap<String,Object>> data2 = new ArrayList<HashMap<String,Object>>(); 
		NeedListAdapter n_adapter2 = new NeedListAdapter(context,data2);
		list_v2.setAdapter(n_adapter2);
		list_v2.setOnItemClickListener(new ItemClickListener());
		list_v2.setOnScrollListener(new ListViewOnScrollListener(list_v2,"finish"));
		ll2.addView(list_v2);

		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		
		//viewpager填充内容
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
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
				// This keeps PagerAdapter's default of POSITION_UNCHANGED, so the pages are never
				// recreated when the data changes.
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

	
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 ListView listView =(ListView)parent;			
			 // "id" is the key loadData fills from the row's "ID" field. The request pairs it with
			 // the current member's id as bider_id.
			 String need_id = ((HashMap<String, Object>)listView.getItemAtPosition(position)).get("id").toString();
			 String member_id = Utils.getMemberInfo().get("id");
			 Map<String,String> params = new HashMap<String,String>(); 
			 params.put("need_id", need_id);
			 params.put("bider_id", member_id);
			 NeedDetail data = new NeedDetail();
			 loadDetailDate(params, data);
		}
	}
	
	
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener{
		private ListView list_v = null;
		/**
		 * One map per listener, reused; every key is written again before each request.
		 */
		private Map<String,String> params = new HashMap<String,String>();
		private String status;
		
		public ListViewOnScrollListener(ListView list_v,String status){
			this.list_v = list_v;
			this.status = status;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
            int lastItemid  = list_v.getLastVisiblePosition();
			
			// This fires on every scroll callback while the last row is visible, so canload is
			// what keeps a single page request in flight. It returns to true when a load ends
			// or on a changeData call.
			if((lastItemid + 1) == totalItemCount){
				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("status", status);
				params.put("city_name", city_name);
				Integer thecount = 0;
				if(status.equals("wait_appointment")){
				   thecount = wait_count;
				}else{
					thecount = finish_count;
				}
				// Example: wait_count is 23 and page is 2 after the first load. Reaching row 9 of
				// 10 requests page 2; after it, there are 20 rows and page is 3; a third load
				// brings 23 rows, and 23 < 23 stops further requests.
				if(totalItemCount >0 && totalItemCount <thecount && canload){
				    canload = false;
					loadData(list_v,params,new ArrayList<HashMap<String,Object>>(),"add");
				}
			}
		}
	}

	
	@SuppressLint("HandlerLeak")
	private void loadData(final ListView list_v,final Map<String,String> params,final List<HashMap<String,Object>> data ,final String type){
		// Shows a modal dialog that the user cannot cancel. It is closed only by one of the three
		// Handler cases, so each path of the worker thread sends exactly one message.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true,false);
		// The Handler is built without a Looper argument, so it runs on the thread that called
		// loadData, which here is the UI thread. Code 1 means rows arrived, 2 means no rows or a
		// non-success status, and 3 means no response or a JSON error.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				   case 1:
					   dialog.cancel();
					   // page moves forward only when rows arrived, so the next scroll load asks
					   // for the following page.
					   NeedHomeView.this.page = page +1;
					   NeedHomeView.this.canload = true;
					   NeedListAdapter n_adapter = (NeedListAdapter)list_v.getAdapter();
					   // The worker thread filled data before sending the message, so the adapter
					   // receives the complete batch on the UI thread.
					   n_adapter.addData(data,type);
					   break;
				   case 2:
					   dialog.cancel();
					   NeedHomeView.this.canload = true;
					   Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
					   break;
				   case 3:
					   dialog.cancel();
					   NeedHomeView.this.canload = true;
					   Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					   break;
				}
			}
		};		
		
		new Thread() {
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("need/need_hall_list",params,context);
					if(json != null){
						if(json.get("status").equals("success")){
							JSONArray rows = json.getJSONArray("rows");
							// Parsing the toString form accepts "total" whether the server sends
							// it as a number or as a string.
							Integer total = Integer.parseInt(json.get("total").toString());
							// Every status other than "wait_appointment" updates finish_count.
							if(params.get("status").equals("wait_appointment")){
								NeedHomeView.this.wait_count = total;
							}else{
								NeedHomeView.this.finish_count = total;
							}
							if(rows != null && rows.length()>0){
								for(int i = 0; i< rows.length(); i++)  {
									HashMap<String,Object> map= new HashMap<String,Object>(); 
									// Uppercase server fields are copied under lowercase keys into
									// a map, one map per row.
									map.put("id", rows.getJSONObject(i).getString("ID"));
									map.put("area_name", rows.getJSONObject(i).getString("AREA_NAME"));
									map.put("bid_num", rows.getJSONObject(i).getString("BID_NUM"));
									map.put("city_name",rows.getJSONObject(i).getString("CITY_NAME"));
									map.put("street_name",rows.getJSONObject(i).getString("STREET_NAME"));
									map.put("title", rows.getJSONObject(i).getString("TITLE"));
									map.put("type_name", rows.getJSONObject(i).getString("TYPE_NAME"));
									map.put("money",rows.getJSONObject(i).getString("MONEY"));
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
	

	@SuppressLint("HandlerLeak")
	private void loadDetailDate(final Map<String,String> params,final NeedDetail data ){
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true,false);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				   case 1:
					   dialog.cancel();
					   Intent it = new Intent(context,NeedDetailActivity.class);
					   Bundle bundle = new Bundle();		   					     				        
					   bundle.putParcelable("detail_data", data);
					   bundle.putString("from_type", "need_hall");
					   it.putExtras(bundle);						   	
					   context.startActivity(it);
					   break;
				   case 2:
					   dialog.cancel();
					   Toast.makeText(context, "暂无需求数据", Toast.LENGTH_LONG).show();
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
					JSONObject json = HttpRequestUtils.post("need/need_detail", params,context);
					if(json != null){
						// Success also needs a "rows" key, read as a single object rather than an
						// array.
						if(json.get("status").equals("success") && json.has("rows")){
							JSONObject re = json.getJSONObject("rows");
							if(re !=null){
								data.setId(re.getString("id"));
								data.setBid_num(re.getString("bid_num"));
								data.setMoney(re.getString("money"));
								data.setTitle(re.getString("title"));
								// Issue date and type name are stored with label prefixes for
								// display. Area joins city and area with "-", and the address
								// joins street and address with no separator.
								data.setIssue_date("发布日期:"+re.getString("issue_date"));
								data.setType_name("需求:"+re.getString("type_name"));
								data.setArea(re.getString("city_name")+"-"+re.getString("area_name"));
								data.setAddress(re.getString("street_name")+re.getString("address"));
								data.setLink_man(re.getString("link_man"));
								data.setLink_tel(re.getString("link_tel"));
								data.setContent(re.getString("content"));
								data.setAlready_bid(re.getString("already_bid"));
								data.setStatus(re.getString("status"));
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
	
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        
        
		@Override
		public void onPageSelected(int position) {
			// changeMenuColor is one-based while the pager position is zero-based.
			changeMenuColor(position+1);
			changeData(position);
			// The indicator jumps from wherever the last drag left it to the selected tab. A
			// duration of 0 with fillAfter keeps it there, and beginPosition is reset so the next
			// drag starts from this tab.
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);

				// The strip is scrolled so the tab before the selected one sits at its left edge;
				// for page 0 the target is -item_width.
				mHorizontalScrollView.smoothScrollTo(
						(currentFragmentIndex - 1) * item_width, 0);
			}
		}
        
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (isEnd == false) {
				// Equal indices mean the drag moves toward the next page, and the offset grows
				// from 0: with item_width 540, page 0 and offset 0.25, endPosition is 135.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// This case means the drag moves back toward the previous page, and the offset
				// falls from 1: with page 1, position 0 and offset 0.75, endPosition is 540 - 135
				// = 405.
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
				// Each frame starts where the previous one ended, so the zero-length animations
				// chain into a smooth slide.
				beginPosition = endPosition;
			}
		}
        
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * (item_width);
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							item_width * currentFragmentIndex, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = item_width * currentFragmentIndex;
				}
			}
		}
	}
}
