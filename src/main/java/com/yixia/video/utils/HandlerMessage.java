/*
 * Integer codes for the what field of Handler messages: location results, an upload hint, list
 * footer states, and UI notifications for content, fans, follow, friend, topic, cover and comment
 * tasks. Values are not unique across groups: 1 and 2 each stand for several meanings. A handler
 * must therefore only compare codes from the group it expects.
 */
package com.yixia.video.utils;

public class HandlerMessage {
	
	/**
	 * 定位成功
	 */
	public static final int LOCATION_PLACE_OK = 200;
	
	/**
	 * 定位失败
	 */
	public static final int LOCATION_PLACE_FAILED = 201;

	/**
	 * 视频上传提示
	 */
	public static final int VIDEO_UPLOAD_HINT = 400;
	
	/**
	 * 列表fooder，请求中
	 */
	public static final int UPDATE_LIST_FOODER_FETCHING = 1;
	
	/**
	 * 列表fooder，全部的视频内容请求完成
	 */
	public static final int UPDATE_LIST_FOODER_FETCH_ALL_CONTENT = 3;
	
	/**
	 * 列表fooder，请求失败
	 */
	public static final int UPDATE_LIST_FOODER_FETCH_CONTENT_FAILED = 2;
	
	/**
	 * 列表fooder，更多视频内容请求完成
	 */
	public static final int UPDATE_LIST_FOODER_FETCH_MORE_CONTENT = 4;

	/**
	 * Shares 1 and 2 with the footer codes above and the search-friends codes below;
	 * UI_NOTIFIY_FETCH_FOLLOW_TASK_FINISHED is also 1.
	 */
	public static final int UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED      = 1;

	public static final int UI_NOTIFIY_FETCH_CONTENT_TASK_FAILED         = 2;
	
	public static final int UI_NOTIFIY_FETCH_FANS_TASK_FINISHED = 20;	
	
	public static final int UI_NOTIFIY_FETCH_FOLLOW_TASK_FINISHED = 1;

	public static final int UI_NOTIFIY_FETCH_TASK_FINISHED = 100;

	public static final int UI_NOTIFIY_FETCH_MAY_KNOW_FRIENDS_TASK_FINISHED = 30;
	public static final int UI_NOTIFIY_FETCH_MAY_KNOW_FRIENDS_TASK_FAILDED = 31;
	public static final int UI_NOTIFIY_ON_CLICKED_TOPIC_ITEM = 60;
	public static final int UI_NOTIFIY_CHANGE_COVER_OK = 105;
	public static final int UI_NOTIFIY_FETCH_TOP_TOPIC = 308;
	public static final int UI_NOTIFIY_SHOW_POPUP_MENU_FOR_COMMENT_MSG = 309;
	public static final int UI_NOTIFIY_SHOW_POPUP_MENU_FOR_AT_MSG = 320;

	public static final int LOCATION_PLACE_ON_CLICKED = 301;

	public static final int UI_NOTIFIY_SEARCH_FRIENDS_TASK_SUCCESSED  = 1;
	public static final int UI_NOTIFIY_SEARCH_FRIENDS_TASK_FAILED     = 2;


}
