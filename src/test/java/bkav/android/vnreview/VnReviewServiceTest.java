/*
 * Tests the feed service started from the main screen. It notifies each item of a category's feed
 * that is dated after the time stored for that category. Its rate dialog either only closes, or
 * opens the store page and stops asking.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class VnReviewServiceTest extends AppTest {
	static final long HOUR = 3600 * 1000L;

	/** Starts the service with the intent that the main screen starts it with. */
	static VnReviewService startService() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedService();
		// Uses the exact intent MainActivity started, then runs onCreate and one onStartCommand
		// with start id 1.
		return Robolectric.buildService(VnReviewService.class, intent).create().startCommand(0, 1).get();
	}

	static String pubDate(long time) {
		// English day and month names with a zone name, the pubDate form the feed items carry.
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).format(new Date(time));
	}

	@Test
	public void notifiesEachArticleNewerThanItsCategoryTime() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The stored time is two hours ago. Two items are dated an hour after it and one an hour
		// before it, so only the first two are newer.
		long stored = System.currentTimeMillis() - 2 * HOUR;
		ConfigManager.putLong(app, "tu-van", stored);
		String a = "http://vnreview.vn/tu-van/-/view_content/content/1/a";
		String b = "http://vnreview.vn/tu-van/-/view_content/content/2/b";
		serveFeed("http://vnreview.vn/feed/-/rss/13626",
				new String[] { "Bài A", a, pubDate(stored + HOUR), "http://vnreview.vn/image/1.png" },
				new String[] { "Bài B", b, pubDate(stored + HOUR), "http://vnreview.vn/image/2.png" },
				new String[] { "Bài cũ", "http://vnreview.vn/tu-van/-/view_content/content/0/c", pubDate(stored - HOUR), "" });
		startService();
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// After the two notifications arrive, the sleep gives a late third one, such as for the
		// older item, time to be counted.
		await(() -> notifications.size() == 2);
		Thread.sleep(300);
		List<Notification> shown = notifications.getAllNotifications();
		assertEquals(2, shown.size());
		assertEquals("Bài A", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Bài B", shown.get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(ConfigManager.getLong(app, "tu-van", 0) > stored);

		// Tapping the first notification opens the reader on item A's link.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		DetailActivity detail = DetailActivityTest.open(tap.getStringExtra("urlDetail"), tap.getStringExtra("html"));
		assertEquals(a, DetailActivityTest.shownUrl(detail, 0));
	}

	@Test
	public void rateDialogOpensTheStoreAndStopsAskingOrOnlyCloses() {
		Context app = RuntimeEnvironment.getApplication();
		VnReviewService service = startService();
		service.taskRate.run();
		idle();
		// Neutral only closes the dialog; the timer must still accept a task, which a cancelled
		// Timer refuses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(shadowOf(service).getNextStartedActivity());
		assertNotEquals(-1L, ConfigManager.getLong(app, "rateTime", 0));
		service.mTimerRate.schedule(new TimerTask() {
			public void run() {
			}
		}, HOUR);

		service.taskRate.run();
		idle();
		// Positive opens the store page for the app's package, sets rateTime to -1 and cancels the
		// timer, so schedule throws IllegalStateException as java.util.Timer does after cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=bkav.android.vnreview", store.getDataString());
		assertEquals(-1L, ConfigManager.getLong(app, "rateTime", 0));
		assertThrows(IllegalStateException.class, () -> service.mTimerRate.schedule(new TimerTask() {
			public void run() {
			}
		}, HOUR));
		// With rateTime at -1, a new start creates no rate timer.
		assertNull(startService().mTimerRate);
	}
}
