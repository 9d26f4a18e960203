/*
 * Exercises the needs features against the shared test backend. These cover the hall list on the
 * main screen with its pages, filters and bids, and publishing a need through the type and address
 * pickers with points or payment. They also cover a member's own needs and the needs a merchant
 * has taken on. rows polls until a list's adapter holds an exact count, and settle advances the
 * main looper 50 ms so layout and posted work run. row and clickRow address a list's children by
 * adapter position. Screens are opened by clicking and launching the started Intent, and picker
 * results are forwarded by hand with receiveResult. Assertions check both the screen text and the
 * backend rows that each action wrote.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mg.activity.DiscoverDetailIndividualActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.MyNeedActivity;
import com.mg.activity.NeedDetailActivity;
import com.mg.activity.NeedHomeActivity;
import com.mg.activity.OrderPayActivity;
import com.mg.activity.PayFailActivity;
import com.mg.activity.R;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NeedTest extends AppTest {

	/** The main screen's user page (the 个人 tab). */
	private MainActivity userPage() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		// Tab 3 is the user page. Settling lets its views lay out before they are found.
		tab(main, 3);
		settle();
		return main;
	}

	/** Clicks a view and starts the screen it opens. */
	private static <T extends Activity> T open(Activity from, View v) throws Exception {
		// waitForStarted reads the next Intent started by from, so the click must start its screen
		// from that activity.
		v.performClick();
		return launch(waitForStarted(from));
	}

	/** Lets the main looper lay out what changed. */
	private static void settle() {
		// Runs main-looper tasks that fall due within the next 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static ListView rows(final ListView list, final int n) throws Exception {
		// Waits for exactly n items, so passing the page size also checks that no further page was
		// loaded.
		waitFor(() -> list.getAdapter().getCount() == n);
		settle();
		return list;
	}

	private static View row(ListView list, int position) {
		settle();
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted. A row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		// Passing the adapter's item id mimics a user tap, so the list's own item listener runs.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static Object field(ListView list, int position, String key) {
		// Each list item is a Map of the row's fields, and the value is read by key.
		return ((Map<?, ?>) list.getItemAtPosition(position)).get(key);
	}

	/** The detail screen a list row opens. */
	private static NeedDetailActivity detail(Activity from, ListView list, int position) throws Exception {
		clickRow(list, position);
		return launch(waitForStarted(from));
	}

	private static Button button(NeedDetailActivity d, String text) {
		// Searches only the touchable views in the detail screen's button bar. The AssertionError
		// when no button matches makes a bare call to this method an assertion.
		ViewGroup bar = (ViewGroup) d.findViewById(R.id.need_detail_btn_ll);
		for (View v : bar.getTouchables())
			if (v instanceof Button && ((Button) v).getText().toString().equals(text))
				return (Button) v;
		throw new AssertionError("no button " + text);
	}

	// ---------------------------------------------------------------- the hall

	private static ListView hall(MainActivity main) {
		// The hall list is the view tagged child1 inside thrid_ll.
		return (ListView) main.findViewById(R.id.thrid_ll).findViewWithTag("child1");
	}

	@Test
	public void hallListsTheCitysNeedsPageByPage() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		ListView list = rows(hall(main), 4); // 南宁市's points needs
		// The first row of the points list is need 2010.
		assertEquals("2010", field(list, 0, "id"));
		main.findViewById(R.id.fei_zhiyuanfuwu_tv).performClick();
		rows(list, 10); // 20 money needs (1001's ten, 1007's ten), page 1
		scrollOffline(list, "网络错误"); // a failed page load lets a later scroll load it
		scrollToEnd(list, 20);
		// Switching back to the points tab reloads the list to its four rows.
		main.findViewById(R.id.zhiyuanfuwu_tv).performClick();
		rows(list, 4);
	}

	@Test
	public void hallFiltersByCategoryAndStatus() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		ListView list = rows(hall(main), 4);
		// The category and status tabs are the first two children, two levels inside the first
		// child of thrid_ll.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.thrid_ll)).getChildAt(0)).getChildAt(0);
		TextView category = (TextView) tabs.getChildAt(0), status = (TextView) tabs.getChildAt(1);
		// Both tabs start with the bwc colour.
		assertEquals(main.getResources().getColor(R.color.bwc), category.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.bwc), status.getCurrentTextColor());

		status.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		clickRow(rows((ListView) d.findViewById(R.id.need_query_status_lv), 5), 3); // 待预约
		rows(list, 2); // 2010, 2005

		category.performClick();
		d = ShadowDialog.getLatestDialog();
		// The category dialog has three linked lists. Picking an entry in one fills the next, and
		// picking a third-level entry applies the filter and closes the dialog.
		ListView one = rows((ListView) d.findViewById(R.id.category_one_lv), 4);
		assertEquals("全部分类", field(one, 0, "title"));
		clickRow(one, 2); // 维修服务
		clickRow(rows((ListView) d.findViewById(R.id.category_two_lv), 2), 0); // 家电维修
		clickRow(rows((ListView) d.findViewById(R.id.category_three_lv), 2), 1); // 洗衣机维修
		rows(list, 1);
		assertEquals("2005", field(list, 0, "id"));
		assertFalse(d.isShowing());

		category.performClick();
		d = ShadowDialog.getLatestDialog();
		// 全部分类 clears the category while the status filter stays, so the same two rows come back.
		clickRow(rows((ListView) d.findViewById(R.id.category_one_lv), 4), 0); // 全部分类
		rows(list, 2);
	}

	// ---------------------------------------------------------------- detail and bids

	@Test
	public void aMemberBidsOnceOnANeed() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		ListView hall = rows(hall(main), 4);
		NeedDetailActivity d = detail(main, hall, 0); // 2010, wait_appointment
		// A logged-out tap on 报名 is refused with a toast.
		button(d, "报名").performClick();
		waitForToast("请先登录");

		// The member logs in and the detail is reopened, because the screen opened while logged
		// out was built for no member.
		logIn("13800000002");
		d = detail(main, hall, 0);
		assertEquals("周末保洁", text(d, R.id.need_detail_title_tv));
		assertEquals("待预约", text(d, R.id.need_detail_status_tv));
		Button bid = button(d, "报名");
		bid.performClick();
		waitForToast("报名成功");
		// After the bid, the same button's text changes in place.
		assertEquals("您已报名,请等待客户确认", bid.getText().toString());
		// The bid is stored with need 2010 and merchant 1002.
		assertTrue(backend.table("bids").stream()
				.anyMatch(b -> b.optString("need_id").equals("2010") && b.optString("merchant_id").equals("1002")));
		d = detail(main, hall, 0);
		// Reopening shows the already-applied label in place of 报名, and button fails if it is
		// missing.
		button(d, "您已报名,请等待客户确认");
	}

	// ---------------------------------------------------------------- publishing

	@Test
	public void publishAPointsNeed() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreen(R.id.issue_need_ll);
		NeedHomeActivity pub = open(main, main.findViewById(R.id.issue_need_lv));
		// Polls until the member's 800 available points are shown.
		waitFor(() -> text(pub, R.id.issue_need_jf_tv).equals("可用积分:800"));

		// the type picker: 家政服务 → 保洁 → 日常保洁
		pub.findViewById(R.id.choose_service_type_ll).performClick();
		Intent toTypes = waitForStarted(pub);
		Activity types = launch(toTypes);
		// Each level of the type picker is nested in a row of the level above. Deeper lists are
		// found as the first child of the view with id 1000.
		View first = row(rows((ListView) types.findViewById(R.id.type_list_lv), 3), 0);
		View second = row(rows((ListView) first.findViewById(R.id.second_level_service_type_lv), 2), 0);
		second.findViewById(R.id.get_thrid_level_type_ll).performClick();
		// Picking a third-level type finishes the picker.
		clickRow(rows((ListView) ((ViewGroup) second.findViewById(1000)).getChildAt(0), 2), 0);
		assertTrue(types.isFinishing());
		// The picker's own result code and data are forwarded, so the form receives exactly what
		// the picker returned.
		shadowOf(pub).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("需求类型：日常保洁", text(pub, R.id.issue_need_type_tv));

		// the address picker: 南宁市 → 兴宁区 → 民生街道
		pub.findViewById(R.id.issue_need_area_ll).performClick();
		Intent toAreas = waitForStarted(pub);
		Activity areas = launch(toAreas);
		View city = row(rows((ListView) areas.findViewById(R.id.city_list_lv), 2), 0);
		city.findViewById(R.id.get_area_ll).performClick();
		View district = row(rows((ListView) ((ViewGroup) city.findViewById(1000)).getChildAt(0), 3), 0);
		district.findViewById(R.id.get_street_ll).performClick();
		clickRow(rows((ListView) ((ViewGroup) district.findViewById(1000)).getChildAt(0), 2), 1);
		assertTrue(areas.isFinishing());
		shadowOf(pub).receiveResult(toAreas, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		assertEquals("南宁市-兴宁区-民生街道", text(pub, R.id.issue_need_area_tv));

		type(pub, R.id.issue_need_title_et, "擦玻璃");
		type(pub, R.id.issue_need_content_et, "落地窗六扇");
		type(pub, R.id.issue_need_address_et, "民生路1号");
		type(pub, R.id.issue_need_linkman_et, "张三");
		type(pub, R.id.issue_need_linktel_et, "13800000001");
		// Points are chosen as the way to pay.
		pub.findViewById(R.id.issue_need_jf_rl).performClick();
		type(pub, R.id.issue_need_money_et, "300");
		click(pub, R.id.issue_need_submit_btn);
		waitForToast("发布成功");
		assertTrue(pub.isFinishing());
		// Publishing for 300 points leaves 800 − 300 = 500.
		assertEquals("500", row("members", "1001").getString("point"));
		// The new need is stored with type 9, street 6, pay type point, amount 300 and status
		// wait_check.
		assertEquals("擦玻璃 9 6 point 300 wait_check", newNeed());
	}

	private String newNeed() throws Exception {
		// The last row of the needs table is the newest. Its fields are joined with spaces so that
		// one comparison checks them all.
		JSONObject n = backend.table("needs").get(backend.table("needs").size() - 1);
		return n.getString("title") + " " + n.getString("type_id") + " " + n.getString("street_id") + " "
				+ n.getString("need_pay_type") + " " + n.getString("amount") + " " + n.getString("status");
	}

	/** Publishes with the type and address set as the pickers hand them back. */
	private NeedHomeActivity filledForm(MainActivity main) throws Exception {
		NeedHomeActivity pub = open(main, main.findViewById(R.id.issue_need_lv));
		pub.findViewById(R.id.choose_service_type_ll).performClick();
		// The pickers are skipped by handing back the result codes 1 and 2 with the extras the
		// form reads.
		shadowOf(pub).receiveResult(waitForStarted(pub), 1,
				new Intent().putExtra("type_id", "12").putExtra("type_name", "空调维修"));
		pub.findViewById(R.id.issue_need_area_ll).performClick();
		shadowOf(pub).receiveResult(waitForStarted(pub), 2,
				new Intent().putExtra("city_id", "1").putExtra("area_id", "3").putExtra("street_id", "7")
						.putExtra("city_name", "南宁市").putExtra("area_name", "青秀区").putExtra("street_name", "新竹街道"));
		type(pub, R.id.issue_need_title_et, "空调加氟");
		type(pub, R.id.issue_need_content_et, "挂机一台");
		type(pub, R.id.issue_need_linktel_et, "13800000001");
		return pub;
	}

	@Test
	public void publishChecks() throws Exception {
		MainActivity main = mainScreen(R.id.issue_need_ll);
		NeedHomeActivity pub = open(main, main.findViewById(R.id.issue_need_lv));
		// The first submit is logged out, and the second is logged in with an empty form, so each
		// check is reached in turn.
		click(pub, R.id.issue_need_submit_btn);
		waitForToast("请先登录");
		logIn("13800000001");
		click(pub, R.id.issue_need_submit_btn);
		waitForToast("请将信息填写完整");

		pub = filledForm(main);
		click(pub, R.id.issue_need_submit_btn);
		// A filled form with no way of paying is refused.
		waitForToast("请选择支付方式");
		pub.findViewById(R.id.issue_need_jf_rl).performClick(); // clears the amount
		click(pub, R.id.issue_need_submit_btn);
		waitForToast("请将信息填写完整");
		// 900 is more than the member's 800 points, so the form is refused and the stored points
		// stay at 800.
		type(pub, R.id.issue_need_money_et, "900");
		click(pub, R.id.issue_need_submit_btn);
		waitForToast("积分不足");
		assertEquals("800", row("members", "1001").getString("point"));
	}

	@Test
	public void aMoneyNeedGoesOnToPayment() throws Exception {
		// Makes the payment report failure, so the flow goes on to PayFailActivity.
		PayTask.setPaidForTest(false);
		logIn("13800000001");
		NeedHomeActivity pub = filledForm(mainScreen(R.id.issue_need_ll));
		pub.findViewById(R.id.issue_need_zfb_rl).performClick();
		type(pub, R.id.issue_need_money_et, "150");
		click(pub, R.id.issue_need_submit_btn);
		assertEquals(PayFailActivity.class.getName(), waitForStarted(pub).getComponent().getClassName());
		// The amount is stored with two decimals, 150.00, and the need waits for payment.
		assertEquals("空调加氟 12 7 money 150.00 wait_pay", newNeed());
	}

	// ---------------------------------------------------------------- my needs

	private MyNeedActivity myNeeds() throws Exception {
		// Logs in member 1001 and opens the member's needs from the user page.
		logIn("13800000001");
		MainActivity main = userPage();
		return open(main, main.findViewById(R.id.user_info_my_need));
	}

	private static ListView myList(MyNeedActivity a) {
		return (ListView) a.findViewById(R.id.my_need_lv);
	}

	@Test
	public void myNeedsPageAndRefresh() throws Exception {
		MyNeedActivity a = myNeeds();
		ListView list = rows(myList(a), 10); // 1001's 13 needs, page 1
		scrollOffline(list, "网络错误"); // a failed page load lets a later scroll load it
		scrollToEnd(list, 13);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.my_need_swipe_ly);
		// Removing the ids starting with 190 drops five of the 13 rows, leaving 8.
		backend.table("needs").removeIf(n -> n.optString("id").startsWith("190")); // the five older ones go
		// onRefresh is called directly rather than through a swipe, so the spinner is turned on by
		// hand first.
		swipe.setRefreshing(true);
		a.onRefresh();
		rows(list, 8);
		assertFalse(swipe.isRefreshing());

		// a refresh that brings nothing, or fails, stops spinning too
		backend.table("needs").clear();
		swipe.setRefreshing(true);
		a.onRefresh();
		waitForToast("暂无数据");
		assertFalse(swipe.isRefreshing());
		// Stopping the backend makes the next refresh fail.
		backend.stop();
		swipe.setRefreshing(true);
		a.onRefresh();
		waitForToast("网络错误");
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void payOrCancelAWaitingNeed() throws Exception {
		MyNeedActivity a = myNeeds();
		ListView list = rows(myList(a), 10);
		// Row 7 of the first page is need 2001, which waits for payment.
		NeedDetailActivity d = detail(a, list, 7); // 2001, wait_pay
		assertEquals("待付款", text(d, R.id.need_detail_status_tv));
		button(d, "支付").performClick();
		Intent pay = waitForStarted(d);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// The need id is passed to the payment screen as out_trade_no.
		assertEquals("2001", pay.getStringExtra("out_trade_no"));

		d = detail(a, list, 4); // 2004, wait_appointment
		button(d, "撤销").performClick();
		waitForToast("撤销成功");
		assertTrue(d.isFinishing());
		assertEquals("cancel", row("needs", "2004").getString("status"));
		// After the cancel, the need's status is cancel and member 1001's balance reads 720.00.
		assertEquals("720.00", row("members", "1001").getString("balance"));
	}

	@Test
	public void chooseABidderAsProvider() throws Exception {
		MyNeedActivity a = myNeeds();
		NeedDetailActivity d = detail(a, rows(myList(a), 10), 4); // 2004, two bidders
		Activity bidders = open(d, button(d, "选择报名的服务商"));
		clickRow(rows((ListView) bidders.findViewById(R.id.need_apply_merchant_lv), 2), 0); // 王建国, individual
		DiscoverDetailIndividualActivity m = launch(waitForStarted(bidders));
		assertEquals("王建国", text(m, R.id.individual_true_name_tv));
		click(m, R.id.individual_choose_merchant_btn);
		waitForToast("处理成功");
		// Choosing the provider finishes the provider screen, the bidder list and the detail
		// screen together.
		assertTrue(m.isFinishing() && bidders.isFinishing() && d.isFinishing());
		assertEquals("wait_serve", row("needs", "2004").getString("status"));
		// The need moves to wait_serve, with merchant 1002 recorded as winner_id.
		assertEquals("1002", row("needs", "2004").getString("winner_id"));
	}

	@Test
	public void completeANeedAndSeeItsProvider() throws Exception {
		MyNeedActivity a = myNeeds();
		NeedDetailActivity d = detail(a, rows(myList(a), 10), 2); // 2006, wait_serve, 王建国
		assertEquals("王建国", text(d, R.id.need_detail_fuwufang_tv));
		DiscoverDetailIndividualActivity m = open(d, d.findViewById(R.id.need_detail_fuwufang_ll));
		assertEquals("王建国", text(m, R.id.individual_true_name_tv));
		// Opened from the provider row, the provider screen hides its choose button.
		assertEquals(View.GONE, m.findViewById(R.id.individual_choose_merchant_btn).getVisibility());

		button(d, "已完成").performClick();
		waitForToast("处理成功");
		assertEquals("finish", row("needs", "2006").getString("status"));
		// Completing the need sets it to finish, and merchant 1002's balance reads 1320.00.
		assertEquals("1320.00", row("members", "1002").getString("balance"));
	}

	// ---------------------------------------------------------------- needs taken on

	@Test
	public void needsTakenOnByTab() throws Exception {
		logIn("13800000002");
		MainActivity main = userPage();
		Activity taken = open(main, main.findViewById(R.id.user_info_wjdxq));
		ViewGroup view = (ViewGroup) ((ViewGroup) taken.findViewById(R.id.recevice_need_main_ll)).getChildAt(0);
		// The first tab's list fills its first page of 10 rows.
		ListView bidding = rows((ListView) view.findViewWithTag("child1"), 10); // 2004 and 2101–2110
		// Selecting the last row loads the next page, which brings the list to 11.
		bidding.setSelection(9);
		rows(bidding, 11);

		// The tab labels sit three levels inside the first child of the page view.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		ListView waiting = rows((ListView) view.findViewWithTag("child2"), 1);
		assertEquals("2006", field(waiting, 0, "id"));
		tabs.getChildAt(2).performClick();
		ListView other = rows((ListView) view.findViewWithTag("child3"), 1);
		assertEquals("2007", field(other, 0, "id"));

		NeedDetailActivity d = detail(taken, waiting, 0);
		assertEquals("更换水龙头", text(d, R.id.need_detail_title_tv));
		// The detail screen opened from the waiting tab has a 返回 button, and button fails if it is
		// missing.
		button(d, "返回");
	}
}
