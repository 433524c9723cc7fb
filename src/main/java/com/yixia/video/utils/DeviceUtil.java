/*
 * Gathers device facts: screen size, density and resolution from the given context's display
 * metrics, model, maker and OS version from Build, a phone or pad label from the application's
 * screen layout, and an identifier. getDeviceId asks getIMEI first and falls back to getAndroidId;
 * both turn a null into "", so the identifier is never null.
 */
package com.yixia.video.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.yixia.video.application.VideoApplication;

/**
 * 设备信息
 */
public class DeviceUtil {

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** 屏幕宽 (px)，随横竖屏变化 **/
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高 (px) **/
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getScreenDensityDpi(Context context) {
		return getDisplayMetrics(context).densityDpi;
	}

	/** 分辨率，例如 "480x800" **/
	public static String getResolution(Context context) {
		// Both sides follow the current orientation, so the same device gives "480x800" upright
		// and "800x480" on its side.
		return getScreenWidth(context) + "x" + getScreenHeight(context);
	}

	/**
	 * IMEI from the telephony service; "" when the device has none or the app may not read it.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// A missing telephony service, a device without an IMEI and a refused permission all end
		// here as "".
		return imei == null ? "" : imei;
	}

	/** 设备唯一标识：IMEI，没有时用 Android ID **/
	public static String getDeviceId(Context context) {
		String id = getIMEI(context);
		// The result is "" only when neither id is available.
		if (id.length() == 0) {
			id = getAndroidId(context);
		}
		return id;
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/** "pad" for a large or bigger screen, else "phone" **/
	public static String getDeviceType() {
		// The mask keeps just the size bits; the size constants rise from small to xlarge, so
		// xlarge also counts as pad.
		int size = VideoApplication.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}
}
