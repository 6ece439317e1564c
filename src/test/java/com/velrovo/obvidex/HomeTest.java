/*
 * Robolectric tests for the main page and the screens around it: the launcher entry, footer tabs
 * with their icons and colours, the banner's web view, the Me tab for logged-out and logged-in
 * users, the customer-service dialog, screens opened with no extras, and a few utility classes.
 * Tests open activities through AppTest helpers and click views. They idle the main looper so that
 * fragment swaps apply, then check started intents, dialogs, toasts and drawable resource ids.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.UI.AboutObvidex;
import com.velrovo.obvidex.UI.AdWebView;
import com.velrovo.obvidex.UI.EditableSurroudBuildingActivity;
import com.velrovo.obvidex.UI.GetDiyongquanActivity;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.UI.PersonInfoActivity;
import com.velrovo.obvidex.UI.SettingActivity;
import com.velrovo.obvidex.UI.WXEntryActivity;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.NetConnectionStateUtil;
import com.velrovo.obvidex.utils.SharedPreferenceUtils;
import com.velrovo.obvidex.view.ConnectKefuDialog;
import com.velrovo.obvidex.view.LoadingDialog;
import com.velrovo.obvidex.view.SetHeaderIconDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main page's tabs and banner, the Me tab, the other screens and helpers. */
public class HomeTest extends AppTest {

	/**
	 * Opens the main page with no intent and taps a footer tab. Idling the main looper lets the
	 * fragment swap run before callers look for that tab's views.
	 */
	private MainPageActivity mainOnTab(int tab) {
		MainPageActivity main = open(MainPageActivity.class, null);
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static int icon(MainPageActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensTheMainPageWithTheBuildingTotal() {
		// The package's launch intent must resolve to the main page.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainPageActivity.class.getName(), launch.getComponent().getClassName());
		MainPageActivity main = open(MainPageActivity.class, launch);
		// The building total must reach 24 once the page's answer arrives.
		waitForText((TextView) main.findViewById(R.id.totaltextview), "24");
	}

	@Test
	public void footerTabsSwapPagesIconsAndColours() {
		// On the Me tab, the Me icon takes its first variant and the media icon its second, and
		// the Me label turns orange.
		MainPageActivity main = mainOnTab(R.id.main_footer_me);
		int orange = main.getResources().getColor(R.color.orange_textcolor);
		assertNotNull(main.findViewById(R.id.myinfo_to_login_or_reg));
		assertEquals(R.drawable.main_me_icon1, icon(main, R.id.main_footer_me));
		assertEquals(R.drawable.main_media_icon2, icon(main, R.id.main_footer_media));
		assertEquals(orange, ((TextView) main.findViewById(R.id.mian_page_metext)).getCurrentTextColor());

		// Logged out, the cart tab still turns its icon and label orange and opens the login
		// screen.
		main.findViewById(R.id.main_footer_gouwuche).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.gouwuche_1, icon(main, R.id.main_footer_gouwuche));
		assertEquals(orange, ((TextView) main.findViewById(R.id.mian_page_gouwuchetext)).getCurrentTextColor());
		next(main, LoginByPwdActivity.class);

		main.findViewById(R.id.main_footer_media).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.to_see_nearby));
		assertEquals(R.drawable.main_me_icon2, icon(main, R.id.main_footer_me));
		assertEquals(orange, ((TextView) main.findViewById(R.id.mian_page_mediatext)).getCurrentTextColor());
	}

	@Test
	public void bannerOpensItsWebLinkAndBackCloses() {
		MainPageActivity main = open(MainPageActivity.class, null);
		waitForText((TextView) main.findViewById(R.id.totaltextview), "24");
		main.getFragmentManager().findFragmentById(R.id.main_page_fragment).getView()
				.findViewById(R.id.main_page_ad).performClick();
		AdWebView web = next(main, AdWebView.class);
		String link = web.getIntent().getStringExtra("imageLink");
		assertTrue(link.startsWith("http://"));
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.ad_web_view)).getLastLoadedUrl());
		web.findViewById(R.id.ad_web_view_back).performClick();
		assertTrue(web.isFinishing());

		// A javascript: link is never loaded into the web view, so no URL is recorded.
		AdWebView script = open(AdWebView.class, new Intent().putExtra("imageLink", "javascript:alert(1)"));
		assertNull(shadowOf((WebView) script.findViewById(R.id.ad_web_view)).getLastLoadedUrl());
	}

	@Test
	public void meTabRoutesByLoginState() {
		// Logged out, the profile row opens login, the header-icon tap opens no dialog, and
		// settings and about open their screens.
		MainPageActivity main = mainOnTab(R.id.main_footer_me);
		main.findViewById(R.id.person_info_view).performClick();
		next(main, LoginByPwdActivity.class);
		main.findViewById(R.id.to_set_head).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		main.findViewById(R.id.myinfo_setting).performClick();
		next(main, SettingActivity.class);
		main.findViewById(R.id.about_obvidex).performClick();
		next(main, AboutObvidex.class);

		// After login, the Me tab shows the user's name and id, the profile row opens the profile
		// screen, and the header tap opens the icon dialog.
		login();
		main = mainOnTab(R.id.main_footer_me);
		assertEquals("演示用户", text(main.getWindow().getDecorView(), R.id.myinfo_to_login_or_reg));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.email_text));
		main.findViewById(R.id.person_info_view).performClick();
		next(main, PersonInfoActivity.class);
		main.findViewById(R.id.to_set_head).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetHeaderIconDialog);

		// With the network off, the profile row shows the no-network toast and starts no screen.
		setNetwork(false);
		main.findViewById(R.id.person_info_view).performClick();
		assertEquals("无可用网络，请检查网络链接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void customerServiceDialogCallsOrCloses() {
		MainPageActivity main = mainOnTab(R.id.main_footer_me);
		main.findViewById(R.id.myinfo_connect_kefu).performClick();
		assertEquals("还未登录，即将跳转登录界面...", ShadowToast.getTextOfLatestToast());
		next(main, LoginByPwdActivity.class);
		assertNull(ShadowDialog.getLatestDialog());

		// The login flag is set directly, without login(). The dialog's confirm button closes it
		// and starts an ACTION_CALL to a tel: number, and cancel only closes it.
		app.setLoginStatus(true);
		main.findViewById(R.id.myinfo_connect_kefu).performClick();
		assertEquals("已经登录，即将跳转登录界面...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		ConnectKefuDialog dialog = (ConnectKefuDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_to_connect_kefu).performClick();
		assertFalse(dialog.isShowing());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10000000000", call.getDataString());

		main.findViewById(R.id.myinfo_connect_kefu).performClick();
		dialog = (ConnectKefuDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancel_to_connect_kefu).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void screensWithoutCallerOpenAndLoadingTurns() {
		// These screens must open with no extras and stay open.
		assertFalse(open(GetDiyongquanActivity.class, null).isFinishing());
		assertFalse(open(EditableSurroudBuildingActivity.class, null).isFinishing());
		assertFalse(open(WXEntryActivity.class, null).isFinishing());
		LoadingDialog loading = new LoadingDialog(open(MainPageActivity.class, null));
		// Showing the loading dialog starts a RotateAnimation on its image.
		loading.show();
		View image = loading.findViewById(R.id.loading_imageview);
		assertTrue(image.getAnimation() instanceof RotateAnimation);
	}

	@Test
	public void publicHelpersWorkAsWritten() {
		SharedPreferenceUtils preferences = new SharedPreferenceUtils(app);
		assertFalse(preferences.toCheckStringKeyIsExistOrNot("phone"));
		// Storing an empty value leaves the key reported as absent; only a non-empty value counts.
		preferences.putSharedPreferencesInfo("phone", "");
		assertFalse(preferences.toCheckStringKeyIsExistOrNot("phone"));
		preferences.putSharedPreferencesInfo("phone", "13800000000");
		assertTrue(preferences.toCheckStringKeyIsExistOrNot("phone"));
		assertEquals("13800000000", preferences.getSharedPreferencesInfo("phone"));

		// The expected encoding ends with a line break, which the helper's output keeps.
		assertEquals("5rWL6K+V\n", Base64EncodeUtils.Base64Encode("测试"));

		addToCart("1002", "294", 1, 2);

		// The helper's answer follows the network state the test sets.
		assertTrue(NetConnectionStateUtil.NetConnection(app));
		setNetwork(false);
		assertFalse(NetConnectionStateUtil.NetConnection(app));
	}
}
