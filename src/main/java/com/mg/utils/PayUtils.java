/*
 * Starts a WeChat payment request off the main thread and reports the result on the main thread.
 * wxpay fills a PayReq, hands it to the IWXAPI, and turns the boolean from sendReq into message
 * code 1 or 2. The Handler built by outcome receives that code and either finishes the activity or
 * opens PayFailActivity.
 */
package com.mg.utils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mg.activity.PayFailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/** Starts a WeChat payment and shows its outcome. */
public class PayUtils {

	public static void wxpay(final IWXAPI api, final Activity activity, final String buyType, final String body,
			final String outTradeNo) {
		// The handler is built before the thread starts. Because outcome binds it to the main
		// looper, handleMessage runs on the UI thread whichever thread calls wxpay.
		final Handler handler = outcome(activity);
		new Thread() {
			public void run() {
				PayReq req = new PayReq();
				req.prepayId = outTradeNo;
				// A random UUID with its dashes removed gives a 32-character nonce.
				req.nonceStr = UUID.randomUUID().toString().replace("-", "");
				// Seconds since the epoch: milliseconds divided by 1000, so 1234567 ms gives
				// "1234".
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				req.packageValue = "Sign=WXPay";
				JSONObject ext = new JSONObject();
				try {
					ext.put("buy_type", buyType);
					ext.put("body", body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				req.extData = ext.toString();
				Message msg = new Message();
				// sendReq returning true maps to code 1 and false to code 2; no other code is
				// sent.
				msg.what = api.sendReq(req) ? 1 : 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Shows a payment's outcome on the main thread: what 1 is paid, anything else opens PayFailActivity. */
	public static Handler outcome(final Activity activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
					activity.finish();
				} else {
					activity.startActivity(new Intent(activity, PayFailActivity.class));
				}
			}
		};
	}
}
