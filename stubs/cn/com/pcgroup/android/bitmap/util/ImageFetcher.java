/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.bitmap.util.ImageFetcher;
 * written from this project's calls (adapters, fragments, FocusMapView, CacheUtils).
 */
package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Loads remote images into ImageViews: fetched on worker threads through the disk cache,
 * decoded with BitmapFactory (sub-sampled to the fetcher's image size, when one was given),
 * kept in the memory cache and set on the view on the main thread. When a view is asked for
 * another URL before an earlier load finished, only the latest one is shown.
 * Create fetchers with {@link ImageFetcherUtils#instanceImageFecher}.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final int WORKER_THREADS = 3;

	private final int imageWidth;
	private final int imageHeight;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor;
	/** The URL each view should show at the end (main thread only). */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	private final Object pauseLock = new Object();
	private boolean pauseWork;
	private volatile boolean destroyed;
	private int loadingImage;
	private Bitmap loadingBitmap;

	ImageFetcher(Context context, int imageWidth, int imageHeight) {
		ImageCache.init(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.executor = Executors.newFixedThreadPool(WORKER_THREADS, new ThreadFactory() {
			private int count;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "image-fetcher-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** The drawable shown in a view while its image loads (0 = leave the view as it is). */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
		loadingBitmap = null;
	}

	/** A bitmap shown in a view while its image loads, in place of the drawable (null = none). */
	public void setLoadingImage(Bitmap bitmap) {
		loadingBitmap = bitmap;
		loadingImage = 0;
	}

	/**
	 * Shows the image at url in imageView: at once from the memory cache, otherwise the loading
	 * image first and the fetched image when it arrives. A failed load leaves the loading image.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		final String key = url + "#" + imageWidth + "x" + imageHeight;
		Bitmap cached = ImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			requests.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		} else if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		requests.put(imageView, url);
		if (destroyed) {
			return;
		}
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					waitWhilePaused();
					if (destroyed) {
						return;
					}
					final Bitmap bitmap = fetch(url, key);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(requests.get(imageView))) {
								requests.remove(imageView);
								if (bitmap != null && !destroyed) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			// destroyed meanwhile
		}
	}

	/**
	 * Holds (true) or lets go on (false) the queued loads, e.g. while a list flings.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * Empties the shared memory and disk image caches (may run off the main thread).
	 */
	public void clearImgCache() {
		ImageCache.clearCache();
	}

	/** Stops the worker threads; pending loads are dropped. */
	void destroy() {
		destroyed = true;
		setPauseWork(false);
		executor.shutdownNow();
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (pauseWork && !destroyed) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private Bitmap fetch(String url, String key) {
		try {
			File file = ImageCache.getOrDownload(url);
			Bitmap bitmap = decode(FileUtils.readBytes(new FileInputStream(file)), imageWidth, imageHeight);
			if (bitmap == null) {
				// not an image: do not keep the file
				file.delete();
				return null;
			}
			ImageCache.addBitmapToMemCache(key, bitmap);
			return bitmap;
		} catch (IOException e) {
			Log.w(TAG, "image not loaded: " + url + ": " + e);
			return null;
		}
	}

	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
