/*
 * Calls excute() when the Enter key is released and consumes that event; the Enter press and every
 * other key return false, so they pass through unhandled.
 */
package com.telmelio.android.common.utils;

import android.view.KeyEvent;
import android.view.View;

public abstract class SoftinputEnterKeyListener implements View.OnKeyListener {

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			excute();
			return true;
		}
		return false;
	}

	public abstract void excute();

}
