// Stand-in for the Alipay SDK (billing, can't be reached here): only the members the app calls.
// Every payment answers cancelled (6001) unless a test calls setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

/** Runs one Alipay payment and answers its result string. */
public class PayTask {

	private static volatile boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
