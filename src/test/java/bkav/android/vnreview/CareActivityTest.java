/*
 * Tests the saved-articles screen as reached from the main screen. Rows are put in through the
 * provider, and the screen is opened by clicking the Saved button on the first section page and
 * building CareActivity from the intent that click started. Each test then checks what the list
 * shows and what taps, a swipe and the bin do. Each test starts with an empty table, so the row
 * order follows the order of insertion.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CareActivityTest extends AppTest {
	static final String LINK_A = "http://vnreview.vn/tin-tuc/-/view_content/content/1/a";

	/**
	 * Every row gets the same date and the launcher icon bytes as its picture, so only title and
	 * link differ between rows.
	 */
	static void saveRow(String title, String link) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("link", link);
		values.put("date", "Tue, 15 Dec 2026 10:00:00 GMT");
		values.put("image", PNG);
		RuntimeEnvironment.getApplication().getContentResolver().insert(VnReviewProvider.URI_RSS, values);
	}

	/** Opens the saved items with the Saved button of the main screen. */
	static CareActivity openFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The click has to start the saved screen; the intent it started is what CareActivity is
		// built from, so a wrong target or missing extras show up here.
		page(main, 0).getView().findViewById(R.id.ibCares).performClick();
		CareActivity care = Robolectric.buildActivity(CareActivity.class, nextStarted(main)).setup().get();
		idle();
		return care;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsSavedRowsAndOpensThemOnTap() throws Exception {
		saveRow("Bài A", LINK_A);
		saveRow("Bài B", "http://vnreview.vn/tu-van/-/view_content/content/2/b");
		CareActivity care = openFromMain();
		ListView list = (ListView) care.findViewById(R.id.lvCares);
		assertEquals(View.GONE, care.findViewById(R.id.tvNotifi).getVisibility());
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Bài A", text(row, R.id.title));
		assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", text(row, R.id.date));
		assertNotNull(((ImageView) row.findViewById(R.id.thumb)).getDrawable());
		assertEquals("Bài B", text(list.getChildAt(1), R.id.title));

		// A first tap on a closed row must start exactly one activity, and its extras open the
		// reader on the row's own link.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Intent open = nextStarted(care);
		assertNull(nextStarted(care));
		DetailActivity detail = DetailActivityTest.open(open.getStringExtra("urlDetail"), open.getStringExtra("html"));
		assertEquals(LINK_A, DetailActivityTest.shownUrl(detail, 0));
		// The row is open now: a second tap reaches its back view, which opens the mobile page.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		// Both calls must return an intent, since a missing one is null here. Either intent may
		// carry the mobile address, which is the row's link with m. before the host.
		String opened = nextStarted(care).getStringExtra("urlDetail") + " " + nextStarted(care).getStringExtra("urlDetail");
		assertTrue(opened, opened.contains("http://m.vnreview.vn/tin-tuc/-/view_content/content/1/a"));
	}

	@Test
	public void showsTheNoticeWhenNothingIsSaved() {
		CareActivity care = openFromMain();
		assertEquals(View.VISIBLE, care.findViewById(R.id.tvNotifi).getVisibility());
		assertEquals(0, ((ListView) care.findViewById(R.id.lvCares)).getCount());
	}

	@Test
	public void swipeDeletesOneRowAndTheBinEmptiesTheListOnConfirm() throws Exception {
		saveRow("Bài A", LINK_A);
		saveRow("Bài B", "http://vnreview.vn/tu-van/-/view_content/content/2/b");
		saveRow("Bài C", "http://vnreview.vn/home/-/view_content/content/3/c");
		CareActivity care = openFromMain();
		final ListView list = (ListView) care.findViewById(R.id.lvCares);
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// A 280-pixel drag to the right across the middle of the second row, sent as down, move
		// and up events.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, y, 0));
		await(() -> list.getChildCount() == 2);
		// The swipe removed its row without also counting as a tap.
		assertNull(nextStarted(care));
		assertEquals("Bài A", text(list.getChildAt(0), R.id.title));
		assertEquals("Bài C", text(list.getChildAt(1), R.id.title));

		care.findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button leaves all rows in place; the negative button, below, empties the
		// list.
		assertEquals(2, list.getCount());
		care.findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> list.getCount() == 0);
		// The table itself is empty, not just the list.
		assertEquals(0, DetailActivityTest.savedRows());
	}
}
