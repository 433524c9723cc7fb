/*
 * Thin wrappers that pass upload-mode settings and file-delete requests for a video job to the
 * application's UtilityAdapter. Each call fetches the VideoApplication singleton, so it must exist
 * before any method here runs.
 */
package com.yixia.video.utils;

import com.yixia.video.application.VideoApplication;
import com.yixia.videoeditor.adapter.UtilityAdapter;

/**
 * 通知底层更新
 */
public class JniLayerUtil {

	/**设置自动上传类型**/
	public static void setUploadTypeAuto(){
		// The key argument is empty; only the setting type and its value are passed, and the other
		// two setters differ only in that value.
		VideoApplication.getInstance().utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_UPLOADSETTING, "", UtilityAdapter.EXTVALUE_UPLOADSETTING_AUTO);
	}
	
	/**设置仅WiFi上传类型**/
	public static void setUploadTypeOnlyWifi(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_UPLOADSETTING, "", UtilityAdapter.EXTVALUE_UPLOADSETTING_WIFIONLY);
	}
	
	/**设置总是上传类型**/
	public static void setUploadTypeAlways(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(UtilityAdapter.EXTTYPE_UPLOADSETTING, "", UtilityAdapter.EXTVALUE_UPLOADSETTING_ALWAYS);
	}
	
	/** 删除视频 **/
	public static void deleteVideo(String guid){
		// Asks the adapter to delete the job's file for this guid; the extra argument is empty.
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_DELETEFILE, ""); 
	}
}
