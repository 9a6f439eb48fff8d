/*
 * Tests the first section page of the main pager: its web view, pull-to-refresh and the action
 * bar, the link rules, pop-up windows, the section menu, and the settings popup with and without
 * sign-in. Each test builds MainActivity, idles so page 0 has its view, and keeps that page and
 * its ObservableWebView. Popups are read as the application's latest PopupWindow, and dialogs
 * through the Robolectric shadows.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebviewMainTest extends AppTest {
	MainActivity main;
	WebviewMain page;
	ObservableWebView browser;

	@Before
	public void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the pager add page 0 and create its view before it is looked up.
		idle();
		page = (WebviewMain) page(main, 0);
		browser = (ObservableWebView) page.getView().findViewById(R.id.webviewMain);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void loadsRefreshesAndHidesBarOnScroll() throws Exception {
		ShadowWebView web = shadowOf((WebView) browser);
		assertEquals("http://m.techportal.example/home?mod=app", web.getLastLoadedUrl());
		assertTrue(page.actionBarFragment.isAdded());
		// Loads another address first, so the check after the refresh can tell a reload of home
		// from a reload of the current page.
		browser.loadUrl("http://m.vnreview.vn/tin-tuc");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.activity_main_swipe_refresh_layout);
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Moves down in 40-pixel steps from 20 to 600, far enough for the layout to start
		// refreshing.
		for (int y = 40; y <= 600; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(swipe.isRefreshing());
		// The layout calls its listener when the spinner's animation ends, which is not drawn here.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// Refreshing goes back to the home address, not to the page that was shown.
		assertEquals("http://m.techportal.example/home?mod=app", web.getLastLoadedUrl());
		browser.scrollTo(0, 200);
		idle();
		// Scrolling down hides the bar. Scrolling up to 100, still below the top, brings it back,
		// so the bar follows the direction of the scroll rather than the offset.
		assertFalse(page.actionBarFragment.isAdded());
		browser.scrollTo(0, 100);
		idle();
		assertTrue(page.actionBarFragment.isAdded());
	}

	@Test
	public void linksOpenTheReaderLoadInPlaceStayOrGoOut() {
		ShadowWebView web = shadowOf((WebView) browser);
		WebViewClient client = web.getWebViewClient();
		String article = "http://m.vnreview.vn/tin-tuc/-/view_content/content/1234567/mot-bai-viet-rat-dai-ve-dien-thoai";
		// Guards the fixture: this case uses an article address longer than 80 characters.
		assertTrue(article.length() > 80);
		assertTrue(client.shouldOverrideUrlLoading(browser, article));
		// An article link isn't loaded; instead the page runs a script that hands its whole HTML
		// to the HTMLOUT interface.
		assertEquals("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);", web.getLastLoadedUrl());
		WebviewMain.MyJavaScriptInterface bridge = (WebviewMain.MyJavaScriptInterface) web.getJavascriptInterface("HTMLOUT");
		// The captured HTML completes the request and starts the reader with the article address
		// and that HTML.
		bridge.processHTML("<html>page</html>");
		Intent detail = nextStarted(main);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(article, detail.getStringExtra("urlDetail"));
		assertEquals("<html>page</html>", detail.getStringExtra("html"));
		// A second capture for the same request opens nothing.
		bridge.processHTML("<html>page</html>");
		assertNull(nextStarted(main));

		// Section pages and the two sign-in hosts load inside the web view and start nothing.
		assertFalse(client.shouldOverrideUrlLoading(browser, "http://m.vnreview.vn/tin-tuc"));
		assertFalse(client.shouldOverrideUrlLoading(browser, "https://m.facebook.com/login"));
		assertFalse(client.shouldOverrideUrlLoading(browser, "https://accounts.google.com/o"));
		assertNull(nextStarted(main));
		// Any other host is handed to the system with ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(browser, "http://other.example/page"));
		Intent out = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://other.example/page", out.getDataString());
	}

	@Test
	public void popUpWindowsOpenInsideThePageAndHomeDropsThem() {
		WebChromeClient chrome = shadowOf((WebView) browser).getWebChromeClient();
		Message message = Message.obtain(new Handler());
		message.obj = browser.new WebViewTransport();
		// The pop-up is accepted and added as a child of the page's web view.
		assertTrue(chrome.onCreateWindow(browser, false, true, message));
		assertEquals(1, browser.getChildCount());
		WebView child = (WebView) browser.getChildAt(0);
		// An article link in the pop-up opens the reader on that article.
		String article = "http://m.vnreview.vn/tin-tuc/-/view_content/content/7654321/bai-viet-mo-tu-cua-so-con-cua-trang";
		assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, article));
		((WebviewMain.MyJavaScriptInterface) shadowOf((WebView) browser).getJavascriptInterface("HTMLOUT")).processHTML("<html/>");
		// The capture goes through the parent page's HTMLOUT interface, yet opens the article the
		// pop-up asked for.
		assertEquals(article, nextStarted(main).getStringExtra("urlDetail"));
		chrome.onCloseWindow(child);
		assertEquals(0, browser.getChildCount());

		message = Message.obtain(new Handler());
		message.obj = browser.new WebViewTransport();
		// A second pop-up is left open so that the Home check below can show Home removes it.
		chrome.onCreateWindow(browser, false, true, message);
		browser.loadUrl("http://m.vnreview.vn/tin-tuc");
		View home = page.getView().findViewById(R.id.ivHome);
		home.performClick();
		assertEquals(0, browser.getChildCount());
		assertEquals("http://m.techportal.example/home?mod=app", shadowOf((WebView) browser).getLastLoadedUrl());
		// Home turns its background dark, and it returns to transparent a second later.
		assertEquals(main.getResources().getColor(R.color.same_black), ((ColorDrawable) home.getBackground()).getColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) home.getBackground()).getColor());
	}

	@Test
	public void menuSwitchesSectionsAndSavedOpensCare() {
		int[] entries = { R.id.menu_home, R.id.menu_danh_gia, R.id.menu_tin_tuc, R.id.menu_tu_van, R.id.menu_pr,
				R.id.menu_goc_nhin, R.id.menu_hd_mt, R.id.menu_hd_dd, R.id.menu_download };
		// Walks from the last entry down to 0, so every click changes the current page, the last
		// one from 1 to 0.
		for (int i = entries.length - 1; i >= 0; i--) {
			page.getView().findViewById(R.id.ibToggle).performClick();
			PopupWindow menu = popup();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(entries[i]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(i, MainActivity.viewpager.getCurrentItem());
			// Lets the pager settle before the menu is opened again.
			idle();
		}
		page.getView().findViewById(R.id.ibCares).performClick();
		// The Saved button opens the saved-articles screen.
		assertEquals(CareActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void settingsShowTheNoticeAndTheLoginDialogWhenSignedOut() {
		View setting = page.getView().findViewById(R.id.ibSetting);
		// No sign-in cookies are set, so this is the signed-out popup.
		setting.performClick();
		popup().getContentView().findViewById(R.id.tvNotification).performClick();
		// The notification item only shows a fixed toast.
		assertEquals("Chức năng này hiện tại chưa triển khai!", ShadowToast.getTextOfLatestToast());
		int[] buttons = { R.id.iBtFacebook, R.id.iBtGoogle };
		String[] scripts = { "javascript:app.loginVNRbyFacebook();", "javascript:app.loginVNRbyGoogle();" };
		for (int i = 0; i < 2; i++) {
			setting.performClick();
			// The sign line opens the login dialog; each provider button closes it and runs that
			// provider's login script in the page.
			popup().getContentView().findViewById(R.id.lineSign).performClick();
			Dialog login = ShadowDialog.getLatestDialog();
			login.findViewById(buttons[i]).performClick();
			assertFalse(login.isShowing());
			assertEquals(scripts[i], shadowOf((WebView) browser).getLastLoadedUrl());
		}
	}

	@Test
	public void signedInShowsNameStoresAvatarAndSignsOut() throws Exception {
		String home = "http://m.techportal.example/home?mod=app";
		serve("http://vnreview.vn/image/avatar/an.png", PNG);
		// The avatar cookie holds only the path /avatar/an.png. The app fetches it under the
		// site's /image folder, which is where the PNG was served above.
		CookieManager.getInstance().setCookie(home, "cookie_social_name=An");
		CookieManager.getInstance().setCookie(home, "cookie_social_avatar=/avatar/an.png");
		View setting = page.getView().findViewById(R.id.ibSetting);
		setting.performClick();
		// The name is read from the cookie as soon as the popup opens.
		assertEquals("An", ((TextView) popup().getContentView().findViewById(R.id.tvNameLogin)).getText().toString());
		final ContentResolver resolver = main.getContentResolver();
		// The account row is written in the background, so the test waits for row 1 to appear.
		await(() -> {
			try (Cursor c = resolver.query(VnReviewProvider.URI_ACCOUNT, null, "_id = 1", null, null)) {
				return c.getCount() == 1;
			}
		});
		try (Cursor c = resolver.query(VnReviewProvider.URI_ACCOUNT, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("An", c.getString(c.getColumnIndex("name")));
			// The stored avatar is the downloaded bytes, not the path from the cookie.
			assertArrayEquals(PNG, c.getBlob(c.getColumnIndex("avatar")));
		}
		setting.performClick();
		// The popup is toggled closed and then opened again; the new one shows the avatar.
		setting.performClick();
		View content = popup().getContentView();
		assertEquals(View.VISIBLE, content.findViewById(R.id.ivAvatarLogin).getVisibility());
		// A long press on the sign line asks to sign out. Another address is loaded first so that
		// the reload of home can be seen.
		content.findViewById(R.id.lineSign).performLongClick();
		browser.loadUrl("http://m.vnreview.vn/tin-tuc");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Confirming clears the cookies for the home address, reloads it and shows a toast.
		assertNull(CookieManager.getInstance().getCookie(home));
		assertEquals(home, shadowOf((WebView) browser).getLastLoadedUrl());
		assertEquals("Bạn đã đăng xuất!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parsesCookieHeaders() {
		// Pairs are split on semicolons, and each value is the text after =. "a=1; b=2" gives a=1
		// and b=2, "a=;" gives an empty value, a repeated name keeps its last value, and an empty
		// string gives an empty map.
		HashMap<String, String> cookies = page.parseCookieString("a=1; b=2");
		assertEquals("1", cookies.get("a"));
		assertEquals("2", cookies.get("b"));
		assertEquals("", page.parseCookieString("a=;").get("a"));
		assertEquals("3", page.parseCookieString("a=1; a=3").get("a"));
		assertTrue(page.parseCookieString("").isEmpty());
	}
}
