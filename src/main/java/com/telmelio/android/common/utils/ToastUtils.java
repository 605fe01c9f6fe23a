package com.telmelio.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.widget.PcGroupToast;

import java.util.HashMap;

public class ToastUtils {
	/**
	 * One toast is shared by every caller. It is built from the first non-null context passed in,
	 * and later contexts are never used to rebuild it.
	 */
	private static PcGroupToast pcGroupToast;
	
	//记录是否是无图流量模式的className和flowMode值
	private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();
	
	//私有方法，初始化pcGroupToast
	private static boolean initPcGroupToast(Context context){
		// This returns false only while no toast exists and the given context is null.
		if(pcGroupToast == null && context != null){
			pcGroupToast = new PcGroupToast(context);
		}
		return pcGroupToast != null;
	}
	
	/**
	 * 提示消息,
	 * <br>如果是系统默认Toast则可以直接使用Toast.makeText实现，此处自定义了Toast的UI
	 * @param context
	 * @param toastXgravity Toast类型
	 * @param imgRid 图标
	 * @param toastTextStr Toast内容的文本
	 * @param toastBelowImgStr 图标下面的文本
	 */
	public synchronized static void show(Context context, int toastXgravity,
			int imgRid, String toastTextStr, String toastBelowImgStr) {
		// Exceptions from setting the toast content are printed and swallowed, never rethrown.
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setContent(toastXgravity, imgRid, toastTextStr,
						toastBelowImgStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示消息(Toast的消息图标在水平方向布局和显示)
	 * 
	 * @param context
	 * @param imgRid
	 *            图标
	 * @param toastTextStr
	 *            Toast内容的文本
	 * @param toastBelowImgStr
	 *            图标下面的文本
	 */
	public synchronized static void show(Context context, int imgRid,
			String toastTextStr, String toastBelowImgStr) {
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setHorizontalContent(imgRid, toastTextStr,
						toastBelowImgStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示消息(Toast的消息图标在水平方向布局和显示)
	 * 
	 * @param context
	 * @param imgRid
	 *            图标
	 * @param toastTextStr
	 *            Toast内容的文本
	 */
	public synchronized static void show(Context context, int imgRid,
			String toastTextStr) {
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setHorizontalContent(imgRid, toastTextStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提示消息(Toast只显示文本)
	 * @param context
	 * @param toastTextStr Toast内容的文本
	 */
	public synchronized static void show(Context context, String toastTextStr) {
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setHorizontalContent(toastTextStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示消息(Toast只显示图标)
	 * 
	 * @param context
	 * @param imgRid
	 *            图标
	 */
	public synchronized static void show(Context context, int imgRid) {
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setHorizontalContent(imgRid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示消息(Toast消息上图标下文本)
	 * 
	 * @param context
	 * @param imgRid
	 *            图标
	 * @param toastBelowImgStr
	 *            图标下面的文本
	 */
	public synchronized static void showUpImgDownText(Context context, int imgRid,
			String toastBelowImgStr) {
		try {
			if (initPcGroupToast(context)) {
				pcGroupToast.setVerticalContent(imgRid, toastBelowImgStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示网络异常
	 * @param context
	 */
	public static void showNetworkException(Context context){
		// This check confirms that the context is present and a toast exists before the context
		// is dereferenced on the next line.
		if (context != null && initPcGroupToast(context)) {
			show(context, R.drawable.app_toast_failure, context.getString(R.string.app_network_failure));
		}
	}
	
	/**
	 * 获得数据失败
	 */
	public static void getDataFailure(Context context){
		if (context != null && initPcGroupToast(context)) {
			show(context, R.drawable.app_toast_failure, context.getString(R.string.app_no_data));
		}
	}
	
	/**
	 * 解析数据失败
	 */
	public static void showLoadFailure(Context context){
		if (context != null && initPcGroupToast(context)) {
			show(context, R.drawable.app_toast_failure, context.getString(R.string.app_prase_json_failure));
		}
	}
	
	/**
	 * 提示 是否是非wifi环境节省流量的无图模式
	 * 
	 * @param className
	 * @param currentSaveFlow
	 * @param context
	 */
	public static void showSaveFlow(String className, boolean currentSaveFlow,
			Context context) {
		//判断是否wifi环境(网络状态1为wifi)
		if (NetworkUtils.getNetworkState(context) == 1) {
			// On wifi the call returns before recording anything, so the next non-wifi call
			// compares against the last non-wifi value for this class.
			return;
		}
		//以下是非WIFI环境的判断无图流量模式
		//如果此层次已有记录，则模式发生变化且为无图模式时提示
		if (saveFlowModes.containsKey(className)) {
			// The prompt appears only when the mode switches to no-image. For example, false then
			// true prompts, true then true stays silent, and true then false stays silent.
			if (saveFlowModes.get(className) != currentSaveFlow) {
				if (currentSaveFlow && initPcGroupToast(context)) {
					ToastUtils.show(context, R.drawable.app_toast_failure,
							"无图模式");
				}
			}
		} else {//没有此层次则直接判断是是否是无图模式，保存，如果是则提示
			if (currentSaveFlow && initPcGroupToast(context)) {
				ToastUtils.show(context, R.drawable.app_toast_failure,
						"无图模式");
			}
		}
		// The state is recorded off wifi even when no toast could be shown.
		saveFlowModes.put(className, currentSaveFlow);
	}
}
