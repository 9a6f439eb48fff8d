/*
 * Reads and writes long values by key in one private preferences file that every caller shares; a
 * key that was never written reads back as the default the caller passes.
 */
package bkav.android.vnreview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the app's shared preferences: the first-run time of each category, the last
 * time a category's feed was checked, and "rateTime".
 */
public class ConfigManager {
	private static final String PREFS_NAME = "vnreview";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return preferences(context).getLong(key, defaultValue);
	}

	public static void putLong(Context context, String key, long value) {
		// commit writes the value to storage before it returns, rather than later in the
		// background.
		preferences(context).edit().putLong(key, value).commit();
	}
}
