package com.telmelio.android.common.utils;

import android.view.View;

public class GetViewParamsUtils {

	/**
	 * Measures the view as it wants to be, without limits, and returns its width (isWidth true)
	 * or height. Works before the view is laid out.
	 */
	public static int getViewWidthOrHeight(View view, boolean isWidth) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return isWidth ? view.getMeasuredWidth() : view.getMeasuredHeight();
	}

}
