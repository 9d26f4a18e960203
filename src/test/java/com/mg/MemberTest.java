/*
 * Tests the member features of MainActivity's user page (tab 3) and the screens it opens: sign-up
 * by SMS code, the member's details, settings, help and feedback. userPage logs a member in with
 * logIn, enters from the entrance and waits for the tel field. Results from finished screens are
 * handed to MainActivity with receiveResult, which shows which pager page the main screen returns
 * to. Backend tables are read afterwards to check what the app stored.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mg.activity.AboutUsActivity;
import com.mg.activity.HelpActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.R;
import com.mg.activity.RegisterActivity;
import com.mg.activity.SendMsgActivity;
import com.mg.activity.SetupActivity;
import com.mg.activity.UpdateActivity;
import com.mg.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTest {

	private static int page(MainActivity main) {
		// The pager's current item is the page shown: 0 is home and 3 the user page.
		return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
	}

	/** Opens the user page (tab 3) of a logged-in member and waits for its details. */
	private MainActivity userPage(String tel) throws Exception {
		logIn(tel);
		final MainActivity main = mainScreen(R.id.find_service_ll);
		tab(main, 3);
		assertEquals(3, page(main));
		// The tel field is filled only once the member's details have loaded, so the caller can
		// read them at once.
		waitFor(() -> tel.equals(text(main, R.id.user_info_member_tel_tv)));
		return main;
	}

	@Test
	public void logInSignsUpANewNumber() throws Exception {
		final MainActivity main = mainScreen(R.id.find_service_ll);
		tab(main, 3);
		// Logged out, tab 3 starts the register screen, and the pager stays on page 0.
		Intent toRegister = waitForStarted(main);
		assertEquals(0, page(main));
		final RegisterActivity reg = launch(toRegister);

		click(reg, R.id.login_btn);
		waitForToast("请先填写手机号");
		click(reg, R.id.get_code_btn);
		waitForToast("请先填写手机号");
		type(reg, R.id.tel_et, "13900000009");
		click(reg, R.id.login_btn);
		waitForToast("请填写验证码");

		click(reg, R.id.get_code_btn);
		waitForToast("验证码发送成功");
		// Getting a code hides the button, and the grey countdown button starts from 59.
		assertEquals(View.GONE, reg.findViewById(R.id.get_code_btn).getVisibility());
		waitFor(() -> text(reg, R.id.get_code_hui_btn).equals("重新获取(59)"));

		// Picks a code that differs from the backend's: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.msgcode_et, "000000".equals(backend.smsCode("13900000009")) ? "111111" : "000000");
		click(reg, R.id.login_btn);
		waitForToast("验证码错误");
		assertTrue(!reg.isFinishing());

		type(reg, R.id.msgcode_et, backend.smsCode("13900000009"));
		click(reg, R.id.login_btn);
		waitForToast("登录成功");
		assertTrue(reg.isFinishing());
		// A successful login finishes with result code 1, and the member id it saved must belong
		// to the new backend row for this number.
		assertEquals(1, shadowOf(reg).getResultCode());
		String id = Utils.getMemberInfo().get("id");
		boolean signedUp = false;
		for (JSONObject m : backend.table("members")) {
			signedUp |= m.getString("tel").equals("13900000009") && m.getString("id").equals(id);
		}
		assertTrue(signedUp);

		tab(main, 2);
		shadowOf(main).receiveResult(toRegister, 1, null);
		// Receiving result 1 while on tab 2 puts the main screen back on page 0.
		assertEquals(0, page(main));
		tab(main, 3);
		assertEquals(3, page(main));
		waitFor(() -> "13900000009".equals(text(main, R.id.user_info_member_tel_tv)));
		// user_info_cwsj is visible for this new member, as for the first seed member; for the
		// second seed member it is GONE and user_info_wjdxq shows instead.
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_cwsj).getVisibility());
		stopCountdown(reg);
	}

	@Test
	public void userPageShowsTheMembersDetails() throws Exception {
		MainActivity main = userPage("13800000001");
		assertEquals("520.00", text(main, R.id.balance_tv));
		assertEquals("800", text(main, R.id.point_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_cwsj).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_info_wjdxq).getVisibility());

		main = userPage("13800000002");
		assertEquals("1200.00", text(main, R.id.balance_tv));
		assertEquals("300", text(main, R.id.point_tv));
		assertEquals(View.GONE, main.findViewById(R.id.user_info_cwsj).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_wjdxq).getVisibility());
	}

	@Test
	public void loggedOutUserPageRefusesNeedsAndOrders() throws Exception {
		MainActivity main = mainScreen(R.id.find_service_ll);
		tab(main, 2);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		waitForWorkers();
		click(main, R.id.user_info_my_need);
		waitForToast("请先登录");
		// Reset, so the second click must show its own "请先登录" toast.
		ShadowToast.reset();
		click(main, R.id.user_info_my_order);
		waitForToast("请先登录");
		// Neither refused entry starts an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settings() throws Exception {
		MainActivity main = userPage("13800000001");
		click(main, R.id.setup_ll);
		Intent toSetup = waitForStarted(main);
		SetupActivity setup = launch(toSetup);

		click(setup, R.id.setup_check_update);
		UpdateActivity update = launch(waitForStarted(setup));
		assertEquals("当前版本：1.0", text(update, R.id.update_version_tv));
		click(update, R.id.update_back);
		assertTrue(update.isFinishing());

		click(setup, R.id.setup_about_us_rl);
		AboutUsActivity about = launch(waitForStarted(setup));
		click(about, R.id.about_us_back);
		assertTrue(about.isFinishing());

		click(setup, R.id.setup_tel_rl);
		Intent call = waitForStarted(setup);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(setup, R.id.setup_kefu_tel_tv), call.getDataString());

		click(setup, R.id.setup_back);
		assertTrue(setup.isFinishing());
		// Leaving settings by the back button finishes with result code 3.
		assertEquals(3, shadowOf(setup).getResultCode());

		// The same intent is launched again for logging out, which clears the saved member id to
		// "" and brings the main screen back to page 0.
		setup = launch(toSetup);
		click(setup, R.id.login_out_btn);
		assertTrue(setup.isFinishing());
		assertEquals("", Utils.getMemberInfo().get("id"));
		shadowOf(main).receiveResult(toSetup, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
		assertEquals(0, page(main));
		tab(main, 3);
		// Once logged out, tab 3 leads to the register screen again and the pager stays on page 0.
		assertEquals(RegisterActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		assertEquals(0, page(main));
	}

	@Test
	public void help() throws Exception {
		MainActivity main = userPage("13800000001");
		click(main, R.id.user_info_help_rl);
		HelpActivity help = launch(waitForStarted(main));
		click(help, R.id.help_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedback() throws Exception {
		MainActivity main = userPage("13800000001");
		click(main, R.id.user_info_yjfk);
		assertEquals(SendMsgActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

		// Home (tab 0) has its own feedback entry, fankui, which opens the same feedback screen as
		// the user page's entry.
		tab(main, 0);
		click(main, R.id.fankui);
		SendMsgActivity send = launch(waitForStarted(main));
		// send_msg_back_btn is the send button. Empty content is refused, and nothing reaches the
		// feedback table.
		click(send, R.id.send_msg_back_btn);
		waitForToast("请填写反馈内容");
		assertEquals(0, backend.table("feedback").size());

		type(send, R.id.feedback_content_et, "上门很准时");
		click(send, R.id.send_msg_back_btn);
		waitForToast("反馈已发送");
		assertTrue(send.isFinishing());
		JSONObject row = backend.table("feedback").get(0);
		assertEquals("上门很准时", row.getString("content"));
		// The feedback is stored against member 1001, the member logged in by userPage.
		assertEquals("1001", row.getString("member_id"));
	}
}
