/*
 * Collects feedback text and posts it, with the stored member id or an empty string, to
 * "member/feedback" on a worker thread. A non-cancelable progress dialog covers the request, and a
 * main-thread Handler closes it. On success (what 1) the handler finishes the screen; otherwise
 * (what 2) it shows the server's message, a network error or a system error.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: sends the text to "member/feedback", with the member's id when logged in.
 */
public class SendMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_msg);
		LinearLayout send_msg_back = (LinearLayout)findViewById(R.id.send_msg_back);
		send_msg_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText feedback_content_et = (EditText)findViewById(R.id.feedback_content_et);
		Button send_msg_back_btn = (Button)findViewById(R.id.send_msg_back_btn);
		send_msg_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only feedback is refused before any request
				// is made.
				String content = feedback_content_et.getText().toString().trim();
				if(content.equals("")){
					Toast.makeText(SendMsgActivity.this, "请填写反馈内容", Toast.LENGTH_LONG).show();
				}else{
					send(content);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void send(final String content){
		// Created on the main thread before the worker starts; each branch of the worker posts a
		// message whose handling cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "提交中...", true, false);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					Toast.makeText(SendMsgActivity.this, "反馈已发送", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					dialog.cancel();
					Bundle data = msg.getData();
					Toast.makeText(SendMsgActivity.this, data.getString("msg","发送失败"), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				// Read on the worker thread; with no stored id, an empty member_id is sent instead
				// of null, so the parameter is still present.
				String member_id = Utils.getMemberInfo().get("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_id", member_id == null ? "" : member_id);
				params.put("content", content);
				try {
					JSONObject json = HttpRequestUtils.post("member/feedback", params, SendMsgActivity.this);
					if(json != null){
						// Only "success" closes the screen; any other status shows the "msg" field
						// from the reply.
						if(json.get("status").equals("success")){
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							Bundle data = new Bundle();
							// If the reply has no "msg" key, json.get throws, and the catch below
							// reports a system error instead.
							data.putString("msg", json.get("msg").toString());
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("msg", "网络异常");
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putString("msg", "系统异常");
					msg.setData(data);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
