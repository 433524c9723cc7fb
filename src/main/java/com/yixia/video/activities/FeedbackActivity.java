/*
 * Feedback screen where the user types an idea, ticks any of six numbered checkboxes, or both,
 * then taps the right title button to send them to the server. The tap handler first rebuilds
 * checkText from the boxes, then starts an AsyncTaskPostIdea unless one is already running. The
 * task shows a progress dialog and calls httpService.feedback in the background with device and
 * app details. On success it toasts and closes the screen; otherwise it toasts an error.
 */
package com.yixia.video.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.yixia.video.utils.DeviceUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.videoeditor.nyx.R;

public class FeedbackActivity extends YixiaBaseActivity {

	private EditText mEditIdea;
	private ProgressDialog progressDialog;
	private FeedbackActivity postIdeaActivity;
	/**
	 * Set true in onPreExecute and false in onPostExecute; the click handler checks it, so a
	 * second tap during a request starts no new task.
	 */
	private boolean mIsRequesting = false;

	/**
	 * The order of ids fixes each box's number: index i is reported as i+1, and initCheckBoxs
	 * fills checkBoxs in the same order.
	 */
	private Integer[] ids = { R.id.checkBox, R.id.checkBox2, R.id.checkBox3,
			R.id.checkBox4, R.id.checkBox5, R.id.checkBox6 };
	private CheckBox[] checkBoxs = new CheckBox[ids.length];
	private StringBuffer checkText = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		postIdeaActivity = this;
		mEditIdea = (EditText) findViewById(R.id.edit_idea);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
		setupViews();
		initTitlebar();

		initCheckBoxs();

	}

	/**
	 * 初始化checkbox 复选按钮
	 */
	public void initCheckBoxs() {
		for (int i = 0; i < ids.length; i++) {
			checkBoxs[i] = (CheckBox) findViewById(ids[i]);
		}
	}

	/**
	 * 拼接已选中复选框的序号（从1开始），以逗号分隔
	 */
	public void checkBoxs() {
		// Cleared first so repeated taps do not append to the previous selection; e.g. boxes 1, 3
		// and 4 checked give "1,3,4", and none checked leaves it empty.
		checkText.setLength(0);
		for (int i = 0; i < ids.length; i++) {
			if (checkBoxs[i].isChecked()) {
				if (checkText.length() > 0) {
					checkText.append("," + (i + 1));
				} else {
					checkText.append((i + 1));
				}
			}
		}
	}

	private void initTitlebar() {

		mTitleRightImageButton.setImageResource(R.drawable.yes_icon);
		mTitleRightImageButton.setVisibility(View.VISIBLE);
		mTitleRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBoxs();
				String ideaString = mEditIdea.getText().toString();
				if (ideaString != null && ideaString.length() > 0) {
					if (!mIsRequesting) {
						new AsyncTaskPostIdea().execute(ideaString);
					}
				} else if (checkText.length()>0){
					if (!mIsRequesting) {
						new AsyncTaskPostIdea().execute("");
					}
				}else{
					DialogUtil.toast(FeedbackActivity.this, getString(R.string.feedback_content_not_null));
				}
			}
		});
		mTitleTextView.setText(getString(R.string.setting_feedback_text));
		mTitleLeftImageButton.setVisibility(View.VISIBLE);
		mTitleLeftImageButton.setImageResource(R.drawable.back_icon);
		mTitleLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class AsyncTaskPostIdea extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread inside execute, so mIsRequesting is already true
			// before the click handler returns.
			progressDialog.show();
			mIsRequesting = true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			mIsRequesting = false;
			if (result) {
				// 意见发表成功
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.post_idea_content_send_success),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// 网络不给力或出现错误
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.operation_error), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The OS string is the os resource followed by the SDK version, and the version string
			// is app_name followed by the version resource, each joined with no separator.
			return httpService.feedback(user.token, params[0],
					postIdeaActivity.getString(R.string.os)
							+ DeviceUtil.getSDKVersion(), DeviceUtil
							.getDeviceModel(),
					postIdeaActivity.getString(R.string.app_name)
							+ postIdeaActivity.getString(R.string.version),
					checkText.toString());
		}
	}

}
