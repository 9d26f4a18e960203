/*
 * Walks each entry into payment: the order list, the order detail, a need's detail, a fresh
 * booking and a freshly published need. Each submit with a chosen method ends on PayFailActivity,
 * unless the paid flags on PayTask and WXAPIFactory are set. payFail() waits for that screen,
 * launches it and checks that the paying screen finished. rows() reads the backend tables to
 * confirm what was stored. The flags are static state, so the @After method clears them after
 * every test.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mg.activity.AppointmentActivity;
import com.mg.activity.AppointmentAddressActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.MyNeedActivity;
import com.mg.activity.NeedDetailActivity;
import com.mg.activity.NeedHomeActivity;
import com.mg.activity.OderActivtity;
import com.mg.activity.OrderDetailActivity;
import com.mg.activity.OrderPayActivity;
import com.mg.activity.PayFailActivity;
import com.mg.activity.R;
import com.mg.entity.ServiceChoosedSpe;
import com.mg.entity.ServiceSpe;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTest {

	/**
	 * Resets both paid flags so that the success path set by one test cannot leak into the tests
	 * that follow.
	 */
	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
		WXAPIFactory.setPaidForTest(false);
	}

	/** 我的订单 → 待付款 → the first row's 去支付. */
	private OrderPayActivity payFromOrderList() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreenOnPage(3);
		click(main, R.id.user_info_my_order);
		OderActivtity orders = launch(waitForStarted(main));
		ListView list = (ListView) orders.getWindow().getDecorView().findViewWithTag("order_child1");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The right action of the only wait-pay row is its pay button, which starts
		// OrderPayActivity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_list_tv_right).performClick();
		return launch(waitForStarted(orders));
	}

	/** Waits for PayFailActivity, starts it and checks that it closed the paying screen. */
	private static PayFailActivity payFail(Activity paying) throws Exception {
		// Works for any paying screen, whether order pay, booking or need publishing, since each
		// one ends on the same failure screen.
		Intent it = waitForStarted(paying);
		assertEquals(PayFailActivity.class.getName(), it.getComponent().getClassName());
		PayFailActivity fail = launch(it);
		// The paying screen must finish when the failure screen opens, so back does not return to
		// it.
		assertTrue(paying.isFinishing());
		return fail;
	}

	/**
	 * Filters a backend table by comparing one field's string value, keeping table order. No match
	 * gives an empty list, and a row without the key makes getString throw JSONException.
	 */
	private List<JSONObject> rows(String table, String key, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : backend.table(table))
			if (r.getString(key).equals(value))
				out.add(r);
		return out;
	}

	@Test
	public void orderListPayUnpaidOpensPayFail() throws Exception {
		OrderPayActivity pay = payFromOrderList();
		assertEquals("80.00", ((TextView) pay.findViewById(R.id.order_pay_money_tv)).getText().toString());
		View zfb = pay.findViewById(R.id.order_pay_zfb_rl), wx = pay.findViewById(R.id.order_pay_wx_rl);
		// nothing chosen, or a row tapped twice (its mark gone), starts no payment
		for (View row : new View[] { null, zfb, wx }) {
			if (row != null) {
				row.performClick();
				row.performClick();
				// A child with id 100 inside a payment row is the mark of the chosen method. It is
				// absent here after the second tap.
				assertNull(row.findViewById(100));
			}
			click(pay, R.id.order_pay_submit_order_data);
			// Worker threads are drained and the main looper idled, so a payment that started
			// asynchronously would already show as a started activity.
			waitForWorkers();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(pay).getNextStartedActivity());
		}
		zfb.performClick();
		assertNotNull(zfb.findViewById(100));
		wx.performClick();
		// Choosing the second method removes the mark from the first, so only one method is marked
		// at a time.
		assertNull(zfb.findViewById(100));
		assertNotNull(wx.findViewById(100));
		click(pay, R.id.order_pay_submit_order_data);
		// With the paid flags off, the chosen method leads to the failure screen.
		PayFailActivity fail = payFail(pay);
		assertEquals("返回订单", ((TextView) fail.findViewById(R.id.pay_fail_back_order_btn)).getText().toString());
		click(fail, R.id.pay_fail_back_order_btn);
		// The failure screen's back button reopens the order list and finishes itself.
		assertEquals(OderActivtity.class.getName(), shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fail.isFinishing());
		// A failed payment leaves the order unpaid in the backend.
		assertEquals("wait_pay", rows("orders", "id", "3001").get(0).getString("status"));
	}

	@Test
	public void orderDetailPayWithAlipay() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreenOnPage(3);
		click(main, R.id.user_info_my_order);
		OderActivtity orders = launch(waitForStarted(main));
		ListView list = (ListView) orders.getWindow().getDecorView().findViewWithTag("order_child1");
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderDetailActivity detail = launch(waitForStarted(orders));
		button(detail, "去支付").performClick();
		OrderPayActivity pay = launch(shadowOf(detail).getNextStartedActivity());
		click(pay, R.id.order_pay_submit_order_data); // no payment chosen: the detail stays
		assertFalse(detail.isFinishing());
		click(pay, R.id.order_pay_zfb_rl);
		click(pay, R.id.order_pay_submit_order_data);
		// The detail screen closes as soon as a payment is actually started, not when the submit
		// is refused.
		assertTrue(detail.isFinishing());
		payFail(pay);
	}

	@Test
	public void myNeedPayWithAlipay() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreenOnPage(3);
		click(main, R.id.user_info_my_need);
		MyNeedActivity needs = launch(waitForStarted(main));
		ListView list = (ListView) needs.findViewById(R.id.my_need_lv);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Keeps the last position whose item text contains the need number 2001.
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains("2001"))
				at = i;
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		NeedDetailActivity detail = launch(waitForStarted(needs));
		button(detail, "支付").performClick();
		Intent it = shadowOf(detail).getNextStartedActivity();
		// The need detail hands its number on as out_trade_no, with buy_type issue_need, which
		// marks the payment as one for a need.
		assertEquals("2001", it.getStringExtra("out_trade_no"));
		assertEquals("issue_need", it.getStringExtra("buy_type"));
		OrderPayActivity pay = launch(it);
		click(pay, R.id.order_pay_zfb_rl);
		click(pay, R.id.order_pay_submit_order_data);
		payFail(pay);
	}

	@Test
	public void bookingPaysTheNewOrder() throws Exception {
		logIn("13800000001");
		// the intent the service detail screen builds for 预约服务 of service 1
		ArrayList<ServiceSpe> spes = new ArrayList<ServiceSpe>();
		// Builds one ServiceSpe per backend spec row of service 1, each with a count of zero, as
		// the list of choices.
		for (JSONObject s : rows("specs", "service_id", "1")) {
			ServiceSpe spe = new ServiceSpe();
			spe.setId(s.getString("id"));
			spe.setName(s.getString("name"));
			spe.setPrice(s.getString("price"));
			spe.setService_id("1");
			spe.setCount("0");
			spes.add(spe);
		}
		// These bundle keys are read by AppointmentActivity: the specs, the service's region, the
		// member's points and the pay type money.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("spes", spes);
		bundle.putString("service_address", "南宁市-兴宁区-朝阳街道");
		bundle.putString("point", "800");
		bundle.putString("service_pay_type", "money");
		AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class,
				new Intent().putExtra("data_bundle", bundle)).setup().get();

		// the spec picker's answer: 2小时 × 1
		click(booking, R.id.spe_ll);
		// The recorded intent serves only as the request key for receiveResult; the spec screen
		// itself is not launched.
		Intent toSpes = shadowOf(booking).getNextStartedActivity();
		ArrayList<ServiceChoosedSpe> chosen = new ArrayList<ServiceChoosedSpe>();
		ServiceChoosedSpe c = new ServiceChoosedSpe();
		c.setId("101");
		c.setName("2小时");
		c.setPrice("80");
		c.setCount("1");
		chosen.add(c);
		Bundle back = new Bundle();
		back.putParcelableArrayList("choosed_spes", chosen);
		back.putString("price_count", "80");
		// Result code 1 carries one 2小时 spec at 80 and the total 80, as the spec screen would
		// return them.
		shadowOf(booking).receiveResult(toSpes, 1, new Intent().putExtra("spe_data_bundle", back));

		click(booking, R.id.add_address_ll);
		Intent toAddress = shadowOf(booking).getNextStartedActivity();
		// The address screen runs for real, and its own result code and intent are handed back to
		// the booking.
		AppointmentAddressActivity address = launch(toAddress);
		type(address, R.id.appointment_service_address_detail, "朝阳路12号");
		click(address, R.id.sure_address);
		shadowOf(booking).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

		type(booking, R.id.spe_service_time, "2024-07-01 09:00");
		type(booking, R.id.spe_service_linkman, "张三");
		type(booking, R.id.spe_service_link_tel, "13800000001");
		click(booking, R.id.wx_rl);
		click(booking, R.id.submit_order_data);
		payFail(booking);
		// The booking appends a new order, so the member's last order in table order is the one
		// just made.
		List<JSONObject> mine = rows("orders", "member_id", "1001");
		JSONObject made = mine.get(mine.size() - 1);
		assertEquals("wait_pay", made.getString("status"));
		// The total 80 is stored with two decimals as 80.00, and the order waits for payment after
		// the failure.
		assertEquals("80.00", made.getString("total_price"));
	}

	@Test
	public void publishingPaysTheNewNeed() throws Exception {
		logIn("13800000001");
		MainActivity main = mainScreenOnPage(1);
		// The publish entry on the first page is waited for, since it may appear only after the
		// page is shown.
		waitFor(() -> main.findViewById(R.id.issue_need_lv) != null);
		click(main, R.id.issue_need_lv);
		NeedHomeActivity publish = launch(waitForStarted(main));
		click(publish, R.id.choose_service_type_ll);
		// Request result 1 answers the service-type picker with id 9.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), 1,
				new Intent().putExtra("type_id", "9").putExtra("type_name", "日常保洁"));
		click(publish, R.id.issue_need_area_ll);
		// Request result 2 answers the area picker with the city, district and street ids and
		// names.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), 2,
				new Intent().putExtra("city_id", "1").putExtra("area_id", "2").putExtra("street_id", "5")
						.putExtra("city_name", "南宁市").putExtra("area_name", "兴宁区").putExtra("street_name", "朝阳街道"));
		type(publish, R.id.issue_need_title_et, "擦玻璃");
		type(publish, R.id.issue_need_content_et, "全屋窗户");
		type(publish, R.id.issue_need_address_et, "朝阳路12号");
		type(publish, R.id.issue_need_linkman_et, "张三");
		type(publish, R.id.issue_need_linktel_et, "13800000001");
		type(publish, R.id.issue_need_money_et, "66");
		click(publish, R.id.issue_need_zfb_rl);
		click(publish, R.id.issue_need_submit_btn);
		payFail(publish);
		List<JSONObject> made = rows("needs", "title", "擦玻璃");
		assertEquals("wait_pay", made.get(0).getString("status"));
		// The typed amount 66 is stored as 66.00 on the new unpaid need.
		assertEquals("66.00", made.get(0).getString("amount"));
	}

	@Test
	public void paidShowsSuccessAndClosesThePayingScreen() throws Exception {
		// With both flags set, either method reports success instead of opening the failure
		// screen.
		PayTask.setPaidForTest(true);
		WXAPIFactory.setPaidForTest(true);
		OrderPayActivity pay = payFromOrderList();
		click(pay, R.id.order_pay_zfb_rl);
		click(pay, R.id.order_pay_submit_order_data);
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		// Success shows a toast and finishes the screen without starting any other activity.
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Clearing the recorded toasts makes the next wait need a fresh success toast rather than
		// the one already shown.
		ShadowToast.reset();
		// A second pay screen for the same order is started from a copy of the first one's intent
		// to try the other method.
		OrderPayActivity wx = launch(new Intent(pay.getIntent()));
		click(wx, R.id.order_pay_wx_rl);
		click(wx, R.id.order_pay_submit_order_data);
		waitForToast("支付成功");
		assertTrue(wx.isFinishing());
		assertNull(shadowOf(wx).getNextStartedActivity());
	}
}
