/*
 * Shows the first step of the merchant application: the back arrow closes the screen, and the
 * apply button opens a MerchantApplyChooseDialog.
 */
package com.mg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mg.view.MerchantApplyChooseDialog;

public class BecomeMerchantTep1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.become_merchant_tep1_view);
		ImageView become_merchant_tep1_back = (ImageView) findViewById(R.id.become_merchant_tep1_back);
		become_merchant_tep1_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button merchant_apply_btn = (Button) findViewById(R.id.merchant_apply_btn);
		merchant_apply_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A new dialog is built and shown on each press, with this activity as the
				// builder's context.
				MerchantApplyChooseDialog.Builder builder = new MerchantApplyChooseDialog.Builder(BecomeMerchantTep1Activity.this);
				builder.create().show();
			}
		});
	}

	
}
