/*
 * Mutable metadata holder for one video, which the player screen receives as a serializable intent
 * extra and reads its url, title and scid from. The no-arg constructor calls init() so that string
 * fields start as "" rather than null, while the copy constructor clones field by field from
 * another instance. The two time helpers turn timeLength, a count of seconds, into display text.
 */
package com.yixia.video.model;

import java.util.ArrayList;

public class Video  extends BaseObject {

	/**
	 * Format names compared as plain strings. Each one is just the file extension.
	 */
	public static final String VIDEO_MP4 = "mp4";
	public static final String VIDEO_FLV = "flv";
	public static final String VIDEO_3GP = "3gp";
	/**
	 * 进行保存的视频
	 */
	public final static int PLAYERMODE_LOCALFILE = 0;
	/**
	 * http视频
	 */
	public final static int PLAYERMODE_HTTPFILE = 1;
	/**
	 * 系统本地视频
	 */
	public final static int SYSTEMVIDEO = 16;
	public String bigPic;
	public String smallPic;
	public String guid;
	public int timeLength = 0;
	public int status;
	public int upProcess;
	public String fileName;
	/**
	 * Scratch buffer that getTimeLengthString rebuilds on every call with a positive length. The
	 * copy constructor shares it by reference.
	 */
	private StringBuffer timeBuffer;
	public long commentCount;
	public String scid;
	public int searchType;
	public long createTime;
	public String description;
	public Video video;
	public int isPub;
	public String lengthNice;
	public String nick;
	public String sevtid;
	public String suid;
	public String title;
	public String videoType;
	public int type;
	public String url;
	public long goodCount;
	public String icon;
	public int nextPageId;
	public String forwardType;
	public int playMode;//视频播放类型

	public String hintText;
	public String fileSize;
	public String publicType;
	public String middlePic;
	public String streamUrl;
	public String location;
	public long finishTime;
	public String locationText;
	public long viewCount;
	public long downloadCount;
	public String viewCountNice;
	public long hotCount;
	public long shareCount;
	public int selfMark;
	public int width;
	public int height;
	public ArrayList<User> withUsers;
	public int commentTotal;//评论数量
	public User ownerUser;
	
	private static final long serialVersionUID = 1L;
	/**
	 * A fresh User is attached here, so ownerUser is non-null on this path.
	 */
	public Video() {
		init();
		ownerUser = new User();
	}

	/**
	 * A null argument leaves every field at its Java default, so strings are null and ownerUser is
	 * null, not the "" values and User that the no-arg constructor gives. Object fields are copied
	 * by reference, so both instances share the same withUsers list. ownerUser is the only field
	 * rebuilt through its own copy constructor.
	 */
	public Video(Video video) {
		if (video != null) {
			this.bigPic = video.bigPic;
			this.smallPic = video.smallPic;
			this.guid = video.guid;
			this.timeLength = video.timeLength;
			this.status = video.status;
			this.upProcess = video.upProcess;
			this.fileName = video.fileName;
			this.timeBuffer = video.timeBuffer;
			this.commentCount = video.commentCount;
			this.scid = video.scid;
			this.createTime = video.createTime;
			this.description = video.description;
			this.isPub = video.isPub;
			this.lengthNice = video.lengthNice;
			this.nick = video.nick;
			this.suid = video.suid;
			this.title = video.title;
			this.videoType = video.videoType;
			this.type = video.type;
			this.url = video.url;
			this.goodCount = video.goodCount;
			this.icon = video.icon;
			this.nextPageId = video.nextPageId;
			this.forwardType = video.forwardType;
			this.playMode = video.playMode;
			this.hintText = video.hintText;
			this.fileSize = video.fileSize;
			this.publicType = video.publicType;
			this.middlePic = video.middlePic;
			this.streamUrl = video.streamUrl;
			this.location = video.location;
			this.finishTime = video.finishTime;
			this.locationText = video.locationText;
			this.viewCount = video.viewCount;
			this.downloadCount = video.downloadCount;
			this.hotCount = video.hotCount;
			this.shareCount = video.shareCount;
			this.selfMark = video.selfMark;
			this.width = video.width;
			this.height = video.height;
			this.withUsers = video.withUsers;
			this.commentTotal = video.commentTotal;
			this.ownerUser = new User(video.ownerUser);
			this.videoUri = video.videoUri;
		}
	}

	/**
	 * Resets most text fields to "" and most counters to zero, and sets the mode to HTTP playback.
	 * It can be called again on an existing object. Fields it does not assign, such as width,
	 * height, goodCount, withUsers and ownerUser, keep whatever they hold.
	 */
	public void init() {
		this.playMode = Video.PLAYERMODE_HTTPFILE;
		this.bigPic = "";
		this.smallPic = "";
		this.guid = "";
		this.timeLength = 0;
		this.status = 0;
		this.upProcess = 0;
		this.fileName = "";
		this.commentCount = 0;
		this.scid = "";
		this.createTime = 0;
		this.description = "";
		this.isPub = 0;
		this.lengthNice = "";
		this.nick = "";
		this.shareCount = 0;
		this.suid = "";
		this.title = "";
		this.videoType = "";
		this.type = 0;
		this.url = "";
		this.viewCount = 0;
		this.downloadCount = 0;
		this.icon = "";
		this.nextPageId = 0;
		this.forwardType = "";
		this.video = null;
		this.hintText = "";
		this.fileSize = "";
		this.publicType = "";
		this.middlePic = "";
	}
	
	/**
	 * Formats timeLength seconds as zero-padded minutes and seconds. For example, 125 gives m=2
	 * and s=5, so the result is "02:05". Minutes are not folded into hours, so 3725 gives "62:05".
	 * Zero or a negative length returns "00:00".
	 */
	public String getTimeLengthString() {
		if (timeLength > 0) {
			timeBuffer = new StringBuffer();
			Integer m = timeLength / 60;
			Integer s = timeLength % 60;
			if (m < 10) {
				timeBuffer.append("0" + m);
			} else {
				timeBuffer.append(m);
			}
			timeBuffer.append(":");
			if (s < 10) {
				timeBuffer.append("0" + s);
			} else {
				timeBuffer.append(s);
			}
			return timeBuffer.toString();
		} else {
			return "00:00";
		}
	}

	/**
	 * Same split as above, but without padding and with an apostrophe as the separator. For
	 * example, 65 gives "1'5" and 600 gives "10'0". Zero or a negative length returns "0'0".
	 */
	public String getTimeLengthString2() {
		if (timeLength > 0) {
			StringBuffer timeBuffer = new StringBuffer();
			Integer m = timeLength / 60;
			Integer s = timeLength % 60;
			if (m < 10) {
				timeBuffer.append(m);
			} else {
				timeBuffer.append(m);
			}
			timeBuffer.append("'");
			if (s < 10) {
				timeBuffer.append(s);
			} else {
				timeBuffer.append(s);
			}
			return timeBuffer.toString();
		} else {
			return "0'0";
		}
	}

	private String videoUri;

	public String getVideoUri() {
		return this.videoUri;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}

}
