/*
 * Tests the article reader, which is built from the two extras every caller passes, urlDetail and
 * html. Its pages come from the article links found in html. Saving looks the article up in its
 * section's feed on the test site, stores a row with the downloaded picture and reports the
 * outcome by toast. The static helpers here also let the other tests follow an intent into the
 * reader.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class DetailActivityTest extends AppTest {
	static final String ARTICLE = "http://m.vnreview.vn/tin-tuc/-/view_content/content/1/a";
	static final String OTHER = "http://m.vnreview.vn/tu-van/-/view_content/content/2/b";

	static DetailActivity open(String urlDetail, String html) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("urlDetail", urlDetail).putExtra("html", html);
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// The adapter is set only after background work, so this wait comes before the idle that
		// lets the pages create their views.
		await(() -> detail.viewpager.getAdapter() != null);
		idle();
		return detail;
	}

	static String shownUrl(DetailActivity detail, int position) {
		return shadowOf((WebView) page(detail, position).getView().findViewById(R.id.webviewDetail)).getLastLoadedUrl();
	}

	@Test
	public void pagesThroughTheArticleLinksOpeningOnTheCurrentOne() throws Exception {
		// Five anchors: the article, a section link, a relative link to the other article, the
		// article with a fragment, and the other article again.
		String html = "<a href='" + ARTICLE + "'>a</a><a href='/tin-tuc'>section</a>"
				+ "<a href='/tu-van/-/view_content/content/2/b'>b</a><a href='" + ARTICLE + "#appComment'>comments</a>"
				+ "<a href='" + OTHER + "'>b again</a>";
		DetailActivity detail = open(OTHER, html);
		HashMap<Integer, String> links = new HashMap<Integer, String>();
		links.put(0, ARTICLE);
		links.put(1, OTHER);
		// Only the two distinct articles are kept, in order of first appearance; the section link
		// and the repeated forms add no page.
		assertEquals(links, detail.hashMapLinks);
		assertEquals(2, detail.viewpager.getAdapter().getCount());
		// The reader opens on the position of urlDetail, which is 1 here.
		assertEquals(1, detail.viewpager.getCurrentItem());
		assertEquals(OTHER, shownUrl(detail, 1));
	}

	@Test
	public void withoutLinksShowsTheArticleAlone() throws Exception {
		// This html is just the address as text with no anchor, so the article is the only page.
		DetailActivity detail = open(ARTICLE, ARTICLE);
		assertEquals(1, detail.viewpager.getAdapter().getCount());
		assertEquals(ARTICLE, shownUrl(detail, 0));
	}

	@Test
	public void rotationKeepsTheArticle() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("urlDetail", ARTICLE).putExtra("html", ARTICLE);
		// recreate() destroys the activity and builds it again from the same intent before it is
		// read.
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().recreate().get();
		await(() -> detail.viewpager.getAdapter() != null);
		idle();
		assertEquals(ARTICLE, shownUrl(detail, 0));
	}

	@Test
	public void aPopUpWindowThatClosesLeavesThePage() throws Exception {
		WebView browser = (WebView) page(open(ARTICLE, ARTICLE), 0).getView().findViewById(R.id.webviewDetail);
		WebChromeClient chrome = shadowOf(browser).getWebChromeClient();
		Message message = Message.obtain(new Handler());
		message.obj = browser.new WebViewTransport();
		// A pop-up request is accepted and shown as a child view of the page's web view. Closing
		// it removes the child and leaves the page's own address loaded.
		assertTrue(chrome.onCreateWindow(browser, false, true, message));
		assertEquals(1, browser.getChildCount());
		chrome.onCloseWindow((WebView) browser.getChildAt(0));
		assertEquals(0, browser.getChildCount());
		assertEquals(ARTICLE, shadowOf(browser).getLastLoadedUrl());
	}

	static void save(DetailActivity detail, final String toast) throws Exception {
		ShadowToast.reset();
		detail.findViewById(R.id.ibSaveDetail).performClick();
		// Resetting first keeps an earlier toast with the same text from satisfying the wait.
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int savedRows() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(VnReviewProvider.URI_RSS, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void savesAnArticleWithItsPictureOnce() throws Exception {
		String link = "http://vnreview.vn/tin-tuc/-/view_content/content/1/a";
		// The article is the second item, so the lookup has to match on the link, which is the
		// desktop form of the mobile ARTICLE address. Only that item's picture is served.
		serveFeed("http://vnreview.vn/feed/-/rss/13414",
				new String[] { "Other", "http://vnreview.vn/tin-tuc/-/view_content/content/9/z", "Mon, 14 Dec 2026 10:00:00 GMT", "http://vnreview.vn/image/9.png" },
				new String[] { "Bài A", link, "Tue, 15 Dec 2026 10:00:00 GMT", "http://vnreview.vn/image/1.png" });
		serve("http://vnreview.vn/image/1.png", PNG);
		DetailActivity detail = open(ARTICLE, ARTICLE);
		save(detail, "Lưu tin thành công!");
		try (Cursor c = detail.getContentResolver().query(VnReviewProvider.URI_RSS, null, "link = ?", new String[] { link }, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Bài A", c.getString(c.getColumnIndex("title")));
			assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", c.getString(c.getColumnIndex("date")));
			assertArrayEquals(PNG, c.getBlob(c.getColumnIndex("image")));
		}
		// A second save of the same article shows a different toast and adds no row.
		save(detail, "Bạn đã lưu tin này!");
		assertEquals(1, savedRows());
	}

	@Test
	public void saveFailsForAnUnknownCategoryOrAnArticleMissingFromItsFeed() throws Exception {
		// A section path with no known feed fails.
		save(open("http://m.vnreview.vn/xe/-/view_content/content/2/x", "x"), "Có lỗi xảy ra!");
		// With the feed served but empty, the article can't be found, so the save fails as well.
		serveFeed("http://vnreview.vn/feed/-/rss/13414");
		save(open(ARTICLE, ARTICLE), "Có lỗi xảy ra!");
		assertEquals(0, savedRows());
	}
}
