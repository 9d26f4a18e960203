// Stand-in for the WeChat SDK (billing, can't be reached here): only the members the app calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** A WeChat payment request. */
public class PayReq extends BaseReq {

	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String extData;
}
