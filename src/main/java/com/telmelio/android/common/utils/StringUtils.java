package com.telmelio.android.common.utils;

public class StringUtils {

	/**
	 * 全角转半角: full-width forms (U+FF01 to U+FF5E) and the ideographic space become their ASCII
	 * counterparts, so mixed text wraps evenly in a TextView.
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

}
