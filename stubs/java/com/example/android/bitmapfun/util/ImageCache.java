package com.example.android.bitmapfun.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.yixia.video.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the image loader's two-level cache: decoded bitmaps in memory (LRU by bytes) and
 * the downloaded files on the SD card, one file per key, trimmed to DISK_CACHE_SIZE on flush.
 */
public class ImageCache {
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	/** Where and how big the cache is. **/
	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 5 * 1024 * 1024;

		/** uniqueName is a folder below the SD card root, e.g. "/app/cache/head/". **/
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + uniqueName);
		}

		/** The memory cache gets this share (0..1) of the memory the app may use. **/
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024 * 1024);
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	/** The file that holds (or will hold) the data for key; null once the cache is closed. **/
	synchronized File getDiskCacheFile(String key) {
		return mDiskCacheDir == null ? null : new File(mDiskCacheDir, Utils.hashKeyForDisk(key));
	}

	/** Deletes the oldest files until the folder fits in DISK_CACHE_SIZE. **/
	synchronized void flush() {
		if (mDiskCacheDir == null) {
			return;
		}
		File[] files = mDiskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > DISK_CACHE_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	/** Flushes and stops using the disk; the memory cache stays. **/
	synchronized void close() {
		flush();
		mDiskCacheDir = null;
	}
}
