/*
 * Base class for a fragment that builds a FragmentTabHost from tab classes, icon resources and
 * counter ids supplied by subclasses. onCreate reads the starting tab position and a boolean flag
 * from the arguments. onCreateView collects the arrays, derives tab tags from class simple names,
 * inflates one indicator per tab and adds the tabs, giving a bundle only to the starting tab. Each
 * tab change and each resume bumps an asynchronous counter looked up in counterMap by the current
 * tab tag. tabImgs must have at least as many entries as the tab classes, and so must the counter
 * ids when that array is non-empty.
 */
package com.telmelio.android.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.utils.CountUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class MainTabFragment extends BaseFragment {
	protected Activity mainActivity;
	private View layout;
	private FragmentTabHost tabHost;
	/**
	 * 子tab的数量
	 */
	private int tabCount;
	/**
	 * 每个tab的name
	 */
	private String[] tab_names;
	private String tabFragmentName;

	/**
	 * 每个tab对应的fragment的名称
	 */
	private Class<?>[] tabClasses;
	/**
	 * 每个tab的图片
	 */
	private int[] tabImgs;
	/**
	 * 小圆点统计
	 */
	private int[] tabCounterId;

	private LayoutInflater inflater;
	/**
	 * Holds one indicator view per tab, built by setEachTabBgRes and given to the tab specs in the
	 * same order.
	 */
	private ViewGroup[] viewGroups;
	/**
	 * 将每个Tab对应的 ID名称 和 对应的Fragment 绑定起来
	 */
	public Map<String, BaseFragment> tabClassMap;

	/**
	 * 默认显示的tab下标
	 */
	private int tabPosition;
	/**
	 * Value passed as key_position to the starting tab's fragment: 1 when key_boolean is true, 2
	 * when false. It stays 0 when the fragment has no arguments.
	 */
	private int personalPostion;
	private boolean isDownloading;

	/**
	 * 初始化tab对应的图片的名称
	 *
	 * @return
	 */
	protected String[] initTabImgName() {
		return null;
	}

	/**
	 * Returns an array of tab Classes to use for the fragment's tabs.
	 *
	 * @return tab Classes
	 */
	protected abstract Class<?>[] fillInTabClasses();

	protected abstract int[] fillInTabImgs();

	/**
	 * 填充各tab的计数器id
	 *
	 * @return
	 */
	protected abstract int[] getTabCounterId();

	public String getCurTabId() {
		return tabFragmentName;
	}

	/**
	 * 把tabClass的名字存入到map
	 * @return
     */
	private final String[] initTagName() {
		// counterMap is rebuilt on every call. If two tab classes share a simple name, their tags
		// are the same and the later class overwrites the earlier one in counterMap. Zero classes
		// gives a null tag array.
		tabCount = tabClasses.length;
		counterMap = new HashMap<String, Integer>();

		String[] tabs;
		if (tabCount == 0) {
			tabs = null;
		} else {
			tabs = new String[tabCount];
			for (int i = 0; i < tabCount; i++) {
				Class<?> tabClass = tabClasses[i];
				tabs[i] = tabClass.getSimpleName();

				/** 小计数器初始化键值 */
				if (tabCounterId != null && tabCounterId.length > 0) {
					// tabCounterId is read by tab index, so a non-empty counter array shorter than
					// tabClasses throws ArrayIndexOutOfBoundsException.
					counterMap.put(tabs[i], tabCounterId[i]);
				}
			}
		}

		return tabs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();

		if (null != arguments) {
			// Missing keys read as 0 and false, so a bundle without them opens the first tab with
			// personalPostion 2.
			tabPosition = arguments.getInt("key_position");

			// 默认打开标记
			isDownloading = arguments.getBoolean("key_boolean");

			if (isDownloading) {
				personalPostion = 1;
			} else {
				personalPostion = 2;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.main_tab_fragment, container, false);
		this.inflater = inflater;
		mainActivity = getActivity();

		// 获取小圆点统计id
		tabCounterId = getTabCounterId();

		// 获取fragment的classes
		tabClasses = fillInTabClasses();

		// 获取tab的背景
		tabImgs = fillInTabImgs();

		// initTagName needs tabClasses and tabCounterId filled first, and initTabView needs
		// tab_names, so these steps must stay in this order.
		tab_names = initTagName();

		initTabView();

		// 设置默认tab
		tabHost.setCurrentTab(tabPosition);
		if (4 == tabPosition) {
		}

		// The listener is attached after the default tab is set, so that initial setCurrentTab
		// does not call counterForTab; onResume counts the first tab instead.
		tabHost.setOnTabChangedListener(tabChangeListener);

		return layout;
	}

	/**
	 * Does nothing once the view is destroyed, because onDestroyView sets tabHost to null.
	 */
	public void changeTab(int tabPosition) {
		if (tabHost != null) {
			tabHost.setCurrentTab(tabPosition);
		}
	}

	private void initTabView() {
		tabHost = (FragmentTabHost) layout.findViewById(android.R.id.tabhost);
		// The child fragment manager makes the tab fragments belong to this fragment; they are
		// shown in R.id.realtabcontent.
		tabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);

		// 设置每个tab的bg图片
		int len = tabClasses.length;

		setEachTabBgRes(len);

		// 去掉TabWidget子控件的分割线
		if (Build.VERSION.SDK_INT > 10) {
			// setShowDividers exists only from API 11, which is why the SDK version is checked
			// first.
			tabHost.getTabWidget().setShowDividers(0);
		}

		tabHost.getTabWidget()
				.setBackgroundResource(R.drawable.app_tab_bg);
		SkinUtils.setSkin(getActivity(), tabHost.getTabWidget(),
				"app_tab_bg.png");

		for (int i = 0; i < len; i++) {
			TabHost.TabSpec tSpecInfor = tabHost.newTabSpec(tab_names[i]);
			tSpecInfor.setIndicator(viewGroups[i]);
			tSpecInfor.setContent(new TabContent(mainActivity.getBaseContext()));

			Bundle bundle = null;
			// Only the starting tab gets arguments; every other tab gets a null bundle. Example:
			// with tabPosition 2, tab 2's fragment receives key_position equal to personalPostion.
			if (tabPosition == i) {
				bundle = new Bundle();
				bundle.putInt("key_position", personalPostion);
			}

			// 将每个tab中的Fragment该Activity的容器绑定起来
			tabHost.addTab(tSpecInfor, tabClasses[i], bundle);
		}
	}

	private void setEachTabBgRes(int len) {
		viewGroups = new ViewGroup[len];

		for (int i = 0; i < len; i++) {
			viewGroups[i] = (ViewGroup) inflater.inflate(
					R.layout.app_tab_indicator, null);

			ImageView inforTab = (ImageView) viewGroups[i]
					.findViewById(R.id.tab_icon);
			inforTab.setBackgroundResource(tabImgs[i]);

			// A hook for subclasses; by default it adds nothing to the indicator.
			showBubble(viewGroups[i], i);
		}
	}

	/**
	  默认不显示小图标
	 */
	protected void showBubble(ViewGroup viewGroup, int index) {
	}

	/**
	 * Tab切换监听
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabFragmentName) {
			// The listener receives the tab tag, which is the tab class's simple name, and uses it
			// as the counterMap key.
			counterForTab(tabFragmentName);
		}
	};

	/** 小计数器初始化 */
	private Map<String, Integer> counterMap;

	private void counterForTab(String tabFragmentName) {
		// Skipped when counterMap is empty, which happens when getTabCounterId returns null or an
		// empty array.
		if ((!TextUtils.isEmpty(tabFragmentName)) && (counterMap != null)
				&& (!counterMap.isEmpty())) {
			/** 小计数器 */
			int currTabId = counterMap.get(tabFragmentName);
			CountUtils.incCounterAsyn(currTabId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts the currently shown tab on every resume, including the first display.
		counterForTab(tabHost.getCurrentTabTag());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tabHost = null;
	}

	/**
	 * 根据fragment的class获取当前该fragment的position
	 * 
	 * @param fragment
	 * @return
	 */
	public int getTabPositionByClass(Class fragment) {
		// Returns 0 for a null argument or an unknown class, so a miss looks the same as the first
		// tab. tabClasses stays null until onCreateView runs, so earlier calls also return 0.
		if (tabClasses == null || fragment == null)
			return 0;

		int len = tabClasses.length;

		for (int i = 0; i < len; i++) {
			if (fragment.equals(tabClasses[i]))
				return i;
		}

		return 0;
	}

}
