/*
 * Shows the app name, and "V" plus the version name, in two text views. The title bar shows the
 * about title, has a back button on the left that closes the screen, and hides its right button.
 */
package com.yixia.video.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.nyx.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends YixiaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setupViews();
		mTitleTextView.setText(R.string.setting_about_text);
		mTitleLeftImageButton.setImageResource(R.drawable.back_icon);
		mTitleLeftImageButton.setVisibility(View.VISIBLE);
		mTitleLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one.
				finish();
			}
		});
		mTitleRightImageButton.setVisibility(View.GONE);

		((TextView) findViewById(R.id.textview)).setText(R.string.app_name);
		// versionName is read from the package by VideoApplication.getVersionCode().
		((TextView) findViewById(R.id.textview2)).setText("V" + videoApplication.versionName);
	}
}
