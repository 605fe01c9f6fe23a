/*
 * Tab titles that double as the sort-type keys compared in CategoryGameListFragment.
 */
package com.telmelio.android.sort;

/**
 * 游戏列表排序类型
 * 
 */
public class CategoryGameType {

	public static final String POPULAR = "一周";
	public static final String WEEK = "人气";
}
