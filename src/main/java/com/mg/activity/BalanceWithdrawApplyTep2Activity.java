/*
 * Second withdrawal step. It shows the amount and account number passed from step 1 and asks for
 * the payment password. It posts money, member id, account and password to member/apply_withdraw
 * on a worker thread. The result comes back to the main thread as a Message: what 1 closes the
 * screen with a success toast, and what 2 keeps it open with a failure toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceWithdrawApplyTep2Activity extends Activity {
	/**
	 * These are fields so the worker thread in applyWithdraw can read them. pay_pwd is refreshed
	 * on each submit tap before the request starts.
	 */
	private String money = "",number = "",member_id = "",pay_pwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_withdraw_apply_tep2_view);
		money = getIntent().getStringExtra("money");
		number = getIntent().getStringExtra("number");
		member_id = Utils.getMemberInfo().get("id");
		LinearLayout balance_main_tep2_back = (LinearLayout)findViewById(R.id.balance_main_tep2_back);
		balance_main_tep2_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView balance_withdraw_tep2_money_tv = (TextView)findViewById(R.id.balance_withdraw_tep2_money_tv);
		balance_withdraw_tep2_money_tv.setText(money);
		TextView balance_withdraw_tep2_number_tv = (TextView)findViewById(R.id.balance_withdraw_tep2_number_tv);
		balance_withdraw_tep2_number_tv.setText(number);
		final EditText balance_withdraw_tep2_ppwd_et = (EditText)findViewById(R.id.balance_withdraw_tep2_ppwd_et);
		Button balance_withdraw_tep2_submit_btn = (Button)findViewById(R.id.balance_withdraw_tep2_submit_btn);
		balance_withdraw_tep2_submit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_pwd = balance_withdraw_tep2_ppwd_et.getText().toString();
				if(pay_pwd.equals("")){
					Toast.makeText(BalanceWithdrawApplyTep2Activity.this, "请输入支付密码", Toast.LENGTH_LONG).show();
				}else{
					// Step 1 is closed before the request runs, so after success or failure, back
					// skips past it. This relies on step 1 having set instance when it started
					// this screen.
					BalanceWithdrawApplyTep1Activity.instance.finish();
					applyWithdraw();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak") private void applyWithdraw(){
		// The final false makes the dialog non-cancelable, so it stays until one of the handler
		// cases cancels it.
		final ProgressDialog dialog = ProgressDialog.show(BalanceWithdrawApplyTep2Activity.this, null, "处理中...", true, false);
		// Created on the UI thread by the submit click, so finish and the toasts run there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					finish();
					Toast.makeText(BalanceWithdrawApplyTep2Activity.this, "处理成功", Toast.LENGTH_LONG).show();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(BalanceWithdrawApplyTep2Activity.this, "处理失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(BalanceWithdrawApplyTep2Activity.this, "网络异常", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("money", money);
					params.put("member_id", member_id);
					// The account number typed in step 1 is sent under the key "account".
					params.put("account", number);
					params.put("pay_pwd", pay_pwd);
					JSONObject json = HttpRequestUtils.post("member/apply_withdraw", params,BalanceWithdrawApplyTep2Activity.this);
					if(json != null){
						// Only the exact status "success" counts as success; any other value is
						// failure, the reverse of the rule on the password-reset screen.
						if(json.get("status").equals("success")){
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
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
