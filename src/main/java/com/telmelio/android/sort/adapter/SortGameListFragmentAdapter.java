/*
 * Pages a ViewPager through one PullListSaveFragment per title, creating each only the first time
 * getItem asks for it and caching it in the caller's fragment list. Each new fragment gets the
 * title as "type", the matching extra Bundle, and a first-load flag on page 0. The adapter also
 * acts as the page-change listener: selection and scroll events go to an optional external
 * listener, and getItem and selection are reported to FragmentSaveStatusUtils and, if set,
 * FragmentEventUtils. The context must be a BaseActivity, since both utilities receive it cast.
 */
package com.telmelio.android.sort.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.utils.FragmentEventUtils;
import com.telmelio.android.common.utils.fgsave.FragmentSaveStatusUtils;

import java.util.List;

public class SortGameListFragmentAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	private Context context;
	private Class[] fragmentClasses;
	private String[] titles;
	private List<PullListSaveFragment> fragments;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private List<Bundle> extArgs;
	private FragmentSaveStatusUtils.FragmentSaveStatusServiceBean statusServiceBean;

    private FragmentEventUtils.FragmentEventServiceBean  fragmentEventServiceBean;

    public FragmentEventUtils.FragmentEventServiceBean getFragmentEventServiceBean() {
        return fragmentEventServiceBean;
    }

    public void setFragmentEventServiceBean(FragmentEventUtils.FragmentEventServiceBean fragmentEventServiceBean) {
        this.fragmentEventServiceBean = fragmentEventServiceBean;
    }

	public SortGameListFragmentAdapter(Context context,
			FragmentSaveStatusUtils.FragmentSaveStatusServiceBean statusServiceBean,
			Class[] fragmentClasses, FragmentManager fm, String[] titles
			, List<PullListSaveFragment> fgList, List<Bundle> extArgs) {
		super(fm);
		this.context = context;
		this.fragmentClasses = fragmentClasses;
		this.titles = titles;
		this.extArgs = extArgs;
		this.fragments = fgList;
		this.statusServiceBean = statusServiceBean;
		// One null is appended per title so that get and set by position work; the list must be
		// mutable, and any entries already in it come first and shift those slots.
		for(int i=0;i<titles.length;i++){
			fragments.add(null);
		}
	}

	@Override
	public Fragment getItem(int position) {
		Bundle arg = new Bundle();
		arg.putString("type", titles[position]);
		if (extArgs != null && extArgs.size() > 0) {
			// Extras repeat by modulo: with 2 extras and 4 pages, position 3 uses extArgs.get(1).
			Bundle extra = extArgs.get(position % extArgs.size());
			if (extra != null) {
				arg.putAll(extra);
			}
		}

        // The argument Bundle built above is used only when a fragment is created here; a cached
        // fragment keeps its original arguments. With no cached fragment and a null context, null
        // is returned.
        PullListSaveFragment pullListSaveFragment = fragments.get(position) ;

        if(pullListSaveFragment == null && context != null){
            if (position == 0) {
                arg.putBoolean("transfter_first_load", true);
            }
            pullListSaveFragment = (PullListSaveFragment) Fragment
                    .instantiate(
                            context,
                            fragmentClasses[position]
                                    .getName(), arg);
            fragments.set(position,pullListSaveFragment) ;
        }
        // This report runs on every getItem call, including ones that return a cached fragment.
        FragmentSaveStatusUtils.onGetItem((BaseActivity)context ,statusServiceBean, position);
        if(fragmentEventServiceBean != null){
            FragmentEventUtils.onGetItem((BaseActivity)context ,fragmentEventServiceBean, position);
        }
		return pullListSaveFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position % titles.length];
	}

	@Override
	public int getCount() {
		// The page count comes from fragmentClasses, but getItem indexes titles and the fragment
		// list by the same position, so all three must be at least as long.
		return fragmentClasses==null ? 0:fragmentClasses.length;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
        // The save-status utility is told first, then the external listener, then the event
        // utility.
        FragmentSaveStatusUtils.onPageSelected((BaseActivity)context ,statusServiceBean, position);
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
        if(fragmentEventServiceBean != null){
            FragmentEventUtils.onPageSelected((BaseActivity)context ,fragmentEventServiceBean, position);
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
}
