/*
 * Holds the feed selection flags and a cache flag as shared static state.
 */
package bkav.android.vnreview;

public class Ultilities {
	public static boolean[] isSelect = new boolean[] { true, true, true, true, true, true };
	public static boolean isClearCache = false;
}
