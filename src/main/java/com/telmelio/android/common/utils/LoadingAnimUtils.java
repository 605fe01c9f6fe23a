/*
 * Shows an ImageView and plays the AnimationDrawable set as its background, or stops that
 * animation and hides the view.
 */
package com.telmelio.android.common.utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class LoadingAnimUtils {
	/**
	 * 启动加载动画
	 * @param mLoadingAnim
	 */
	public static void startLoadingAnim(ImageView mLoadingAnim) {
		if (mLoadingAnim != null) {
			mLoadingAnim.setVisibility(View.VISIBLE);
			// The cast throws ClassCastException if the background is any other drawable type.
			AnimationDrawable loadingAnim = (AnimationDrawable) mLoadingAnim.getBackground();
			if (loadingAnim != null) {
				final AnimationDrawable ad = loadingAnim;
				// start is posted to the view's message queue rather than called directly, so it
				// runs later on the UI thread.
				mLoadingAnim.post(new Runnable() {
					@Override
					public void run() {
						ad.start();
					}
				});
			}
		}
		
	}
	
	/**
	 * 停止加载动画
	 * @param mLoadingAnim
	 */
	public static void stopLoadingAnim(ImageView mLoadingAnim) {
		if (mLoadingAnim != null) {
			AnimationDrawable loadingAnim = (AnimationDrawable) mLoadingAnim.getBackground();
			if (loadingAnim != null) {
				loadingAnim.stop();
				// The view is hidden only when it has a background.
				mLoadingAnim.setVisibility(View.GONE);
			}
		}
	}
}
