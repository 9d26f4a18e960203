/*
 * Tests the balance hub and the screens it opens, for a member logged in through logIn, against
 * the test backend. hub opens MainActivity on its user page and clicks into the balance hub. From
 * there each screen is reached with open, which clicks a view and launches whatever intent the
 * activity it was clicked on started. Record lists are checked page by page: first the initial
 * rows, then a failed load on a lost network, then a scroll that must load the remainder. Writes
 * are checked both on screen (toasts, finishing) and in the backend's tables through row and
 * backend.table.
 */
package com.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.BalanceChangeActivity;
import com.mg.activity.BalanceMainActivity;
import com.mg.activity.BalanceResetPasswordActivity;
import com.mg.activity.MainActivity;
import com.mg.activity.MemberJfActivity;
import com.mg.activity.R;
import com.mg.activity.WithdrawActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends AppTest {

	@Test
	public void hubShowsBalanceAndOpensItsEntries() throws Exception {
		BalanceMainActivity hub = hub("13800000001");
		assertEquals("520.00", text(hub, R.id.balance_tv));
		int[] entries = { R.id.balance_withdraw_btn, R.id.balance_reset_password_rl, R.id.balance_change_recode_rl,
				R.id.jf_change_recode_rl, R.id.balance_withdraw_recode_rl };
		String[] screens = { "BalanceWithdrawApplyTep1Activity", "BalanceResetPasswordActivity",
				"BalanceChangeActivity", "MemberJfActivity", "WithdrawActivity" };
		for (int i = 0; i < entries.length; i++) {
			// waitForStarted takes the intent off the activity's queue of started activities, so
			// each pass of the loop sees only the intent its own click produced.
			click(hub, entries[i]);
			assertEquals("com.mg.activity." + screens[i], waitForStarted(hub).getComponent().getClassName());
		}
	}

	@Test
	public void balanceChangesPageByPage() throws Exception {
		// This member has more balance changes than one page holds. The list first settles at 10
		// rows and ends at 14, so the second page adds 4.
		BalanceChangeActivity changes = open(hub("13800000005"), R.id.balance_change_recode_rl);
		ListView list = (ListView) changes.findViewById(R.id.balance_change_list_view);
		waitForCount(list, 10);
		View newest = row(list, 0);
		assertEquals("2024-04-12 10:00:00", text(newest, R.id.balance_change_date_tv));
		assertEquals("-10.00", text(newest, R.id.balance_change_num_tv));
		assertEquals("余额:80.00", text(newest, R.id.balance_change_yue_tv));
		assertEquals("提现申请", text(newest, R.id.balance_change_remark_tv));
		// icon compares the resource id the row's drawable was created from, so this checks which
		// drawable the adapter chose for the row's kind of change.
		assertEquals(R.drawable.balance_change_tixian, icon(newest));
		// The failed load must show its toast and leave paging usable: scrollToEnd right after it
		// still has to reach 14 rows.
		scrollOffline(list, "网络异常");
		scrollToEnd(list, 14);
		View oldest = row(list, 13);
		assertEquals("170.00", text(oldest, R.id.balance_change_num_tv));
		assertEquals(R.drawable.balance_change_chongzhi, icon(oldest));
		// Row 10 is the first row of the second page.
		assertEquals(R.drawable.balance_change_tuikuan, icon(row(list, 10)));
	}

	@Test
	public void balanceChangesNoneShowsNoData() throws Exception {
		BalanceChangeActivity changes = open(hub("13800000006"), R.id.balance_change_recode_rl);
		// A member with no balance changes gets the empty-result toast, and the list keeps 0 rows.
		waitForToast("暂无数据");
		assertEquals(0, ((ListView) changes.findViewById(R.id.balance_change_list_view)).getCount());
	}

	@Test
	public void pointChangesPageByPage() throws Exception {
		MemberJfActivity points = open(hub("13800000005"), R.id.jf_change_recode_rl);
		ListView list = (ListView) points.findViewById(R.id.jf_list_tv);
		// Points page the same way: 10 rows first, then 12 after the second page, so the last row
		// is index 11.
		waitForCount(list, 10);
		View newest = row(list, 0);
		assertEquals("管理员充值", text(newest, R.id.jf_change_type_tv));
		assertEquals("100", text(newest, R.id.jf_change_num_tv));
		assertEquals("600", text(newest, R.id.jf_balance_tv));
		assertEquals("活动奖励", text(newest, R.id.jf_change_remark_tv));
		assertEquals("会员下单扣款", text(row(list, 1), R.id.jf_change_type_tv));
		// The points screen reports a failed load with a different text, "网络错误", than the balance
		// and withdrawal screens.
		scrollOffline(list, "网络错误");
		scrollToEnd(list, 12);
		assertEquals("用户充值", text(row(list, 11), R.id.jf_change_type_tv));
		assertEquals("1000", text(row(list, 11), R.id.jf_change_num_tv));
	}

	@Test
	public void resetPayPasswordChecks() throws Exception {
		BalanceResetPasswordActivity reset = open(hub("13800000001"), R.id.balance_reset_password_rl);
		// Asking for a code before entering a number is refused. A number alone, without code or
		// password, is then refused at submit.
		click(reset, R.id.paypw_get_code_btn);
		waitForToast("请先填写手机号");
		type(reset, R.id.paypw_tel_et, "13800000001");
		click(reset, R.id.update_pay_pw_btn);
		waitForToast("请将页面的信息填写完整");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A refused form must leave no dialog showing. getLatestDialog is null when none was ever
		// created, so both cases pass.
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void resetPayPasswordWithCode() throws Exception {
		BalanceResetPasswordActivity reset = open(hub("13800000001"), R.id.balance_reset_password_rl);
		type(reset, R.id.paypw_tel_et, "13800000001");
		click(reset, R.id.paypw_get_code_btn);
		waitForToast("验证码发送成功");
		type(reset, R.id.paypw_pay_password_et, "654321");
		// The "x" prefix makes a code that can never equal the backend's, so this submit must fail
		// and keep the screen open.
		type(reset, R.id.paypw_msgcode_et, "x" + backend.smsCode("13800000001"));
		click(reset, R.id.update_pay_pw_btn);
		waitForToast("验证码错误");
		assertFalse(reset.isFinishing());
		type(reset, R.id.paypw_msgcode_et, backend.smsCode("13800000001"));
		click(reset, R.id.update_pay_pw_btn);
		waitForToast("修改成功");
		assertTrue(reset.isFinishing());
		// Member row 1001 is the one logged in with this number, and its stored pay password must
		// now be the new one.
		assertEquals("654321", row("members", "1001").getString("pay_password"));
		// Getting a code started the resend countdown; it is stopped so its ticks cannot run into
		// the next test.
		stopCountdown(reset);
	}

	@Test
	public void withdrawFormChecks() throws Exception {
		Activity step1 = open(hub("13800000001"), R.id.balance_withdraw_btn);
		// The amount field's hint carries the hub's balance of 520.00.
		assertEquals("当前余额是520.00元",
				((EditText) step1.findViewById(R.id.balance_withdraw_tep1_money_et)).getHint().toString());
		type(step1, R.id.balance_withdraw_tep1_money_et, "100");
		click(step1, R.id.balance_withdraw_tep1_next_btn);
		waitForToast("请将信息填写完整");
		type(step1, R.id.balance_withdraw_tep1_number_et, "13800000001");
		// With both amount and account filled, next starts step 2; without the account it only
		// showed the fill-in toast.
		Activity step2 = open(step1, R.id.balance_withdraw_tep1_next_btn);
		click(step2, R.id.balance_withdraw_tep2_submit_btn);
		waitForToast("请输入支付密码");
		// Step 2 refuses a missing pay password, and step 1 stays open underneath it.
		assertFalse(step1.isFinishing());
	}

	@Test
	public void withdrawRefusedThenDone() throws Exception {
		BalanceMainActivity hub = hub("13800000001");
		// 1000 exceeds the balance of 520.00, so even the right password, 123456, gets "处理失败".
		Activity tooMuch = step2(hub, "1000");
		assertEquals("1000", text(tooMuch, R.id.balance_withdraw_tep2_money_tv));
		assertEquals("lq_pay@163.com", text(tooMuch, R.id.balance_withdraw_tep2_number_tv));
		submit(tooMuch, "123456", "处理失败");
		Activity step2 = step2(hub, "100");
		// A valid amount with a wrong password also fails and must leave the balance untouched.
		submit(step2, "111111", "处理失败");
		assertEquals("520.00", row("members", "1001").getString("balance"));
		// The right password succeeds. Worked through: 520.00 − 100 = 420.00, and the withdrawals
		// table gains a last row with money 100.00 and status wait_verify.
		submit(step2, "123456", "处理成功");
		assertTrue(step2.isFinishing());
		assertEquals("420.00", row("members", "1001").getString("balance"));
		JSONObject record = backend.table("withdrawals").get(backend.table("withdrawals").size() - 1);
		assertEquals("1001", record.getString("member_id"));
		assertEquals("100.00", record.getString("money"));
		assertEquals("wait_verify", record.getString("status"));
		WithdrawActivity records = open(hub, R.id.balance_withdraw_recode_rl);
		ListView list = (ListView) records.findViewById(R.id.withdraw_list_view);
		// The new request brings this member's record list to 4 rows, newest first, so row 0 opens
		// a detail showing the account typed in step 1.
		waitForCount(list, 4);
		list.performItemClick(row(list, 0), 0, 0);
		Activity detail = launch(waitForStarted(records));
		assertEquals("lq_pay@163.com", text(detail, R.id.withdraw_detail_ailpay_id_tv));
	}

	@Test
	public void withdrawalRecordsPageByPageAndDetail() throws Exception {
		WithdrawActivity records = open(hub("13800000005"), R.id.balance_withdraw_recode_rl);
		ListView list = (ListView) records.findViewById(R.id.withdraw_list_view);
		waitForCount(list, 10);
		// The list words a waiting request "待审核", while the detail screen checked below words the
		// same row "未审核".
		assertEquals("￥10.00", text(row(list, 0), R.id.withdraw_money_tv));
		assertEquals("待审核", text(row(list, 0), R.id.withdraw_type_tv));
		scrollOffline(list, "网络异常");
		// 11 rows: a full first page of 10 plus 1 on the second.
		scrollToEnd(list, 11);
		// Rows 0, 1 and 6 cover the three statuses. Row 0 has an empty result text and its status
		// block is GONE; the other two show it.
		int[] rows = { 0, 1, 6 };
		String[] statuses = { "未审核", "审核通过", "审核失败" };
		String[] results = { "", "提现成功", "提现失败" };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(row(list, rows[i]), rows[i], rows[i]);
			Activity detail = launch(waitForStarted(records));
			assertEquals(statuses[i], text(detail, R.id.withdraw_detail_status_tv));
			assertEquals(results[i], text(detail, R.id.withdraw_detail_result_status_tv));
			assertEquals(rows[i] == 0 ? View.GONE : View.VISIBLE,
					detail.findViewById(R.id.withdraw_detail_status_ll).getVisibility());
		}
	}

	/** The logged-in member's user page, then its balance entry. */
	private BalanceMainActivity hub(String tel) throws Exception {
		logIn(tel);
		Intent it = new Intent().putExtra("city", "南宁市").putExtra("postion", 3)
				.putStringArrayListExtra("mImageUrl", new ArrayList<String>())
				.putStringArrayListExtra("advlincUrl", new ArrayList<String>());
		// Page 3 is the user page. Empty image and link lists are passed as string-array extras.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// The hub is opened only once the user page shows a balance, that is, after the member's
		// details have loaded.
		waitFor(() -> {
			TextView balance = (TextView) main.findViewById(R.id.balance_tv);
			return balance != null && balance.getText().length() > 0;
		});
		click(main, R.id.balance_ll);
		return launch(waitForStarted(main));
	}

	/**
	 * The type T is fixed by the caller's variable, so a screen of the wrong class fails there
	 * with a ClassCastException. Callers that assign to plain Activity get no such check.
	 */
	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		click(from, id);
		return launch(waitForStarted(from));
	}

	/** Withdraw steps 1 and 2 from the hub, with this amount. */
	private static Activity step2(BalanceMainActivity hub, String money) throws Exception {
		// Fills amount and account on step 1, then moves on to step 2 without a password, which
		// submit types.
		Activity step1 = open(hub, R.id.balance_withdraw_btn);
		type(step1, R.id.balance_withdraw_tep1_money_et, money);
		type(step1, R.id.balance_withdraw_tep1_number_et, "lq_pay@163.com");
		return open(step1, R.id.balance_withdraw_tep1_next_btn);
	}

	/**
	 * Types the password, submits and waits for the toast. It then resets ShadowToast so that a
	 * following submit expecting the same text, such as two "处理失败" in a row, must see a new toast
	 * and not match the old one.
	 */
	private void submit(Activity step2, String password, String toast) throws Exception {
		type(step2, R.id.balance_withdraw_tep2_ppwd_et, password);
		click(step2, R.id.balance_withdraw_tep2_submit_btn);
		waitForToast(toast);
		ShadowToast.reset();
	}

	private static View row(ListView list, int position) {
		// Builds the row's view from the adapter with no recycled view, so rows off screen can be
		// read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		ImageView iv = (ImageView) row.findViewById(R.id.balance_change_icon);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static void waitForCount(final ListView list, final int count) throws Exception {
		// Polls the adapter's count until it equals count exactly, or fails after the 10 s of
		// waitFor.
		waitFor(() -> list.getAdapter().getCount() == count);
	}

}
