/*
 * Holds app-wide state behind a static singleton that is set in onCreate: the logged-in user from
 * shared preferences, device and network info, and one lazily built ImageFetcher that every
 * image-loading method shares. onCreate runs initApplication and then initApplication2. The order
 * matters because the first creates the static utilityAdapter, and initUtility, called from the
 * second, registers a callback on it, initialises it and starts its upload job. Adapter callbacks
 * are dispatched by action: hint and error texts go to apHandler to be toasted, report values
 * overwrite the live-recording fields, and video-status calls reach the listener registered for
 * their guid, sometimes after starting an UploadVideo task. finishApp uninitialises the adapter
 * and ends the process.
 */
package com.yixia.video.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;
import com.yixia.video.activities.CameraActivity;
import com.yixia.video.model.User;
import com.yixia.video.model.Version;
import com.yixia.video.service.HttpService;
import com.yixia.video.utils.Constants;
import com.yixia.video.utils.DeviceUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.JniLayerUtil;
import com.yixia.video.utils.NetEventReceive;
import com.yixia.video.utils.NetworkUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.camera.CameraParser;
import com.yixia.videoeditor.camera.HardwareCameraParser;
import com.yixia.videoeditor.camera.ICameraParser;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * <br>类描述:全局共享户的Application
 * <br>功能详细描述:
 *
 */
public class VideoApplication extends Application {
	 /**
	  * Built by whichever load method first creates the fetcher. That first caller's directory,
	  * head or feed, is the one kept afterwards.
	  */
	 private ImageCache.ImageCacheParams cacheParams;
	 /**
	  * Shared by all loaders and created only once, with the thumbnail size of the first caller.
	  * Later callers reuse it whatever size they would have asked for.
	  */
	 public   ImageFetcher mImageFetcher;
	/**
	 * Recomputed on each first-time load path, but only its value at the moment the fetcher is
	 * created has any effect.
	 */
	private int mImageThumbSize;
	private static final String IMAGE_CACHE_DIR = "/nyx/cache/imagecache/feedvideoimagecache/";
	private static final String IMAGE_CACHE_DIR_HEAD = "/nyx/cache/imagecache/headcache/";
	
	/** 用户对象 **/
	public User user;
	/** app申请标识 **/
	public String regKey;
	/** 是否初始化 **/
	public boolean isAlreadyInit;
	/** 网络service上下文 **/
	public HttpService httpService;
	/** 设备ID . **/
	public String deviceId;
	/** 宽 **/
	public int width;
	/** 高 **/
	public int height;
	
	/** 是不是显示定位信息 true [ 不显示定位 ] false [ 现实定位 ] **/
	public boolean isNotShowLocation;
	
	/** 位置 **/
	public String location;
	/** 版本 **/
	public Version version;
	/** 是否有网络 **/
	public boolean isNetwork;
	/** 是否可以上传网络 **/
	public boolean isNetworkUpload;
	/** 网络类型，-2 还未初始化 **/	
	public int networkType;
	/** 当前录制的直播ID **/
	public String mCurLiveId;
	/** 当前录制的直播GUID **/
	public String mCurLiveGuid;
	/** 最近一次录制开始时间 **/
	public String mLastRecordStartTime;
	/** 最近一次录制日期 **/
	public String mLastRecordDate;
	/** 最近一次录制内容文件大小 **/
	public String mLastRecordSizeBytes;
	/** 最近一次录制内容文件预览图 **/
	public String mLastVideoPreviewImg;
	
	/**
	 * Filled by getVersionCode. These stay null or 0 if the package lookup fails.
	 */
	public PackageInfo pinfo;
	public int versionCode;
	public String versionName;
	
	/** 友盟的渠道 **/
	public int umengChannel;
	/** 执行工具类 **/
	public static UtilityAdapter utilityAdapter;
	/** 是否走过一次3g或2g网络连接，true 表示走过，false表示没有走过 **/
	public static boolean is3gOr2gHit;
	
	/** 相机参数解析器 **/
	public static ICameraParser camparser;
	
	/**
	 * Null before onCreate and again after finishApp, so getInstance and the static helpers that
	 * use it depend on that window.
	 */
	private static VideoApplication videoApplication;
	/**
	 * Built when the class loads, so it binds to that thread's Looper. Both message kinds are
	 * toasted with the application instance, so msg.obj must be a String.
	 */
	private static Handler apHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLEERRMSG:
			case HANDLEHINTMSG:
				String textString = (String) msg.obj;
				DialogUtil.toast(videoApplication, textString);
				break;
			}
		}
	};
	
	public static VideoApplication getInstance() {
		return videoApplication;
	}

		
	/**
	 * 加载大头图
	 * 
	 * @param o   object
	 * @param imageView
	 */
	public void loadHeaderImage(FragmentManager mFragmentManager,Object o, ImageView imageView) {
		// Same as the four-argument form with isScroll false.
		loadHeaderImage(mFragmentManager, o, imageView, false);
	}
	
	/**
	 * 加载大头图
	 * 
	 * @param o   object
	 * @param imageView
	 */
	public void loadHeaderImage(FragmentManager mFragmentManager,Object o, ImageView imageView, boolean isScroll) {
		// Only this path passes the default big bitmap as a placeholder. The first-time path below
		// loads without one.
		if(mImageFetcher != null){
			mImageFetcher.loadImage(o, imageView, Utils.getDefaultBigBitmap(this), isScroll);
		} else {
			 // The head thumbnail size is used only because this call is about to create the
			 // fetcher.
			 mImageThumbSize = this.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size);
		        if (cacheParams == null) {
		        	cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_HEAD);
		        	cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
		        }
		        
		        if(mImageFetcher == null){
		        	mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		        	mImageFetcher.addImageCache(mFragmentManager, cacheParams);
		        }
			mImageFetcher.loadImage(o, imageView, isScroll);
		}
	}
	
	/**
	 * 加载预览小图
	 * @param o
	 * @param imageView
	 */
	public void loadVideoImage(FragmentManager mFragmentManager,Object o, ImageView imageView) {
		// Same as the four-argument form with isScroll false.
		loadVideoImage(mFragmentManager, o, imageView, false);
	}
	
		/**
		 * 加载预览小图
		 * @param o
		 * @param imageView
		 */
		public void loadVideoImage(FragmentManager mFragmentManager,Object o, ImageView imageView, boolean isScroll) {
			// Unlike loadHeaderImage, neither path passes a placeholder bitmap.
			if(mImageFetcher != null){
				mImageFetcher.loadImage(o, imageView, isScroll);
			 } else {
				 mImageThumbSize = this.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
			        if (cacheParams == null) {
			        	cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
			        	cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
			        }
			        
			        if(mImageFetcher == null){
			        	mImageFetcher = new ImageFetcher(this, mImageThumbSize);
			        	mImageFetcher.addImageCache(mFragmentManager, cacheParams);
			        }
				mImageFetcher.loadImage(o, imageView, isScroll);
			}
			
		}
		
		/**
		 * 加载预览小图
		 * @param o
		 * @param imageView
		 */
		public Bitmap loadVideoImageReturnBitmap(FragmentManager mFragmentManager,Object o, ImageView imageView, boolean isScroll) {
			// Returns whatever the fetcher returns, which may be null.
			Bitmap bitmap = null;
			if(mImageFetcher != null){
				// When the fetcher already exists, isScroll is passed as false. Only the
				// first-time path forwards the caller's isScroll.
				bitmap = mImageFetcher.loadImageReturnBitmap(o, imageView, false);
			 } else {
				 mImageThumbSize = this.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
				 if (cacheParams == null) {
					 cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
					 cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
				 }
				 if(mImageFetcher == null){
					 mImageFetcher = new ImageFetcher(this, mImageThumbSize);
					 mImageFetcher.addImageCache(mFragmentManager, cacheParams);
				 }
				 bitmap = mImageFetcher.loadImageReturnBitmap(o, imageView, isScroll);
			}
			return bitmap;
		}
		
		/**
		 * Reads a local video frame through the shared fetcher and sets it on the view straight
		 * away.
		 */
		public void loadBitmapFromLocal(String o, ImageView imageView){
			mImageThumbSize = this.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size);
			if(mImageFetcher == null){
				// Created without addImageCache. If this runs first, later load calls find the
				// fetcher non-null and attach no cache to it.
				mImageFetcher = new ImageFetcher(this, mImageThumbSize);
			}
			imageView.setImageBitmap(mImageFetcher.loadImageFromLocalVideo(o));
		}
	/**
	 * 设置异步线程暂停工作
	 * @param bool
	 */
	public void setPauseWork(boolean bool){
		// The fetcher control methods below do nothing until a load call has created the fetcher.
		if(mImageFetcher != null){
			mImageFetcher.setPauseWork(bool);
		}
	}
	/**
	 * 手动控制停止异步线程
	 * @param bool
	 */
	public void setExitTasksEarly(boolean bool) {
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(bool);
		}
	}
	/**
	 * 关闭分层缓存
	 */
	public void closeCache(){
		if(mImageFetcher != null){
			mImageFetcher.closeCache();
		}
	}
	/**
	 * 清空分层缓存
	 */
	public void flushCache(){
		if(mImageFetcher != null){
			mImageFetcher.flushCache();
		}
	}
	  
	  
	/**
	 * 生成短时间Toast提示
	 * 
	 * @param text
	 */
	public void shortToast(String text) {
		// Uses a fresh task on each call, since an AsyncTask runs only once. The text passes
		// through doInBackground unchanged and is shown with Toast.LENGTH_LONG in onPostExecute.
		ToastMessageTask toastMessageTask = new ToastMessageTask();
		toastMessageTask.execute(text);
	}

	@Override
	public void onCreate() {
		YixiaLog.systemErr("application oncreate ...");
		// Assigned before init, so the videoApplication field writes in initApplication and the
		// static helpers reach this instance.
		videoApplication = this;
		super.onCreate();
		// 初始化Application
		if (!isAlreadyInit) {
			initApplication();
			initApplication2();
		}
	}
	
	
	/**
	 * 获取版本号
	 */
	public void getVersionCode(){
		try {
			// The package name is fixed. If the lookup fails, the version fields keep their
			// defaults and printUmengChannel is skipped.
			pinfo = getPackageManager().getPackageInfo("com.yixia.videoeditor.nyx", PackageManager.GET_META_DATA);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			printUmengChannel();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
   }
	/**
	 * 初始化
	 */
	public void initApplication() {
		// Hashes the android id, the device id and the current time in milliseconds, so regKey
		// differs on each launch.
		regKey =Utils.hashKeyForDisk(DeviceUtil.getAndroidId(this) + DeviceUtil.getDeviceId(this) + System.currentTimeMillis());
		isAlreadyInit = true;
		deviceId = DeviceUtil.getDeviceId(this);
		httpService = HttpService.getInstance(this);
		width = DeviceUtil.getScreenWidth(this);
		height = DeviceUtil.getScreenHeight(this);
		// networkType is -2 when no network is available, matching the field's documented meaning.
		if (NetworkUtil.isNetworkAvailable(this)) {
			networkType = NetworkUtil.getNetwork(this);
		} else {
			networkType = -2;
		}
		videoApplication.isNetwork = Utils.getNetworkSetting(VideoApplication.this);
		videoApplication.isNetworkUpload = Utils.getNetworkUploadSetting(VideoApplication.this);
		initUser();
		getVersionCode();
		
		// Must run before initApplication2, because initUtility dereferences this static adapter
		// without a null check.
		utilityAdapter = UtilityAdapter.GetInstance();
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_VENDORSETTING, Version.OEM_NEW_YIXIA, 0);
		
		//初始化时设置仅Wi-Fi上传
		JniLayerUtil.setUploadTypeOnlyWifi();
	}
	/**
	 * 初始化Application2
	 */
	public void initApplication2() {
		// An unset preference reads as false, so location is shown by default.
		isNotShowLocation = Utils.getSharePreferenceBoolean(this,
				User.TOKEN.USERINFO.toString(), User.TOKEN.ISNOTSHOWLOCATION.toString());
		YixiaLog.systemErr(DeviceUtil.getResolution(this));
		YixiaLog.systemErr(DeviceUtil.getScreenDensityDpi(this) + "");
		YixiaLog.systemErr("imei is " + DeviceUtil.getDeviceId(this));
		YixiaLog.systemErr("device model is " + DeviceUtil.getDeviceModel());
		YixiaLog.systemErr("android os " + DeviceUtil.getSDKVersion());
		// Creates the cache, camera and log directories before initUtility hands their paths to
		// the adapter.
		setupCachePath();
		
		initUtility();
		
	}
	/**
	 * 创建本地缓存文件夹
	 */
	private void setupCachePath() {
		
		// Each directory is created together with its missing parents, and only when it does not
		// already exist.
		File imagecache = new File(Constants.SDCARDPATH + "/nyx/cache/imagecache/");
		if (!imagecache.exists()) {
			imagecache.mkdirs();
		}
		
		File localcache = new File(Constants.SDCARDPATH + "/nyx/cache/imagecache/localcache/");
		if (!localcache.exists()) {
			localcache.mkdirs();
		}
		
		File headcache = new File(Constants.SDCARDPATH + "/nyx/cache/imagecache/headcache/");
		if (!headcache.exists()) {
			headcache.mkdirs();
		}
		
		File files = new File(Constants.SDCARDPATH + "/DCIM/Camera/Yixia/");
		if (!files.exists()) {
			files.mkdirs();
		}
		
		File database = new File(Constants.SDCARDPATH + "/nyx/cache/database/");
		if (!database.exists()) {
			database.mkdirs();
		}

		File log = new File(Constants.SDCARDPATH + "/nyx/cache/log/");
		if (!log.exists()) {
			log.mkdirs();
		}
		
	}
	
	@Override
	public void onLowMemory() {
		YixiaLog.systemErr("onLowMemory ...");
		super.onLowMemory();
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	/**
	 * 结束APP
	 */
	public void finishApp() {
		// The singleton is cleared and the native side is uninitialised before the process is told
		// to end.
		videoApplication = null;
		uninitUtility();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 获取用户的信息
	 */
	public void initUser() {
		// Missing preferences fall back to empty strings and 0. status is set to 200 only when a
		// non-empty token is stored.
		user = new User();
		user.init();
		SharedPreferences sharedPreferences = getSharedPreferences(User.TOKEN.USERINFO.toString(),Context.MODE_PRIVATE);
		user.token = sharedPreferences.getString(User.TOKEN.TOKEN_YIXIA.toString(), "");
		user.suid = sharedPreferences.getString(User.TOKEN.SUID_YIXIA.toString(), "");
		user.nick = sharedPreferences.getString(User.TOKEN.NICK_YIXIA.toString(), "");
		user.icon = sharedPreferences.getString(User.TOKEN.ICON_YIXIA.toString(), "");
		user.regTime = sharedPreferences.getLong(User.TOKEN.REGISTER_TIME.toString(), 0);
		if(StringUtil.isNotEmpty(user.token)){
			user.status = HttpURLConnection.HTTP_OK;
		}
	}
	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public void save(User user) {
		// Writes the same five keys that initUser reads, but not status. commit writes
		// synchronously.
		SharedPreferences.Editor editor= getSharedPreferences(User.TOKEN.USERINFO.toString(),Context.MODE_PRIVATE).edit();
		editor.putString(User.TOKEN.SUID_YIXIA.toString(), user.suid);
		editor.putString(User.TOKEN.NICK_YIXIA.toString(), user.nick);
		editor.putString(User.TOKEN.ICON_YIXIA.toString(), user.icon);
		editor.putString(User.TOKEN.TOKEN_YIXIA.toString(), user.token);
		editor.putLong(User.TOKEN.REGISTER_TIME.toString(), user.regTime);
		editor.commit();
		
	}
	/**
	 * 网络异常提示信息
	 */
	public void networkErrorMsg() {
		// Shown as a toast through apHandler, with status 0.
		handleErrMsg(getString(R.string.checknetwork));

	}
	/**
	 * 错误信息跳转
	 */
	public final static byte HANDLEERRMSG = 0x00;
	/**
	 * 消息提示
	 */
	public final static byte HANDLEHINTMSG = 0x01;
	/**
	 * apHandler's switch has no case for this value, so a message with it would show nothing.
	 */
	public final static byte EXPIRES_DIALOG = 0x02;
	/**
	 * 错误提示函数
	 * 
	 * @param msg
	 */
	public void handleErrMsg(String msg) {
		handleErrMsg(0, msg);
	}

	/**
	 * status is ignored. A null or empty msg becomes the operation_error string, so
	 * handleErrMsg(5, "") toasts that text. This needs videoApplication to be set.
	 */
	public static void handleErrMsg(int status, String msg) {
		Message msgObj = apHandler.obtainMessage();
		msg = Utils.isEmpty(msg) ? videoApplication
				.getApplicationContext().getString(R.string.operation_error)
				: msg;
		msgObj.obj = msg;
		msgObj.what = HANDLEERRMSG;
		apHandler.sendMessage(msgObj);
		
	}
	
	public interface StatusCallBackListener {
		
		/**
		 * @param action
		 * @param status
		 * @param info1
		 * @param info2
		 */
		public void OnCallBackMessage(int action, int status, String info1, String info2);

	}
	/**
	 * Static map keyed by guid. Registering again with the same guid replaces the earlier
	 * listener.
	 */
	private static HashMap<String, StatusCallBackListener> statusCallBackListeners = new HashMap<String, StatusCallBackListener>();
	public void setStatusCallBackListener(StatusCallBackListener listener, String guid) {
		statusCallBackListeners.put(guid, listener);
	}
	/**
	 * 初始化执行工具
	 */
	public void initUtility() {
		// Each adapter callback is routed by action. Actions without a case are dropped.
		utilityAdapter.setStatusCallBackListener(new UtilityAdapter.UtilityStatusCallBackListener() {
			@Override
			public void OnCallBackMessage(int action, int status, String info1, String info2) {
				switch (action) {
				case UtilityAdapter.STATUSACTION_HINTMSG:
					//提示信息回调
					handleHintMsg(status, info1);
					break;
				case UtilityAdapter.STATUSACTION_REPORT:
					//获取后台任务数据回调
					switch (status) {
						case UtilityAdapter.STATUS_REPORT_3GFIRSTTIME:
							// is3gOr2gHit is only ever set to true here, and only while the stored
							// preference is still false.
							if (!Utils.getSharePreferenceBoolean(videoApplication, "preferences", "is3gOr2gHit")) {
								is3gOr2gHit = true;
							}
							break;
						case UtilityAdapter.STATUS_REPORT_LIVEFILESIZE:
							// Each report status overwrites one last-recording field with info1,
							// so only the latest value is kept.
							mLastRecordSizeBytes = info1;
							break;
						case UtilityAdapter.STATUS_REPORT_LIVETOKEN:
							mCurLiveId = info1;
							break;
						case UtilityAdapter.STATUS_REPORT_LIVEGUID:
							mCurLiveGuid = info1;
							break;
						case UtilityAdapter.STATUS_REPORT_LIVESTARTTIME:
							mLastRecordStartTime = info1;
							break;
						case UtilityAdapter.STATUS_REPORT_LIVESNAPFILE:
							mLastVideoPreviewImg = info1;
							break;
						default:
							break;
					}
					break;
					
				case UtilityAdapter.STATUSACTION_ERRORMSG:
					//错误信息回调
					handleErrMsg(status, info1);
					break;
					
				case UtilityAdapter.STATUSACTION_VIDEOSTATUSMSG:
				case UtilityAdapter.STATUSACTION_JAVACALL:
				 	// Forwarded with info1 as the guid used to look up the listener.
				 	CallBackStatus(action, status, info1, info2);
					break;

				case UtilityAdapter.STATUSACTION_EXECUTEACTION:
					handleExecuteAction(status, info1, info2);
					break;
				case UtilityAdapter.STATUSACTION_JOBOPERATIONFINISH:
					// Any of the six record modes re-enables the camera go button. Only the two
					// stop modes are also passed to CameraActivity.JNICallBack, and other statuses
					// are ignored.
					switch(status) {
					case UtilityAdapter.RECORDMODE_RECORD:
					case UtilityAdapter.RECORDMODE_LIVE:
					case UtilityAdapter.RECORDMODE_STOP:
					case UtilityAdapter.RECORDMODE_SOFTRECORD:
					case UtilityAdapter.RECORDMODE_SOFTLIVE:
					case UtilityAdapter.RECORDMODE_SOFTSTOP:
						CameraActivity.enableCameraGoButton();
						if(status == UtilityAdapter.RECORDMODE_STOP
							|| status == UtilityAdapter.RECORDMODE_SOFTSTOP) {
							CameraActivity.JNICallBack(action, status, info1, info2);
						}
						break;
					}
					
					
				}
			}
		});
		// The SD card status is set before Init, from Utils.isExistSdCard.
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_SDCARDSTATUS, "", Utils.isExistSdCard() ? UtilityAdapter.EXTVALUE_SDCARDSTATUS_READY : UtilityAdapter.EXTVALUE_SDCARDSTATUS_NOTFOUND);
		//能力标志，开启日志时附加日志位
		int capability = 8466;
		if(YixiaLog.getIsLog()){
			capability |= UtilityAdapter.CAPABILITY_ENABLE_LOG;
		}
		// Init receives capability only after the log bit has been decided. The other arguments
		// are fixed.
		utilityAdapter.Init(640, 480, 15, 400000, capability);
		//设置客户端唯一标识
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_INFO, "YOUR_CLIENT_KEY", 0);

		//设置视频缓存文件路径
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, 
				Constants.SDCARDPATH + "/nyx/cache/imagecache/localcache/", UtilityAdapter.EXTVALUE_FILEPATH_IMAGEPATH);
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, 
					Constants.SDCARDPATH + "/DCIM/Camera/Yixia/", UtilityAdapter.EXTVALUE_FILEPATH_VIDEOPATH);
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, 
				Constants.SDCARDPATH + "/nyx/cache/assets/", UtilityAdapter.EXTVALUE_FILEPATH_DATAPATH);
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, 
				Constants.SDCARDPATH + "/nyx/cache/log/", UtilityAdapter.EXTVALUE_FILEPATH_LOGPATH);
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, 
				Constants.SDCARDPATH + "/nyx/cache/database/yixia.db", UtilityAdapter.EXTVALUE_FILEPATH_DBFILENAME);
		//导入视频的目录
		String   importPath = Constants.SDCARDPATH + "/DCIM"+";"+Constants.SDCARDPATH +
				"/ext_sd/DCIM"+";"+Constants.SDCARDPATH + "/external_sd/DCIM";
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_FILEPATH, importPath, 
				UtilityAdapter.EXTVALUE_FILEPATH_LOCALFILEPATH);
		//设备信息字符串
		String devInfo = DeviceUtil.getDeviceType() + "_" + DeviceUtil.getSDKVersion() + "_" + DeviceUtil.getManufacturer() + "_" + DeviceUtil.getDeviceModel().replace(" ", "");
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_DEVICENAME, devInfo, 0);
		
		//获取网络状态
		NetEventReceive.setNetworkStatus(this, utilityAdapter);
		//恢复上传设置 Wi-Fi必传 or 非Wi-Fi必传
		int uploadType = 0;
		// A missing or empty value leaves uploadType at 0. A non-numeric value makes parseInt
		// throw, and that exception is not caught here.
		String uploadConfig = Utils.getSharePreference(getApplicationContext(), 
				"uploadConfig", "type");
		if (uploadConfig != null && uploadConfig.length() != 0) {
			uploadType = Integer.parseInt(uploadConfig);
		}
		utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_UPLOADSETTING, "", uploadType);
		//开启后台服务
		utilityAdapter.StartJob(UtilityAdapter.JOBID_UPLOAD);
		
		// camparser stays null until this point and is chosen by the adapter's hardware-camera
		// answer.
		if (utilityAdapter.isUseHardwareCamera()) {
			camparser = new HardwareCameraParser();
		} else {
			camparser = new CameraParser();
		}
		
	}
	
	public static void handleHintMsg(int status, String msg) {
		 // status is ignored and msg is sent as is. Unlike handleErrMsg, an empty text is not
		 // replaced.
		 Message msgObj=apHandler.obtainMessage();
		 msgObj.obj=msg;
		 msgObj.what=HANDLEHINTMSG;
		 apHandler.sendMessage(msgObj);
	}
	/**
	 * 状态回调函数-监听
	 * @param action
	 * @param status 状态值
	 * @param guid 
	 * @param info
	 */
	private static void CallBackStatus(int action, int status, String guid, String info) {
		// Callbacks for a guid with no registered listener are dropped. The static map is never
		// null.
		if (statusCallBackListeners != null && statusCallBackListeners.containsKey(guid)) {
			try {
				// Starts an upload only when status is 2 and info parses to 3. A non-numeric info
				// such as "x" throws in valueOf; the catch swallows it and the listener is still
				// notified.
				if(status == 2 && StringUtil.isNotEmpty(info) && Integer.valueOf(info) == 3){//upload real cient start.
					String scid = utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA, UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_SCID);
					String desp = utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA, UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_TITILE);
					if(StringUtil.isNotEmpty(scid)) {
						// Runs only when the adapter returns a non-empty scid. The analytics event
						// records both the scid and the title.
						videoApplication.new UploadVideo().execute(scid, desp);
						//真实上传开始
						MobclickAgent.onEvent(videoApplication, "upload_video", "video scid " + scid + " , title , " + desp);
					}
				}
				
			}catch (Exception e) {
			}

			// Runs after the upload check whatever its outcome, and passes the original action,
			// status, guid and info.
			statusCallBackListeners.get(guid).OnCallBackMessage(action, status, guid, info);
		}
	}
	
	/**
	 * 通过guid值获取视频id
	 * @param guid 
	 */
	public static  void getScid(String guid){
		
	}
	/**
	 * The execute-action callback from initUtility ends here and has no effect.
	 */
	public static void handleExecuteAction(int status, String info1, String info2){
		//无事可做，只为扩展
	}
	
	/**
	 *解除绑定工具类
	 */
	public void uninitUtility(){
		// utilityAdapter is null until initApplication has run.
		if (utilityAdapter != null) {
			utilityAdapter.Uninit();
		}
	}
	
	/**
	 *打印友盟渠道，YIXIA   used for cmd: adb logcat Yixia:I *:S
	 */
	private void printUmengChannel(){
		try {
			// Stores the manifest UMENG_CHANNEL meta-data in the static Version.oem, then logs it
			// next to the version fields.
			Version.oem = getPackageManager().getApplicationInfo("com.yixia.videoeditor.nyx", PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			Log.e("Yixia", "umeng channel is " + Version.oem);
			Log.e("Yixia", "version code is " + versionCode);
			Log.e("Yixia", "version is " + versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Yixia", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * <br>类描述: 显示提示信息Toast
	 * <br>功能详细描述:
	 *
	 */
	private class ToastMessageTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the text between the background step and onPostExecute.
		 */
		String toastMessage;

		@Override
		protected String doInBackground(String... params) {
			toastMessage = params[0];
			return toastMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.toast(getApplicationContext(),result, Toast.LENGTH_LONG);
		}
	}
	/**
	 * <br>类描述: 自动上传
	 * <br>功能详细描述:
	 *
	 */
	protected class UploadVideo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// params must hold the scid first and then the title, as passed from CallBackStatus.
			String vid = params[0];
			String desp = params[1];
			// Uploads with the current user's token. If the task is already cancelled, it returns
			// false without calling the service.
			return !isCancelled() ? httpService.uploadVideo(user.token, vid, desp) : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if(result){
					
				}else{
					
				}
			}
		}

	}
}
