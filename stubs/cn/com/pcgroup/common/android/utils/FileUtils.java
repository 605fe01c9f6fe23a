/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.FileUtils;
 * written from this project's calls (CacheUtils, InternalConfigUtils, UpdateOnlineUtils) and
 * those of the other framework stand-ins.
 */
package cn.com.pcgroup.common.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public class FileUtils {

	/**
	 * Deletes everything inside dir; with deleteSelf the directory itself goes as well.
	 * Returns false when something could not be deleted.
	 */
	public static boolean deleteDirectory(File dir, boolean deleteSelf) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= deleteDirectory(child, true);
				} else {
					ok &= child.delete();
				}
			}
		}
		if (deleteSelf) {
			ok &= dir.delete();
		}
		return ok;
	}

	/**
	 * Total size in bytes of all files below dir (0 for a missing dir; a plain file gives its
	 * own length).
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readTextInputStream(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the rest of in to out; closes neither.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static String readTextFile(File file) throws IOException {
		return readTextInputStream(new FileInputStream(file));
	}

	/**
	 * Replaces the file's content with text (parent directories are created when missing).
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
