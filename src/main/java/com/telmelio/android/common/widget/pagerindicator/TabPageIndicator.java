/*
 * Builds one tab per ViewPager page and keeps the highlighted tab in step with the pager. It
 * registers itself as the pager's page listener: onPageSelected marks and centres the tab, and the
 * page events are then forwarded to an optional outside listener. Clicking a tab moves the pager
 * to the page that has the same index.
 */
package com.telmelio.android.common.widget.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;

/**
 * 横向标签条：每页一个标签，文字取自适配器的getPageTitle，点击标签切换页面。
 * 标签的外观来自主题属性vpiTabPageIndicatorStyle；页面事件转给setOnPageChangeListener设置的监听。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Holds only tabs, in page order, so a tab's child index is its page index.
	 */
	private final LinearLayout tabLayout;

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener listener;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// indexOfChild returns -1 for a view that is not a tab, and that case is ignored.
			int index = tabLayout.indexOfChild(view);
			if (viewPager != null && index >= 0) {
				viewPager.setCurrentItem(index);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签不够一屏时平分宽度
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Returning early when the pager is the same avoids registering this listener twice.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * A pager must already be set. The tab is marked directly instead of waiting on a page
	 * callback.
	 */
	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The tabs are rebuilt from scratch. With width 0 and weight 1, each tab takes an equal
		// share of the row.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// The tab's look comes from the theme attribute passed as the default style.
			TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setFocusable(true);
			tab.setOnClickListener(tabClickListener);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Restores the highlight on the pager's current page after the rebuild.
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * 标记选中的标签并把它滚动到可见区域中部
	 */
	private void selectTab(int item) {
		// Every tab's selected flag is set, so the previous highlight is cleared.
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = tabLayout.getChildAt(i);
			final boolean selected = (i == item);
			child.setSelected(selected);
			if (selected) {
				post(new Runnable() {
					@Override
					public void run() {
						// Posted so that the widths are read after layout. For example, tab left
						// 600, tab width 200 and bar width 1000 give a target of 200, which
						// centres the tab.
						smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
