/*
 * Collects an appeal reason for an order and posts it to the server. Submit checks that the text
 * is non-empty, finishes the static OrderDetailActivity instance and calls updateOrder.
 * updateOrder shows a blocking progress dialog and, on a background thread, posts order_id,
 * member_id, status "appeal" and the text as remark. A Handler created on the UI thread then
 * dismisses the dialog and shows the outcome.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealActivity extends Activity {

	private String order_id = "";
	private String member_id = "";
	/**
	 * Set on the UI thread before updateOrder starts the thread that reads it.
	 */
	private String content = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appeal_view);
		order_id = getIntent().getStringExtra("order_id");
		member_id = getIntent().getStringExtra("member_id");
		final EditText appeal_content_et = (EditText) findViewById(R.id.appeal_content_et);
		LinearLayout appeal_back_ll = (LinearLayout) findViewById(R.id.appeal_back_ll);
		appeal_back_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			} 
		});

		Button appeal_submit_btn = (Button) findViewById(R.id.appeal_submit_btn);
		appeal_submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = appeal_content_et.getText().toString();
				if(content.equals("")){
					Toast.makeText(AppealActivity.this, "请填写申诉的缘由", Toast.LENGTH_LONG).show();
				}else{
					// The order detail screen is closed before the request is sent, whatever its
					// outcome.
					OrderDetailActivity.instance.finish();
					updateOrder();
				}
			}
		});

	}
	
	@SuppressLint("HandlerLeak")
	private void updateOrder() {
		// The dialog is indeterminate and not cancelable, so the screen stays blocked until the
		// handler cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null,"申诉中...", true, false);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only success finishes this screen; on failure it stays open with the text kept,
				// so the user can submit again.
				case 1:
					dialog.cancel();
					finish();
					Toast.makeText(AppealActivity.this, "申诉成功", Toast.LENGTH_LONG).show();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(AppealActivity.this, "申诉失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(AppealActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("order_id", order_id);
					params.put("member_id", member_id);
					params.put("status", "appeal");
					params.put("remark", content);
					JSONObject json = HttpRequestUtils.post("order/update_order_status", params,AppealActivity.this);
					// A null response or any status other than "success" counts as failure.
					if (json != null&& json.get("status").equals("success")) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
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
