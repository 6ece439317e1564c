/*
 * Robolectric tests for the buying flow: the to-buy list of one industry, the building detail
 * page, the cart as a screen of its own and as a main-page tab, the prepay order form and the
 * payment screens. Tests log in through the AppTest helpers where they need to, open a screen with
 * intent extras, and click views or call listeners read by reflection. They then wait for
 * asynchronous answers with waitFor and check views, toasts, started intents and cart quantities.
 * Private helpers unwrap list adapters, find rows by goods id, fill the latest input dialog, and
 * read the static list views that the cart screens keep.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.Fragment.BuildingInfoFragment;
import com.velrovo.obvidex.Fragment.NoNetFragment;
import com.velrovo.obvidex.Fragment.NoSomethingInShopingcarFragment;
import com.velrovo.obvidex.Fragment.ShoppingCarFragment;
import com.velrovo.obvidex.UI.BuildingInfoActivity;
import com.velrovo.obvidex.UI.ChosePayMethodActivity;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.UI.PrepayActivity;
import com.velrovo.obvidex.UI.PrepayforGoodsActivity;
import com.velrovo.obvidex.UI.ShoppingCarActivity;
import com.velrovo.obvidex.UI.ToBuyActivity;
import com.velrovo.obvidex.alipay.PayDemoActivity;
import com.velrovo.obvidex.view.InputDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The buy list, building details, the cart, the order and its payment. */
public class BuyTest extends AppTest {

	/**
	 * The cast relies on the ListView having wrapped its adapter in a HeaderViewListAdapter, which
	 * ListView does once a header or footer view has been added. The wrapped adapter holds only
	 * the data rows, so its indices ignore any footer.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Scans the data rows for the map whose goods_id equals goods, and returns -1 when no row has
	 * it. Every item is cast to a Map, so this works only on map-backed adapters.
	 */
	private static int rowOf(ListView list, String goods) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (goods.equals(((Map<?, ?>) rows(list).getItem(i)).get("goods_id"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Acts on whichever dialog was shown last, so it must directly follow the click that opens an
	 * InputDialog; the cast fails if another dialog came later. It only sets the text and presses
	 * confirm, and the dialog's own listener checks the value.
	 */
	private static void typeInDialog(String amount) {
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		dialog.content.setText(amount);
		dialog.confirm.performClick();
	}

	/**
	 * Logs in, opens the list for industry 294 at a fixed point, and blocks until the first page
	 * of 20 rows is there. Callers can then read rows at once.
	 */
	private ToBuyActivity buyList() {
		login();
		ToBuyActivity buy = open(ToBuyActivity.class, new Intent().putExtra("lat", "30.2741")
				.putExtra("lng", "120.1551").putExtra("industryId", "294"));
		ListView list = (ListView) buy.findViewById(R.id.to_buy_listview);
		waitFor(() -> rows(list).getCount() == 20);
		return buy;
	}

	@Test
	public void buyListPagesOnScrollAndSwitchesWeeks() {
		ToBuyActivity buy = buyList();
		ListView list = (ListView) buy.findViewById(R.id.to_buy_listview);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.to_buy_footer_null).getVisibility());
		// Goods 1004 starts with qty "0" in the first week. After the week switch below, the same
		// goods must read "6".
		assertEquals("0", ((Map<?, ?>) rows(list).getItem(rowOf(list, "1004"))).get("qty"));

		// The idle callback below is fired only once the last row is visible, which is the
		// position at which the test expects a request for the next page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// AbsListView keeps the listener in a private field, so it is read by reflection and its
		// idle callback is called directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The request queue is saved before failRequests so that it can be put back once the
		// failure path has been checked.
		Object queue = ReflectionHelpers.getField(buy, "queue");
		failRequests(buy);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
		ReflectionHelpers.setField(buy, "queue", queue);
		// 10000 pixels is far more than the list's height, so this scrolls to the end again before
		// the second idle callback.
		list.scrollListBy(10000);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The retry attaches one footer view and takes the data rows from 20 to 22, so the second
		// page adds 2 rows.
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> rows(list).getCount() == 22);

		// The week picker is a popup window. Tapping its second entry must copy that entry's text
		// into the header.
		buy.findViewById(R.id.to_buy_update_view).performClick();
		PopupWindow weeks = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView second = (TextView) weeks.getContentView().findViewById(R.id.displaytime_text2);
		second.performClick();
		assertEquals(second.getText().toString(), ((TextView) buy.findViewById(R.id.to_buy_update_text)).getText().toString());
		ListView reloaded = (ListView) buy.findViewById(R.id.to_buy_listview);
		// The list is looked up again after the switch. While goods 1004 is absent, rowOf gives
		// -1, and the wait keeps polling instead of letting the get below fail.
		waitFor(() -> rows(reloaded).getCount() == 20 && rowOf(reloaded, "1004") >= 0);
		assertEquals("6", ((Map<?, ?>) rows(reloaded).getItem(rowOf(reloaded, "1004"))).get("qty"));
		String header = ((TextView) buy.findViewById(R.id.to_buy_update_text)).getText().toString();
		// Only the text from index 5 on is compared: the first five characters may differ, the
		// rest must match. substring(5) throws if either text has fewer than 5 characters.
		assertEquals(second.getText().toString().substring(5), header.substring(5));

		// Opening the picker a second time must show a new popup window, not the one shown before.
		buy.findViewById(R.id.to_buy_update_view).performClick();
		PopupWindow again = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(again != weeks && again.isShowing());

		// With 0,0 as the point and no industryId, the screen ends with no list view and shows the
		// no-buildings toast.
		ToBuyActivity nowhere = open(ToBuyActivity.class, new Intent().putExtra("lat", "0").putExtra("lng", "0"));
		waitFor(() -> nowhere.findViewById(R.id.to_buy_listview) == null);
		assertEquals("暂无楼宇", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyListRowsAddAndRemoveSlotsAndOpenBuildingAndCart() {
		ToBuyActivity buy = buyList();
		ListView list = (ListView) buy.findViewById(R.id.to_buy_listview);
		// getView with a null convertView builds a new row bound to item 0. Its buttons then act
		// on that row's goods.
		View first = rows(list).getView(0, null, list);
		String goods = (String) ((Map<?, ?>) rows(list).getItem(0)).get("goods_id");
		// At quantity 0 the minus button is rejected with a toast and changes nothing.
		first.findViewById(R.id.tobuy_item_jian).performClick();
		assertEquals("无效数据", ShadowToast.getTextOfLatestToast());
		// One add gives a cart count of 1, a total of ￥158 for one slot of this goods, and the
		// cart footer. cartQty for the goods in industry 294 then reaches 1.
		first.findViewById(R.id.tobuy_item_add).performClick();
		waitForText((TextView) buy.findViewById(R.id.currentnum_inshoppingcar), "1");
		assertEquals("￥158", ((TextView) buy.findViewById(R.id.hejitext)).getText().toString());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.to_buy_footer).getVisibility());
		assertEquals("1", text(first, R.id.tobuy_item_num));
		waitFor(() -> cartQty(goods, "294") == 1);

		// Taking the slot off again brings back the empty-cart footer and a cart quantity of 0.
		first.findViewById(R.id.tobuy_item_jian).performClick();
		waitFor(() -> buy.findViewById(R.id.to_buy_footer_null).getVisibility() == View.VISIBLE);
		assertEquals(0, cartQty(goods, "294"));
		// Goods 1004 shows qty "0" in this week, so an add is refused with the over-maximum toast.
		rows(list).getView(rowOf(list, "1004"), null, list).findViewById(R.id.tobuy_item_add).performClick();
		assertEquals("超过最大值", ShadowToast.getTextOfLatestToast());

		// A click on row 0 starts the detail screen for a result, with that row's goods_id.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(buy).getNextStartedActivityForResult().intent;
		assertEquals(BuildingInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(goods, detail.getStringExtra("goods_id"));
		// After a cancelled result, and once pending answers have run, the list still holds its 20
		// rows.
		shadowOf(buy).receiveResult(detail, Activity.RESULT_CANCELED, null);
		waitForAnswers(buy);
		assertEquals(20, rows(list).getCount());
		// The cart button passes the industry under the key industry_id, while this screen itself
		// was opened with industryId.
		buy.findViewById(R.id.to_shoppingcar_activity).performClick();
		assertEquals("294", next(buy, ShoppingCarActivity.class).getIntent().getStringExtra("industry_id"));
		buy.findViewById(R.id.to_buy_back).performClick();
		assertTrue(buy.isFinishing());
	}

	/**
	 * Extras for the detail screen: industry 294, region 358, a cart count of "0" and empty
	 * totalPrice, yijian and manjianshuoming. Only the goods id varies.
	 */
	private static Intent detailIntent(String goods) {
		return new Intent().putExtra("goods_id", goods).putExtra("industry_id", "294").putExtra("region_id", "358")
				.putExtra("project_name", "湖滨花园").putExtra("currentnumInshoppingcar", "0").putExtra("totalPrice", "")
				.putExtra("yijian", "").putExtra("manjianshuoming", "");
	}

	@Test
	public void buildingDetailShowsWeeksAndImagesAndSavesAmounts() {
		login();
		BuildingInfoActivity info = open(BuildingInfoActivity.class, detailIntent("1001"));
		// Waits until the container holds a BuildingInfoFragment. A lookup made earlier could
		// return another fragment or none.
		waitFor(() -> info.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment) instanceof BuildingInfoFragment);
		Fragment fragment = info.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment);
		View page = fragment.getView();
		// access_num1 shows 7, and the amount dialog below accepts exactly up to that value.
		assertEquals("7", text(page, R.id.access_num1));
		assertTrue(text(page, R.id.dateweek_four).length() > 0);

		// images is the fragment's private array of three pictures. The swipe check needs all
		// three to be loaded first.
		Object[] images = ReflectionHelpers.getField(fragment, "images");
		waitFor(() -> images[0] != null && images[1] != null && images[2] != null);
		ImageView image = (ImageView) page.findViewById(R.id.buildinginfo_imageswitch);
		long now = SystemClock.uptimeMillis();
		// A touch that moves from x=0 to x=300 must change the picture to images[1]. The drawable
		// is compared by identity.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 10, 0));
		assertEquals(images[1], image.getBackground());

		page.findViewById(R.id.jian_building_num1).performClick();
		assertEquals("无效数据", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.add_building_num1).performClick();
		waitForText((TextView) page.findViewById(R.id.buildinginfo_currentnum_inshoppingcar), "1");
		assertEquals(1, cartQty("1001", "294"));

		page.findViewById(R.id.buildingnum_selected).performClick();
		InputDialog amount = (InputDialog) ShadowDialog.getLatestDialog();
		amount.content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		amount.confirm.performClick();
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		// 8 is one above the maximum of 7 and is refused. 7 is stored, after which add is refused
		// and the cart quantity stays at 7.
		typeInDialog("8");
		assertEquals("不能超过最大值", ShadowToast.getTextOfLatestToast());
		typeInDialog("7");
		waitForText((TextView) page.findViewById(R.id.buildinginfo_currentnum_inshoppingcar), "7");
		page.findViewById(R.id.add_building_num1).performClick();
		assertEquals("超过最大值", ShadowToast.getTextOfLatestToast());
		assertEquals(7, cartQty("1001", "294"));

		page.findViewById(R.id.buildinginfo_to_shoppingcar_activity).performClick();
		next(info, ShoppingCarActivity.class);

		// Swaps in a one-entry imageUrls array and clears images[0], then calls the private
		// imageBitmap(0). The check is that slot 0 gets filled again for the new list.
		ReflectionHelpers.setField(fragment, "imageUrls", new String[] { "http://media-service.example/images/none.png" });
		images[0] = null;
		ReflectionHelpers.callInstanceMethod(fragment, "imageBitmap", ReflectionHelpers.ClassParameter.from(int.class, 0));
		waitFor(() -> images[0] != null);

		// With requests failing, even the minus button ends in the add-to-cart failure toast.
		failRequests(fragment);
		page.findViewById(R.id.jian_building_num1).performClick();
		waitFor(() -> "添加到购物车失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buildingDetailWithoutNetworkShowsNoNetTapRetriesAndSurvivesRecreation() {
		login();
		// With the network off when the screen is created, the container holds NoNetFragment.
		// executePendingTransactions is needed because a commit made during create is not yet
		// applied.
		setNetwork(false);
		ActivityController<BuildingInfoActivity> controller = Robolectric.buildActivity(BuildingInfoActivity.class,
				detailIntent("1002")).create();
		BuildingInfoActivity info = controller.get();
		info.getFragmentManager().executePendingTransactions();
		assertTrue(info.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment) instanceof NoNetFragment);
		// Once the screen is visible and the network is back, a click on the container must
		// replace NoNetFragment with the detail fragment.
		controller.start().resume().visible();
		setNetwork(true);
		info.findViewById(R.id.buildinginfo_activity_fragment).performClick();
		waitFor(() -> info.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment) instanceof BuildingInfoFragment);
		// The address is kept so that the check after recreate can prove the same content is
		// restored.
		String address = text(info.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment).getView(), R.id.building_add_text);

		controller.recreate();
		BuildingInfoActivity again = controller.get();
		assertEquals(address, text(again.getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment).getView(), R.id.building_add_text));
		// A second screen saves its state and stops, handles its pending answers while stopped,
		// and then restarts. It must still show the detail fragment.
		ActivityController<BuildingInfoActivity> left = Robolectric.buildActivity(BuildingInfoActivity.class, detailIntent("1002")).create();
		left.start().resume().pause().saveInstanceState(new Bundle()).stop();
		waitForAnswers(left.get());
		left.start().resume();
		assertTrue(left.get().getFragmentManager().findFragmentById(R.id.buildinginfo_activity_fragment) instanceof BuildingInfoFragment);
	}

	/**
	 * Puts goods 1001 and 1002 of industry 294 and goods 1003 of industry 301 in the cart. It then
	 * opens the cart screen and waits for its list adapter and all pending answers.
	 */
	private ShoppingCarActivity cart() {
		login();
		addToCart("1001", "294", 1, 2);
		addToCart("1002", "294", 2, 1);
		addToCart("1003", "301", 1, 1);
		ReflectionHelpers.setStaticField(ShoppingCarFragment.class, "heji", null); // the cart tab was never opened
		ShoppingCarActivity cart = open(ShoppingCarActivity.class, new Intent());
		waitFor(() -> list(ShoppingCarActivity.class).getExpandableListAdapter() != null);
		waitForAnswers(cart);
		// No empty-cart fragment sits in the title container, so the cart opens with its lines.
		assertNull(cart.getFragmentManager().findFragmentById(R.id.shoping_car_title_view));
		return cart;
	}

	/** Taps an industry tab of the cart screen and waits for that industry's weeks. */
	private static ExpandableListAdapter showIndustry(Activity cart, String tab, int weeks) {
		// The current adapter is kept before the tap so that the wait can see it replaced. If the
		// tap sets no new adapter, the wait cannot pass.
		ExpandableListAdapter shown = list(ShoppingCarActivity.class).getExpandableListAdapter();
		field(cart, tab).performClick();
		waitFor(() -> list(ShoppingCarActivity.class).getExpandableListAdapter() != shown);
		assertEquals(weeks, list(ShoppingCarActivity.class).getExpandableListAdapter().getGroupCount());
		return list(ShoppingCarActivity.class).getExpandableListAdapter();
	}

	/**
	 * expandableListView is a static field of whichever class is passed, so the cart screen and
	 * the cart tab each have their own. It is null until that screen builds its list, or after a
	 * test clears it.
	 */
	private static ExpandableListView list(Class<?> screen) {
		return ReflectionHelpers.getStaticField(screen, "expandableListView");
	}

	/**
	 * Reads a private view field by name. The generic return lets callers assign it to any View
	 * subtype.
	 */
	private static View field(Activity activity, String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	@Test
	public void cartShowsIndustriesAndWeeksAndSavesLineChanges() {
		ShoppingCarActivity cart = cart();
		ExpandableListView list = list(ShoppingCarActivity.class);
		ExpandableListAdapter weeks = list.getExpandableListAdapter();
		// Industry 294 has two weeks. The total is 474, that is 3 slots at 158 each: two of goods
		// 1001 and one of goods 1002.
		assertEquals(2, weeks.getGroupCount());
		assertEquals("生日", ((TextView) field(cart, "professionTitle1")).getText().toString());
		assertEquals("中餐", ((TextView) field(cart, "professionTitle2")).getText().toString());
		assertEquals("合计：474元", ((TextView) field(cart, "totalMoney")).getText().toString());

		// Group 0, child 0 is goods 1001 with 2 slots, and add is refused with the maximum toast.
		// One minus click brings it to 1 and the total to 474 - 158 = 316.
		View line = weeks.getChildView(0, 0, false, null, list);
		line.findViewById(R.id.shoppingcar_add_item).performClick();
		assertEquals("不能大于最大值", ShadowToast.getTextOfLatestToast());
		line.findViewById(R.id.shoppingcar_jian_item).performClick();
		assertEquals("1", text(line, R.id.current_num));
		waitFor(() -> cartQty("1001", "294") == 1);
		waitForText((TextView) field(cart, "totalMoney"), "合计：316元");
		// With the adapter's queue made to fail, a minus click shows the failure toast. The
		// quantity stays at 1, so a failed change is not kept. The queue is then put back.
		Object queue = ReflectionHelpers.getField(weeks, "queue");
		failRequests(weeks);
		line.findViewById(R.id.shoppingcar_jian_item).performClick();
		waitFor(() -> "修改失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, cartQty("1001", "294"));
		ReflectionHelpers.setField(weeks, "queue", queue);
		// The selection box on a line removes it from the cart (1001 goes to 0). On the week-2
		// line of goods 1002 it toggles the line off and back on, from 1 to 0 to 1.
		line.findViewById(R.id.child_itemisselectedornot).performClick();
		waitFor(() -> cartQty("1001", "294") == 0);
		View weekTwo = weeks.getChildView(1, 0, false, null, list);
		weekTwo.findViewById(R.id.child_itemisselectedornot).performClick();
		waitFor(() -> cartQty("1002", "294") == 0);
		weekTwo.findViewById(R.id.child_itemisselectedornot).performClick();
		waitFor(() -> cartQty("1002", "294") == 1);

		// The expand control on a group view collapses the week and then expands it again.
		View week = weeks.getGroupView(0, true, null, list);
		week.findViewById(R.id.shopping_expandview).performClick();
		assertFalse(list.isGroupExpanded(0));
		week.findViewById(R.id.shopping_expandview).performClick();
		assertTrue(list.isGroupExpanded(0));

		// The edit button toggles between edit mode, with its label changed and the editable bar
		// visible, and normal mode, in which the bar is invisible.
		TextView edit = (TextView) field(cart, "editTextView");
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, field(cart, "editableView").getVisibility());
		edit.performClick();
		assertEquals(View.INVISIBLE, field(cart, "editableView").getVisibility());

		// The industry popup lists 2 industries. Its edit control shows the delete icons. Deleting
		// entry 0 removes goods 1002 of industry 294, leaves 1 entry, hides the second tab, and
		// keeps goods 1003 of industry 301 under the first tab.
		field(cart, "selectOtherProfession").performClick();
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView industries = (GridView) popup.findViewById(R.id.select_ontherlistview);
		assertEquals(2, industries.getAdapter().getCount());
		popup.findViewById(R.id.shoppingcar_selectprofession_edittext).performClick();
		View delete = industries.getAdapter().getView(0, null, industries)
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitFor(() -> cartQty("1002", "294") == 0 && industries.getAdapter().getCount() == 1);
		waitFor(() -> field(cart, "professionTitle2").getVisibility() == View.GONE);
		assertEquals("中餐", ((TextView) field(cart, "professionTitle1")).getText().toString());
		assertEquals(1, cartQty("1003", "301"));

		// Deleting the last industry brings the empty-cart fragment, a null list adapter and a
		// total of 0.
		industries.getAdapter().getView(0, null, industries)
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg).performClick();
		waitFor(() -> cart.getFragmentManager().findFragmentById(R.id.shoping_car_title_view) instanceof NoSomethingInShopingcarFragment);
		assertEquals(0, cartQty("1003", "301"));
		assertNull(list.getExpandableListAdapter());
		assertEquals("合计：0元", ((TextView) field(cart, "totalMoney")).getText().toString());
		// Settling an empty cart still starts the next screen, with totalnum "0" and an empty
		// arraylist.
		field(cart, "payTextview").performClick();
		Intent settle = shadowOf(cart).getNextStartedActivity();
		assertEquals("0", settle.getStringExtra("totalnum"));
		assertTrue(settle.getParcelableArrayListExtra("arraylist").isEmpty());
	}

	@Test
	public void cartOpensLoginWhenLoggedOutAndEmptyCartWithoutIndustries() {
		// Logged out, the cart screen opens the login screen and finishes itself.
		ShoppingCarActivity loggedOut = open(ShoppingCarActivity.class, new Intent());
		next(loggedOut, LoginByPwdActivity.class);
		assertTrue(loggedOut.isFinishing());
		login();
		ShoppingCarActivity cart = open(ShoppingCarActivity.class, new Intent());
		waitForAnswers(cart);
		// Logged in with an empty cart, the industry title bar is gone and the empty-cart fragment
		// is shown.
		assertEquals(View.GONE, field(cart, "professionTitleView").getVisibility());
		assertTrue(cart.getFragmentManager().findFragmentById(R.id.shoping_car_title_view) instanceof NoSomethingInShopingcarFragment);
	}

	@Test
	public void cartTabCollapsesItsOwnWeeksAndNeedsNetwork() {
		login();
		// Four lines across industries 294, 301 and 302. ShoppingCarActivity's static list is
		// cleared, and this test reads only ShoppingCarFragment's.
		addToCart("1001", "294", 1, 2);
		addToCart("1002", "294", 2, 1);
		addToCart("1003", "301", 1, 1);
		addToCart("1001", "302", 3, 1);
		ReflectionHelpers.setStaticField(ShoppingCarActivity.class, "expandableListView", null);
		ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
		MainPageActivity main = controller.get();
		// Opens the cart tab, switches to the media tab and lets the first tab's answers finish.
		// It then opens the cart tab again, so the checks run on a tab built a second time.
		main.findViewById(R.id.main_footer_gouwuche).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Fragment left = main.getFragmentManager().findFragmentById(R.id.main_page_fragment);
		main.findViewById(R.id.main_footer_media).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		waitForAnswers(left);
		main.findViewById(R.id.main_footer_gouwuche).performClick();
		waitFor(() -> list(ShoppingCarFragment.class) != null && list(ShoppingCarFragment.class).getExpandableListAdapter() != null);
		ExpandableListView list = list(ShoppingCarFragment.class);
		TextView total = ReflectionHelpers.getStaticField(ShoppingCarFragment.class, "heji");
		// The tab formats the same 474 total as ￥474, unlike the 元 suffix of the cart screen.
		assertEquals("合计：￥474", total.getText().toString());
		// Group 1, child 0 is goods 1002 with 1 slot. Minus removes it, and the total drops by 158
		// to 316.
		list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.shoppingcar_jian_item).performClick();
		waitFor(() -> cartQty("1002", "294") == 0);
		waitForText(total, "合计：￥316");
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.shopping_expandview).performClick();
		assertFalse(list.isGroupExpanded(0));

		// With the network off, the newly opened cart tab has no list view. After the network is
		// back, a click on the tab's view loads the list.
		setNetwork(false);
		main.findViewById(R.id.main_footer_media).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		main.findViewById(R.id.main_footer_gouwuche).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View tab = main.getFragmentManager().findFragmentById(R.id.main_page_fragment).getView();
		assertNull(tab.findViewById(R.id.shopping_car_listview));
		setNetwork(true);
		tab.performClick();
		waitFor(() -> list(ShoppingCarFragment.class) != null && list(ShoppingCarFragment.class).getExpandableListAdapter() != null);

		Object cartTab = main.getFragmentManager().findFragmentById(R.id.main_page_fragment);
		ReflectionHelpers.<View>getField(cartTab, "selectOtherProfession").performClick();
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView industries = (GridView) popup.findViewById(R.id.select_ontherlistview);
		popup.findViewById(R.id.shoppingcar_selectprofession_edittext).performClick();
		industries.getAdapter().getView(0, null, industries)
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg).performClick();
		// Deleting the first of the three industries hides the third title.
		waitFor(() -> ReflectionHelpers.<View>getField(cartTab, "professionTitle3").getVisibility() == View.GONE);
		// Both delete icons are fetched before either is clicked: once the first deletion runs,
		// position 1 no longer exists in the two-entry list.
		View first = industries.getAdapter().getView(0, null, industries)
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg);
		View second = industries.getAdapter().getView(1, null, industries)
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg);
		first.performClick();
		second.performClick();
		waitFor(() -> list(ShoppingCarFragment.class).getExpandableListAdapter() == null);
		assertEquals(0, cartQty("1003", "301") + cartQty("1001", "302"));
		assertEquals("合计：￥0", ReflectionHelpers.<TextView>getStaticField(ShoppingCarFragment.class, "heji").getText().toString());

		// After recreate, the main page starts on the media fragment rather than the cart tab.
		controller.recreate();
		assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.main_page_fragment) instanceof com.velrovo.obvidex.Fragment.MainMediaFragment);
	}

	@Test
	public void settleCreatesTheOrderWithItsTotalsAndOpensPay() {
		ShoppingCarActivity cart = cart();
		// Switching to the industry with 1 week and back to the one with 2 checks that each tap
		// loads that industry's weeks.
		showIndustry(cart, "professionTitle2", 1);
		ExpandableListAdapter weeks = showIndustry(cart, "professionTitle1", 2);
		weeks.getChildView(0, 0, false, null, list(ShoppingCarActivity.class)).findViewById(R.id.shoppingcar_jian_item).performClick();
		waitForText((TextView) field(cart, "totalMoney"), "合计：316元");
		View settle = field(cart, "payTextview");
		// The settle button must be on screen: its top in the window plus its height must not go
		// past the bottom of the decor view.
		int[] at = new int[2];
		settle.getLocationInWindow(at);
		assertTrue(settle.isShown() && at[1] + settle.getHeight() <= cart.getWindow().getDecorView().getHeight());
		settle.performClick();
		PrepayActivity prepay = next(cart, PrepayActivity.class);
		// The order form shows the 316 total and a deposit of 20.
		assertEquals("合计：316", text(prepay.getWindow().getDecorView(), R.id.prepay_activity_totalpricetext));
		assertEquals("定金：20", text(prepay.getWindow().getDecorView(), R.id.prepay_activity_prepricetext));

		// A 7-digit number is refused with the format toast, and an 11-digit one replaces the
		// shown phone number.
		prepay.findViewById(R.id.change_tel_img).performClick();
		typeInDialog("1390000");
		assertEquals("请输入正确格式的电话号码", ShadowToast.getTextOfLatestToast());
		typeInDialog("13900000001");
		assertEquals("13900000001", text(prepay.getWindow().getDecorView(), R.id.prepayactivity_teltext));
		((EditText) prepay.findViewById(R.id.shaohua_edittext)).setText("周末投放");

		prepay.findViewById(R.id.confirmto_prepay).performClick();
		Intent[] pay = new Intent[1];
		// A one-element array lets the lambda keep the intent it polls, because a lambda may
		// capture only effectively final locals.
		waitFor(() -> (pay[0] = shadowOf(prepay).getNextStartedActivity()) != null);
		assertEquals(PayDemoActivity.class.getName(), pay[0].getComponent().getClassName());
		// Pay starts with a new order number beginning with SO and the deposit of 20 as its price.
		// The backend state holds the phone and the note, and goods 1002 has left the cart.
		assertTrue(pay[0].getStringExtra("order_num").startsWith("SO"));
		assertEquals("20", pay[0].getStringExtra("price"));
		String state = backend.state();
		assertTrue(state.contains("13900000001") && state.contains("周末投放"));
		assertEquals(0, cartQty("1002", "294"));
	}

	@Test
	public void payScreensShowTheOrderAndAlipayAnswersUnpaid() {
		Intent order = new Intent().putExtra("order_num", "SO1").putExtra("price", "30");
		PayDemoActivity pay = open(PayDemoActivity.class, order);
		assertEquals("订单号：SO1", text(pay.getWindow().getDecorView(), R.id.prepay_activity_ordernumtext));
		pay.findViewById(R.id.zhifubao_fukuan_view).performClick();
		// String.valueOf turns a missing toast text into "null", so startsWith does not throw
		// while the wait polls.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付未完成"));

		ChosePayMethodActivity chose = open(ChosePayMethodActivity.class, order);
		assertEquals("付款金额：30", text(chose.getWindow().getDecorView(), R.id.prepay_activity_prepricetext));
		chose.findViewById(R.id.zhifubao_fukuan_view).performClick();
		assertEquals("SO1", next(chose, PayDemoActivity.class).getIntent().getStringExtra("order_num"));

		// This screen reads orderText and priceText, not the order_num and price keys of the other
		// pay screens.
		PrepayforGoodsActivity tools = open(PrepayforGoodsActivity.class,
				new Intent().putExtra("orderText", "SO1").putExtra("priceText", "30"));
		assertEquals("SO1", text(tools.getWindow().getDecorView(), R.id.prepay_activity_ordernumtext));
		// Tapping one payment option shows the selected icon on it and the unselected icon on the
		// other.
		tools.findViewById(R.id.weixin_fukuan_view).performClick();
		assertEquals(R.drawable.xuanzhong, icon(tools, R.id.weixin_fukuanimg));
		assertEquals(R.drawable.weixuanzhong, icon(tools, R.id.zhufubao_fukuanimg));
		tools.findViewById(R.id.zhifubao_fukuan_view).performClick();
		assertEquals(R.drawable.xuanzhong, icon(tools, R.id.zhufubao_fukuanimg));
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, as Robolectric's shadow
	 * records it, so icons can be compared by id.
	 */
	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
