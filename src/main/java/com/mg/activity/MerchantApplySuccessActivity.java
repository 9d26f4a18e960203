/*
 * Confirms a merchant application and chooses the message from the required "identification_type"
 * extra.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class MerchantApplySuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.merchant_apply_success_view);
		
		Intent it = getIntent();
		String identification_type = it.getExtras().getString("identification_type");
		
		TextView merchant_apply_success_type_tv = (TextView)this.findViewById(R.id.merchant_apply_success_type_tv);
		// Only individual and company change the text; any other type keeps the layout's text, and
		// a missing extra fails on equals.
		if(identification_type.equals("individual")){
			merchant_apply_success_type_tv.setText("您已成为『个体商户』");
		}
		if(identification_type.equals("company")){
			merchant_apply_success_type_tv.setText("您已成为『企业商户』");
		}
		
	}

}
