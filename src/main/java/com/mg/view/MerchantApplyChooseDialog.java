/*
 * Builds, in code, a dialog in which the user picks individual or company merchant type and then
 * moves on to the matching application screen. Builder.create lays out a prompt row and two
 * selectable option rows, then adds a cancel/next bar from getBottom. The option rows' click
 * listeners and the next button share the builder's individual and company flags. The rows act as
 * a toggle pair, so at most one flag is true, and next launches the screen for whichever flag is
 * set. When a type is chosen, next casts the context to BecomeMerchantTep1Activity, so the builder
 * needs that activity as its context.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mg.activity.BecomeMerchantCompanyActivtiy;
import com.mg.activity.BecomeMerchantIndividualActivtiy;
import com.mg.activity.BecomeMerchantTep1Activity;
import com.mg.activity.R;
import com.mg.utils.Utils;

public class MerchantApplyChooseDialog extends Dialog {

	public MerchantApplyChooseDialog(Context context) {
		super(context);
	}
	
	/**
	 * Builder.create uses this constructor with R.style.Dialog.
	 */
	public MerchantApplyChooseDialog(Context context,int theme){
		super(context,theme);
	}
	
	@SuppressLint("ResourceAsColor")
	public static class Builder{
		
		/**
		 * Selection state read and written by the row listeners and read by the next button; both
		 * start unchosen.
		 */
		Boolean individual = false;
		Boolean company = false;
		
		Context context;
		
		public Builder(Context context){
			this.context = context;
		}
		
		public MerchantApplyChooseDialog create(){
			
			final MerchantApplyChooseDialog dialog = new MerchantApplyChooseDialog(context,R.style.Dialog);
			
			dialog.getWindow().setGravity(Gravity.CENTER);
			
			//主界面LinearLayout
			LinearLayout main_ll = new LinearLayout(context);
			main_ll.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView sv = new ScrollView(context);
			// A 300dp-wide white scroll area, converted to pixels by Utils.dip2px; its height
			// follows its content.
			LayoutParams sv_params = new LayoutParams(Utils.dip2px(context, 300), LayoutParams.WRAP_CONTENT);
			sv.setLayoutParams(sv_params);
			sv.setBackgroundColor(Color.WHITE);
			main_ll.addView(sv);
			
			LinearLayout sv_child_ll = new LinearLayout(context);
			LayoutParams sv_child_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The 15dp left margin indents every row inside the scroll area.
			sv_child_params.setMargins(Utils.dip2px(context, 15), 0, 0, 0);
			sv_child_ll.setOrientation(LinearLayout.VERTICAL);
			sv_child_ll.setLayoutParams(sv_child_params);
			sv.addView(sv_child_ll);
			
			// A 50dp header row holding the prompt text, followed by a 1dp divider.
			LinearLayout frist_ll = new LinearLayout(context);
			frist_ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50)));
			frist_ll.setOrientation(LinearLayout.HORIZONTAL);
			frist_ll.setGravity(Gravity.CENTER);
			sv_child_ll.addView(frist_ll);
			
			TextView frist_tv = new TextView(context);
			frist_tv.setText("申请成为");
			frist_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			frist_tv.setTextColor(context.getResources().getColor(R.color._434a59));
			frist_ll.addView(frist_tv, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			LinearLayout frist_line_ll = new LinearLayout(context);
			frist_line_ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1)));
			frist_line_ll.setBackgroundResource(R.color._e5e5e5);
			sv_child_ll.addView(frist_line_ll);
			
			
			final LinearLayout second_ll = new LinearLayout(context);
			second_ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 45)));
			second_ll.setOrientation(LinearLayout.HORIZONTAL);
			second_ll.setGravity(Gravity.CENTER);
			// Toggles the individual choice. Example: with company chosen, a tap shows the chosen
			// icon on 1100, resets icon 1101 and the company flag, then sets individual; a second
			// tap, with individual true, only clears it.
			second_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The parent is sv_child_ll, which holds both option rows, so lookups by ids
					// 1100 and 1101 reach the icon in either row.
					LinearLayout t_ll = (LinearLayout) second_ll.getParent();
					ImageView t_gr_iv = (ImageView) t_ll.findViewById(1100);
					
					if(individual == false){
						t_gr_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_choosed));
						
						ImageView s_iv = (ImageView) t_ll.findViewById(1101);
						if(company == true){
							s_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
							company = false;
						}
						individual = true;
					}else{
						if(individual == true){
							t_gr_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
							individual = false;
						}
					}
				}
			});
			sv_child_ll.addView(second_ll);
			
			// Shared by both option icons: 15dp square, with a 10dp gap before the label.
			LayoutParams iv_params = new LayoutParams(Utils.dip2px(context, 15),Utils.dip2px(context, 15));
			iv_params.rightMargin = Utils.dip2px(context, 10);
			ImageView gr_iv = new ImageView(context);
			// Both row listeners find the individual icon by this id; 1101 plays the same part for
			// the company icon.
			gr_iv.setId(1100);
			gr_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
			second_ll.addView(gr_iv,iv_params);
			
			TextView second_tv = new TextView(context);
			second_tv.setText("个人商户");
			second_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			second_tv.setTextColor(context.getResources().getColor(R.color._434a59));
			second_ll.addView(second_tv, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			LinearLayout second_line_ll = new LinearLayout(context);
			second_line_ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1)));
			second_line_ll.setBackgroundResource(R.color._e5e5e5);
			sv_child_ll.addView(second_line_ll);
			
			
			final LinearLayout third_ll = new LinearLayout(context);
			third_ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 45)));
			third_ll.setOrientation(LinearLayout.HORIZONTAL);
			third_ll.setGravity(Gravity.CENTER);
			// Mirrors the individual row with the flags swapped, so choosing company clears
			// individual.
			third_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					LinearLayout t_ll = (LinearLayout) third_ll.getParent();
					ImageView t_cp_iv = (ImageView) t_ll.findViewById(1101);
					
					if(company == false){
						t_cp_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_choosed));
						
						ImageView f_iv = (ImageView) t_ll.findViewById(1100);
						if(individual == true){
							f_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
							individual = false;
						}
						company = true;
					}else{
						if(company == true){
							t_cp_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
							company = false;
						}
					}
				}
			});
			sv_child_ll.addView(third_ll);
			
			ImageView cp_iv = new ImageView(context);
			cp_iv.setId(1101);
			cp_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bm_wait_choose));
			third_ll.addView(cp_iv,iv_params);
			
			TextView third_tv = new TextView(context);
			third_tv.setText("企业商户");
			third_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			third_tv.setTextColor(context.getResources().getColor(R.color._434a59));
			third_ll.addView(third_tv, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			// The button bar is added to main_ll outside the scroll view, so it does not scroll
			// with the options.
			LinearLayout bottom_ll = getBottom(dialog);
			main_ll.addView(bottom_ll);
			
			dialog.addContentView(main_ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.setContentView(main_ll);
			
			return dialog;
		}
		
		/**
		 * Builds the two-button bar; dialog is captured so that either button can close it.
		 */
		private LinearLayout getBottom(final MerchantApplyChooseDialog dialog){
			
			//返回底部的LinearLayout
			LinearLayout bottom_ll = new LinearLayout(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50));
			bottom_ll.setLayoutParams(params);
			bottom_ll.setOrientation(LinearLayout.HORIZONTAL);
			
			//左
			LinearLayout left_ll = new LinearLayout(context);
			// Zero width with weight 1, reused for the right half as well, splits the bar evenly.
			LayoutParams left_params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			left_params.weight = 1;
			left_ll.setLayoutParams(left_params);
			left_ll.setBackgroundResource(R.color.bmcancel);
			left_ll.setOrientation(LinearLayout.HORIZONTAL);
			left_ll.setGravity(Gravity.CENTER);
			left_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			bottom_ll.addView(left_ll);
			
			
			//右
			LinearLayout right_ll = new LinearLayout(context);
			right_ll.setLayoutParams(left_params);
			right_ll.setBackgroundResource(R.color.mainc);
			right_ll.setOrientation(LinearLayout.HORIZONTAL);
			right_ll.setGravity(Gravity.CENTER);
			right_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first in every case, and with neither flag set nothing
					// else happens; because the row listeners keep at most one flag true, at most
					// one activity is started.
					dialog.cancel();
					if(individual == true){
						Intent it = new Intent(context,BecomeMerchantIndividualActivtiy.class);
						// The chosen kind goes to the next screen as the extra
						// identification_type, set to "individual" here and to "company" below.
						it.putExtra("identification_type", "individual");
						// The context is cast to the hosting activity so that it can be finished
						// after the launch.
						BecomeMerchantTep1Activity bt1 = (BecomeMerchantTep1Activity) context;
						bt1.startActivity(it);
						bt1.finish();
					}
					
					
					if(company == true){
						Intent it = new Intent(context,BecomeMerchantCompanyActivtiy.class);
						it.putExtra("identification_type", "company");
						BecomeMerchantTep1Activity bt1 = (BecomeMerchantTep1Activity) context;
						bt1.startActivity(it);
						bt1.finish();
					}
				}
			});
			bottom_ll.addView(right_ll);
			
			LayoutParams tv_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Both labels share the same 6dp left margin.
			tv_params.setMargins(Utils.dip2px(context, 6), 0, 0, 0);
			//左
			TextView left_tv = new TextView(context);
			left_tv.setText("取消");
			left_tv.setTextColor(Color.WHITE);
			left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			left_tv.setLayoutParams(tv_params);
			left_ll.addView(left_tv);
			
			//右
			TextView right_tv = new TextView(context);
			right_tv.setText("下一步");
			right_tv.setTextColor(Color.WHITE);
			right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			right_tv.setLayoutParams(tv_params);
			right_ll.addView(right_tv);
			
			return bottom_ll;
		}
	}

}
