/*
 * Declares one callback, onCreated, taking no arguments and returning nothing.
 */
package com.telmelio.android.gift;

public interface FragmentCreatedCallBack{

	void onCreated();
}
