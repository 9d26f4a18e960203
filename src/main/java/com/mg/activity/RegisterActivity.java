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
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a phone number and an SMS code; an unknown number signs up in the same step.
 */
public class RegisterActivity extends Activity {
	/**
	 * code_btn requests a code; code_hui_btn takes its place while a request or countdown runs,
	 * and the handlers keep just one of the two visible.
	 */
	private Button code_btn,code_hui_btn;
	private EditText tel_et,msgcode_et;
	/**
	 * time_handler redraws the countdown (what 1) or resets it (what 2); notify_handler starts the
	 * countdown Timer when told a code was sent.
	 */
	private Handler time_handler,notify_handler;
	/**
	 * Seconds left before another code may be requested; decremented on the Timer thread and reset
	 * to 60 on the main thread.
	 */
	private Integer begin_time = 60;
	/**
	 * Kept in a field so onDestroy and the countdown's final tick can cancel it; null until the
	 * first code is sent.
	 */
	private Timer timer = null;

	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		tel_et = (EditText)findViewById(R.id.tel_et);
		msgcode_et = (EditText)findViewById(R.id.msgcode_et);
		code_btn = (Button)findViewById(R.id.get_code_btn);
		code_btn.setOnClickListener(new sendMsgOnClickIistener());
		code_hui_btn = (Button)findViewById(R.id.get_code_hui_btn);
		time_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// begin_time is decremented before this message is posted, so the first tick
					// after a send shows 59.
					code_hui_btn.setText("重新获取("+String.valueOf(begin_time)+")");
					break;
				case 2:
					// At zero the buttons swap back, the label is reset for the next send, and
					// begin_time returns to 60 so the next countdown starts fresh.
					code_hui_btn.setVisibility(View.GONE);
					code_btn.setVisibility(View.VISIBLE);
					code_hui_btn.setText("发送中...");
					begin_time = 60;
					break;
				}
			}
		};
		notify_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A new Timer is made for each successful send; the first tick comes one
					// second after scheduling and repeats every second. Example from 60: ticks 1
					// to 60 show 59 down to 0, and tick 61 finds begin_time at 0, posts what 2 and
					// cancels.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if(begin_time <= 0){
								Message msg = new Message();
								msg.what = 2;
								time_handler.sendMessage(msg);
								// Cancelling from inside run stops further ticks; the reset
								// message has already been queued.
								timer.cancel();
							}else{
								begin_time--;
								Message msg = new Message();
								msg.what = 1;
								time_handler.sendMessage(msg);
							}
						}
					}, 1000, 1000);
					break;
				}
			}
		};
		Button login_btn = (Button)findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input of only spaces counts as empty.
				final String tel = tel_et.getText().toString().trim();
				final String msgcode = msgcode_et.getText().toString().trim();
				if(tel.equals("")){
					Toast.makeText(RegisterActivity.this, "请先填写手机号", Toast.LENGTH_LONG).show();
					return;
				}
				if(msgcode.equals("")){
					Toast.makeText(RegisterActivity.this, "请填写验证码", Toast.LENGTH_LONG).show();
					return;
				}
				// The dialog is not cancelable, so it stays up until one of the handler cases
				// below cancels it.
				final ProgressDialog dialog = ProgressDialog.show(RegisterActivity.this, null, "登录中...", true, false);
				final Handler login_handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							dialog.cancel();
							Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
							// Result code 1 tells the calling activity that the login succeeded.
							setResult(1);
							finish();
							break;
						case 2:
							dialog.cancel();
							Bundle data = msg.getData();
							// Falls back to the default text when the message carries no "msg"
							// string.
							Toast.makeText(RegisterActivity.this, data.getString("msg","登录失败"), Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				new Thread(){
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tel", tel);
						params.put("msgcode", msgcode);
						try {
							// A null reply is reported as a network error; a reply whose status is
							// not "success" shows the server's "msg".
							JSONObject json = HttpRequestUtils.post("member/login", params,RegisterActivity.this);
							if(json != null){
								if(json.get("status").equals("success")){
									JSONObject rows = json.getJSONObject("rows");
									Map<String, String> info = new HashMap<String, String>();
									info.put("id", rows.getString("id"));
									info.put("tel", rows.getString("tel"));
									info.put("type", rows.getString("type"));
									// Member details are stored before the success message is
									// posted, so they are in place by the time this activity
									// returns its result.
									Utils.saveMemberInfo(info);
									Message msg = new Message();
									msg.what = 1;
									login_handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									Bundle data = new Bundle();
									data.putString("msg", json.get("msg").toString());
									msg.setData(data);
									login_handler.sendMessage(msg);
								}
							}else{
								Message msg = new Message();
								msg.what = 2;
								Bundle data = new Bundle();
								data.putString("msg", "网络异常");
								msg.setData(data);
								login_handler.sendMessage(msg);
							}
						}catch (JSONException e) {
							Message msg = new Message();
							msg.what = 2;
							Bundle data = new Bundle();
							data.putString("msg", "系统异常");
							msg.setData(data);
							login_handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The resend countdown ends with the screen.
		if(timer != null)timer.cancel();
	}

	@SuppressLint("HandlerLeak")
	private final class sendMsgOnClickIistener implements OnClickListener{
		@Override
		public void onClick(View v) {
			code_btn.setVisibility(View.GONE);
			code_hui_btn.setVisibility(View.VISIBLE);
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
						Message time_msg = new Message();
						time_msg.what = 1;
						notify_handler.sendMessage(time_msg);
						break;
					case 2:
						code_btn.setVisibility(View.VISIBLE);
						code_hui_btn.setVisibility(View.GONE);
						Toast.makeText(RegisterActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
			final String tel = tel_et.getText().toString().trim();
			// This check runs after the buttons were swapped, so this branch has to swap them
			// back.
			if(tel.equals("")){
				code_btn.setVisibility(View.VISIBLE);
				code_hui_btn.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this, "请先填写手机号", Toast.LENGTH_LONG).show();
			}else{
				new Thread(){
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tel", tel);
						try {
							JSONObject json = HttpRequestUtils.post("member/send_msg", params,RegisterActivity.this);
							if(json != null){
								// Only an explicit "failure" status counts as a failed send, and
								// any other status value starts the countdown; a reply with no
								// status throws and is reported as a failure.
								if(json.get("status").equals("failure")){
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}else{
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}catch (JSONException e) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}
}
