/*
 * Downloads one image URL in the background, then on the main thread shows it on the requesting
 * view if the view's tag still matches. It also stores the bitmap in the shared soft-reference
 * map, writes it as a PNG to the disk path that AsyncImageLoader reads, and removes itself from
 * the shared in-flight task map.
 */
package com.yixia.video.asyncimage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.Constants;
import com.yixia.video.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步网络请求图片
 * 
 */
public class AsyncImageTask extends AsyncTask<ImageView, Void, Bitmap> {
	Bitmap bm = null;
	private ImageView imageView;
	private String imagePath;
	private String mUrl;
	private HashMap<Integer, SoftReference<Bitmap>> mbitmapHashMap;
	private String mSubPath;
	private HashMap<Integer, AsyncImageTask> taskHashMap;

	public AsyncImageTask(String url,HashMap<Integer, SoftReference<Bitmap>> bitmapHashMap,String subPath,HashMap<Integer, AsyncImageTask> taskHashMap) {
		this.mUrl = url;
		this.mbitmapHashMap = bitmapHashMap;
		this.mSubPath = subPath;
		this.taskHashMap = taskHashMap;
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		// A URL of two characters or fewer returns null without a download.
		if (mUrl == null || mUrl.length() <= 2) {
			return null;
		}
		if(isCancelled()){
			return null;
		}
		imageView = params[0];
		try {
			// Errors, including OutOfMemoryError, are printed and leave bm null, which skips every
			// caching step.
			bm = Utils.loadBitmap(mUrl);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (bm != null) {
			if (imageView != null) {
				synchronized (imageView) {
					if (mUrl != null && imageView.getTag() != null) {
						// The view's tag is the hashCode of the key that AsyncImageLoader last
						// set, so a view reused for another image keeps its newer content.
						if (mUrl.hashCode() == (Integer) imageView.getTag()) {
							imageView.setImageBitmap(bm);
						}
					}
				}
			}
			if (mbitmapHashMap != null) {
				mbitmapHashMap.put(mUrl.hashCode(), new SoftReference<Bitmap>(bm));
			}
			imageView = null;
			if (Utils.isExistSdCard()) {
				imagePath = Constants.SDCARDPATH + mSubPath;
			} else {
				imagePath = VideoApplication.getInstance().getCacheDir().getAbsolutePath() + mSubPath;
			}

			// Uses the same hashCode naming as AsyncImageLoader, so the next loadImage finds this
			// file on disk.
			String imageString = imagePath + mUrl.hashCode();
			File imageFile = new File(imageString);
			File filePath = new File(imagePath );
			if (!filePath.exists()) {
				// 缓存目录不存在时创建
				filePath.mkdirs();
			}
			
			try {
				FileOutputStream out = new FileOutputStream(imageFile);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs on failure too, so a later loadImage for the same URL can start a new task.
		taskHashMap.remove(mUrl.hashCode());
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
