/*
 * ViewPager that lets an optional listener veto touch interception: the pager steals a gesture
 * from its children only when the listener, if one is set, returns true and ViewPager's own
 * interception logic also does.
 */
package com.telmelio.android.recommened.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewPager extends ViewPager {

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MViewPager(Context context) {
		super(context);
	}

	private float xDistance, yDistance, xLast, yLast;

	private OnInterceptTouchEventListener onInterceptTouchEventListener;

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = true;
		if (onInterceptTouchEventListener != null) {
			isIntercept = onInterceptTouchEventListener
					.onInterceptTouchEvent(ev);
		}
		// The && short-circuits, so when the listener returns false, ViewPager's own interception
		// code does not run for that event and the children keep the gesture.
		return isIntercept && super.onInterceptTouchEvent(ev);
	}

	public OnInterceptTouchEventListener getOnInterceptTouchEventListener() {
		return onInterceptTouchEventListener;
	}

	public void setOnInterceptTouchEventListener(
			OnInterceptTouchEventListener onInterceptTouchEventListener) {
		this.onInterceptTouchEventListener = onInterceptTouchEventListener;
	}

	public interface OnInterceptTouchEventListener {
		public boolean onInterceptTouchEvent(MotionEvent ev);
	}
}
