package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mg.utils.LocationApplication;
import com.mg.utils.LocationService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that waits, gets one location fix and passes its city to EntranceActivity.
 */
@SuppressLint("HandlerLeak")
public class LoadActivity extends Activity {
	
	private LocationService locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout ly = new LinearLayout(this);
		setContentView(ly);
	    ly.setBackgroundResource(R.drawable.loading);
	    
	    final Handler hd = new Handler(){

			public void handleMessage(Message msg) {
				   // Must match the what value the timer task sends below.
				   if(msg.what == 4659){
						locationService = ((LocationApplication) getApplication()).locationService;
					    locationService.registerListener(new BDLocationListener(){

							@Override
							public void onReceiveLocation(BDLocation location) {
								// Fixes that are null or of type TypeServerError are ignored. The
								// listener stays registered and waits for the next fix.
								if (location != null && location.getLocType() != BDLocation.TypeServerError) {
						            // A failed fix has no city: an empty one keeps the screens' defaults.
						            String city = location.getCity() != null ? location.getCity() : "";
						            // Stopped and unregistered from the application's service before
						            // navigating, so later fixes do not launch EntranceActivity again.
						            locationService.stop();
						            locationService.unregisterListener(this);
						            Intent it = new Intent(LoadActivity.this, EntranceActivity.class);
						            it.putExtra("city", city);
									startActivity(it);
									LoadActivity.this.finish();
						        }
							}});
					    locationService.start();
				   }
			 }
		};
		
		// Fires once after 3000 ms on the Timer's own thread, which then ends. The work is posted
		// through the handler so that it runs on the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				timer.cancel();
				Message msg = new Message();
				msg.what = 4659;
				hd.sendMessage(msg);
			}},
		3000);
	}
}
