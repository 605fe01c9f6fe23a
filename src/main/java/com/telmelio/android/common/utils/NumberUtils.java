package com.telmelio.android.common.utils;

import java.util.regex.Pattern;

public class NumberUtils {

	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * True for a plain decimal number such as "12", "-3" or "4.5"; false for null, "" or any other
	 * text.
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

}
