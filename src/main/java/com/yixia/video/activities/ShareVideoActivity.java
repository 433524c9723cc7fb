package com.yixia.video.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.VideoUtil;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

import java.io.File;

/**
 * Last step after the preview: the clip gets a title, its upload starts and Home opens.
 * Extras: guid of the clip, intentType 1 (camera) or 2 (imported), as RecordPreviewActivity sends.
 */
public class ShareVideoActivity extends YixiaBaseActivity {

	private String guid;
	private int intentType;
	private EditText titleEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_video_activity);
		guid = getIntent().getStringExtra("guid");
		intentType = getIntent().getIntExtra("intentType", 1);
		setupViews();
		initTitlebar();

		titleEditText = (EditText) findViewById(R.id.edit_text);
		videoApplication.loadBitmapFromLocal(guid, (ImageView) findViewById(R.id.video_preview));
		// The size is that of the file as it is now, after any trimming in the preview.
		String fileName = Utils.getFileNamebyGuid(guid);
		if (StringUtil.isNotEmpty(fileName)) {
			((TextView) findViewById(R.id.video_size_textview)).setText(
					Formatter.formatFileSize(this, new File(fileName).length()));
		}
	}

	private void initTitlebar() {
		mTitleTextView.setText(R.string.activity_title_share);
		mTitleLeftImageButton.setImageResource(R.drawable.back_icon);
		mTitleLeftImageButton.setVisibility(View.VISIBLE);
		mTitleLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleRightImageButton.setImageResource(R.drawable.yes_icon);
		mTitleRightImageButton.setVisibility(View.VISIBLE);
		mTitleRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * 保存标题，开始上传，回到首页
	 */
	private void share() {
		String title = titleEditText.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			titleEditText.requestFocus();
			DialogUtil.toast(this, R.string.title_not_be_null);
			return;
		}
		// Job operation 9 stores the title; VideoApplication reads it back (operation 8, "title")
		// when the engine reports the upload finished and publishes the video with it.
		VideoApplication.utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_CHANGETITLEANDCOMMIT, title);
		VideoUtil.startUpload(guid);
		// An existing Home is brought back instead of a second one being stacked on it.
		Intent it = new Intent(this, HomeActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
		finish();
	}

	/**
	 * The preview finished when it opened this screen, so back opens it again for the same clip.
	 */
	@Override
	public void onBackPressed() {
		videoApplication.mCurLiveGuid = guid;
		Intent it = new Intent(this, RecordPreviewActivity.class);
		it.putExtra("guid", guid);
		it.putExtra("videoMode", CameraActivity.VIDEO_MODE_RECORD);
		it.putExtra("videoType", intentType == 2 ? RecordPreviewActivity.VIDEO_TYPE_IMPORT
				: RecordPreviewActivity.VIDEO_TYPE_CAMERA);
		startActivity(it);
		finish();
	}
}
