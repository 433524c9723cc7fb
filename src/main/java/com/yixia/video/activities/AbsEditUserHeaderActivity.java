package com.yixia.video.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yixia.video.utils.YixiaLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the screens that pick a user's avatar: openCamera() and openAlbum() start the system
 * camera and gallery; the picture they return is handed to onGetImage, and the path of a picked
 * gallery file to onGetImageFile.
 */
public abstract class AbsEditUserHeaderActivity extends YixiaBaseActivity {

	protected static final int REQUEST_CODE_CAMERA = 101;
	protected static final int REQUEST_CODE_ALBUM = 102;

	/** 相册图片解码后的最大边长，头像最终只有114x114 */
	private static final int MAX_IMAGE_SIZE = 512;

	/** 成功获取图片 */
	protected abstract void onGetImage(Bitmap photo);

	/** 成功获取图片文件路径 */
	protected abstract void onGetImageFile(String imagePath);

	/**
	 * 拍照. Without EXTRA_OUTPUT the camera returns a small bitmap in the extra "data", which is
	 * enough for an avatar.
	 */
	protected void openCamera() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
	}

	/** 打开相册 */
	protected void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			Bitmap photo = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
			if (photo != null) {
				onGetImage(photo);
			}
			break;
		case REQUEST_CODE_ALBUM:
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}
			String path = getImagePath(uri);
			if (path != null) {
				onGetImageFile(path);
			}
			Bitmap image = decodeImage(uri);
			if (image != null) {
				onGetImage(image);
			}
			break;
		}
	}

	/** The file behind a gallery uri, or null when the provider gives none. */
	private String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the picked image, scaled down by a power of two until no side exceeds
	 * MAX_IMAGE_SIZE, e.g. 2000x1500 is read as 500x375 with inSampleSize 4.
	 */
	private Bitmap decodeImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			YixiaLog.systemErr("decode image failed " + e);
			return null;
		}
	}
}
