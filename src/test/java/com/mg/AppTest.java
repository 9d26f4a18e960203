package com.mg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.EntranceActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.R;
import com.mg.backend.Backend;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: a fresh backend stand-in for each test, and waits for the app's worker threads. */
public abstract class AppTest {
	protected Backend backend;

	private Set<Thread> threadsBefore;

	@Before
	public void startBackend() {
		threadsBefore = Thread.getAllStackTraces().keySet();
		backend = Backend.start(0);
		HttpRequestUtils.basePath = backend.baseUrl();
		Utils.qiuniulink = backend.filesUrl();
		System.setProperty("qiniu.upload.url", backend.baseUrl() + "qiniu/upload");
	}

	/**
	 * Lets the app's worker threads of this test end and hand their results on while its screens are
	 * up, so that none posts into the next test's setup; then stops the backend.
	 */
	@After
	public void stopBackend() throws Exception {
		waitForWorkers();
		backend.stop();
	}

	/** Makes the app's requests fail as on a lost network (the backend answers 404 to them), or work again. */
	public void network(boolean up) {
		HttpRequestUtils.basePath = backend.baseUrl() + (up ? "" : "offline/");
	}

	/** Idles the main looper until the worker threads started in this test have ended. */
	public void waitForWorkers() throws Exception {
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-")) {
					return false;
				}
			}
			return true;
		});
	}

	/** Ends the activity's resend countdown (its Timer) after the tick in progress, for the same reason. */
	public static void stopCountdown(Activity activity) throws Exception {
		Field field = activity.getClass().getDeclaredField("timer");
		field.setAccessible(true);
		final Timer timer = (Timer) field.get(activity);
		final CountDownLatch stopped = new CountDownLatch(1);
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				stopped.countDown();
			}
		}, 0);
		stopped.await();
		waitFor(() -> true);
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

	/** Scrolls the list to its last row on a lost network until the failed page load shows this toast. */
	public void scrollOffline(final ListView list, final String toast) throws Exception {
		network(false);
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return toast.equals(ShadowToast.getTextOfLatestToast());
		});
		network(true);
	}

	/** Scrolls the list to its last row, as the user does, until it holds count rows. */
	public static void scrollToEnd(final ListView list, final int count) throws Exception {
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() == count;
		});
	}

	/** Starts the activity that an intent names, as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent it) throws Exception {
		Class<T> type = (Class<T>) Class.forName(it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** Logs the seed member with this phone number in, keeping what the login screen keeps. */
	public void logIn(String tel) throws Exception {
		for (JSONObject member : backend.table("members")) {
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
		activity.findViewById(id).performClick();
	}

	/** The row of this backend table with this id, or null. */
	public JSONObject row(String table, String id) throws Exception {
		for (JSONObject row : backend.table(table)) {
			if (row.getString("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The main screen as the entrance (city 南宁市) opens it from this entry: find_service_ll or issue_need_ll. */
	public static MainActivity mainScreen(int entryId) throws Exception {
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
				new Intent().putExtra("city", "南宁市")).setup().get();
		click(entrance, entryId);
		return launch(waitForStarted(entrance));
	}

	/** The main screen started straight on this page (0..3) for 南宁市, without the entrance. */
	public static MainActivity mainScreenOnPage(int page) {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("postion", page).putExtra("city", "南宁市")).setup().get();
	}

	/** Clicks tab i (0..3) of the main screen's bottom bar. */
	public static void tab(MainActivity main, int i) {
		((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(i).performClick();
	}

	/** Types this text into the activity's edit field with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the activity's view with this id, or null while there is no such view. */
	public static String text(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The text of the view with this id inside parent (a list row, say). */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The view of the activity that shows exactly this text, or null. */
	public static View button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}
}
