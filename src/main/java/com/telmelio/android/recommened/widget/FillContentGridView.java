/*
 * Grid that measures itself at the full height of all its rows instead of a scrolling window, so a
 * surrounding scroll container does the scrolling.
 */
package com.telmelio.android.recommened.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：按全部内容测量高度，不再自己滚动。
 */
public class FillContentGridView extends GridView {

	public FillContentGridView(Context context) {
		super(context);
	}

	public FillContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加上足够大的值，使GridView测量出所有行的高度
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps for size, because the top
		// two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
