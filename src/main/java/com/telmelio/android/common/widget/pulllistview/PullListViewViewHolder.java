/*
 * Base for list row holders: a subclass keeps the row view and returns it.
 */
package com.telmelio.android.common.widget.pulllistview;

import android.view.View;

public abstract class PullListViewViewHolder {

	protected View view;
	
    public abstract View getView();
	
}
