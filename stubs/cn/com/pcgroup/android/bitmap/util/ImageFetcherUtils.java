/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
 * written from this project's calls (BaseActivity, BaseFragment, MainActivity, LauncherActivity,
 * PhotosBaseActivity).
 */
package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates image fetchers and follows their owners' lifecycle.
 */
public class ImageFetcherUtils {

	private static final String TAG = "ImageFetcherUtils";

	/**
	 * A new fetcher decoding to the size in params (null or no size: full size). The caches are
	 * process-wide, so the fragment manager is not needed to keep them.
	 */
	public static ImageFetcher instanceImageFecher(Context context, FragmentManager fragmentManager, BuildParams params) {
		int width = params != null ? params.width : 0;
		int height = params != null ? params.height : 0;
		return new ImageFetcher(context.getApplicationContext(), width, height);
	}

	/** Holds the fetcher's queued loads while its page is hidden. */
	public static void onPause(ImageFetcher imageFetcher) {
		if (imageFetcher != null) {
			imageFetcher.setPauseWork(true);
		}
	}

	/** Lets the fetcher's loads go on again. */
	public static void onResume(ImageFetcher imageFetcher) {
		if (imageFetcher != null) {
			imageFetcher.setPauseWork(false);
		}
	}

	/** Stops the fetcher for good; its pending loads are dropped. */
	public static void onDestroy(ImageFetcher imageFetcher) {
		if (imageFetcher != null) {
			imageFetcher.destroy();
		}
	}

	/**
	 * Copies the image at url (from the disk cache, downloading it when missing) to file on a
	 * worker thread, then calls the listener on the main thread: onSuccess, or onFailure(1)
	 * when the image could not be fetched and onFailure(2) when the file could not be written.
	 */
	public static void saveImageToDisk(final String url, final File file, final SaveImageListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = 0;
				File source = null;
				try {
					source = ImageCache.getOrDownload(url);
				} catch (IOException e) {
					Log.w(TAG, "image not fetched: " + url + ": " + e);
					result = 1;
				}
				if (source != null) {
					try {
						File parent = file.getParentFile();
						if (parent != null) {
							parent.mkdirs();
						}
						InputStream in = new FileInputStream(source);
						OutputStream out = new FileOutputStream(file);
						try {
							FileUtils.copy(in, out);
						} finally {
							out.close();
							in.close();
						}
					} catch (IOException e) {
						Log.w(TAG, "image not saved: " + file + ": " + e);
						result = 2;
					}
				}
				final int failType = result;
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (failType == 0) {
								listener.onSuccess();
							} else {
								listener.onFailure(failType);
							}
						}
					});
				}
			}
		}, "save-image").start();
	}

	/** Decoding size for a fetcher. */
	public static class BuildParams {
		int width;
		int height;

		public BuildParams() {
		}

		public void setImgSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/** Result of {@link #saveImageToDisk}. */
	public static abstract class SaveImageListener {

		public abstract void onSuccess();

		/** failType 1: the image could not be fetched; 2: the file could not be written. */
		public void onFailure(int failType) {
			Log.w(TAG, "save failed, type " + failType);
		}
	}
}
