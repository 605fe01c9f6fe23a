/*
 * Base fragment mirroring BaseActivity's image handling with its own static ImageFetcher, created
 * in onCreate or onResume from getActivity() and the child fragment manager. setUserVisibleHint
 * pauses the fetcher when the fragment is hidden and resumes it when shown, the scroll listener
 * pauses it during flings, and onDestroy cancels HTTP requests registered under the host activity.
 */
package com.telmelio.android.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.common.android.utils.BitmapDecoder;

public class BaseFragment extends Fragment {
	/**
	 * A separate static from BaseActivity's field, shared by every BaseFragment subclass and
	 * replaceable through setImageFetcher.
	 */
	protected static ImageFetcher imageFetcher;
	private String isPushActivity;
	protected ImageFetcherUtils.BuildParams buildParams; // 图片加载控制参数类
	
	public static ImageFetcher getImageFetcher() {
		return imageFetcher;
	}
	public static void setImageFetcher(ImageFetcher imageFetcher) {
		BaseFragment.imageFetcher = imageFetcher;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// buildParams is read only here and in onResume when the fetcher is missing, so
		// setLoadedImgSize has effect only before the first creation.
		if (imageFetcher == null) {
			// 初始化加载图片工具
			imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),
					getChildFragmentManager(), buildParams);
		}
	}
	

	/**
	 * 统一设置加载到界面的图片大小
	 * 
	 * @param w
	 *            图片宽
	 * @param h
	 *            图片高
	 */
	protected void setLoadedImgSize(int w, int h) {
		buildParams = new ImageFetcherUtils.BuildParams();
		buildParams.setImgSize(w, h);
	}

	protected void setLoadingImgSize(int w, int h, int resId) {
		// Silently does nothing if no fetcher exists yet.
		if (imageFetcher != null) {
			imageFetcher.setLoadingImage(BitmapDecoder.decodeBitmapFromResource(getResources(), resId, w, h));
		}
	}

	/**
	 * 设置是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hidden pages stop image loading; a page becoming visible resumes it.
		if (!isVisibleToUser) {
			ImageFetcherUtils.onPause(imageFetcher);
		} else {
			ImageFetcherUtils.onResume(imageFetcher);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * tab加载图片
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (imageFetcher == null) {
			// 初始化加载图片工具
			imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),
					getChildFragmentManager(), buildParams);
		}
	}

	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				imageFetcher.setPauseWork(false);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageFetcher.setPauseWork(false);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageFetcher.setPauseWork(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 规范Activity的取消网络请求避免异步的发生的空指针现象，并及时回收连接(同步)
		AsyncHttpClient.getHttpClientInstance().cancelRequests(getActivity(),
				true);
	}
}
