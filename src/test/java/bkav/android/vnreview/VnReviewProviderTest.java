/*
 * Checks two storage rules directly. An account insert with an existing _id replaces that row, and
 * ConfigManager returns the caller's default for a missing key and the stored value once one is
 * written.
 */
package bkav.android.vnreview;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VnReviewProviderTest {
	@Test
	public void aSecondAccountRowOneReplacesTheFirst() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : new String[] { "An", "Bình" }) {
			ContentValues values = new ContentValues();
			// Both inserts use _id 1, so the second one falls under the provider's
			// CONFLICT_REPLACE rule.
			values.put("_id", 1);
			values.put("name", name);
			values.put("avatar", new byte[] { 1 });
			resolver.insert(VnReviewProvider.URI_ACCOUNT, values);
		}
		try (Cursor c = resolver.query(VnReviewProvider.URI_ACCOUNT, null, "_id = 1", null, null)) {
			// One row remains, and it holds the later name.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Bình", c.getString(c.getColumnIndex("name")));
		}
	}

	@Test
	public void storedLongsReadBackAndMissingKeysGiveTheDefault() {
		Context app = RuntimeEnvironment.getApplication();
		// -1 comes back because nothing is stored under home yet.
		assertEquals(-1L, ConfigManager.getLong(app, "home", -1L));
		ConfigManager.putLong(app, "home", 42L);
		assertEquals(42L, ConfigManager.getLong(app, "home", -1L));
	}
}
