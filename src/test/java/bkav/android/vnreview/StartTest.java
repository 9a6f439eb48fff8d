/*
 * Tests the launcher screen. Online, it records a first-run time under each key and opens the main
 * screen after a second. Offline, it shows a dialog whose buttons either open the main screen or
 * just finish.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The six category keys and rateTime, all of which the first launch must write.
	 */
	static final String[] KEYS = { "home", "danh-gia", "tin-tuc", "tu-van", "goc-nhin-vnreview", "hoi-dap", "rateTime" };

	/** Starts the launcher as Android does for its icon. */
	static LoadingActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
	}

	static long stored(String key) {
		// A default of 0 makes an unwritten key read as 0, so the checks below use > 0 to mean
		// written.
		return ConfigManager.getLong(RuntimeEnvironment.getApplication(), key, 0);
	}

	@Test
	public void onlineStoresFirstRunTimesOnceAndOpensMainAfterOneSecond() {
		LoadingActivity loading = launch();
		long[] first = new long[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			first[i] = stored(KEYS[i]);
			assertTrue(KEYS[i], first[i] > 0);
		}
		// Nothing is started until the looper has run for a full second.
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		// Moves the clock on before the second launch, so the equality below means the stored
		// times were kept rather than written again with the same value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		launch();
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], first[i], stored(KEYS[i]));
		}
	}

	@Test
	public void offlineAsksWhetherToReadOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launcher takes the offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity loading = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		loading = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isFinishing());
		// The positive button finishes the launcher without opening anything.
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
