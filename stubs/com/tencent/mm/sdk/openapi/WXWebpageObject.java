/*
 * Stand-in for the WeChat SDK's class com.tencent.mm.sdk.openapi.WXWebpageObject; plain
 * stand-in written from this project's calls.
 */
package com.tencent.mm.sdk.openapi;

/**
 * A web page shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
