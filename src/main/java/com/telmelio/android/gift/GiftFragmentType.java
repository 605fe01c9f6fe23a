package com.telmelio.android.gift;

/**
 *
 * @Title: GiftFragmentType.java
 * @Package com.telmelio.android.gift
 * @Description: 页面类型常量
 * 
 */
public class GiftFragmentType {
	//礼包获取
	public static final String OBTAIN_GIFT = "礼包获取";
	//开服测试
	public static final String OPEN_TEST =  "开服测试";
}
