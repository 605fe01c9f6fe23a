package com.telmelio.android.main;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty content for a tab of the main TabHost; the tab's fragment is shown in realtabcontent.
 */
public class TabContent implements TabHost.TabContentFactory {

	private Context context;

	public TabContent(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
