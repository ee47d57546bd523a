/*
 * Blank-string check in which whitespace-only input counts as empty.
 */
package net.oschina.app.common;

public class StringUtils {

	/** 为null、空串或只有空白字符时返回true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
