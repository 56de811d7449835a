/*
 * Replacement for AndBase's AbStrUtil: only the string check the app calls.
 */
package com.ab.util;

public class AbStrUtil {

	/**
	 * True when the string is null or holds only white space.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
