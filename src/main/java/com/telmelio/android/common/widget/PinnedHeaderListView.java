/*
 * ListView subclass that adds only the three standard constructors and passes their arguments
 * straight to ListView. It brings no behaviour of its own.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带固定头部的列表的基类（gift/widget/PullToRefreshPinnedHeaderListView 在此之上加下拉刷新和加载更多）。
 */
public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
