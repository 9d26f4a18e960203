/*
 * Hosts a four-page ViewPager under a hand-built bottom navigation bar and keeps the bar's icons
 * and label colors in step with the chosen page. onCreate reads the city, the two URL lists and
 * the start position from the launching Intent and measures the screen. It then builds the bar and
 * the pager, and from then on onClick and onActivityResult rely on the ImageView and TextView
 * fields that initNav fills. Each page is a BaseFragment that gets its page number and the same
 * shared extras as arguments. Tapping the third tab also starts a location request whose district
 * reloads the discover page's list. Tapping the fourth tab opens registration when no member id is
 * stored.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mg.utils.LocationService;
import com.mg.utils.Utils;
import com.mg.view.BaseFragment;
import com.mg.view.DepthPageTransformer;
import com.mg.view.DiscoverView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "unused" })
public class MainActivity extends FragmentActivity implements OnClickListener{
	
	// Labels of the four tabs in order; initNav assigns them, and every highlight change rewrites
	// their colors.
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	
	// Icons of the four tabs in order, swapped between the active drawable and its _wjh drawable
	// as the selection changes.
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	
	private LinearLayout mLinearLayout;
	private ViewPager pager;
	// Pages in pager order; index i holds the fragment whose pageNum argument is i, so a pager
	// index is also a tab index.
	private ArrayList<Fragment> fragments;
	
	// Display size in pixels, read once in onCreate; the width sets each tab's width, and both
	// values go to every page.
	private int mScreenWidth;
	private int mScreenHeight;
	private String city;
	private ArrayList<String> mImageUrl;
	private ArrayList<String> advlincUrl;
	// Start page from the "postion" extra, default 0; tapping tabs does not update it.
	private int postion=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Intent it=getIntent();
		
		// An absent extra stays null here and is passed on to the pages as null.
		city=it.getStringExtra("city");
		mImageUrl=it.getStringArrayListExtra("mImageUrl");
		advlincUrl=it.getStringArrayListExtra("advlincUrl");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mLinearLayout=(LinearLayout)findViewById(R.id.hsv_content);
		pager = (ViewPager) findViewById(R.id.pager);
		
		initNav ();
		initViewPager ();
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager () {
		fragments = new ArrayList<Fragment>();
		// Exactly four pages, matching the four cells built in initNav.
		for(int i = 0;i<4;i++) {
			
			Bundle data = new Bundle();
			data.putInt("pageNum", i);
			data.putInt("mScreenWidth", mScreenWidth);
			data.putInt("mScreenHeight", mScreenHeight);
			data.putString("city", city);
			data.putStringArrayList("mImageUrl", mImageUrl);
			data.putStringArrayList("advlincUrl", advlincUrl);
			// Each page receives the activity and pager through its constructor and its per-page
			// data through arguments.
			BaseFragment fragment = new BaseFragment(MainActivity.this,pager);
			fragment.setArguments(data);
			
			fragments.add(fragment);
		}
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments);
		pager.setAdapter(fragmentPagerAdapter);
		// The true flag makes the pager draw pages from last to first while the transformer
		// animates them.
		pager.setPageTransformer(true, new DepthPageTransformer());
		
		// Rereads the extra that initNav used, so the opened page matches the highlighted tab; the
		// pager clamps a value outside 0 to 3, and in that case no tab is highlighted.
		postion=getIntent().getIntExtra("postion", 0);
		pager.setCurrentItem(postion);
		
	}
	
	/**
	 * 初始化导航栏
	 */
	private void initNav () {
		// One vertical cell per tab: a 16dp icon over an 11sp label. The cell whose index equals
		// the start position gets the active icon and the mainc color, and the others get the _wjh
		// icons and the bwc color.
		for(int i=0;i<4;i++) {
			int postion=getIntent().getIntExtra("postion", 0);
			LinearLayout ly=new LinearLayout(this);
			ly.setBackgroundColor(Color.WHITE);
			ly.setOrientation(LinearLayout.VERTICAL);
			ly.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams. MATCH_PARENT);
			ly.setLayoutParams(params);
			
			ImageView iv=new ImageView(this);
			LinearLayout.LayoutParams ivparams=new LinearLayout.LayoutParams(Utils.dip2px(this, 16), Utils.dip2px(this, 16));
			if(i==0){
				if(i==postion){
					iv.setImageResource(R.drawable.home);
				}else{
					iv.setImageResource(R.drawable.home_wjh);
				}
				iv.setTag("iv1");
				iv1=iv;
			}
			if(i==1){
				if(i==postion){
					iv.setImageResource(R.drawable.dingdan);
				}else{
					iv.setImageResource(R.drawable.dingdan_wjh);
				}
				iv.setTag("iv2");
				iv2=iv;
			}
			if(i==2){
				if(i==postion){
					iv.setImageResource(R.drawable.faxian);
				}else{
					iv.setImageResource(R.drawable.faxian_wjh);
				}
				iv.setTag("iv3");
				iv3=iv;
			}
			if(i==3){
				if(i==postion){
					iv.setImageResource(R.drawable.geren);
				}else{
					iv.setImageResource(R.drawable.geren_wjh);
				}
				iv.setTag("iv4");
				iv4=iv;
			}
			ly.addView(iv,ivparams);
			
			TextView tv=new TextView(this);
			LinearLayout.LayoutParams tvparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i==0){
				tv.setText("首页");
				tv.setTag("tv1");
				tv1=tv;
			}
			if(i==1){
				tv.setText("需求");
				tv.setTag("tv2");
				tv2=tv;
			}
			if(i==2){
				tv.setText("发现");
				tv.setTag("tv3");
				tv3=tv;
			}
			if(i==3){
				tv.setText("个人");
				tv.setTag("tv4");
				tv4=tv;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			if(i==postion){
				tv.setTextColor(tv.getResources().getColor(R.color.mainc));
			}else{
				tv.setTextColor(tv.getResources().getColor(R.color.bwc));
			}
					
			ly.addView(tv,tvparams);
			// Each cell is a quarter of the screen width, but the integer division runs before the
			// 0.5 is added, so a 1080 px screen gives 270 px and a 1079 px screen gives 269 px.
			mLinearLayout.addView(ly,(int)((mScreenWidth/4)+0.5),LinearLayout.LayoutParams. MATCH_PARENT);
			
			// The Integer tag set next is the tab index that onClick casts and compares, so any
			// view given this listener must carry an Integer tag.
			ly.setOnClickListener(this);
			ly.setTag(Integer.valueOf(i));
			
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu has nothing to show.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each branch selects its page, then sets all four icons and labels so that exactly one
		// tab shows its active icon and the mainc color.
		if(((Integer)v.getTag()).intValue()==0){
			pager.setCurrentItem(((Integer)v.getTag()).intValue());
			iv1.setImageResource(R.drawable.home);
			iv2.setImageResource(R.drawable.dingdan_wjh);
			iv3.setImageResource(R.drawable.faxian_wjh);
			iv4.setImageResource(R.drawable.geren_wjh);
			
			tv1.setTextColor(tv1.getResources().getColor(R.color.mainc));
			tv2.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv3.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv4.setTextColor(tv1.getResources().getColor(R.color.bwc));
		}
		if(((Integer)v.getTag()).intValue()==1){
			pager.setCurrentItem(((Integer)v.getTag()).intValue());
			iv1.setImageResource(R.drawable.home_wjh);
			iv2.setImageResource(R.drawable.dingdan);
			iv3.setImageResource(R.drawable.faxian_wjh);
			iv4.setImageResource(R.drawable.geren_wjh);
			tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv2.setTextColor(tv1.getResources().getColor(R.color.mainc));
			tv3.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv4.setTextColor(tv1.getResources().getColor(R.color.bwc));
		}
		if(((Integer)v.getTag()).intValue()==2){
			pager.setCurrentItem(((Integer)v.getTag()).intValue());
			iv1.setImageResource(R.drawable.home_wjh);
			iv2.setImageResource(R.drawable.dingdan_wjh);
			iv3.setImageResource(R.drawable.faxian);
			iv4.setImageResource(R.drawable.geren_wjh);
			tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv2.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv3.setTextColor(tv1.getResources().getColor(R.color.mainc));
			tv4.setTextColor(tv1.getResources().getColor(R.color.bwc));
			
			//获取定位
			LocationService locationService = new LocationService(MainActivity.this);
			// A new LocationService is made on every tap of this tab; the listener stops it after
			// the first usable fix, so one tap leads to at most one list reload.
			locationService.registerListener(new BDLocationListener() { 
	        	   @Override 
	        	   public void onReceiveLocation(BDLocation location) { 
	        	       // Null or server-error results are ignored, and the service keeps running
	        	       // until a usable fix arrives.
	        	       if (location == null || location.getLocType() == BDLocation.TypeServerError) { 
	        	           return; 
	        	       } 

	        	       // 城区 
	        	       String area_name=location.getDistrict(); 
	        	       locationService.stop();
	  				   // A missing or empty district falls back to a fixed district name, so the
	  				   // query always carries an area_name.
	  				   if(area_name==null || area_name.equals("")){
	  				   		area_name="兴宁区";
	  				   }
	  				   // The discover page's view, tagged "dicover_view", is gone when the user has
	  				   // moved two pages away before the fix arrives.
	  				   DiscoverView d_view = (DiscoverView)pager.findViewWithTag("dicover_view");
	  				   if(d_view!=null){
	  						d_view.setArea_name(area_name);
	  						// Requests the first page of 10 rows for the district, starting from a
	  						// fresh empty list in "update" mode.
	  						Map<String, String> query_params = new HashMap<String, String>();
	  						query_params.put("page", "1");
	  						query_params.put("pageSize", "10");
	  					    query_params.put("area_name", area_name);
	  					    d_view.loadListData(query_params,new ArrayList<HashMap<String, Object>>(),"update");
	  					}
	        	   } 
	        	});
	        	locationService.start(); // 定位SDK 
			
			
		}
		if(((Integer)v.getTag()).intValue()==3){
			// The personal tab opens only when a non-empty member id is stored. Otherwise
			// registration starts with request code 2, and the highlight stays where it was.
			String member_id = Utils.getMemberInfo().get("id");
			if(member_id != null && !member_id.equals("")){
				pager.setCurrentItem(((Integer)v.getTag()).intValue());
				iv1.setImageResource(R.drawable.home_wjh);
				iv2.setImageResource(R.drawable.dingdan_wjh);
				iv3.setImageResource(R.drawable.faxian_wjh);
				iv4.setImageResource(R.drawable.geren);
				tv1.setTextColor(tv1.getResources().getColor(R.color.bwc));
				tv2.setTextColor(tv1.getResources().getColor(R.color.bwc));
				tv3.setTextColor(tv1.getResources().getColor(R.color.bwc));
				tv4.setTextColor(tv1.getResources().getColor(R.color.mainc));
			}else{
				Intent it = new Intent(MainActivity.this,RegisterActivity.class);
			    startActivityForResult(it, 2);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 1: 登陆成功, 2: 注册成功
		if(resultCode==1 || resultCode==2){
			// Either result moves back to the first page and resets the bar to match, whatever the
			// request code was.
			pager.setCurrentItem(0);
			iv1.setImageResource(R.drawable.home);
			iv2.setImageResource(R.drawable.dingdan_wjh);
			iv3.setImageResource(R.drawable.faxian_wjh);
			iv4.setImageResource(R.drawable.geren_wjh);
			tv1.setTextColor(tv1.getResources().getColor(R.color.mainc));
			tv2.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv3.setTextColor(tv1.getResources().getColor(R.color.bwc));
			tv4.setTextColor(tv1.getResources().getColor(R.color.bwc));
		}
	}
	
	
	// Time of the last back press that showed the exit hint; it starts at 0, so the first press
	// always shows the hint.
	private long exitTime = 0;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For example, a press at t=5000 shows the hint,
            // and a second press at t=6500 finishes the activity and ends the process, while one
            // at t=7500 would show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back presses are consumed either way, so the default back handling never runs for
            // them; other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	
	
	
	// Serves the fixed fragment list to the pager; getItem hands back the prebuilt instances
	// instead of creating new ones.
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		private FragmentManager fm;
		
		/**
		 * Leaves fragments null, so setFragments must supply a list before the pager asks for a
		 * count.
		 */
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}
		

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
	    public int getItemPosition(Object object){  
	    	// POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
	    	// drop and rebuild all its pages.
	    	return POSITION_NONE;   
	    }
		
		/**
		 * Removes the old fragments in one committed transaction and executes it at once, so they
		 * are gone before the new list is stored and the pager is refreshed.
		 */
		public void setFragments(ArrayList<Fragment> fragments){
			if(this.fragments != null){
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:this.fragments){
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
	}
	

	
}
