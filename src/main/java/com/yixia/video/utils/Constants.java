/*
 * Holds app-wide constants: storage paths, cache sizes, intent extra and preference keys, Handler
 * message codes and a few layout numbers, plus helpers returning the internal cache path and
 * service keys. Nothing here keeps state, and other classes read these values; GetNewVersionTask,
 * for example, reads DEBUG_VERSIONCODE.
 */
package com.yixia.video.utils;

import android.content.Context;
import android.os.Environment;

public class Constants {

	public static final int RESULT_ERROR = 1;

    public static final int SYSTEM_CACHE_SIZE = 512 * 1024;
	public static final int CLEAR_IMAGE_CACHE_DAY = 10;//10天后清空imagecache中为回收的图片
	
	/**
	 * Evaluated once when the class loads, so a storage path that changes later in the process is
	 * not picked up.
	 */
	public static final String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Three candidate DCIM folders, each a relative path beginning with a slash.
	 */
	public static final String LOCALVIDEOPATH = "/DCIM";
	public static final String LOCALVIDEOPATH2 = "/ext_sd/DCIM";
	public static final String LOCALVIDEOPATH3 = "/external_sd/DCIM";
	/**
	 * Extensions are joined by semicolons and listed in both lower and upper case, so a match
	 * needs the extension exactly as it is written here.
	 */
	public static final String LOCALVIDEOEXT = ".mp4;.m4v;.3gp;.MP4;.M4V;.3GP";
	public static final String VIDEOCACHE = "/DCIM/Camera/Yixia/";
	/**
	 * These cache directory paths start and end with a slash, so a root can be put in front and a
	 * file name appended without adding separators; all of them sit under /nyx/cache/.
	 */
	public static final String DOWNLOADVIDEOCACHE = "/nyx/cache/downloadvideocache/";
	public static final String YIXIACACHE = "/nyx/cache/";
	public static final String LOGPATH = "/nyx/cache/log/";
	public static final String ASSETS = "/nyx/cache/assets/";
	public static final String DBCACHE = "/nyx/cache/database/";
	/**
	 * Unlike its neighbours this is a file path: the database file inside DBCACHE.
	 */
	public static final String DBNAME = "/nyx/cache/database/yixia.db";
	public static final String IMAGECACHE = "/nyx/cache/imagecache/";
	public static final String IMAGECACHE_CHANNELLIST = "/nyx/cache/imagecache/channellist/";
	public static final String IMAGECACHE_COVERCACHE = "/nyx/cache/imagecache/covercache/";
	public static final String IMAGECACHE_SQUARE = "/nyx/cache/imagecache/squarecache/";
	public static final String IMAGECACHE_RECOMMEND = "/nyx/cache/imagecache/recommend/";
	public static final String IMAGECACHE_ADSCACHE = "/nyx/cache/imagecache/adscache/";
	public static final String IMAGECACHE_MYONLINE = "/nyx/cache/imagecache/myonline/";
	public static final String IMAGECACHE_FEEDVIDEOIMAGECACHE = "/nyx/cache/imagecache/feedvideoimagecache/";
	public static final String IMAGECACHE_HEADCACHE = "/nyx/cache/imagecache/headcache/";
	public static final String IMAGECACHE_BUBBLE = "/nyx/cache/imagecache/bubble/";
	public static final String IMAGECACHE_CHANNEL = "/nyx/cache/imagecache/channel/";
	public static final String IMAGECACHE_LOCAL = "/nyx/cache/imagecache/localcache/";
	/**
	 * Each of these six sizes is 10 * 1024 = 10240.
	 */
	public static final int IMAGECACHE_CHANNELLIST_SIZE = 10 * 1024;
	public static final int IMAGECACHE_RECOMMEND_SIZE = 10 * 1024;
	public static final int IMAGECACHE_MYONLINE_SIZE = 10 * 1024;
	public static final int HEADCACHE_SIZE = 10 * 1024;
	public static final int IMAGECACHE_BUBBLE_SIZE = 10 * 1024;
	public static final int IMAGECACHE_CHANNEL_SIZE = 10 * 1024;
	public static final String HTTPCACHE = "/nyx/cache/imagecache/http/";

	public static final String PACKAGE = "com.yixia.videoeditor.nyx";
	public static final String TAG="Yixia";
	public static final String PREFERENCES="preferences";
	/**
	 * Taken from this class's own package when the class loads, so it is com.yixia.video.utils and
	 * not the PACKAGE value above.
	 */
	public static final String PACKAGE_NAME = Constants.class.getPackage().getName();
	public static final String CHANNEL = "CHANNEL";
	public static final String CHANNEL_ID = "CHANNELID";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * post 帖子可删
	 */
	public static final int MYSELF_AUTH = 4;
	
	/**
	 * 0在线的视频、1本地的好友视频
	 */
	public static final int FRIEND_MEDIA = 1;
	public static final int ONLINE_MEDIA = 0;
	public static final String ERROR_MESSAGE="服务器错误，请稍后重试";
	/**
	 * The stored key strings read PALY rather than PLAY, so code that fetches these extras must
	 * use the constants, not retyped text.
	 */
	public static final String PLAY_VIDEO = "PALY_VIDEO";
	public static final String PLAY_MODE = "PALY_MODE";
	public static final String PLAY_PATH = "PALY_PATH";
	/***
	 * 视频跳转类型
	 */
	public static final String FEED = "FEED";
	
	/***
	 * 转发视频
	 */
	public static final String FORWARD_CONTENT = "FORWARD_CONTENT";
	/**
	 * 评论视频
	 */
	public static final String VIDEO_COMMENT = "VIDEO_COMMENT";
	public static final String REPLY_SUID = "REPLY_SUID";
	/***
	 * 点播视频ID
	 */
	public static final String VIDEO_SCID = "SCID";
	
	public static final String VIDEO_SCMID = "SCMID";
	
	/***
	 * 是否显示句柄引导
	 */
	public static final String ISSHOWADVISE = "isadvise";
	
	/**
	 * 从父级回退
	 */
	public static final String BACKTITLE ="BACKTITLE";
	/**
	 * 引导图像存储
	 */
	public static final String NOADVISE = "noadvise";
	public static final String ADVISE_TIME = "advise_time";
	public static final String FEED_ADVISE = "feed_advise";
	
	public static final int VIDEO_MARGIN_LEFT=94;
	public static final int VIDEO_PADDING_LEFT_AND_RIGHT=24;
	public static final int VIDEO_RELATIVELAYOUT_PADDING_LEFT_AND_RIGHT=14;
	
	public static final String POSITION = "POSITION";
	
	/***
	 * vip欢迎页
	 */
	public static final String WELCOME_ACTIVITY = "WELCOME_ACTIVITY";
	
	/**
	 * A method rather than a constant because the app's internal cache directory is only known
	 * through a Context; each call asks the context again.
	 */
	public static final String SYSTEMDATACACHE(Context context){
		return context.getCacheDir().getAbsolutePath();
	}
	/**
	 * Handle Message
	 */
	public final static byte GET_DATA_SUCCESS = 0;
	public final static byte GET_DATA_SUCCESS_NODATA = 1;
	public final static byte NOTIFYDATASETCHANGED = 3;
	public final static byte NOTIFYSCROLL = 4;
	public final static byte GET_VIDEO_DATA_SUCCESS = 2;
	/**
	 * NOTIFYDATASETCHANGED and GET_VIDEO_DATA_ALL both equal 3, so one switch statement cannot use
	 * both as case labels.
	 */
	public final static byte GET_VIDEO_DATA_ALL = 3;
	public final static byte GET_VIDEO_LOCAL_SUCCESS = 5;
	public final static byte NONETWORKDATA = 6;
	public final static byte GET_VIDEO_LOCAL_NO_DATA = 7;
	public final static byte DISMISS_PROGRESSDIALOG_MESSAGE = 8;
	public final static byte SHOW_PROGRESSDIALOG_MESSAGE = 9;
	/**
	 * GetNewVersionTask turns logging on when the installed version code is below this; for
	 * example, code 9 logs and code 10 does not.
	 */
	public static final int DEBUG_VERSIONCODE = 10;
	
	public static final String COMMENT_ID = "COMMENT_ID";
	/**
	 * Each of these four getters returns one fixed string on every call.
	 */
	public static String getTencentConsumerKey() {
		return "YOUR_TENCENT_CONSUMER_KEY";
	}

	public static String getTencentConsumerSecret() {
		return "YOUR_TENCENT_CONSUMER_SECRET";
	}
	
	public static String getSinaConsumerKey() {
		return "YOUR_SINA_CONSUMER_KEY";
	}

	public static String getSinaConsumerSecret() {
		return "YOUR_SINA_CONSUMER_SECRET";
	}
}
