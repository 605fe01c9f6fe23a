/*
 * Reports which page of a pager is visible to Mofang and FragmentCountUtils, using page names from
 * a list the caller fills. All state lives in a FragmentEventServiceBean that the caller keeps for
 * each pager: the name list, the current and last names, the last shown position and the position
 * saved at pause. onGetItem reports the default page once, and onPageSelected pauses the previous
 * name and resumes the new one on each change. onPause and onPauseInSubscribe save the position
 * and set a flag that blocks page reports until onResume reports the saved page again and clears
 * it.
 */
package com.telmelio.android.common.utils;

import android.app.Activity;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * Fragment统计类
 */
public class FragmentEventUtils {
	/**
	 * Mutable per-pager state shared by every static method below; setters return this, so calls
	 * can be chained as onPause does.
	 */
	public static class FragmentEventServiceBean {
		private String currentName;
		private String lastName;
		private int lastPosition=0;
		/**
		 * Starts at -1 so that onResume reports nothing until onPause has stored a real position.
		 */
		private int beforChangedViewpagerPosition=-1;
		private int viewPagerDefaultPosition=0;
		/**
		 * Cleared by the first matching onGetItem, so the default page is reported only once for
		 * each bean.
		 */
		private boolean stateItemFirst=true;
		/**
		 * While true, setOnPageSelected ignores page changes; onPause sets it and onResume clears
		 * it.
		 */
		private boolean isCallOnPause;
		private ArrayList<String> nameList=new ArrayList<String>();
		public int getLastPosition() {
			return lastPosition;
		}
		public FragmentEventServiceBean setLastPosition(int lastPosition) {
			this.lastPosition = lastPosition;
			return this;
		}
		public int getBeforChangedViewpagerPosition() {
			return beforChangedViewpagerPosition;
		}
		public FragmentEventServiceBean setBeforChangedViewpagerPosition(
				int beforChangedViewpagerPosition) {
			this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
			return this;
		}
		public boolean getIsCallOnPause() {
			return isCallOnPause;
		}
		public FragmentEventServiceBean setIsCallOnPause(boolean isCallOnPause) {
			this.isCallOnPause = isCallOnPause;
			return this;
		}
		public String getCurrentName() {
			return currentName;
		}
		public FragmentEventServiceBean setCurrentName(String currentName) {
			this.currentName = currentName;
			return this;
		}
		public String getLastName() {
			return lastName;
		}
		public FragmentEventServiceBean setLastName(String lastName) {
			this.lastName = lastName;
			return this;
		}
		public ArrayList<String> getNameList() {
			return nameList;
		}
		public FragmentEventServiceBean setNameList(ArrayList<String> nameList) {
			this.nameList = nameList;
			return this;
		}
		public int getViewPagerDefaultPosition() {
			return viewPagerDefaultPosition;
		}
		public FragmentEventServiceBean setViewPagerDefaultPosition(
				int viewPagerDefaultPosition) {
			this.viewPagerDefaultPosition = viewPagerDefaultPosition;
			return this;
		}
		public boolean isStateItemFirst() {
			return stateItemFirst;
		}
		public FragmentEventServiceBean setStateItemFirst(boolean stateItemFirst) {
			this.stateItemFirst = stateItemFirst;
			return this;
		}
	}
	public static void onPageSelected(Activity activity,
			FragmentEventServiceBean bean, int position) {
		// Rejects null arguments, negative positions and a null or empty name list, leaving the
		// bean unchanged.
		if (activity == null || bean == null
				|| position < 0 || bean.getNameList()==null || bean.getNameList().isEmpty())
			return;
		// Both the new position and the stored lastPosition index the list, so either one out of
		// range aborts the call; for example, with three names, position 3 returns here.
		int statisticsListSize = bean.getNameList().size();
		// 边界条件判断
		if (position >= statisticsListSize
				|| bean.getLastPosition()>= statisticsListSize) {
			return;
		}
		bean.setCurrentName(bean.getNameList().get(
				position));
		// lastName is the page shown before this change, so the pause sent in setOnPageSelected
		// pairs with that page's earlier resume.
		bean.setLastName(
				bean.getNameList().get(bean.getLastPosition()));
		setOnPageSelected(activity, position, bean);
	}

	/**
	 * Called as pager items are created; only the default position passes, and only while
	 * stateItemFirst is still true.
	 */
	public static void onGetItem(Activity activity,
			FragmentEventServiceBean bean, int position) {
		if (activity == null || bean == null)
			return;
		// 只从第一个开始统计
		if (position == bean.getViewPagerDefaultPosition()
				&&bean.getNameList()!=null&& !bean.getNameList().isEmpty()
				&& bean.getLastPosition() < bean.getNameList()
						.size()
				&& position < bean.getNameList().size()
				&& bean.isStateItemFirst() == true) {
			// Runs only for the default position and takes the name at that position.
			bean.setStateItemFirst(false);
			bean.setCurrentName(bean.getNameList().get(
					position));
			bean.setLastName(bean.getNameList().get(
					bean.getLastPosition()));
			// lastPosition is left unchanged here, so it keeps its earlier value, 0 at first,
			// until a page change updates it.
			imitateOnResume(activity, bean);
		}
	}

	public static void onResume(Activity activity,
			FragmentEventServiceBean bean) {
		if (activity == null || bean == null|| bean.getNameList()==null||bean.getNameList().isEmpty())
			return;
		// Reports the page saved by onPause again; the initial -1 skips this branch when no pause
		// has happened yet.
		if(bean.getBeforChangedViewpagerPosition()>=0&&bean.getBeforChangedViewpagerPosition()<bean.getNameList().size()) {
		bean.setCurrentName(bean.getNameList().get(
				bean.getBeforChangedViewpagerPosition()));
		imitateOnResume(activity, bean);
		}
		// 在pause前调用过一次就设为false
		bean.setIsCallOnPause(false);
	}

	public static void onPause(Activity activity,
			FragmentEventServiceBean bean, int beforeChangedViewpagerPosition) {
		// Stores the visible position so that the next onResume can report the same page name
		// again.
		if (activity == null || bean == null || beforeChangedViewpagerPosition < 0)
			return;
		bean.setBeforChangedViewpagerPosition(beforeChangedViewpagerPosition);
		// lastName takes the current name so that imitateOnPause fires whenever some page has been
		// reported.
		bean.setIsCallOnPause(true).setLastName(bean.getCurrentName());
		imitateOnPause(activity, bean);
	}

	private static void setOnPageSelected(Activity activity,
			int currentIndex, FragmentEventServiceBean bean) {
		// While paused, page changes are dropped entirely, and lastPosition is not updated either.
		if (!bean.getIsCallOnPause()) {

			// Example with names [A, B, C], lastPosition 0, selecting 2: currentName C, lastName
			// A, pause sent, C resumed and counted, then lastPosition becomes 2.
			if (bean.getLastName() != null) {
				imitateOnPause(activity, bean);
			}
			imitateOnResume(activity, bean);
			bean.setLastPosition(currentIndex);
		}
	}

	private static void imitateOnResume(Activity activity,
			FragmentEventServiceBean bean) {
		if (bean.getCurrentName() != null) {
			String tempCurrentName = bean.getCurrentName();
			Mofang.onResume(activity, tempCurrentName);
			FragmentCountUtils.onCount(tempCurrentName);
			// Keeps lastName equal to the name just reported, which the next pause check relies
			// on.
			bean.setLastName(bean.getCurrentName());
		}
	}

	private static void imitateOnPause(Activity activity,
			FragmentEventServiceBean bean) {
		if (bean.getLastName() != null) {
			Mofang.onPause(activity);
		}
	}

	/**
	 * Same steps as onPause, but returns false for rejected input or when no name has been
	 * reported (currentName null), and true when Mofang.onPause was called.
	 */
	public static boolean onPauseInSubscribe(Activity activity,
			FragmentEventServiceBean bean, int beforeChangedViewpagerPosition) {
		if (activity == null || bean == null || beforeChangedViewpagerPosition < 0)
			return false;
		bean.setBeforChangedViewpagerPosition(beforeChangedViewpagerPosition);
		bean.setIsCallOnPause(true).setLastName(bean.getCurrentName());
		return imitateOnPauseInSubscribe(activity, bean);
	}

	private static boolean imitateOnPauseInSubscribe(Activity activity,
			FragmentEventServiceBean bean) {
		boolean isPause = false;
		if (bean.getLastName() != null) {
			Mofang.onPause(activity);
			isPause = true;
		}
		return isPause;
	}

}
