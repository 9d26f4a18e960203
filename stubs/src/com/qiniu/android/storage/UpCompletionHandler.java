// Stand-in for the Qiniu upload SDK, whose hosts are fixed to Qiniu's cloud and can't be reached here:
// only the members the app calls.
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

/** Called on the main thread when an upload ends. */
public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}
