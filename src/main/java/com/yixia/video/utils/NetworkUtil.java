package com.yixia.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有已连接的网络 **/
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 Wi-Fi **/
	public static boolean isWifiNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The mobile network type (TelephonyManager.NETWORK_TYPE_*: 1 GPRS, 2 EDGE, 3 UMTS, 4 CDMA,
	 * 5 and 6 EVDO, 8 HSDPA, 10 HSPA, ...) of the active connection, as
	 * NetEventReceive.setNetworkStatus maps it. -1 when the connection is not mobile (Wi-Fi) or
	 * unknown, so Wi-Fi takes the default branch there and gives no not-Wi-Fi hint.
	 */
	public static int getNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()
				|| info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return -1;
		}
		return info.getSubtype();
	}
}
