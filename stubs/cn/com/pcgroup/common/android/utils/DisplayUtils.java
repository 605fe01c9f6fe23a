/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.DisplayUtils;
 * written from this project's calls (int and float dip values are passed).
 */
package cn.com.pcgroup.common.android.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {

	/**
	 * Converts density-independent pixels to pixels for the context's display, rounded.
	 */
	public static int convertDIP2PX(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
