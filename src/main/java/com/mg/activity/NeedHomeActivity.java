/*
 * Collects a service-request form and a payment choice, posts it to the server on a background
 * thread, then moves to WeChat Pay, Alipay or a points-only finish depending on that choice. Type
 * and location come back through onActivityResult from two picker screens, and the branch taken
 * depends on the result code. The chosen method lives in pay_type, which the payment-row
 * listeners, the submit checks and the submit handler all share. The server's order number is
 * written to out_trade_no before the success message is sent, so the payment step can read it.
 * getMemberInfo runs once during creation to show the user's available points.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.alipay.AlipayUtils;
import com.mg.entity.AlipayEntity;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.PayUtils;
import com.mg.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于发布需求的方法
 * 
 */
public class NeedHomeActivity extends Activity {
	private TextView issue_need_type_tv;// 需求类型
	private TextView issue_need_area_tv;// 需求地区
	private TextView issue_need_jf_tv; //可用积分

	/**
	 * An empty string means the user has not picked this yet, and submit refuses while any of the
	 * four IDs is empty.
	 */
	private String type_id = "";// 需求类型ID
	private String city_id = "";// 需求发生城市ID
	private String area_id = "";// 需求发生镇区ID
	private String street_id = "";// 需求发生街道ID
	/**
	 * Written by the submit worker thread from the server's "rows" field, then read by the handler
	 * when it starts a WeChat or Alipay payment.
	 */
	private String out_trade_no = ""; //订单号码
	/**
	 * Either "" (none chosen), "alipay", "wx_pay" or "jf_pay". Only the three payment-row
	 * listeners set it.
	 */
	private String pay_type = ""; //支付类型 
	/**
	 * Replaced by the member-detail worker thread, and shown in issue_need_jf_tv only after that
	 * thread's success message.
	 */
	private String point = "0000";
	private IWXAPI api;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issue_need_view);
		instance = this;
		// Creates and registers the WeChat API handle that PayUtils.wxpay receives later in
		// submitNeed.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// 返回按钮
		LinearLayout issue_need_back = (LinearLayout) this
				.findViewById(R.id.issue_need_back);
		issue_need_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 返回时消失
				NeedHomeActivity.this.finish();
			}
		});
		// 服务类型选择
		LinearLayout choose_service_type_ll = (LinearLayout) this
				.findViewById(R.id.choose_service_type_ll);
		choose_service_type_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(NeedHomeActivity.this,
						IssueNeedServiceTypeActivity.class);
				NeedHomeActivity.this.startActivityForResult(it, 1);
			}
		});
		// 地址选择
		LinearLayout issue_need_area_ll = (LinearLayout) this
				.findViewById(R.id.issue_need_area_ll);
		issue_need_area_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(NeedHomeActivity.this,
						IssueNeedAddressActivity.class);
				NeedHomeActivity.this.startActivityForResult(it, 2);
			}
		});
		// 需求类型表单
		issue_need_type_tv = (TextView) this
				.findViewById(R.id.issue_need_type_tv);
		// 需求地区表单
		issue_need_area_tv = (TextView) this
				.findViewById(R.id.issue_need_area_tv);
		// 需求标题表单
		final EditText issue_need_title_et = (EditText) this
				.findViewById(R.id.issue_need_title_et);
		// 需求内容表单
		final EditText issue_need_content_et = (EditText) this
				.findViewById(R.id.issue_need_content_et);
		// 详细地址表单
		final EditText issue_need_address_et = (EditText) this
				.findViewById(R.id.issue_need_address_et);
		// 联系人表单
		final EditText issue_need_linkman_et = (EditText) this
				.findViewById(R.id.issue_need_linkman_et);
		// 联系电话表单
		final EditText issue_need_linktel_et = (EditText) this
				.findViewById(R.id.issue_need_linktel_et);
		
		final EditText issue_need_money_et = (EditText) this
				.findViewById(R.id.issue_need_money_et);
		issue_need_jf_tv = (TextView) this
				.findViewById(R.id.issue_need_jf_tv);
		// Called after issue_need_jf_tv is looked up, because its handler writes to that view.
		getMemberInfo();
		//支付宝支付
		final RelativeLayout zfb_rl = (RelativeLayout) this.findViewById(R.id.issue_need_zfb_rl);
		//微信支付
		final RelativeLayout wx_rl = (RelativeLayout) this.findViewById(R.id.issue_need_wx_rl);
		//积分支付
		final RelativeLayout jf_rl = (RelativeLayout) this.findViewById(R.id.issue_need_jf_rl);
		// One tick image is shared by all three payment rows. A view can have only one parent, so
		// each row listener removes id 100 from the other two rows before adding it; adding it
		// while it is still attached elsewhere would throw.
		final ImageView xz_iv = new ImageView(NeedHomeActivity.this);
		RelativeLayout.LayoutParams xz_params = new RelativeLayout.LayoutParams(Utils.dip2px(NeedHomeActivity.this, 12), Utils.dip2px(NeedHomeActivity.this, 12));
		xz_params.setMargins(0, 0, Utils.dip2px(NeedHomeActivity.this, 15), 0);
		xz_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		xz_params.addRule(RelativeLayout.CENTER_VERTICAL);
		xz_iv.setId(100);
		xz_iv.setLayoutParams(xz_params);
		xz_iv.setBackgroundResource(R.drawable.gouxuan);
		// For example, with Alipay ticked, tapping the WeChat row removes the tick from Alipay,
		// adds it to WeChat and sets pay_type to "wx_pay". Tapping WeChat again clears the tick
		// and sets pay_type to "".
		zfb_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				wx_rl.removeView(wx_rl.findViewById(100));
				jf_rl.removeView(jf_rl.findViewById(100));
				// Clicking a row that already shows the tick removes the tick and the payment method.
				if(zfb_rl.findViewById(100)!=null){
					zfb_rl.removeView(zfb_rl.findViewById(100));
					pay_type = "";
				}else{
					zfb_rl.addView(xz_iv);
					pay_type = "alipay";
				}
			}
		});
		wx_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				zfb_rl.removeView(zfb_rl.findViewById(100));
				jf_rl.removeView(jf_rl.findViewById(100));
				if(wx_rl.findViewById(100)!=null){
					wx_rl.removeView(wx_rl.findViewById(100));
					pay_type = "";
				}else{
					wx_rl.addView(xz_iv);
					pay_type = "wx_pay";
				}
			}
		});
		jf_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				zfb_rl.removeView(zfb_rl.findViewById(100));
				wx_rl.removeView(wx_rl.findViewById(100));
				if(jf_rl.findViewById(100)!=null){
					jf_rl.removeView(jf_rl.findViewById(100));
					pay_type = "";
				}else{
					// Choosing points empties the amount field and changes its hint, because the
					// same field now holds a whole number of points instead of money.
					issue_need_money_et.setText("");
					issue_need_money_et.setHint("请输入服务积分，精确到1");
					jf_rl.addView(xz_iv);
					pay_type = "jf_pay";
				}
			}
		});
		// 发布 按钮
		Button issue_need_submit_btn = (Button) this
				.findViewById(R.id.issue_need_submit_btn);
		issue_need_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in this order: login, then the picked type and location IDs, then
				// the payment method. The free-text fields are sent exactly as typed.
				String member_id = Utils.getMemberInfo().get("id");
				// 判断用户是否登录
				if (member_id == null || member_id.equals("")) {
					Toast.makeText(NeedHomeActivity.this, "请先登录", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// 判断是否将信息完整
				if (city_id.equals("") || area_id.equals("")
						|| street_id.equals("") || type_id.equals("")) {
					Toast.makeText(NeedHomeActivity.this, "请将信息填写完整",
							Toast.LENGTH_LONG).show();
					return;
				}
				//是否选择支付方式
				if(pay_type.equals("")){
					Toast.makeText(NeedHomeActivity.this, "请选择支付方式",
							Toast.LENGTH_LONG).show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", member_id);
				params.put("type_id", type_id);//类型ID
				params.put("title", issue_need_title_et.getText().toString());// 标题
				params.put("content", issue_need_content_et.getText().toString());// 内容
				params.put("city_id", city_id);// 城市ID
				params.put("area_id", area_id);// 镇区ID
				params.put("street_id", street_id);// 街道ID
				params.put("address", issue_need_address_et.getText().toString());// 详细地址
				params.put("link_man", issue_need_linkman_et.getText().toString());// 联系人
				params.put("link_tel", issue_need_linktel_et.getText().toString());// 联系电话
				// The points branch sends "point" and the other branches send "money", each with a
				// matching need_pay_type. Alipay later reads the "money" value from this same map.
				if(pay_type.equals("jf_pay")){
					// The point amount is rounded to a whole number. For example, "12.6" is sent
					// as "13" and "12.4" as "12". An empty or non-numeric amount is refused.
					try {
						params.put("point",Math.round(Double.parseDouble(issue_need_money_et.getText().toString()))+"");//积分费用
					} catch (NumberFormatException e) {
						Toast.makeText(NeedHomeActivity.this, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						return;
					}
					params.put("need_pay_type","point");//支付类型
				}else{
					params.put("money", issue_need_money_et.getText().toString());//服务费用
					params.put("need_pay_type", "money");//支付类型
				}
					
				NeedHomeActivity.this.submitNeed(params);
			}
		});

	}

	/**
	 * The branch is chosen by resultCode only; requestCode is ignored. A cancelled picker leaves
	 * the stored IDs and labels unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data_it) {
		// resultCode为回传的标记
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			break;
		case 1:
			// 需求类型
			String type_id = data_it.getStringExtra("type_id");
			String type_name = data_it.getStringExtra("type_name");
			this.issue_need_type_tv.setText("需求类型：" + type_name);
			// The local variable shadows the field, so "this." is needed to store the picked ID.
			this.type_id = type_id;
			break;
		case 2:
			// 选择城市、镇区、乡镇
			String city_id = data_it.getStringExtra("city_id");
			String area_id = data_it.getStringExtra("area_id");
			String street_id = data_it.getStringExtra("street_id");
			String city_name = data_it.getStringExtra("city_name");
			String area_name = data_it.getStringExtra("area_name");
			String street_name = data_it.getStringExtra("street_name");
			// The area label is built as city-area-street; the three IDs below are what gets
			// submitted.
			this.issue_need_area_tv.setText(city_name + "-" + area_name + "-"
					+ street_name);// 城市 镇区 街道
			this.city_id = city_id;
			this.area_id = area_id;
			this.street_id = street_id;
			break;
		}
	}

	/**
	 * 将发布的需求提交到服务器上
	 */
	@SuppressLint("HandlerLeak")
	private void submitNeed(final Map<String, String> params) {
        // The dialog is modal and cannot be cancelled by the user. Each handler case closes it.
        final ProgressDialog dialog = ProgressDialog.show(NeedHomeActivity.this, null, "提交中...", true, false);
		// The Handler is created on the main thread, so handleMessage runs there. The worker sends
		// 1 for success, 2 when the server refuses, and 3 when there is no response or the JSON
		// cannot be read.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					// pay_type is read when the message arrives, not when submit was pressed.
					if(pay_type.equals("wx_pay")){
						PayUtils.wxpay(api, NeedHomeActivity.this, "issue_need", "发布需求", out_trade_no);
					}else if(pay_type.equals("alipay")){
						//创建一个支付的对象
						AlipayEntity alipayEntity = new AlipayEntity();
						alipayEntity.setBody("支付发布需求所需的费用");
						alipayEntity.setNotify_url(HttpRequestUtils.basePath+"need/alipay_need_notify");//回调地址
						alipayEntity.setOrderNo(out_trade_no);
						//设置支付价格
						alipayEntity.setPrice(params.get("money"));
						alipayEntity.setSubject("发布需求");//设置标题
						AlipayUtils alipayUtils = new AlipayUtils(NeedHomeActivity.this,
								alipayEntity);
						// 调用支付宝支付方法
						alipayUtils.pay(NeedHomeActivity.this);
					}else{
						// Paying with points needs no outside payment step, so the screen closes
						// as soon as the server accepts the request.
						Toast.makeText(NeedHomeActivity.this, "发布成功", Toast.LENGTH_LONG).show();
						NeedHomeActivity.this.finish();
					}
					break;
				case 2:
					dialog.cancel();
					// For a points payment, a refusal is reported as not enough points; for the
					// other methods it is reported as a failed submission.
					if(pay_type.equals("jf_pay")){
						Toast.makeText(NeedHomeActivity.this,"积分不足", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(NeedHomeActivity.this,"发布失败", Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(NeedHomeActivity.this, "网络错误",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// The network call runs off the main thread, and its results reach the UI only through the
		// handler.
		new Thread() {
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("need/pub_need", params,
							NeedHomeActivity.this);
					if (json != null) {
						// If "status" or "rows" is missing, a JSONException is thrown and the
						// catch block reports case 3.
						if (json.get("status").equals("success")) {
							// Stored before the message is sent, so the handler sees the new order
							// number.
							out_trade_no = json.getString("rows");//订单号码
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {// 网络不给力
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
			};
		}.start();
	}

	/**
	 * 获取用户信息
	 */
	@SuppressLint("HandlerLeak")
	private void getMemberInfo() {
		// Only message 1 is handled. Messages 2 and 3 fall through, so the label keeps its layout
		// text.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					issue_need_jf_tv.setText("可用积分:"+point);
					break;
				}
			}
		};
		// Fetches member details only when a member id is stored; otherwise it sends message 3.
		new Thread(){
			public void run(){
				String member_id = Utils.getMemberInfo().get("id");
				if (member_id != null && !member_id.equals("")) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("member_id", member_id);
					try {
						JSONObject json = HttpRequestUtils.post("member/member_detail", params,
								NeedHomeActivity.this);
						// On success, the "point" string from "rows" replaces the "0000" default
						// before the label is refreshed.
						if (json != null && json.get("status").equals("success")) {
							JSONObject r = json.getJSONObject("rows");
							point = r.getString("point");
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A JSON error sends no message, so the points label is not updated.
						e.printStackTrace();
					}
				} else {// 未登录
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

}
