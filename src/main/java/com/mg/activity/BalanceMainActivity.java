/*
 * Displays the balance text received in the "balance" extra and makes each row of the layout open
 * another screen. The withdraw button passes that same balance text to the first withdraw step.
 * The other rows start their screens with no extras.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BalanceMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_main_view);

		// Read once and kept final, so the withdraw click forwards exactly the text shown. Nothing
		// here reloads it when the user returns to this screen.
		final String balance = this.getIntent().getStringExtra("balance");

		TextView balance_tv = (TextView) findViewById(R.id.balance_tv);
		balance_tv.setText(balance);

		// 返回
		LinearLayout balance_main_back_ll = (LinearLayout) findViewById(R.id.balance_main_back_ll);
		balance_main_back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only finishes this screen and sets no result.
				BalanceMainActivity.this.finish();
			}
		});

		// 立即提现
		Button balance_withdraw_btn = (Button) findViewById(R.id.balance_withdraw_btn);
		balance_withdraw_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BalanceMainActivity.this,
						BalanceWithdrawApplyTep1Activity.class);
				// The balance is forwarded as the same string that was received, without being
				// parsed.
				it.putExtra("balance", balance);
				BalanceMainActivity.this.startActivity(it);
			}
		});

		// 提现密码修改
		RelativeLayout balance_reset_password_rl = (RelativeLayout) findViewById(R.id.balance_reset_password_rl);
		balance_reset_password_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BalanceMainActivity.this,
						BalanceResetPasswordActivity.class);
				// These screens receive no extras from here, not even the balance.
				BalanceMainActivity.this.startActivity(it);
			}
		});

		// 余额变动记录
		RelativeLayout balance_change_recode_rl = (RelativeLayout) findViewById(R.id.balance_change_recode_rl);
		balance_change_recode_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BalanceMainActivity.this,
						BalanceChangeActivity.class);
				BalanceMainActivity.this.startActivity(it);
			}
		});

		// 积分变动记录
		RelativeLayout jf_change_recode_rl = (RelativeLayout) findViewById(R.id.jf_change_recode_rl);
		jf_change_recode_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BalanceMainActivity.this,
						MemberJfActivity.class);
				BalanceMainActivity.this.startActivity(it);
			}
		});

		// 提现记录
		RelativeLayout balance_withdraw_recode_rl = (RelativeLayout) findViewById(R.id.balance_withdraw_recode_rl);
		balance_withdraw_recode_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BalanceMainActivity.this,
						WithdrawActivity.class);
				BalanceMainActivity.this.startActivity(it);
			}
		});

	}
}
