/*
 * Maps fixed screen-title strings to Config counter IDs and increments the matching counter
 * asynchronously when a title is reported. initFragmentCountMap must run before onCount, or every
 * lookup finds nothing.
 */
package com.telmelio.android.common.utils;

import android.text.TextUtils;

import com.telmelio.android.common.config.Config;

import java.util.HashMap;
import java.util.Map;

public class FragmentCountUtils {

    private static Map<String, Integer> sortMap = new HashMap<String, Integer>();

    public static void initFragmentCountMap() {
        sortMap.put("一周最佳", Config.COUNT_WEEK_BEST);
        sortMap.put("国内最热", Config.COUNT_INTERNAL_HOT);
        sortMap.put("国外最热", Config.COUNT_EXTERNAL_HOT);
        sortMap.put("分类排行", Config.COUNT_CATEGORY_SORT);
        // Several titles share COUNT_CATEGORY_SORT, so all of them add to the same counter.
        sortMap.put("分类列表(一周)", Config.COUNT_CATEGORY_SORT);
        sortMap.put("分类列表(人气)", Config.COUNT_CATEGORY_SORT);
        sortMap.put("开服测试", Config.COUNT_OPEN_TEST);
    }

    public static void onCount(String frageName) {

        if (TextUtils.isEmpty(frageName))
            return;

        Object type = sortMap.get(frageName);
        // Titles not in the map are ignored; a known title passes its Integer ID to
        // CountUtils.incCounterAsyn.
        if (type != null && type instanceof Integer) {
            CountUtils.incCounterAsyn((Integer) type);
        }
    }
}
