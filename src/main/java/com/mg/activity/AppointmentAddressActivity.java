/*
 * Lets the user type the detail of the service address. It shows the service area passed in as
 * "service_address" and prefills the detail from "detail_address". On confirm it returns both
 * under result code 2, which AppointmentActivity's onActivityResult reads.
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
import android.widget.TextView;

public class AppointmentAddressActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_address_view);
		LinearLayout appointment_address_back=(LinearLayout)findViewById(R.id.appointment_address_back);
		appointment_address_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointmentAddressActivity.this.finish();
			}
		});
		Intent intent=getIntent();
		final String service_address=intent.getStringExtra("service_address");
		String detail_address=intent.getStringExtra("detail_address");
		TextView tv=(TextView)findViewById(R.id.appointment_service_address);
		tv.setText(service_address);
		final EditText et=(EditText)findViewById(R.id.appointment_service_address_detail);
		// The caller passes its detail_address field, which starts as ""; a null extra would throw
		// here.
		if(!detail_address.equals("")){
			et.setText(detail_address);
		}
		Button btn=(Button)findViewById(R.id.sure_address);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(AppointmentAddressActivity.this,AppointmentActivity.class);
				it.putExtra("address_str", service_address);
				it.putExtra("address_str_detail", et.getText().toString());
				// Result code 2 is the one AppointmentActivity tests for. The back button finishes
				// without a result, which that screen ignores as RESULT_CANCELED.
				setResult(2, it);
				AppointmentAddressActivity.this.finish();
			}
		});
	}
}
