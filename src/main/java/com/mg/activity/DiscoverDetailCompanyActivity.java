/*
 * Shows a company merchant's details, passed in as a parcelable CompanyDetail, and lets the user
 * choose that merchant for a need. onCreate reads the intent extras first, because every later
 * step reads detail_data, from_type, need_id and member_id. The text fields and up to eight
 * certificate images are filled from detail_data, with images loaded through ImageLoader under the
 * Utils.qiuniulink prefix. The choose button posts the request on a worker thread, and a Handler
 * made on the main thread turns result codes 1, 2 and 3 into a toast; on success it also closes
 * this screen and two others. Tapping the phone row starts a call to the listed number.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.entity.CompanyDetail;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverDetailCompanyActivity extends Activity {
	/**
	 * Parcelable from the launching intent; the view setup, the choose request and the call
	 * handler all read it.
	 */
	private CompanyDetail detail_data;
	private String from_type = "";   // "my_need" shows the choose-merchant button
	/**
	 * Both come from the extras and are sent unchanged as need_id and id in the choose request.
	 */
	private String need_id = "", member_id = "";
	
	/**
	 * Stays null; it is what every DisplayImage call below receives as its second argument.
	 */
	private Activity activity = null;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after the content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discover_detail_company_view);
		imageLoader = new ImageLoader(this);
		
		// The keys read below must match the ones the launching screen used; getString yields null
		// for any key that is absent.
		Bundle data_bundl = this.getIntent().getExtras();
		detail_data = data_bundl.getParcelable("detail_data");
		from_type = data_bundl.getString("from_type");
		need_id = data_bundl.getString("need_id");
		member_id = data_bundl.getString("member_id");
		
		LinearLayout company_detail_back = (LinearLayout) findViewById(R.id.company_detail_back);
		company_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscoverDetailCompanyActivity.this.finish();
			}
		});
		
		TextView company_name_tv = (TextView) findViewById(R.id.company_name_tv);
		TextView company_service_type_tv = (TextView) findViewById(R.id.company_service_type_tv);
		TextView company_address_tv = (TextView) findViewById(R.id.company_address_tv);
		TextView company_tel_tv = (TextView) findViewById(R.id.company_tel_tv);
		
		TextView compay_email_tv = (TextView) findViewById(R.id.compay_email_tv);
		// Email is set only when present, so otherwise the layout's default text stays; the other
		// text fields below are set unconditionally.
		if (detail_data.getEmail() != null)
			compay_email_tv.setText(detail_data.getEmail());
		
		ImageView c_add_logo_img = (ImageView) findViewById(R.id.c_add_logo_img);
		// Only null is checked here, so an empty path is still passed on as the bare prefix.
		if (detail_data.getMerchant_portrait_photo() != null) {
			imageLoader.DisplayImage(Utils.qiuniulink + detail_data.getMerchant_portrait_photo(), activity, c_add_logo_img);
		}
		
		String merchant_certificate_photo = detail_data.getMerchant_certificate_photo();
		// The field holds comma-separated paths, each shown in the next of eight fixed image
		// views; for "a.jpg,b.jpg" index 1 fills view one and index 2 fills view two, and entries
		// past the eighth are iterated but shown nowhere.
		if (merchant_certificate_photo != null && !merchant_certificate_photo.equals("")) {
			String[] imgs = merchant_certificate_photo.split(",");
	    	int index = 1;
	    	for (String img : imgs) {
	    		if (index == 1) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_one);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 2) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_two);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 3) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_three);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 4) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_four);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 5) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_five);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 6) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_six);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 7) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_seven);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} else if (index == 8) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.c_show_zhengshu_img_eight);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);	    			
	    		} 
	    		// Advanced for every entry, so index always equals the entry's 1-based position in
	    		// the list.
	    		index ++;
	    	}
	    }
		
		company_name_tv.setText(detail_data.getCompany_name());
		company_service_type_tv.setText(detail_data.getService_type());
		company_address_tv.setText(detail_data.getAddress());
		company_tel_tv.setText(detail_data.getLink_tel());
		
		// set bottom btn
		Button company_choose_merchant_btn = (Button) findViewById(R.id.company_choose_merchant_btn);
		// Any value other than "my_need" hides the button; the listener below is still attached
		// but cannot be tapped while the view is gone.
		if (!from_type.equals("my_need")) {
			company_choose_merchant_btn.setVisibility(View.GONE);
		}
		
		company_choose_merchant_btn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View arg0) {
				// Indeterminate and not cancelable, so the user stays on this screen until the
				// handler gets a result code and cancels it.
				final ProgressDialog dialog = ProgressDialog.show(DiscoverDetailCompanyActivity.this, null, "处理中...",true,false);
				
				// Created inside onClick on the main thread, so it binds to the main looper and
				// handleMessage runs there, as the dialog, toast and finish calls require.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							dialog.cancel();
							Toast.makeText(DiscoverDetailCompanyActivity.this, "处理成功", Toast.LENGTH_LONG).show();
							DiscoverDetailCompanyActivity.this.finish();
							// After a successful choice, the two earlier screens in the flow are
							// closed through their static instance fields along with this one.
							NeedApplyActivity.instance.finish();
							NeedDetailActivity.instance.finish();
							break;
						case 2:
							dialog.cancel();
							Toast.makeText(DiscoverDetailCompanyActivity.this, "处理失败", Toast.LENGTH_LONG).show();
							break;
						case 3:
							dialog.cancel();
							Toast.makeText(DiscoverDetailCompanyActivity.this, "网络错误", Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				// The network call runs off the main thread and reports back only through the
				// handler: 1 for success, 2 for a reply whose status is not success, 3 for no
				// reply or unreadable JSON.
				new Thread() {
					@Override
					public void run() {
						try {
							Map<String, String> params = new HashMap<String, String>();
							params.put("need_id", need_id);
							params.put("id", member_id);
							params.put("merchant_id", detail_data.getId());
							JSONObject json = HttpRequestUtils.post("need/choose_merchant", params, DiscoverDetailCompanyActivity.this);
							
							if (json != null) {
								// json.get throws JSONException when status is absent, which lands
								// in the catch below and reports code 3.
								if (json.get("status").equals("success")) {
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
		});
		
		LinearLayout discover_detail_company_tel_ll = (LinearLayout) findViewById(R.id.discover_detail_company_tel_ll);
		discover_detail_company_tel_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly rather than opening the dialer; the number
				// is appended as-is after the tel: scheme.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+detail_data.getLink_tel()));   
				startActivity(intent);			
			}
		});
	}
}
