/*
 * Result screen for one search: a ViewPager with one tab per title, each a SearchResultFragment
 * given the keywords and its tab position. The indicator is tied to the pager, and the page from
 * the key_position extra is selected first. initSaveService must run before the pager adapter is
 * used, since page creation, selection, pause and resume all pass saveStatusBean to
 * FragmentSaveStatusUtils. The bean's listener copies each fragment's save-status item into
 * saveData on pause and back into the fragment on resume, found by page position through fgList.
 */
package com.telmelio.android.recommened.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.OnBackKeyPressedListener;
import com.telmelio.android.common.utils.fgsave.FragmentSaveDataService;
import com.telmelio.android.common.utils.fgsave.FragmentSaveStatusUtils;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

	private String[] titles = { "游戏", "礼包", "文章" };
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private TabPageIndicator indicator;
	private int defaultPosition;
	private String keywords;
	/**
	 * Fragments indexed by page position, padded with nulls; the save-status listener reads it.
	 */
	private List<PullListSaveFragment> fgList;
	private FragmentSaveDataService saveData;
	private FragmentSaveStatusUtils.FragmentSaveStatusServiceBean saveStatusBean;
	private OnBackKeyPressedListener onBackKeyPressedListener;

	private void initSaveService() {
		// One status slot per tab, so slot indexes match page positions.
		saveData = new FragmentSaveDataService(titles.length);
		saveStatusBean = new FragmentSaveStatusUtils.FragmentSaveStatusServiceBean();
		saveStatusBean.setPageCount(titles.length);
		saveStatusBean.setListener(new FragmentSaveStatusUtils.FragmentLifeListener() {

			@Override
			public void onResume(int position) {
				// Positions with no fragment yet, or with a null slot, are skipped.
				if (fgList != null && fgList.size() > position) {
					PullListSaveFragment fg = (PullListSaveFragment) fgList
							.get(position);
					if (fg != null) {
						fg.setFragmentSaveStatusItem(saveData
								.getItemStatus(position));
					}
				}
			}

			@Override
			public void onPause(int position) {
				if (fgList != null && fgList.size() > position) {
					PullListSaveFragment fg = (PullListSaveFragment) fgList
							.get(position);
					if (fg != null) {
						// Stores the fragment's current status in its slot so that onResume can
						// hand it back.
						saveData.setItemStatus(position,
								fg.getFragmentSaveStatusItem());
					}
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSaveService();
		fgList = new ArrayList<PullListSaveFragment>();
		// The layout is inflated through a themed wrapper so the page indicator picks up
		// Theme_PageIndicatorDefaults.
		Context ctxWithTheme = new ContextThemeWrapper(getApplicationContext(),
				R.style.Theme_PageIndicatorDefaults);
		LayoutInflater localLayoutInflater = getLayoutInflater().cloneInContext(
				ctxWithTheme);
		View view = localLayoutInflater.inflate(R.layout.search_result_activity,
				null);
		setContentView(view);
		SkinUtils.setSkin(getApplicationContext(),
				findViewById(R.id.app_top_banner_layout),
				"app_top_banner_layout_bg.png");
		// keywords and defaultPosition come from the extras SearchActivity sets; defaultPosition
		// falls back to 0.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			keywords = bundle.getString("keywords");
			defaultPosition = bundle.getInt("key_position");
		}
		init();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.search_result_activity_viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.search_result_activity_indicator);
		adapter = new PagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(onPageChangeListener);
		// The starting tab is selected only after the adapter and indicator are attached.
		viewPager.setCurrentItem(defaultPosition);
		((TextView)findViewById(R.id.app_top_banner_left_text)).setText("搜索结果");
		findViewById(R.id.app_top_banner_left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each tab change is passed on with the bean, so the save-status helpers know the
			// current page.
			FragmentSaveStatusUtils.onPageSelected(SearchResultActivity.this,
					saveStatusBean, position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			PullListSaveFragment fg = null;
			if (fgList.size() > position) {
				fg = fgList.get(position);
			}
			// Pads with nulls so that set works: with an empty list and position 2, three nulls
			// are added and index 2 is then set.
			while (position >= fgList.size()) {
				fgList.add(null);
			}
			// Always builds a new fragment, even when one is stored for this position, and
			// replaces the stored one.
			fg = new SearchResultFragment();
			fgList.set(position, fg);
			Bundle bundle = new Bundle();
			// Only the starting tab's fragment gets the first-load flag.
			if (position == defaultPosition) {
				bundle.putBoolean("transfter_first_load", true);
			}
			bundle.putInt("transfer_position", position);
			bundle.putString("keywords", keywords);
			fg.setArguments(bundle);
			FragmentSaveStatusUtils.onGetItem(SearchResultActivity.this,
					saveStatusBean, position);
			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles for any position.
			return titles[position % titles.length];
		}

		@Override
		public int getCount() {
			return titles != null ? titles.length : 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
		// Saves state only for the page on screen, and only once the pager exists.
		if(viewPager != null)
		FragmentSaveStatusUtils.onPause(SearchResultActivity.this,
				saveStatusBean, viewPager.getCurrentItem());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Increments the search counter on every resume, including returns from other screens.
		CountUtils.incCounterAsyn(Config.COUNT_SEARCH);
		Mofang.onResume(this, "搜索结果");
		FragmentSaveStatusUtils.onResume(SearchResultActivity.this,
				saveStatusBean);
	}

	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}
}
