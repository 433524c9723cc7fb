package com.yixia.video.utils;

import com.yixia.video.application.VideoApplication;

/**
 * 通知底层更新
 */
public class JniLayerUtil {

	/**设置自动上传类型**/
	public static void setUploadTypeAuto(){
		// The three upload setters share key 7 and differ only in the last argument: 0, 1 and 2.
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 0);
	}
	
	/**设置仅WiFi上传类型**/
	public static void setUploadTypeOnlyWifi(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 1);
	}
	
	/**设置总是上传类型**/
	public static void setUploadTypeAlways(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 2);
	}
	
	/** 删除视频 **/
	public static void deleteVideo(String guid){
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 4, ""); 
	}
}
