/*
 * Keeps a local table of supported comment ids, each with the day it was stored, and sends
 * support, comment and game-score requests whose outcomes reach an OnCommentOperateListener.
 * supportComment stores a row after a reply with status 0, and isSupportCommentCanDelete lets a
 * row go once its stored day is before today. writeComment and writeGameScore check their
 * arguments, build RequestParams and send them through postHttp, which adds the session cookie.
 * Their replies are parsed by parseJson and judged by different success fields.
 */
package com.telmelio.android.common.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.request.SupportCommentReq;
import com.telmelio.android.common.utils.account.AccountUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论相关工具类
 */
public class CommentsUtil {

    private static final String SUPPORT_LAST_TIME = "support_last_time";
    /**
     * Name of the local table with one row per supported comment id; every DataBaseUtils call in
     * this class uses it.
     */
    private static final String SUPPORT_COMMENT_SP = "support_comment";
    /**
     * Shared formatter. Day strings in this zero-padded pattern sort as text in calendar order,
     * which isYesterdayComment relies on. It is only used inside the synchronized static methods,
     * so its uses run under the class lock.
     */
    private static SimpleDateFormat supportDF = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Receives the result of supportComment, writeComment and writeGameScore. onSuccess is called
     * for an accepted or unparseable reply, and onFailure with the server's message for a rejected
     * one. onError is called with one of the codes below for bad arguments, a missing login or a
     * failed request.
     */
    public interface OnCommentOperateListener {

        /**
         * 发表评论成功后返回的结果key--Value:message
         */
        String RESULT_KEY_MSG = "message";

        int RESULT_SUCCESS = 1;

        int ERROR_CODE_NET = -11;

        int ERROR_CODE_NOT_LOGIN = -44;

        int ERROR_CODE_ARGUMENT = -21;

        /**
         * 操作成功
         * @param resultBundle
         */
        void onSuccess(Bundle resultBundle);

        void onFailure(String msg);

        /**
         * @param errorCode 错误码：{@link #ERROR_CODE_ARGUMENT}<br>
         * {@link #ERROR_CODE_NET}<br>
         * {@link #ERROR_CODE_NOT_LOGIN}<br>
         */
        void onError(int errorCode);
    }

    public static boolean isSupportCommentInDB(String cid){
        if (cid == null) return false;
        // Looks the id up in the commentId column.
        return DataBaseUtils.isExistInDB(SUPPORT_COMMENT_SP,"commentId",cid);
    }

    public synchronized static void deleteSupportComment(String cmt_id){

        if(cmt_id == null)
            return;

        // sqlEscapeString wraps the id in single quotes and doubles any inner quote, so an id such
        // as a'b becomes 'a''b' in the where clause.
        String string ="commentId=" + DatabaseUtils.sqlEscapeString(cmt_id);
        DataBaseUtils.deleteRow(SUPPORT_COMMENT_SP,string);
    }

    public synchronized static void insertSupportComment(String cmt_id){
        if(cmt_id == null || cmt_id.isEmpty())
            return;

        // Values are given by position: the comment id, then today's date as yyyy-MM-dd.
        String[] keyValues = new String[2];
        keyValues[0] = cmt_id;
        Date date = new Date();
        keyValues[1] = supportDF.format(date);
        DataBaseUtils.insert(SUPPORT_COMMENT_SP,keyValues);
    }

    /**
     * Returns true only when the stored createTime is yesterday's date string or an earlier one. A
     * missing row, a null result or any exception while reading it gives false.
     */
    public synchronized static boolean isSupportCommentCanDelete(String cmt_id){
        boolean canDelete = false;
        if(cmt_id == null || cmt_id.isEmpty()){
            return canDelete;
        }

        // Checks that a row exists first, so an id with no row skips the row read and stays false.
        if(isSupportCommentInDB(cmt_id)){
            try {
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("commentId",cmt_id);
                JSONObject jsonObject = DataBaseUtils.getARowDataFromDB(SUPPORT_COMMENT_SP, map);
                if (jsonObject != null) {
                    String time = jsonObject.optString("createTime");
                    canDelete = isYesterdayComment(time);
                }
            } catch (Exception e) {
                canDelete = false;
            }

        }
        return canDelete;
    }

    /**
     * Compares calendar days, not elapsed time. The pattern yyyy-MM-dd drops the time of day, so a
     * row written at any hour of the previous day or before matches. A row from today does not.
     */
    private static boolean isYesterdayComment(String spTime){
        if(spTime == null)
            return false;

        Date date = new Date();
        long now = date.getTime();

        // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before it is widened to long.
        long moreThanOneDay = 1000 * 60 * 60 * 24;
        long yesterdayTime = now - moreThanOneDay;
        Date yesterdySp = new Date(yesterdayTime);
        String yesterDayStr = supportDF.format(yesterdySp);
        // Text comparison: because of the yyyy-MM-dd pattern, the stored day sorts lower than or
        // equal to yesterday's string exactly when it falls on or before yesterday.
        return spTime.compareTo(yesterDayStr) <= 0;
    }

    /**
     * 支持评论
     * @param context
     * @param cmtId_fid 评论id
     * @param listener
     */
    public static void supportComment(Context context, String cmtId_fid,
                                      final OnCommentOperateListener listener) {
        SupportCommentReq request = new SupportCommentReq();
        request.setCid(cmtId_fid);
        CacheParams cacheParams = new CacheParams(1, 1 * 60 * 60, true);
        cacheParams.setRefresh(true);
        // The query string built by toUrlString from the comment id is appended to the support
        // endpoint.
        String url = Interface.APP_TERMINAL_SUPPORT_COMMENT + request.toUrlString();
        AsyncDownloadUtils.getJson(context, url, cacheParams,new AsyncDownloadUtils.JsonHttpHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // The event is logged for every successful HTTP reply, before the body is checked.
                Mofang.onEvent(context, "support_comments");
                // The local record is written only inside this branch, so a call without a
                // listener still sends the request but stores nothing.
                if (listener != null) {
                    if (jsonObject != null) {
                        // Status 0 means success, and is recorded so the comment is not supported
                        // twice in a day. A null body is also passed on as success.
                        if (jsonObject.optInt("status") == 0) {
                            insertSupportComment(cmtId_fid);
                            listener.onSuccess(null);
                        } else {
                            // A non-zero status reports the body's message field, or an empty
                            // string when it is absent.
                            listener.onFailure(parseMessage(jsonObject));
                        }
                    } else {
                        listener.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(Context context,Throwable error, String content) {
                if (listener != null) {
                    // A network or HTTP failure becomes ERROR_CODE_NET.
                    listener.onError(OnCommentOperateListener.ERROR_CODE_NET);
                }
            }
        });
    }

    /**
     * 写评论
     *
     * @param context 上下文
     * @param url     news url
     * @param title   news title
     * @param content 内容
     * @param listener
     */
    public static void writeComment(final Context context, String url, String title, String content,
                                    int replyFloor,boolean isLogin,
                                    final OnCommentOperateListener listener) {
        // A null listener returns before any check or request, because every outcome is delivered
        // through it.
        if (listener == null) {
            return;
        } else if (context == null || url == null || title == null || content == null
                   || url.isEmpty()
                   || title.isEmpty() || content.isEmpty()) {
            listener.onError(OnCommentOperateListener.ERROR_CODE_ARGUMENT);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("url", url);
        params.put("title", title);
        // Only a positive floor is sent, as text under replyFloor2; zero or a negative value
        // leaves the field out.
        if (replyFloor > 0) {
            params.put("replyFloor2", replyFloor + "");
        }
        // When isLogin is true the post goes out as the signed-in user and needs a login; when
        // false it is sent with anonymous=1 and the account is not checked.
        if (isLogin) {//不匿名回复
            if (!AccountUtils.isLogin(context)) {
                listener.onError(OnCommentOperateListener.ERROR_CODE_NOT_LOGIN);
                return;
            } else {
                params.put("anonymous", "0");
            }
        } else {//匿名回复
            params.put("anonymous", "1");
        }
        // isLogin also decides whether postHttp sends the account's session cookie.
        postHttp(context, Interface.ARTICLE_WRITE_COMMENT, params, isLogin, new
                AsyncHttpResponseHandler
                () {
            @Override
            public void onSuccess(String content) {
                Mofang.onEvent(context, "post_comments", "写评论内容");
                if (content != null) {
                    try {
                        JSONObject jsonObject = parseJson(content);
                        // A body that is not a JSON object is reported as success with no bundle.
                        if (jsonObject == null) {
                            listener.onSuccess(null);
                        } else {
                            // optInt gives 0 when resultCode is missing, so a reply without it
                            // counts as success.
                            int res = jsonObject.optInt("resultCode");
                            if (res >= 0) {
                                Bundle b = new Bundle();
                                b.putString(listener.RESULT_KEY_MSG, "发表成功");
                                listener.onSuccess(b);
                            } else {
                                listener.onFailure(jsonObject.optString("resultMsg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is also reported as success without a bundle.
                        listener.onSuccess(null);
                    }
                } else {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                listener.onError(OnCommentOperateListener.ERROR_CODE_NET);
            }
        });
    }

    /**
     * 评分
     *
     * @param context 上下文
     * @param gameId  游戏id
     * @param content 评论内容
     * @param score   评分
     * @param listener
     */
    public static void writeGameScore(final Context context, String gameId, String content,
                                      int score,boolean isLogin,
                                      final OnCommentOperateListener listener) {
        if (listener == null) {
            return;
        } else if (context == null || gameId == null || content == null || gameId.isEmpty()
                   || content.isEmpty()) {
            listener.onError(OnCommentOperateListener.ERROR_CODE_ARGUMENT);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", gameId);
        // The score is sent as its decimal text; for example, 4 becomes "4".
        params.put("grade", "" + score);
        params.put("content", content);
        params.put("macCode", Env.mofangDevId);
        String key = "YOUR_SIGN_KEY";
        // The signature covers the id, grade, content and macCode params as serialized by
        // RequestParams.toString(). sign is added afterwards, so it is not part of the signed
        // text.
        String sign = MD5.signParamString(key, params.toString());
        // Removing any "&sign=" text leaves only the value that is posted under sign.
        sign = sign.replace("&sign=", "");
        params.put("sign", sign);
        postHttp(context, Interface.APP_TERMINAL_WRITE_GAME_SCORE, params, isLogin, new
                AsyncHttpResponseHandler
                () {
            @Override
            public void onSuccess(String content) {
                // Two events are logged for each successful reply, before the body is checked.
                Mofang.onEvent(context, "post_comments", "评分");
                Mofang.onEvent(context, "post_comments", "写评论内容");
                if (content != null) {
                    try {
                        JSONObject jsonObject = parseJson(content);
                        if (jsonObject == null) {
                            listener.onSuccess(null);
                        } else if(isOperateSuccess(jsonObject)){
                            Bundle b = new Bundle();
                            b.putString(listener.RESULT_KEY_MSG, "发表成功");
                            listener.onSuccess(b);
                        } else {
                            listener.onFailure(parseMessage(jsonObject));
                        }
                    } catch (JSONException e) {
                        listener.onSuccess(null);
                        e.printStackTrace();
                    }
                } else {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                listener.onError(OnCommentOperateListener.ERROR_CODE_NET);
            }
        });
    }

    /**
     * 解析json数据
     *
     * @throws JSONException
     */
    private static JSONObject parseJson(String content) throws JSONException {
        // Returns null unless JsonTypeUtils.isJsonObject accepts the text; callers treat null as
        // success with no bundle.
        if (content == null || content.isEmpty() || !JsonTypeUtils.isJsonObject(content)) {
            return null;
        }
        return new JSONObject(content);
    }

    /**
     * 解析结果
     *
     * @param keys       需要解析的key名称
     * @param jsonObject 服务器返回的结果
     * @return bundle 解析后的数据
     */
    private static Bundle parseResultBundle(String[] keys, JSONObject jsonObject) {
        // Copies each named key as a string. Null names are skipped, and absent keys become empty
        // strings through optString.
        if (keys == null || keys.length == 0 || jsonObject == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            bundle.putString(key, jsonObject.optString(key));
        }
        return bundle;
    }

    /**
     * 解析错误消息
     */
    private static String parseMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        // An absent message field gives an empty string.
        return jsonObject.optString("message");
    }

    /**
     * 是否操作成功
     *
     * @return
     */
    private static boolean isOperateSuccess(JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject != null) {
            // A missing code gives 0 from optInt, so only an explicit 1 counts as success.
            int code = jsonObject.optInt("code");
            if (code == 1) {
                result = true;
            }
        }
        return result;
    }


    private static void postHttp(Context context, String url, RequestParams params, boolean
            isLogined, AsyncHttpResponseHandler handler) {
        // An empty url returns without sending, so neither the handler nor the caller's listener
        // is called.
        if (url == null || url.isEmpty()) {
            return;
        }
        HashMap<String, String> header = new HashMap<String, String>();
        // A logged-in post sends the account's session id as a cookie. An anonymous post, or a
        // login with no account found, sends session id 0.
        if (isLogined) {
            Account account = AccountUtils.getLoginAccount(context);
            if (account != null) {
                header.put("Cookie", "common_session_id=" + account.getSessionId());
            } else {
                header.put("Cookie", "common_session_id=0");
            }

        } else {
            header.put("Cookie", "common_session_id=0");

        }
        AsyncHttpClient.getHttpClientInstance().post(url, header, params, null, handler);
    }
}
