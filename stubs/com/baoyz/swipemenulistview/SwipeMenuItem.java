/*
 * Stand-in for the swipe menu library, which no registry serves: own code written from the
 * app's calls. One entry of a row's swipe menu, holding what it is given.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	private final Context context;
	private int background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
