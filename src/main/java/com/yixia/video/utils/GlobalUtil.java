/*
 * Static helpers for an Android app. They cover package queries, toasts, APK install and
 * app-details screens, launch intents, running-service checks, launcher shortcuts,
 * external-storage checks and a per-install identifier. Each method stands alone and takes its
 * Context or PackageManager as an argument. The only shared state is the identifier string, which
 * getUUIDString loads lazily from default SharedPreferences and then caches. createShortCut and
 * shortcutExists work as a pair: the check looks in launcher favorites providers for a row titled
 * with the same app name that createShortCut broadcasts.
 */
package com.yixia.video.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GlobalUtil {
	private static final String TAG = GlobalUtil.class.getSimpleName();
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	
	
	/**
	 * Launcher favorites providers that shortcutExists tries in this order; the first one that
	 * returns a cursor decides the answer.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites");
	
	private static final Uri CONTENT_URI2 = Uri.parse("content://com.android.launcher2.settings/favorites");
	
	private static final Uri HTC_CONTENT_URI = Uri.parse("content://com.htc.launcher.settings/favorites");
	
	private static final Uri DELL_CONTENT_URI = Uri.parse("content://com.dell.launcher.settings/favorites");

	/**
	 * 禁止安装来源不明的应用
	 */
	public static final int NOT_ALLOW_INSTALL_NON_MARKET_APPS = 0;
	
	public static final int PKG_STOREPREF_AUTO = 0;
	public static final int PKG_STOREPREF_INT = 1; /* only internal */
	public static final int PKG_STOREPREF_EXT = 2; /* external */
	
	public static final int PKG_STORED_INTERNAL = 0;
	public static final int PKG_STORED_EXTERNAL = 1;
	
	
	/**
	 * Reads the secure setting with a default of 0, so a missing setting counts as not allowed and
	 * any nonzero value counts as allowed.
	 */
	public static boolean allowInstallNonMarketApps(Context context) {
		int result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, NOT_ALLOW_INSTALL_NON_MARKET_APPS);
		return result == NOT_ALLOW_INSTALL_NON_MARKET_APPS ? false : true;
	}
	
	/**
	 * Returns null instead of throwing when the package is not installed;
	 * isSystemApp(PackageManager, String) relies on that null.
	 */
	public static PackageInfo getPackageInfo(PackageManager packageManager,String packageName){
		PackageInfo ret = null;
		try {
			ret = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return ret;
	}
	
	/**
	 * Toast.makeText needs a thread with a Looper, normally the main thread, and the same holds
	 * for the other three toast helpers.
	 */
	public static void shortToast(Context context,int resId){
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void shortToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void longToast(Context context,int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
	
	public static void longToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * FLAG_SYSTEM is bit 0, so the mask leaves 0 or 1 and comparing with 1 tests that bit.
	 */
	public static boolean isSystemApp(ApplicationInfo appInfo){
		return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
	}
	
	public static void startInstall(Context context ,File file) {
		Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uri.fromFile gives a file URI, and the APK MIME type routes the ACTION_VIEW intent to
        // the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        //用于某些在后台(非activity状态中)启动安装
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //启动安装
        context.startActivity(intent);
	}
	
	/**
	 * 如果version为-1说明不存在，格式为packageName || packageName;version
	 * @param packageManager
	 * @param getSystemApp
	 * @return
	 */
	public static String[] getInstalledAppPackages(PackageManager packageManager,boolean getSystemApp){
		// Walks every installed app. For each one it skips system apps unless getSystemApp is
		// true, looks up the version code, drops names containing either listed prefix, and
		// appends the entry. Example: package com.example.app with versionCode 12 yields
		// "com.example.app;12". If the lookup throws NameNotFoundException, the version stays -1
		// and the entry is just "com.example.app".
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
		// Stays null only when getInstalledApplications returns null; otherwise the result is an
		// array, possibly empty.
		String[] ret = null;
		if(installedApplications!=null){
			ArrayList<String> tempResult = new ArrayList<String>();
			int size = installedApplications.size();
			for(int i=0;i<size;i++){
				ApplicationInfo application = installedApplications.get(i);
				if(!getSystemApp){
					if(isSystemApp(application)){
						continue;
					}
				}
				int versionCode = -1;
				PackageInfo pi;
				try {
					// MATCH_UNINSTALLED_PACKAGES also matches packages that were uninstalled with
					// their data kept.
					pi = packageManager.getPackageInfo(application.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
					versionCode = pi.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				//过滤系统应用
				if(application.packageName.contains("com.android") || application.packageName.contains("com.htc")){
					continue;
				}
				
				tempResult.add(application.packageName+(versionCode==-1?"":";"+versionCode));
			}
			ret = new String[tempResult.size()];
			tempResult.toArray(ret);
		}
		return ret;
	}
	
	/**
	 * Combines getPackageInfo with the same bit-0 test; an unknown package or a missing
	 * applicationInfo gives false.
	 */
	public static boolean isSystemApp(PackageManager packageManager,String packageName){
		PackageInfo packageInfo = getPackageInfo(packageManager, packageName);
		return packageInfo != null && packageInfo.applicationInfo != null ? ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1):false;
	}
	
	/**
	 * Tries the explicit Settings class with both extra keys first, then falls back to the public
	 * ACTION_APPLICATION_DETAILS_SETTINGS screen. Each intent is started only after
	 * queryIntentActivities finds a handler, so no ActivityNotFoundException is raised; when
	 * neither resolves, the method only logs.
	 */
	public static void startAppManagerActivity(Context context,String pkgName){
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		it.putExtra("com.android.settings.ApplicationPkgName", pkgName);
		it.putExtra("pkg", pkgName);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> acts = packageManager.queryIntentActivities(it, 0);
		if (acts.size() > 0) {
			context.startActivity(it);
		} else {
			Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package",pkgName, null));
			if(packageManager.queryIntentActivities(detailsIntent, 0).size()>0){
				context.startActivity(detailsIntent);
			}else{
				Log.d(TAG,"Failed to resolve activity for InstalledAppDetails");
			}
		}
	}
	
	/**
	 * Prefers the package's launcher intent; cloneFilter keeps only its action, data, type,
	 * component and categories before FLAG_ACTIVITY_BROUGHT_TO_FRONT is added. Without a launcher
	 * intent, a MAIN intent is built only when the package declares exactly one activity. Any
	 * exception, including an unknown package, gives null.
	 */
	public static Intent getAppLaunchIntent(PackageManager packageManager, String packageName){
		Intent intent = null;
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent = intent.cloneFilter();
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			}else{
				PackageInfo pkginfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if(pkginfo!=null && pkginfo.activities!=null && pkginfo.activities.length == 1){
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.setClassName(pkginfo.packageName, pkginfo.activities[0].name);
					return intent;
				}
			}
		} catch (Exception e) {
			intent = null;
		}
		return intent;
	}
	
	/**
	 * Compares each running service's class name with serviceClass. Only the first 30 entries from
	 * getRunningServices are checked, and any exception yields false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isServiceRunning(Context context,String serviceClass){
		boolean ret = false;
		try {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			
			ArrayList<ActivityManager.RunningServiceInfo> serviceList
			 = (ArrayList<ActivityManager.RunningServiceInfo>)activityManager.getRunningServices(30);
			if(serviceList!=null){
				int size = serviceList.size();
				for(int i=0;i<size;i++){
					if(serviceList.get(i).service.getClassName()
							.equals(serviceClass)){
						ret = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	public static boolean isSDCardMounted(){
		// True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
		// not mounted.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	/**
	 * Broadcasts the launcher install-shortcut action with the app icon and name. The duplicate
	 * extra set to false asks the launcher not to add a second copy; call shortcutExists first to
	 * avoid resending.
	 */
	public static void createShortCut(Context context,Intent shortcutIntent) {
		 Intent installIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		 installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context,R.drawable.icon));
		 installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		 installIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		 installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		 context.sendBroadcast(installIntent);
	}
	
	public static boolean shortcutExists(Context context,String packageName){
		// Starts as false, so when no provider answers or a query throws, the caller adds it.
		boolean isExists = false;
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			String[] projection = new String[]{"title"};
			String[] selectionArgs = new String[1];
			selectionArgs[0] = context.getString(R.string.app_name);
			// Matches rows whose title equals the app's name string. Each later provider is
			// queried only when the previous query returned a null cursor.
			cursor = contentResolver.query(CONTENT_URI, projection,"title=?", selectionArgs, null);
			if(cursor==null){
				cursor = contentResolver.query(CONTENT_URI2, projection, "title=?", selectionArgs, null);
			}
			if(cursor==null){
				cursor = contentResolver.query(HTC_CONTENT_URI, projection, "title=?", selectionArgs, null);
			}
			if(cursor==null){
				cursor = contentResolver.query(DELL_CONTENT_URI, projection, "title=?", selectionArgs, null);
			}
			if(cursor!=null){
				isExists = cursor.getCount()>0;
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The cursor is also closed on the exception path, and a failure while closing is
			// ignored.
			if(cursor!=null){
				try {
					cursor.close();
				} catch (Exception e2) {
				}
			}
		}
		return isExists;
	}
	
	/**
	 * 获得SD卡的剩余空间，单位：字节
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getSDCardFreespace(){
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		// Both values are held as long, so the product cannot overflow an int; for example, 250000
		// available blocks of 4096 bytes give 1,024,000,000 bytes.
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount*blockSize;
	}
	/**
	 * Cache for getUUIDString; once it is set, later calls skip SharedPreferences.
	 */
	private static String mUUIDString;
	
	/**
	 * Returns the cached value if there is one; otherwise the "uuid" preference entry; otherwise a
	 * new random UUID. A new UUID is written with commit(), a synchronous write, before it is
	 * cached, so the value stays the same across restarts until the app's data is cleared.
	 */
	public static String getUUIDString(Context context){
		if (mUUIDString != null){
			return mUUIDString;
		}else{
			// Try to get UUID from last time
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        String uuid = prefs.getString("uuid", null);
	        if (uuid != null) {
	        	mUUIDString = uuid;
	        }else{
	            uuid = UUID.randomUUID().toString();
	            // Commit it
	            prefs = PreferenceManager.getDefaultSharedPreferences(context);
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString("uuid",uuid);
	            editor.commit();
	            mUUIDString = uuid;
	        }
			return mUUIDString;
		}
	}
	
	static Method mdGetPackageSizeInfo;
}
