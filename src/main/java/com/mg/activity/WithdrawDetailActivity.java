/*
 * Displays one withdrawal record received as the "withdraw" Parcelable extra, which
 * WithdrawActivity sets after loading the details. The record's fields are written into text
 * views. The status then sets the label, its color, and whether the verify-date row and the result
 * block are shown: "wait_verify" hides both, "pass" shows a success result, and any other value is
 * shown as a failure.
 */
package com.mg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mg.entity.Withdraw;

public class WithdrawDetailActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw_detail_view);
		
		// The intent must carry extras holding "withdraw". Every getter used below is expected to
		// return a non-null string, which loadDetailData ensures by defaulting to "".
		Withdraw withdraw = (Withdraw) this.getIntent().getExtras().getParcelable("withdraw");
		
		LinearLayout withdraw_detail_back = (LinearLayout) findViewById(R.id.withdraw_detail_back);
		withdraw_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//提现金额
		TextView withdraw_detail_money_tv = (TextView) findViewById(R.id.withdraw_detail_money_tv);
		withdraw_detail_money_tv.setText(withdraw.getMoney());
		//申请时间
		TextView withdraw_detail_apply_date_tv = (TextView) findViewById(R.id.withdraw_detail_apply_date_tv);
		String apply_date = withdraw.getApply_date();
		// Only the first 10 characters are shown. For example, a 19-character value shows its
		// first 10, and a shorter value is shown unchanged.
		withdraw_detail_apply_date_tv.setText(apply_date.length() > 10 ? apply_date.substring(0, 10) : apply_date);
		//审核时间
		RelativeLayout withdraw_detail_verify_date_rl = (RelativeLayout) findViewById(R.id.withdraw_detail_verify_date_rl);
		TextView withdraw_detail_verify_date_tv = (TextView) findViewById(R.id.withdraw_detail_verify_date_tv);
		withdraw_detail_verify_date_tv.setText(withdraw.getVerify_date());
		//支付宝账户id
		TextView withdraw_detail_ailpay_id_tv = (TextView) findViewById(R.id.withdraw_detail_ailpay_id_tv);
		withdraw_detail_ailpay_id_tv.setText(withdraw.getAlipay_id());
		//审核内容
		TextView withdraw_detail_remark_tv = (TextView) findViewById(R.id.withdraw_detail_remark_tv);
		withdraw_detail_remark_tv.setText("备注："+withdraw.getRemark());
		//处理时间
		TextView withdraw_detail_deal_date_tv = (TextView) findViewById(R.id.withdraw_detail_deal_date_tv);
		// The processing-time row shows the same verify date as the verify-time row.
		withdraw_detail_deal_date_tv.setText(withdraw.getVerify_date());
		//提现反馈信息
		TextView withdraw_detail_result_tv = (TextView) findViewById(R.id.withdraw_detail_result_tv);
		//提现处理结果
		LinearLayout withdraw_detail_status_ll = (LinearLayout) findViewById(R.id.withdraw_detail_status_ll);
		//处理状态
		TextView withdraw_detail_status_tv = (TextView) findViewById(R.id.withdraw_detail_status_tv);
		//已到达状态
		TextView withdraw_detail_result_status_tv = (TextView) findViewById(R.id.withdraw_detail_result_status_tv);
		
		//如果是未审核状态则隐藏审核时间和处理结果模块
		if(withdraw.getStatus().equals("wait_verify")) {
			withdraw_detail_status_tv.setText("未审核");
			withdraw_detail_status_tv.setTextColor(withdraw_detail_status_tv.getResources().getColor(R.color._f7944b));
			
			withdraw_detail_verify_date_rl.setVisibility(View.GONE);
			withdraw_detail_status_ll.setVisibility(View.GONE);
		}else if(withdraw.getStatus().equals("pass")){
			withdraw_detail_status_tv.setText("审核通过");
			withdraw_detail_status_tv.setTextColor(withdraw_detail_status_tv.getResources().getColor(R.color._a5cf2d));
			
			withdraw_detail_verify_date_rl.setVisibility(View.VISIBLE);
			withdraw_detail_status_ll.setVisibility(View.VISIBLE);
			
			withdraw_detail_result_tv.setText("请使用流水账号"+withdraw.getAlipay_number()+"查询资金是否到帐");
			withdraw_detail_result_status_tv.setText("提现成功");
		}else {
			withdraw_detail_status_tv.setText("审核失败");
			withdraw_detail_status_tv.setTextColor(withdraw_detail_status_tv.getResources().getColor(R.color.mainc));
			
			withdraw_detail_verify_date_rl.setVisibility(View.VISIBLE);
			withdraw_detail_status_ll.setVisibility(View.VISIBLE);
			
			withdraw_detail_result_tv.setText("申请提现的金额已退回余额，请查询资金是否到账");
			withdraw_detail_result_status_tv.setText("提现失败");
		}
	}
}
