/*
 * Fires counter requests whose replies are ignored apart from verbose logging. incCounterAsyn
 * posts a channel id to the counter endpoint, and incCouterWeb fetches a given URL through the
 * JSON download helper.
 */
package com.telmelio.android.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.telmelio.android.common.config.Interface;

import org.json.JSONObject;

/**
 * 浏览量相关的请求
 */
public class CountUtils {

    private static final String TAG = "CountUtils";

    /**
     * 计数器加一
     */
    public static void incCounterAsyn(int counterId){
        // Ids of zero or below are ignored; for example, 12 posts to APP_COUNTER + "?channel=12".
        if(counterId <= 0)
            return;
        AsyncHttpClient client = AsyncHttpClient.getHttpClientInstance();
        String url = Interface.APP_COUNTER + "?channel" + "=" + counterId;
        // Both callbacks are empty, so the result is neither checked nor retried.
        client.post(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {}

            @Override
            public void onFailure(Throwable error, String content) {}
        });
    }

    /**
     * 请求网页计数地址
     * @param context
     * @param url
     */
    public static void incCouterWeb(Context context, String url){
        if(context == null || TextUtils.isEmpty(url)){
            return;
        }
        CacheParams cacheParams = new CacheParams(1, true);
        AsyncDownloadUtils.getJson(context, url, cacheParams, new AsyncDownloadUtils
                .JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // The base handler runs first, then the body is logged at verbose level and not
                // used further.
                super.onSuccess(statusCode, jsonObject);
                Log.v(TAG, "onSuccess: " + jsonObject);
            }

            @Override
            public void onFailure(Context context,Throwable error, String content) {
                // A failure is only logged, and no retry is made.
                Log.v(TAG, "error: " + error);
            }
        });
    }
}
