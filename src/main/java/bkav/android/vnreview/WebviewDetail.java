/*
 * Shows one article in a WebView inside a fragment, with a slide-in save bar, popup-window support
 * and image-tap tracking. onCreateView builds the dialog, progress bar and WebView clients, then
 * loads the article in network or cache-only mode depending on connectivity. Scrolling down
 * removes the child save-bar fragment, and any other scroll adds it back. The save button looks up
 * the article's RSS feed in two parallel string arrays, then runs a background task that parses
 * the item, checks the provider for a row with the same link, downloads the image and inserts a
 * new row. A touch that ends near where it began injects a script that finds the element at that
 * point and reports its src through the JavaScript bridge.
 */
package bkav.android.vnreview;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import bkav.android.vnreview.rss.model.RSSItem;
import bkav.android.vnreview.rss.parser.DOMParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Doubles as a touch listener: the browser's own listener logs the hit test, then forwards every
 * event to onTouch.
 */
public class WebviewDetail extends Fragment implements View.OnTouchListener{
	/**
	 * One save-bar instance is shared: showActionBar puts it into the container and hideActionBar
	 * removes that same fragment.
	 */
	ActionBarSave actionBarSave = new ActionBarSave();
	private final String TAG = "WebviewDetail";
	private ProgressBar progress;
	private String urlDetail;
	/**
	 * Set in onCreateWindow from the message the WebView passes for a new window, and used to hand
	 * the child WebView back.
	 */
	WebView.WebViewTransport transport;
	/**
	 * Feed-lookup key, rewritten on each save press before it is matched against RSSlinks_key.
	 */
	private String urlRss;
	private String urlArticle;
	private ProgressDialog dialog;
	private ObservableWebView browser;
	

	/**
	 * The article URL arrives only here; it is loaded at start and again after a popup window
	 * closes.
	 */
	public WebviewDetail(String urlArticle) {
		super();
		this.urlArticle = urlArticle;
		Log.e(TAG, urlArticle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Shown before layout inflation and dismissed by whichever comes first, page finish or one
		// second after the page starts.
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(R.style.ProgressBar);
		dialog.show();
		dialog.setContentView(R.layout.custom_progressdialog);
		View view = inflater.inflate(R.layout.webview_detail_layout,
				container, false);
		browser = (ObservableWebView) view.findViewById(R.id.webviewDetail);
		
		progress = (ProgressBar) view.findViewById(R.id.progressBarDetail);

		// JavaScript must be on for the clickImage script to run, and the bridge name must match
		// window.imageClick in that script.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.addJavascriptInterface(new JsInterface(getActivity()), "imageClick");

		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		progress.setMax(100);
		showActionBar();
		browser.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
			public void onScroll(int l, int t, int oldl, int oldt) {
				// t is the new vertical offset, so 300 after 250 hides the bar, while 250 after
				// 300, or an unchanged 300 during a horizontal scroll, shows it.
				if(t>oldt)
				{
					hideActionBar();
				}else{
					showActionBar();
				}
			}
		});
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; true means the app handled
				// it, here by firing an ACTION_VIEW intent.
				boolean override = true;
				Log.d(TAG,"urlDetail: " + url);
				// Known hosts stay in the WebView, everything else opens externally
				if (url.startsWith("https://facebook.com")
						|| url.startsWith("https://m.facebook.com")
						|| url.startsWith("https://accounts.google.com")
						|| url.startsWith("http://m.vnreview.vn")
						|| url.startsWith("http://vnreview.vn")) {
					override = false;
				} else {
					view.getContext()
							.startActivity(
									new Intent(Intent.ACTION_VIEW, Uri
											.parse(url)));
				}
				return override;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					// Two delayed runnables close both indicators a second after loading starts,
					// so they go away even if onPageFinished comes late.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}, 1000);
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
			public void onPageFinished(WebView view, String url) {
				// Either path may run first, so the dialog is checked before it is dismissed.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				progress.setVisibility(View.GONE);
				
				super.onPageFinished(view, url);
			}
		});

		browser.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, matching the max set on the bar.
				progress.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView window) {
				// Removes the child added in onCreateWindow, blocks this thread for one second,
				// then reloads the article in the main browser.
				browser.removeView(window);
				try {
					Thread.sleep(1000);
					browser.loadUrl(urlArticle);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d("INFO", "Window closed"+ browser.getChildCount());
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGesture, Message resultMsg) {
				// The new window is a child WebView stacked inside browser. Calling setWebView,
				// then sending resultMsg and returning true, tells the WebView the window exists.
				// The child reuses this chrome client, so further popups and closes run through
				// this same code.
				transport = (WebView.WebViewTransport) resultMsg.obj;
				final WebView childView = new WebView(getActivity());
				childView.getSettings().setJavaScriptEnabled(true);
				childView.setWebChromeClient(this);
				childView.setWebViewClient(new WebViewClient());
				childView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				browser.addView(childView);
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				return true;
			}

		});
		// Returning the fragment's false result keeps the WebView's own touch handling.
		browser.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {		    
			    WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
			    Log.i(TAG, "getExtra = "+ hr.getExtra() + "\t\t Type="+ hr.getType());
			    return WebviewDetail.this.onTouch(v, event);
			}
			});
		// Both branches load the same URL; offline, the cache mode restricts the page to the
		// WebView cache.
		if (isOnline()) {
			browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			browser.loadUrl(urlArticle);
		} else {
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			browser.loadUrl(urlArticle);
		}
		return view;
	}

	
	// CHECK INTERNET
	public boolean isOnline() {
		// True only when an active network exists and reports connected; with no active network,
		// null yields false.
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	// CREATE ACTIONBAR
		public void showActionBar() {
			// Each call replaces the container's content with the same fragment and slides it in
			// from the bottom.
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.frag_slide_in_from_bottom,0);
			ft.replace(R.id.content_actionbar_save, actionBarSave);
			ft.commit();
		}

		public void hideActionBar() {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.frag_slide_out_bottom,0);
			ft.remove(actionBarSave);
			ft.commit();
		}
		/**
		 * Inner, non-static fragment, so its click handler can read urlArticle and write urlRss of
		 * the enclosing fragment.
		 */
		public class ActionBarSave extends Fragment {
			ImageView ibSaveDetail;

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View mView = inflater.inflate(R.layout.actionbar_save, null);
				
				ibSaveDetail = (ImageView) mView
						.findViewById(R.id.ibSaveDetail);
				ibSaveDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Category part of the article URL, used to look up its RSS feed
							urlRss = urlArticle.split("\\/-\\/")[0].replace("http://m.vnreview.vn", "http://vnreview.vn");
							AsyncSaveDetailArticles async = new AsyncSaveDetailArticles();
							ArrayList<String> listUrl = new ArrayList<>();
							// RSSlinks_key and RSSlinks_value are parallel: the index of the
							// matching category key selects the feed URL at the same index.
							String[] items = getActivity().getResources().getStringArray(
									R.array.RSSlinks_key);
							String[] items_value = getActivity().getResources().getStringArray(R.array.RSSlinks_value);
							Log.e(TAG, items.toString()+items_value);
							int location=-1;
							// With no break, the last match wins. With no match, location stays
							// -1, indexing throws, and the catch shows the error toast.
							for(int i=0;i<items.length;i++){
								if(items[i].equals(urlRss)){
									location=i;
								}
							}
							listUrl.add(items_value[location]);
							// The task reads the feed URL at index 0 and the article URL at index
							// 1, in the order added here.
							listUrl.add(urlArticle.replace("http://m.vnreview.vn", "http://vnreview.vn"));
							Log.d(TAG, items_value[location]);
							async.execute(listUrl);
						} catch (Exception e) {
							Toast.makeText(getActivity(), "Có lỗi xảy ra!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				return mView;
			}

		}
	/**
	 * Result is three-valued: true when a new row was saved, false when the link already exists or
	 * the query returned no cursor, and null on any parse, download or other failure.
	 */
	private class AsyncSaveDetailArticles extends
	AsyncTask<ArrayList<String>, Void, Boolean> {
	/**
	 * Built when the task is constructed, on the save click, while getActivity still returns the
	 * host.
	 */
	private ProgressDialog dialog = new ProgressDialog(getActivity());

	@Override
	protected void onPreExecute() {
	  dialog.setMessage("Loading...");
	  dialog.setProgressStyle(R.style.ProgressBar);
	  if (dialog != null)
       dialog.show();
	  dialog.setContentView(R.layout.custom_progressdialog);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result == null) {
			Toast.makeText(getActivity(), "Có lỗi xảy ra!",
					Toast.LENGTH_SHORT).show();
		} else if (result) {
			Toast.makeText(getActivity(), "Lưu tin thành công!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "Bạn đã lưu tin này!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(ArrayList<String>... params) {
		try {

			DOMParser myParser = new DOMParser();
			// Finds this article in the feed; the returned item's link is the key for the
			// duplicate check.
			RSSItem rssItem = myParser.parseXmlDetail(params[0].get(0), params[0].get(1));
			Log.d(TAG, "RSSItem: " + rssItem.getImage());
			Cursor cursor = getActivity()
					.getContentResolver()
					.query(VnReviewProvider.URI_RSS,
							null,
							"link = ?",
							new String[] { String.valueOf(rssItem.getLink()) }, null);
			// A null cursor is reported the same way as a duplicate.
			if (cursor == null || cursor.getCount() > 0) {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
			cursor.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put("title", rssItem.getTitle());
			initialValues.put("link", rssItem.getLink());
			initialValues.put("date", rssItem.getDate());
			// The image is read fully into memory in 1024-byte chunks until read returns -1, then
			// stored as a blob. The insert comes only after the whole read, so a failed download
			// inserts nothing and ends in null.
			try {
				URL url = new URL(rssItem.getImage());
				InputStream is = url.openStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteChunk = new byte[1024];
				int n;
				while (-1 != (n = is.read(byteChunk))) {
					baos.write(byteChunk, 0, n);
				}
				is.close();
				byte[] imgBytes = baos.toByteArray();
				initialValues.put("image", imgBytes);
				getActivity().getApplicationContext()
						.getContentResolver()
						.insert(VnReviewProvider.URI_RSS,
								initialValues);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}

}
	/////////TOUCH EVENT ///////////////

	float x;
	float y;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e(TAG, "Touch event: " + event.getAction());

		// density converts pixels to dp: at 2.0, x = 400 px becomes 200 dp.
		float scale = getResources().getDisplayMetrics().density;

		float dpX = event.getX() / scale;
		float dpY = event.getY() / scale;
		// Down records the start point; up compares its own point against it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = dpX;
			y = dpY;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The limit is 10/scale dp on each axis: at density 2 that is 5 dp, so the finger must
			// move less than 10 px for the touch to count as a tap.
			if (Math.abs(dpX - x) < 10.0 / scale
					&& Math.abs(dpY - y) < 10.0 / scale) {
				clickImage(dpX, dpY);
			}
		}

		// false lets the WebView still receive the event for scrolling and link taps.
		return false;
	}

	private void clickImage(float dpX, float dpY) {
		// Loading a javascript: URL runs the script in the current page. It finds the element at
		// the dp point and, if that element has a src, passes it to the bridge.
		String scriptHead = "javascript:(function(){var  obj=document.elementFromPoint(";
		String scriptTail = ");if(obj.src!=null){ window.imageClick.click(obj.src);}})()";
		String urljs = scriptHead + dpX + "," + dpY + scriptTail;
		Log.e(TAG, "test test: " + urljs);
		browser.loadUrl(urljs);
	}

	class JsInterface {
		Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void click(String src) {
			Log.e(TAG, "url image: " + src);
		}
	}

}
