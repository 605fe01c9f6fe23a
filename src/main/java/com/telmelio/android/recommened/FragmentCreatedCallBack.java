/*
 * Declares a single no-argument callback, onCreated, for creation notices.
 */
package com.telmelio.android.recommened;

public interface FragmentCreatedCallBack {
	public void onCreated();

}
