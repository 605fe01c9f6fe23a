package com.telmelio.android.sort;

/**
 * The tab titles used as type keys, plus two category labels. Callers match these constants with
 * equals, so their text must match SortFragment's titles.
 */
public class SortType {

	public static final String WEEK_HOT = "\u4e00\u5468\u6700\u70ed"/*一周最热*/;
	public static final String WEEK_BEST ="\u4e00\u5468\u6700\u4f73"/*一周最佳*/;
	public static final String IN_HOT =		"\u56fd\u5185\u6700\u70ed"/*国内最热*/;
	public static final String OUT_HOT =		"\u56fd\u5916\u6700\u70ed"/*国外最热*/;
	public static final String CATEGORY ="\u5206\u7c7b\u6392\u884c"/*分类排行*/;
	
	public static final String CATEGORY_POPULAR = "\u4eba\u6c14"/*人气*/;
	public static final String CATEGORY_WEEK =	"\u4e00\u5468"/*一周*/;
	
}
