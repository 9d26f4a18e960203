/*
 * Shows the payment-failed screen and, on creation, finishes any existing OrderPayActivity,
 * AppointmentActivity and NeedHomeActivity through their static instance fields, so going back
 * does not land in the failed payment flow. Its button opens OderActivtity.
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

public class PayFailActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_fail);

		LinearLayout  pay_fail_back_ll = (LinearLayout) findViewById(R.id.pay_fail_back_ll);
		pay_fail_back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each instance is checked for null because this screen can be reached without all three
		// screens having been created.
		if(OrderPayActivity.instance != null)
			OrderPayActivity.instance.finish();

		if(AppointmentActivity.instance!=null)
			AppointmentActivity.instance.finish();

		if(NeedHomeActivity.instance !=null)
			NeedHomeActivity.instance.finish();


		Button  pay_fail_back_order_btn  = (Button) findViewById(R.id.pay_fail_back_order_btn);
		pay_fail_back_order_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent  it = new Intent(PayFailActivity.this,OderActivtity.class);
				startActivity(it);
				// Finishing after starting OderActivtity keeps this failure screen out of the back
				// stack.
				finish();
			}
		});

	}

}
