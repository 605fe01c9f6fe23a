/*
 * Callbacks for preview success or failure; PhotosBaseActivity calls inFailure when a load fails.
 */
package com.telmelio.android.common.photos;

public interface PhotosInPreOrNextListener {
	
	/**
	 * <p>
	 * 图片预览成功或失败时回调相应的方法
	 * <p>
	 */
	
	public void inSuccess();
	
	public void inFailure();
}
