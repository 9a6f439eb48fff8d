/*
 * On every create, including after a rotation, it builds a PagerAdapter over the support fragment
 * manager and starts VnReviewService again. A service that is already running just receives
 * another start.
 */
package bkav.android.vnreview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import bkav.android.vnreview.adapter.PagerAdapter;

/** The nine section pages in a pager; starts the service that watches the feeds. */
public class MainActivity extends FragmentActivity {
	/** The section pages' menu switches this pager. */
	public static ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again by the adapter: they take their URL in the constructor, so the
		// system can't re-create them from the saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// The static field is reassigned on each create, so after a recreate it refers to the new
		// activity's pager.
		viewpager = (ViewPager) findViewById(R.id.pager);
		viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		startService(new Intent(this, VnReviewService.class));
	}
}
