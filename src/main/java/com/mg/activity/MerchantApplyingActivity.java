/*
 * Shows a pending merchant application with its date and type, both read from the launching
 * Intent's extras.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class MerchantApplyingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.merchant_applying_view);
		
		Intent it = getIntent();
		Bundle data = it.getExtras();
		String identification_type = data.getString("identification_type");
		String apply_date = data.getString("apply_date");
		
		TextView merchant_apply_date_tv = (TextView)this.findViewById(R.id.merchant_apply_date_tv);
		// The date is joined directly to the fixed prefix, so a missing apply_date shows as the
		// text null.
		merchant_apply_date_tv.setText("您已于"+apply_date);
		
		TextView merchant_apply_type_tv = (TextView)this.findViewById(R.id.merchant_apply_type_tv);
		// Types other than individual and company keep the layout's default text.
		if(identification_type.equals("individual")){
			merchant_apply_type_tv.setText("提交申请成为『个体商户』");
		}
		if(identification_type.equals("company")){
			merchant_apply_type_tv.setText("提交申请成为『企业商户』");
		}
		
	}

}
