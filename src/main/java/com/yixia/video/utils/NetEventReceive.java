/*
 * Broadcast receiver that tracks connectivity changes. It records them in the static isConnect
 * flag and in the application's networkType, and shows a hint or an error message. The receiver
 * does nothing until HomeActivity.homeActivity is set. A separate static method maps the current
 * mobile network type to a status value and pushes it to a given UtilityAdapter.
 */
package com.yixia.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.yixia.video.activities.HomeActivity;
import com.yixia.video.application.VideoApplication;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

/**
 * 网络监听类
 * 
 */
public class NetEventReceive extends BroadcastReceiver {
	/** 网络状态 **/
	public static boolean isConnect = false;
	private boolean isToast;
	private VideoApplication videoApplication;
	private UtilityAdapter utilityAdapter;

	@Override
	public void onReceive(Context context, Intent intent) {
		videoApplication = VideoApplication.getInstance();
		// Nothing is updated while HomeActivity.homeActivity is null, so isConnect and
		// networkType keep their previous values.
		if (HomeActivity.homeActivity == null) {
			return;
		}
		YixiaLog.systemErr("network change ...");
		if (NetworkUtil.isNetworkAvailable(context)) {
			isConnect = true;
			videoApplication.networkType = NetworkUtil
					.getNetwork(videoApplication);
			
			// The not_wifi_hint toast appears when either the isNetwork or the isNetworkUpload
			// flag is false and getNetwork did not return -1.
			if ((!videoApplication.isNetwork
					|| !videoApplication.isNetworkUpload)
					&& videoApplication.networkType != -1) {
				DialogUtil.toast(videoApplication,R.string.not_wifi_hint);
			}
		} else {
			// -2 marks no connection, a value distinct from the -1 that the branch above checks.
			videoApplication.networkType = -2;
			isConnect = false;
			if (!isToast) {
				VideoApplication.getInstance().networkErrorMsg();
			}
		}
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	/**
	 * Maps the network type. GPRS and EDGE map to the GPRS status. HSDPA, UMTS, HSPA, CDMA, EVDO_0
	 * and EVDO_A map to 3G. Any other value maps to WiFi, and no available network maps to NONE.
	 * For example, NETWORK_TYPE_UMTS sends EXTVALUE_NETWORKSTATUS_3G; the key argument is always
	 * empty.
	 */
	public static void setNetworkStatus(final Context context,UtilityAdapter utilityAdapter){
		if(NetworkUtil.isNetworkAvailable(context)){
			switch (NetworkUtil.getNetwork(context)) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_GPRS);
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_3G);
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_3G);
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_3G);
				break;
			default:
				utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_WIFI);
				break;
			}
		}else{
			utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_NETWORKSTATUS, "", UtilityAdapter.EXTVALUE_NETWORKSTATUS_NONE);
		}
	}
}
