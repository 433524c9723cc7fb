/*
 * Serializable feed item that holds a Video, a User, and paging, topic, relation and timing
 * fields, along with integer constants for feed sources and item kinds. setFeedType turns a
 * textual kind from FEEDITEMTYPE into one of the TYPE_ constants.
 */
package com.yixia.video.model;

import com.yixia.video.utils.StringUtil;

import java.io.Serializable;

public class FeedModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int FEED_TYPE_HOME = 0;
	public static final int FEED_TYPE_RECOMMEND = 1;
	public static final int FEED_TYPE_MY = 2;
	public static final int FEED_TYPE_HE = 3;
	public static final int FEED_TYPE_NEARBY = 4;
	public static final int FEED_TYPE_TOPIC = 5;
	public static final int FEED_TYPE_RECENT = 6;
	public static final int FEED_TYPE_VIDEO = 7;
	public static final int FEED_TYPE_TOP = 8;
	public static final int FEED_TYPE_CATEGORY = 9;

	public static final int FILL_TYPE_POP_EMOTIONS = 0x4d;
	public static final int FILL_TYPE_VIDEO_DETAIL = 0xe7;
	
	public static String FEEDTYPE = "FEEDTYPE";
	// feed 类型
	public static final int TYPE_SEND = 0;
	public static final int TYPE_FORWARD = 1;
	public static final int TYPE_COMMENT = 2;
	public static final int TYPE_FOLLOW = 3;
	public static final int TYPE_USER = 4;
	public static final int TYPE_FRIEND = 5;
	public static final int TYPE_UPLOADING = 6;
	public static final int TYPE_ADVISE = 7;
	public static final int TYPE_FOLLOW_MUL = 8;
	public static final int TYPE_USER_INFO_DATA = 9;
	/**
	 * TYPE_TOTAL is 10, one more than the highest type value.
	 */
	public static final int TYPE_TOTAL = 10;
	
	/**
	 * Textual kinds accepted by setFeedType; like has no branch there.
	 */
	public static enum FEEDITEMTYPE {
		channel, forward, comment, follow, mulfollow, user, friend,
		advise, data_info, like
	}
	
	public static final int FEED_HOT_COUNT_LIMIT = 999;
	
	public long id;
	public String content; // 运营内容描述
	public int feedType;
	public String topic;
	public Video video;
	public User user;
	public String title;
	public int status;
	public int position;
	public int total;
	public int page;
	public int pageCount;
	public String lastId;// 下一页取下一页使用的id
	public String img;
	public String url;

	// feed动作，转发，评论等
	public Long forwardTime;
	public int selfMark;
	public boolean topicIsFollow; // 话题是否被关注
	public int exist;
	
	public int relation;
	
	public String scid;//真实id
	public String sevtid;//事件id
	public String stpid;//专题id
	public long start;
	public long finishTime;

	/**
	 * Creates an empty Video and User, so callers can set their fields without null checks.
	 */
	public FeedModel() {
		user = new User();
		video = new Video();
	}

	/**
	 * Copies only selfMark and, through their own copy constructors, video and user; all other
	 * fields keep their defaults, and a null argument leaves video and user null, unlike the
	 * no-argument constructor.
	 */
	public FeedModel(FeedModel feedModel) {
		if (feedModel != null) {
			this.selfMark = feedModel.selfMark;
			this.video = new Video(feedModel.video);
			this.user = new User(feedModel.user);
		}
	}

	/**
	 * Matches against the FEEDITEMTYPE names ignoring case; e.g. "Forward" gives TYPE_FORWARD.
	 * Input that StringUtil.isNotEmpty rejects gives TYPE_USER, while a non-empty unknown name,
	 * including "like", leaves feedType unchanged.
	 */
	public void setFeedType(String strType) {
		if(StringUtil.isNotEmpty(strType)){
			if (strType.equalsIgnoreCase(FEEDITEMTYPE.channel.toString())) {
				feedType = TYPE_SEND;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.forward.toString())) {
				feedType = TYPE_FORWARD;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.comment.toString())) {
				feedType = TYPE_COMMENT;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.follow.toString())) {
				feedType = TYPE_FOLLOW;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.user.toString())) {
				feedType = TYPE_USER;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.friend.toString())) {
				feedType = TYPE_FRIEND;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.advise.toString())) {
				feedType = TYPE_ADVISE;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.mulfollow.toString())) {
				feedType = TYPE_FOLLOW_MUL;
			} else if (strType.equalsIgnoreCase(FEEDITEMTYPE.data_info.toString())) {
				feedType = TYPE_USER_INFO_DATA;
			}
		}else{
			feedType = TYPE_USER;
		}
		
	}
}
