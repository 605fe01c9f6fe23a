package com.velrelin.android.basic.config;

import android.content.Context;

import java.util.Map;

/**
 * 在线参数回调，均在主线程中调用。
 */
public abstract class MFConfigListener {

	/**
	 * 取得在线参数。
	 * @param receiveMap 全部参数
	 */
	public abstract void onReceived(Context context, Map<String, String> receiveMap);

	/**
	 * 请求或解析失败。
	 */
	public abstract void onFailed(Context context);

	/**
	 * 参数与上次取得的不同。
	 * @param changedMap 新增或值改变的参数
	 */
	public abstract void onChanged(Context context, Map<String, String> changedMap);
}
