/*
 * Downloads a feed, builds a DOM tree and turns each item element into an RSSItem, keeping
 * document order. parseXmlDetail reuses parseXml and scans the result for an exact link match, so
 * every lookup fetches and parses the whole feed again.
 */
package bkav.android.vnreview.rss.parser;

import android.util.Log;

import bkav.android.vnreview.rss.model.RSSFeed;
import bkav.android.vnreview.rss.model.RSSItem;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an RSS 2.0 feed with the platform's DOM parser. An item's picture is the url of its
 * enclosure.
 */
public class DOMParser {
	private static final String TAG = "DOMParser";

	/** The feed at feedUrl; a feed that can't be fetched or read gives no items. */
	public RSSFeed parseXml(String feedUrl) {
		RSSFeed feed = new RSSFeed();
		try {
			InputStream in = new URL(feedUrl).openStream();
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				NodeList nodes = doc.getElementsByTagName("item");
				// getElementsByTagName searches all descendants, so item elements anywhere in the
				// document count, not only those directly under channel.
				for (int i = 0; i < nodes.getLength(); i++) {
					Element node = (Element) nodes.item(i);
					RSSItem item = new RSSItem();
					item.setTitle(text(node, "title"));
					item.setLink(text(node, "link"));
					item.setDate(text(node, "pubDate"));
					NodeList enclosure = node.getElementsByTagName("enclosure");
					if (enclosure.getLength() > 0) {
						item.setImage(((Element) enclosure.item(0)).getAttribute("url"));
					}
					feed.addItem(item);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, from a bad URL to malformed XML, is only logged. The feed keeps
			// whatever items were added before the failure, which is none when parsing itself
			// fails.
			Log.e(TAG, feedUrl + ": " + e);
		}
		return feed;
	}

	/** The item of the feed at feedUrl whose link is link, or null. */
	public RSSItem parseXmlDetail(String feedUrl, String link) {
		RSSFeed feed = parseXml(feedUrl);
		for (int i = 0; i < feed.getItemCount(); i++) {
			if (link.equals(feed.getItem(i).getLink())) {
				return feed.getItem(i);
			}
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Only the first matching descendant counts, with its text trimmed, so " A \n" becomes
		// "A".
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}
}
