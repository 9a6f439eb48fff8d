/*
 * Holds an item's four text fields, each null until set. The parser leaves a field null when its
 * element is missing, and image stays null when there is no enclosure.
 */
package bkav.android.vnreview.rss.model;

/** One item of a feed: date is the pubDate text, image the URL of its picture. */
public class RSSItem {
	private String title;
	private String link;
	private String date;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
