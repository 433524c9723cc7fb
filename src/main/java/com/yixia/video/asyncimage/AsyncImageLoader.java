/*
 * Resolves a bitmap for an image key through three tiers: an in-memory map of soft references
 * keyed by the key's hashCode, then a file named by that hashCode under a cache directory on the
 * SD card or in the app cache, then a network fetch by AsyncImageTask. A miss on all tiers returns
 * null, and the task later sets the bitmap on the view itself. getInstance must run before
 * loadImage, because it creates the shared in-flight task map that loadImage reads and each task
 * clears.
 */
package com.yixia.video.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.Constants;
import com.yixia.video.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步图片加载
 * 
 */
public class AsyncImageLoader {
	/**
	 * In-flight downloads keyed by URL hashCode, so a repeat request for the same image starts no
	 * second task; each AsyncImageTask removes its own key in onPostExecute.
	 */
	public static HashMap<Integer, AsyncImageTask> taskHashMap = null;
	/**
	 * These statics hold values from the most recent loadImage call and are overwritten by every
	 * call.
	 */
	private static SoftReference<Bitmap> softReference;
	private static String imagePath;
	private static String imageFile;
	private static String imageName;
	private static AsyncImageLoader asyncImageLoader = null;

	public static class ReloadImageParams{
		public HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
		public String[] strings;
		public ImageView imgView;
		public Handler handler;

		ReloadImageParams() {
		}
	}
	/**
	 * Lazily creates both the singleton and the task map; loadImage dereferences taskHashMap, so
	 * this must be called first.
	 */
	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		if (taskHashMap == null) {
			taskHashMap = new HashMap<Integer, AsyncImageTask>();
		}
		return asyncImageLoader;
	}

	/**
	 * 加载位图
	 * 
	 * @param imageInfo
	 *            [0] 网络图片路径, [1] 缓存子目录
	 * @param imageView
	 *            图片对象
	 * @param bitmapCache
	 *            内存缓存图片
	 * @return 已缓存的位图，没有时返回 null
	 */
	public Bitmap loadImage(String[] imageInfo, ImageView imageView, HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
		// Passes isNetSync as false, so a cache miss starts a download.
		return loadImage(imageInfo, imageView, bitmapCache, false);
	}

	/**
	 * 加载位图
	 * 
	 * @param imageInfo
	 *            [0] 网络图片路径, [1] 缓存子目录
	 * @param imageView
	 *            图片对象
	 * @param bitmapCache
	 *            内存缓存图片
	 * @param isNetSync
	 *            为 true 时不发起网络加载
	 * @return 已缓存的位图，没有时返回 null
	 */
	public Bitmap loadImage(String[] imageInfo, ImageView imageView, HashMap<Integer, SoftReference<Bitmap>> bitmapCache, boolean isNetSync) {
		imageName = imageInfo[0] ;
		if(imageName.length() > 0){ 
			// AsyncImageTask compares this tag with its URL hashCode before setting the bitmap, so
			// a reused view that has been re-tagged for another image is not overwritten; an empty
			// key leaves the old tag.
			imageView.setTag(imageName.hashCode());
		}
		softReference = bitmapCache.get(imageName.hashCode());
		if (softReference != null) {
			Bitmap getImg = softReference.get();
			// The soft reference may have been cleared by the garbage collector or the bitmap
			// recycled; in either case the disk tier is tried.
			if (null != getImg && !getImg.isRecycled()) {
				return getImg;
			}
		}
		if (Utils.isExistSdCard()) {
			imagePath = Constants.SDCARDPATH + imageInfo[1];
		} else {
			imagePath = imageView.getContext().getCacheDir().getAbsolutePath() + imageInfo[1];
		}
		// The decimal hashCode is appended with no separator, so the subdirectory needs a trailing
		// slash; e.g. subdirectory "/a/" and hashCode 12345 give SDCARDPATH + "/a/12345".
		imageFile = imagePath + imageName.hashCode();
		File file = new File(imageFile);
		// A zero-length file counts as missing.
		if (file.exists() && file.length() > 0) {
			Bitmap bm = null;
			// Only this feed thumbnail directory is decoded downsampled; all others are decoded at
			// full size.
			if ("/nyx/cache/imagecache/feedvideoimagecache/".equals(imageInfo[1])) {
				bm = decodeFile(file);
			} else {
				bm = BitmapFactory.decodeFile(imageFile, null);
			}
			// A failed decode returns null here and falls through to a network fetch.
			if (bm != null) {
				bitmapCache.put(imageName.hashCode(), new SoftReference<Bitmap>(bm));
				return bm;
			}
		}

		try {
			if (!isNetSync) {
				if (imageView != null) {
					// If a task for this key is still running, nothing new starts and the caller
					// gets null.
					if (!taskHashMap.containsKey(imageName.hashCode())) {
						AsyncImageTask task = new AsyncImageTask(imageInfo[0], bitmapCache, imageInfo[1],taskHashMap);
						task.execute(imageView);
						taskHashMap.put(imageName.hashCode(), task);
					}
				}
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新本地缓存中的图片
	 * 
	 * @param img
	 *            新的位图
	 * @param id
	 *            图片标识
	 * @param subPath
	 *            缓存子目录
	 * @return 0
	 */
	public int updateImageCache(Bitmap img, String id, String subPath) {

		// Writes a JPEG at quality 100 to the same path loadImage reads; any exception is
		// swallowed, and 0 is returned either way.
		try {
			String imageName = String.valueOf(id.hashCode());
			String imagePath;
			if (Utils.isExistSdCard()) {
				imagePath = Constants.SDCARDPATH + subPath;
			} else {
				imagePath = VideoApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + subPath;
			}
			
			String imageString = imagePath + imageName; 
			File imageFile = new File(imageString);
			if (imageFile.exists() && imageFile.length() > 0) {
				imageFile.delete();
			}
			imageFile = new File(imageString);
			FileOutputStream out = new FileOutputStream(imageFile);
			img.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {

		}
 
		return 0;
	}


	/**
	 * Two passes: the first reads only the dimensions, the second decodes with a power-of-two
	 * sample size.
	 */
	private Bitmap decodeFile(File file) {
		try {
			// 解码图像大小
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// 找到正确的缩放
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Doubles scale while halving once more keeps both sides at 70 or more; e.g. for
			// 400x300, scale 1 passes (200, 150), scale 2 passes (100, 75), and scale 4 stops
			// (50), so the image is decoded at 100x75.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// 图像解码，使用计算得到的比例因子
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bm;
		} catch (IOException e) {}
		return null;
	} 
}
