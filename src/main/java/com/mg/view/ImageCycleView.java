/*
 * Banner carousel. setImageResources builds one cropped ImageView page and one 8dp dot per image
 * URL, then puts the pages in a ViewPager. The page-change listener recolours the dots so the
 * selected index uses yuanx and the rest use yuanh. When asked to, cycleTask advances the pager
 * every CYCLE_DELAY ms and reschedules itself through the shared handler. setImageResources and
 * onDetachedFromWindow remove the task, so only one loop runs at a time.
 */
package com.mg.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mg.activity.R;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播控件: one page per image URL, a row of dots under it, turning by itself.
 */
public class ImageCycleView extends LinearLayout {

	// 自动轮播的间隔
	private static final int CYCLE_DELAY = 3000;

	private Context context;
	private ViewPager adv_pager;
	private LinearLayout dot_group;
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Created with the view, so its posts run on the thread that built the view.
	 */
	private Handler handler = new Handler();

	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves, but the task still reschedules itself below.
			if (adv_pager.getAdapter() != null && adv_pager.getAdapter().getCount() > 1) {
				// Wraps from the last page to the first: with 3 pages, item 2 becomes (2+1)%3 = 0.
				adv_pager.setCurrentItem((adv_pager.getCurrentItem() + 1) % adv_pager.getAdapter().getCount());
			}
			// Reposting itself keeps the loop running until removeCallbacks is called.
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		dot_group = (LinearLayout) findViewById(R.id.viewGroup);
		adv_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// setImageResources refills dots with one dot per page, so dot indices match page
				// positions.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.yuanx : R.drawable.yuanh);
				}
			}
		});
	}

	/**
	 * Shows the images of urls; a tap on one calls listener with its position. type 1 turns the
	 * pages by themselves.
	 */
	public void setImageResources(ArrayList<String> urls, final ImageCycleViewListener listener, int type) {
		final List<ImageView> pages = new ArrayList<ImageView>();
		ImageLoader imageLoader = new ImageLoader(context);
		dot_group.removeAllViews();
		dots.clear();
		if (urls != null) {
			for (int i = 0; i < urls.size(); i++) {
				// Copied into a final local so each click listener reports its own index.
				final int position = i;
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onImageClick(position, v);
					}
				});
				imageLoader.DisplayImage(urls.get(i), null, iv);
				pages.add(iv);

				ImageView dot = new ImageView(context);
				LinearLayout.LayoutParams dot_params = new LinearLayout.LayoutParams(
						Utils.dip2px(context, 8), Utils.dip2px(context, 8));
				dot_params.setMargins(Utils.dip2px(context, 4), 0, Utils.dip2px(context, 4), 0);
				dot.setLayoutParams(dot_params);
				// Only the first dot starts selected, matching the pager's initial page.
				dot.setImageResource(i == 0 ? R.drawable.yuanx : R.drawable.yuanh);
				dot_group.addView(dot);
				dots.add(dot);
			}
		}
		adv_pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// pages holds every ImageView for the adapter's whole life, so instantiateItem can
				// add a destroyed page back.
				container.removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}
		});
		// Removing the task first keeps repeated calls from stacking a second loop; any type other
		// than 1 leaves the pages still.
		handler.removeCallbacks(cycleTask);
		if (type == 1) {
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting task once the view leaves the window.
		handler.removeCallbacks(cycleTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 广告图片的点击回调
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
