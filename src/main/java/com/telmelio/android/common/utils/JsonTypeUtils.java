/*
 * Classifies a JSON string by its first non-whitespace character alone: '{' gives JSON_OBJECT, '['
 * gives JSON_ARRAY, and anything else, including null or blank text, gives JSON_ERROR.
 * isJsonObject and isJsonArray turn that result into a boolean.
 */
package com.telmelio.android.common.utils;

/**
 * @Description 判断json类型
 */
public class JsonTypeUtils {
	
	/**
	 * json类型
	 */
	public enum JSON_TYPE {
		JSON_OBJECT ,
		JSON_ARRAY,
		JSON_ERROR
	}
	
	/**
	 * 判断json字符串类型
	 * @param json
	 * @return
	 */
	public static JSON_TYPE getJsonType(String json) {
		JSON_TYPE jsonType = JSON_TYPE.JSON_ERROR;
		if (json == null || json.trim().length() == 0) {
			jsonType = JSON_TYPE.JSON_ERROR;
		} else {
			// Trimming first means "  [1]" is read as '['. The rest of the string is never
			// checked, so "{oops" still reports JSON_OBJECT.
			char[] strChar = json.trim().substring(0, 1).toCharArray();
			char firstChar = strChar[0];
			if (firstChar == '{') {
				jsonType = JSON_TYPE.JSON_OBJECT;
			} else if (firstChar == '[') {
				jsonType = JSON_TYPE.JSON_ARRAY;
			} else {
				jsonType = JSON_TYPE.JSON_ERROR;
			}
		}
		return jsonType;
	}
	
	/**
	 * json字符串是否为jsonobject
	 * @param json
	 * @return
	 */
	public static boolean isJsonObject(String json) {
		boolean isJsonObject = false;
		JSON_TYPE json_type = getJsonType(json);
		switch (json_type) {
		case JSON_OBJECT:
			isJsonObject = true;
			break;
		case JSON_ARRAY:
			isJsonObject = false;
			break;
		case JSON_ERROR:
			isJsonObject = false;
			break;
		default:
			isJsonObject = false;
			break;
		}
		return isJsonObject;
	}
	
	/**
	 * json字符串是否为jsonarray
	 * @param json
	 * @return
	 */
	public static boolean isJsonArray(String json) {
		boolean isJsonArray = false;
		JSON_TYPE json_type = getJsonType(json);
		switch (json_type) {
		case JSON_OBJECT:
			isJsonArray = false;
			break;
		case JSON_ARRAY:
			isJsonArray = true;
			break;
		case JSON_ERROR:
			isJsonArray = false;
			break;
		default:
			isJsonArray = false;
			break;
		}
		return isJsonArray;
	}
}
