/*
 * Sends a form-encoded POST to the backend and parses the reply as a JSON object. Parameters are
 * URL-encoded in UTF-8 and joined with "&", the body is written, and a 200 response is read fully
 * into a JSONObject. A non-200 status, an I/O error or unparsable JSON all come back as null.
 */
package com.mg.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;

/** Form-encoded POST to the app's backend, answering its JSON reply. */
public class HttpRequestUtils {

	/**
	 * Prefixed to every path by plain concatenation, so a path like "member/login" is appended
	 * directly after the trailing slash.
	 */
	public static String basePath = "http://127.0.0.1:8765/";

	public static JSONObject post(String path, Map<String, String> params, Context ctx) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// For example, {a=1, b="x y"} becomes "a=1&b=x+y", with pairs in the map's
					// iteration order.
					if (body.length() > 0)
						body.append("&");
					// A null value is sent as an empty value, "key=".
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(basePath + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// Any status other than 200, redirects included, returns null without reading a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
