/*
 * Shows one category's games in two tabs, both of them CategoryGameListFragment, with an
 * MViewPager driven by a TabPageIndicator under a title bar whose left area triggers back
 * navigation. onCreate builds one argument bundle per tab with the category id, plus a save-status
 * bean and an analytics bean, and hands these with the shared fgList to
 * SortGameListFragmentAdapter. onCreateView then wires the pager, the indicator and the adapter
 * together. The save-status listener shares fgList and saveData and copies each tab fragment's
 * list state in and out by position. onResume and onPause pass both beans to FragmentEventUtils
 * and FragmentSaveStatusUtils.
 */
package com.telmelio.android.sort;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.model.CategoryType;
import com.telmelio.android.common.utils.FragmentEventUtils;
import com.telmelio.android.common.utils.fgsave.FragmentSaveDataService;
import com.telmelio.android.common.utils.fgsave.FragmentSaveStatusUtils;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.sort.adapter.SortGameListFragmentAdapter;
import com.telmelio.android.recommened.widget.MViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详细列表，按一周和人气排序
 * 
 * 
 */
public class CategoryFragment extends BaseFragment {

	private TabPageIndicator indicator;
	private MViewPager viewPager;

	/**
	 * Index i is tab i. The order must match classes, args and the analytics names built in
	 * initMofangCountServiceBean.
	 */
	private String[] titles = { CategoryGameType.POPULAR,
			CategoryGameType.WEEK };

	private SortGameListFragmentAdapter adapter;
	private CategoryType categoryType;
	/**
	 * classes.length (2) fixes the tab count, which sizes the argument bundles, the saved-state
	 * slots and the status bean's page count.
	 */
	private Class<?>[] classes = new Class<?>[] { CategoryGameListFragment.class,
			CategoryGameListFragment.class };

	private FragmentSaveStatusUtils.FragmentSaveStatusServiceBean saveStatusBean;

	private FragmentSaveDataService saveData;

	private List<PullListSaveFragment> fgList;

	/**
	 * One Bundle per tab, each holding only the category id under "id". It stays empty when no
	 * category is passed.
	 */
	private List<Bundle> args = new ArrayList<Bundle>();

	private LinearLayout topBannerLeftLayout;

	private TextView tvTitle;

	private FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; CategoryActivity always supplies the arguments
		// through Fragment.instantiate.
		categoryType = (CategoryType) getArguments().getParcelable("category");
		if (categoryType != null) {
			for (int i = 0; i < classes.length; i++) {
				Bundle b = new Bundle();
				b.putString("id", categoryType.getId());
				args.add(b);
			}
		}
		// Both beans must exist before the adapter is built, since it receives saveStatusBean in
		// its constructor and mofangCountServiceBean just after.
		initSaveService();
		initMofangCountServiceBean();
		// Passed empty. The save-status listener looks tab fragments up in it by position and
		// skips any position it does not yet hold.
		fgList = new ArrayList<PullListSaveFragment>();
		adapter = new SortGameListFragmentAdapter(getActivity(), saveStatusBean,
				classes, getChildFragmentManager(), titles, fgList, args);
		adapter.setFragmentEventServiceBean(mofangCountServiceBean);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstancState) {
		// Inflating through a context themed with Theme_PageIndicatorDefaults gives the indicator
		// in this layout that theme's styling.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
				getActivity(), R.style.Theme_PageIndicatorDefaults);
		LayoutInflater localLayoutInflater = inflater
				.cloneInContext(themeWrapper);
		View v = localLayoutInflater.inflate(R.layout.sort_categoty_fragment,
				null);
		indicator = (TabPageIndicator) v
				.findViewById(R.id.sort_category_fragment_indicator);
		viewPager = (MViewPager) v.findViewById(R.id.sort_category_fragment_vp);
		RelativeLayout bannerRootLayout = (RelativeLayout) v
				.findViewById(R.id.app_top_banner_layout);
		bannerRootLayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getActivity(), bannerRootLayout, "app_top_banner_layout_bg.png");
		topBannerLeftLayout = (LinearLayout) v
				.findViewById(R.id.app_top_banner_left_layout);
		tvTitle = (TextView) v.findViewById(R.id.app_top_banner_left_text);
		// Without a category the title text stays as set in the layout.
		if (categoryType != null) {
			tvTitle.setText(categoryType.getName());
		}
		topBannerLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((BaseActivity) getActivity()).onBackPressed();
			}
		});
		// The adapter must be set before the indicator is bound to the pager. The adapter then
		// receives page changes through the indicator's listener.
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(adapter);
		return v;
	}

	/**
	 * 初始化标签信息
	 */
	private void initSaveService() {
		// One saved-state slot per tab, indexed like fgList.
		saveData = new FragmentSaveDataService(classes.length);
		saveStatusBean = new FragmentSaveStatusUtils.FragmentSaveStatusServiceBean();
		saveStatusBean.setPageCount(classes.length);
		saveStatusBean
				.setListener(new FragmentSaveStatusUtils.FragmentLifeListener() {

					@Override
					public void onResume(int position) {
						// The size check covers tabs whose fragment has not yet been added to
						// fgList, and null entries are skipped as well.
						if (fgList != null && fgList.size() > position) {
							PullListSaveFragment fg = fgList.get(position);
							if (fg != null) {
								// On resume the tab's stored list state is pushed back into its
								// fragment; onPause below does the reverse.
								fg.setFragmentSaveStatusItem(saveData
										.getItemStatus(position));
							}
						}
					}

					@Override
					public void onPause(int position) {
						if (fgList != null && fgList.size() > position) {
							PullListSaveFragment fg = fgList.get(position);
							if (fg != null) {
								saveData.setItemStatus(position,
										fg.getFragmentSaveStatusItem());
							}
						}
					}
				});
	}

	/**
	 * 初始化魔方统计标签
	 */
	private void initMofangCountServiceBean() {
		mofangCountServiceBean = new FragmentEventUtils.FragmentEventServiceBean();
		if (titles != null) {
			int len = titles.length;
			for (int i = 0; i < len; i++) {
				// Name i is "分类列表(" + titles[i] + ")", so with two titles the list gets two names
				// whose index matches the tab index.
				mofangCountServiceBean.getNameList().add("分类列表(" + titles[i] + ")");
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// viewPager is null until onCreateView runs, so nothing is reported before the view
		// exists. Both utilities receive the current tab index.
		if (viewPager != null) {
			FragmentEventUtils.onPause(getActivity(), mofangCountServiceBean,
					viewPager.getCurrentItem());
			FragmentSaveStatusUtils.onPause(getActivity(), saveStatusBean,
					viewPager.getCurrentItem());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentEventUtils.onResume(getActivity(), mofangCountServiceBean);
		FragmentSaveStatusUtils.onResume(getActivity(), saveStatusBean);
	}

}
