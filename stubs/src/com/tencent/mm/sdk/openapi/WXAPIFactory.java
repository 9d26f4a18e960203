// Stand-in for the WeChat SDK (billing, can't be reached here): only the members the app calls.
// Every payment answers unpaid (sendReq returns false) unless a test calls setPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Makes IWXAPI handles. */
public class WXAPIFactory {

	private static volatile boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return paid;
			}
		};
	}
}
