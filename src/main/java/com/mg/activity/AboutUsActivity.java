/*
 * Shows the about-us layout with no title bar, and a tap on the back view finishes the activity so
 * the user returns to the screen that started it.
 */
package com.mg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * About-us screen: static text and a back view.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_view);
		LinearLayout about_us_back = (LinearLayout)findViewById(R.id.about_us_back);
		about_us_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
