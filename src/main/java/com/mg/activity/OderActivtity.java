/*
 * Shows the user's orders through an OrderView sized to the screen width, and refreshes one of its
 * lists whenever a screen it launched returns. onActivityResult chooses the list by requestCode,
 * builds a page-1, 10-item query for the stored member, and calls loadListData in "update" mode
 * with a new empty list. The refresh runs whatever the resultCode is.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mg.utils.Utils;
import com.mg.view.OrderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//订单显示的界面
public class OderActivtity extends Activity {
	public static Activity instance = null;
	private OrderView o_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_view);
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels is passed to OrderView.
		int mScreenWidth = dm.widthPixels;
		//返回按钮
		LinearLayout order_back = (LinearLayout)this.findViewById(R.id.order_back);
		order_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OderActivtity.this.finish();
			}
		});
		//主显示界面
		LinearLayout order_main_ll = (LinearLayout)this.findViewById(R.id.order_main_ll);
		o_view = new OrderView(OderActivtity.this,mScreenWidth);
		order_main_ll.addView(o_view);//添加到主显示界面中
	}
	/**
	 * For example, requestCode 3 reloads the "order_child3" list with order_type "finished". Any
	 * code other than 2 or 3 reloads "order_child1" with "wait_pay".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String member_id = Utils.getMemberInfo().get("id");
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pageSize", "10");
		params.put("member_id", member_id);
		List<HashMap<String,Object>> listData;
		ListView view;
		if (requestCode == 2) {
			params.put("order_type", "wait_finish");
			listData = new ArrayList<HashMap<String,Object>>();
			// Each order list is found by its tag inside o_view.pager.
			view = (ListView) o_view.pager.findViewWithTag("order_child2");
			o_view.loadListData(view, params, listData,"update");
		}else if(requestCode == 3){
			params.put("order_type", "finished");
			listData = new ArrayList<HashMap<String,Object>>();
			view = (ListView) o_view.pager.findViewWithTag("order_child3");
			o_view.loadListData(view, params, listData,"update");
		}else{
			params.put("order_type", "wait_pay");
			listData = new ArrayList<HashMap<String,Object>>();
			view = (ListView) o_view.pager.findViewWithTag("order_child1");
			o_view.loadListData(view, params, listData,"update");
		}
	}

}
