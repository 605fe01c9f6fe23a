/*
 * Application that fixes the storage name and URI schema in its constructor. After the base
 * start-up sequence it writes per-screen count ids into Config and social-sharing app keys and
 * redirect URLs into MFSnsConfig.
 */
package com.telmelio.android;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.telmelio.android.common.config.Config;

public class TelmeLioApplication extends BaseApplication {

    /**
     * The constructor runs before onCreate, so these two settings are in place ahead of the
     * BaseApplication.onCreate sequence, which copies sdName and schema into Env.
     */
    public TelmeLioApplication() {
        setSdName("telmelio");
        setSchema("mgbabybrowser");
    }

    @Override
    public void onCreate() {
        // Config and MFSnsConfig are written only after the whole base sequence has finished.
        super.onCreate();
        initCountIds();
        initKeys();

    }

    /**
     * 初始化统计计数id
     */
    private void initCountIds() {
        // Twenty-five distinct fixed ids, one per screen or feature field in Config; editing a
        // number changes only the id stored for that field.
        Config.COUNT_RECOMMENED = 5140;
        Config.COUNT_TOPIC = 5161;
        Config.COUNT_TOPIC_LIST = 5162;
        Config.COUNT_APP_TERMINAL = 5163;
        Config.COUNT_APP_CMT_LIST = 5164;
        Config.COUNT_APP_CMT = 5165;
        Config.COUNT_SORT = 5141;
        Config.COUNT_WEEK_BEST = 5148;
        Config.COUNT_INTERNAL_HOT = 5149;
        Config.COUNT_EXTERNAL_HOT = 5150;
        Config.COUNT_CATEGORY_SORT = 5151;
        Config.COUNT_GIFT = 5142;
        Config.COUNT_OPEN_TEST = 5166;
        Config.COUNT_GIFT_TERMINAL = 5167;
        Config.COUNT_INFORMATION = 5143;
        Config.COUNT_ARTICL_TERMINAL = 5168;
        Config.COUNT_ARTICL_CMT_LIST = 5169;
        Config.COUNT_ARTICLE_CMT = 5170;
        Config.COUNT_PERSONAL = 5144;
        Config.COUNT_MY_GIFT = 5171;
        Config.COUNT_MY_ATTENTION = 5172;
        Config.COUNT_APP_RECOMMENED = 5173;
        Config.COUNT_SETTING = 5174;
        Config.COUNT_SEARCH = 5145;
        Config.COUNT_TD_CODE = 5146;
    }

    /**
     * 授权key
     */
    private void initKeys() {
        // sina设置
        MFSnsConfig.CONSUMER_KEY_SINA = "YOUR_SINA_APP_KEY";
        // Each platform gets an app key and a redirect URL in static MFSnsConfig fields; Tencent
        // and QZone share the same redirect value, and WeChat gets only an app id.
        MFSnsConfig.CONSUMER_REDIRECT_URL_SINA = "https://api.weibo.com/oauth2/default.html";
        // 腾讯微博设置
        MFSnsConfig.CONSUMER_KEY_TECENT = "YOUR_TENCENT_APP_KEY";
        MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT = "http://www.games.example";
        // QQ空间
        MFSnsConfig.CONSUMER_KEY_QZONE = "YOUR_QZONE_APP_KEY";
        MFSnsConfig.CONSUMER_REDIRECT_URL_QZONE = "http://www.games.example";
        //微信key
        MFSnsConfig.CONSUMER_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    }

}
