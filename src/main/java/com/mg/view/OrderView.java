package com.mg.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.OrderDetailActivity;
import com.mg.activity.R;
import com.mg.entity.OrderDetailEntity;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.OrderListAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabbed list of the member's orders: 待付款 / 待完成 / 已完成, one paged ListView per tab under a
 * 50dp tab strip with a sliding indicator.
 */
@SuppressLint({"ViewConstructor", "ResourceAsColor"})
public class OrderView extends LinearLayout {

	// Next page to request, shared by the three tabs like the other tab views.
	private Integer page = 1;
	private Integer pageSize = 10;
	// Row totals last reported for each order_type; onScroll stops paging at these.
	private Integer wait_pay_count = 0;
	private Integer wait_finish_count = 0;
	private Integer finished_count = 0;
	private Boolean canload = true;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	// OderActivtity finds the lists here by their tags order_child1..order_child3.
	public ViewPager pager;

	private Context context;
	private List<View> viewList;

	private String member_id = "";

	private int mScreenWidth;
	private int item_width;
	private int beginPosition;
	private int endPosition;
	private int currentFragmentIndex;
	private boolean isEnd;

	private static final String[] ORDER_TYPES = {"wait_pay", "wait_finish", "finished"};

	public OrderView(Context context, int mScreenWidth) {
		super(context);
		this.context = context;
		this.mScreenWidth = mScreenWidth;
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		v_params.weight = 1;
		this.setLayoutParams(v_params);
		this.setOrientation(LinearLayout.VERTICAL);
		member_id = (String) Utils.getMemberInfo().get("id");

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
		// All three lists stay in the pager, so OderActivtity can find any of them by tag.
		pager.setOffscreenPageLimit(2);
		this.addView(mHorizontalScrollView);
		this.addView(pager);

		initView(pager);

		item_width = (int) (mScreenWidth / 3.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;

		initNav();

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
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
				tview.setText("待付款");
				tview.setTextColor(tview.getResources().getColor(R.color.mainc));
				tview.setTag("t1");
			}
			if (i == 1) {
				tview.setText("待完成");
				tview.setTag("t2");
			}
			if (i == 2) {
				tview.setText("已完成");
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
		page = 1;
		canload = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page.toString());
		params.put("pageSize", pageSize.toString());
		params.put("member_id", member_id);
		params.put("order_type", ORDER_TYPES[p]);
		ListView view = (ListView) pager.findViewWithTag("order_child" + (p + 1));
		loadListData(view, params, new ArrayList<HashMap<String, Object>>(), "update");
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
		ListView first_lv = null;
		for (int i = 0; i < 3; i++) {
			ListSrcollView view = new ListSrcollView(context, "all");
			LinearLayout ll = (LinearLayout) view.findViewById(110);
			ListView list_v = new ListView(context);
			list_v.setLayoutParams(params);
			list_v.setDividerHeight(Utils.dip2px(context, 8));
			list_v.setTag("order_child" + (i + 1));
			list_v.setSelector(R.color._ffffff);
			list_v.setAdapter(new OrderListAdapter(context, new ArrayList<HashMap<String, Object>>()));
			// The tab number 1..3 is the request code OderActivtity reads to reload that tab.
			list_v.setOnItemClickListener(new ItemClickListener(i + 1));
			list_v.setOnScrollListener(new ListViewOnScrollListener(list_v, ORDER_TYPES[i]));
			ll.addView(list_v);
			viewList.add(view);
			if (i == 0) first_lv = list_v;
		}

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

		// Only the first tab loads now; the others load when their page is selected.
		Map<String, String> query_params = new HashMap<String, String>();
		query_params.put("page", page.toString());
		query_params.put("pageSize", pageSize.toString());
		query_params.put("member_id", member_id);
		query_params.put("order_type", "wait_pay");
		loadListData(first_lv, query_params, new ArrayList<HashMap<String, Object>>(), "update");
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		private int tab;

		public ItemClickListener(int tab) {
			this.tab = tab;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", map.get("id").toString());
			params.put("member_id", member_id);
			loadDetailData(params, tab);
		}
	}

	//监听滚动事件
	private final class ListViewOnScrollListener implements AbsListView.OnScrollListener {
		private ListView list_v = null;
		private Map<String, String> params = new HashMap<String, String>();
		private String order_type = null;

		public ListViewOnScrollListener(ListView list_v, String order_type) {
			this.list_v = list_v;
			this.order_type = order_type;
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			int lastItemid = list_v.getLastVisiblePosition();
			if (lastItemid + 1 == arg3) {
				params.put("page", page.toString());
				params.put("pageSize", pageSize.toString());
				params.put("member_id", member_id);
				params.put("order_type", order_type);
				Integer thecount = 0;
				if (order_type.equals("wait_pay")) thecount = wait_pay_count;
				else if (order_type.equals("wait_finish")) thecount = wait_finish_count;
				else thecount = finished_count;
				if (arg3 > 0 && arg3 < thecount && canload) {
					canload = false;
					loadListData(list_v, params, new ArrayList<HashMap<String, Object>>(), "add");
				}
			}
		}
	}

	/**
	 * Loads one page of order/order_list into list_v's adapter: "update" replaces the rows, "add"
	 * appends them.
	 */
	@SuppressLint("HandlerLeak")
	public void loadListData(final ListView list_v, final Map<String, String> params, final List<HashMap<String, Object>> data, final String type) {
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Integer asked_page = Integer.parseInt(params.get("page"));
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				OrderListAdapter adapter = (OrderListAdapter) list_v.getAdapter();
				switch (msg.what) {
				case 1:
					dialog.cancel();
					page = asked_page + 1;
					canload = true;
					adapter.addData(data, type);
					break;
				case 2:
					dialog.cancel();
					if (type.equals("update")) {
						adapter.addData(new ArrayList<HashMap<String, Object>>(), "update");
					}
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
					JSONObject json = HttpRequestUtils.post("order/order_list", params, context);
					if (json != null) {
						if (json.get("status").equals("success") && json.has("rows")) {
							JSONArray rows = json.getJSONArray("rows");
							Integer total = Integer.parseInt(json.get("total").toString());
							String order_type = params.get("order_type");
							if (order_type.equals("wait_pay")) wait_pay_count = total;
							else if (order_type.equals("wait_finish")) wait_finish_count = total;
							else finished_count = total;
							if (rows != null && rows.length() > 0) {
								for (int i = 0; i < rows.length(); i++) {
									JSONObject row = rows.getJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", row.getString("ID"));
									map.put("img_path", Utils.qiuniulink + row.getString("IMG_PATH"));
									map.put("title", row.getString("TITLE"));
									map.put("create_date", row.getString("CREATE_DATE"));
									map.put("price", row.getString("PRICE"));
									map.put("service_pay_type", row.getString("SERVICE_PAY_TYPE"));
									map.put("status", row.getString("STATUS"));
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

	//订单详情数据
	@SuppressLint("HandlerLeak")
	private void loadDetailData(final Map<String, String> params, final int tab) {
		final OrderDetailEntity data = new OrderDetailEntity();
		final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					Intent it = new Intent(context, OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					it.putExtra("data_bundle", bundle);
					((Activity) context).startActivityForResult(it, tab);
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
					JSONObject json = HttpRequestUtils.post("order/order_detail", params, context);
					if (json != null) {
						if (json.get("status").equals("success") && json.has("rows")) {
							JSONObject re = json.getJSONObject("rows");
							data.setAddress(re.getString("address"));
							data.setCompany_name(re.getString("company_name"));
							data.setCreate_date(re.getString("create_date"));
							data.setEstimate(re.getString("estimate"));
							data.setId(re.getString("id"));
							data.setIdentification_type(re.getString("identification_type"));
							data.setImg_path(re.getString("img_path"));
							data.setLevel(re.getDouble("level"));
							data.setLink_tel(re.getString("link_tel"));
							data.setLinkman(re.getString("linkman"));
							data.setReference_price(re.getString("reference_price"));
							data.setRemark(re.getString("remark"));
							data.setRequire_service_time(re.getString("require_service_time"));
							data.setSale_count(re.getString("sale_count"));
							data.setService_pay_type(re.getString("service_pay_type"));
							data.setSpes(re.getString("spes"));
							data.setStatus(re.getString("status"));
							data.setTitle(re.getString("title"));
							data.setTotal_price(re.getString("total_price"));
							data.setTrue_name(re.getString("true_name"));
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
