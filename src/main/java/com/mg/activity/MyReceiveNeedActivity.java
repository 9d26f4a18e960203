/*
 * Builds a bare screen whose body is a MyRecevieNeedView created in code and sized from the
 * display width, with a back view that closes the activity.
 */
package com.mg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mg.view.MyRecevieNeedView;

/**
 * The needs a merchant has taken on, shown in a MyRecevieNeedView.
 */
public class MyReceiveNeedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_receive_need_view);
		DisplayMetrics dm = new DisplayMetrics();
		// The full display width in pixels is read here and handed to the MyRecevieNeedView
		// constructor before the view is attached.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		//返回按钮
		LinearLayout my_recevie_need_back = (LinearLayout)this.findViewById(R.id.my_recevie_need_back);
		my_recevie_need_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				MyReceiveNeedActivity.this.finish();
			}
		});
		//主显示界面
		LinearLayout recevice_need_main_ll = (LinearLayout)this.findViewById(R.id.recevice_need_main_ll);
		// The view is built in code rather than inflated, then added into the placeholder layout
		// below.
		MyRecevieNeedView r_view = new MyRecevieNeedView(MyReceiveNeedActivity.this,mScreenWidth);
		recevice_need_main_ll.addView(r_view);
	}
}
