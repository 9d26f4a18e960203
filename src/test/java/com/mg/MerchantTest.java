/*
 * Drives the merchant application flow under Robolectric, from the user page's 成为商家 entry to the
 * stored merchants row. The entry routes each member by their application: no application,
 * pending, passed or failed, and each case opens its own screen. The kind chooser dialog leads to
 * the individual or company form. Each form is filled, gets its address from the picker screen and
 * is submitted, and the backend row is checked afterwards. Certificate images come from the album
 * or the camera and are uploaded to the URL in the qiniu.upload.url property. Results between
 * screens are handed back by hand with receiveResult, so the request Intent kept from
 * waitForStarted must be the one passed back.
 */
package com.mg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.activity.AddZhengShuActivity;
import com.mg.activity.BecomeMerchantCompanyActivtiy;
import com.mg.activity.BecomeMerchantIndividualActivtiy;
import com.mg.activity.BecomeMerchantTep1Activity;
import com.mg.activity.MainActivity;
import com.mg.activity.MerchantApplyFailActivity;
import com.mg.activity.MerchantApplySuccessActivity;
import com.mg.activity.MerchantApplyingActivity;
import com.mg.activity.R;
import com.mg.entity.SerializableMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs under Robolectric so activities, dialogs, toasts and the main looper all run inside the JVM
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTest {

	@Test
	public void applyStatusOpensItsScreen() throws Exception {
		// The main screen is built once, and applyStatus switches members on it, so each member is
		// routed from the same entry.
		MainActivity main = userPage("13800000001");
		// A member with no application goes to the step-one screen; only the started Intent is
		// checked, without launching it.
		assertEquals(BecomeMerchantTep1Activity.class.getName(), applyStatus(main, "13800000001").getComponent().getClassName());

		Activity applying = launch(applyStatus(main, "13800000005"));
		assertTrue(applying instanceof MerchantApplyingActivity);
		assertEquals("您已于2024-04-05", text(applying, R.id.merchant_apply_date_tv));
		assertEquals("提交申请成为『个体商户』", text(applying, R.id.merchant_apply_type_tv));

		// The row is edited in place, and the next tap for the same member routes to the success
		// screen, so routing depends on the stored status at the time of each tap.
		row("merchants", "1005").put("status", "pass");
		Activity success = launch(applyStatus(main, "13800000005"));
		assertTrue(success instanceof MerchantApplySuccessActivity);
		assertEquals("您已成为『个体商户』", text(success, R.id.merchant_apply_success_type_tv));

		// This member's application is stored as failed, and its remark is shown as the failure
		// reason.
		Activity fail = launch(applyStatus(main, "13800000006"));
		assertTrue(fail instanceof MerchantApplyFailActivity);
		assertEquals("营业执照照片不清晰，请重新上传", text(fail, R.id.merchant_apply_fail_remark));
		// Reapplying from the failure screen leads back to step one.
		click(fail, R.id.merchant_reapply_btn);
		assertEquals(BecomeMerchantTep1Activity.class.getName(), waitForStarted(fail).getComponent().getClassName());
	}

	@Test
	public void chooseTheKind() throws Exception {
		// setup() runs create, start and resume, so the apply button's listener is in place before
		// it is clicked.
		BecomeMerchantTep1Activity tep1 = Robolectric.buildActivity(BecomeMerchantTep1Activity.class).setup().get();
		Dialog dialog = chooser(tep1);
		// Before any tap, the 个人商户 label has the _434a59 colour.
		assertEquals(tep1.getResources().getColor(R.color._434a59), find(dialog, "个人商户").getCurrentTextColor());
		// The two tick icons are found by the numeric ids 1100 and 1101, which the dialog's views
		// carry.
		ImageView individual = (ImageView) dialog.findViewById(1100), company = (ImageView) dialog.findViewById(1101);
		// Tapping an option ticks it, and tapping the other option moves the tick. Tapping the
		// ticked option again clears it, so no kind is chosen.
		tap(dialog, "个人商户");
		assertEquals(R.drawable.bm_choosed, icon(individual));
		tap(dialog, "企业商户");
		assertEquals(R.drawable.bm_wait_choose, icon(individual));
		assertEquals(R.drawable.bm_choosed, icon(company));
		tap(dialog, "企业商户");
		assertEquals(R.drawable.bm_wait_choose, icon(company));
		// With no kind chosen, 下一步 only closes the dialog and starts nothing.
		tap(dialog, "下一步");
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(tep1).getNextStartedActivity());

		dialog = chooser(tep1);
		tap(dialog, "取消");
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(tep1).getNextStartedActivity());

		dialog = chooser(tep1);
		tap(dialog, "个人商户");
		tap(dialog, "下一步");
		// Choosing individual and going on starts the individual form with identification_type set
		// to individual, and step one finishes.
		Intent form = shadowOf(tep1).getNextStartedActivity();
		assertEquals(BecomeMerchantIndividualActivtiy.class.getName(), form.getComponent().getClassName());
		assertEquals("individual", form.getStringExtra("identification_type"));
		assertTrue(tep1.isFinishing());

		// A fresh step-one screen is built because the previous one is already finishing.
		tep1 = Robolectric.buildActivity(BecomeMerchantTep1Activity.class).setup().get();
		dialog = chooser(tep1);
		tap(dialog, "企业商户");
		tap(dialog, "下一步");
		assertEquals(BecomeMerchantCompanyActivtiy.class.getName(),
				shadowOf(tep1).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void individualApplication() throws Exception {
		logIn("13800000001");
		// The form reads identification_type from its launch Intent, so the test supplies it as
		// step one would.
		Activity form = Robolectric.buildActivity(BecomeMerchantIndividualActivtiy.class,
				new Intent().putExtra("identification_type", "individual")).setup().get();
		type(form, R.id.merchant_name, "周一");
		type(form, R.id.merchant_sex, "男");
		type(form, R.id.merchant_age, "30");
		type(form, R.id.bmi_good_at_et, "日常保洁");
		type(form, R.id.merchant_address, "朝阳路1号");
		type(form, R.id.merchant_link_tel, "13800000001");
		type(form, R.id.merchant_pwd, "abc123");
		// The three names must appear exactly as shown in the picker, because find matches whole
		// text.
		pickAddress(form, R.id.bmi_choose_city_area_ll, "南宁市", "兴宁区", "朝阳街道");
		assertEquals("南宁市-兴宁区-朝阳街道", text(form, R.id.bmi_choose_city_area_tv));

		click(form, R.id.become_individual_merchant_submit_btn);
		waitForToast("申请成功");
		Activity applying = launch(waitForStarted(form));
		// The date line uses today's date in yyyy-MM-dd form, which shows that the pending screen
		// reflects the submission just made.
		assertEquals("您已于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(applying, R.id.merchant_apply_date_tv));
		assertEquals("提交申请成为『个体商户』", text(applying, R.id.merchant_apply_type_tv));
		// The new application is stored under the merchants row keyed 1001, with status
		// wait_verify.
		JSONObject row = row("merchants", "1001");
		assertEquals("wait_verify", row.getString("status"));
		assertEquals("individual", row.getString("identification_type"));
		assertEquals("周一", row.getString("true_name"));
		// The picked street reaches the stored row as street_id 5.
		assertEquals("5", row.getString("street_id"));
	}

	@Test
	public void companyApplication() throws Exception {
		logIn("13800000006");
		Activity form = Robolectric.buildActivity(BecomeMerchantCompanyActivtiy.class,
				new Intent().putExtra("identification_type", "company")).setup().get();
		type(form, R.id.merchant_company_name, "柳州快搬有限公司");
		type(form, R.id.merchant_fr_name, "刘洋");
		type(form, R.id.merchant_company_tel, "07725550000");
		type(form, R.id.merchant_reg_sn_et, "91450200MA5K000009");
		pickAddress(form, R.id.bmc_choose_city_area_ll, "柳州市", "城中区", "城中街道");

		click(form, R.id.become_company_merchant_submit_btn);
		waitForToast("申请成功");
		Activity applying = launch(waitForStarted(form));
		assertEquals("提交申请成为『企业商户』", text(applying, R.id.merchant_apply_type_tv));
		JSONObject row = row("merchants", "1006");
		assertEquals("wait_verify", row.getString("status"));
		assertEquals("柳州快搬有限公司", row.getString("company_name"));
		// The company's picked street reaches the stored row as street_id 14.
		assertEquals("14", row.getString("street_id"));
	}

	@Test
	public void certificateFromTheAlbum() throws Exception {
		logIn("13800000001");
		Activity form = Robolectric.buildActivity(BecomeMerchantIndividualActivtiy.class,
				new Intent().putExtra("identification_type", "individual")).setup().get();
		click(form, R.id.bmi_show_zhengshu_img_one);
		// The Intent is kept so that the screen's result can later be passed back to the form
		// against it.
		Intent toAdd = waitForStarted(form);
		AddZhengShuActivity add = launch(toAdd);
		// Submitting before any image is added gives only a toast and no result.
		click(add, R.id.add_zhengshu_submit_btn);
		waitForToast("请您添加图片后再提交");

		Dialog sheet = imageSheet(add);
		// With no image yet, the action sheet hides its delete row.
		assertEquals(View.GONE, sheet.findViewById(R.id.add_img_delete_ll).getVisibility());
		click(sheet, R.id.add_img_album);
		Intent pick = waitForStarted(add);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 37×23 image gives a width that the form's slot can be recognised by at the end.
		final byte[] png = png(37, 23);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// a provider's stream whose available() tells only its first part
		shadowOf(add.getContentResolver()).registerInputStreamSupplier(uri, () -> new SequenceInputStream(
				new ByteArrayInputStream(png, 0, 16), new ByteArrayInputStream(png, 16, png.length - 16)));
		// The upload is first pointed at an endpoint that refuses it, so the same pick yields
		// 网络错误. It is then repointed at the working one and the pick is repeated.
		System.setProperty("qiniu.upload.url", backend.baseUrl() + "qiniu/refused");
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("网络错误");
		System.setProperty("qiniu.upload.url", backend.baseUrl() + "qiniu/upload");
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("上传成功");

		click(add, R.id.add_zhengshu_submit_btn);
		// Submitting returns result code 3. The storage key is the first value of the
		// SerializableMap under zs_imgs in the imgs bundle.
		assertEquals(3, shadowOf(add).getResultCode());
		String key = (String) ((SerializableMap) shadowOf(add).getResultIntent().getBundleExtra("imgs")
				.getSerializable("zs_imgs")).getMap().values().iterator().next();
		// Fetching the key from the backend's file URL must give back exactly the bytes of the
		// picked image.
		try (InputStream stored = new URL(backend.filesUrl() + key).openStream()) {
			assertArrayEquals(png, stored.readAllBytes());
		}
		// Passing the result to the form makes it load the image into slot one. The wait ends once
		// that slot holds a bitmap 37 pixels wide.
		shadowOf(form).receiveResult(toAdd, 3, shadowOf(add).getResultIntent());
		final ImageView slot = (ImageView) form.findViewById(R.id.bmi_show_zhengshu_img_one);
		waitFor(() -> slot.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 37);
	}

	@Test
	public void photoThenDeleteAndCancel() throws Exception {
		// The camera path needs external storage to be mounted before the photo file can be
		// placed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's MediaStore calls are served by MediaScanner below, registered under the
		// MediaStore authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity form = Robolectric.buildActivity(BecomeMerchantCompanyActivtiy.class,
				new Intent().putExtra("identification_type", "company")).setup().get();
		click(form, R.id.bmc_add_logo_ll);
		AddZhengShuActivity add = launch(waitForStarted(form));
		click(imageSheet(add), R.id.add_img_takephoto);
		Intent camera = waitForStarted(add);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo file is the path from EXTRA_OUTPUT. The test writes an image there as a camera
		// would, and creates the parent folders first.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png(20, 20));
		}
		// A camera result carries no data Intent, so the image can only be read from the output
		// file.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		waitForToast("上传成功");

		Dialog sheet = imageSheet(add);
		// Once an image is present, the sheet shows its delete row.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.add_img_delete_ll).getVisibility());
		click(sheet, R.id.add_img_delete_ll);
		ImageView img = (ImageView) add.findViewById(R.id.add_zhengshu_img);
		// After the delete, the image view is tagged "1" and shows the charutupian placeholder,
		// and submitting is refused again.
		assertEquals("1", img.getTag());
		assertEquals(R.drawable.charutupian, icon(img));
		click(add, R.id.add_zhengshu_submit_btn);
		waitForToast("请您添加图片后再提交");
		assertFalse(add.isFinishing());

		sheet = imageSheet(add);
		// Cancel closes the sheet and starts nothing.
		click(sheet, R.id.add_img_cancel);
		assertFalse(sheet.isShowing());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/** The device's media provider, as far as a camera intent needs it: it files the photo where it lies. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call by returning the path in arg as a file Uri under EXTRA_STREAM. The
		 * other methods are inert stubs.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The main screen as the entrance opens it, with the member logged in, on the user page. */
	private MainActivity userPage(String tel) throws Exception {
		// The member logs in before the main screen is built, and tab 3 is the user page.
		logIn(tel);
		final MainActivity main = mainScreen(R.id.issue_need_ll);
		tab(main, 3);
		// Polls until the 成为商家 entry exists and is visible, so callers can click it at once.
		waitFor(() -> main.findViewById(R.id.user_info_cwsj) != null
				&& main.findViewById(R.id.user_info_cwsj).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Taps 成为商家 on the user page as this member, and returns the screen it opens. */
	private Intent applyStatus(MainActivity main, String tel) throws Exception {
		// Logging in as another member switches who the entry routes without rebuilding the main
		// screen. The Intent is returned unlaunched so that callers decide whether to open it.
		logIn(tel);
		main.findViewById(R.id.user_info_cwsj).performClick();
		return waitForStarted(main);
	}

	private static Dialog chooser(Activity tep1) {
		click(tep1, R.id.merchant_apply_btn);
		// getLatestDialog returns the most recently shown dialog, so the click must show one
		// synchronously.
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog imageSheet(Activity add) {
		click(add, R.id.add_zhengshu_img);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the address picker from the form, picks city → district → street, and hands the result back. */
	private static void pickAddress(Activity form, int chooser, String city, String district, String street)
			throws Exception {
		// City and district are tapped like plain views. The street is a ListView item and needs
		// performItemClick to reach the list's item listener.
		click(form, chooser);
		Intent toPicker = waitForStarted(form);
		Activity picker = launch(toPicker);
		final View root = picker.getWindow().getDecorView();
		for (final String name : new String[] { city, district }) {
			waitFor(() -> find(root, name) != null);
			tap(root, name);
		}
		waitFor(() -> find(root, street) != null);
		// The matched label's parent is the row, and the row's parent is the street list, whose
		// position for the row drives the item click.
		View row = (View) find(root, street).getParent();
		ListView streets = (ListView) row.getParent();
		streets.performItemClick(row, streets.getPositionForView(row), 0);
		// The picker finishes with result code 2, and that result is forwarded to the form against
		// the Intent that started the picker.
		assertEquals(2, shadowOf(picker).getResultCode());
		shadowOf(form).receiveResult(toPicker, 2, shadowOf(picker).getResultIntent());
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Clicks the view that shows this text, or its nearest clickable parent. */
	private static void tap(Dialog dialog, String text) {
		tap(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Climbs from the matched label to the first clickable ancestor, since labels inside rows
	 * usually do not take clicks themselves.
	 */
	private static void tap(View root, String text) {
		View v = find(root, text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static TextView find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Searches depth first and returns the first TextView whose whole text matches and which is
	 * shown, so hidden copies of a label are skipped.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static int icon(ImageView iv) {
		// Relies on Robolectric's record of the resource id a drawable was loaded from, so it only
		// works for drawables made from resources.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank RGB image of the given size as PNG. Only its size and bytes matter to
		// the tests.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
