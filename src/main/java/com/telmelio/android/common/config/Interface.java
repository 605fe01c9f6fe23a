/*
 * Static String endpoints, each built as BASE plus a path. The fields are public and non-final so
 * that Config.setUrlConfigMap can replace any of them by field name at run time. Code should read
 * a field each time it builds a request rather than keep a copy, or it will miss a later override.
 */
package com.telmelio.android.common.config;

import com.velrelin.android.basic.Mofang;

/**
 * 接口地址。app.config 和在线配置可按字段名替换（Config.setUrlConfigMap）。
 */
public class Interface {

    /**
     * Being private, BASE is invisible to getField, so online config cannot replace it; only the
     * public fields built from it can be overridden, one by one.
     */
    private static final String BASE = Mofang.getServerUrl("http://game.games-site.example/sy/");

    /* 推荐 */
    public static String RECOMMENED_FOCUS_AND_SPECIAL = BASE + "recommend/focusAndSpecial";
    /**
     * Each path is appended to BASE once, when the class loads. An override replaces the whole
     * URL, so the new value must carry its own host and path.
     */
    public static String RECOMMENED_GAME_LIST = BASE + "recommend/games";
    public static String SPECIAL_LIST = BASE + "special/list";
    public static String SPECIAL_DETAIL = BASE + "special/detail";

    /* 游戏终端 */
    public static String APP_TERMINAL = BASE + "app/terminal";
    public static String APP_TERMINAL_SHOT = BASE + "app/screenshots";
    public static String APP_TERMINAL_OPEN_TEST = BASE + "app/openTests";
    public static String APP_TERMINAL_COMMENT_GET_SCORE = BASE + "app/score";
    public static String APP_TERMINAL_WRITE_GAME_SCORE = BASE + "app/writeScore";
    public static String APP_TERMINAL_SUPPORT_COMMENT = BASE + "comment/support";
    /** 分享链接前缀，后接 id + ".html" */
    public static String APP_TERMINAL_SHARE_TO_WEIXIN = BASE + "share/game/";
    public static String APP_GUESS_GAMES = BASE + "app/guess";
    /**
     * APP_COUNTER is the key used as the example in Config.setUrlConfigMap. An override value goes
     * through Mofang.getServerUrl, just as BASE does.
     */
    public static String APP_COUNTER = BASE + "counter";

    /* 评论 */
    public static String ARTICLE_COMMENTS_LIST = BASE + "comment/list";
    public static String ARTICLE_WRITE_COMMENT = BASE + "comment/write";

    /* 礼包 */
    public static String GIFT_LIST = BASE + "gift/list";
    public static String GIFT_TERMINAL = BASE + "gift/terminal";
    public static String GIFT_OPEN_TEST = BASE + "gift/openTests";
    public static String GIFT_LOGIN_SUCCESS_SYNC = BASE + "gift/loginSync";
    public static String GIFT_RECORD_BOOK_GIFT = BASE + "gift/book";
    public static String GIFT_OBTAIN_GIFT = BASE + "gift/obtain";
    public static String GIFT_RECORD_RENEW_GIFT = BASE + "gift/renew";

    /* 搜索 */
    public static String SERACH_HOT = BASE + "search/hot";
    /**
     * SEARCH_GAME and SEARCH_GIFT carry no query suffix, unlike SEARCH_ARTICLE, which ends in
     * "?query=" so the encoded query can be appended.
     */
    public static String SEARCH_GAME = BASE + "search/games";
    public static String SEARCH_GIFT = BASE + "search/gifts";
    /** 后接整段编码后的查询串 */
    public static String SEARCH_ARTICLE = BASE + "search/articles?query=";

    /* 资讯 */
    public static String INFORMATION_LIST = BASE + "info/list";
    public static String INFORMATION_FOCUS = BASE + "info/focus";
    /** 后接文章 id */
    public static String INFORMATION_ARTICLE = BASE + "info/article/";
    public static String WEB_COUNT_ARTICLE = BASE + "info/count";

    /* 排行与分类 */
    public static String CATEGORY_GAME_LIST = BASE + "category/games";
    public static String CATEGORY_TYPE_LIST = BASE + "category/types";
    public static String CATEGORY_TYPE_DETAIL = BASE + "category/detail";

    /* 个人 */
    public static String PERSONAL_RECOMMEND_APP = BASE + "personal/recommendApps";
    public static String PERSONAL_MY_GIFT = BASE + "personal/myGifts";
    public static String PERSONAL_MY_FOCUS = BASE + "personal/myFocus";
    public static String PERSONAL_HAS_GIFT = BASE + "personal/hasGift";
    public static String PERSONAL_GAME_UPDATE = BASE + "personal/gameUpdate";

    /* 通行证 */
    public static String PERSONAL_ACCOUNT_LOGIN = BASE + "passport/login";
    /** 头像地址的前缀，后接按 id 分段的路径 */
    public static String PERSONAL_ACCOUNT_GET_USER_PHOTO = BASE + "passport/face";
    public static String PERSONAL_ACCOUNT_GET_USER_NICK_NAME = BASE + "passport/nickName";
    public static String PERSONAL_ACCOUNT_CHECK_BIND = BASE + "passport/checkBind";
    public static String PERSONAL_ACCOUNT_QUICK_BIND = BASE + "passport/quickBind";
    public static String PERSONAL_ACCOUNT_UPLOAD_HEAD = BASE + "passport/uploadHead";

    /* 皮肤 */
    public static String SKIN_CONFIG = BASE + "skin/config";
}
