/*
 * First step of a withdrawal. It shows the current balance as a hint, collects an amount and an
 * account number, and passes both as extras to step 2. It also stores itself in the static
 * instance field so step 2 can close it after submitting.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BalanceWithdrawApplyTep1Activity extends Activity {
	/**
	 * Set in onCreate and read by step 2, which calls finish on it once the payment password is
	 * entered.
	 */
	public static Activity instance = null;
	private String balance = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_withdraw_apply_tep1_view);
		// The balance arrives from the calling screen as a string extra and is only shown in the
		// amount field's hint.
		balance = getIntent().getStringExtra("balance");
		instance = this;
		LinearLayout balance_tep1_back = (LinearLayout)findViewById(R.id.balance_tep1_back);
		balance_tep1_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText balance_withdraw_tep1_money_et = (EditText)findViewById(R.id.balance_withdraw_tep1_money_et);
		balance_withdraw_tep1_money_et.setHint("当前余额是"+balance+"元");
		final EditText balance_withdraw_tep1_number_et = (EditText)findViewById(R.id.balance_withdraw_tep1_number_et);
		Button balance_withdraw_tep1_next_btn = (Button)findViewById(R.id.balance_withdraw_tep1_next_btn);
		balance_withdraw_tep1_next_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is neither trimmed nor parsed as a number. Only emptiness is checked,
				// so step 2 receives exactly what was typed.
				final String money = balance_withdraw_tep1_money_et.getText().toString();
				final String number = balance_withdraw_tep1_number_et.getText().toString();
				if(money.equals("") || number.equals("")){
					Toast.makeText(BalanceWithdrawApplyTep1Activity.this, "请将信息填写完整", Toast.LENGTH_LONG).show();
				}else{
					Intent it = new Intent(BalanceWithdrawApplyTep1Activity.this,BalanceWithdrawApplyTep2Activity.class);
					it.putExtra("money", money);
					it.putExtra("number", number);
					// This screen is not finished here and stays below step 2 until step 2 closes
					// it.
					startActivity(it);
				}
			}
		});
	}
}
