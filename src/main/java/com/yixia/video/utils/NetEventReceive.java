package com.yixia.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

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
		// isNetworkType keep their previous values.
		if (HomeActivity.homeActivity == null) {
			return;
		}
		YixiaLog.systemErr("network change ...");
		if (NetworkUtil.isNetworkAvailable(context)) {
			isConnect = true;
			videoApplication.isNetworkType = NetworkUtil
					.getNetwork(videoApplication);
			
			// The hint is shown only when a network type was resolved (not -1) and either of the
			// two flags is off.
			if ((!videoApplication.isNetwork
					|| !videoApplication.isNetworkUpload)
					&& videoApplication.isNetworkType != -1) {
				DialogUtil.toast(videoApplication,R.string.not_wifi_hint);
			}
		} else {
			// -2 marks no connection, which is kept apart from -1.
			videoApplication.isNetworkType = -2;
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
	 * Maps the getNetwork result to SetExtData key 5: 0 for no network, 1 for types 1 and 2, 2 for
	 * types 3, 4, 5, 6, 8 and 10, and 3 for any other type.
	 */
	public static void isNetworkType(final Context context,UtilityAdapter utilityAdapter){
		if(NetworkUtil.isNetworkAvailable(context)){
			switch (NetworkUtil.getNetwork(context)) {
			case 1:
			case 2:
				utilityAdapter.SetExtData(5, "", 1);
				break;
			case 8:
			case 3:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 10:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 4:
			case 5:
			case 6:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			default:
				utilityAdapter.SetExtData(5, "", 3);
				break;
			}
		}else{
			utilityAdapter.SetExtData(5, "", 0);
		}
	}
}
