/*
 * A growing list of parsed items: addItem appends, and getItem reads by zero-based index, throwing
 * when the index is out of range.
 */
package bkav.android.vnreview.rss.model;

import java.util.ArrayList;
import java.util.List;

/** The items of one feed, in document order. */
public class RSSFeed {
	private final List<RSSItem> items = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		items.add(item);
	}

	public RSSItem getItem(int location) {
		return items.get(location);
	}

	public int getItemCount() {
		return items.size();
	}
}
