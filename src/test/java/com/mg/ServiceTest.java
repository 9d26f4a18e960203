/*
 * Covers finding, filtering, viewing and booking services. A service type on the home page opens
 * ServiceActivity, whose tabbed lists are tagged child1 to child3 and whose bottom bar opens a
 * ServiceTypeDialog holding two lists. A list row opens the detail screen, and from there the
 * reviews or the appointment screen. The appointment screen takes results from the spec picker and
 * the address screen and then submits to payment. Adapter items here are HashMaps, which tapRow()
 * and titles() read. Some tests change shared state: the backend tables, HttpRequestUtils.basePath
 * and the location.city system property.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.AppointmentActivity;
import com.mg.activity.AppointmentAddressActivity;
import com.mg.activity.AppointmentSpeActivity;
import com.mg.activity.AreaActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.PayFailActivity;
import com.mg.activity.R;
import com.mg.activity.ServiceActivity;
import com.mg.activity.ServiceDetailActivity;
import com.mg.activity.ServiceEstimateActivity;
import com.mg.utils.HttpRequestUtils;
import com.mg.view.ServiceTypeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

	/** Taps the home page's service type with this name and opens the service list. */
	private ServiceActivity serviceList(String typeName) throws Exception {
		// The service types load asynchronously, so the list is waited on before a row is tapped.
		final MainActivity main = mainScreen(R.id.find_service_ll);
		final ListView types = (ListView) main.findViewById(R.id.home_service_type_lv);
		waitFor(() -> types.getAdapter().getCount() > 0);
		tapRow(types, typeName);
		return launch(waitForStarted(main));
	}

	/**
	 * Taps the first row whose map holds text as any value. If no row matches, it fails with an
	 * AssertionError naming the text.
	 */
	private static void tapRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// containsValue checks every column, so a match can come from a field other than the
			// title.
			if (((HashMap<?, ?>) adapter.getItem(i)).containsValue(text)) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Reads the "title" value of each row in adapter order. A row without that key contributes
	 * null.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add((String) ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("title"));
		}
		return out;
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given string. It
	 * returns null when none is found.
	 */
	private static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects ListViews in tree order without descending into them, so the dialog's first list
	 * comes before its second.
	 */
	private static void lists(View root, List<ListView> into) {
		if (root instanceof ListView) {
			into.add((ListView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				lists(((ViewGroup) root).getChildAt(i), into);
			}
		}
	}

	/**
	 * The tab lists live under service_main_ll and are told apart by their string tags.
	 */
	private static ListView shown(ServiceActivity sa, String tag) {
		return (ListView) sa.findViewById(R.id.service_main_ll).findViewWithTag(tag);
	}

	@Test
	public void serviceListTabs() throws Exception {
		final ServiceActivity sa = serviceList("家政服务");
		waitFor(() -> shown(sa, "child1").getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("家庭深度保洁（积分兑换）", "新房开荒保洁", "日常保洁 2小时起"), titles(shown(sa, "child1")));
		// The tab headers carry Integer tags 1 and 2, while their lists use the string tags child2
		// and child3.
		sa.findViewById(R.id.service_main_ll).findViewWithTag(1).performClick();
		// Tab 2 holds two services, and tab 3 holds one, 日常保洁 2小时起.
		waitFor(() -> shown(sa, "child2").getAdapter().getCount() == 2);
		sa.findViewById(R.id.service_main_ll).findViewWithTag(2).performClick();
		waitFor(() -> shown(sa, "child3").getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("日常保洁 2小时起"), titles(shown(sa, "child3")));
		TextView label = text(sa.getWindow().getDecorView(), "类别");
		// After the tab switches, the 类别 label of the bottom bar is checked for the color bwc.
		assertEquals(sa.getResources().getColor(R.color.bwc), label.getCurrentTextColor());
	}

	@Test
	public void filterByCategoryThenAreaUntilNoMatch() throws Exception {
		final ServiceActivity sa = serviceList("家政服务");
		waitFor(() -> shown(sa, "child1").getAdapter().getCount() == 3);

		// null is passed because no dialog exists yet, so any ServiceTypeDialog satisfies the
		// wait.
		ListView[] dialog = openFilter(sa, "类别", null);
		assertEquals(Arrays.asList("保洁", "保姆"), titles(dialog[0]));
		tapRow(dialog[0], "保洁");
		// The second list fills only after a first-level row is picked: 保洁 has two subtypes.
		waitFor(() -> dialog[1].getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("日常保洁", "开荒保洁"), titles(dialog[1]));
		tapRow(dialog[1], "开荒保洁");
		// Picking a subtype reloads tab 1 to the one matching service.
		waitFor(() -> titles(shown(sa, "child1")).equals(Arrays.asList("新房开荒保洁")));

		// The current dialog is passed so that the wait needs a newly shown dialog, not the
		// category one.
		ListView[] areas = openFilter(sa, "服务范围", ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("兴宁区", "青秀区", "西乡塘区"), titles(areas[0]));
		tapRow(areas[0], "兴宁区");
		waitFor(() -> areas[1].getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("朝阳街道", "民生街道"), titles(areas[1]));
		tapRow(areas[1], "朝阳街道");
		// No service matches both the subtype and the chosen street, so a toast appears and the
		// list empties.
		waitForToast("未能搜索到数据");
		assertEquals(0, shown(sa, "child1").getAdapter().getCount());
	}

	@Test
	public void filterAnsweredWithAnEmptyRowsArrayEmptiesTheList() throws Exception {
		final ServiceActivity sa = serviceList("家政服务");
		waitFor(() -> shown(sa, "child1").getAdapter().getCount() == 3);
		ListView[] dialog = openFilter(sa, "类别", null);
		tapRow(dialog[0], "保洁");
		waitFor(() -> dialog[1].getAdapter().getCount() == 2);
		// The list request now gets the backend's reply for the sub-areas of 朝阳街道 (id 5), which
		// has none: success with rows []. The route after "?" is only a parameter.
		HttpRequestUtils.basePath = backend.baseUrl() + "service/service_area_two?parent_id=5&path=";
		// The next list request goes through the changed base path, and the empty rows array must
		// still empty the list and raise the toast.
		tapRow(dialog[1], "开荒保洁");
		waitForToast("未能搜索到数据");
		assertEquals(0, shown(sa, "child1").getAdapter().getCount());
	}

	/** Taps a label of the bottom bar and returns the filter dialog's two lists once it shows. */
	private static ListView[] openFilter(ServiceActivity sa, String label, final Dialog before) throws Exception {
		((View) text(sa.getWindow().getDecorView(), label).getParent()).performClick();
		// Waits for a ServiceTypeDialog that is a different instance from before, so a dialog left
		// from an earlier tap is not reused.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServiceTypeDialog
				&& ShadowDialog.getLatestDialog() != before);
		List<ListView> found = new ArrayList<ListView>();
		lists(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
		// With fewer than two lists found, the remaining slots of the array are null.
		return found.toArray(new ListView[2]);
	}

	/** Opens the detail of the service with this title from the 家政服务 list. */
	private ServiceDetailActivity detail(String title) throws Exception {
		final ServiceActivity sa = serviceList("家政服务");
		// Waiting for all three rows ensures tapRow sees the whole list.
		waitFor(() -> shown(sa, "child1").getAdapter().getCount() == 3);
		tapRow(shown(sa, "child1"), title);
		return launch(waitForStarted(sa));
	}

	@Test
	public void serviceDetailOfCompanyAndIndividual() throws Exception {
		final ServiceDetailActivity d = detail("新房开荒保洁");
		assertEquals("新房开荒保洁", ((TextView) d.findViewById(R.id.service_title)).getText().toString());
		assertEquals("企业商户", ((TextView) d.findViewById(R.id.service_merchant_type)).getText().toString());
		assertEquals("南宁洁美家政服务有限公司", ((TextView) d.findViewById(R.id.merchant_name_tv)).getText().toString());
		// A company merchant shows its company name and hides the age row. An individual merchant
		// does the reverse.
		assertEquals(View.GONE, d.findViewById(R.id.merchant_age_rl).getVisibility());
		assertEquals(R.drawable.sd_xingji_5,
				shadowOf(((ImageView) d.findViewById(R.id.service_level)).getDrawable()).getCreatedFromResId());
		// The intent that opened the detail already carries the two specs that booking will offer.
		assertEquals(2, d.getIntent().getBundleExtra("data_bundle").getParcelableArrayList("spes").size());
		// The service images load asynchronously, so the third one is awaited before the test goes
		// on.
		waitFor(() -> ((ImageView) d.findViewById(R.id.service_imgs_3)).getDrawable() != null);
		click(d, R.id.service_detail_tel_ll);
		Intent call = shadowOf(d).getNextStartedActivity();
		// The phone entry starts a call intent whose URI is the merchant's number with the tel
		// scheme.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07715551234", call.getDataString());

		ServiceDetailActivity individual = detail("日常保洁 2小时起");
		assertEquals("个体商户", ((TextView) individual.findViewById(R.id.service_merchant_type)).getText().toString());
		assertEquals("王建国", ((TextView) individual.findViewById(R.id.merchant_true_name_tv)).getText().toString());
		assertEquals("44", ((TextView) individual.findViewById(R.id.merchant_age_tv)).getText().toString());
		assertEquals(View.GONE, individual.findViewById(R.id.merchant_name_rl).getVisibility());
		assertEquals(R.drawable.sd_xingji_4,
				shadowOf(((ImageView) individual.findViewById(R.id.service_level)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reviewsOfTheService() throws Exception {
		ServiceDetailActivity d = detail("日常保洁 2小时起");
		click(d, R.id.to_se_ll);
		Intent it = waitForStarted(d);
		// The detail passes its own service id, 1 for this service, to the reviews screen.
		assertEquals("1", it.getStringExtra("service_id"));
		final ServiceEstimateActivity reviews = launch(it);
		final ListView list = (ListView) reviews.findViewById(R.id.service_detail_pj_ll);
		// Both seeded reviews are listed, in backend order.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("准时到达，服务周到", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("content"));
		assertEquals("打扫得很干净，师傅很细心", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("content"));
	}

	@Test
	public void bookingNeedsLogin() throws Exception {
		ServiceDetailActivity d = detail("日常保洁 2小时起");
		click(d, R.id.appointment_ll);
		// Without logging in, booking shows a login toast and starts nothing.
		waitForToast("请登录");
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** Logs in and opens the appointment screen of the service with this title. */
	private AppointmentActivity appointment(String title) throws Exception {
		// Logs in before opening the detail, so the appointment entry launches the booking screen.
		logIn("13800000001");
		ServiceDetailActivity d = detail(title);
		click(d, R.id.appointment_ll);
		return launch(waitForStarted(d));
	}

	/**
	 * Chooses spec counts on the spec screen: each tap is a row number from 1, negative for minus.
	 * A row out of sight is scrolled to first.
	 */
	private static String chooseSpecs(final AppointmentActivity appt, int... taps) throws Exception {
		click(appt, R.id.spe_ll);
		Intent toSpe = waitForStarted(appt);
		AppointmentSpeActivity spe = launch(toSpe);
		// The spec rows are the first child of spe_list_ll.
		final ListView rows = (ListView) ((ViewGroup) spe.findViewById(R.id.spe_list_ll)).getChildAt(0);
		// Waits until row views are laid out, since child views exist only after layout.
		waitFor(() -> rows.getChildCount() > 0);
		for (int tap : taps) {
			// A tap value maps to a zero-based position and a button. For example, 12 means
			// position 11 with plus, and -1 means position 0 with minus.
			final int position = Math.abs(tap) - 1;
			rows.setSelection(position);
			// setSelection scrolls asynchronously, so the wait ensures the target row is on screen
			// before its child view is indexed.
			waitFor(() -> rows.getFirstVisiblePosition() <= position && position <= rows.getLastVisiblePosition());
			// Child indexes of a ListView count from the first visible row. The third child of a
			// row is its counter group.
			ViewGroup counter = (ViewGroup) ((ViewGroup) rows.getChildAt(position - rows.getFirstVisiblePosition())).getChildAt(2);
			// Within the counter, child 2 adds one and child 0 removes one.
			counter.getChildAt(tap > 0 ? 2 : 0).performClick();
		}
		// The total is read on the spec screen before confirming, as the caller's expected string.
		String total = ((TextView) spe.findViewById(R.id.spe_price_count_tv)).getText().toString();
		click(spe, R.id.sure_spe_ll);
		// The spec screen's own result is forwarded to the booking, as the activity framework
		// would do on return.
		shadowOf(appt).receiveResult(toSpe, shadowOf(spe).getResultCode(), shadowOf(spe).getResultIntent());
		final ListView chosen = (ListView) appt.findViewById(R.id.spe_list_lv);
		// The chosen specs are listed once every adapter item has a laid-out row.
		waitFor(() -> chosen.getChildCount() == chosen.getAdapter().getCount());
		return total;
	}

	/** Enters the address, time, contact and phone. */
	private static void fillIn(AppointmentActivity appt) throws Exception {
		// The address screen runs for real, and its result goes back through receiveResult before
		// the text fields are filled.
		click(appt, R.id.add_address_ll);
		Intent toAddress = waitForStarted(appt);
		AppointmentAddressActivity address = launch(toAddress);
		((EditText) address.findViewById(R.id.appointment_service_address_detail)).setText("朝阳路12号");
		click(address, R.id.sure_address);
		shadowOf(appt).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		((EditText) appt.findViewById(R.id.spe_service_time)).setText("2024-07-01 09:00");
		((EditText) appt.findViewById(R.id.spe_service_linkman)).setText("张三");
		((EditText) appt.findViewById(R.id.spe_service_link_tel)).setText("13800000001");
	}

	@Test
	public void bookPointsServicePaidFromPoints() throws Exception {
		AppointmentActivity appt = appointment("家庭深度保洁（积分兑换）");
		// The member's 800 points show as the available balance on a points service.
		assertEquals("可用积分:800", ((TextView) appt.findViewById(R.id.jf_balance_tv)).getText().toString());
		click(appt, R.id.submit_order_data);
		// Submitting with nothing filled in is refused with the completeness toast.
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		// One plus on row 1 of this service gives 500.0.
		assertEquals("500.0", chooseSpecs(appt, 1));
		assertEquals("合计:￥500.0", ((TextView) appt.findViewById(R.id.choose_spe_tv)).getText().toString());
		fillIn(appt);
		// The address joins the service's region with the typed detail, separated by hyphens.
		assertEquals("南宁市-青秀区-中山街道-朝阳路12号",
				((TextView) appt.findViewById(R.id.spe_address_tv)).getText().toString());
		click(appt, R.id.submit_order_data);
		// A complete form without a payment method is refused next.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(appt, R.id.zfb_rl);
		click(appt, R.id.submit_order_data);
		// A points service refuses the zfb method.
		assertEquals("此订单需用积分支付", ShadowToast.getTextOfLatestToast());
		click(appt, R.id.jf_rl);
		click(appt, R.id.submit_order_data);
		waitForToast("支付成功");
		// Paying from points takes the 500 off the member's 800, leaving 300, and stores the order
		// as payed.
		assertEquals("300", row("members", "1001").getString("point"));
		JSONObject order = lastOrder();
		assertEquals("1001", order.getString("member_id"));
		assertEquals("4", order.getString("service_id"));
		assertEquals("payed", order.getString("status"));
	}

	@Test
	public void bookMoneyServiceGoesOnToPayment() throws Exception {
		final AppointmentActivity appt = appointment("日常保洁 2小时起");
		// Taps plus, plus, minus on row 1 and plus on row 2, leaving one of each, which totals
		// 190.0.
		assertEquals("190.0", chooseSpecs(appt, 1, 1, -1, 2));
		fillIn(appt);
		click(appt, R.id.jf_rl);
		click(appt, R.id.submit_order_data);
		// A money service refuses points as payment.
		assertEquals("此订单不可用积分支付", ShadowToast.getTextOfLatestToast());
		click(appt, R.id.zfb_rl);
		click(appt, R.id.submit_order_data);
		Intent next = waitForStarted(appt);
		// With payment unpaid, the booking goes on to the failure screen after storing the order.
		assertEquals(PayFailActivity.class.getName(), next.getComponent().getClassName());
		JSONObject order = lastOrder();
		assertEquals("wait_pay", order.getString("status"));
		assertEquals("190.00", order.getString("total_price"));
		// A money order leaves the member's points untouched.
		assertEquals("800", row("members", "1001").getString("point"));
	}

	/** Adds a spec to service 1, 日常保洁 2小时起, as its merchant would have. */
	private void addSpec(String id, String name, String price) throws Exception {
		// Appends straight to the backend specs table, so the spec picker opened afterwards lists
		// it.
		backend.table("specs").add(new JSONObject().put("id", id).put("service_id", "1").put("name", name)
				.put("price", price).put("create_date", "2024-03-02 08:00:00"));
	}

	@Test
	public void specTotalOfADecimalPriceStaysExact() throws Exception {
		// The added spec becomes row 3 of this service's spec list.
		addSpec("113", "垃圾袋", "0.1");
		AppointmentActivity appt = appointment("日常保洁 2小时起");
		// Adding 0.1 three times as doubles gives 0.30000000000000004, so the expected 0.3
		// requires the total to stay exact.
		assertEquals("0.3", chooseSpecs(appt, 3, 3, 3));
		// Reopening the picker with no taps keeps the earlier counts, and the total is still 0.3.
		assertEquals("0.3", chooseSpecs(appt));
	}

	@Test
	public void specCountsOfAListLongerThanTheScreenGoToTheirRows() throws Exception {
		// Ten extra specs, ids 121 to 130, make the list longer than the screen, so row 12 needs
		// scrolling.
		for (int i = 1; i <= 10; i++) {
			addSpec(String.valueOf(120 + i), "加时" + i + "0分钟", "20");
		}
		AppointmentActivity appt = appointment("日常保洁 2小时起");
		// Row 12 is the last spec added, 加时100分钟, which follows the service's two own specs.
		chooseSpecs(appt, 1, 12);
		ListView chosen = (ListView) appt.findViewById(R.id.spe_list_lv);
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < chosen.getAdapter().getCount(); i++) {
			HashMap<?, ?> item = (HashMap<?, ?>) chosen.getAdapter().getItem(i);
			counts.add(item.get("spe_name_tv") + "×" + item.get("spe_count_tv"));
		}
		// Only specs with a count are listed, each shown as name × count.
		assertEquals(Arrays.asList("2小时×1", "加时100分钟×1"), counts);
	}

	/**
	 * New orders are appended, so the last row in table order is the latest one.
	 */
	private JSONObject lastOrder() throws Exception {
		List<JSONObject> orders = backend.table("orders");
		return orders.get(orders.size() - 1);
	}

	@Test
	public void chooseCityThenAdvertAndClose() throws Exception {
		MainActivity main = mainScreen(R.id.find_service_ll);
		click(main, R.id.choose_area);
		Intent it = waitForStarted(main);
		// Opening the city picker finishes the main screen and passes the current city along.
		assertTrue(main.isFinishing());
		assertEquals("南宁市", it.getStringExtra("city"));
		final AreaActivity area = launch(it);
		final ListView cities = (ListView) area.findViewById(R.id.choose_area_opened_city_lv);
		// The picker lists the two open cities.
		waitFor(() -> cities.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("南宁市", "柳州市"), titles(cities));
		final Button dw = (Button) area.findViewById(R.id.dwbtn);
		System.setProperty("location.city", ""); // no fix (no network, say), then a fix
		// The finally block clears the property so that later tests see no configured location.
		try {
			click(area, R.id.dwbtn);
			waitFor(() -> dw.getText().toString().equals("定位失败,点击重试"));
			System.setProperty("location.city", "柳州市");
			click(area, R.id.dwbtn);
			// A second tap retries, and the button shows the located city.
			waitFor(() -> dw.getText().toString().equals("柳州市"));
		} finally {
			System.clearProperty("location.city");
		}
		tapRow(cities, "柳州市");
		Intent toMain = waitForStarted(area);
		// Choosing a city restarts the main screen with that city, and the new screen shows it in
		// its area label.
		assertEquals("柳州市", toMain.getStringExtra("city"));
		MainActivity liuzhou = launch(toMain);
		assertEquals("柳州市", ((TextView) liuzhou.findViewById(R.id.area_tv)).getText().toString());
		// The new main screen's first advert opens its link on the backend.
		assertEquals(backend.baseUrl() + "files/adv/1.png", tapAdvert(liuzhou).getDataString());

		AreaActivity again = launch(new Intent(liuzhou, AreaActivity.class).putExtra("city", "柳州市"));
		// Closing the picker without a choice returns to the main screen with the unchanged city
		// and finishes the picker.
		click(again, R.id.close_page);
		Intent back = waitForStarted(again);
		assertEquals("柳州市", back.getStringExtra("city"));
		assertTrue(again.isFinishing());
		launch(back);
	}

	/** Taps the first carousel image of the home page and returns the intent it starts. */
	private static Intent tapAdvert(MainActivity main) throws Exception {
		final ViewPager adverts = (ViewPager) main.findViewById(R.id.adv_pager);
		// Carousel pages are added once the adverts load, so the pager is waited on before its
		// first child is tapped.
		waitFor(() -> adverts.getChildCount() > 0);
		adverts.getChildAt(0).performClick();
		return waitForStarted(main);
	}

	@Test
	public void advertOpensItsLink() throws Exception {
		Intent it = tapAdvert(mainScreen(R.id.find_service_ll));
		// An advert tap starts a view intent on the advert's file URL.
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(backend.baseUrl() + "files/adv/1.png", it.getDataString());
	}
}
