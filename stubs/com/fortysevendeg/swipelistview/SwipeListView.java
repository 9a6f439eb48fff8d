/*
 * Stand-in for the swipe list library, which no registry serves: own code written from the
 * app's calls, with only the members it uses. A ListView whose rows open and close, and are
 * dismissed by a horizontal swipe past half their width on a side whose action is dismiss.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
	public static final int SWIPE_ACTION_DISMISS = 1;

	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	private final Set<Integer> opened = new HashSet<Integer>();
	private int swipeActionLeft;
	private int swipeActionRight;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean swipeOpenOnLongPress;
	private float downX;
	private int downPosition = INVALID_POSITION;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeOpenOnLongPress) {
					openAnimate(position);
				}
				return swipeOpenOnLongPress;
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * Opening and closing only record the row and notify, always with a false direction; offsets
	 * and animationTime are stored but unused, where the library slides the front view.
	 */
	public void openAnimate(int position) {
		opened.add(position);
		listener.onOpened(position, false);
	}

	public void closeAnimate(int position) {
		opened.remove(position);
		listener.onClosed(position, false);
	}

	/** A tap reaches the item-click listener, then the row's front view, or its back if opened. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (opened.contains(position)) {
			listener.onClickBackView(position);
		} else {
			listener.onClickFrontView(position);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a release past half the row's width, on a side set to dismiss, has an effect here:
		// there is no velocity check and no reveal by swiping. onStartOpen and onDismiss both fire
		// at release, whereas the library calls onStartOpen as the drag begins and onDismiss after
		// its animation.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
			float deltaX = ev.getX() - downX;
			boolean right = deltaX > 0;
			int action = right ? swipeActionRight : swipeActionLeft;
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			if (action == SWIPE_ACTION_DISMISS && Math.abs(deltaX) > row.getWidth() / 2f) {
				int position = downPosition;
				downPosition = INVALID_POSITION;
				// The list forgets the gesture, so it is not taken for a tap as well.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				opened.remove(position);
				listener.onStartOpen(position, action, right);
				listener.onDismiss(new int[] { position });
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
