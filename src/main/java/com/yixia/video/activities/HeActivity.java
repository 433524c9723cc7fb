package com.yixia.video.activities;

import android.os.Bundle;

import com.yixia.videoeditor.nyx.R;

/**
 * Another user's page. The layout holds a MyFragment, which reads the extras suid and type "he"
 * from this activity's intent; its back button calls heActivity.onBackPressed().
 */
public class HeActivity extends YixiaBaseActivity {

	public static HeActivity heActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		heActivity = this;
		setContentView(R.layout.he_activity);
	}

	@Override
	protected void onResume() {
		// Pages of other users can be stacked; the one shown is the one the back button closes.
		heActivity = this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (heActivity == this) {
			heActivity = null;
		}
		super.onDestroy();
	}
}
