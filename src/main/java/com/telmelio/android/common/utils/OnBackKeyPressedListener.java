package com.telmelio.android.common.utils;

import android.view.KeyEvent;

/**
 * Callback for back key presses; true means the press was handled.
 */
public interface OnBackKeyPressedListener {
	/**
	 * 返回键按下
	 * @param keyCode
	 * @param event
	 * @return 返回true消费了
	 */
	public boolean backPressed(int keyCode, KeyEvent event);
}
