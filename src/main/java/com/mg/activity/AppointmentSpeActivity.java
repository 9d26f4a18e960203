/*
 * Lets the user pick a count for each spec of a service and hands the selection back. It builds a
 * ListView in code from the "spes" bundle, with one row map per spec, and shows the caller's total
 * in price_count_tv. The confirm row gathers every row whose count is not "0" into choosed_spes.
 * It returns them together with the shown total under result code 1, which AppointmentActivity
 * reads in onActivityResult.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.entity.ServiceChoosedSpe;
import com.mg.entity.ServiceSpe;
import com.mg.utils.ServiceSpeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointmentSpeActivity extends Activity {
	/**
	 * Built again on each confirm click and null until the first one.
	 */
	private ArrayList<ServiceChoosedSpe> choosed_spes;
	private String service_pay_type;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_spe_view);
		LinearLayout appointment_spe_back=(LinearLayout)findViewById(R.id.appointment_spe_back);
		appointment_spe_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointmentSpeActivity.this.finish();
			}
		});
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("data_bundle");
		ArrayList<ServiceSpe> serviceSpes=bundle.getParcelableArrayList("spes");
		String price_count=bundle.getString("price_count");
		service_pay_type=bundle.getString("service_pay_type");
		final TextView price_count_tv=(TextView)findViewById(R.id.spe_price_count_tv);
		price_count_tv.setText(price_count);
		LinearLayout main_ll=(LinearLayout)findViewById(R.id.spe_list_ll);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final ListView list_v=new ListView(this);
		list_v.setLayoutParams(params);
		main_ll.addView(list_v);
		List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
		// Each row map holds name, price, count, pay type and id under the keys the confirm
		// handler reads back. The count is the one AppointmentActivity merged into the spec before
		// opening this screen.
		if(serviceSpes.size()>0){
			for(int i=0;i<serviceSpes.size();i++){
				HashMap<String,Object> map=new HashMap<String,Object>();
				ServiceSpe serviceSpe=serviceSpes.get(i);
				map.put("spe_name_tv", serviceSpe.getName());
				map.put("spe_price_tv", serviceSpe.getPrice());
				map.put("spe_count_tv", serviceSpe.getCount());
				map.put("service_pay_type", service_pay_type);
				map.put("id", serviceSpe.getId());
				data.add(map);
			}
		}
		ServiceSpeAdapter adapter=new ServiceSpeAdapter(this, data);
		list_v.setAdapter(adapter);
		LinearLayout sure_spe_ll=(LinearLayout)findViewById(R.id.sure_spe_ll);
		sure_spe_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rows keep their counts in the adapter's data, so every item is read by its
				// position, also the ones scrolled out of sight.
				Integer childcount=list_v.getCount();
				if (childcount>0) {
					choosed_spes=new ArrayList<ServiceChoosedSpe>();
					for(int i=0;i<childcount;i++){
						ServiceChoosedSpe serviceChoosedSpe=new ServiceChoosedSpe();
						HashMap<String,Object> data=(HashMap<String, Object>)list_v.getItemAtPosition(i);
						// Rows whose count is "0" are left out, so if every count is zero an empty
						// list goes back.
						if(!data.get("spe_count_tv").toString().equals("0")){
							serviceChoosedSpe.setName(data.get("spe_name_tv").toString());
							serviceChoosedSpe.setPrice(data.get("spe_price_tv").toString());
							serviceChoosedSpe.setId(data.get("id").toString());
							serviceChoosedSpe.setCount(data.get("spe_count_tv").toString());
							choosed_spes.add(serviceChoosedSpe);
						}
					}
				}else{
					// With no rows at all, the screen stays open and returns nothing.
					return;
				}
				Intent it=new Intent(AppointmentSpeActivity.this,AppointmentActivity.class);
				Bundle bd=new Bundle();
				bd.putParcelableArrayList("choosed_spes", choosed_spes);
				// The total returned is whatever price_count_tv shows at the moment of the click;
				// AppointmentActivity then rounds it to two decimals.
				bd.putString("price_count", price_count_tv.getText().toString());
				it.putExtra("spe_data_bundle", bd);
				setResult(1, it);
				AppointmentSpeActivity.this.finish();
			}
		});
		
	}
}
