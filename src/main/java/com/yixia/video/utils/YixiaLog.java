/*
 * A static switch for debug output: systemErr prints to standard error only after setLog(true) and
 * until setLog(false).
 */
package com.yixia.video.utils;

/**
 * 日志开关。默认关闭，GetNewVersionTask 在调试版本上打开。
 */
public class YixiaLog {

	private static boolean isLog = false;

	public static void setLog(boolean log) {
		isLog = log;
	}

	public static boolean getIsLog() {
		return isLog;
	}

	/** 日志打开时输出到 System.err **/
	public static void systemErr(String msg) {
		if (isLog) {
			System.err.println(msg);
		}
	}
}
