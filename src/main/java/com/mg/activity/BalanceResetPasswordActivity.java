/*
 * Lets a member set a new payment password after confirming a phone number with an SMS code.
 * Tapping the send-code button swaps in a second button and posts the phone number to
 * member/send_msg on a worker thread. On success, notify_handler starts a Timer that lowers
 * begin_time once a second and tells time_handler to relabel that button. When begin_time reaches
 * zero, time_handler restores the send button and resets begin_time. The submit button posts
 * member id, code, new password and phone to member/update_pay_word on another thread, and the
 * result returns to the main thread as a Message.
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResetPasswordActivity extends Activity {
	/**
	 * The two buttons swap places by visibility: code_btn starts a send, and code_hui_btn replaces
	 * it while a send or countdown is running.
	 */
	private Button code_btn,code_hui_btn;
	private Handler time_handler,notify_handler;
	/**
	 * Seconds left in the resend countdown. It is decremented on the Timer thread and read on the
	 * main thread through time_handler.
	 */
	private Integer begin_time = 60;
	private Timer timer = null;
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_reset_password_view);
		LinearLayout balance_main_back = (LinearLayout)findViewById(R.id.balance_main_back);
		balance_main_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final EditText et = (EditText)findViewById(R.id.paypw_tel_et);
		code_btn = (Button)findViewById(R.id.paypw_get_code_btn);
		code_btn.setOnClickListener(new sendMsgOnClickIistener());
		code_hui_btn = (Button)findViewById(R.id.paypw_get_code_hui_btn);
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
		// what 1 relabels the button with the seconds left; what 2 ends the countdown.
		time_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					code_hui_btn.setText("重新获取("+String.valueOf(begin_time)+")");
					break;
				case 2:
					code_hui_btn.setVisibility(View.GONE);
					code_btn.setVisibility(View.VISIBLE);
					code_hui_btn.setText("发送中...");
					// Restored so the next successful send counts down from the full 60 again.
					begin_time = 60;
					break;
				}
			}
		};
		// Only reached from the send-code handler after the server accepted the send, so the
		// countdown starts only on success.
		notify_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// counts the resend delay down once per second
					timer = new Timer();
					// The first tick comes after 1000 ms, then one every 1000 ms. From 60, sixty
					// ticks bring begin_time to 0 with the label showing 0, and the 61st tick
					// sends what 2 and cancels. The send button therefore returns about 61 seconds
					// after success.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the Timer's own thread, so it changes no views
							// itself and only posts messages to time_handler.
							if(begin_time <= 0){
								Message msg = new Message();
								msg.what = 2;
								time_handler.sendMessage(msg);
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
		Button update_pay_pw_btn = (Button)findViewById(R.id.update_pay_pw_btn);
		update_pay_pw_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the inputs are checked, so the empty-input branch
				// below has to cancel it itself.
				final ProgressDialog dialog = ProgressDialog.show(BalanceResetPasswordActivity.this, null, "提交中...", true, false);
				// Runs on the UI thread. what 1 closes the screen after a success toast; what 2
				// shows the text under "msg".
				final Handler update_hanlder = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							dialog.cancel();
							Toast.makeText(BalanceResetPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
							finish();
							break;
						case 2:
							dialog.cancel();
							Bundle data = msg.getData();
							// The default text is used when the Bundle carries no "msg" entry.
							Toast.makeText(BalanceResetPasswordActivity.this, data.getString("msg","修改失败"), Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				final EditText paypw_pay_password_et = (EditText)findViewById(R.id.paypw_pay_password_et);
				final EditText msg_et = (EditText)findViewById(R.id.paypw_msgcode_et);
				final String member_id = Utils.getMemberInfo().get("id");
				final String msgcode = msg_et.getText().toString().trim();
				final String new_pay_password = paypw_pay_password_et.getText().toString().trim();
				final String tel = et.getText().toString().trim();
				// All four values are trimmed first, so input made only of spaces counts as empty
				// and no request is sent.
				if(member_id.equals("") || msgcode.equals("") || new_pay_password.equals("") || tel.equals("")){
					dialog.cancel();
					Toast.makeText(BalanceResetPasswordActivity.this, "请将页面的信息填写完整", Toast.LENGTH_LONG).show();
				}else{
					new Thread(){
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("member_id", member_id);
							params.put("new_pay_password", new_pay_password);
							params.put("msgcode", msgcode);
							params.put("tel", tel);
							try {
								// A null result is turned into a failure message with a
								// network-error text below.
								JSONObject json = HttpRequestUtils.post("member/update_pay_word", params,BalanceResetPasswordActivity.this);
								if(json != null){
									// Only the exact status "failure" counts as failure, and any
									// other status value is treated as success. A missing status
									// or msg key makes get throw JSONException, which is handled
									// below.
									if(json.get("status").equals("failure")){
										Message msg = new Message();
										msg.what = 2;
										Bundle data = new Bundle();
										data.putString("msg", json.get("msg").toString());
										msg.setData(data);
										update_hanlder.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = 1;
										update_hanlder.sendMessage(msg);
									}
								}else{
									Message msg = new Message();
									msg.what = 2;
									Bundle data = new Bundle();
									data.putString("msg", "网络异常");
									msg.setData(data);
									update_hanlder.sendMessage(msg);
								}
							}catch (JSONException e) {
								Message msg = new Message();
								msg.what = 2;
								Bundle data = new Bundle();
								data.putString("msg", "系统异常");
								msg.setData(data);
								update_hanlder.sendMessage(msg);
								e.printStackTrace();
							}
						}
					}.start();
				}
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
			// The buttons swap at once so the send button cannot be tapped again while the request
			// runs. The empty-phone and failure paths swap them back.
			code_btn.setVisibility(View.GONE);
			code_hui_btn.setVisibility(View.VISIBLE);
			// Created on the UI thread by onClick. what 1 confirms the send and starts the
			// countdown through notify_handler; what 2 restores the send button.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						Toast.makeText(BalanceResetPasswordActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
						Message time_msg = new Message();
						time_msg.what = 1;
						notify_handler.sendMessage(time_msg);
						break;
					case 2:
						code_btn.setVisibility(View.VISIBLE);
						code_hui_btn.setVisibility(View.GONE);
						Toast.makeText(BalanceResetPasswordActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
			// The phone field is looked up again here; the value is trimmed, so blank input counts
			// as empty.
			EditText et = (EditText)findViewById(R.id.paypw_tel_et);
			final String tel = et.getText().toString().trim();
			if(tel.equals("")){
				code_btn.setVisibility(View.VISIBLE);
				code_hui_btn.setVisibility(View.GONE);
				Toast.makeText(BalanceResetPasswordActivity.this, "请先填写手机号", Toast.LENGTH_LONG).show();
			}else{
				new Thread(){
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tel", tel);
						try {
							JSONObject json = HttpRequestUtils.post("member/send_msg", params,BalanceResetPasswordActivity.this);
							if(json != null){
								// The same status rule applies as on submit. The server's msg text
								// is not shown for a failed send.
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
