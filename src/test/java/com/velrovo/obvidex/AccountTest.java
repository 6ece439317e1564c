/*
 * Drives the account screens under Robolectric against the BackendStub that AppTest starts:
 * password login, SMS code login, registration, password reset and the profile editor. Each test
 * fills fields with type and clicks the real buttons. It then pumps the main looper with waitFor
 * or waitForToast until the asynchronous answer shows up as a toast, the application's login flag
 * or a row in the local user_info table. Screens follow one another through next, which checks
 * that the expected activity was started and opens it.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.DB.ObvidexPersonSQLiteOpenhelper;
import com.velrovo.obvidex.UI.CheckcodeLoginActivity;
import com.velrovo.obvidex.UI.ForgetPwdFirstActivity;
import com.velrovo.obvidex.UI.ForgetPwdSecondActivity;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.UI.PersonInfoActivity;
import com.velrovo.obvidex.UI.RegisterActivity;
import com.velrovo.obvidex.stub.BackendStub;
import com.velrovo.obvidex.view.PersonInfoChangeDialog;
import com.velrovo.obvidex.view.SetHeaderIconDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Logins, register, forgotten password, profile. */
public class AccountTest extends AppTest {

	/**
	 * Uses startsWith so toasts that append details still match; while no toast exists it keeps
	 * waiting until waitFor fails after 15 seconds.
	 */
	private static void waitForToast(String start) {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
	}

	/**
	 * Reads one column of the first user_info row stored for a phone directly through the app's
	 * SQLite helper; returns null when no row exists.
	 */
	private String stored(String column, String phone) {
		Cursor cursor = new ObvidexPersonSQLiteOpenhelper(app).getReadableDatabase()
				.rawQuery("select " + column + " from user_info where phone_num = ?", new String[] { phone });
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	/**
	 * Fills both fields and clicks login without waiting, so callers wait for the toast or the
	 * login flag themselves.
	 */
	private void passwordLogin(Activity login, String phone, String password) {
		type(login, R.id.password_login_phone_num, phone);
		type(login, R.id.password_login_password, password);
		login.findViewById(R.id.pwd_to_login).performClick();
	}

	@Test
	public void passwordLoginChecksInputStoresUserAndRefusesWrongPassword() {
		LoginByPwdActivity login = open(LoginByPwdActivity.class, null);
		// The assertion runs at once without waiting, so these two attempts must be refused by the
		// screen's own input check before any request.
		passwordLogin(login, "12800000000", "123456");
		assertEquals("请输入正确的登录信息", ShadowToast.getTextOfLatestToast());
		passwordLogin(login, BackendStub.SEED_PHONE, "");
		assertEquals("请输入正确的登录信息", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the backend, so the test waits for its toast and then checks
		// the login flag stayed false.
		passwordLogin(login, BackendStub.SEED_PHONE, "654321");
		waitForToast("登录失败，密码错误");
		assertFalse(app.isLoginStatus());

		passwordLogin(login, BackendStub.SEED_PHONE, BackendStub.SEED_PASSWORD);
		waitFor(() -> app.isLoginStatus());
		// The expected id, nick name and head path are those of the seeded user.
		assertEquals("1", app.getUser_id());
		assertEquals("演示用户", app.getNick_name());
		// The head path must reach the user_info table, and getUser_head_path must read that same
		// value back.
		assertEquals("http://media-service.example/images/blue.png", stored("user_head_path", BackendStub.SEED_PHONE));
		assertEquals("http://media-service.example/images/blue.png", app.getUser_head_path());
		// A successful login starts the main page and finishes the login screen.
		next(login, MainPageActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsCodeLoginRegistersTheNewPhoneAndStoresIt() {
		String phone = "13912345678";
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		CheckcodeLoginActivity login = open(CheckcodeLoginActivity.class, null);
		// Asking for a code for the already-seeded phone still reports the code as sent, but must
		// not log anyone in.
		type(login, R.id.user_phone_num, BackendStub.SEED_PHONE);
		login.findViewById(R.id.getcheckcode_icon).performClick();
		waitForToast("验证码已发送");
		assertFalse(app.isLoginStatus());

		// Clears the latest toast, so the next waitForToast cannot match the earlier identical
		// message.
		ShadowToast.reset();
		type(login, R.id.user_phone_num, phone);
		login.findViewById(R.id.getcheckcode_icon).performClick();
		// While the countdown runs, the code button shows a retry label and is not clickable.
		waitForText((TextView) login.findViewById(R.id.getcheckcode_icon), "重新获取(");
		waitForToast("验证码已发送");
		assertFalse(login.findViewById(R.id.getcheckcode_icon).isClickable());

		// codeFor returns the code the backend issued for the phone; the x prefix makes it wrong
		// on purpose.
		type(login, R.id.user_checkcode, "x" + backend.codeFor(phone));
		login.findViewById(R.id.check_to_login).performClick();
		waitForToast("登录失败验证码错误");
		assertFalse(app.isLoginStatus());

		type(login, R.id.user_checkcode, backend.codeFor(phone));
		login.findViewById(R.id.check_to_login).performClick();
		waitFor(() -> app.isLoginStatus());
		// A new phone gets a fresh user id from the backend, which must reach both the application
		// state and the local table.
		assertEquals(backend.userIdFor(phone), app.getUser_id());
		assertEquals(backend.userIdFor(phone), stored("user_id", phone));
		next(login, MainPageActivity.class);

		PersonInfoActivity profile = open(PersonInfoActivity.class, null);
		// Defaults for a new account: email shows 未设置, the nick name is 用户 plus the phone's last
		// four digits (5678 here), and gender shows 男.
		assertEquals(phone, text(profile.getWindow().getDecorView(), R.id.person_info_phone_setting));
		assertEquals("未设置", text(profile.getWindow().getDecorView(), R.id.person_info_email_setting));
		assertEquals("用户5678", text(profile.getWindow().getDecorView(), R.id.person_info_nick_name_setting));
		assertEquals("男", text(profile.getWindow().getDecorView(), R.id.person_info_sex_setting));

		// Third-party login only produces an authorize-failed toast here; a cancelled result is
		// then passed to onActivityResult by reflection, and the test only requires that it does
		// not throw.
		login.findViewById(R.id.weixin_login).performClick();
		assertEquals("Authorize failed", ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.callInstanceMethod(login, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
	}

	@Test
	public void registerThenLogInWithTheNewPassword() {
		String phone = "13712345678";
		RegisterActivity register = open(RegisterActivity.class, null);
		// Seven digits fail the format check, so the toast is there without waiting.
		type(register, R.id.reg_user_phone_num, "1371234");
		register.findViewById(R.id.reg_getcheckcode).performClick();
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

		type(register, R.id.reg_user_phone_num, phone);
		register.findViewById(R.id.reg_getcheckcode).performClick();
		waitForToast("验证发送成功");
		type(register, R.id.reg_user_checkcode, backend.codeFor(phone));
		type(register, R.id.reg_user_pwd, "abc123");
		register.findViewById(R.id.reg_confirm_to_reg).performClick();
		// Registration finishes the screen and starts the password login screen, where the new
		// password is then tried.
		waitFor(() -> register.isFinishing());
		LoginByPwdActivity login = next(register, LoginByPwdActivity.class);
		passwordLogin(login, phone, "abc123");
		waitFor(() -> app.isLoginStatus());
		assertEquals(backend.userIdFor(phone), app.getUser_id());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		ForgetPwdFirstActivity first = open(ForgetPwdFirstActivity.class, null);
		// 23800000000 is refused by the screen's format check, while 17712345678 passes and is
		// handed to the next screen in the userPhoneNum extra.
		type(first, R.id.forget_user_phone_num, "23800000000");
		first.findViewById(R.id.forget_next).performClick();
		assertEquals("请输入正确格式的电话号码", ShadowToast.getTextOfLatestToast());
		type(first, R.id.forget_user_phone_num, "17712345678");
		first.findViewById(R.id.forget_next).performClick();
		assertEquals("17712345678", next(first, ForgetPwdSecondActivity.class).getIntent().getStringExtra("userPhoneNum"));
		type(first, R.id.forget_user_phone_num, BackendStub.SEED_PHONE);
		first.findViewById(R.id.forget_next).performClick();
		ForgetPwdSecondActivity second = next(first, ForgetPwdSecondActivity.class);
		assertEquals(BackendStub.SEED_PHONE, text(second.getWindow().getDecorView(), R.id.forget_pwd_getphone));
		// The second screen requests a code on its own after opening; the test waits until the
		// backend has issued one.
		waitFor(() -> backend.codeFor(BackendStub.SEED_PHONE) != null);

		// With both fields empty the screen refuses before sending anything.
		second.findViewById(R.id.confirm_reset_pwd).performClick();
		assertEquals("输入信息不正确", ShadowToast.getTextOfLatestToast());
		type(second, R.id.forget_pwd_checkcode_input, "x");
		type(second, R.id.forget_pwd_reset_input, "654321");
		second.findViewById(R.id.confirm_reset_pwd).performClick();
		waitForToast("验证码错误");
		assertFalse(second.isFinishing());
		type(second, R.id.forget_pwd_checkcode_input, backend.codeFor(BackendStub.SEED_PHONE));
		// Saves the real queue and swaps in one whose requests all fail with an IOException,
		// checks the network-error toast, then restores the real queue so the retry reaches the
		// backend.
		Object queue = ReflectionHelpers.getField(second, "queue");
		failRequests(second);
		second.findViewById(R.id.confirm_reset_pwd).performClick();
		waitForToast("提交失败，请检查网络");
		ReflectionHelpers.setField(second, "queue", queue);
		second.findViewById(R.id.confirm_reset_pwd).performClick();
		waitForToast("密码已重置");
		// Success finishes the screen; logging in with 654321 afterwards proves the backend stored
		// the new password.
		assertTrue(second.isFinishing());

		LoginByPwdActivity login = open(LoginByPwdActivity.class, null);
		passwordLogin(login, BackendStub.SEED_PHONE, "654321");
		waitFor(() -> app.isLoginStatus());
	}

	@Test
	public void profileShowsTheUserAndChangesFields() {
		login();
		PersonInfoActivity profile = open(PersonInfoActivity.class, null);
		assertEquals("演示用户", text(profile.getWindow().getDecorView(), R.id.person_info_nick_name_setting));
		assertEquals("男", text(profile.getWindow().getDecorView(), R.id.person_info_sex_setting));
		assertEquals(BackendStub.SEED_PHONE, text(profile.getWindow().getDecorView(), R.id.person_info_phone_setting));
		assertEquals("demo@example.com", text(profile.getWindow().getDecorView(), R.id.person_info_email_setting));
		// The head image is downloaded when the screen opens, and this toast marks its arrival.
		waitForToast("网络获取图片成功");
		assertNotNull(((ImageView) profile.findViewById(R.id.person_info_headimageview)).getDrawable());

		// An empty nick name is refused with a toast, and the old name stays shown.
		assertEquals("新昵称", change(profile, R.id.person_info_nick_name_view, "新昵称", R.id.person_info_nick_name_setting));
		assertEquals("新昵称", change(profile, R.id.person_info_nick_name_view, "", R.id.person_info_nick_name_setting));
		assertEquals("输入昵称不能为空", ShadowToast.getTextOfLatestToast());
		// A four-digit phone is refused; an 11-digit one is shown, and the test then waits until
		// the backend knows it.
		assertEquals(BackendStub.SEED_PHONE, change(profile, R.id.person_info_phone_view, "1234", R.id.person_info_phone_setting));
		assertEquals("输入电话号码格式", ShadowToast.getTextOfLatestToast());
		assertEquals("15800000000", change(profile, R.id.person_info_phone_view, "15800000000", R.id.person_info_phone_setting));
		waitFor(() -> backend.userIdFor("15800000000") != null);
		assertEquals("a@b.cn", change(profile, R.id.person_info_email_view, "a@b.cn", R.id.person_info_email_setting));
		// An empty email keeps the old value shown, so change also asserts the dialog is still
		// open.
		assertEquals("a@b.cn", change(profile, R.id.person_info_email_view, "", R.id.person_info_email_setting));

		// The album path is tried first; the camera path needs external storage mounted, which is
		// set just before it.
		assertCropsAfter(profile, R.id.takepic_from_album, Intent.ACTION_GET_CONTENT);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertCropsAfter(profile, R.id.takepic_from_camera, MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * Opens the edit dialog for a row, enters value and confirms, then asserts the dialog has
	 * closed exactly when the shown text now equals value; returns the shown text.
	 */
	private static String change(Activity profile, int row, String value, int shown) {
		profile.findViewById(row).performClick();
		PersonInfoChangeDialog dialog = (PersonInfoChangeDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.change_myinfo_dialog_content)).setText(value);
		dialog.confirmTextView.performClick();
		assertEquals(text(profile.getWindow().getDecorView(), shown).equals(value), !dialog.isShowing());
		return text(profile.getWindow().getDecorView(), shown);
	}

	/**
	 * Follows the head-picture flow: the picker dialog, the chosen intent, a fake content URI as
	 * its result, then a crop request whose result bitmap must become the exact bitmap shown in
	 * the profile's image view.
	 */
	private static void assertCropsAfter(Activity profile, int choice, String action) {
		profile.findViewById(R.id.person_info_head_view).performClick();
		((SetHeaderIconDialog) ShadowDialog.getLatestDialog()).findViewById(choice).performClick();
		IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap head = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		assertSame(head, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.person_info_headimageview)).getDrawable()).getBitmap());
	}
}
