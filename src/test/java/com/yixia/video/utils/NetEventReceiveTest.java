package com.yixia.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.yixia.video.activities.HomeActivity;
import com.yixia.video.activities.ServerTestBase;
import com.yixia.videoeditor.nyx.R;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetEventReceiveTest extends ServerTestBase {

	private ActivityController<HomeActivity> home;

	@After
	public void closeHome() {
		if (home != null) home.pause().stop().destroy();
	}

	/** Home open, its lists loaded (no task of the app running) **/
	private void openHome() throws Exception {
		signIn(reg("viewer"));
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		ShadowToast.reset();
	}

	/** the network becomes info (null: none) and the system announces the change **/
	private void switchTo(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkInfo connected(int type, int subtype) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void mobileNetworkGivesHintAndLossGivesError() throws Exception {
		openHome();
		app.isNetwork = false; // settings: no playing over mobile networks
		switchTo(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
		assertEquals(app.getString(R.string.not_wifi_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(NetEventReceive.isConnect);
		assertEquals(TelephonyManager.NETWORK_TYPE_UMTS, app.networkType);

		switchTo(null);
		assertEquals(app.getString(R.string.checknetwork), ShadowToast.getTextOfLatestToast());
		assertFalse(NetEventReceive.isConnect);
		assertEquals(-2, app.networkType);
	}

	@Test
	public void noHintOnWifiOrWhenMobileIsAllowedAndNothingWithoutHome() throws Exception {
		openHome();
		app.isNetwork = app.isNetworkUpload = true;
		switchTo(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals(TelephonyManager.NETWORK_TYPE_EDGE, app.networkType);
		app.isNetworkUpload = false;
		switchTo(connected(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals(-1, app.networkType);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.not_wifi_hint)));

		home.pause().stop().destroy();
		home = null;
		switchTo(null);
		assertEquals(-1, app.networkType);
		assertTrue(NetEventReceive.isConnect);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.checknetwork)));
	}
}
