/*
 * Feeds a ViewPager with detail fragments held in a caller-supplied list, creates missing ones on
 * demand, and also serves as the pager's page-change listener. getItem fills null slots in the
 * shared list by instantiating the class at the same index, wrapped around the class array, with
 * the id passed under "key_id". It then fires the creation callback once. onPageSelected reads the
 * same list, so it only reaches fragments that getItem has already stored.
 */
package com.telmelio.android.recommened.terminal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.recommened.FragmentCreatedCallBack;
import com.telmelio.android.recommened.terminal.BaseTerminalDetailFragment;

import java.util.List;

public class GameTerminalPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Shared with the caller and written back by getItem; its size is the page count, and null
     * entries mark pages not yet built.
     */
    private List<BaseTerminalDetailFragment> fragments;
    private String[] titles;
    private Class[] clazzs;
    private String id;
    private Context context;
    private FragmentCreatedCallBack createdCallBack;
    /**
     * Set after the first creation that finds a callback registered, so onCreated runs at most
     * once per adapter; a callback registered later still fires on the next creation.
     */
    private boolean fragmentCallBacked = false;

    public GameTerminalPagerAdapter(FragmentManager fm, Context context, List<BaseTerminalDetailFragment> fragments,
            String[] titles, String id, Class[] clazzs) {
        super(fm);
        this.id = id;
        this.titles = titles;
        this.fragments = fragments;
        this.context = context;
        this.clazzs = clazzs;
    }

    @Override
    public Fragment getItem(int position) {
        BaseTerminalDetailFragment fragment = fragments.get(position);
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putString("key_id", id);
            fragment = (BaseTerminalDetailFragment) Fragment.instantiate(context, clazzs[position % clazzs.length].getName(), args);
            fragments.set(position, fragment);
            if (!fragmentCallBacked && createdCallBack != null) {
                createdCallBack.onCreated();
                fragmentCallBacked = true;
            }
        }
        return fragment;
    }

    public FragmentCreatedCallBack getCreatedCallBack() {
        return createdCallBack;
    }

    public void setCreatedCallBack(FragmentCreatedCallBack createdCallBack) {
        this.createdCallBack = createdCallBack;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position % titles.length];
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // A null slot means getItem has not built this page yet, so no fragment is notified.
        BaseTerminalDetailFragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof FragmentInterface) {
            fragment.callBack(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
