/*
 * Lets the user pick Alipay or WeChat Pay for an order whose trade number, amount, body, buy type
 * and source come from intent extras, then starts the chosen payment. Tapping a method row moves a
 * single shared checkmark view into that row and records pay_type. Submit reads pay_type and
 * either builds an AlipayEntity for AlipayUtils or passes the registered WeChat API object to
 * PayUtils.wxpay. The static instance field lets PayFailActivity close this screen.
 */
package com.mg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mg.alipay.AlipayUtils;
import com.mg.entity.AlipayEntity;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.PayUtils;
import com.mg.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付录单
 */
public class OrderPayActivity extends Activity{

	public static Activity instance=null;
	private IWXAPI api;

	/**
	 * Empty means no method is selected, and submit then does nothing. The row listeners set it to
	 * "alipay" or "wx_pay".
	 */
	private String pay_type ="";
    private String body = "";
    private String out_trade_no = "";
    private String buy_type = "";
    /**
     * The default "0.0" is replaced in onCreate by the "money" extra, which is null if the caller
     * did not supply it.
     */
    private String money = "0.0";
    private String from_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_view);
		instance = this;


		//微信支付
        api = WXAPIFactory.createWXAPI(this,"WX_APP_ID",false);
        api.registerApp("WX_APP_ID");

        //需要用到的数据
        body = getIntent().getStringExtra("body");
        out_trade_no = getIntent().getStringExtra("out_trade_no");
        buy_type = getIntent().getStringExtra("buy_type");
        money = getIntent().getStringExtra("money");
        from_type = getIntent().getStringExtra("from_type");

		LinearLayout  order_pay_back = (LinearLayout) findViewById(R.id.order_pay_back);
		order_pay_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView order_pay_money_tv = (TextView) findViewById(R.id.order_pay_money_tv);
		order_pay_money_tv.setText(money);

		final RelativeLayout zfb_rl = (RelativeLayout) findViewById(R.id.order_pay_zfb_rl);

		final RelativeLayout wx_rl = (RelativeLayout) findViewById(R.id.order_pay_wx_rl);


		// One ImageView with id 100 serves as the checkmark for both rows. A view can have only
		// one parent, so each row listener removes it from the other row before adding it to its
		// own.
		final ImageView xz_iv = new ImageView(this);
		RelativeLayout.LayoutParams xz_params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 12), Utils.dip2px(this, 12));
		xz_params.setMargins(0, 0, Utils.dip2px(this, 15), 0);
		xz_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		xz_params.addRule(RelativeLayout.CENTER_VERTICAL);
		xz_iv.setId(100);
		xz_iv.setLayoutParams(xz_params);
		xz_iv.setBackgroundResource(R.drawable.gouxuan);




		zfb_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wx_rl.removeView((ImageView)wx_rl.findViewById(100));

				// A second tap on the row that already has the mark removes it and the payment
				// type. A first tap adds it and selects that payment type.
				if(zfb_rl.findViewById(100) != null){
					zfb_rl.removeView((ImageView)zfb_rl.findViewById(100));
					pay_type = "";
				}else{
					zfb_rl.addView(xz_iv);
					pay_type = "alipay";
				}
			}
		});

		wx_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				zfb_rl.removeView((ImageView)zfb_rl.findViewById(100));

				if(wx_rl.findViewById(100) != null){
					wx_rl.removeView((ImageView)wx_rl.findViewById(100));
					pay_type = "";
				}else{
					wx_rl.addView(xz_iv);
					pay_type = "wx_pay";
				}

			}
		});

		Button submit_btn = (Button) findViewById(R.id.order_pay_submit_order_data);
		submit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the order detail screen as soon as a payment is started from it.
				if(from_type.equals("my_order_detail") && !pay_type.equals("")){
					// Relies on OrderDetailActivity.instance having been set, which holds when
					// this screen was opened with from_type "my_order_detail".
					OrderDetailActivity.instance.finish();
				}

				if(pay_type.equals("alipay")){

					AlipayEntity alipayEntity = new AlipayEntity();
					alipayEntity.setBody("支付购买服务的费用");
					// buy_type "issue_need" routes the Alipay notification to the need endpoint;
					// every other type, such as "buy_service", uses the order endpoint.
					if(buy_type.equals("issue_need")){
						alipayEntity.setNotify_url(HttpRequestUtils.basePath+"need/alipay_need_notify");
					}else{
						alipayEntity.setNotify_url(HttpRequestUtils.basePath+"order/alipay_order_notify");
					}
					alipayEntity.setOrderNo(out_trade_no);
					alipayEntity.setPrice(money);
					alipayEntity.setSubject("购买服务");
					AlipayUtils alipayUtils = new AlipayUtils(OrderPayActivity.this,alipayEntity);
					alipayUtils.pay(OrderPayActivity.this);

				}else if(pay_type.equals("wx_pay")){
					// WeChat Pay goes through PayUtils with the api object registered in onCreate.
					PayUtils.wxpay(api, OrderPayActivity.this,buy_type,body,out_trade_no);
				}

			}
		});

	}

}
