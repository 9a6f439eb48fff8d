/*
 * Shows the site in an ObservableWebView with swipe-to-refresh, and slides a child
 * ActionBarFragment in on upward scroll and out on downward scroll. Long article links on the
 * site's own hosts are not loaded in place: the URL is stored, htmlRequested is set, and injected
 * JavaScript passes the page HTML to the HTMLOUT bridge, which opens DetailActivity. Other hosts
 * open externally, except Facebook and Google account pages, which stay in the WebView. The action
 * bar shares one PopupWindow between the settings popup and the navigation menu, and the settings
 * popup reads the login cookie and caches name and avatar through a content provider.
 */
package bkav.android.vnreview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.WebViewTransport;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bkav.android.vnreview.ObservableWebView.OnScrollChangedCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The URL given to the constructor is the home page, reused by swipe-to-refresh, the home button
 * and logout.
 */
public class WebviewMain extends Fragment {

	/**
	 * Root inflated in onCreateView and handed back to the fragment manager.
	 */
	public View viewMain;
	private ObservableWebView browser;
	private ProgressBar progress;
	LinearLayout llWebview;
	/**
	 * Last intercepted article URL, read by processHTML when the HTML arrives, so it is written
	 * before htmlRequested is set.
	 */
	private String urlDetail;
	private ProgressDialog dialog;
	/**
	 * One instance for the fragment's life, replaced into and removed from R.id.content_actionbar
	 * on scroll events.
	 */
	public ActionBarFragment actionBarFragment = new ActionBarFragment();
	/**
	 * Holds whichever popup (settings or menu) was opened last; both toggles dismiss it before
	 * opening their own.
	 */
	private PopupWindow popupWindow;
	/**
	 * Action bar root position, captured at inflate time and used as offsets when popups are
	 * placed.
	 */
	private int x, y;
	/**
	 * Each flag is true while its popup is open; they decide whether a tap opens or closes, and
	 * whether scroll or navigation must dismiss the popup.
	 */
	private boolean isPopup = false, isPopup_menu = false;
	private String urlHome;
	SwipeRefreshLayout mSwipeRefreshLayout;
	WebViewTransport transport;
	boolean timeout;
	/**
	 * One-shot gate between a navigation request and processHTML: set just before the HTML is
	 * requested, consumed once, so HTML callbacks nobody asked for are dropped.
	 */
	private final AtomicBoolean htmlRequested = new AtomicBoolean(false);
	private final static String TAG = "WebviewMain";

	public WebviewMain(String url) {
		super();
		urlHome = url;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The commit is asynchronous, so the bar's transaction runs after this method has returned
		// viewMain.
		showActionBar();

		// Custom progress bar loading
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(R.style.ProgressBar);
		dialog.show();
		// Set after show, because the dialog builds its default layout when first shown, which
		// would replace a layout set earlier.
		dialog.setContentView(R.layout.custom_progressdialog);

		viewMain = inflater.inflate(R.layout.webview_layout, container, false);

		browser = (ObservableWebView) viewMain.findViewById(R.id.webviewMain);
		progress = (ProgressBar) viewMain.findViewById(R.id.progressBarHome);
		mSwipeRefreshLayout = (SwipeRefreshLayout) viewMain
				.findViewById(R.id.activity_main_swipe_refresh_layout);

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh always reloads the home URL, not the current page; the spinner
						// is stopped in onPageFinished.
						browser.loadUrl(urlHome);
					}
				});
		// Setting colors for Swipe to refresh
		mSwipeRefreshLayout.setColorSchemeResources(R.color.orange,
				R.color.green, R.color.blue);

		browser.getSettings().setJavaScriptEnabled(true);
		// Multiple windows plus JavaScript window opening make window.open reach onCreateWindow
		// below.
		browser.getSettings().setSupportMultipleWindows(true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setLoadsImagesAutomatically(true);
		// The name HTMLOUT must match the javascript: URLs that call HTMLOUT.processHTML.
		browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.setHorizontalScrollBarEnabled(false);
		browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Load url
		browser.loadUrl(urlHome);
		browser.setOnScrollChangedCallback(new OnScrollChangedCallback() {

			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				// t greater than oldt means the content moved down the page, so the bar hides; an
				// equal or smaller value shows it, and each callback commits a transaction.
				if (t > oldt) {
					hideActionBar();
				} else {
					showActionBar();
				}
			}

		});

		// Matches the 0 to 100 range that onProgressChanged reports.
		progress.setMax(100);
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only a refresh started by the swipe gesture leaves the indicator spinning, so it
				// is cleared only then.
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				progress.setVisibility(View.GONE);
				browser.requestFocus();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					// Runs on every page start; after the first load the isShowing check makes the
					// dismiss a no-op.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}, 1000);

					// Hides the bar one second after any page start, even if loading is still
					// going.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							progress.setVisibility(View.GONE);
						}
					}, 1000);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "urlDetail: " + url);
				// webview handles login urls (facebook, google+) itself
				if (url.startsWith("https://facebook.com")
						|| (url.startsWith("https://m.facebook.com"))
						|| (url.startsWith("https://accounts.google.com"))) {
					return false;
				}

				if ((url.length() > 80)
						&& (url.startsWith("http://m.vnreview.vn") || url
								.startsWith("http://vnreview.vn"))) {
					urlDetail = url;
					// HTMLOUT support call javascript gettting html
					if (popupWindow != null
							&& (isPopup || isPopup_menu)) {
						// An open popup is closed before the detail screen is opened over this
						// fragment.
						popupWindow.dismiss();
						isPopup = false;
						isPopup_menu = false;
					}
					// Set before injecting the script so processHTML accepts the callback it
					// triggers.
					htmlRequested.set(true);
					// The HTML sent is that of the page now in browser; the target page is only
					// passed on as urlDetail, and returning true keeps the WebView from loading
					// it.
					browser.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);");
				}
				// urls be difference vnreview.vn => start new activity
				else if (!url.startsWith("http://m.vnreview.vn")
						&& !url.startsWith("http://vnreview.vn")) {
					// Any other host goes to the system ACTION_VIEW handler and stays out of this
					// WebView.
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// Short URLs on the site's own hosts load in place.
					return false;
				}
				return true;
			}

		});

		browser.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// Injected on every progress tick so .app-notify elements are hidden as they
				// appear; this needs the page to define the $ function.
				browser.loadUrl("javascript:$('.app-notify').css(\"display\",\"none\");");
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView w) {
				try {
					Thread.sleep(1500);
					// Removes the window that asked to close. Children are only added by
					// onCreateWindow and cleared by the home button.
					browser.removeView(w);

				} catch (Exception e) {
					Log.e(TAG, "removeView: " + e.toString());
				}
				Log.d("INFO", "Window closed" + browser.getChildCount());
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGesture, Message resultMsg) {

				// Kept in a field; the child WebView is attached to this transport further down.
				transport = (WebViewTransport) resultMsg.obj;
				WebView childView = new WebView(getActivity());

				childView.getSettings().setJavaScriptEnabled(true);
				// The child shares this chrome client, so nested window.open and close requests
				// are handled the same way.
				childView.setWebChromeClient(this);
				// Same routing rules as the main client, but the script is injected into browser,
				// so the HTML comes from the main page, not the child.
				childView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Log.d(TAG, "url open window: " + url);
						if (url.startsWith("https://facebook.com")
								|| (url.startsWith("https://m.facebook.com"))
								|| (url.startsWith("https://accounts.google.com"))) {
							return false; 
						}
						if ((url.length() > 80)
								&& (url.startsWith("http://m.vnreview.vn") || url
										.startsWith("http://vnreview.vn"))) {
							
							if (popupWindow != null
									&& (isPopup || isPopup_menu)) {
								popupWindow.dismiss();
								isPopup = false;
								isPopup_menu = false;
							}
							urlDetail = url;
							htmlRequested.set(true);
							browser.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);");
						} else if (!url.startsWith("http://m.vnreview.vn")
								&& !url.startsWith("http://vnreview.vn")) {
							view.getContext().startActivity(
									new Intent(Intent.ACTION_VIEW, Uri
											.parse(url)));
						} else {
							return false;
						}
						return true;
					}
				});
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				   
				childView.setLayoutParams(params);
				// The child is stacked over the main page at full size; the home button removes it
				// with removeAllViews.
				browser.addView(childView);
				// setWebView then sendToTarget hands the child back to WebView, which loads the
				// new window's URL in it; returning true confirms the window was created.
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}

		});

		return viewMain;
	}

	/**
	 * Check network connection is available
	 * 
	 * @return true/false
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a fixed long toast; the context argument is not used.
	 */
	public void openSelectNotifi(Context context) {
		Toast.makeText(getActivity(),
				"Chức năng này hiện tại chưa triển khai!", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Dialog choose login social (facebook, google+) handle event, js function
	 * javascript
	 * 
	 * @param context
	 */
	public void openSelectLogin(Context context) {
		// A local dialog that hides the progress dialog field inside this method.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_select);

		ImageView iBtFacebook = (ImageView) dialog
				.findViewById(R.id.iBtFacebook);
		ImageView iBtGoogle = (ImageView) dialog.findViewById(R.id.iBtGoogle);

		iBtFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calls a function the loaded page must define; the login flow then runs in the
				// WebView, where the Facebook and Google URLs are allowed through.
				browser.loadUrl("javascript:app.loginVNRbyFacebook();");
				dialog.cancel();
			}
		});

		iBtGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl("javascript:app.loginVNRbyGoogle();");
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Splits a Cookie header into name/value pairs; example "a=1; b=" matches "a" to "1", then the
	 * optional semicolon and one space are consumed, then "b" to an empty value; a repeated name
	 * keeps its last value, an empty string gives an empty map, and the argument must not be null.
	 */
	public HashMap<String, String> parseCookieString(String cookies) {
		HashMap<String, String> hashCookie = new HashMap<String, String>();

		Pattern cookiePattern = Pattern
				.compile("([^=]+)=([^\\;]*);?\\s?");
		Matcher matcher = cookiePattern.matcher(cookies);
		while (matcher.find()) {
			String cookieKey = matcher.group(1);
			String cookieValue = matcher.group(2);
			hashCookie.put(cookieKey, cookieValue);
		}

		return hashCookie;
	}

	/**
	 * Clear all webview cookies
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void clearCookiesAndCache(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every cookie, including cookie_social_name, so the next settings popup shows the
		// login row again.
		cookieManager.removeAllCookie();
	}

	public void showActionBar() {
		// Uses the child manager so the bar lives inside this fragment; replacing with the same
		// instance replays the slide-in animation.
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.frag_slide_in_from_bottom, 0);
		fragmentTransaction.replace(R.id.content_actionbar, actionBarFragment);
		fragmentTransaction.commit();
	}

	public void hideActionBar() {
		// Commits from scroll callbacks are guarded so that a failed transaction, such as one
		// after state is saved, is only logged.
		try {
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.frag_slide_out_bottom, 0);
			fragmentTransaction.remove(actionBarFragment);
			fragmentTransaction.commit();

			// A popup anchored to the bar is closed as the bar slides away.
			if (popupWindow != null
					&& (isPopup || isPopup_menu)) {
				popupWindow.dismiss();
				isPopup = false;
				isPopup_menu = false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Inner, not static, so it reads and writes the outer fragment's browser, popup and flag
	 * fields.
	 */
	public class ActionBarFragment extends Fragment {
		ImageView ivSetting, ibCares, ivHome, ibToggle;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View mainV = inflater.inflate(R.layout.actionbar_layout, null);

			// Read before layout, so both are zero unless the layout sets a translation.
			x = (int) mainV.getX();
			y = (int) mainV.getY();

			ivSetting = (ImageView) mainV.findViewById(R.id.ibSetting);
			ibCares = (ImageView) mainV.findViewById(R.id.ibCares);
			ibToggle = (ImageView) mainV.findViewById(R.id.ibToggle);
			ivHome = (ImageView) mainV.findViewById(R.id.ivHome);

			ivHome.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// remove child windows before loading home url
					browser.removeAllViews();
					browser.loadUrl(urlHome);
					ivHome.setBackgroundColor(getResources().getColor(
							R.color.same_black));
					// Flashes the highlight for one second; only onFinish does anything.
					new CountDownTimer(1000, 50) {

						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							ivHome.setBackgroundColor(Color.TRANSPARENT);
						}
					}.start();
				}
			});

			ivSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap toggles: opens the settings popup when closed, dismisses it when open.
					if (!isPopup) {
						if (popupWindow != null) {
							popupWindow.dismiss();
							// The menu popup, if shown, is closed with its highlight.
							isPopup_menu = false;
							ibToggle.setBackgroundColor(Color.TRANSPARENT);
						}
						LayoutInflater layoutInflater = (LayoutInflater) getActivity()
								.getBaseContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(
								R.layout.popup_layout, null);

						popupWindow = new PopupWindow(popupView,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT);

						popupWindow.showAtLocation(ivSetting, Gravity.BOTTOM,
								x - mainV.getWidth(), y + mainV.getHeight());
						ivSetting.setBackgroundColor(getResources().getColor(
								R.color.same_black));

						LinearLayout lineSign = (LinearLayout) popupView
								.findViewById(R.id.lineSign);
						TextView tvNotification = (TextView) popupView
								.findViewById(R.id.tvNotification);

						tvNotification.setOnClickListener(new View.OnClickListener() {

									public void onClick(View paramView) {
										ivSetting
												.setBackgroundColor(Color.TRANSPARENT);
										isPopup = false;
										popupWindow.dismiss();
										openSelectNotifi(getActivity());
									}
								});

						CookieManager cookieManager = CookieManager
								.getInstance();
						// The cookie for the home URL holding cookie_social_name marks a logged-in
						// user.
						String cookie = cookieManager.getCookie(urlHome);
						Log.e(TAG, "cookie present: " + (cookie != null));
						// after user login, add user log and avatar to popup
						if ((cookie == null)
								|| (!cookie
										.contains("cookie_social_name"))) {
							// Not logged in: tapping the sign row opens the Facebook/Google choice
							// dialog.
							lineSign.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ivSetting
													.setBackgroundColor(Color.TRANSPARENT);
											popupWindow.dismiss();
											isPopup = false;
											openSelectLogin(getActivity());
										}
									});
						} else {
							try {
								HashMap<String, String> hashCookie = parseCookieString(cookie);
								String nameLogin = hashCookie.get("cookie_social_name");
								String avatarLogin = "http://vnreview.vn/image"
										+ hashCookie.get("cookie_social_avatar");
								ArrayList<String> list = new ArrayList<String>();
								list.add(nameLogin);
								list.add(avatarLogin);
								// Saves name and avatar in the background as row _id 1; the query
								// below reads whatever that row holds at that moment, which may be
								// from an earlier save.
								AsyncSaveAccount saveAccount = new AsyncSaveAccount();
								saveAccount.execute(list);

								TextView tvName = (TextView) popupView
										.findViewById(R.id.tvNameLogin);
								ImageView ivAvatar = (ImageView) popupView
										.findViewById(R.id.ivAvatarLogin);
								tvName.setText(nameLogin);

								Cursor cursor = getActivity()
										.getContentResolver()
										.query(VnReviewProvider.URI_ACCOUNT,
												null, "_id = 1", null, null);
								// The avatar and the long-press logout are set only when the
								// account row exists.
								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();
									byte[] imgByte = cursor.getBlob(cursor
											.getColumnIndex("avatar"));
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(imgByte, 0,
													imgByte.length);
									ivAvatar.setVisibility(View.VISIBLE);
									ivAvatar.setImageBitmap(bitmap);

									lineSign.setOnLongClickListener(new View.OnLongClickListener() {
												@Override
												public boolean onLongClick(View paramView) {
													popupWindow.dismiss();
													isPopup = false;
													AlertDialog.Builder builder = new AlertDialog.Builder(
															new ContextThemeWrapper(
																	paramView
																			.getContext(),
																	R.style.AlertDialogCustom));
													builder.setMessage(
																	"Bạn có chắc chắn muốn đăng xuất?")
															.setTitle(
																	"VnReview thông báo!")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Hủy",
																	new DialogInterface.OnClickListener() {
																		// Empty handler: the dialog closes and nothing else
																		// happens.
																		public void onClick(
																				DialogInterface dialog,
																				int id) {}
																	})
															.setNegativeButton(
																	"Đồng ý",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// Clearing all cookies logs the user out; reloading
																			// home shows the logged-out page.
																			clearCookiesAndCache(getActivity());
																			browser.loadUrl(urlHome);
																			Toast.makeText(getActivity(), "Bạn đã đăng xuất!",
																					Toast.LENGTH_SHORT).show();
																		}
																	});
													AlertDialog alert = builder
															.create();
													alert.show();

													return true;
												}
											});
								}
								// Closed whether or not a row was found.
								if (cursor != null) {
									cursor.close();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

						// A non-null background lets touches outside the popup dismiss it.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.setOutsideTouchable(true);

						popupWindow.showAsDropDown(ivSetting, -50, 3);
						// Set after showing so the next tap on the settings icon closes it.
						isPopup = true;
					} else {
						ivSetting.setBackgroundColor(Color.TRANSPARENT);
						popupWindow.dismiss();
						isPopup = false;
					}
				}
			});

			ibToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirrors the settings toggle: opening the menu first closes the settings
					// popup and clears its highlight.
					if (!isPopup_menu) {
						if (popupWindow != null) {
							popupWindow.dismiss();
							isPopup = false;
							ivSetting.setBackgroundColor(Color.TRANSPARENT);
						}

						ibToggle.setBackgroundColor(getResources().getColor(
								R.color.same_black));

						LayoutInflater layoutInflater = (LayoutInflater) getActivity()
								.getBaseContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View popupView = layoutInflater.inflate(
								R.layout.popup_menu, null);

						popupWindow = new PopupWindow(popupView,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT);

						popupWindow.showAtLocation(ivSetting, Gravity.BOTTOM,
								x + mainV.getWidth(), y + mainV.getHeight());

						TextView txtHome = (TextView) popupView
								.findViewById(R.id.menu_home);

						txtHome.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										// Menu entries select pager pages 0 to 8 in the order they
										// appear; each closes the menu first.
										MainActivity.viewpager.setCurrentItem(0);
									}
								});

						TextView txtDanhGia = (TextView) popupView
								.findViewById(R.id.menu_danh_gia);

						txtDanhGia.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(1);
									}
								});

						TextView txtTintuc = (TextView) popupView
								.findViewById(R.id.menu_tin_tuc);

						txtTintuc.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(2);
									}
								});

						TextView txtTuvan = (TextView) popupView
								.findViewById(R.id.menu_tu_van);

						txtTuvan.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(3);
									}
								});

						TextView txtPr = (TextView) popupView
								.findViewById(R.id.menu_pr);

						txtPr.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(4);
									}
								});

						TextView txtReview = (TextView) popupView
								.findViewById(R.id.menu_goc_nhin);

						txtReview.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(5);
									}
								});

						TextView txtHd_maytinh = (TextView) popupView
								.findViewById(R.id.menu_hd_mt);

						txtHd_maytinh.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(6);
									}
								});

						TextView txtHd_didong = (TextView) popupView
								.findViewById(R.id.menu_hd_dd);

						txtHd_didong.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(7);
									}
								});

						TextView txtHd_download = (TextView) popupView
								.findViewById(R.id.menu_download);

						txtHd_download.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ibToggle.setBackgroundColor(Color.TRANSPARENT);
										isPopup_menu = false;
										popupWindow.dismiss();
										MainActivity.viewpager.setCurrentItem(8);
									}
								});

						popupWindow
								.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.setOutsideTouchable(true);
						popupWindow.showAsDropDown(ibToggle, -50, 3);
						isPopup_menu = true;
					} else {
						ibToggle.setBackgroundColor(Color.TRANSPARENT);
						popupWindow.dismiss();
						isPopup_menu = false;
					}
				}
			});

			ibCares.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							CareActivity.class);
					// Opens CareActivity on top; the popups are left as they are.
					startActivity(intent);
				}
			});

			return mainV;
		}
	}

	/**
	 * Expects one list holding the name at index 0 and the avatar URL at index 1.
	 */
	private class AsyncSaveAccount extends AsyncTask<ArrayList<String>, Void, Void> {

		@Override
		protected Void doInBackground(ArrayList<String>... params) {
			ContentValues values = new ContentValues();
			try {
				URL url = new URL(params[0].get(1));
				InputStream inputStream = url.openStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n = 0;
				// Copies the avatar stream in 1024-byte chunks until read returns -1.
				while (-1 != (n = inputStream.read(buffer))) {
					output.write(buffer, 0, n);
				}
				inputStream.close();
				byte[] data = output.toByteArray();
				// The key is always 1, so the provider holds at most one account row under this
				// id.
				values.put("_id", 1);
				values.put("name", params[0].get(0));
				values.put("avatar", data);
				getActivity().getApplicationContext().getContentResolver()
						.insert(VnReviewProvider.URI_ACCOUNT, values);

			} catch (Exception e) {
				// Any failure, whether URL, network or provider, is logged and nothing is saved.
				Log.e(TAG, e.toString());
			}
			return null;
		}

	}

	/**
	 * Registered as HTMLOUT; WebView calls its methods on a background thread, not the UI thread.
	 */
	class MyJavaScriptInterface {

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void processHTML(final String html) {
			// Atomically consumes the request flag, so one request opens at most one
			// DetailActivity.
			if (!htmlRequested.compareAndSet(true, false)) {
				return;
			}

			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("urlDetail", urlDetail);
			// The whole page HTML travels as an Intent extra next to the article URL.
			intent.putExtra("html", html);
			startActivity(intent);

		}
	}

}
