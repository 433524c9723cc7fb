/*
 * Shows the network settings screen, where each checkbox is checked when the matching
 * videoApplication flag (isNetwork, isNetworkUpload) is false. The right title button writes the
 * inverted checkbox states back to videoApplication, persists them through Utils and closes; the
 * left button closes without saving. Feedback, update-check and about actions are wired through
 * view handler methods. finish cancels a running update check and clears the static
 * settingActivity reference set in onCreate.
 */
package com.yixia.video.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.yixia.video.utils.GetNewVersionTask;
import com.yixia.video.utils.Utils;
import com.yixia.videoeditor.nyx.R;

public class SettingActivity extends YixiaBaseActivity{
	
	public static boolean isCallAccountManger=false;
	
	public static SettingActivity settingActivity; 
	private CheckBox checkBox,checkBox2;
	
	private GetNewVersionTask getNewVersionTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingActivity=this;
		setContentView(R.layout.setting_activity);
		setupViews();
		checkBox = (CheckBox) this.findViewById(R.id.checkBox);
		// Inverted mapping: a checked box means isNetwork is false, and the save handler applies
		// the same inversion.
		checkBox.setChecked(!videoApplication.isNetwork);
		checkBox2 = (CheckBox) this.findViewById(R.id.checkBox2);
		checkBox2.setChecked(!videoApplication.isNetworkUpload);
		setHeaderTitle();
	}
	private void setHeaderTitle(){

		mTitleTextView.setText(getString(R.string.menu_item_name_settings));
		mTitleLeftImageButton.setImageResource(R.drawable.back_icon);
		mTitleLeftImageButton.setVisibility(View.VISIBLE);
		mTitleLeftImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleRightImageButton.setVisibility(View.VISIBLE);
		mTitleRightImageButton.setImageResource(R.drawable.yes_icon);
		mTitleRightImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are updated in memory and persisted before finish, so leaving any
				// other way keeps the old values.
				videoApplication.isNetwork = !checkBox.isChecked();
				Utils.saveNetworkSetting(v.getContext(), videoApplication.isNetwork);
				videoApplication.isNetworkUpload = !checkBox2.isChecked();
				Utils.saveNetworkUploadSetting(v.getContext(), videoApplication.isNetworkUpload);
				
				finish();
			}
		});
	}

	
	@Override
	public void finish() {
		// Only the latest task is held, since each update-check click replaces getNewVersionTask;
		// cancel(true) also interrupts its background work.
		if(getNewVersionTask!=null && !getNewVersionTask.isCancelled()) {
			getNewVersionTask.cancel(true);
			getNewVersionTask=null;
		}
		settingActivity=null;
		super.finish();
		// Runs after super.finish so the exit uses the left-push animations.
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}
	public  void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		it.setClass(context, cls);
		if (bundle != null) {
			it.putExtras(bundle);
		}
		startActivity(it);
		// Slide-in transition for screens opened through this helper; a null bundle adds no
		// extras.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
	public void onClickFeedback(View v) {
		startActivity(this, FeedbackActivity.class, null);
	}
	
	public void onClickUpdateCheck(View v) {
		getNewVersionTask=new GetNewVersionTask(this, videoApplication, true);
		getNewVersionTask.execute();
	}
	
	
	
	public void onClickAbout(View view) {
		startActivity(this, AboutActivity.class, null);
	}
	
	
	
}
