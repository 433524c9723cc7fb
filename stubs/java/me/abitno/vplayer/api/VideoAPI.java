package me.abitno.vplayer.api;

import android.content.Context;
import android.util.Log;

import com.yixia.zi.utils.Media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.abitno.vplayer.api.model.Video;

/**
 * Stand-in for the page sniffing service: instead of asking the service, sniffVideo fetches the
 * page itself and takes the first media link in it.
 */
public class VideoAPI {
	private static final String TAG = "VideoAPI";
	private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");

	/** trackerId names the caller to the service; the stand-in asks no service. **/
	public VideoAPI(Context context, int trackerId) {
	}

	/**
	 * HTTP GET of the page; the first absolute link in it whose file extension is a video or audio
	 * one, or null when there is none or the page can't be read.
	 */
	public Video sniffVideo(String pageUrl) {
		String page;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				page = out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, "sniff " + pageUrl, e);
			return null;
		}
		Matcher m = LINK.matcher(page);
		while (m.find()) {
			String link = m.group().replace("&amp;", "&");
			if (Media.isVideoOrAudio(link)) {
				Video video = new Video();
				video.setVideoUri(link);
				video.setVideoSiteUri(pageUrl);
				return video;
			}
		}
		return null;
	}
}
