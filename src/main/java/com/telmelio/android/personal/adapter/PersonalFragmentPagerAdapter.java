/*
 * Supplies fragments and titles to a ViewPager and relays its page change events to an optional
 * listener. getItem fills empty slots of the caller's fragment list on demand with
 * Fragment.instantiate. It uses the class at the same index and passes the wrapped title under
 * "type". The page count follows the number of fragment classes, not the number of titles.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.telmelio.android.common.utils.FragmentEventUtils;

import java.util.List;

public class PersonalFragmentPagerAdapter extends FragmentStatePagerAdapter
		implements ViewPager.OnPageChangeListener {

	private Class[] fragmentClasses;
	private String[] titles;
	private Context context;

	FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean;
	/**
	 * Caller-owned slots indexed by page. getItem fills in null entries and writes them back, so
	 * the list must hold at least as many entries as fragmentClasses.
	 */
	private List<Fragment> fragments;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	/**
	 * 初始化adapter
	 * 
	 * @param fragments
	 *            Fragment列表
	 * @param context
	 * @param classes
	 *            Fragment类对象
	 * @param fm
	 *            FragmentManager
	 * @param titles
	 *            标题
	 */
	public PersonalFragmentPagerAdapter(List<Fragment> fragments,
			Context context, Class[] classes, FragmentManager fm, String[] titles) {
		super(fm);
		this.context = context;
		this.fragmentClasses = classes;
		this.titles = titles;
		this.fragments = fragments;
	}

	/**
	 * set Fragement EventService Bean
	 * 
	 * @param mofangCountServiceBean
	 *            FragmentEventServiceBean object
	 */
	public void setFragmentEventServiceBean(
			FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean) {
		this.mofangCountServiceBean = mofangCountServiceBean;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// Titles wrap by their own length, so three titles at position 4 give titles[1].
		bundle.putString("type", titles[position % titles.length]);
		Fragment fragment = fragments.get(position);
		// If context is null, the slot stays empty and null is returned.
		if (null == fragment && null != context) {
			fragment = Fragment.instantiate(context,
					fragmentClasses[position].getName(),
					bundle);
			fragments.set(position, fragment);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position % titles.length];
	}

	@Override
	public int getCount() {
		return null == fragmentClasses ? 0 : fragmentClasses.length;
	}

	/**
	 * These three callbacks only forward events. They take effect only when this adapter is itself
	 * registered on the ViewPager as its page change listener.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (null != onPageChangeListener) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (null != onPageChangeListener) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (null != onPageChangeListener) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}
}
