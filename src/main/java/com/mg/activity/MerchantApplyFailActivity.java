/*
 * Shows why a merchant application was rejected, taking the reason from the required "remark"
 * extra, and offers a button that starts the application over at BecomeMerchantTep1Activity.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MerchantApplyFailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.merchant_apply_fail_view);
		
		Intent it = getIntent();
		String remark = it.getExtras().getString("remark");
		
		TextView merchant_apply_fail_remark = (TextView)this.findViewById(R.id.merchant_apply_fail_remark);
		merchant_apply_fail_remark.setText(remark);
		
		//重新申请
		Button button = (Button) findViewById(R.id.merchant_reapply_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so pressing back from the first step returns here.
				Intent it = new Intent(MerchantApplyFailActivity.this, BecomeMerchantTep1Activity.class);
				startActivity(it);
			}	
		});
	}

}
