/*
 * Holds static counter ids and the markets that skip auto update. It also lets an online map
 * replace Interface's URL fields by name. setUrlConfigMap looks up each key as a public field of
 * Interface by reflection. For a static String field with a non-empty value, it stores that value
 * after passing it through Mofang.getServerUrl.
 */
package com.telmelio.android.common.config;

import com.velrelin.android.basic.Mofang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 计数器 id、过滤渠道，以及按字段名替换 Interface 地址的在线配置。
 */
public class Config {

    /* 计数器 id，由 TelmeLioApplication 赋值 */
    public static int COUNT_RECOMMENED;
    public static int COUNT_TOPIC;
    public static int COUNT_TOPIC_LIST;
    public static int COUNT_APP_TERMINAL;
    public static int COUNT_APP_CMT_LIST;
    public static int COUNT_APP_CMT;
    public static int COUNT_SORT;
    public static int COUNT_WEEK_BEST;
    public static int COUNT_INTERNAL_HOT;
    public static int COUNT_EXTERNAL_HOT;
    public static int COUNT_CATEGORY_SORT;
    public static int COUNT_GIFT;
    public static int COUNT_OPEN_TEST;
    public static int COUNT_GIFT_TERMINAL;
    public static int COUNT_INFORMATION;
    public static int COUNT_ARTICL_TERMINAL;
    public static int COUNT_ARTICL_CMT_LIST;
    public static int COUNT_ARTICLE_CMT;
    public static int COUNT_PERSONAL;
    public static int COUNT_MY_GIFT;
    public static int COUNT_MY_ATTENTION;
    public static int COUNT_APP_RECOMMENED;
    public static int COUNT_SETTING;
    public static int COUNT_SEARCH;
    public static int COUNT_TD_CODE;

    /**
     * 不做自动更新的渠道
     */
    public static List<String> filtMarkets = new ArrayList<String>();

    /**
     * 用配置中的地址替换 Interface 中同名字段，例如 {"APP_COUNTER":"http://..."}。
     */
    public static void setUrlConfigMap(Map<String, String> urlConfigMap) {
        // A null map leaves every address as it is.
        if (urlConfigMap == null) {
            return;
        }
        for (Map.Entry<String, String> entry : urlConfigMap.entrySet()) {
            try {
                // getField finds only public fields, so a private or misspelled name lands in
                // NoSuchFieldException and that entry is skipped.
                Field field = Interface.class.getField(entry.getKey());
                // Instance fields, non-String fields and null or empty values are skipped, so an
                // entry like {"APP_COUNTER":""} keeps the built-in address.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && entry.getValue() != null && entry.getValue().length() > 0) {
                    field.set(null, Mofang.getServerUrl(entry.getValue()));
                }
            } catch (NoSuchFieldException e) {
                // 不认识的键留给其他模块
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
