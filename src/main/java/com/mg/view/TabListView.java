/*
 * Base layout for the order and service screens: a 50dp white strip of three equal tabs with a 2dp
 * indicator bar, above a ViewPager of three pages that each wrap one ListView. Subclass
 * constructors set their own fields and then call initTabs. initTabs builds the strip and pager,
 * has the subclass set up each list through initList, and has it load the first list through
 * loadFirstList. MyOnPageChangeListener keeps tab colours, indicator position and data in step
 * with the pager, and every page selection calls changeData for that tab. beginPosition,
 * endPosition, currentFragmentIndex and isEnd are shared by its three callbacks to move the
 * indicator while dragging and settle it afterwards.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mg.activity.R;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** Three ListView tabs in a ViewPager under a tab strip with a sliding indicator; subclasses supply titles, lists and loads. */
@SuppressLint({"ViewConstructor", "ResourceAsColor"})
abstract class TabListView extends LinearLayout {

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	// Public for OrderView: OderActivtity finds the lists here by their tags order_child1..order_child3.
	public ViewPager pager;

	Context context;
	// The three page views in tab order; the pager adapter serves them by index.
	List<View> viewList;

	private int mScreenWidth;
	// Width in pixels of one tab and of the indicator, a third of mScreenWidth.
	private int item_width;
	// Indicator x offsets in pixels for the next translate animation: beginPosition is the start
	// and endPosition the target.
	private int beginPosition;
	private int endPosition;
	// Index of the last selected page.
	private int currentFragmentIndex;
	// True while the pager settles, so onPageScrolled stops moving the indicator.
	private boolean isEnd;

	// Sizes this view; the subclass sets its own fields and then calls initTabs.
	TabListView(Context context, int mScreenWidth) {
		super(context);
		this.context = context;
		this.mScreenWidth = mScreenWidth;
		// A height of 0 with weight 1 makes this view fill the space left in a vertical
		// LinearLayout parent.
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		v_params.weight = 1;
		this.setLayoutParams(v_params);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	// Builds the tab strip with these three titles and the pager, and loads the first list.
	final void initTabs(String[] titles) {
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
		// The rule is added after setLayoutParams, but to the same params object, so it still
		// applies.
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
		// Runs before the pager is attached or given its adapter.
		initPager();
		this.addView(mHorizontalScrollView);
		this.addView(pager);

		// Builds the lists and starts the first load, so subclass fields used by initList and
		// loadFirstList must already be set.
		initView(pager);

		// A rounded third of the screen: 1000 px gives 333.83, which casts to 333.
		item_width = (int) (mScreenWidth / 3.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;

		initNav(titles);

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// Extra set-up of the new pager before it is added; none by default.
	void initPager() {}

	// The tag of the list on tab p (0..2).
	abstract String listTag(int p);

	// Gives the list on tab p its adapter and listeners.
	abstract void initList(ListView list_v, int p);

	// Loads the first tab's list while the view is built.
	abstract void loadFirstList(ListView first_lv);

	//切换选项卡，重新加载数据
	abstract void changeData(int p);

	//初始化导航菜单按钮
	private void initNav(String[] titles) {
		RelativeLayout layout = null;
		TextView tview = null;
		for (int i = 0; i < 3; i++) {
			layout = new RelativeLayout(context);
			tview = new TextView(context);
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tview.setTextColor(tview.getResources().getColor(R.color.bwc));
			tview.setText(titles[i]);
			if (i == 0) {
				tview.setTextColor(tview.getResources().getColor(R.color.mainc));
			}
			// The tags t1..t3 let changeMenuColor find the titles.
			tview.setTag("t" + (i + 1));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(tview, params);
			// The integer division happens first: 1000/3 = 333, and the added 0.5f does not change
			// the result.
			mLinearLayout.addView(layout, (int) ((mScreenWidth) / 3 + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
			// The click handler reads this Integer index back to select its page.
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

	//改变菜单颜色
	private void changeMenuColor(int position) {
		TextView tv1 = (TextView) this.findViewWithTag("t1");
		TextView tv2 = (TextView) this.findViewWithTag("t2");
		TextView tv3 = (TextView) this.findViewWithTag("t3");
		// position is 1-based here; onPageSelected passes the index plus 1.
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
			// Each ListSrcollView supplies a LinearLayout with id 110 that receives the list.
			LinearLayout ll = (LinearLayout) view.findViewById(110);
			ListView list_v = new ListView(context);
			list_v.setLayoutParams(params);
			list_v.setDividerHeight(Utils.dip2px(context, 8));
			// Tagged before initList, so subclasses can find each list by listTag later.
			list_v.setTag(listTag(i));
			list_v.setSelector(R.color._ffffff);
			initList(list_v, i);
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
		loadFirstList(first_lv);
	}

	//item页切换
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Every selection, by tap or swipe, reloads that tab's data through changeData.
			changeMenuColor(position + 1);
			changeData(position);
			// Moves the indicator from its last offset straight to the selected tab; zero duration
			// with fillAfter makes it a jump that stays in place.
			Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);
			// Scrolls the strip so the tab before the selected one starts at its left edge.
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The indicator follows the finger while dragging.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Dragging toward the next page: with item_width 360, index 0 and offset 0.5,
					// endPosition is 180.
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					// Dragging back toward the previous page: index 1, position 0 and offset 0.25
					// give 360 - 270 = 90.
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
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// The pager is settling back on the same page, so the indicator returns to that
				// tab; when the page changes, onPageSelected moves it instead.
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
