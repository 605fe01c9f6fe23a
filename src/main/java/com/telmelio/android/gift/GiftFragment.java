/*
 * Hosts a two-page pager, with the obtain-gift list at 0 and the open-test list at 1, under a
 * banner with a title, a my-gifts link, a filter selector with a popup menu and a search button.
 * onCreate prepares the filter arrays, event-count names and adapter over a two-slot fragment
 * list. onCreateView builds the pager, indicator and banner once and selects page 0 after 300 ms.
 * Each page keeps its own filter index: selecting a page loads it into the popup and banner, and a
 * menu pick replaces it. Both send the index through FragmentInterface.callBack to that page's
 * fragment when its slot is filled.
 */
package com.telmelio.android.gift;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.utils.FragmentEventUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.gift.adapter.GiftFragmentAdapter;
import com.telmelio.android.gift.widget.GiftSelectPopWindow;
import com.telmelio.android.recommened.widget.MViewPager;
import com.telmelio.android.personal.PersonalMyGiftActivity;
import com.telmelio.android.recommened.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/***
 *礼包Fragment 
 *
 */
public class GiftFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private FragmentEventUtils.FragmentEventServiceBean mofangCountServiceBean;
	/**
	 * Page classes by pager position; titles, selection and fragments use the same order.
	 */
	private Class[] classes = new Class[]{ObtainGiftListFragment.class, OpenTestListFragment.class};
	
	/**
	 * A pager position maps to a slot; a null slot means there is no fragment to call back yet.
	 */
	private List<Fragment> fragments;
	
	/**
	 * selection.get(page)[filter] gives the selector text for a page's chosen filter; it is filled
	 * in onCreate.
	 */
	private List<String[]> selection = new ArrayList<String[]>();
	
	private GiftFragmentAdapter adapter;
	private View rootView;
	private LayoutInflater inflater;
	
	private TabPageIndicator indicator;
	private MViewPager mViewPager;
	
	// banner相关
	private View bannerView;
	private LinearLayout topBannerRightLayout;
	private LinearLayout topBannerCenterLayout;
	private ImageView ivSearch;
	private TextView tvGift;
	private TextView tvSelect;
	private TextView tvTitle;
	private GiftSelectPopWindow selectPopWindow;
	// banner END
	
	private  Handler handler = new  Handler();
    
	/**
	 * Preferences file and boolean key recording that the guide image was tapped.
	 */
	private static final  String  guideName = GiftFragment.class.getSimpleName();
	private static final  String  guideKey  = "firstIn";
	
	//fragmnet选中后(配合FragmentInterface接口实现),实现弹出菜单自动选中功能变量
	private int openSelect , giftSelect;
	
	//开服详细选项
	private String[] openTestSelectItems = {"全部", "开服", "开测"};
    // 礼包获取详细选项
	private String[] obtainGiftSelectItems = {"全部", "特权卡", "新手卡", "激活码"};
	//大标题
	private String[] titles = {"礼包获取", "开服测试"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectPopWindow = new GiftSelectPopWindow(getActivity());
		initUrlParams();
		initMofangCountServiceBean();
		
		//将fragment添加到集合中方便adapter操作
		fragments = new  ArrayList<Fragment>();
		// Two null placeholders so fragments.get(position) works for both pages before any
		// fragment is put in.
		fragments.add(null);
		fragments.add(null);
		
		//adapter的填充与切换交由adapter管理
		adapter = new GiftFragmentAdapter(fragments, getChildFragmentManager(),getActivity(),titles,classes);
		adapter.setOnPageChangeListener(this);
    	// isFirstIn returns the saved flag, which is true once the guide was tapped, so the guide
    	// is added only while the flag is false.
    	if(!isFirstIn()){
    		addGuideImage();
    	}
    	adapter.setMofangCountServiceBean(mofangCountServiceBean);
	}
	
	/**
	 * 
	   * @Title: initUrlParams 
	   * @Description: 存储礼包获取 和 开服测试的选项的集合
	 */
	private void initUrlParams()
	{
		selection.add(obtainGiftSelectItems);
		selection.add(openTestSelectItems);
	}
	
	
	/**
	 * 
	   * @Title: registerListener 
	   * @Description: 为banner上的控件注册事件
	 */
	private void registerListener()
	{
		selectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				//箭头指向下
				Drawable drawable = getResources().getDrawable(R.drawable.bg_down_arrow);
			    // setCompoundDrawables draws with the drawable's own bounds, so they must be set
			    // first or the arrow has no size.
			    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvSelect.setCompoundDrawables(null, null, drawable, null);
			}
		});
		
		// SelectTextView的点击事件,弹出消息菜单
		tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectPopWindow.isShowing()) {
					dismiss();
				} else {
					showWindow();
				}
			}
		});
		
		// 我的礼包
		tvGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(getActivity(), PersonalMyGiftActivity.class, null);
			}
		});

		// 弹出菜单选项点击事件,回调到前台Fragment,刷新数据
		selectPopWindow.setOnItemClickListener(new GiftSelectPopWindow.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				dismiss();
				// The item position indexes the current page's array, which onPageSelected put in
				// the popup. Example: on page 1, position 2 shows openTestSelectItems[2], sets
				// openSelect to 2 and calls back with 2.
				int index = mViewPager.getCurrentItem();
				String sec = selection.get(index)[position];
				//设置SelectText的值
				tvSelect.setText(sec);
				
				// 回调到各自的Fragment
				int select = position;
				Fragment fragment = fragments.get(index);
				
				//设置当前fragment滑动过后选中项的变量
				switch (index) {
				case 0:
					giftSelect = select;
					Mofang.onEvent(getActivity(), "pack_select");
					// Returning on a null slot still keeps the stored index, which a later
					// onPageSelected sends.
					if(fragment == null)
						 return;
					if(fragment instanceof FragmentInterface){
					  ((FragmentInterface)fragment).callBack(giftSelect);
					}
					break;
				case 1:
					openSelect = select;	
					Mofang.onEvent(getActivity(), "open_service_select");
					if(fragment == null)
						 return;
					if(fragment instanceof FragmentInterface){
					   ((FragmentInterface)fragment).callBack(openSelect);
					}
					break;
				}
				
			}
		});
	}
	
	/**
	   * @Title: addGuideImage 
	   * @Description: 显示引导界面
	 */
	private void addGuideImage(){
		 // The overlay needs the content view's parent to be a FrameLayout; otherwise no guide is
		 // shown.
		 View view = getActivity().getWindow().getDecorView().findViewById(R.id.content);
		 if(view == null)
			 return;
		 ViewParent viewParent = view.getParent();    
		 if(viewParent == null || !(viewParent instanceof FrameLayout))
		    return;
		 final FrameLayout frameLayout = (FrameLayout)viewParent;
		 // 创建一个图片画面
		 final ImageView  guideImage = new ImageView(getActivity());
		 // Fills the frame and stretches the image to it, since FIT_XY ignores aspect ratio, so it
		 // covers the frame's content.
		 FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		 guideImage.setLayoutParams(params);
		 guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
		 guideImage.setImageResource(R.drawable.gift_iv_guide_image);
		 guideImage.setOnClickListener(new View.OnClickListener(){
			 @Override
			public void onClick(View v) {
				 // Only a tap removes the image and saves the flag; leaving without tapping shows
				 // the guide again next time.
				 frameLayout.removeView(guideImage);
				 //引导图片点击后设置已点击,下次进来时不在显示
				 setIsGuided();
			}
		 });
		 frameLayout.addView(guideImage);
	}
    
	/**
	   * @Title: setIsGuided 
	   * @Description: 记录用户已经显示过引导
	 */
	
	private void setIsGuided()
	{
		SharedPreferences sf = getActivity().getSharedPreferences(guideName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(guideKey, true);
		// commit writes to storage before returning.
		editor.commit();
		
	}
	
	
	/**
	   * @Title: isFirstIn 
	   * @Description: 用户是否有过引导历史
	 */
	private boolean isFirstIn()
	{
		SharedPreferences sf = getActivity().getSharedPreferences(guideName, Context.MODE_PRIVATE);
		// Returns false when the key was never written, that is, before the first tap.
		return sf.getBoolean(guideKey, false);
	}

	
	/**
	   * @Title: setPopItemsWithOpenTest 
	   * @Description: 为弹出菜单设置显示数据
	 */
	private  void  setPopItemsWithOpenTest(){
		selectPopWindow.setItems(openTestSelectItems);
	}
	
	
	/**
	   * @Title: setPopItemsWithObtainGift 
	   * @Description: 为弹出菜单设置显示数据
	 */
	private  void  setPopItemsWithObtainGift(){
		selectPopWindow.setItems(obtainGiftSelectItems);
	}
	
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (rootView == null) {
		    // Inflating through a clone bound to this theme wrapper applies the page-indicator
		    // theme to the inflated views.
		    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
		    this.inflater = inflater.cloneInContext(themeWrapper);
			rootView = this.inflater.inflate(R.layout.gift_fragment, null);
			
			mViewPager = (MViewPager) rootView.findViewById(R.id.gift_fragment_vp);
			indicator = (TabPageIndicator) rootView.findViewById(R.id.gift_fragment_indicator);
			mViewPager.setAdapter(adapter);
			// The indicator reports page changes to the adapter, and onCreate registered this
			// fragment with the adapter.
			indicator.setOnPageChangeListener(adapter);
			indicator.setViewPager(mViewPager);

			initBanner(rootView);
			registerListener();
			setPopItemsWithObtainGift();
			//延迟选中第一页,刷新banner上的选项
			handler.postDelayed(new  Runnable() {
				@Override
				public void run() {
					// Sets page 0's popup items and selector text, and calls back its fragment if
					// the slot is filled.
					onPageSelected(0);
				}
			}, 300);
			
		} else {
			// A reused root is detached from its old parent, since a view with a parent cannot be
			// added again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}


	private void initMofangCountServiceBean() {
		mofangCountServiceBean = new FragmentEventUtils.FragmentEventServiceBean();	
		if(titles == null) return;
		// Builds one event name per title in pager order: with the current titles, "礼包(礼包获取)" and
		// then "开服测试".
		int len = titles.length;
		for(int i=0; i<len; i++){
			if(i == 0){
				mofangCountServiceBean.getNameList().add("礼包(" + titles[i]+")");
			}else{
				mofangCountServiceBean.getNameList().add(titles[i]);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// mViewPager is null until onCreateView runs, and until then no pause event is sent.
		if(mViewPager != null) {
			FragmentEventUtils.onPause(getActivity(), mofangCountServiceBean, mViewPager.getCurrentItem());
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentEventUtils.onResume(getActivity(), mofangCountServiceBean);
	}
	
	/**
	 * 
	 * 构建banner
	 * 
	 */
	private void initBanner(View view)
	{
		bannerView = view.findViewById(R.id.app_main_top_banner);
		bannerView.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getActivity(), bannerView, "app_top_banner_layout_bg.png");
		tvTitle = (TextView) bannerView.findViewById(R.id.app_mian_top_banner_lfet_text);
		topBannerCenterLayout = (LinearLayout) bannerView.findViewById(R.id.app_mian_top_banner_centre_layout);
		topBannerRightLayout = (LinearLayout) bannerView.findViewById(R.id.app_mian_top_banner_right_layout);
		
		tvTitle.setText("礼包");
		
		LinearLayout layout1 = (LinearLayout) topBannerRightLayout.findViewById(R.id.app_mian_top_banner_right_layout1);
		LinearLayout layout2 = (LinearLayout) topBannerRightLayout.findViewById(R.id.app_mian_top_banner_right_layout2);
		
		// layout1 only holds the two texts, which take clicks themselves; layout2 takes the search
		// taps.
		layout1.setClickable(false);
		layout2.setClickable(true);
		// One ColorStateList colours both banner texts by their state.
		ColorStateList stateList = getResources().getColorStateList(R.drawable.gift_top_banner_text_bg);
	
		//我的礼包
		tvGift = new  TextView(getActivity());
		tvGift.setText("我的礼包");
		tvGift.setClickable(true);
		tvGift.setTextSize(TypedValue.COMPLEX_UNIT_SP,  18);
		tvGift.setTextColor(stateList);
		tvGift.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layout1.addView(tvGift, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//全部
		tvSelect = new TextView(getActivity());
		tvSelect.setText("全部");
		tvSelect.setClickable(true);
		tvSelect.setTextColor(stateList);
		tvSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvSelect.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		Drawable drawable = getResources().getDrawable(R.drawable.bg_down_arrow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvSelect.setCompoundDrawables(null, null, drawable, null);
		// The selector is 80 dp wide with a 7 dp right margin, converted to pixels.
		LinearLayout.LayoutParams selectPar = new LinearLayout.LayoutParams(DisplayUtils.convertDIP2PX(getActivity(), 80),LinearLayout.LayoutParams.WRAP_CONTENT);
		selectPar.rightMargin = DisplayUtils.convertDIP2PX(getActivity(), 7);
		layout1.addView(tvSelect,selectPar);
		//搜索按钮
		ivSearch = (ImageView) topBannerRightLayout.findViewById(R.id.app_mian_top_banner_right_img);
		ivSearch.setImageResource(R.drawable.search);
		// The search icon is not clickable, so its taps fall through to layout2's listener.
		ivSearch.setClickable(false);
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("key_position", 1);
				IntentUtils.startActivity(getActivity(), SearchActivity.class, bundle);
			}
		});
	}
	
	/**
	 * 
	 * 显示菜单
	 * 
	 */
	private void showWindow()
	{
		if (!selectPopWindow.isShowing()) {
			// Anchored under the banner by its measured height, which is 0 before the banner has
			// been measured.
			selectPopWindow.show(bannerView, bannerView.getMeasuredHeight());
			//箭头指向上
			Drawable drawable = getResources().getDrawable(R.drawable.bg_up_arrow);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvSelect.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	/**
	 * 
	 * 隐藏菜单
	 * 
	 */
	private void dismiss()
	{
		selectPopWindow.dismiss();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Valid for positions 0 and 1 only, the two slots.
		Fragment fragment = fragments.get(position);
		
		switch (position)
		{
		case 0:{	
			// giftSelect and openSelect keep each page's last filter across swipes; a negative one
			// is reset to 0 before it indexes the array.
			if(giftSelect < 0)
				giftSelect = 0;
			
			// Loads page 0's items into the popup, shows the my-gifts link, scrolls the popup list
			// to the stored item and puts its text on the selector.
			setPopItemsWithObtainGift();			
			tvGift.setVisibility(View.VISIBLE);
			String gift = selection.get(0)[giftSelect];
			selectPopWindow.getListView().setSelection(giftSelect);
			tvSelect.setText(gift);
			//回调
			if(fragment == null)
				 return;
			if(fragment instanceof FragmentInterface){
			   ((FragmentInterface)fragment).callBack(giftSelect);
			}
			break;
			}
		case 1:{
			
			if(openSelect < 0)
				openSelect = 0;
			
			setPopItemsWithOpenTest();
			String open = selection.get(1)[openSelect];
			// INVISIBLE rather than GONE keeps the my-gifts link's space in layout1 on page 1.
			tvGift.setVisibility(View.INVISIBLE);
			selectPopWindow.getListView().setSelection(openSelect);
			tvSelect.setText(open);
			//回调
			if(fragment == null)
				 return;
			if(fragment instanceof FragmentInterface){
			   ((FragmentInterface)fragment).callBack(openSelect);
			}
			break;
			}
		}
	}
}
