/*
 * Callbacks that CustomDialog fires on a tap, just before it cancels itself.
 */
package com.telmelio.android.common.widget.dialog;

public interface CustomDialogListener
{
	void onCancle();

	void onSure();
}
