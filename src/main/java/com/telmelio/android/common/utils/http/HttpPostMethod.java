/*
 * Posts a user comment to the article comment endpoint through the shared AsyncHttpClient, and the
 * response goes to the caller's handler.
 */
package com.telmelio.android.common.utils.http;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.telmelio.android.common.config.Interface;

import java.util.HashMap;

/**
 * 提交数据的接口
 */
public class HttpPostMethod {



	/**
	 * 用户提交评论
	 */
	public static void writeComment(String id, String content, String title, boolean isLogin,
			String url, int replyFloor, AsyncHttpResponseHandler handler) {
		// Passes an empty header map, and the form body holds only the id, content and url values
		// put below.
		HashMap<String, String> headers = new HashMap<String, String>();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("content", content);
		params.put("url", url);
		AsyncHttpClient.getHttpClientInstance().post(Interface.ARTICLE_WRITE_COMMENT, headers,
				params, null, handler);
	}
}
