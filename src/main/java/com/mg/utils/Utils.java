/*
 * Holds app-wide helpers: a base URL that list loaders prefix to relative image paths, dp-to-pixel
 * conversion, and the logged-in member's id, tel and type in the private "member_info" preferences
 * file. init must run before any member-info call, because prefs() reads the context it stores.
 */
package com.mg.utils;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/** Shared helpers: image base URL, dp conversion and the logged-in member kept in SharedPreferences. */
public class Utils {

	public static String qiuniulink = "http://127.0.0.1:8765/files/";

	private static Context context;

	public static void init(Context c) {
		// Keeping the application context means this static field holds no Activity.
		context = c.getApplicationContext();
	}

	public static int dip2px(Context c, int dp) {
		return dip2px(c, (float) dp);
	}

	public static int dip2px(Context c, float dp) {
		float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 50dp at density 1.5 gives 75.5,
		// which casts to 75.
		return (int) (dp * scale + 0.5f);
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("member_info", Context.MODE_PRIVATE);
	}

	public static Map<String, String> getMemberInfo() {
		SharedPreferences sp = prefs();
		Map<String, String> info = new HashMap<String, String>();
		// Keys that were never saved read back as empty strings.
		info.put("id", sp.getString("id", ""));
		info.put("tel", sp.getString("tel", ""));
		info.put("type", sp.getString("type", ""));
		return info;
	}

	public static void saveMemberInfo(Map<String, String> info) {
		SharedPreferences.Editor ed = prefs().edit();
		for (String key : new String[] { "id", "tel", "type" }) {
			// Only these three keys are written; a missing or null value is stored as "".
			ed.putString(key, info.get(key) == null ? "" : info.get(key));
		}
		ed.commit();
	}

	public static void deleteMemberInfo() {
		// Clears every key in the file, not only the three member keys.
		prefs().edit().clear().commit();
	}
}
