/*
 * Callback contract for passing data between tabs; INIT and REFRESH name the first-load and
 * refresh actions.
 */
package com.telmelio.android.common.base;

/**
 * tab之间数据传递的时候的回调<br>
 * 1、初始化状态(填充数据，刷新状态等) <br>
 * 2、刷新操作<br>
 */
public interface FragmentInterface {
	/**
	 * 第一次加载时的数据的处理
	 */
	public final static String INIT = "init";
	/**
	 * 用户点击刷新以后需要做的动作
	 */
	public final static String REFRESH = "refresh";
	
	public void callBack(Object object);

}
