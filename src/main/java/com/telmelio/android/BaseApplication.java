/*
 * Sets up process-wide state when the application starts. onCreate first refreshes the app config
 * and opens the database. It then copies the package, version, screen, schema, storage-name and
 * channel values held by CommonApplication into static Env fields. Finally it sets the default
 * HTTP headers and starts the Mofang statistics library. Env and CacheManager share a single
 * database helper.
 */
package com.telmelio.android;

import cn.com.pcgroup.android.framework.browser.CommonApplication;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.android.framework.db.DBHelper;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.URIUtils;
import com.telmelio.android.common.utils.UpdateOnlineUtils;

import java.util.HashMap;

/**
 * Base application class that initializes app-wide settings.
 */
public class BaseApplication extends CommonApplication {

    private static final String UPDATE_APP_TABLE_SQL = "DROP TABLE IF EXISTS " +
            " ALTER TABLE 表名 ADD channnelName TEXT ;";

    /**
     * Creation SQL handed to DBHelper in initDataBase: six CREATE TABLE IF NOT EXISTS statements
     * joined by semicolons in one string, so running it again leaves existing tables as they are.
     */
    private static final String INIT_APP_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + "search_history_table" + " (" + "    name TEXT" + ");"
            + "CREATE TABLE IF NOT EXISTS " + "my_gift_table" + " ("
            + "    id NVARCHAR(255) PRIMARY KEY," + "    image NVARCHAR(255),"
            + "    title NVARCHAR(255)," + "    typeId INT,"
            + "    typeName NVARCHAR(255)," + "    timeRange NVARCHAR(255),"
            + "    expired INT," + "    status INT,"
            + "    cardCode NVARCHAR(255)," + "    recordBookId NVARCHAR(255),"
            + "    gameBookId NVARCHAR(255)" + ");"
            + "CREATE TABLE IF NOT EXISTS " + "my_focus_table" + " ("
            + "    gameId NVARCHAR(255)" + ");"
            + "CREATE TABLE IF NOT EXISTS " + "book_gift_sync_table" + " ("
            + "    id NVARCHAR(255) PRIMARY KEY," + "    status INTEGER,"
            + "    cardCode NVARCHAR(255)" + ");"
            + "CREATE TABLE IF NOT EXISTS " + "book_gif_table " + " ("
            + "   id INTEGER PRIMARY KEY," + "   giftId NVARCHAR(255)" + ");"
            + "CREATE TABLE IF NOT EXISTS " + "support_comment" + "("
            + "   id INTEGER PRIMARY KEY," + "    commentId NVARCHAR(255),"
            + "    createTime NVARCHAR(255)" + ")";

    @Override
    public void onCreate() {
        // The base class runs first; the inherited fields copied below (screenWidth, packageName,
        // schema and the rest) are read only after it returns.
        super.onCreate();

        /* Update app config params. */
        UpdateOnlineUtils.updateAppCfg(this);

        /* Init database. */
        initDataBase();

        /* Get app params. */
        getAppParams();

        /* Get screen params. */
        getScreenParams();

        /* Init additional http headers. */
        initAdditionalHttpHeaders();

        /* Init URIUtils. */
        initProtocol();

        /* Init other params. */
        initOther();

        /* Init read state. */
        initReadState();
    }

    /**
     * Public static hook with an empty body, called as the last step of onCreate; it sets nothing.
     */
    public static void initReadState() {
    }

    /**
     * INIT_APP_TABLE_SQL is passed as the creation script and the fifth argument as null; the
     * helper must be built here before Env.dbHelper or CacheManager.dbHelper can be used.
     */
    private void initDataBase() {
        // Database version 100 in "telmelio.db"; CacheManager uses the same helper instance.
        Env.dbHelper = new DBHelper(this, 100, "telmelio.db", INIT_APP_TABLE_SQL,
                null);
        CacheManager.dbHelper = Env.dbHelper;
    }

    private void getScreenParams() {
        Env.screenWidth = screenWidth;
        Env.screenHeight = screenHeight;
        Env.density = density;
        // Thumbnail size is derived from the screen width alone, as a 4:3 box: a 720-pixel-wide
        // screen gives a width of 240 and a height of 180.
        Env.IMAGE_WIDTH_SIZE = Env.screenWidth / 3;
        Env.IMGAE_HEIGHT_SIZE = Env.screenWidth / 4;
        Env.statusBarHeight = statusBarHeight;
    }

    private void getAppParams() {
        Env.packageName = packageName;
        Env.versionCode = versionCode;
        Env.versionName = versionName;
    }

    private void initAdditionalHttpHeaders() {
        // Each call replaces the map with a new one holding only the gzip Accept-Encoding entry.
        Env.additionalHttpHeaders = new HashMap<String, String>();
        Env.additionalHttpHeaders.put("Accept-Encoding", "gzip");
    }

    /**
     * Env.schema is assigned before URIUtils.init is called.
     */
    private void initProtocol() {
        Env.schema = schema;
        URIUtils.init();
    }

    private void initOther() {
        Env.sdName = sdName;
        Env.installChannel = installChannel;
        // 初始化mofang统计
        Mofang.init(this);
        // The device id is read only after Mofang.init(this) has run, and is kept in
        // Env.mofangDevId.
        Env.mofangDevId = Mofang.getDevId(this);
    }

}
