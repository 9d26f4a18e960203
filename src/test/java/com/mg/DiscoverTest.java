/*
 * Tests the discover page's merchant list inside MainActivity and the two merchant detail screens.
 * discoverList enters from the entrance's issue_need_ll entry and waits for the neighbouring
 * discover page's first rows. Rows are read as the HashMap items the adapter holds. Clicking tab 2
 * reloads the list for the located district, which is then paged like other lists. open finds a
 * merchant by its shown name and launches its detail screen.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.DiscoverDetailCompanyActivity;
import com.mg.activity.DiscoverDetailIndividualActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest {

	/** From the entrance (发布需求) to the main screen on tab 1, whose neighbour, the discover page, loads at once. */
	private ListView discoverList() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		final ListView list = (ListView) main.findViewById(R.id.discover_merchant_lv);
		// The list counts as loaded once its first page has arrived.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i, String key) {
		// Each adapter item is a HashMap of the merchant's fields; the cast is unchecked, and a
		// missing key gives null.
		return (String) ((HashMap<String, Object>) list.getAdapter().getItem(i)).get(key);
	}

	private static boolean allIn(ListView list, String area) {
		// An empty list counts as all in the area, since the loop then never runs.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (!area.equals(row(list, i, "area_name"))) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void discoverTabListsTheDistrictsMerchantsPageByPage() throws Exception {
		// 兴宁区 has 13 approved merchants (王建国 and the seed's 1101–1112), two pages' worth.
		final ListView list = discoverList();
		assertEquals(10, list.getAdapter().getCount());
		// Before the district is chosen, the first page holds merchants from more than one area.
		assertTrue(!allIn(list, "兴宁区"));

		MainActivity main = (MainActivity) list.getContext();
		tab(main, 2);
		// After tab 2 the list is replaced with 兴宁区 merchants only, still a single page of 10.
		waitFor(() -> allIn(list, "兴宁区"));
		assertEquals(10, list.getAdapter().getCount());

		scrollOffline(list, "网络错误"); // a failed page load lets a later scroll load it
		// 13 rows: 10 on the first page plus 3 on the second, all still in 兴宁区.
		scrollToEnd(list, 13);
		assertTrue(allIn(list, "兴宁区"));
		assertEquals("周宏伟", row(list, 12, "true_name"));
	}

	@Test
	public void fixWithoutDistrictThenLeavingBeforeTheFix() throws Exception {
		final ListView list = discoverList();
		MainActivity main = (MainActivity) list.getContext();
		// With location.district set empty, the list must still end up on 兴宁区 alone. The property
		// is cleared in finally so later tests keep the default.
		System.setProperty("location.district", "");
		try {
			tab(main, 2);
			waitFor(() -> allIn(list, "兴宁区"));
		} finally {
			System.clearProperty("location.district");
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		tab(main, 2);
		pager.setCurrentItem(0, false); // home is reached, and the discover page gone, before this fix arrives
		assertNull(pager.findViewWithTag("dicover_view"));
		// The test ends only after the worker behind this second fix has ended, so its late result
		// has to be handled with no discover page present.
		waitForWorkers();
	}

	private <T extends Activity> T open(ListView list, String name) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Companies are listed under company_name and other merchants under true_name, so the
			// name is matched against what the row shows.
			String shown = "company".equals(row(list, i, "rz_type")) ? row(list, i, "company_name") : row(list, i, "true_name");
			if (shown.equals(name)) {
				// The click passes no row view. If no row matches, waitForStarted fails after its
				// 10 s wait; if several match, only the first intent started is launched.
				list.performItemClick(null, i, i);
			}
		}
		return launch(waitForStarted((Activity) list.getContext()));
	}

	private static void waitForImage(final ImageView iv) throws Exception {
		// Waits until the view holds a BitmapDrawable whose bitmap is 120 wide, rather than any
		// drawable set earlier.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void merchantPagesByType() throws Exception {
		ListView list = discoverList();

		DiscoverDetailCompanyActivity company = open(list, "南宁洁美家政服务有限公司");
		assertEquals("07715551234", ((TextView) company.findViewById(R.id.company_tel_tv)).getText().toString());
		assertEquals("青秀区民族大道88号", ((TextView) company.findViewById(R.id.company_address_tv)).getText().toString());
		waitForImage((ImageView) company.findViewById(R.id.c_add_logo_img));
		waitForImage((ImageView) company.findViewById(R.id.c_show_zhengshu_img_one));
		click(company, R.id.discover_detail_company_tel_ll);
		// The phone row starts an ACTION_CALL intent whose tel: URI carries the number shown on
		// the page.
		Intent call = waitForStarted(company);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07715551234", call.getDataString());
		click(company, R.id.company_detail_back);
		assertTrue(company.isFinishing());

		DiscoverDetailIndividualActivity person = open(list, "王建国");
		assertEquals("44", ((TextView) person.findViewById(R.id.individual_age_tv)).getText().toString());
		waitForImage((ImageView) person.findViewById(R.id.i_add_logo_img));
		waitForImage((ImageView) person.findViewById(R.id.i_show_zhengshu_img_two));
		click(person, R.id.discover_detail_individual_tel_ll);
		call = waitForStarted(person);
		assertEquals("tel:13800000002", call.getDataString());
		click(person, R.id.individual_detail_back);
		assertTrue(person.isFinishing());
	}
}
