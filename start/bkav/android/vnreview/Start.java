/*
 * Runs the app's start-up under Robolectric against a local file server and prints what the user
 * would see. The server starts first and takes over the JVM's plain http, so every feed request
 * made during start-up reads from start/site. The splash comes from StartTest.launch, and the main
 * looper is advanced until the splash has asked for the next activity. MainActivity is built from
 * that intent, and the service it requested is created by hand. The test then waits for a
 * notification and prints the front activity, the current page's loaded URL and each
 * notification's text.
 */
package bkav.android.vnreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.time.Duration;

import site.SiteServer;

/**
 * The host's part of starting the app under Robolectric: the site stand-in serves start/site, the
 * launcher starts as Android starts it from its icon, the splash's delay passes, and the screen is
 * printed. Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; useAsProxy reads the chosen port back from
		// the server.
		SiteServer site = new SiteServer(new File("start/site"), 0);
		site.useAsProxy();
		Context app = RuntimeEnvironment.getApplication();
		Activity loading = StartTest.launch();
		// The main looper is paused in Robolectric, so the splash's delayed step runs only when
		// its clock passes it; if that delay exceeds one second, the next line finds no started
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(loading).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Android would create the service that MainActivity starts; Robolectric leaves that to its host.
		Robolectric.buildService(VnReviewService.class, shadowOf(main).getNextStartedService()).create();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls at most 50 × 100 ms, about five seconds, and stops once one notification is
		// posted; on timeout the test carries on and prints no notification lines.
		for (int i = 0; i < 50 && notifications.size() == 0; i++) {
			Thread.sleep(100);
		}
		// Runs what was queued on the main looper while the loop slept, so the page state read
		// below includes it.
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) AppTest.page(main, MainActivity.viewpager.getCurrentItem())
				.getView().findViewById(R.id.webviewMain);
		System.out.println("Front activity: " + main.getClass().getName() + (loading.isFinishing() ? " (splash closed)" : ""));
		System.out.println("Pages: " + MainActivity.viewpager.getAdapter().getCount()
				+ ", current page " + MainActivity.viewpager.getCurrentItem() + ": " + shadowOf(page).getLastLoadedUrl());
		for (Notification notification : notifications.getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		site.stop();
	}
}
