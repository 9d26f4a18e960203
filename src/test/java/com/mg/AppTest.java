package com.mg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mg.backend.Backend;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: a fresh backend stand-in for each test, and waits for the app's worker threads. */
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		HttpRequestUtils.basePath = backend.baseUrl();
		Utils.qiuniulink = backend.filesUrl();
		System.setProperty("qiniu.upload.url", backend.baseUrl() + "qiniu/upload");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the app shows this toast text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts another one, and returns its intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] it = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				it[0] = shadowOf(activity).getNextStartedActivity();
				return it[0] != null;
			}
		});
		return it[0];
	}

	/** Starts the activity that an intent names, as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent it) throws Exception {
		Class<T> type = (Class<T>) Class.forName(it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** Logs the seed member with this phone number in, keeping what the login screen keeps. */
	public void logIn(String tel) throws Exception {
		for (org.json.JSONObject member : backend.table("members")) {
			if (member.getString("tel").equals(tel)) {
				Map<String, String> info = new HashMap<String, String>();
				for (String key : new String[] { "id", "tel", "type" }) {
					info.put(key, member.getString(key));
				}
				Utils.saveMemberInfo(info);
			}
		}
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}
}
