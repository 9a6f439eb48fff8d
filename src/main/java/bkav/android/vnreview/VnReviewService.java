/*
 * Runs in the background to check the selected article feeds every thirty minutes and post a
 * notification for each new item. It also asks the user once a day to rate the app until they
 * agree. Feed checks start at once in onCreate on a Timer thread. They read the six flags in
 * Ultilities.isSelect, and each selected index maps to a feed URL, a category key that stores the
 * last notification time, and a category page URL. The rate prompt runs on a second timer and
 * passes control to the main thread through a Handler, because dialogs must be shown there.
 */
package bkav.android.vnreview;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import bkav.android.vnreview.rss.model.RSSFeed;
import bkav.android.vnreview.rss.model.RSSItem;
import bkav.android.vnreview.rss.parser.DOMParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VnReviewService extends Service implements DialogInterface.OnClickListener {
	private static final String TAG = "VnReviewService";

	/** How often the selected feeds are read for new articles. */
	private static final long NOTIFICATION_PERIOD = 30 * 60 * 1000L;
	/** How long after the start, and how often, the rate dialog is shown. */
	private static final long RATE_PERIOD = 24 * 60 * 60 * 1000L;

	/**
	 * Set at the start of each check and used by createNotification, so it must be set before any
	 * notification is posted.
	 */
	NotificationManager manager;
	/**
	 * Used as the notification id; it is reset to 0 on each check, and posted ids stay within 0 to
	 * 5.
	 */
	int idNotification = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first run starts at once and then repeats every thirty minutes on the Timer's own
		// thread, so feed parsing stays off the main thread.
		new Timer().schedule(taskNotification, 0, NOTIFICATION_PERIOD);
		// rateTime is -1 once the user has rated the app.
		if (ConfigManager.getLong(getApplicationContext(), "rateTime", 0) != -1L) {
			mTimerRate = new Timer();
			mTimerRate.schedule(taskRate, RATE_PERIOD, RATE_PERIOD);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	TimerTask taskNotification = new TimerTask() {
		@Override
		public void run() {
			Log.e(TAG, "Thread thong bao tin moi!");
			// Because ids restart at 0, each run's notifications replace the ones from the run
			// before that used the same ids.
			idNotification = 0;
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Position i of isSelect picks case i below, so the flag order must match the case
			// order.
			for (int i = 0; i < Ultilities.isSelect.length; i++) {
				if (Ultilities.isSelect[i]) {
					switch (i) {
					case 0:
						queryRss("http://vnreview.vn/feed/-/rss/home", "home", "http://vnreview.vn/home");
						break;
					case 1:
						queryRss("http://vnreview.vn/feed/-/rss/13612", "danh-gia", "http://vnreview.vn/danh-gia");
						break;
					case 2:
						queryRss("http://vnreview.vn/feed/-/rss/13414", "tin-tuc", "http://vnreview.vn/tin-tuc");
						break;
					case 3:
						queryRss("http://vnreview.vn/feed/-/rss/13626", "tu-van", "http://vnreview.vn/tu-van");
						break;
					case 4:
						queryRss("http://vnreview.vn/feed/-/rss/487801", "goc-nhin-vnreview", "http://vnreview.vn/goc-nhin-vnreview");
						break;
					case 5:
						queryRss("http://vnreview.vn/feed/-/rss/186935", "hoi-dap", "http://vnreview.vn/hoi-dap");
						break;
					default:
						break;
					}
				}
			}
		}
	};

	Timer mTimerRate;

	TimerTask taskRate = new TimerTask() {
		// The handler is built on the main thread when the service object is built, so it is tied
		// to the main looper and handleMessage runs there.
		private Handler mDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					openRateDialog();
					break;

				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			// The Timer thread cannot show a dialog itself, so it posts message 0 to the main
			// thread.
			mDialogHandler.sendEmptyMessage(0);
		}
	};

	public void queryRss(String linkRss, String category, String linkCategory) {
		DateFormat formatter;
		// Day and month names are parsed in English, whatever the device locale is.
		formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		// Create a new instance of the DOM parser
		DOMParser myParser = new DOMParser();
		// Get our RSS feed object
		RSSFeed rssFeed = myParser.parseXml(linkRss);
		// Traverse through all the feed items and get the data
		Long categoryTime = ConfigManager.getLong(getApplicationContext(), category, -1L);
		for (int j = 0; j < rssFeed.getItemCount(); j++) {
			RSSItem item = rssFeed.getItem(j);
			try {
				Date date = formatter.parse(item.getDate());
				// Items dated at or after the stored time count as new, and storing the current
				// time raises the cutoff. For example, with a cutoff of 1000, an item at 1200 is
				// notified and the cutoff then becomes the current time, so a later run skips it.
				if (date.getTime() >= categoryTime) {
					ConfigManager.putLong(getApplicationContext(), category, System.currentTimeMillis());
					createNotification(item.getTitle(), item.getLink(), linkCategory);
				}
			} catch (ParseException e) {
				// An item whose date does not parse is skipped, and the loop goes on.
				e.printStackTrace();
			}
		}
	}

	public void createNotification(String title, String link, String linkCategory) {
		Log.e(TAG, "Notification: " + title + linkCategory);
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("urlDetail", link);
		intent.putExtra("selectURL", linkCategory);
		intent.putExtra("html", link);
		// The notification's id as request code gives each notification its own PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.vnr_icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("VnReview - Thông báo có tin mới!")
				.setContentText(title).setContentIntent(pIntent).getNotification();
		// Tapping the notification dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// For example, id 5 is posted and becomes 6, and the next call resets it to 0. So a
		// seventh notification in one run replaces the first.
		if (idNotification > 5)
			idNotification = 0;
		manager.notify(idNotification++, notification);
	}

	public void openRateDialog() {
		AlertDialog ad = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setMessage("Bạn vui lòng đánh giá cho VnReview Mobile Application?").setIcon(R.drawable.ic_launcher)
				.setTitle("Đánh giá ứng dụng!").setPositiveButton("Đồng ý", this).setNeutralButton("Hủy", this)
				.create();
		// A service has no activity window, so the dialog needs a system alert window type to
		// appear.
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ad.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			// Cancel only closes the dialog, and the timer asks again a day later.
			Log.e(TAG, "neutral");
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// Stops any further prompts while this service instance lives.
			mTimerRate.cancel();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=bkav.android.vnreview"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Storing -1 makes onCreate skip scheduling the prompt on later service starts.
			ConfigManager.putLong(getApplicationContext(), "rateTime", -1L);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
