/*
 * Shows the installed app's version name, read from the package manager, under a back view that
 * closes the screen.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Version screen: shows the installed version name.
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		LinearLayout update_back = (LinearLayout)findViewById(R.id.update_back);
		update_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView update_version_tv = (TextView)findViewById(R.id.update_version_tv);
		try {
			// Looks up this app's own package with no flags; if the lookup throws, the label keeps
			// its text from the layout.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			update_version_tv.setText("当前版本：" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
