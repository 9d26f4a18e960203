/*
 * Drives the member's order screens through Robolectric. Each test logs in, opens OderActivtity
 * from the user page, switches among its three tabs and acts on a row or on the
 * OrderDetailActivity that a row starts. Results are checked in three places: text and drawables
 * of freshly built adapter row views, the intents the screens start, and rows of the backend's
 * orders table read through row(). detail() stores the intent it launched in toDetail. A test can
 * later pass that intent back to OderActivtity with receiveResult, which makes the open tab reload
 * from the backend.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mg.activity.AppealActivity;
import com.mg.activity.EstimateActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.OderActivtity;
import com.mg.activity.OrderDetailActivity;
import com.mg.activity.OrderPayActivity;
import com.mg.activity.R;
import com.mg.activity.ServiceEstimateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

	/** Logs the seed member in and opens 我的订单 from the user page. */
	private OderActivtity myOrders() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreenOnPage(3);
		// The user page's entry view is waited for before the click, because it can appear only
		// after the page switch.
		waitFor(() -> main.findViewById(R.id.user_info_my_order) != null);
		click(main, R.id.user_info_my_order);
		// Launching the intent that MainActivity started gives a live OderActivtity instead of
		// only the recorded intent.
		return launch(waitForStarted(main));
	}

	/** Opens tab n (1..3) of my orders and waits for its rows. */
	private static ListView tab(OderActivtity orders, int n, int rows) throws Exception {
		((View) orders.getWindow().getDecorView().findViewWithTag("t" + n).getParent()).performClick();
		// The click above goes to the parent of the view tagged "t"+n, which acts as the tab
		// header. The list of that tab carries the matching tag "order_child"+n.
		ListView list = (ListView) orders.getWindow().getDecorView().findViewWithTag("order_child" + n);
		// The count must equal rows exactly, not just reach it, so each call also checks how many
		// orders the tab holds.
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Holds the intent that the latest detail() call launched, so a test can return a result for
	 * it to OderActivtity.
	 */
	private Intent toDetail;

	/** Taps a row of a tab and opens the order detail it starts. */
	private OrderDetailActivity detail(OderActivtity orders, ListView list, int position) throws Exception {
		// The row view is built fresh from the adapter, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The assignment inside the call keeps the intent for a later receiveResult.
		return launch(toDetail = waitForStarted(orders));
	}

	@Test
	public void myOrdersByTab() throws Exception {
		OderActivtity orders = myOrders();
		// With the seeded orders, tab 1 holds one order, while tabs 2 and 3 hold four each.
		ListView waitPay = tab(orders, 1, 1);
		View row = waitPay.getAdapter().getView(0, null, waitPay);
		assertEquals("日常保洁 2小时起", text(row, R.id.order_list_title_tv));
		assertEquals("2024-05-20 10:00:00", text(row, R.id.order_list_date_tv));
		assertEquals("80.00", text(row, R.id.order_list_price_tv));
		// Which price icon a row shows is told apart by the resource id that the shadow drawable
		// was created from.
		assertEquals(R.drawable.yuanh, shadowOf(((ImageView) row.findViewById(R.id.order_list_price_iv)).getDrawable()).getCreatedFromResId());

		ListView waitFinish = tab(orders, 2, 4);
		row = waitFinish.getAdapter().getView(0, null, waitFinish);
		assertEquals("洗衣机清洗（积分兑换）", text(row, R.id.order_list_title_tv));
		// A points-exchange order shows a different icon from the money order on tab 1.
		assertEquals(R.drawable.jifenh, shadowOf(((ImageView) row.findViewById(R.id.order_list_price_iv)).getDrawable()).getCreatedFromResId());
		assertEquals("待确认...", text(row, R.id.order_list_tv_right));
		tab(orders, 3, 4);
	}

	@Test
	public void rowActionsByStatus() throws Exception {
		OderActivtity orders = myOrders();
		ListView waitPay = tab(orders, 1, 1);
		View row = waitPay.getAdapter().getView(0, null, waitPay);
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_list_tv_left).getVisibility());
		// On a wait-pay row, the right action starts OrderPayActivity with the order number and
		// amount as extras.
		row.findViewById(R.id.order_list_tv_right).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("3001", pay.getStringExtra("out_trade_no"));
		assertEquals("80.00", pay.getStringExtra("money"));
		// The left action cancels the order: the toast appears, the backend row turns canceled,
		// and the tab empties.
		row.findViewById(R.id.order_list_tv_left).performClick();
		waitForToast("取消成功");
		assertEquals("canceled", row("orders", "3001").getString("status"));
		assertEquals(0, waitPay.getAdapter().getCount());

		// 待完成: 3009 payed, 3007 appealing, 3003 affirmed, 3002 payed
		ListView waitFinish = tab(orders, 2, 4);
		// Position 2 is order 3003, the affirmed one, whose right action marks it finished.
		row = waitFinish.getAdapter().getView(2, null, waitFinish);
		assertEquals("已完成", text(row, R.id.order_list_tv_right));
		row.findViewById(R.id.order_list_tv_right).performClick();
		// The status change happens through a backend call, so it is polled rather than read at
		// once.
		waitFor(() -> row("orders", "3003").getString("status").equals("finished"));
		// the same row view recycled for the payed order 3002 keeps no action of 3003's
		row = waitFinish.getAdapter().getView(2, row, waitFinish);
		assertEquals("待确认...", text(row, R.id.order_list_tv_right));
		// View.performClick returns false when no click listener ran, so this proves that the
		// recycled view dropped 3003's handler.
		assertFalse(row.findViewById(R.id.order_list_tv_right).performClick());
		// 3003 left the tab on reload, so four rows become three.
		assertEquals(3, waitFinish.getAdapter().getCount());

		// 已完成: 3008 appealed, 3006 canceled, 3005 finished, 3004 finished, and now 3003 and 3001
		ListView finished = tab(orders, 3, 6);
		// Position 1 is the canceled order 3006, whose right action deletes it.
		row = finished.getAdapter().getView(1, null, finished);
		assertEquals("删除", text(row, R.id.order_list_tv_right));
		row.findViewById(R.id.order_list_tv_right).performClick();
		waitForToast("删除成功");
		// row() yields null once the order is gone from the table.
		assertNull(row("orders", "3006"));
	}

	@Test
	public void orderDetailBarsAndReload() throws Exception {
		OderActivtity orders = myOrders();
		ListView waitPay = tab(orders, 1, 1);
		OrderDetailActivity detail = detail(orders, waitPay, 0);
		// Rows in the tab order their fields into the detail screen's text views, found by id
		// under the window's decor view.
		assertEquals("待付款", text(detail.getWindow().getDecorView(), R.id.order_status));
		assertEquals("80.00", text(detail.getWindow().getDecorView(), R.id.order_total_pirce));
		assertEquals("南宁市-兴宁区-朝阳街道-朝阳路12号", text(detail.getWindow().getDecorView(), R.id.order_address));
		assertEquals("王建国", text(detail.getWindow().getDecorView(), R.id.order_service_merchant_name));
		// button() finds a bar button by its label. The pay button starts payment for the same
		// order number.
		button(detail, "去支付").performClick();
		assertEquals("3001", shadowOf(detail).getNextStartedActivity().getStringExtra("out_trade_no"));
		button(detail, "取消预约").performClick();
		waitForToast("处理成功");
		// Cancelling from the detail screen finishes that screen as well as updating the backend.
		assertTrue(detail.isFinishing());
		assertEquals("canceled", row("orders", "3001").getString("status"));
		// Returning RESULT_CANCELED to the list makes it reload. The now-empty tab shows the
		// no-data toast and has zero rows.
		shadowOf(orders).receiveResult(toDetail, Activity.RESULT_CANCELED, null);
		waitForToast("暂无数据");
		assertEquals(0, waitPay.getAdapter().getCount());

		ListView waitFinish = tab(orders, 2, 4);
		// Position 2 of tab 2 is the affirmed order 3003, which the detail shows as 待服务 with an
		// appeal button and a done button.
		detail = detail(orders, waitFinish, 2);
		assertEquals("待服务", text(detail.getWindow().getDecorView(), R.id.order_status));
		button(detail, "投诉").performClick();
		assertEquals(AppealActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		button(detail, "已服务").performClick();
		waitFor(() -> row("orders", "3003").getString("status").equals("finished"));
		shadowOf(orders).receiveResult(toDetail, Activity.RESULT_CANCELED, null);
		// After the done action and the reload, tab 2 drops from four rows to three.
		waitFor(() -> waitFinish.getAdapter().getCount() == 3);
	}

	@Test
	public void reviewFinishedOrder() throws Exception {
		OderActivtity orders = myOrders();
		// Starts from the seeded data again, so tab 3 holds four rows, and position 2 is the
		// finished order 3005.
		ListView finished = tab(orders, 3, 4);
		OrderDetailActivity detail = detail(orders, finished, 2);
		button(detail, "我要评价").performClick();
		EstimateActivity estimate = launch(shadowOf(detail).getNextStartedActivity());
		// Submitting before choosing stars and writing text yields the prompt toast, and nothing
		// is sent.
		click(estimate, R.id.service_pj_submit_btn);
		waitForToast("请填写评价内容");
		click(estimate, R.id.service_pj_xing4);
		((EditText) estimate.findViewById(R.id.service_pj_content_et)).setText("师傅很专业");
		click(estimate, R.id.service_pj_submit_btn);
		waitForToast("评价成功");
		// A successful review finishes both the review screen and the detail screen below it.
		assertTrue(estimate.isFinishing() && detail.isFinishing());
		assertEquals("YES", row("orders", "3005").getString("estimate"));

		// Reopening the same row shows the reviewed label in place of the review button.
		detail = detail(orders, finished, 2);
		assertTrue(button(detail, "已评价") != null && button(detail, "我要评价") == null);
		// The reviews screen for service 4, the service of order 3005, is built directly with the
		// service_id extra and lists the new review.
		ServiceEstimateActivity reviews = Robolectric.buildActivity(ServiceEstimateActivity.class,
				new Intent().putExtra("service_id", "4")).setup().get();
		ListView list = (ListView) reviews.findViewById(R.id.service_detail_pj_ll);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getItem(0).toString().contains("师傅很专业"));
	}

	@Test
	public void appealAffirmedOrder() throws Exception {
		OderActivtity orders = myOrders();
		// Position 2 of tab 2 is order 3003. Its appeal button opens AppealActivity.
		OrderDetailActivity detail = detail(orders, tab(orders, 2, 4), 2);
		button(detail, "投诉").performClick();
		AppealActivity appeal = launch(shadowOf(detail).getNextStartedActivity());
		// An empty reason is refused with a toast before any request.
		click(appeal, R.id.appeal_submit_btn);
		waitForToast("请填写申诉的缘由");
		((EditText) appeal.findViewById(R.id.appeal_content_et)).setText("师傅没来");
		click(appeal, R.id.appeal_submit_btn);
		waitForToast("申诉成功");
		// The appeal moves the order to appealing and stores the typed reason in its remark field.
		assertEquals("appealing", row("orders", "3003").getString("status"));
		assertEquals("师傅没来", row("orders", "3003").getString("remark"));
	}
}
