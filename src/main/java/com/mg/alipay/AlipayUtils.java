/*
 * Builds an order string from an AlipayEntity, runs the Alipay PayTask on a worker thread, and
 * posts 1 or 2 to the Handler from PayUtils.outcome according to the status parsed from the
 * result.
 */
package com.mg.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.mg.entity.AlipayEntity;
import com.mg.utils.PayUtils;

/** Starts an Alipay payment for an AlipayEntity and shows its outcome. */
public class AlipayUtils {

	private AlipayEntity entity;

	public AlipayUtils(Activity activity, AlipayEntity entity) {
		this.entity = entity;
	}

	public void pay(final Activity activity) {
		final Handler handler = PayUtils.outcome(activity);
		new Thread() {
			public void run() {
				// PayTask.pay blocks until the payment flow ends, so it runs here on a worker
				// thread.
				String result = new PayTask(activity).pay(getOrderInfo(), true);
				Message msg = new Message();
				// Only a status of exactly "9000" posts 1; any other status, or a result with no
				// status block, posts 2.
				msg.what = "9000".equals(resultStatus(result)) ? 1 : 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String getOrderInfo() {
		return "out_trade_no=\"" + entity.getOrderNo() + "\"" + "&subject=\"" + entity.getSubject() + "\"" + "&body=\""
				+ entity.getBody() + "\"" + "&total_fee=\"" + entity.getPrice() + "\"" + "&notify_url=\""
				+ entity.getNotify_url() + "\"";
	}

	/**
	 * Returns the text between "resultStatus={" and the next "}", or "" when the marker is absent;
	 * for example "resultStatus={6001};memo={}" gives "6001".
	 */
	private static String resultStatus(String result) {
		String start = "resultStatus={";
		int i = result.indexOf(start);
		if (i < 0)
			return "";
		i += start.length();
		return result.substring(i, result.indexOf("}", i));
	}
}
