/*
 * Formats today's date in the default time zone as yyyyMMdd, eight digits.
 */
package cn.eoe.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** 当前日期，如20131005，可用作文件名的一部分 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
