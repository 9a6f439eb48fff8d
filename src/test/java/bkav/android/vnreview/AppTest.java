/*
 * Base for the tests that need site content. Before each test it loads the launcher icon bytes and
 * starts a SiteServer over a fresh temporary folder, and after each test it stops that server.
 * Tests place files with serve or serveFeed, drive activities, wait for background work with idle
 * or await, and read results with page and nextStarted.
 */
package bkav.android.vnreview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import site.SiteServer;

/** Runs each test with the site stand-in serving a fresh folder, reached through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so that the static helpers in subclasses can store it as a picture.
	 */
	static byte[] PNG;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SiteServer site;

	@Before
	public void startSite() throws Exception {
		PNG = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		site = new SiteServer(folder.getRoot(), 0);
		site.useAsProxy();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	void serve(String url, byte[] body) throws Exception {
		URL u = new URL(url);
		// Only host and path pick the file, so any query string is dropped: host h with path
		// /image/1.png is written to h/image/1.png under the root.
		File file = new File(folder.getRoot(), u.getHost() + u.getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	/** An RSS 2.0 feed; each item is title, link, pubDate, picture url. */
	void serveFeed(String url, String[]... items) throws Exception {
		// Values go into the XML unescaped, so they must not contain markup characters. The
		// declaration names no encoding, so the parser reads the document as UTF-8, which matches
		// the bytes written below.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>");
		for (String[] item : items) {
			xml.append("<item><title>").append(item[0]).append("</title><link>").append(item[1])
					.append("</link><pubDate>").append(item[2]).append("</pubDate><enclosure url=\"")
					.append(item[3]).append("\" type=\"image/png\"/></item>");
		}
		serve(url, xml.append("</channel></rss>").toString().getBytes("UTF-8"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as background work finishes. */
	static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds with a 20 ms sleep each, about ten seconds plus idling time, before
		// the test fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met");
	}

	static Intent nextStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The page that the pager of an activity shows at a position. */
	static Fragment page(FragmentActivity activity, int position) {
		// Uses the tag FragmentPagerAdapter gives its pages, so a position whose page hasn't been
		// added gives null.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}
}
