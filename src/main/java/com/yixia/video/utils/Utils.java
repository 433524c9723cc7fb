/*
 * Collects helpers used across the app: reads and writes on named SharedPreferences files, the two
 * mobile-data switches of the settings screen, stream, hash and bitmap helpers, aspect-fit sizing
 * for the video view, time text, lookups and reports through the engine or server, and intents
 * that open screens. The preference methods share one private file accessor and the time formats
 * share twoDigits. The two switches default to true, while the generic getters default to false, 0
 * or null. Only defaultBigBitmap keeps state between calls.
 */
package com.yixia.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.yixia.video.activities.HeActivity;
import com.yixia.video.activities.HomeActivity;
import com.yixia.video.activities.ManageSaveActivity;
import com.yixia.video.activities.SettingActivity;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.video.model.Video;
import com.yixia.video.play.HardwareVideoPlayerActivity;
import com.yixia.video.play.VideoPlayActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

/**
 * 通用工具：SharedPreferences、网络设置、文件、图片、屏幕适配、时间文字、界面跳转
 */
public class Utils {

	/** 网络设置保存的文件和键 **/
	private static final String NETWORK_SETTING_KEY = "isNetwork";
	private static final String NETWORK_UPLOAD_SETTING_KEY = "isNetworkUpload";

	/** 默认大头像 **/
	private static Bitmap defaultBigBitmap;

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	/* ---------------- SharedPreferences ---------------- */

	private static SharedPreferences getPreferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void putSharePreference(Context context, String fileName, String key, boolean value) {
		// commit() writes to disk before it returns, so the value is stored when the call ends;
		// its success flag is not looked at.
		getPreferences(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static void putSharePreference(Context context, String fileName, String key, int value) {
		getPreferences(context, fileName).edit().putInt(key, value).commit();
	}

	/** 没有保存过时为 false **/
	public static boolean getSharePreferenceBoolean(Context context, String fileName, String key) {
		return getPreferences(context, fileName).getBoolean(key, false);
	}

	/** 没有保存过时为 0 **/
	public static int getSharePreferenceInt(Context context, String fileName, String key) {
		return getPreferences(context, fileName).getInt(key, 0);
	}

	/** 没有保存过时为 null **/
	public static String getSharePreference(Context context, String fileName, String key) {
		return getPreferences(context, fileName).getString(key, null);
	}

	/* ---------------- 网络设置 (设置页的两个开关) ---------------- */

	/** 非 Wi-Fi 下是否可以联网，默认可以 **/
	public static boolean getNetworkSetting(Context context) {
		// Unlike getSharePreferenceBoolean, a missing key reads as true here, so a fresh install
		// allows mobile data until the switch is turned off.
		return getPreferences(context, Constants.PREFERENCES).getBoolean(NETWORK_SETTING_KEY, true);
	}

	public static void saveNetworkSetting(Context context, boolean isNetwork) {
		putSharePreference(context, Constants.PREFERENCES, NETWORK_SETTING_KEY, isNetwork);
	}

	/** 非 Wi-Fi 下是否可以上传，默认可以 **/
	public static boolean getNetworkUploadSetting(Context context) {
		// Same default of true as the network switch, under its own key in the same file.
		return getPreferences(context, Constants.PREFERENCES).getBoolean(NETWORK_UPLOAD_SETTING_KEY, true);
	}

	public static void saveNetworkUploadSetting(Context context, boolean isNetworkUpload) {
		putSharePreference(context, Constants.PREFERENCES, NETWORK_UPLOAD_SETTING_KEY, isNetworkUpload);
	}

	/* ---------------- 文件 / 图片 ---------------- */

	public static boolean isExistSdCard() {
		return GlobalUtil.isSDCardMounted();
	}

	/** 读出整个流 (UTF-8)，读完关闭 **/
	public static String readFileToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 4096-byte reads still decodes whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed on success and on failure alike, so the caller hands it over
			// and must not use it afterwards.
			in.close();
		}
	}

	/** key 的 MD5，32 位小写十六进制 **/
	public static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// 0xFF & b turns the signed byte into 0..255, so -1 gives "ff" rather than
				// "ffffffff"; a value such as 0x0a gives "a" and gets the zero below, keeping each
				// byte two characters.
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal hashCode, which is not the 32-character hex form.
			return String.valueOf(key.hashCode());
		} catch (IOException e) {
			// An unsupported UTF-8 encoding surfaces as an IOException and takes the same
			// fallback.
			return String.valueOf(key.hashCode());
		}
	}

	/** 头像加载前显示的默认大头像 **/
	public static Bitmap getDefaultBigBitmap(Context context) {
		// Built on the first call and reused afterwards; later calls ignore the context they pass.
		if (defaultBigBitmap == null) {
			// head_big may be a picture or a shape, so it is drawn into a bitmap of its own size
			Drawable drawable = context.getResources().getDrawable(R.drawable.head_big);
			// A shape may report -1 as its intrinsic size; clamping to 1 keeps createBitmap from
			// getting a zero or negative size.
			int width = Math.max(1, drawable.getIntrinsicWidth());
			int height = Math.max(1, drawable.getIntrinsicHeight());
			defaultBigBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(defaultBigBitmap));
		}
		return defaultBigBitmap;
	}

	/** 下载并解码图片，失败返回 null **/
	public static Bitmap loadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only a final status of 200 is decoded. Network errors still throw IOException, while
			// a non-200 status or data BitmapFactory cannot decode gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including the early null return, after the stream has been
			// closed.
			conn.disconnect();
		}
	}

	/* ---------------- 屏幕适配 ---------------- */

	/**
	 * Fits a videoWidth x videoHeight picture into the screen keeping its aspect: the result is
	 * {width, height}, as large as fits. Example: 640x480 on a 480x800 screen gives {480, 360}.
	 */
	public static int[] setScreenSize(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
		// Compares cross products instead of dividing aspect ratios. For 640x480 on 480x800,
		// 640*800=512000 exceeds 480*480=230400, so the width is filled and the height is
		// 480*480/640=360. For 360x640, 288000 is less than 307200, so the height is filled and
		// the width is 800*360/640=450.
		if (videoWidth * screenHeight > screenWidth * videoHeight) {
			// 视频更宽：占满屏幕宽
			return new int[] { screenWidth, screenWidth * videoHeight / videoWidth };
		}
		// 视频更高：占满屏幕高
		return new int[] { screenHeight * videoWidth / videoHeight, screenHeight };
	}

	/**
	 * Without a known video size: fits the 640x480 (4:3) picture the engine records
	 * (VideoApplication.initUtility) into the screen.
	 */
	public static int[] setScreenSize(int screenWidth, int screenHeight, Context context) {
		// On a landscape 800x480 screen the height limits: 640*480 is not more than 800*480, so
		// the result is {640, 480}.
		return setScreenSize(640, 480, screenWidth, screenHeight);
	}

	/* ---------------- 时间文字 ---------------- */

	private static String twoDigits(long n) {
		// Pads single digits only; larger values keep every digit, so 100 hours prints as "100".
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * 剩余时间 HH:mm:ss，秒数为参数；小时不折成天，0 或负数为 "00:00:00"。
	 * Example: 90 gives "00:01:30", 86399 gives "23:59:59".
	 */
	public static String getLeftTimeString(long leftSeconds) {
		if (leftSeconds < 0) {
			leftSeconds = 0;
		}
		// Hours are not wrapped into days: 90000 seconds gives "25:00:00".
		return twoDigits(leftSeconds / 3600) + ":" + twoDigits(leftSeconds % 3600 / 60) + ":"
				+ twoDigits(leftSeconds % 60);
	}

	/**
	 * 视频长度 mm:ss (同 Video.getTimeLengthString)，秒数为参数。Example: 125 gives "02:05".
	 */
	public static String getTimeLengthString(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Minutes are not folded into hours: 3725 seconds gives "62:05".
		return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
	}

	/* ---------------- 引擎 / 服务器 ---------------- */

	/** 引擎中该视频的文件路径 **/
	public static String getFileNamebyGuid(String guid) {
		// Asks the engine, through its request-data job operation, for the video file of guid.
		// ShareVideoActivity checks the result with isNotEmpty before opening it as a File.
		return VideoApplication.utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA, UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_VIDEOFILE);
	}

	/**
	 * Reports a play error of video scid to the server (stat/play.json, type state) on a worker
	 * thread; ret is the error, e.g. "1,-5". The guid is built as HardwareVideoPlayerActivity's
	 * play statistics build it.
	 */
	public static void playVideoState(final String scid, final String ret) {
		// Each report gets a new thread, so the caller's thread never waits on the network;
		// nothing is retried and the result is dropped.
		new Thread() {
			@Override
			public void run() {
				VideoApplication app = VideoApplication.getInstance();
				// Without a connected network the report is skipped, not queued.
				if (NetworkUtil.isNetworkAvailable(app)) {
					// getIMEI gives "" when it cannot read one, so the guid then starts with "-".
					String guid = DeviceUtil.getIMEI(app) + "-" + scid + "-" + System.currentTimeMillis();
					// Time, span and every pause and buffer figure are sent as "0"; only ret
					// carries the error.
					app.httpService.videoPlayState(guid, "0", "0", "0", "0", "0", "0", ret);
				}
			}
		}.start();
	}

	/* ---------------- 界面跳转 ---------------- */

	public static void startHomeActivity(Context context) {
		context.startActivity(new Intent(context, HomeActivity.class));
	}

	/** 他人主页 **/
	public static void startHeActivity(Context context, String suid) {
		Intent intent = new Intent(context, HeActivity.class);
		intent.putExtra("suid", suid);
		// The "he" type, together with suid, tells the page's fragment that it shows another user.
		intent.putExtra("type", "he");
		context.startActivity(intent);
	}

	public static void startSettingActivity(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	/**
	 * 关注列表 (type 0) / 粉丝列表 (type 1)，只读
	 */
	public static void startManageSaveActivity(Context context, User user, int type) {
		// Read-only form: it passes isSelf as false.
		startManageSaveActivity(context, user, type, false);
	}

	/**
	 * @param isSelf true: 自己的关注列表，可以取消关注
	 */
	public static void startManageSaveActivity(Context context, User user, int type, boolean isSelf) {
		Intent intent = new Intent(context, ManageSaveActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("type", type);
		intent.putExtra("is_self", isSelf);
		context.startActivity(intent);
	}

	/**
	 * 播放视频：引擎使用硬件编解码时用 HardwareVideoPlayerActivity，否则用 VideoPlayActivity
	 */
	public static void startPlayActivity(Context context, Video video) {
		// The engine's hardware flag is read at each call, so the player follows its current
		// setting.
		Class<?> cls = VideoApplication.utilityAdapter.isUseHardwareCamera()
				? HardwareVideoPlayerActivity.class : VideoPlayActivity.class;
		Intent intent = new Intent(context, cls);
		intent.putExtra(Constants.PLAY_VIDEO, video);
		context.startActivity(intent);
	}
}
