/*
 * Copies plain text to and reads it from the system clipboard, choosing the ClipboardManager class
 * by API level: the content version from Honeycomb on, and the older text version below that.
 */
package com.telmelio.android.common.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * Clipboard 复制粘贴相关的操作
 */
public class ClipboardUtil {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean copy(Context context, String content) {
		// Returns false only for null input. Otherwise the text is set with the class name as the
		// clip label, and true is returned.
		if (context == null || content == null)
			return false;

		final int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText(ClipboardUtil.class.getName(), content));
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static CharSequence paste(Context context) {
		// Returns the empty string when there is no context or no clip. The first item's text can
		// still be null if that item holds no text, and the older manager may also return null.
		if (context == null) {
			return "";
		}
		final int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb.hasPrimaryClip()) {
				ClipData clipData = cmb.getPrimaryClip();
				if (clipData != null && clipData.getItemCount() > 0) {
					ClipData.Item item = clipData.getItemAt(0);
					if (item != null) return item.getText();
				}
			}
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			return cmb.getText();
		}
		return "";
	}
}
