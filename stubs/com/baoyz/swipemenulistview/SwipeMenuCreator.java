/*
 * Stand-in for the swipe menu library, which no registry serves: own code written from the
 * app's calls. Fills the swipe menu of a row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
