/*
 * Checks MainActivity on its own, without the test site: the pager it shows, the service it
 * starts, and that a recreate keeps the current page.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void showsNineSectionsAndStartsTheService() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(main.findViewById(R.id.pager), MainActivity.viewpager);
		assertEquals(9, MainActivity.viewpager.getAdapter().getCount());
		assertEquals(0, MainActivity.viewpager.getCurrentItem());
		assertEquals(VnReviewService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void rotationRebuildsThePages() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Moves to page 2 before the recreate, so the restored position differs from the default
		// of 0.
		MainActivity.viewpager.setCurrentItem(2);
		AppTest.idle();
		MainActivity main = controller.recreate().get();
		AppTest.idle();
		assertEquals(2, MainActivity.viewpager.getCurrentItem());
		// The page at the restored position must have a view, which shows the pages were rebuilt
		// rather than left empty.
		assertNotNull(AppTest.page(main, 2).getView());
	}
}
