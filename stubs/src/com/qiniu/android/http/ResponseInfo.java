// Stand-in for the Qiniu upload SDK, whose hosts are fixed to Qiniu's cloud and can't be reached here:
// only the members the app calls.
package com.qiniu.android.http;

import java.net.HttpURLConnection;

/** The HTTP outcome of one upload. */
public class ResponseInfo {

	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}

	/** Whether the upload was stored. */
	public boolean isOK() {
		return statusCode == HttpURLConnection.HTTP_OK;
	}
}
