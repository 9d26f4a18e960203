/*
 * A pager page that builds one of four screens, picked by the "pageNum" argument: 0 is the home
 * page with an ad carousel, an area chooser and server-loaded top-level service types; 1 is the
 * needs list with a pay-type toggle; 2 is a discover view; 3 is the user page with member details
 * and a merchant-application check. onCreate copies the arguments into fields, and onCreateView
 * reads those fields, so arguments must be set before the fragment is created. Each network call
 * runs on a new Thread and posts a Message code to a Handler built on the UI thread. That Handler
 * then updates views or starts the next activity.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.AreaActivity;
import com.mg.activity.BalanceMainActivity;
import com.mg.activity.BecomeMerchantTep1Activity;
import com.mg.activity.HelpActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.MerchantApplyFailActivity;
import com.mg.activity.MerchantApplySuccessActivity;
import com.mg.activity.MerchantApplyingActivity;
import com.mg.activity.MyNeedActivity;
import com.mg.activity.MyReceiveNeedActivity;
import com.mg.activity.NeedHomeActivity;
import com.mg.activity.OderActivtity;
import com.mg.activity.R;
import com.mg.activity.SendMsgActivity;
import com.mg.activity.ServiceActivity;
import com.mg.activity.SetupActivity;
import com.mg.utils.HomeServiceTypeAdapter;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks are suppressed because the fragment has a non-default constructor and declares
 * Handlers as anonymous inner classes.
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class BaseFragment extends Fragment{
	// Selects which screen onCreateView builds; a value outside 0..3 leaves the view null.
	private int pageNum = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	// Image URLs for the home carousel, taken from the "mImageUrl" argument.
	private ArrayList<String> mImageUrl;
	// Link targets for the carousel, matched by index to mImageUrl; a click opens the link at the
	// same position.
	private ArrayList<String> advlincUrl;
	Context context;
	// These placeholder strings stay on screen until the member_detail request succeeds and the
	// background thread overwrites them.
	private String balance = "获取失败";
	private String member_tel = "获取失败";
	// Starts as "member", so the become-merchant row is shown after a successful load unless the
	// server sends another type.
	private String member_type = "member";
	private String point = "获取失败";
	// Shown in the area label on the home page and sent as "city_name" in need queries; an empty
	// value makes the needs page use a fixed default city.
	private String city = "";
	/**
	 * 首页滚动轴的点击事件
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Clicks at positions with no matching link are ignored, so a link list shorter than
			// the image list does not fail.
			if(advlincUrl.size()>position){
				
			String advlink = advlincUrl.get(position);
			Intent intent = new Intent();
			// ACTION_VIEW with the parsed URI lets the system pick an app to open the link.
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(advlink);
			intent.setData(content_url);
			startActivity(intent);
			}
		}
	};

	// The context is kept for building intents, toasts and views; the ViewPager parameter is not
	// stored.
	public BaseFragment(Context context, ViewPager viewPager) {
		super();
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no arguments at all, the numbers become 0, the URL lists become null and the city
		// falls back to a fixed default name.
		Bundle args = getArguments();
		pageNum = args != null ? args.getInt("pageNum"):0;
		mScreenWidth = args != null ? args.getInt("mScreenWidth"):0;
		mScreenHeight = args != null ? args.getInt("mScreenHeight"):0;
		city = args != null ? args.getString("city"):"南宁市";
		mImageUrl = args != null ? args.getStringArrayList("mImageUrl"):null;
		advlincUrl = args != null ? args.getStringArrayList("advlincUrl"):null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		
		// The four page blocks are separate ifs, but only one can match because pageNum holds a
		// single value.
		if (pageNum == 0) {
			view = inflater.inflate(R.layout.home, null);
			ImageCycleView mAdView = (ImageCycleView) view
					.findViewById(R.id.ad_view);
			// The carousel gets this fragment's listener, so image clicks go to
			// mAdCycleViewListener.
			mAdView.setImageResources(mImageUrl,
		                mAdCycleViewListener,1);
			
			final TextView area_tv = (TextView) view.findViewById(R.id.area_tv);
			
			// An empty city keeps whatever text the layout already holds.
			if(!city.equals(""))area_tv.setText(city);
			
			final ListView home_service_type_lv = (ListView) view.findViewById(R.id.home_service_type_lv);
			
			// The adapter starts empty; loadFristServiceType later adds the fetched rows to this
			// same adapter.
			home_service_type_lv.setAdapter(new HomeServiceTypeAdapter(this.context, new ArrayList<HashMap<String, Object>>()));

			home_service_type_lv.setOnItemClickListener(new OnItemClickListener() {
		
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					ListView listView = (ListView) parent;
					// Each item is a map built in loadFristServiceType, so its "id" key holds the
					// server's ID field as a string.
					HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) listView.getItemAtPosition(position);
					String type_id = itemAtPosition.get("id").toString();

					Intent it = new Intent(BaseFragment.this.context, ServiceActivity.class);
					it.putExtra("service_type", type_id);
					// The city comes from the label text, so it reflects what is shown rather than
					// the city field.
					it.putExtra("city",area_tv.getText());
					BaseFragment.this.startActivity(it);
				
				}
				
			});
			//请求一级服务类型
			loadFristServiceType(home_service_type_lv,new ArrayList<HashMap<String, Object>>());
			
			// The area chooser receives the current city and then finishes the host activity. This
			// cast requires the context to be a MainActivity.
			LinearLayout llayout = (LinearLayout) view
					.findViewById(R.id.choose_area);
			//进入地区选择页面
			llayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, AreaActivity.class);
					it.putExtra("city",area_tv.getText());
					startActivity(it);
					MainActivity ma = (MainActivity) context;
					ma.finish();
				}
			});
			//进入意见反馈
			LinearLayout fklayout = (LinearLayout) view.findViewById(R.id.fankui);
			fklayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, SendMsgActivity.class);
					startActivity(it);
				}

			});
		}
		// The needs page puts a NeedHomeSView inside the inflated layout, and the two pay-type
		// tabs reload it.
		if (pageNum == 1) {

			RelativeLayout m_ll = (RelativeLayout) inflater.inflate(R.layout.need_home_view, null);
			LinearLayout thrid_ll =(LinearLayout) m_ll.findViewById(R.id.thrid_ll);
			// An empty city falls back to the fixed default name, and the screen size is passed
			// through for the view's layout.
			final NeedHomeSView needHomeSView = new NeedHomeSView(context,!city.equals("")?city:"南宁市",mScreenWidth,mScreenHeight);
			thrid_ll.addView(needHomeSView);
			view = m_ll;
				ImageView issue_need_lv = (ImageView) view.findViewById(R.id.issue_need_lv);
				issue_need_lv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, NeedHomeActivity.class);
						startActivity(it);
					}
				});
				final TextView zhiyuanfuwu_tv = (TextView) view.findViewById(R.id.zhiyuanfuwu_tv);
				final TextView fei_zhiyuanfuwu_tv = (TextView) view.findViewById(R.id.fei_zhiyuanfuwu_tv);
				zhiyuanfuwu_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zhiyuanfuwu_tv.setBackgroundResource(R.drawable.zhiyuan);
						fei_zhiyuanfuwu_tv.setBackgroundResource(R.drawable.zhiyuanno);
						//加载支援服务数据
						needHomeSView.setPage(1);
						// Switching tabs resets paging to page 1 with 10 rows and stores the pay
						// type in the view, so later paging continues with "point".
						needHomeSView.setPageSize(10);
						needHomeSView.setPay_type("point");
						// The query combines the fixed paging values with the view's current type
						// and status filters, so switching tabs keeps those filters.
						Map<String,String> params = new HashMap<String,String>();
						params.put("page", "1");
						params.put("pageSize", "10");
						params.put("city_name", city);
						params.put("need_pay_type", "point");
						params.put("type_id", needHomeSView.getType_id());
						params.put("status", needHomeSView.getStatus());
						// A fresh empty list is passed in "update" mode, so the view gets a new
						// data list for the changed tab.
						needHomeSView.loadData(params,new ArrayList<HashMap<String,Object>>(),"update");
						
					}
				});
				fei_zhiyuanfuwu_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zhiyuanfuwu_tv.setBackgroundResource(R.drawable.zhiyuanno);
						fei_zhiyuanfuwu_tv.setBackgroundResource(R.drawable.zhiyuan);
						//加载非支援服务数据
						needHomeSView.setPage(1);
						needHomeSView.setPageSize(10);
						// This mirrors the other tab, but with pay type "money" and the tab
						// backgrounds swapped.
						needHomeSView.setPay_type("money");
						Map<String,String> params = new HashMap<String,String>();
						params.put("page", "1");
						params.put("pageSize", "10");
						params.put("city_name", city);
						params.put("need_pay_type", "money");
						params.put("type_id", needHomeSView.getType_id());
						params.put("status", needHomeSView.getStatus());
						needHomeSView.loadData(params,new ArrayList<HashMap<String,Object>>(),"update");
					}
				});
		}
		if (pageNum == 2){
			view = new DiscoverView(context);
			// The tag string lets other code look this view up by tag.
			view.setTag("dicover_view");
		}
		if (pageNum == 3) {
			// Any exception while building the user page is printed and swallowed. If it happens
			// before inflation, null is returned as the view.
			try {
			Map<String,String> map = Utils.getMemberInfo();
			// The member id is captured once when the view is built, and the "my need" and "my
			// order" rows check it as a login test.
			final String member_id = map.get("id");
				view = inflater.inflate(R.layout.user_info, null);
				
				final TextView user_info_member_tel_tv = (TextView) view.findViewById(R.id.user_info_member_tel_tv);
				
				LinearLayout setup_ll = (LinearLayout) view.findViewById(R.id.setup_ll);
				setup_ll.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, SetupActivity.class);
						// The settings screen is started for a result with request code 1.
						startActivityForResult(it, 1);
					}
				});

				final TextView balance_tv = (TextView) view.findViewById(R.id.balance_tv);
				final TextView point_tv = (TextView) view.findViewById(R.id.point_tv);
				LinearLayout balance_ll = (LinearLayout) view.findViewById(R.id.balance_ll);
				balance_ll.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, BalanceMainActivity.class);
						// The balance passed on is the label text, which may still be the
						// placeholder if loading failed.
						it.putExtra("balance",balance_tv.getText());
						startActivity(it);
					}
				});
				//我的需求
				RelativeLayout user_info_my_need = (RelativeLayout) view.findViewById(R.id.user_info_my_need);
				user_info_my_need.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						// A null or empty id means no one is logged in, so a toast is shown
						// instead of opening the screen.
						if(member_id!=null&&!(member_id.equals(""))){
							Intent it = new Intent(context, MyNeedActivity.class);
							startActivity(it);
						}else{
							Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
						}
					}
				});
				//我的订单
				RelativeLayout user_info_my_order = (RelativeLayout) view.findViewById(R.id.user_info_my_order);
				user_info_my_order.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						
						if(member_id!=null&&!(member_id.equals(""))){
							Intent it = new Intent(context, OderActivtity.class);
							startActivity(it);
						}else{
							Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
						}
					}
				});
				//帮助
				RelativeLayout user_info_help_rl = (RelativeLayout) view.findViewById(R.id.user_info_help_rl);
				user_info_help_rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent it = new Intent(context, HelpActivity.class);
						startActivity(it);
					}
				});
				//意见反馈
				RelativeLayout user_info_yjfk = (RelativeLayout) view.findViewById(R.id.user_info_yjfk);
				user_info_yjfk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent it = new Intent(context, SendMsgActivity.class);
						startActivity(it);
					}
				});
				
				final RelativeLayout user_info_wjdxq = (RelativeLayout) view.findViewById(R.id.user_info_wjdxq);
				user_info_wjdxq.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent it = new Intent(context, MyReceiveNeedActivity.class);
						startActivity(it);
					}
				});
				
				final RelativeLayout user_info_cwsj = (RelativeLayout) view.findViewById(R.id.user_info_cwsj);
				user_info_cwsj.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The Handler is created on the UI thread inside the click, so the worker
						// thread's codes 1-5 start the matching application screen or show a
						// network-error toast.
						Handler handler = new Handler(){
							@Override
							public void handleMessage(Message msg){
								Bundle data = msg .getData();
								switch (msg.what){
								case 1:
									Intent it1 = new Intent(context, BecomeMerchantTep1Activity.class);
									startActivity(it1);
									break;
								case 2:
									Intent it2 = new Intent(context, MerchantApplyingActivity.class);
									// Codes 2-4 carry a Bundle from the worker, and putExtras
									// forwards its keys to the started screen.
									it2.putExtras(data);
									startActivity(it2);
									break;
								case 3:
									Intent it3 = new Intent(context, MerchantApplySuccessActivity.class);
									it3.putExtras(data);
									startActivity(it3);
									break;
								case 4:
									Intent it4 = new Intent(context, MerchantApplyFailActivity.class);
									it4.putExtras(data);
									startActivity(it4);
									break;
								case 5:
									Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
									break;
								}
							}
						};
						new Thread(){
							public void run(){
								// The member id is read again at click time instead of reusing the
								// one captured when the view was built.
								String member_id = Utils.getMemberInfo().get("id");
								Map<String,String> params = new HashMap<String,String>();
								params.put("member_id", member_id);
								try {
									JSONObject json = HttpRequestUtils.post("member/get_apply_status",params,context);
									// A null response or status "failure" sends code 5. A status
									// that matches none of the four checks below sends nothing, so
									// the click has no visible effect.
									if(json==null||json.get("status").equals("failure")){
										//链接失败
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}else{
										//可以申请
										if(json.get("status").equals("canApply")){
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}
										//等待审核
										if(json.get("status").equals("wait_verify")){
											Message msg = new Message();
											msg.what = 2;
											Bundle data = new Bundle();
											data.putString("identification_type", json.get("identification_type").toString());
											// Only the first 10 characters of apply_date are kept;
											// a shorter value makes substring throw
											// StringIndexOutOfBoundsException, which this catch
											// does not handle.
											data.putString("apply_date", json.get("apply_date").toString().substring(0, 10));
											msg.setData(data);
											handler.sendMessage(msg);
										}
										//审核通过
										if(json.get("status").equals("pass")){
											Message msg = new Message();
											msg.what = 3;
											Bundle data = new Bundle();
											data.putString("identification_type", json.get("identification_type").toString());
											msg.setData(data);
											handler.sendMessage(msg);
										}
										//审核不通过
										if(json.get("status").equals("unpass")){
											Message msg = new Message();
											msg.what = 4;
											Bundle data = new Bundle();
											data.putString("identification_type", json.get("identification_type").toString());
											data.putString("remark", json.get("remark").toString());
											msg.setData(data);
											handler.sendMessage(msg);
										}
									}
								} catch (JSONException e) {
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
		
				//获取用户信息
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg){
						// Code 1 means the fields were filled by the worker; code 2 shows whatever
						// balance the field still holds and then a network-error toast.
						switch (msg.what){
						case 1:
							balance_tv.setText(balance);
							point_tv.setText(point);
							user_info_member_tel_tv.setText(member_tel);
							// Only the row that matches the member type is made visible here; any
							// other type leaves both rows as the layout defines them.
							if(member_type.equals("member"))user_info_cwsj.setVisibility(View.VISIBLE);
							if(member_type.equals("merchant"))user_info_wjdxq.setVisibility(View.VISIBLE);
							break;
						case 2:
							balance_tv.setText(balance);
							Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				// The worker writes balance, point, tel and type into fields before posting code
				// 1, so the Handler reads the new values.
				new Thread(){
					public void run(){
						Map<String,String> params = new HashMap<String,String>();
						params.put("member_id", member_id);
						try {
							JSONObject json = HttpRequestUtils.post("member/member_detail",params,context);
							// Any status other than "success", or a null response, sends code 2.
							if(json!=null&&json.get("status").equals("success")){
								// All four fields are read from the "rows" object; if one is
								// missing, getString throws and code 2 is sent.
								JSONObject r = json.getJSONObject("rows");
								point = r.getString("point");
								balance = r.getString("balance");
								member_tel = r.getString("tel");
								member_type = r.getString("type");
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return view;
	}
	
	// The Handler is created on the calling thread, the UI thread when called from onCreateView,
	// so its callback can touch the list.
	@SuppressLint("HandlerLeak")
	private void loadFristServiceType(final ListView list_v,final List<HashMap<String, Object>> t_data) {
		// The worker fills t_data with one map per row, and only then does code 1 hand the whole
		// list to the existing adapter.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:			
					HomeServiceTypeAdapter adapter = (HomeServiceTypeAdapter) list_v.getAdapter();
					adapter.addData(t_data);
					break;
				case 2:
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread(){
			public  void  run(){
				try {
					Map<String,String> params = new HashMap<String,String>();
					// The request sends an empty parameter map.
					JSONObject json = HttpRequestUtils.post("service/tep_one_service_type",params,context);
					if(json!=null&&json.get("status").equals("success")){
						if(json.has("rows")){
							JSONArray r_json_arr = json.getJSONArray("rows");
							// An empty or missing array still sends code 1, which adds an empty
							// list and leaves the list empty.
							if(r_json_arr!=null&&r_json_arr.length()>0){
								for(int i = 0;i<r_json_arr.length();i++){
									JSONObject r_json = r_json_arr.getJSONObject(i);
									HashMap<String,Object> data_map = new HashMap<String,Object>();
									data_map.put("id",r_json.getString("ID"));
									data_map.put("title",r_json.getString("TYPE_NAME"));
									data_map.put("remark",r_json.getString("REMARK"));
									// The icon path from the server is appended to
									// Utils.qiuniulink to form a full URL.
									data_map.put("icon_path",Utils.qiuniulink+r_json.getString("ICON_PATH"));
									data_map.put("child_count", r_json.getString("CHILD_COUNT"));
									// Each map uses the keys that the item-click handler and the
									// adapter read, such as "id".
									t_data.add(data_map);
								}
								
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
				} catch (JSONException e) {
					// A missing field in any row stops the whole loop, discards the rows read so
					// far and shows a network error.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				
			}
			
		}.start();
	}

}
