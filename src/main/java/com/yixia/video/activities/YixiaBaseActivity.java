/*
 * Base for the app's activities. onCreate copies the shared application, its HTTP service and
 * current user into fields, and resume and pause report to the analytics agent. Subclasses can
 * call exitHandler for press-twice-to-exit or exitDialog for a confirmation box. Both end in
 * exitApp, which finishes the home and setup screens through their static references, then asks
 * the application to finish.
 */
package com.yixia.video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.video.service.HttpService;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;

public class YixiaBaseActivity extends FragmentActivity {
	protected HttpService httpService;
	protected VideoApplication videoApplication;
	protected User user;

	protected ImageView mTitleRightImageButton;
	protected ImageView mTitleLeftImageButton;

	protected TextView mTitleTextView;
	protected boolean isBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		YixiaLog.systemErr("YixiaBaseActivity oncreate ...");
		// Set before super.onCreate so they are filled before any subclass code runs after its own
		// super call; user is a copy taken at creation and misses later logins.
		videoApplication = VideoApplication.getInstance();
		httpService = videoApplication.httpService;
		user = videoApplication.user;
		MobclickAgent.onError(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Call after setContentView; if the layout lacks one of these ids, that field stays null.
	 */
	protected void setupViews() {
		mTitleTextView = (TextView) findViewById(R.id.page_title_text);
		mTitleLeftImageButton = (ImageView) findViewById(R.id.left_imageview);
		mTitleRightImageButton = (ImageView) findViewById(R.id.right_imageview);

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Built with no explicit looper, so it uses the looper of the thread creating the activity;
	 * its only job is to clear isBack when the exit window ends.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isBack = false;
		}

	};

	protected void exitHandler() {
		// A second press within five seconds cancels the pending reset and exits; otherwise the
		// press arms isBack, shows a toast and schedules the reset for 5000 ms.
		if (isBack) {
			exitHandler.removeMessages(0);
			exitApp();
		} else {
			isBack = true;
			Toast.makeText(videoApplication, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 1000 * 5);
		}
	}

	/**
	 * 退出确认对话框
	 * 
	 * @param context
	 */
	protected void exitDialog(Context context) {
		// Not cancelable, so only the two buttons close it.
		new AlertDialog.Builder(context).setTitle(R.string.exit_app_title).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(R.string.exit_app_message).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitApp();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	private void exitApp() {
		// Each screen is null-checked because it may not be open.
		if (HomeActivity.homeActivity != null) {
			HomeActivity.homeActivity.finish();
		}
		if (SettingNameAndHeaderActivity.settingNameAndHeaderActivity != null) {
			SettingNameAndHeaderActivity.settingNameAndHeaderActivity.finish();
		}
		VideoApplication.getInstance().finishApp();
	}

}
