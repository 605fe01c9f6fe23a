package com.telmelio.android.common.model.request;

/**
 * 数据请求参数基类
 *
 */
public abstract class RequestModel {

	/**
	    * 转化为url参数
	    *
	    * @return url参数字符串
	    */
	   public abstract String toUrlString();
	
}
