/*
 * Converts and compares date strings with SimpleDateFormat, creating a new formatter on each call.
 */
package org.pribenor.yueyi.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static Date parse(String value, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
		// into the next year.
		format.setLenient(false);
		return format.parse(value);
	}

	/**
	 * 把时间选择显示的"yy-MM-dd HH:mm"转为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getFullTimeFromShort(String shortTime) throws ParseException {
		// SimpleDateFormat reads a two-digit year into the century that places it within 80 years
		// before and 20 years after now.
		return getDateFormat(shortTime, "yy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getDateFormat(String value, String fromPattern, String toPattern) throws ParseException {
		return new SimpleDateFormat(toPattern).format(parse(value, fromPattern));
	}

	/**
	 * 比较两个yyyy-MM-dd日期：a晚于b为1，同一天为0，早于b为-1
	 */
	public static int compare(String a, String b) throws ParseException {
		// signum reduces compareTo's result to exactly -1, 0 or 1; an unparsable input throws
		// ParseException.
		return Integer.signum(parse(a, "yyyy-MM-dd").compareTo(parse(b, "yyyy-MM-dd")));
	}
}
