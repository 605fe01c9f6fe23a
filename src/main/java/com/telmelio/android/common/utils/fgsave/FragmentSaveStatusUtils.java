/*
 * Imitates fragment resume and pause for the pages of a view pager and reports them to a
 * FragmentLifeListener held in a FragmentSaveStatusServiceBean. onGetItem sends the first resume
 * once, for the default page. onPageSelected pauses the page being left and resumes the new one.
 * onPause and onResume cover the host being hidden and shown again. The bean carries all state
 * between calls: the current and last positions, the position saved at pause, and a flag that
 * mutes page changes while the host is paused.
 */
package com.telmelio.android.common.utils.fgsave;

import android.app.Activity;

public class FragmentSaveStatusUtils {
	/**
	 * 类fragment生命周期的几个接口
	 */
	public interface FragmentLifeListener {
		/**
		 * Fragment生命周期resume
		 * @param newPosition
		 */
		public void onResume(int newPosition);
		/**
		 * Fragment生命周期pause
		 * @param lastPosition
		 */
		public void onPause (int lastPosition);
	}
	/**
	 * Tracks the shown page for the imitated fragment resume and pause. currentPosition is the
	 * newest page and lastPosition is the page last reported. A page change fires onResume only
	 * when the two differ.
	 */
	public static class FragmentSaveStatusServiceBean {
		private int currentPosition;
		private int lastPosition;
		private int pageCount;
		/**
		 * A value of -1 means no position has been saved; onResume restores the saved value only
		 * when it lies in 0..pageCount-1.
		 */
		private int beforChangedViewpagerPosition = -1;
		private int viewPagerDefaultPosition = 0;
		/**
		 * Set by onPause and cleared by onResume; while it is true, setOnPageSelected sends
		 * nothing.
		 */
		private boolean isCallOnPause = false;
		/**
		 * Lets onGetItem send its resume only once for each bean.
		 */
		private boolean stateItemFirst = true;

		private FragmentLifeListener listener;

		public FragmentLifeListener getListener() {
			return listener;
		}

		public void setListener(FragmentLifeListener listener) {
			this.listener = listener;
		}

		public int getPageCount() {
			return pageCount;
		}

		public FragmentSaveStatusServiceBean setPageCount(int pageCount) {
			this.pageCount = pageCount;
			return this;
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		public FragmentSaveStatusServiceBean setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
			return this;
		}

		public int getLastPosition() {
			return lastPosition;
		}

		public FragmentSaveStatusServiceBean setLastPosition(int lastPosition) {
			this.lastPosition = lastPosition;
			return this;
		}

		public int getBeforChangedViewpagerPosition() {
			return beforChangedViewpagerPosition;
		}

		public FragmentSaveStatusServiceBean setBeforChangedViewpagerPosition(int beforChangedViewpagerPosition) {
			this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
			return this;
		}

		public boolean getIsCallOnPause() {
			return isCallOnPause;
		}

		public FragmentSaveStatusServiceBean setIsCallOnPause(boolean isCallOnPause) {
			this.isCallOnPause = isCallOnPause;
			return this;
		}

		public int getViewPagerDefaultPosition() {
			return viewPagerDefaultPosition;
		}

		public FragmentSaveStatusServiceBean setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
			this.viewPagerDefaultPosition = viewPagerDefaultPosition;
			// Also sets lastPosition, so imitateOnResume compares currentPosition against the
			// default page until a page change moves lastPosition.
			this.lastPosition = viewPagerDefaultPosition;
			return this;
		}

		public boolean isStateItemFirst() {
			return stateItemFirst;
		}

		public FragmentSaveStatusServiceBean setStateItemFirst(boolean stateItemFirst) {
			this.stateItemFirst = stateItemFirst;
			return this;
		}
	}

	public static void onPageSelected(Activity actv,
			FragmentSaveStatusServiceBean fssb, int position) {

		int size = fssb.getPageCount();
		// Drops the event when either position has reached pageCount; for example, with pageCount
		// 3, position 3 is ignored.
		if (position >= size || fssb.getLastPosition() >= size) {
			return;
		}
		// Stored before setOnPageSelected runs, so imitateOnResume sees the new page while
		// lastPosition still holds the old one.
		fssb.setCurrentPosition(position);
		setOnPageSelected(actv, position, fssb);
	}

	/**
	 * 替代onGetView的位置，保证第一次viewpager创建之后onResume被调用
	 * 
	 * @param actv
	 * @param fssb
	 * @param position
	 *             与viewpager默认位置相同时才触发
	 */
	public static void onGetItem(Activity actv,
			FragmentSaveStatusServiceBean fssb, int position) {
		if (actv == null) {
			return;
		}
		if (fssb == null) {
			return;
		}
		// Only the creation of the default page can trigger this first resume; the other pages
		// return here.
		if (position != fssb.getViewPagerDefaultPosition()) {
			return;
		}
		if (fssb.getLastPosition() >= fssb.getPageCount()) {
			return;
		}
		if (!fssb.isStateItemFirst()) {
			return;
		}
		// Cleared before the call, so later getItem calls for the same page do not send another
		// resume.
		fssb.setStateItemFirst(false);
		imitateOnResume(actv, fssb);
	}

	/**
	 * 恢复onPause前的位置并调用模拟onResume
	 * 
	 * @param actv
	 * @param fssb
	 */
	public static void onResume(Activity actv,
			FragmentSaveStatusServiceBean fssb) {
		if (actv == null) {
			return;
		}
		if (fssb == null) {
			return;
		}
		// Restores the position saved by onPause. When nothing was saved (-1) or the position is
		// out of range, no resume is sent, but the pause flag is still cleared below.
		int position = fssb.getBeforChangedViewpagerPosition();
		if (position >= 0 && position < fssb.getPageCount()) {
			fssb.setCurrentPosition(fssb.getBeforChangedViewpagerPosition());
			FragmentLifeListener listener = fssb.getListener();
			if (listener != null) {
				// Calls the listener directly and skips the current/last comparison in
				// imitateOnResume, so the page is resumed even if it has not changed.
				listener.onResume(position);
			}
		}
		fssb.setIsCallOnPause(false);
	}

	/**
	 * 记录当前位置并调用模拟onPause
	 * 
	 * @param actv
	 * @param fssb
	 * @param viewpagerPosition  当前viewpager
	 */
	public static void onPause(Activity actv,
			FragmentSaveStatusServiceBean fssb, int viewpagerPosition) {
		if (actv == null) {
			return;
		}
		if (fssb == null) {
			return;
		}
		if (viewpagerPosition < 0) {
			return;
		}
		// Saves the pager's position for onResume, mutes page-change events, and makes the current
		// page the one that imitateOnPause reports.
		fssb.setBeforChangedViewpagerPosition(viewpagerPosition)
				.setIsCallOnPause(true).setLastPosition(
						fssb.getCurrentPosition());
		imitateOnPause(actv, fssb);
	}

	private static void setOnPageSelected(Activity actv, int position,
			FragmentSaveStatusServiceBean fssb) {
		// Example: lastPosition is 0 and position is 2, which gives onPause(0), then onResume(2)
		// because 2 differs from 0, and then lastPosition becomes 2. While paused, nothing is sent
		// and lastPosition is left as it is.
		if (!fssb.getIsCallOnPause()) {
			imitateOnPause(actv, fssb);
			imitateOnResume(actv, fssb);
			fssb.setLastPosition(position);
		}
	}

	private static void imitateOnResume(Activity actv, FragmentSaveStatusServiceBean fssb) {
		// Selecting the page that was already reported sends no resume.
		if (fssb.getCurrentPosition() != fssb.getLastPosition()) {
			FragmentLifeListener listener = fssb.getListener();
			if (listener != null) {
				listener.onResume(fssb.getCurrentPosition());
			}
		}
	}
	
	
	private static void imitateOnPause(Activity actv, FragmentSaveStatusServiceBean fssb) {
		FragmentLifeListener listener = fssb.getListener();
		if (listener != null) {
			// Reports lastPosition, which is the page being left when called from
			// setOnPageSelected and the current page when called from onPause.
			listener.onPause(fssb.getLastPosition());
		}

	}
}
