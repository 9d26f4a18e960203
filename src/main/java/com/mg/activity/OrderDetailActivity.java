/*
 * Shows one order passed in as a serialized OrderDetailEntity, then builds a bottom action bar
 * whose buttons depend on the order's status string. onCreate reads the member id from
 * Utils.getMemberInfo, fills the layout's views from the entity, and adds one or two weighted
 * TextViews to a LinearLayout it creates at runtime. The cancel and confirm buttons call
 * updateOrder, which posts the new status on a worker thread and reports back through a Handler on
 * the main thread. Other buttons start OrderPayActivity, AppealActivity or EstimateActivity, or
 * just close the screen. The static instance field lets OrderPayActivity close this screen once a
 * payment is submitted.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.entity.OrderDetailEntity;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity{
	/**
	 * Set in onCreate to the newly created screen so OrderPayActivity can finish it from its
	 * submit handler.
	 */
	public static Activity instance = null;
	
	/**
	 * Logged-in member's id, read once in onCreate and sent with the status updates, the appeal
	 * intent and the review intent.
	 */
	private String member_id = "";
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must come before setContentView, because Android throws if a window feature is
	        // requested after the content is set.
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.order_detail_view);
	        instance = this;
	        
	        //获取用户数据
			Map<String, String> map = Utils.getMemberInfo();
			member_id	= map.get("id");
			
			LinearLayout  order_detail_back = (LinearLayout) findViewById(R.id.order_detail_back_ll);
			order_detail_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			
			Intent intent = getIntent();
		    // Requires the caller to put the entity under key "data" inside a bundle extra named
		    // "data_bundle"; every view below is filled from it.
		    Bundle bundle = intent.getBundleExtra("data_bundle");
			OrderDetailEntity orderDetailEntity = (OrderDetailEntity) bundle.getSerializable("data");
			ImageView order_detail_service_img_path = (ImageView) findViewById(R.id.order_detail_service_img_path);
			 // Prefixes the entity's image path with Utils.qiuniulink to build the address handed
			 // to the image loader.
			 new ImageLoader(this).DisplayImage(Utils.qiuniulink +orderDetailEntity.getImg_path(), new Activity(),order_detail_service_img_path);
			
			TextView status_tv = (TextView) findViewById(R.id.order_status);
			final TextView  total_pirce_tv = (TextView) findViewById(R.id.order_total_pirce);
			// Kept final because the pay button's listener forwards this same string to
			// OrderPayActivity as the amount.
			final String total_pirce = orderDetailEntity.getTotal_price();
			total_pirce_tv.setText(total_pirce);
			TextView service_title_tv = (TextView) findViewById(R.id.order_service_title);
			service_title_tv.setText(orderDetailEntity.getTitle());
			
			TextView service_price_tv = (TextView) findViewById(R.id.order_service_price);
			service_price_tv.setText(orderDetailEntity.getReference_price());
			
			TextView service_merchant_name_tv = (TextView) findViewById(R.id.order_service_merchant_name);
			// The merchant name is the person's true name or the company name, depending on
			// identification type; for any other type the view keeps the text from the layout.
			if(orderDetailEntity.getIdentification_type().equals("individual")){//个人。
				service_merchant_name_tv.setText(orderDetailEntity.getTrue_name());
			}
			if(orderDetailEntity.getIdentification_type().equals("company")){//公司
				service_merchant_name_tv.setText(orderDetailEntity.getCompany_name());
			}
			ImageView   iv1 = (ImageView) findViewById(R.id.order_level_img1);
			ImageView   iv2 = (ImageView) findViewById(R.id.order_level_img2);
			ImageView   iv3 = (ImageView) findViewById(R.id.order_level_img3);
			ImageView   iv4 = (ImageView) findViewById(R.id.order_level_img4);
			ImageView   iv5 = (ImageView) findViewById(R.id.order_level_img5);
			// The level is shown as up to five star images by hiding those above it, so fractions
			// round down. For example, 2.5 falls in [2,3) and hides images 3 to 5, leaving two,
			// and 4.9 leaves four. A level of 0 or less hides all five, and 5 or more hides none.
			Double level =  orderDetailEntity.getLevel();
			if(level <= 0){
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				iv5.setVisibility(View.GONE);
			}
			if(level > 0 && level < 2){
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				iv5.setVisibility(View.GONE);
			}
			if(level >= 0&& level < 2){
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				iv5.setVisibility(View.GONE);
			}
			if(level >= 2 && level < 3){
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				iv5.setVisibility(View.GONE);
			}
			if(level >= 3 && level < 4){
				iv4.setVisibility(View.GONE);
				iv5.setVisibility(View.GONE);
			}
			if(level >= 4 && level < 5){
				iv5.setVisibility(View.GONE);
			}
			
			TextView service_sale_count_tv = (TextView) findViewById(R.id.order_service_sale_count);
			service_sale_count_tv.setText("已服务"+orderDetailEntity.getSale_count()+"人");
			
			TextView  order_spes_tv = (TextView) findViewById(R.id.order_spes_tv);
			order_spes_tv.setText(orderDetailEntity.getSpes());
			
			final TextView  link_tel_tv = (TextView) findViewById(R.id.order_link_tel);
			link_tel_tv.setText(orderDetailEntity.getLink_tel());
			
			TextView linkman_tv = (TextView) findViewById(R.id.order_linkman);
			linkman_tv.setText(orderDetailEntity.getLinkman());
			
			TextView address_tv = (TextView) findViewById(R.id.order_address);
			address_tv.setText(orderDetailEntity.getAddress());
			
			TextView  service_time_tv = (TextView) findViewById(R.id.order_service_time);
			service_time_tv.setText(orderDetailEntity.getRequire_service_time());
			
			TextView   create_date_tv = (TextView) findViewById(R.id.order_create_date);
			create_date_tv.setText(orderDetailEntity.getCreate_date());
			
			TextView member_remark_tv = (TextView) findViewById(R.id.order_member_remark);
			member_remark_tv.setText(orderDetailEntity.getRemark());
			
			// Final so the anonymous click listeners below can capture the order id and the review
			// flag.
			final String order_id = orderDetailEntity.getId();
			final String estimate = orderDetailEntity.getEstimate();
			LinearLayout  order_detail_main_ll = (LinearLayout) findViewById(R.id.order_detail_main_ll);
			LinearLayout   order_detail_top_ll  = (LinearLayout)findViewById(R.id.order_detail_top_ll);
			LinearLayout sdv_top_ll = (LinearLayout)findViewById(R.id.sdv_top_ll);
			ImageView  order_detail_status_img  = (ImageView) findViewById(R.id.order_detail_status_img);
			
			String  service_pay_type = orderDetailEntity.getService_pay_type();
			ImageView  order_total_pirce_iv = (ImageView) findViewById(R.id.order_total_pirce_iv);
			ImageView order_service_price_iv = (ImageView) findViewById(R.id.order_service_price_iv);
			// Any pay type other than "money" gets the points icons in both places.
			if(service_pay_type.equals("money")){
				order_total_pirce_iv.setImageResource(R.drawable.yuanx);
				order_service_price_iv.setImageResource(R.drawable.yuanh);
			}else{
				order_total_pirce_iv.setImageResource(R.drawable.jifenx);
				order_service_price_iv.setImageResource(R.drawable.jifenh);
			}
			
			// The action bar is built in code, 50dp tall, and appended as the last child of the
			// main layout; which buttons go into it is decided by the status branches below.
			LinearLayout bottom_ll = new LinearLayout(this);
			order_detail_main_ll.addView(bottom_ll);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
			bottom_ll.setLayoutParams(params);
			bottom_ll.setOrientation(LinearLayout.HORIZONTAL);
			bottom_ll.setGravity(Gravity.CENTER);
			
			// Zero width with weight 1 splits the bar equally when both buttons are added; when a
			// branch adds only the left button, it fills the bar.
			LinearLayout.LayoutParams  left_params = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
			left_params.weight = 1;
			final TextView left_tv = new TextView(this);
			left_tv.setLayoutParams(left_params);
			left_tv.setBackgroundResource(R.color._ffffff);
			left_tv.setTextColor(getResources().getColor(R.color._434a59));
			left_tv.setGravity(Gravity.CENTER);
			left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			LinearLayout.LayoutParams  right_params = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
			right_params.weight = 1;
			TextView rigth_tv = new TextView(this);
			rigth_tv.setLayoutParams(right_params);
			rigth_tv.setBackgroundResource(R.color.mainc);
			rigth_tv.setTextColor(Color.WHITE);
			rigth_tv.setGravity(Gravity.CENTER);
			rigth_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			// Only one branch runs. A status not listed here keeps the layout's status text and
			// colors and adds no buttons, leaving the bar empty.
			if(orderDetailEntity.getStatus().equals("wait_pay")){
				status_tv.setText("待付款");
				order_detail_top_ll.setBackgroundResource(R.color.mainc);
				sdv_top_ll.setBackgroundResource(R.color.mainc);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_daifukuan);
				
				//取消按钮
				left_tv.setText("取消预约");
				left_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends status "cancel" for this order; on success updateOrder closes this
						// screen.
						updateOrder(order_id, member_id, "cancel");
					}
				});
				
				//去支付的按钮
				rigth_tv.setText("去支付");
				rigth_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// OrderPayActivity reads these extras in onCreate. buy_type "buy_service"
						// makes an Alipay payment use the order notify URL, and from_type
						// "my_order_detail" tells it to finish this screen when payment is
						// submitted.
						Intent it= new Intent(OrderDetailActivity.this, OrderPayActivity.class);
						it.putExtra("body", "购买服务");
						it.putExtra("out_trade_no", order_id);
						it.putExtra("buy_type", "buy_service");
						it.putExtra("money", total_pirce);
						it.putExtra("from_type", "my_order_detail");
						startActivity(it);
					}
				});
				bottom_ll.addView(left_tv);
				bottom_ll.addView(rigth_tv);
				
			}else if(orderDetailEntity.getStatus().equals("payed")){
				status_tv.setText("待确认");
				order_detail_top_ll.setBackgroundResource(R.color._f7b44b);
				sdv_top_ll.setBackgroundResource(R.color._f7b44b);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_yifukuan);
				
				//取消按钮
				left_tv.setText("取消预约");
				left_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateOrder(order_id, member_id, "cancel");
					}
				});
				// A paid order awaiting confirmation offers only cancelling, so the single button
				// spans the whole bar.
				bottom_ll.addView(left_tv);
			}else if(orderDetailEntity.getStatus().equals("affirmed")){
				status_tv.setText("待服务");
				order_detail_top_ll.setBackgroundResource(R.color._f7944b);
				sdv_top_ll.setBackgroundResource(R.color._f7944b);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_waitservice);
				
				//申诉按钮
				
				left_tv.setText("投诉");
				left_tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(OrderDetailActivity.this, AppealActivity.class);
						it.putExtra("order_id", order_id);
						it.putExtra("member_id", member_id);
						startActivity(it);
					}
				});
				
				
				//确认完成
				LinearLayout.LayoutParams  r_params = (LayoutParams) rigth_tv.getLayoutParams();
				r_params.weight = 3;
				rigth_tv.setLayoutParams(r_params);
				rigth_tv.setText("已服务");
				rigth_tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Confirming completion sends status "finish" through the same request as
						// cancelling.
						updateOrder(order_id,member_id, "finish");
					}
				});
				bottom_ll.addView(left_tv);
				bottom_ll.addView(rigth_tv);
			}else if(orderDetailEntity.getStatus().equals("finished")){
				status_tv.setText("已完成");
				order_detail_top_ll.setBackgroundResource(R.color._a5cf2d);
				sdv_top_ll.setBackgroundResource(R.color._a5cf2d);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_yiwancheng);
				
				// The comparison with "NO" is case-sensitive; any other value, including "no", is
				// treated as already reviewed.
				if(estimate.equals("NO")){//没有评论，
					left_tv.setText("我要评价");
					left_tv.setTextColor(getResources().getColor(R.color.mainc));
					left_tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(OrderDetailActivity.this, EstimateActivity.class);
							it.putExtra("order_id", order_id);
							it.putExtra("member_id", member_id);
							startActivity(it);
						}
					});
				}else{
					left_tv.setText("已评价");
					left_tv.setTextColor(getResources().getColor(R.color._434a59));
					// Once the order is reviewed, the button only closes the screen.
					left_tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					});
				}
				
				bottom_ll.addView(left_tv);
				
			}else if(orderDetailEntity.getStatus().equals("canceled")){
				// Canceled, appealing and appealed orders get only a back button that closes the
				// screen; they differ only in text, color and image.
				status_tv.setText("已取消");
				order_detail_top_ll.setBackgroundResource(R.color._adb2be);
				sdv_top_ll.setBackgroundResource(R.color._adb2be);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_cancel);
				
				//返回按钮
				left_tv.setText("返回");
				left_tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				
				bottom_ll.addView(left_tv);
				
			}else if(orderDetailEntity.getStatus().equals("appealing")){
				status_tv.setText("申诉中");
				order_detail_top_ll.setBackgroundResource(R.color._40d6d4);
				sdv_top_ll.setBackgroundResource(R.color._40d6d4);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_shenshu);
				//返回按钮
				left_tv.setText("返回");
				left_tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				bottom_ll.addView(left_tv);
				
			}else if(orderDetailEntity.getStatus().equals("appealed")){
				status_tv.setText("申诉完成");
				order_detail_top_ll.setBackgroundResource(R.color._75dd86);
				sdv_top_ll.setBackgroundResource(R.color._75dd86);
				order_detail_status_img.setImageResource(R.drawable.dd_detail_yiwancheng);
				//返回按钮
				left_tv.setText("返回");
				left_tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				bottom_ll.addView(left_tv);
			}
			
	}
	
	
	
	/**
	 * Sends the new status to order/update_order_status off the main thread and reports the
	 * outcome through the Handler. Message 1 means the reply had status "success". Message 2
	 * covers a null reply, any other status, or a JSONException. The progress dialog is created
	 * non-cancelable, so it stays up until the Handler receives a message.
	 */
	@SuppressLint("HandlerLeak")
	private void updateOrder(final String order_id,final String member_id,final String status) {
		final ProgressDialog  dialog  =ProgressDialog.show(this, null, "处理中...", true, false);
    	// Created on the main thread, where the click listeners call updateOrder, so handleMessage
    	// runs there and may dismiss the dialog and show toasts.
    	final Handler handler  =new Handler(){
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
				case 1://成功
					dialog.cancel();
					// On success this detail screen is closed, since the status it displayed has
					// just been changed.
					OrderDetailActivity.this.finish();
					Toast.makeText(OrderDetailActivity.this, "处理成功", Toast.LENGTH_LONG).show();
					break;
					
				case 2://失败
					dialog.cancel();
					Toast.makeText(OrderDetailActivity.this, "处理失败", Toast.LENGTH_LONG).show();
					break;
				case 3://网络异常
					dialog.cancel();
					Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					break;
				}
    		}
    	};
    	
    	new Thread(){
    		public void run() {
    			try {
    				Map<String, String> params = new HashMap<String, String>();
    				params.put("order_id", order_id);
    				params.put("member_id", member_id);
    				params.put("status", status);
    				// A null reply is treated the same as a reply whose status is not "success".
    				JSONObject json = HttpRequestUtils.post("order/update_order_status", params, OrderDetailActivity.this);
    				// If the reply has no "status" key, json.get throws JSONException, which the
    				// catch below turns into message 2.
    				if(json != null && json.get("status").equals("success")){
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
    		};
    	}.start();
    }
	
}
