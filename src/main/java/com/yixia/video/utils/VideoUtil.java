/*
 * Queues server-side work for a recorded video, identified by its guid, through the application's
 * UtilityAdapter. The sign and location calls attach commit URLs that the HTTP service builds from
 * the current user's token, so VideoApplication's user must be set first.
 */
package com.yixia.video.utils;

import com.yixia.video.application.VideoApplication;
import com.yixia.videoeditor.adapter.UtilityAdapter;

public class VideoUtil {
	
	/** 设置视频签名 **/
	public static void setVideoSign(String guid){
		// Starts the upload job first, then attaches the sign commit URL built with the user token
		// to the same guid.
		startUpload(guid);
		String url = VideoApplication.getInstance().httpService.buildSetVideoSignUrl(VideoApplication.getInstance().user.token);
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_ADDCOMMITURL, url);
	}

	
	/** 设置视频标题 **/
	public static void setVideoTitleWithAsync(String guid,String videoTitle){
		
	}
	
	public static void setVideoTitleWithoutAsync(String guid,String videoTitle){
		
	}
	
	/** 视频分享到Sina **/
	public static void shareToSina(String guid,String msg){
		
	}
	
	public static void shareToTencent(String guid,String content){
		
	}
	
	/** 设置地址 **/
	public static void setLocation(String guid,String location,String locationTitle){
		// Unlike setVideoSign, this only attaches the URL and does not start the job; call
		// startUpload to start it.
		String locationUrl = VideoApplication.getInstance().httpService.buildSetVideoLocationUrl(VideoApplication.getInstance().user.token, location, locationTitle);
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_ADDCOMMITURL, locationUrl);
	}
	
	/** 启动上传 **/
	public static void startUpload(String guid){
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_START, "");
	}
	
}
