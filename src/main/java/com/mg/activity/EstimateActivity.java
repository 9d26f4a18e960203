/*
 * Collects a one-to-five-star rating and a text review for an order, then posts them to the
 * server. onCreate reads order_id and member_id from the launching intent. It wires the star
 * images so that each tap updates pj_level and the label, and the submit button checks that the
 * text is not empty before calling pj_service. pj_service shows a progress dialog, posts the
 * fields from a worker thread and reports the outcome to a Handler on the UI thread, which closes
 * both screens on success or shows a toast otherwise.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimateActivity extends Activity {
	
	/**
	 * Sent as "level". It stays 1 if no star is tapped, and each star listener sets it to its own
	 * position, so it is always between 1 and 5.
	 */
	private Integer pj_level = 1;
	private String order_id = "";
	private String member_id = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.estimate_view);
		
		// Both ids are passed to the server unchanged as "order_id" and "member_id".
		order_id = this.getIntent().getStringExtra("order_id");
		member_id = this.getIntent().getStringExtra("member_id");
		
		final EditText service_pj_content_et = (EditText)findViewById(R.id.service_pj_content_et);
		LinearLayout estimate_back_ll = (LinearLayout)findViewById(R.id.estimate_back_ll);
		estimate_back_ll.setOnClickListener(new LinearLayout.OnClickListener(){

			@Override
			public void onClick(View v) {
				EstimateActivity.this.finish();
			}
		});
		
		final TextView service_pj_xing_num = (TextView)findViewById(R.id.service_pj_xing_num);
		
		final ImageView service_pj_xing1 = (ImageView)findViewById(R.id.service_pj_xing1);
		final ImageView service_pj_xing2 = (ImageView)findViewById(R.id.service_pj_xing2);
		final ImageView service_pj_xing3 = (ImageView)findViewById(R.id.service_pj_xing3);
		final ImageView service_pj_xing4 = (ImageView)findViewById(R.id.service_pj_xing4);
		final ImageView service_pj_xing5 = (ImageView)findViewById(R.id.service_pj_xing5);
		
		// Each of the five listeners fills every star up to and including the tapped one and
		// empties the rest; tapping the third star, for example, shows stars 1 to 3 with
		// pingjia_xing_c and stars 4 and 5 with pingjia_xing, sets pj_level to 3 and the label to
		// "3星".
		service_pj_xing1.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				service_pj_xing1.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing2.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing3.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing4.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing5.setImageResource(R.drawable.pingjia_xing);
				
				pj_level = 1;
				
				service_pj_xing_num.setText("1星");
			}
		});
		
		service_pj_xing2.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				service_pj_xing1.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing2.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing3.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing4.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing5.setImageResource(R.drawable.pingjia_xing);
				
				pj_level = 2;
				
				service_pj_xing_num.setText("2星");
			}
		});
		
		service_pj_xing3.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				service_pj_xing1.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing2.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing3.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing4.setImageResource(R.drawable.pingjia_xing);
				service_pj_xing5.setImageResource(R.drawable.pingjia_xing);
				
				pj_level = 3;
				
				service_pj_xing_num.setText("3星");
			}
		});
		
		service_pj_xing4.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				service_pj_xing1.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing2.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing3.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing4.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing5.setImageResource(R.drawable.pingjia_xing);
				
				pj_level = 4;
				
				service_pj_xing_num.setText("4星");
			}
		});
		
		service_pj_xing5.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				service_pj_xing1.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing2.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing3.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing4.setImageResource(R.drawable.pingjia_xing_c);
				service_pj_xing5.setImageResource(R.drawable.pingjia_xing_c);
				
				pj_level = 5;
				
				service_pj_xing_num.setText("5星");
			}
		});
		
		Button service_pj_submit_btn = (Button)findViewById(R.id.service_pj_submit_btn);
		service_pj_submit_btn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only an exactly empty text is refused with a toast; text made of spaces alone is
				// submitted as typed.
				content = service_pj_content_et.getText().toString();
				if(content.equals("")){
					Toast.makeText(EstimateActivity.this, "请填写评价内容", Toast.LENGTH_LONG).show();
				}else{
					pj_service(content);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void pj_service(final String content){
		// Indeterminate and not cancelable by the user, so it stays up until a result message
		// cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "提交中...", true, false);
		// Built on the UI thread that runs the click, so handleMessage runs there and may touch
		// views, while the worker thread only sends what codes: 1 for success, 2 for any other
		// outcome.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// On success the screen referenced by OrderDetailActivity.instance is finished
					// together with this one, so the user does not land back on the order just
					// rated.
					dialog.cancel();
					OrderDetailActivity.instance.finish();
					EstimateActivity.this.finish();
					Toast.makeText(EstimateActivity.this, "评价成功", Toast.LENGTH_LONG).show();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(EstimateActivity.this, "评价失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(EstimateActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(){

			@Override
			public void run() {
				
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("order_id", order_id);
					params.put("member_id", member_id);
					params.put("content", content);
					params.put("level", String.valueOf(pj_level));
					JSONObject json = HttpRequestUtils.post("order/estimate_order", params, EstimateActivity.this);
					// Success needs a non-null response whose "status" equals "success"; a missing
					// status throws JSONException, which the catch below reports as failure.
					if(json!=null && json.get("status").equals("success")){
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
			}
		}.start();
	}
}
