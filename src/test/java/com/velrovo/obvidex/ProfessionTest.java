/*
 * Walks the industry choice from the main page's profession dialog through the two-level chooser
 * to the map. It also covers the cart-backed shortcut, and the select-by-condition screen that
 * leads to the buy list. Lists load asynchronously, so each check on loaded data waits first. The
 * chosen industry is kept in the profession shared preferences and shown the next time the dialog
 * opens. A last test drags the price range bar with synthetic touches.
 */
package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.UI.ChoseProfessionActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.UI.SelectBuildingByConditionActivity;
import com.velrovo.obvidex.UI.SurroudBuildingActivity;
import com.velrovo.obvidex.UI.ToBuyActivity;
import com.velrovo.obvidex.view.ProfessionDialog;
import com.velrovo.obvidex.view.SeekBarPressure;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Choosing the industry, selecting by condition. */
public class ProfessionTest extends AppTest {

	/**
	 * Clicks an entry on the main page and returns the newest dialog cast to ProfessionDialog, so
	 * the entry must be one that shows that dialog.
	 */
	private static ProfessionDialog professionDialog(MainPageActivity main, int entry) {
		main.findViewById(entry).performClick();
		return (ProfessionDialog) ShadowDialog.getLatestDialog();
	}

	private static String item(ListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("rootText").toString();
	}

	@Test
	public void changeLoadsTheIndustryTreeAndAChildIsSavedAndOpensTheMap() {
		MainPageActivity main = open(MainPageActivity.class, null);
		ProfessionDialog dialog = professionDialog(main, R.id.to_see_nearby);
		dialog.professionChangeButton.performClick();
		assertFalse(dialog.isShowing());
		ChoseProfessionActivity chose = next(main, ChoseProfessionActivity.class);
		ListView roots = (ListView) chose.findViewById(R.id.select_profession_listview1);
		ListView children = (ListView) chose.findViewById(R.id.select_profession_listview2);
		waitFor(() -> roots.getAdapter() != null);
		assertEquals(5, roots.getAdapter().getCount());
		assertEquals("生日", item(children, 0));
		// With nothing in the cart the empty-selection text shows and the view dadadad stays
		// hidden.
		waitFor(() -> chose.findViewById(R.id.no_selected_professiontextview).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, chose.findViewById(R.id.dadadad).getVisibility());

		// Picking the second root refills the children at once, without a wait: four rows, the
		// second being 西餐.
		roots.performItemClick(null, 1, 1);
		assertEquals(4, children.getAdapter().getCount());
		assertEquals("西餐", item(children, 1));
		children.performItemClick(null, 1, 1);
		// A child pick opens the map with that child's id, 302, and finishes the chooser.
		SurroudBuildingActivity map = next(chose, SurroudBuildingActivity.class);
		assertEquals("302", map.getIntent().getStringExtra("industry_id"));
		assertTrue(chose.isFinishing());

		// The pick was saved, so the reopened dialog shows it as root----child.
		dialog = professionDialog(main, R.id.to_see_nearby);
		assertEquals("餐饮美食----西餐", ((TextView) dialog.findViewById(R.id.profession_selected_text)).getText());
		assertEquals("302", app.getSharedPreferences("profession", Context.MODE_PRIVATE).getString("industry_id", null));
	}

	@Test
	public void industriesAlreadyInTheCartOpenTheMap() {
		login();
		// One cart entry for industry 311 makes the chooser's grid show exactly one selected
		// industry.
		addToCart("1002", "311", 1, 1);
		ChoseProfessionActivity chose = open(ChoseProfessionActivity.class, null);
		GridView grid = (GridView) chose.findViewById(R.id.selected_profession_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("学前教育", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("industry_name"));
		grid.performItemClick(null, 0, 0);
		assertEquals("311", next(chose, SurroudBuildingActivity.class).getIntent().getStringExtra("industry_id"));
	}

	@Test
	public void selectByConditionLoadsItsParametersAndConfirmOpensTheBuyList() {
		MainPageActivity main = open(MainPageActivity.class, null);
		// This one click both shows the dialog and starts the condition screen.
		ProfessionDialog dialog = professionDialog(main, R.id.select_by_conditon);
		SelectBuildingByConditionActivity select = next(main, SelectBuildingByConditionActivity.class);
		assertNotNull(ReflectionHelpers.getField(select, "studentAudiences"));
		assertTrue(ReflectionHelpers.getField(select, "buildingPriceSeekBar") instanceof SeekBarPressure);
		// The private list mpk_id fills to six entries once the parameters arrive.
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(select, "mpk_id")).size() == 6);

		dialog.professionConfirmButton.performClick();
		ToBuyActivity buy = next(main, ToBuyActivity.class);
		// The buy list reads the industry under the key industryId, unlike the map's industry_id.
		assertEquals("294", buy.getIntent().getStringExtra("industryId"));
		ListView list = (ListView) buy.findViewById(R.id.to_buy_listview);
		// The list carries a header, so the twenty rows are counted on the wrapped adapter.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
	}

	@Test
	public void rangeBarThumbsFollowTheFingerAndNeverCross() {
		SelectBuildingByConditionActivity select = open(SelectBuildingByConditionActivity.class, null);
		SeekBarPressure bar = (SeekBarPressure) select.findViewById(R.id.seekbar_building_price);
		double[] told = new double[2];
		bar.setOnSeekBarChangeListener((seekBar, low, high) -> {
			told[0] = low;
			told[1] = high;
		});
		// As asserted, the 436-pixel width spans the whole 0 to 100 range. Dragging the low thumb
		// from 0 to 218 gives low 50, with high still 100.
		bar.layout(0, 0, 436, 36);
		drag(bar, 0, 218);
		assertEquals(50, told[0], 0.5);
		assertEquals(100, told[1], 0.5);
		// Dragging the high thumb from the right edge to 0 stops it at the low thumb, so both
		// report 50.
		drag(bar, 436, 0);
		assertEquals(50, told[0], 0.5);
		assertEquals(50, told[1], 0.5);
	}

	private static void drag(SeekBarPressure bar, float from, float to) {
		long now = SystemClock.uptimeMillis();
		// A y of 18 is the middle of the 36-pixel-high bar.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 18, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 18, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 18, 0));
	}
}
