/*
 * Main tab container that feeds its base class five tabs through three parallel arrays indexed by
 * tab position: fragment class, tab icon and counter id.
 */
package com.telmelio.android.main;

import android.text.TextUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.gift.GiftFragment;
import com.telmelio.android.information.InformationFragment;
import com.telmelio.android.personal.PersonalFragment;
import com.telmelio.android.recommened.RecommenedFragment;
import com.telmelio.android.sort.SortFragment;

public class MGMainFragment extends MainTabFragment {
    /**
     * Entries line up by index with TAB_CLASSES and TabCounterId, so reordering one array means
     * reordering all three.
     */
    private static final int[] TAB_IMGS = { 
    	R.drawable.tab_recommened_bg, R.drawable.tab_sort_bg,
    	R.drawable.tab_gift_bg, R.drawable.tab_information_bg,
    	R.drawable.tab_personal_bg 
    };

	private static final Class<?>[] TAB_CLASSES = { 
		RecommenedFragment.class, SortFragment.class,
		GiftFragment.class, InformationFragment.class,
        PersonalFragment.class 
    };
	
	private static final int[] TabCounterId = {
    	Config.COUNT_RECOMMENED,
    	Config.COUNT_SORT,
    	Config.COUNT_GIFT,
    	Config.COUNT_INFORMATION,
    	Config.COUNT_PERSONAL
    };
	
	@Override
	protected Class<?>[] fillInTabClasses() {
		return TAB_CLASSES;
	}

	@Override
	protected int[]fillInTabImgs() {
		return TAB_IMGS;
	}
	
	@Override
	protected int[] getTabCounterId() { 
		return TabCounterId;
	};
	
    /**
     * Matches a fully qualified fragment class name against TAB_CLASSES and returns its index; for
     * example the GiftFragment class name gives 2. Empty, null or unknown names fall back to tab
     * 0.
     */
    public int getTabPositionByName(String fragmentName) {
    	if (!TextUtils.isEmpty(fragmentName)) {
    		int count = TAB_CLASSES.length;
    		for (int i = 0; i < count; i++) {
    			if (fragmentName.equals(TAB_CLASSES[i].getName())) {
    				return i;
    			}
    		}
    	}
    	return 0; // 默认跳转到第1频道
    }
}
