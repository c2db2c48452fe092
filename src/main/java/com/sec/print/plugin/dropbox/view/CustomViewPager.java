/*
 * A ViewPager the user cannot swipe. Touch interception always returns false, and onTouchEvent
 * consumes every event without paging. canScroll still reports a nested pager as scrollable unless
 * it sits at the edge facing the swipe.
 */
package com.sec.print.plugin.dropbox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {


	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		boolean canSwipe = false;
		if (v != this && v instanceof ViewPager) {
			ViewPager vp = (ViewPager) v;
			int currentItem = vp.getCurrentItem();
			// The nested pager must have an adapter set, because its item count is read here.
			int itemCount = vp.getAdapter().getCount();
			boolean isFirstItem = currentItem == 0;
			boolean isLastItem = currentItem == itemCount - 1;
			// a nested pager at its edge lets the swipe pass to this pager
			if ((dx < 0 && isLastItem) || (dx > 0 && isFirstItem)) {
				canSwipe = false;
			} else {
				canSwipe = true;
			}
		}
		else {
			canSwipe = super.canScroll(v, checkV, dx, x, y);
		}
		return canSwipe;
	}
	

}
