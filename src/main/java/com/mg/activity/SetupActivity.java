/*
 * Settings screen whose buttons open the update or about pages, place a call, or finish with a
 * result code the caller can read: 3 for going back and 1 after logging out.
 */
package com.mg.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mg.utils.Utils;

public class SetupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
		// 设置-->返回事件
		LinearLayout setup_back = (LinearLayout) findViewById(R.id.setup_back);
		setup_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 3 tells the caller the user simply left settings, as distinct from
				// code 1 returned by logout below.
				setResult(3);
				finish();
			}
		});
		// 设置-->检查版本更新
		RelativeLayout setup_check_update = (RelativeLayout) findViewById(R.id.setup_check_update);
		setup_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(SetupActivity.this, UpdateActivity.class);
				startActivity(it);
			}
		});
		// 设置 --> 关于我们
		RelativeLayout setup_about_us_rl = (RelativeLayout) findViewById(R.id.setup_about_us_rl);
		setup_about_us_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(SetupActivity.this, AboutUsActivity.class);
				startActivity(it);
			}
		});
		// 登出
		Button login_out_btn = (Button) findViewById(R.id.login_out_btn);
		login_out_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Member info is deleted before finishing, so the caller sees the logged-out state
				// when it handles result 1. The intent only carries that code back and is not
				// started here.
				Utils.deleteMemberInfo();
				Intent it = new Intent(SetupActivity.this, MainActivity.class);
				setResult(1, it);
				finish();
			}
		});
		// 联系客服电话
		final TextView setup_kefu_tel_tv = (TextView) findViewById(R.id.setup_kefu_tel_tv);
		RelativeLayout setup_tel_rl = (RelativeLayout) findViewById(R.id.setup_tel_rl);
		setup_tel_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the text view at click time, so whatever the layout
				// shows is the number that gets called.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ setup_kefu_tel_tv.getText()));
				startActivity(intent);
			}
		});
	}
}
