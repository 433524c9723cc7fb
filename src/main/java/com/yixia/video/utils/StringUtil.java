/*
 * Null-tolerant string helpers: emptiness tests, trimming, and counts of Chinese ideographs and of
 * ASCII letters, where null counts as zero.
 */
package com.yixia.video.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** null 或长度为 0 **/
	public static boolean isEmpty(String str) {
		// Whitespace is not empty here, so " " counts as non-empty until strip is applied.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 去掉首尾空白，null 返回 null
	 */
	public static String strip(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * 汉字个数 (CJK 统一汉字 \u4e00-\u9fa5)
	 */
	public static int getChineseCharCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Only this range counts, so "a中b1" gives 1 here and 2 in getEnglishCount; the
				// digit counts in neither.
				if (c >= '\u4e00' && c <= '\u9fa5') {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 英文字母个数 (a-z, A-Z)。数字、符号等既不算汉字也不算英文。
	 */
	public static int getEnglishCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
					count++;
				}
			}
		}
		return count;
	}
}
