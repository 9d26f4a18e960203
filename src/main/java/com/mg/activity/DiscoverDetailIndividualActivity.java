/*
 * Shows an individual merchant's details from a parcelable CompanyDetail and lets the user choose
 * that merchant for a need. onCreate reads the intent extras, fills name, service type, phone, sex
 * and age, shows the portrait and up to eight certificate images, then wires the back, choose and
 * phone controls. The choose button posts need_id, member_id and the merchant id on a worker
 * thread; a main-thread Handler maps the result codes to toasts, carrying the server's msg text in
 * a Bundle when the server refuses. On success it closes this screen plus NeedApplyActivity and
 * NeedDetailActivity.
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

public class DiscoverDetailIndividualActivity extends Activity {
	/**
	 * Parcelable from the launching intent; the same CompanyDetail type as the company screen,
	 * read here for its personal fields.
	 */
	private CompanyDetail detail_data;
	private String from_type = "";   // "my_need" shows the choose-merchant button
	/**
	 * Taken from the extras and sent unchanged as need_id and id in the choose request.
	 */
	private String need_id = "", member_id = "";
	
	/**
	 * Stays null and is passed as the second argument of each DisplayImage call.
	 */
	private Activity activity = null;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; requesting a window feature once content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discover_detail_individual_view);
		imageLoader = new ImageLoader(this);
		
		// Keys must match those the launching screen put in; an absent string key yields null.
		Bundle data_bundl = this.getIntent().getExtras();
		detail_data = data_bundl.getParcelable("detail_data");
		from_type = data_bundl.getString("from_type");
		need_id = data_bundl.getString("need_id");
		member_id = data_bundl.getString("member_id");
		
		LinearLayout individual_detail_back = (LinearLayout) findViewById(R.id.individual_detail_back);
		individual_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscoverDetailIndividualActivity.this.finish();
			}
		});
		
		TextView individual_true_name_tv = (TextView) findViewById(R.id.individual_true_name_tv);
		TextView individual_service_type_tv = (TextView) findViewById(R.id.individual_service_type_tv);
		TextView individual_sex_tv = (TextView) findViewById(R.id.individual_sex_tv);
		TextView individual_age_tv = (TextView) findViewById(R.id.individual_age_tv);
		TextView individual_tel_tv = (TextView) findViewById(R.id.individual_tel_tv);
		
		ImageView i_add_logo_img = (ImageView) findViewById(R.id.i_add_logo_img);
		String merchant_portrait_photo = detail_data.getMerchant_portrait_photo();
		// Both null and empty paths skip loading, so the bare prefix URL is never requested for
		// the portrait.
		if (merchant_portrait_photo != null && !merchant_portrait_photo.equals("")) {
			imageLoader.DisplayImage(Utils.qiuniulink + merchant_portrait_photo, activity, i_add_logo_img);
		}
		
		String merchant_certificate_photo = detail_data.getMerchant_certificate_photo();
		// Comma-separated paths fill the eight fixed views in order; "x.png,y.png,z.png" fills
		// views one to three, and any entry past the eighth is skipped.
		if (merchant_certificate_photo != null && !merchant_certificate_photo.equals("")) {
			String[] imgs = merchant_certificate_photo.split(",");
	    	int index = 1;
	    	for (String img : imgs) {
	    		if (index == 1) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_one);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 2) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_two);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 3) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_three);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 4) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_four);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 5) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_five);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 6) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_six);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 7) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_seven);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		} else if (index == 8) {
	    			ImageView show_zhengshu_img = (ImageView) findViewById(R.id.i_show_zhengshu_img_eight);
	    			imageLoader.DisplayImage(Utils.qiuniulink + img, activity, show_zhengshu_img);
	    		}
	    		// Incremented for every entry so index tracks the 1-based position even past the
	    		// eighth view.
	    		index ++;
	    	}
	    }
		
		individual_true_name_tv.setText(detail_data.getTrue_name());
		individual_service_type_tv.setText(detail_data.getService_type());
		individual_tel_tv.setText(detail_data.getLink_tel());
		individual_sex_tv.setText(detail_data.getSex());
		individual_age_tv.setText(detail_data.getAge());
		
		// set bottom btn
		Button individual_choose_merchant_btn = (Button) findViewById(R.id.individual_choose_merchant_btn);
		// Any from_type other than "my_need" hides the button, leaving its listener unreachable.
		if (!from_type.equals("my_need")) {
			individual_choose_merchant_btn.setVisibility(View.GONE);
		}
		
		individual_choose_merchant_btn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View arg0) {
				// Non-cancelable progress dialog; only the handler's cancel calls dismiss it.
				final ProgressDialog dialog = ProgressDialog.show(DiscoverDetailIndividualActivity.this, null, "处理中...",true,false);
				
				// Built on the main thread inside onClick, so messages sent from the worker thread
				// are handled on the UI thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							dialog.cancel();
							Toast.makeText(DiscoverDetailIndividualActivity.this, "处理成功", Toast.LENGTH_LONG).show();
							DiscoverDetailIndividualActivity.this.finish();
							// A successful choice also closes the earlier screens of the flow
							// through their static instance fields.
							NeedApplyActivity.instance.finish();
							NeedDetailActivity.instance.finish();
							break;
						case 2:
							dialog.cancel();
							// Code 2 carries the server's own message under err_msg, so the toast
							// shows that text rather than a fixed one.
							Bundle b = msg.getData();
							Toast.makeText(DiscoverDetailIndividualActivity.this, b.getString("err_msg"), Toast.LENGTH_LONG).show();
							break;
						case 3:
							dialog.cancel();
							Toast.makeText(DiscoverDetailIndividualActivity.this, "网络错误", Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				// Worker thread for the network post; results reach the UI only as handler
				// messages 1, 2 or 3.
				new Thread() {
					@Override
					public void run() {
						try {
							Map<String, String> params = new HashMap<String, String>();
							params.put("need_id", need_id);
							params.put("id", member_id);
							params.put("merchant_id", detail_data.getId());
							JSONObject json = HttpRequestUtils.post("need/choose_merchant", params, DiscoverDetailIndividualActivity.this);
							
							if (json != null) {
								// A missing status key makes json.get throw, which the catch
								// reports as code 3.
								if (json.get("status").equals("success")) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									// Read only on a non-success status; if msg is absent, get
									// throws and the catch sends code 3 instead of code 2.
									String err_msg = json.get("msg").toString();
									Message msg = new Message();
									Bundle b = new Bundle();
									b.putString("err_msg", err_msg);
									msg.setData(b);
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							}
							
						} catch (JSONException e) {
							// Any JSON parse failure is reported to the user the same way as no
							// reply at all.
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		LinearLayout discover_detail_individual_tel_ll = (LinearLayout) findViewById(R.id.discover_detail_individual_tel_ll);
		discover_detail_individual_tel_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials immediately; the phone string is appended raw after the tel:
				// scheme.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+detail_data.getLink_tel()));   
				startActivity(intent);			
			}
		});
	}
}
