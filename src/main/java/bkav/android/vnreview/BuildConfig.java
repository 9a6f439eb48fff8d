package bkav.android.vnreview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
