/*
 * Shows a ranking screen as a ViewPager with five tabs: four game-list pages built from
 * SortGameListFragment and one page built from SortCategoryTypeFragment. The adapter gets the page
 * classes, the tab titles, a shared fgList and two service beans. One bean saves and restores each
 * list page's state on pause and resume, keyed by page position. The other holds per-page names
 * for event counting. Selecting a page logs a Mofang event, except on the last page.
 */
package com.telmelio.android.sort;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.utils.FragmentEventUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.fgsave.FragmentSaveDataService;
import com.telmelio.android.common.utils.fgsave.FragmentSaveStatusUtils;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.recommened.search.SearchActivity;
import com.telmelio.android.sort.adapter.SortGameListFragmentAdapter;
import com.telmelio.android.recommened.widget.MViewPager;

import java.util.ArrayList;
import java.util.List;

public class SortFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * The page classes pair by index with sort_types. Index 4 is the category page, and
	 * SortGameListFragment also checks for that index.
	 */
	private Class[] 	aClass		= new Class[]{SortGameListFragment.class,SortGameListFragment.class,SortGameListFragment.class,SortGameListFragment.class, SortCategoryTypeFragment.class};
	/**
	 * The tab titles equal the SortType constants. SortGameListFragment compares its "type"
	 * argument against those constants, so these strings must stay in step with SortType.
	 */
	private String[] 	sort_types	= new String[]{"一周最热"/*一周最热*/,"一周最佳"/*一周最佳*/,"国内最热"/*国内最热*/,"国外最热"/*国外最热*/,"分类排行"/*分类排行*/};

	

	private SortGameListFragmentAdapter adapter;
	private TabPageIndicator indicator;
	private MViewPager mViewPager;
	private int curItem;
	private View rootView;
	private TextView titleView;
	
	/**
	 * This list is shared with the adapter, and the save-status listener looks up list pages by
	 * position in it.
	 */
	private List<PullListSaveFragment> fgList;
	
	private FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean;
	private FragmentSaveDataService 							saveData;
	private FragmentSaveStatusUtils.FragmentSaveStatusServiceBean	saveStatusBean;
	
	private void initSaveService(){
		// Sized to the tab count so there is one saved status slot per page position.
		saveData 	= new FragmentSaveDataService(sort_types.length);
		saveStatusBean = new FragmentSaveStatusUtils.FragmentSaveStatusServiceBean();
		saveStatusBean.setPageCount(sort_types.length);
		saveStatusBean.setListener(new FragmentSaveStatusUtils.FragmentLifeListener(){

			@Override
			public void onResume(int position) {
				// The size check skips positions that have no entry in fgList yet, so an unfilled
				// list cannot cause an index error.
				if(fgList!=null && fgList.size() > position){
					PullListSaveFragment fg = fgList.get(position);
					if(fg!=null){
						fg.setFragmentSaveStatusItem(saveData.getItemStatus(position));
					}
				}
			}

			@Override
			public void onPause(int position) {
				if(fgList!=null && fgList.size() > position){
					PullListSaveFragment fg = fgList.get(position);
					if(fg!=null){
						// Stores the leaving page's status into its position slot, so that
						// onResume above can hand the same item back to that page.
						saveData.setItemStatus(position, fg.getFragmentSaveStatusItem());
					}
				}
			}
		
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both service beans must exist before the adapter is built, because the adapter is given
		// saveStatusBean and then mofangCountServiceBean.
		initSaveService();
		initMofangCountServiceBean();
		this.fgList		= new ArrayList<PullListSaveFragment>();
		adapter			= new SortGameListFragmentAdapter(getActivity(),saveStatusBean, aClass, getChildFragmentManager(), sort_types, fgList, null);
		adapter.setFragmentEventServiceBean(mofangCountServiceBean);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so setup and initAdapter run only the
		// first time.
		if (rootView == null) {
			// Inflating through the page-indicator theme lets the tab indicator pick up its
			// default styling.
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
			LayoutInflater localLayoutInflater = inflater.cloneInContext(themeWrapper);
			rootView = localLayoutInflater.inflate(R.layout.sorts_fragment,null);
			
			RelativeLayout bannerRootLayout = (RelativeLayout) rootView.findViewById(R.id.app_main_top_banner);
			bannerRootLayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
			SkinUtils.setSkin(getActivity(), bannerRootLayout, "app_top_banner_layout_bg.png");

			mViewPager = (MViewPager) rootView.findViewById(R.id.sort_main_vp);
			indicator = (TabPageIndicator) rootView.findViewById(R.id.sort_indicator);

			titleView   = (TextView) rootView.findViewById(R.id.app_mian_top_banner_lfet_text);
			titleView.setText("排行榜");
			
			LinearLayout topRightLayout = (LinearLayout) rootView.findViewById(R.id.app_mian_top_banner_right_layout2);
			topRightLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("key_position", 0);
					IntentUtils.startActivity(getActivity(), SearchActivity.class, b);
				}
				
			});
			ImageView topRightImg=(ImageView) topRightLayout.findViewById(R.id.app_mian_top_banner_right_img);
			topRightImg.setImageResource(R.drawable.search);
			
			initAdapter();
			
		}else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// A cached view still attached to an old parent must be detached, or returning it
				// would fail when it is added again.
				parent.removeView(rootView);
			}
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Logs the page that is showing at start, since no page-change event comes for the first
		// page.
		onPageSelected(mViewPager.getCurrentItem());
	}
	
	private void initMofangCountServiceBean(){
		mofangCountServiceBean = new FragmentEventUtils.FragmentEventServiceBean();
		if(sort_types != null){
			int len = sort_types.length;
			for(int i=0;i<len;i++){
				// The first name carries the ranking label around its tab title, for example
				// "排行榜(一周最热)". The other names are the plain titles, and each list index matches
				// its page position.
				if(i==0)
					mofangCountServiceBean.getNameList().add("\u6392\u884c\u699c"/*排行榜*/+"("+sort_types[i]+")");
				else 
					mofangCountServiceBean.getNameList().add(sort_types[i]);
			}
		}
	}

	private void initAdapter() {
		mViewPager.setAdapter(adapter);
		// curItem is never assigned in the shown code, so the indicator starts at page 0.
		indicator.setViewPager(mViewPager, curItem);
		// The indicator passes page changes to the adapter, and the next line gives the adapter
		// this fragment as its page-change listener.
		indicator.setOnPageChangeListener(adapter);
		adapter.setOnPageChangeListener(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// The view may not have been created yet, so the current-page reports for event counting
		// and state saving are sent only when the pager exists.
		if(mViewPager != null){
			FragmentEventUtils.onPause(getActivity(), mofangCountServiceBean, mViewPager.getCurrentItem());
			FragmentSaveStatusUtils.onPause(getActivity(), saveStatusBean, mViewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentEventUtils.onResume(getActivity(), mofangCountServiceBean);
		
		FragmentSaveStatusUtils.onResume(getActivity(), saveStatusBean);
		if(adapter != null && mViewPager != null){
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		//喵坊统计
		if(position!=adapter.getCount()-1)
			Mofang.onEvent(getActivity(), "ranking_operate", "查看"+sort_types[position]);
		
		
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
