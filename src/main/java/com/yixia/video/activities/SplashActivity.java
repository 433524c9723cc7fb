/*
 * Decides where the app goes after the splash screen. onCreate closes at once if the home screen
 * exists, creates a launcher shortcut once, then compares the stored version code with the
 * application's. A newer build shows the help guide after two seconds and goes on through
 * onActivityResult; otherwise the next screen opens after two seconds.
 */
package com.yixia.video.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.video.utils.GlobalUtil;
import com.yixia.video.utils.Utils;
import com.yixia.videoeditor.nyx.R;

public class SplashActivity extends YixiaBaseActivity {
	private final int WELCOME_GUID = 0;
	private long delayTime;
	private Handler homeHandler;
	private Handler guideHandler;
	private static SplashActivity splashActivity;
	private static AlertDialog.Builder updateAlertDialog;
	private static String updateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the base onCreate fills videoApplication, which the version check below
		// reads.
		super.onCreate(savedInstanceState);
		splashActivity = this;
		setContentView(R.layout.splash);
		// A live home screen means the app is already running, so no routing is done.
		if (HomeActivity.homeActivity != null) {
			finish();
			return;
		}
		if (!Utils.getSharePreferenceBoolean(this,
				User.TOKEN.USERINFO.toString(), User.TOKEN.SHORTCUT.toString())
				&& !GlobalUtil.shortcutExists(this, getPackageName())) {// 判断是否已经创建了快捷方式
			// The flag is stored before the shortcut is made, so creation is not tried again on
			// later launches even if it fails.
			Utils.putSharePreference(splashActivity,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.SHORTCUT.toString(), true);
			// 创建快捷方式
			Intent shortcutIntent = new Intent(this, SplashActivity.class);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			GlobalUtil.createShortCut(splashActivity, shortcutIntent);
		}

		int versionCode = Utils.getSharePreferenceInt(this,
				User.TOKEN.WELCOME_GUID.toString(),
				User.TOKEN.WELCOME_GUID.toString());
		// Example: stored 5 and running 6 stores 6 and shows the guide; the next launch sees 6 > 6
		// false and waits two seconds instead.
		if (videoApplication.versionCode > versionCode) {
			Utils.putSharePreference(this, User.TOKEN.WELCOME_GUID.toString(),
					User.TOKEN.WELCOME_GUID.toString(),
					videoApplication.versionCode);
			// Zero so that toHome, called when the guide returns, opens the next screen at once.
			delayTime = 0;
			this.guideHandler = new Handler(this.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					startActivityForResult(new Intent(SplashActivity.this,
							HelpActivity.class), WELCOME_GUID);
				}
			};
			this.guideHandler.sendEmptyMessageDelayed(WELCOME_GUID, 2000);
		} else {
			delayTime = 2000;
			toHome();
		}
	}

	public void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		if (!videoApplication.isAlreadyInit) {
			videoApplication.initApplication();
			videoApplication.initApplication2();
		}
	}

	public void toHome() {
		this.homeHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				goToHomeActivity();
			}

		};
		this.homeHandler.sendEmptyMessageDelayed(0, delayTime);
	}

	@Override
	public void onBackPressed() {
		// back is ignored on the splash screen
	}

	private void goToHomeActivity() {
		// Only a user whose status is LOGIN_SUCCESS goes home; with no user or any other status
		// the setup screen opens.
		if (videoApplication.user != null && videoApplication.user.status == SettingNameAndHeaderActivity.LOGIN_SUCCESS) {
			Utils.startHomeActivity(this);
		} else {
			startActivity(new Intent(this, SettingNameAndHeaderActivity.class));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The guide's result code is ignored; only its request code leads on.
		if (requestCode == WELCOME_GUID) {
			toHome();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		splashActivity = null;
		super.finish();
	}
}
