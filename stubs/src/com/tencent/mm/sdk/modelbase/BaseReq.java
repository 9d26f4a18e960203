// Stand-in for the WeChat SDK (billing, can't be reached here): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat through IWXAPI.sendReq. */
public abstract class BaseReq {
}
