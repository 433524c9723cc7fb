package com.yixia.video.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * @param millis 毫秒
	 * @param pattern 例如 "yyyy-MM-dd HH:mm"
	 */
	public static String format(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
