package me.abitno.vplayer.api.model;

/**
 * Stand-in for the page sniffing service's result: the media link found and the page it was
 * found on.
 */
public class Video {
	private String videoUri;
	private String videoSiteUri;

	public String getVideoUri() {
		return videoUri;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}

	public void setVideoSiteUri(String videoSiteUri) {
		this.videoSiteUri = videoSiteUri;
	}
}
