/*
 * Runs a list screen whose title bar opens a popup for choosing between two sort orders, and whose
 * top-left button opens a popup for importing a local video or starting the camera. A video URI
 * returned to onActivityResult becomes a file path in one of two ways: by cutting the prefix off a
 * file URI, or by querying the content resolver for its MIME type and data column. The path goes
 * to ImportVideoTask, which shows the loading dialog and imports the file on a background thread.
 * On success the task stores the returned guid in the application and opens RecordPreviewActivity.
 * Cancelling the loading dialog cancels a running task.
 */
package com.yixia.video.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.YixiaLog;
import com.yixia.video.views.PopupWindowsExt;
import com.yixia.video.views.ProgressDialogLoading;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PlayingFragment extends BaseListFragment {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; this fragment
	 * uses import_video, record_preview and camera_video.
	 */
	public static final int request_code_import_video = 0;
	public static final int request_code_record_preview = 1;
	public static final int request_code_gps = 3;
	public static final int request_code_finish_app = 4;
	public static final int request_code_login = 5;
	public static final int request_code_camera_video = 6;
	public static final int result_code_system_record = 7;

	/**
	 * One dialog shared by the cancel listener and every ImportVideoTask, which shows it before
	 * the import and dismisses it afterwards.
	 */
	public ProgressDialogLoading progressDialogLoading;
	private LinearLayout layout;
	/**
	 * The most recent import; kept so the dialog's cancel listener can stop it.
	 */
	private ImportVideoTask importVideoTask;

	// 标题排序
	private LinearLayout orderLinearLayout;
	private PopupWindowsExt orderPopupWindow;
	private LinearLayout orderListLinearLayout;

	// 菜单
	private PopupWindowsExt uploadPopupWindow;
	private LinearLayout uploadListLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout field must be set before orderPopup runs, because orderPopup finds the title
		// bar inside it.
		layout = (LinearLayout) View.inflate(getActivity(),
				R.layout.playing, null);
		
		layout.findViewById(R.id.dropdown_imageview).setVisibility(
				View.VISIBLE);
		setFragmentType(PLAYING);
		setupTopViews(layout);

		getTitleTextView().setText(R.string.tab1);
		orderPopup(inflater);
		uploadPopup(inflater);
		progressDialogLoading = new ProgressDialogLoading(getActivity(),
				getString(R.string.video_importing_tips));
		// Cancelling the dialog, for example with the back key, stops the running import with
		// interruption before the dialog closes.
		progressDialogLoading
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (importVideoTask != null
								&& !importVideoTask.isCancelled()) {
							importVideoTask.cancel(true);
						}
						dialog.dismiss();

					}
				});

		// The no-video toast appears only while the home pager is on page index 0, so a refresh of
		// this list from another page stays silent.
		setOnCallShowFooterText(new onCallShowFooterText() {

			@Override
			public void onCallShowFooterText() {
				if (HomeActivity.homeActivity.mPager.getCurrentItem() == 0)
					DialogUtil.toast(videoApplication,
							R.string.no_video_refresh, Toast.LENGTH_LONG);
			}
		});
		return layout;
	}

	/**
	 * Builds the sort popup. The two rows act as a pair: clicking one clears the other's
	 * highlight, highlights itself, sets orderType and reloads through refreshData. The share-time
	 * row starts highlighted.
	 */
	public void orderPopup(LayoutInflater inflater) {
		orderListLinearLayout = (LinearLayout) inflater.inflate(
				R.layout.category_dialog, null);
		ImageView closePopupWindows = (ImageView) orderListLinearLayout
				.findViewById(R.id.close_popupwindow);
		closePopupWindows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderPopupWindow is assigned at the end of this method, before any click can
				// happen, so this listener sees it set.
				orderPopupWindow.dismiss();
			}
		});
		final RelativeLayout videoStopTimeRelativeLayout = (RelativeLayout) orderListLinearLayout
				.findViewById(R.id.video_stop_time_layout);
		final RelativeLayout videoShareTimeRelativeLayout = (RelativeLayout) orderListLinearLayout
				.findViewById(R.id.video_share_time_layout);
		videoShareTimeRelativeLayout
				.setBackgroundResource(R.drawable.upload_dailog_selected);

		videoShareTimeRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				videoStopTimeRelativeLayout
						.setBackgroundResource(R.drawable.upload_dialog_bg);
				v.setBackgroundResource(R.drawable.upload_dailog_selected);
				orderPopupWindow.dismiss();
				// The share-time row selects order 0 and the stop-time row below selects order 1.
				orderType = 0;
				refreshData();

			}
		});
		videoStopTimeRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				videoShareTimeRelativeLayout
						.setBackgroundResource(R.drawable.upload_dialog_bg);
				v.setBackgroundResource(R.drawable.upload_dailog_selected);
				orderPopupWindow.dismiss();
				orderType = 1;
				refreshData();

			}
		});
		orderPopupWindow = new PopupWindowsExt(getActivity(),
				orderListLinearLayout);

		orderLinearLayout = (LinearLayout) layout
				.findViewById(R.id.title_layout);
		orderLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderPopupWindow.showInCenter(v);
			}
		});

	}

	/**
	 * Builds the upload popup shown beside the top-left button. Each option closes the popup
	 * first, then starts either the gallery picker or the camera.
	 */
	public void uploadPopup(LayoutInflater inflater) {
		uploadListLinearLayout = (LinearLayout) inflater.inflate(
				R.layout.upload_dialog, null);
		ImageView closePopupWindows = (ImageView) uploadListLinearLayout
				.findViewById(R.id.close_popupwindow);
		closePopupWindows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPopupWindow.dismiss();
			}
		});

		uploadListLinearLayout.findViewById(R.id.video_import_local_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadPopupWindow.dismiss();
						importVideo();
					}
				});

		uploadListLinearLayout.findViewById(R.id.video_camera_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadPopupWindow.dismiss();
						onButtonClickedCamera();
					}
				});
		getTopLeftImageButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadPopupWindow.showInLeft(v);
			}
		});
		uploadPopupWindow = new PopupWindowsExt(getActivity(),
				uploadListLinearLayout);

	}

	/**
	 * The picker result comes back to onActivityResult under request_code_import_video.
	 */
	public void importVideo() {
		Intent it = new Intent(Intent.ACTION_PICK);
		it.setDataAndType(Images.Media.EXTERNAL_CONTENT_URI, "video/*");
		startActivityForResult(it, request_code_import_video);

	}

	public void onButtonClickedCamera() {
		// Started without a request code, so the camera's result does not return to this fragment
		// through this call.
		startActivity(new Intent(getActivity(), CameraActivity.class)
				.putExtra("videoMode", CameraActivity.VIDEO_MODE_RECORD));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YixiaLog.systemErr("requestCode " + requestCode + ",resultCode "
				+ resultCode);
		switch (requestCode) {
		case request_code_import_video:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri videoUri = data.getData();
				String path = null;
				if (videoUri != null) {
					if (videoUri
							.toString()
							.substring(0,
									videoUri.toString().indexOf("/"))
							.indexOf("file") != -1) {
						String uriString = videoUri.toString();
						// The extension is whatever follows the last dot. For ".../a.mp4" the
						// split ends in "mp4" and is accepted; any extension other than mp4 or
						// 3gp, in any letter case, is rejected with a toast.
						String[] strArry = uriString.split("[.]");
						if (strArry != null && strArry.length > 0) {
							if (!strArry[strArry.length - 1]
									.equalsIgnoreCase("mp4")
									&& !strArry[strArry.length - 1]
											.equalsIgnoreCase("3gp")) {
								DialogUtil.toast(getActivity(),
										getString(R.string.import_file_only_video));
								break;
							}
						} else {
							DialogUtil.toast(getActivity(),
									getString(R.string.import_file_only_video));
							break;
						}
						path = uriString.substring(
								uriString.indexOf("file") + 7,
								uriString.length());
						try {
							path = URLDecoder.decode(path, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// For a content URI, the row's MIME type must contain "video" (for example
						// "video/mp4"), otherwise the import stops with a toast.
						Cursor cursor = getActivity().getContentResolver()
								.query(videoUri, null, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							// 判断文件类型
							int mimeTypeIndex = cursor
									.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);

							// an empty cursor or one with no type column gives no type
							String mimeType = cursor.getCount() > 0 && mimeTypeIndex > -1
									? cursor.getString(mimeTypeIndex) : null;
							if (mimeType == null
									|| (mimeType.indexOf("video") == -1)) {
								DialogUtil.toast(getActivity(),
										getString(R.string.import_file_only_video));
								cursor.close();
								break;
							}

							int columnIndex = cursor
									.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
							// If the data column is missing, the picking app's URI cannot be
							// mapped to a file, so the user is told to pick another tool. A
							// present but null value leaves the path null and fails silently.
							if (columnIndex > -1) {
								if (cursor.getString(columnIndex) != null) {
									path = cursor.getString(columnIndex);
								}
							} else {
								DialogUtil.toast(getActivity(),
										getString(R.string.change_import_tool));
								path = null;
							}
							cursor.close();
						}
					}
					// A null path means one of the checks above failed, and no task is started.
					if (path != null) {
						// The request code goes with the task so onPostExecute can choose the
						// preview type and the code for the next result.
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(path);
					}
				}
			}
			break;
		case request_code_camera_video:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri videoUri = data.getData();
				String path = null;
				if (videoUri != null) {
					// Only content URIs are resolved in this branch; a file URI leaves the path
					// null, so nothing is imported.
					if (videoUri
							.toString()
							.substring(0,
									videoUri.toString().indexOf("/"))
							.indexOf("file") == -1) {
						// Uses the same MIME-type and data-column checks as the import branch.
						Cursor cursor = getActivity().getContentResolver()
								.query(videoUri, null, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							// 判断文件类型
							int mimeTypeIndex = cursor
									.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);

							// an empty cursor or one with no type column gives no type
							String mimeType = cursor.getCount() > 0 && mimeTypeIndex > -1
									? cursor.getString(mimeTypeIndex) : null;
							if (mimeType == null
									|| (mimeType.indexOf("video") == -1)) {
								DialogUtil.toast(getActivity(),
										getString(R.string.import_file_only_video));
								cursor.close();
								break;
							}

							int columnIndex = cursor
									.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
							if (columnIndex > -1) {
								if (cursor.getString(columnIndex) != null) {
									path = cursor.getString(columnIndex);
								}
							} else {
								DialogUtil.toast(getActivity(),
										getString(R.string.change_import_tool));
								path = null;
							}
							cursor.close();
						}

					}
					if (path != null) {
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(path);
					}
				}
			}
			break;
		}

	}

	/**
	 * Takes one file path and returns the guid the import produced, or null when the path is
	 * empty, the file does not exist or the import returns nothing.
	 */
	private class ImportVideoTask extends
			AsyncTask<String, Void, String> {
		private int requestCode;
		public ImportVideoTask(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Both the show here and the dismiss in onPostExecute are posted to the layout's
			// queue, so they run on the view's thread in the order they were posted.
			layout.post(new Runnable() {

				@Override
				public void run() {
					if (progressDialogLoading != null)
						progressDialogLoading.show();

				}
			});
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String guid = null;
			YixiaLog.systemErr("videoApplication.utilityAdapter "+VideoApplication.utilityAdapter);
			if (params != null && params.length > 0 && StringUtil.isNotEmpty(params[0])) {
				File f = new File(params[0]);
				if (f.exists()) {
					// The file is checked for existence first, so a stale media-store path yields
					// null and the "video not exist" toast instead of an import.
					guid =VideoApplication.utilityAdapter.ImportFile(params[0]);
				}
			}
			return guid;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			layout.post(new Runnable() {

				@Override
				public void run() {

					if (progressDialogLoading != null)
						progressDialogLoading.dismiss();

				}
			});
			if (result != null) {
				// The guid is kept on the application as the current video and also passed to the
				// preview as the "guid" extra.
				videoApplication.mCurLiveGuid=	result;
				
				
				// A camera import opens the preview as VIDEO_TYPE_CAMERA under
				// request_code_camera_video, so its result returns to the camera branch above. Any
				// other import opens it as VIDEO_TYPE_IMPORT under request_code_record_preview,
				// which onActivityResult does not handle.
				if(this.requestCode==request_code_camera_video)
				{
					Intent it = new Intent();
					it.setClass(getActivity(), RecordPreviewActivity.class);
					it.putExtra("guid", videoApplication.mCurLiveGuid);
					it.putExtra("videoMode", CameraActivity.VIDEO_MODE_RECORD);
					it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_CAMERA);
					startActivityForResult(it, request_code_camera_video);	
				}else{
				Intent it = new Intent();
				it.setClass(getActivity(), RecordPreviewActivity.class);
				it.putExtra("guid", videoApplication.mCurLiveGuid);
				it.putExtra("videoMode", CameraActivity.VIDEO_MODE_RECORD);
				it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
				startActivityForResult(it, request_code_record_preview);
				}
			 
			} else {
				DialogUtil.toast(getActivity(),
						getString(R.string.video_not_exist));
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
