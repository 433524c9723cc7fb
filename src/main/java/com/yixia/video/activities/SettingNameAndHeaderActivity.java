/*
 * Lets a newly registering user pick a nickname and a head image, then registers the user and
 * uploads the image. onCreate prefills a random nickname from the nicks.txt asset. The camera,
 * album and ten preset image views all route through onClick, which asks for confirmation once an
 * image is already chosen. The OK button validates the nickname, stores it in user and starts
 * RegisterTask behind a cancelable progress dialog; on success the user is saved and the home
 * screen opens. The chosen image is held in photo, and RegisterTask uploads it or a default
 * drawable.
 */
package com.yixia.video.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.Utils;
import com.yixia.videoeditor.nyx.R;

import java.io.IOException;

public class SettingNameAndHeaderActivity extends AbsEditUserHeaderActivity 
	implements View.OnClickListener {
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int SMALL_ICON_WIDTH = 114;
    public static final int SMALL_ICON_HEIGHT = 114;
	
    public static final int ICON_SOURCE_TYPE_CAMERA = 0;
    public static final int ICON_SOURCE_TYPE_ALBUM = 1;
    /**
     * After httpService.reg, user.status must equal this value for the image upload to run.
     */
    public static final int LOGIN_SUCCESS = 200;
	
	/**标题最大字数*/
	private int TITLE_MAX_LENGTH = 12;
	
	private String[] nicks;
	
	private EditText nickEditText;
	private ImageView iconView;
	
	private ProgressDialog progressDlg;
	private RegisterTask registerTask;
	
	/**
	 * Currently chosen head image; while null, onClick changes the image without a confirmation
	 * dialog.
	 */
	private Bitmap photo = null;
	public static SettingNameAndHeaderActivity settingNameAndHeaderActivity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name_header_activity);
		settingNameAndHeaderActivity=this;
		initTitlebar();
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.progressbar_message_uploading_user_icon));
		
		progressDlg.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// Cancelling the dialog also cancels a started registration with interruption.
				if(registerTask!=null) {
					registerTask.cancel(true);
				}
			}
		});
		
		iconView = (ImageView) findViewById(R.id.user_header);
		nickEditText = (EditText) findViewById(R.id.nick_edittext);
		nickEditText.setText(getRandomNick());
		nickEditText.setSelection(nickEditText.length());
		
		//拍照
		findViewById(R.id.camera_now).setOnClickListener(this);
		//打开相册
		findViewById(R.id.open_album).setOnClickListener(this);
		//选择预设头像
		findViewById(R.id.onHeader1).setOnClickListener(this);
		findViewById(R.id.onHeader2).setOnClickListener(this);
		findViewById(R.id.onHeader3).setOnClickListener(this);
		findViewById(R.id.onHeader4).setOnClickListener(this);
		findViewById(R.id.onHeader5).setOnClickListener(this);
		findViewById(R.id.onHeader6).setOnClickListener(this);
		findViewById(R.id.onHeader7).setOnClickListener(this);
		findViewById(R.id.onHeader8).setOnClickListener(this);
		findViewById(R.id.onHeader9).setOnClickListener(this);
		findViewById(R.id.onHeader10).setOnClickListener(this);
	

		
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = nickEditText.getText().toString();
				if(StringUtil.isEmpty(nick)) {
					nickEditText.requestFocus();
					DialogUtil.toast(v.getContext(),R.string.nick_not_null);
					return;
				}
				// checkNick enforces the weighted length limit; an empty nickname is caught first
				// with its own message.
				if(!checkNick(nick)) {
					DialogUtil.toast(v.getContext(), R.string.name_rule);
					return;
				}
				
				user.nick=nickEditText.getText().toString();
				
				if (progressDlg != null) {
					progressDlg.show();
				}
				// A new task is created for each tap because an AsyncTask can be executed only
				// once.
				registerTask=new RegisterTask();
				registerTask.execute();
			}
		});
		
	}
	private void initTitlebar() {
		setupViews();
		mTitleTextView.setText(R.string.setting_name_header_text);
		mTitleLeftImageButton.setVisibility(View.GONE);
		mTitleRightImageButton.setVisibility(View.GONE);
	}
	
	/**
	 * 提交头像数据
	 */
	public void postIcon() {
		// Completion of IconUploader dismisses the shared progress dialog.
		new IconUploader().execute();
	}
	
	/**
     * 调用系统的裁剪
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 254x254 image returned inline as data; the result
        // comes back through startActivityForResult with request code PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 254);
        intent.putExtra("outputY", 254);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
	
	public class IconUploader extends AsyncTask<Void, Void, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressDlg.dismiss();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	
	private class RegisterTask extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			if(isCancelled()) return false;
			httpService.reg(String.valueOf(System.currentTimeMillis()), user);
			// The upload only runs when, after reg, user.status equals LOGIN_SUCCESS and
			// user.iconUploadUri is non-empty; otherwise the task reports false.
			if (user.status == LOGIN_SUCCESS
					&&StringUtil.isNotEmpty(user.iconUploadUri)) {
				// Without a chosen image, the bundled foto_1 drawable is uploaded instead.
				if(photo==null)photo=BitmapFactory.decodeResource(getResources(), R.drawable.foto_1);
				return httpService.uploadUserHead(photo, user.iconUploadUri);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDlg!=null) progressDlg.dismiss();
			if(isCancelled()) return;
			// On success the user is saved and finishRegister opens home and closes this screen.
			// Any false result, including a failed registration, shows the header-upload error
			// toast.
			if(result) {
				DialogUtil.toast(SettingNameAndHeaderActivity.this,R.string.register_success);
				videoApplication.save(user);
				finishRegister();
			} else {
				if(SettingNameAndHeaderActivity.this!=null) DialogUtil.toast(SettingNameAndHeaderActivity.this,R.string.upload_header_error_text);
			}
		}
		
	}
	
	public void finishRegister() {
		Utils.startHomeActivity(this);
		finish();
	}
	
	@Override
	public void finish() {
		// Dropping nicks lets getNicks reload the asset if it is called again. The static
		// reference is cleared so it stops pointing at a finished activity.
		nicks=null;
		settingNameAndHeaderActivity=null;
		super.finish();
	}
	
	/**
	 * 缩放图片到指定大小
	 * @param bm
	 * @return
	 */
	public Bitmap checkIconSize(Bitmap bm) {
		// Returns null for null input, the same bitmap when it is already 114x114, and otherwise a
		// copy with each axis scaled separately. A 254x254 crop uses 114/254 ≈ 0.449 on both axes;
		// a 200x100 image uses 0.57 and 1.14, so its aspect ratio is not kept.
		Bitmap resizeBmp = null;
		if (bm != null) {
			int bmpWidth = bm.getWidth();
			int bmpHeight = bm.getHeight();
			if (bm.getWidth() == SMALL_ICON_WIDTH && bm.getHeight() == SMALL_ICON_HEIGHT) {
				resizeBmp = bm;
			} else {
				// 缩放到指定大小
				float scaleWidth = SMALL_ICON_WIDTH / (float) bmpWidth;
				float scaleHeight = SMALL_ICON_HEIGHT / (float) bmpHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizeBmp = Bitmap.createBitmap(bm, 0, 0, bmpWidth, bmpHeight,
						matrix, true);
			}
		}
		return resizeBmp;
	}

	/**
	 * 成功获取图片
	 * @param photo
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onGetImage(Bitmap photo) {
		
		updateUserImage(checkIconSize(photo));
	}
	
	private void updateUserImage(Bitmap icon) {
		 this.photo=icon;    
         iconView.setImageBitmap(this.photo); 
	}
	
	private void updateUserImage(Drawable drawable) {
		// Preset images must be BitmapDrawables, because the drawable is cast to get the bitmap
		// for upload.
		photo=((BitmapDrawable) drawable).getBitmap();
		iconView.setImageDrawable(drawable);
	}
	
	
	private void changeUserHead(View v) {
		switch(v.getId()) {
		case R.id.camera_now:
			openCamera();
			break;
		case R.id.open_album:
			openAlbum();
			break;
		case R.id.onHeader1:
		case R.id.onHeader2:
		case R.id.onHeader3:
		case R.id.onHeader4:
		case R.id.onHeader5:
		case R.id.onHeader6:
		case R.id.onHeader7:
		case R.id.onHeader8:
		case R.id.onHeader9:
		case R.id.onHeader10:
			ImageView preImage = (ImageView)v;
			updateUserImage(preImage.getDrawable());
			break;
		}
	}
	
	
	/**
	 * 点击头像
	 */
	@Override
	public void onClick(View v) {
		// When an image is already chosen, the change waits for the confirmation dialog; otherwise
		// it applies at once.
		boolean isChange = isChangeHeader(v.getContext(), v);
		if(!isChange) {
			changeUserHead(v);
		}
	}
	
	
	
	
	private boolean isChangeHeader(Context context,View v) {
		boolean flag = false;
		if(this.photo != null) {
			changHeaderDialog(context, v);
			flag = true;
		}
		return flag;
	}
	
	public void changHeaderDialog(Context context, final View v) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context)
		.setMessage(R.string.change_head_hint)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeUserHead(v);
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so the user must pick OK, which applies the change for the clicked view,
		// or Cancel.
		builder.setCancelable(false).show();
	}
	
	
	
	/**
	 * 返回键就退出
	 */
	@Override
    public void onBackPressed() {
        // Back calls exitHandler and skips the default back handling.
        exitHandler();
    }
	
	/**
	 * 获取随机nick
	 * @return
	 */
	@SuppressLint("DefaultLocale") 
	public String getRandomNick() {
		// Draws 0..999; values past the list end are divided by 10, so with 200 nicks a draw of
		// 734 becomes index 73.
		int random = (int) (Math.random()*1000);
		if(random>=getNicks().length) {
			random/=10;
		}
		String nick = getNicks()[random];
		// A nickname over the length limit is cut to its first 6 characters. If the cut throws,
		// the exception is printed and the full nickname is returned.
		if(!checkNick(nick)) {
			try {
				nick=nick.substring(0, 6);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return nick;
	}
	/**
	 * 获取nick列表
	 * @return
	 */
	public String[] getNicks() {
		try {
			if(nicks==null) {
				// Loaded once from a comma-separated asset and cached. On IOException nicks keeps
				// its previous value, which may be null.
				nicks=Utils.readFileToString(getAssets().open("nicks.txt")).split(",");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nicks;
	}
	
	public void setNicks(String[] nicks) {
		this.nicks = nicks;
	}
	
	private boolean checkNick(String nick) {
		int cSize =StringUtil.getChineseCharCount(nick);
		int eSize = StringUtil.getEnglishCount(nick);
		double d = (double)eSize/2;
		// Weighted length against a budget of TITLE_MAX_LENGTH/2 = 6, where each Chinese character
		// costs 1 and English characters cost half each, rounded up. For 4 Chinese and 3 English
		// characters, 6 - 4 - ceil(1.5) = 0, so the nickname is accepted; with 5 Chinese it is -1
		// and rejected.
		double length = TITLE_MAX_LENGTH/2-cSize-Math.ceil(d);
		return !(length<0);
	}

	@Override
	protected void onGetImageFile(String imagePath) {
		
	}
}
