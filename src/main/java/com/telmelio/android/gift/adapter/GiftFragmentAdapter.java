/*
 * Pager adapter whose pages are created on demand. getItem fills the null slot of the shared
 * fragments list by instantiating the class at that position with a "type" title argument, and
 * keeps the result for reuse. When a statistics bean is set, item creation and page selection are
 * reported through FragmentEventUtils. Page events are forwarded to a listener set through
 * setOnPageChangeListener.
 */
package com.telmelio.android.gift.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.telmelio.android.common.utils.FragmentEventUtils;

import java.util.List;

/**
 * 礼包tab的页面适配器: builds each page lazily into its null slot of the shared fragment list,
 * reports page views to the statistics through FragmentEventUtils and passes page changes on to
 * the listener set by GiftFragment.
 */
public class GiftFragmentAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	/**
	 * Needs at least as many slots as there are classes. A null slot means the page has not been
	 * built yet.
	 */
	private List<Fragment> fragments;
	private Context context;
	private String[] titles;
	private Class[] classes;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean;

	public GiftFragmentAdapter(List<Fragment> fragments, FragmentManager fm,
			Context context, String[] titles, Class[] classes) {
		super(fm);
		this.fragments = fragments;
		this.context = context;
		this.titles = titles;
		this.classes = classes;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			Bundle args = new Bundle();
			// Titles repeat by position modulo their count. For example, with 5 titles, position 6
			// gets titles[1].
			args.putString("type", titles[position % titles.length]);
			fragment = Fragment.instantiate(context, classes[position].getName(), args);
			fragments.set(position, fragment);
		}
		if (mofangCountServiceBean != null) {
			// context must be an Activity whenever a statistics bean is set.
			FragmentEventUtils.onGetItem((Activity) context, mofangCountServiceBean, position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count comes from classes alone, and no classes means no pages.
		return classes == null ? 0 : classes.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position % titles.length];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Reports the selection to statistics before forwarding it to the listener.
		if (mofangCountServiceBean != null) {
			FragmentEventUtils.onPageSelected((Activity) context, mofangCountServiceBean, position);
		}
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	public void setMofangCountServiceBean(FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean) {
		this.mofangCountServiceBean = mofangCountServiceBean;
	}
}
