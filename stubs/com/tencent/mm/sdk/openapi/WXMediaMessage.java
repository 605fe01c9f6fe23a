/*
 * Stand-in for the WeChat SDK's message com.tencent.mm.sdk.openapi.WXMediaMessage; plain
 * stand-in written from this project's calls.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A message shared to WeChat: title, description, thumbnail and the shared object.
 */
public class WXMediaMessage {

	/** What a message carries, e.g. {@link WXWebpageObject}. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	/** Stores the thumbnail as JPEG bytes (null clears it). */
	public void setThumbImage(Bitmap thumb) {
		if (thumb == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
