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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.R;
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
@SuppressLint({"ViewConstructor", "ResourceAsColor"})
public class ServiceView extends LinearLayout {

	// 当前显示的选项卡: 0 全部, 1 企业, 2 个人
	private int show_position = 0;
	// Filters sent with every list request; ServiceActivity changes the first two from its dialogs.
	private String servie_type_id = "";
	private String area_id = "";
	private String city_name = "";

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	private ViewPager pager;

	private Context context;
	private List<View> viewList;

	private int mScreenWidth;
	private int item_width;
	private int beginPosition;
	private int endPosition;
	private int currentFragmentIndex;
	private boolean isEnd;

	public ServiceView(Context context, int mScreenWidth, String type_id, String city_name) {
		super(context);
		this.context = context;
		this.mScreenWidth = mScreenWidth;
		this.servie_type_id = type_id;
		this.city_name = city_name;
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		v_params.weight = 1;
		this.setLayoutParams(v_params);
		this.setOrientation(LinearLayout.VERTICAL);

		mHorizontalScrollView = new HorizontalScrollView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50));
		mHorizontalScrollView.setVerticalScrollBarEnabled(false);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		mHorizontalScrollView.setFadingEdgeLength(0);
		mHorizontalScrollView.setBackgroundColor(Color.WHITE);
		mHorizontalScrollView.setLayoutParams(params);

		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rl_params);

		mLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mll_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50));
		mLinearLayout.setLayoutParams(mll_params);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		rl.addView(mLinearLayout);

		mImageView = new ImageView(context);
		RelativeLayout.LayoutParams miv_params = new RelativeLayout.LayoutParams(
				Utils.dip2px(context, 100), Utils.dip2px(context, 2));
		mImageView.setLayoutParams(miv_params);
		miv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageView.setBackgroundResource(R.color.mainc);
		rl.addView(mImageView);

		mHorizontalScrollView.addView(rl);

		pager = new ViewPager(context);
		LinearLayout.LayoutParams p_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		p_params.weight = 1;
		pager.setLayoutParams(p_params);
		pager.setBackgroundColor(Color.WHITE);
		this.addView(mHorizontalScrollView);
		this.addView(pager);

		initView(pager);

		item_width = (int) (mScreenWidth / 3.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;

		initNav();

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public int getShow_position() {
		return show_position;
	}

	public void setServie_type_id(String servie_type_id) {
		this.servie_type_id = servie_type_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	//初始化导航菜单按钮
	private void initNav() {
		RelativeLayout layout = null;
		TextView tview = null;
		for (int i = 0; i < 3; i++) {
			layout = new RelativeLayout(context);
			tview = new TextView(context);
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tview.setTextColor(tview.getResources().getColor(R.color.bwc));
			if (i == 0) {
				tview.setText("全部");
				tview.setTextColor(tview.getResources().getColor(R.color.mainc));
				tview.setTag("t1");
			}
			if (i == 1) {
				tview.setText("企业");
				tview.setTag("t2");
			}
			if (i == 2) {
				tview.setText("个人");
				tview.setTag("t3");
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(tview, params);
			mLinearLayout.addView(layout, (int) ((mScreenWidth) / 3 + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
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
	private void changeData(int p) {
		ListView view = (ListView) viewList.get(p).findViewWithTag("child" + (p + 1));
		loadData(view, queryParams(p), new ArrayList<HashMap<String, Object>>());
	}

	// Tab 0 sends no rz_type, tab 1 asks for companies and tab 2 for individuals.
	private Map<String, String> queryParams(int p) {
		Map<String, String> params = new HashMap<String, String>();
		if (p == 1) params.put("rz_type", "company");
		if (p == 2) params.put("rz_type", "individual");
		params.put("service_type_id", servie_type_id);
		params.put("street_id", area_id);
		params.put("city_name", city_name);
		return params;
	}

	//改变菜单颜色
	private void changeMenuColor(int position) {
		TextView tv1 = (TextView) this.findViewWithTag("t1");
		TextView tv2 = (TextView) this.findViewWithTag("t2");
		TextView tv3 = (TextView) this.findViewWithTag("t3");
		tv1.setTextColor(tv1.getResources().getColor(position == 1 ? R.color.mainc : R.color.bwc));
		tv2.setTextColor(tv2.getResources().getColor(position == 2 ? R.color.mainc : R.color.bwc));
		tv3.setTextColor(tv3.getResources().getColor(position == 3 ? R.color.mainc : R.color.bwc));
	}

	//初始化View的列表
	private void initView(ViewPager viewPager) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewList = new ArrayList<View>();
		String[] tags = {"child1", "child2", "child3"};
		for (int i = 0; i < 3; i++) {
			ListSrcollView view = new ListSrcollView(context, "all");
			LinearLayout ll = (LinearLayout) view.findViewById(110);
			ListView list_v = new ListView(context);
			list_v.setLayoutParams(params);
			list_v.setDividerHeight(Utils.dip2px(context, 8));
			list_v.setTag(tags[i]);
			list_v.setSelector(R.color._ffffff);
			list_v.setAdapter(new ServiceAdapter(context, new ArrayList<HashMap<String, Object>>()));
			list_v.setOnItemClickListener(new ItemClickListener());
			ll.addView(list_v);
			viewList.add(view);
		}
		// Only the first tab loads now; the others load when their page is selected.
		loadData((ListView) viewList.get(0).findViewWithTag("child1"), queryParams(0),
				new ArrayList<HashMap<String, Object>>());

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
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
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
					adapter.addData(data, "update");
					break;
				case 2:
					dialog.cancel();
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
						if (json.get("status").equals("success") && json.has("rows")
								&& json.getJSONArray("rows").length() > 0) {
							JSONArray rows = json.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								JSONObject row = rows.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", row.getString("ID"));
								map.put("area_name", row.getString("CITY_NAME") + "/" + row.getString("AREA_NAME"));
								map.put("city_name", row.getString("CITY_NAME"));
								map.put("identification_type", row.getString("IDENTIFICATION_TYPE"));
								map.put("level", row.getString("LEVEL"));
								map.put("img_path", Utils.qiuniulink + row.getString("IMG_PATH"));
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

	//item页切换
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			show_position = position;
			changeMenuColor(position + 1);
			changeData(position);
			Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The indicator follows the finger while dragging.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// ViewPager states: 1 is dragging, 2 is settling.
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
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
