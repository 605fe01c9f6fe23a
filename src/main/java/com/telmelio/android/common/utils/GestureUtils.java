/*
 * Classifies a fling from its start and end points and its horizontal speed. Fast flings whose
 * leftward travel exceeds twice their vertical travel return true. Fast rightward flings with that
 * same shape call activity.onBackPressed, and every other fling returns false.
 */
package com.telmelio.android.common.utils;

import android.app.Activity;
import android.view.MotionEvent;

public class GestureUtils {
	/**
	 * Threshold compared against the absolute value of velocityX in every branch that acts.
	 */
	private static final int mvelocityX = 200;

	/**
	 * 手势判断
	 */
	public static boolean onFling(Activity activity, MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		// e1 and e2 are read without null checks.
		if (activity == null)
			return false;
		float startX = e1.getX();
		float endX = e2.getX();
		float startY = e1.getY();
		float endY = e2.getY();
		// Example: start (300, 200), end (100, 150), velocityX -800 gives horizontal travel 200,
		// which is more than 2 × 50, so the method returns true.
		if ((Math.abs(velocityX) > mvelocityX && endY < startY
				&& startX > endX && startX - endX > (startY - endY) * 2)) {
			return true;
		} else if (endY < startY && startX > endX && startX - endX < startY
				- endY) {
			return false;
		} else if ((Math.abs(velocityX) > mvelocityX && endY > startY
				&& startX > endX && startX - endX > (endY - startY) * 2)) {
			return true;
		} else if (endY > startY && startX > endX && startX - endX < endY
				- startY) {
			return false;
		} else if (endX > startX && startY > endY && endX - startX < startY
				- endY) {
			return false;
		} else if (Math.abs(velocityX) > mvelocityX && endX > startX
				&& startY > endY && endX - startX > (startY - endY) * 2) {
			activity.onBackPressed();
			return false;
		} else if (endX > startX && endY > startY && endX - startX < endY
				- startY) {
			return false;
		} else if (Math.abs(velocityX) > mvelocityX && endX > startX
				&& endY > startY && endX - startX > (endY - startY) * 2) {
			activity.onBackPressed();
			return false;
		}
		// Also reached when start and end share an x or y coordinate, because every branch
		// compares strictly, or when horizontal travel lies from one to two times the vertical
		// travel.
		return false;
	};

}
