/*
 * Stand-in for the WeChat SDK's class com.tencent.mm.sdk.openapi.SendMessageToWX; plain
 * stand-in written from this project's calls.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Sending a message to WeChat.
 */
public class SendMessageToWX {

	/** A share request: the message and where it goes (chat or moments). */
	public static class Req {

		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the moments timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
