package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.EntranceActivity;
import com.mg.activity.LoadActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashEntranceAndMainScreen() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Intent toEntrance = waitForStarted(load);
		assertEquals("南宁市", toEntrance.getStringExtra("city"));
		// a second launch in the same process: only the new splash goes on
		waitForStarted(Robolectric.buildActivity(LoadActivity.class).setup().get());
		assertNull(shadowOf(load).getNextStartedActivity());
		EntranceActivity entrance = launch(toEntrance);

		click(entrance, R.id.issue_need_ll);
		Intent toMain = waitForStarted(entrance);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals(1, toMain.getIntExtra("postion", 0));
		assertEquals("南宁市", toMain.getStringExtra("city"));
		ArrayList<String> images = toMain.getStringArrayListExtra("mImageUrl");
		assertEquals(backend.table("adverts").size(), images.size());
		assertTrue(images.get(0).startsWith(backend.filesUrl()));
		assertEquals(images.size(), toMain.getStringArrayListExtra("advlincUrl").size());

		int firstLevel = 0;
		for (org.json.JSONObject type : backend.table("types")) {
			if (type.getString("parent_id").equals("0")) {
				firstLevel++;
			}
		}
		final int types = firstLevel;
		final MainActivity main = launch(toMain);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		waitFor(() -> {
			ListView list = (ListView) main.findViewById(R.id.home_service_type_lv);
			return list != null && list.getAdapter().getCount() == types;
		});
	}

	@Test
	public void failedFixStillOpensMainScreen() throws Exception {
		System.setProperty("location.city", ""); // no network: a fix without a city
		try {
			Intent toEntrance = waitForStarted(Robolectric.buildActivity(LoadActivity.class).setup().get());
			EntranceActivity entrance = launch(toEntrance);
			click(entrance, R.id.find_service_ll);
			final MainActivity main = launch(waitForStarted(entrance));
			assertEquals("南宁市", ((TextView) main.findViewById(R.id.area_tv)).getText().toString());
			waitFor(() -> ((ListView) main.findViewById(R.id.home_service_type_lv)).getAdapter().getCount() > 0);
		} finally {
			System.clearProperty("location.city");
		}
	}

	@Test
	public void entranceStaysOnNetworkError() throws Exception {
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class,
				new Intent().putExtra("city", "南宁市")).setup().get();
		backend.stop();
		click(entrance, R.id.find_service_ll);
		waitForToast("网络错误");
		assertNull(shadowOf(entrance).getNextStartedActivity());
		assertTrue(!entrance.isFinishing());
	}
}
