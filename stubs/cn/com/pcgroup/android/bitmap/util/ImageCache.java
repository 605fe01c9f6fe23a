/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.bitmap.util.ImageCache;
 * written from this project's calls (PhotosService) and those of the fetcher stand-ins.
 */
package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The images' two caches, shared by every fetcher: decoded bitmaps in memory (an LRU of an
 * eighth of the heap) and the downloaded files on disk (the app's cache directory, "images",
 * one file per URL named after its MD5).
 */
public class ImageCache {

	private static final int TIMEOUT = 15000;

	private static File diskCacheDir;
	private static LruCache<String, Bitmap> memoryCache;

	static synchronized void init(Context context) {
		if (diskCacheDir == null) {
			diskCacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
			diskCacheDir.mkdirs();
		}
		if (memoryCache == null) {
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			memoryCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};
		}
	}

	/**
	 * A stream over the downloaded file of url, or null when that image is not on disk.
	 */
	public static InputStream getInputStreamFromDiskCache(String url) {
		File file = getDiskCacheFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	static Bitmap getBitmapFromMemCache(String key) {
		LruCache<String, Bitmap> cache = memoryCache;
		return cache == null ? null : cache.get(key);
	}

	static void addBitmapToMemCache(String key, Bitmap bitmap) {
		LruCache<String, Bitmap> cache = memoryCache;
		if (cache != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/** Empties the memory cache and deletes the downloaded files. */
	static synchronized void clearCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
		FileUtils.deleteDirectory(diskCacheDir, false);
	}

	/**
	 * The disk file of url, downloading it first when it is not there yet (blocking).
	 */
	static File getOrDownload(String url) throws IOException {
		File file = getDiskCacheFile(url);
		if (file == null) {
			throw new IOException("image cache not initialised");
		}
		if (file.isFile()) {
			return file;
		}
		download(url, file);
		return file;
	}

	/** Copies what url points at into target, via a temporary file beside it. */
	static void download(String url, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		File tmp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " for " + url);
				}
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				FileUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("cannot write " + target);
		}
	}

	private static File getDiskCacheFile(String url) {
		File dir = diskCacheDir;
		if (dir == null || url == null) {
			return null;
		}
		return new File(dir, md5(url));
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
