/*
 * Drives the map screens through Robolectric. One test picks a nearby search from the main page's
 * profession dialog, then simulates a GPS fix on the shadow LocationManager. The other types an
 * address on the input screen and hands its result back to the map by hand. Each test starts with
 * a geocoder shadow that knows one place at the coordinates the tests use, and with location
 * permission granted.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.UI.InputAdressActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.UI.SurroudBuildingActivity;
import com.velrovo.obvidex.UI.ToBuyActivity;
import com.velrovo.obvidex.view.ProfessionDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nearby map, its location fix, the typed address. */
@Config(shadows = FakeGeocoder.class)
public class MapTest extends AppTest {

	@Before
	public void device() {
		// The place table is static, so it is emptied first; otherwise entries left by other tests
		// would still resolve.
		FakeGeocoder.places.clear();
		FakeGeocoder.know("武林广场", 30.2741, 120.1551, "下城区", "体育场路");
		// Without these grants the location client's registration throws SecurityException, and
		// the map gets an error instead of fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void nearbyAsksTheProfessionThenCountsAroundTheFix() {
		MainPageActivity main = open(MainPageActivity.class, null);
		main.findViewById(R.id.to_see_nearby).performClick();
		ProfessionDialog dialog = (ProfessionDialog) ShadowDialog.getLatestDialog();
		assertEquals("个人宣传----生日", ((TextView) dialog.findViewById(R.id.profession_selected_text)).getText());
		dialog.professionConfirmButton.performClick();
		SurroudBuildingActivity map = next(main, SurroudBuildingActivity.class);
		// Confirming without changing the choice passes the default industry, 294.
		assertEquals("294", map.getIntent().getStringExtra("industry_id"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		fix.setTime(System.currentTimeMillis());
		// The fix reaches the location client registered for GPS updates, which geocodes it and
		// then passes it on to the map.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitForText((TextView) map.findViewById(R.id.location_activity_map_total_building), "为你找到22个楼宇");
		waitForText((TextView) map.findViewById(R.id.map_cuurent_address), "武林广场");
	}

	@Test
	public void typedAddressComesBackWithItsPointAndRecounts() {
		SurroudBuildingActivity map = open(SurroudBuildingActivity.class, new Intent().putExtra("industry_id", "294"));
		map.findViewById(R.id.click_to_input).performClick();
		// Robolectric only records the started activity, so the test builds the input screen
		// itself from that intent.
		IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(InputAdressActivity.class.getName(), asked.intent.getComponent().getClassName());
		InputAdressActivity input = open(InputAdressActivity.class, asked.intent);

		type(input, R.id.input_address_edit, "无名之地");
		input.findViewById(R.id.input_address_confirm).performClick();
		// A name the geocoder does not know ends in a toast and leaves the screen open.
		waitFor(() -> "没有找到该地址".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!input.isFinishing());

		type(input, R.id.input_address_edit, "武林广场");
		input.findViewById(R.id.input_address_confirm).performClick();
		waitFor(() -> input.isFinishing());
		// The screen answers with code 1, not Activity.RESULT_OK (-1).
		assertEquals(1, shadowOf(input).getResultCode());
		Intent result = shadowOf(input).getResultIntent();
		assertEquals(120.1551, result.getDoubleExtra("long", 0), 1e-9);

		// The result is delivered to the map by hand, because the shadows do not route it between
		// activities.
		shadowOf(map).receiveResult(asked.intent, 1, result);
		waitForText((TextView) map.findViewById(R.id.location_activity_map_total_building), "为你找到22个楼宇");
		assertEquals("武林广场", ((TextView) map.findViewById(R.id.map_cuurent_address)).getText().toString());

		map.findViewById(R.id.click_to_see).performClick();
		Intent toBuy = shadowOf(map).getNextStartedActivity();
		assertEquals(ToBuyActivity.class.getName(), toBuy.getComponent().getClassName());
		assertEquals("30.2741", toBuy.getStringExtra("lat"));
		assertEquals("294", toBuy.getStringExtra("industryId"));
	}
}
