package com.yixia.video.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.yixia.video.model.ArrayListExt;
import com.yixia.video.model.FeedModel;
import com.yixia.video.model.User;
import com.yixia.video.model.Version;
import com.yixia.video.utils.DeviceUtil;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * The app's calls to its server. Every request is built on the base URL of the setting
 * "server_url" (read anew for each request), sent through HttpManager and its answer parsed by
 * JsonUtils.
 */
public class HttpService {

	public static final String SERVER_URL = "server_url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/";

	private static HttpService httpService;

	private Context context;

	private HttpService(Context context) {
		this.context = context;
	}

	/**
	 * One service per application: a new Application object gets a new one.
	 */
	public static synchronized HttpService getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (httpService == null || httpService.context != app) {
			httpService = new HttpService(app);
		}
		return httpService;
	}

	/** 服务器地址 **/
	private String url(String path) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SERVER_URL, DEFAULT_SERVER_URL) + path;
	}

	private String get(String path, HashMap<String, String> p) {
		return HttpManager.httpGet(context,
				HttpManager.buildHttpGetURL(p, url(path)));
	}

	/**
	 * A failed request gives null, like an answer other than HTTP 200.
	 */
	private String post(String path, HashMap<String, String> p) {
		try {
			return HttpManager.doPost(context, url(path),
					HttpManager.buildHttpPostNameValuePair(p));
		} catch (Exception e) {
			YixiaLog.systemErr("post " + path + " " + e);
			return null;
		}
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				p.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return p;
	}

	private static HashMap<String, String> pageParams(String token,
			int page, int count) {
		return params("token", token, "page", String.valueOf(page), "count",
				String.valueOf(count));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value != null ? value : "", "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** relation from the answer, -1 on failure **/
	private static int relation(String result) {
		try {
			return JsonUtils.parseJson(result).getInt("relation");
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 注册: fills in user.status (200), suid, token, icon, regTime and iconUploadUri.
	 */
	public void reg(String time, User user) {
		String result = post("user/reg.json", params("nick", user.nick,
				"time", time, "device", DeviceUtil.getDeviceId(context)));
		JsonUtils.httpUploadHeaderUri(result, user);
	}

	/**
	 * 上传头像: the bitmap as JPEG to the upload address reg gave.
	 */
	public boolean uploadUserHead(Bitmap bitmap, String uploadUri) {
		AndroidHttpClient client = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			client = AndroidHttpClient.newInstance("AndroidDownloadManager",
					context);
			HttpPost httpPost = new HttpPost(uploadUri);
			httpPost.setEntity(new ByteArrayEntity(out.toByteArray()));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				return JsonUtils.httpUploadIcon(EntityUtils.toString(response
						.getEntity())) != null;
			}
		} catch (Exception e) {
			YixiaLog.systemErr("upload icon " + e);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return false;
	}

	/** 最新视频 **/
	public ArrayListExt<FeedModel> newVideo(int page, int count, int order,
			String token, String lastId) {
		HashMap<String, String> p = pageParams(token, page, count);
		p.put("order", String.valueOf(order));
		if (lastId != null) {
			p.put("lastid", lastId);
		}
		return JsonUtils.feed(get("video/new.json", p));
	}

	/** 关注的人的视频 **/
	public ArrayListExt<FeedModel> feedVideo(int page, int count, int order,
			String token) {
		HashMap<String, String> p = pageParams(token, page, count);
		p.put("order", String.valueOf(order));
		return JsonUtils.feed(get("video/feed.json", p));
	}

	/** 用户的视频, user gets the user's fields **/
	public ArrayListExt<FeedModel> userVideo(String token, String suid,
			int page, int count, User user) {
		HashMap<String, String> p = pageParams(token, page, count);
		p.put("suid", suid);
		return JsonUtils.userfeed(get("user/videos.json", p), user);
	}

	/** suid关注的人 **/
	public ArrayListExt<User> followsByUser(String token, String suid, int page,
			int count) {
		HashMap<String, String> p = pageParams(token, page, count);
		p.put("suid", suid);
		return JsonUtils.jsonToUser(get("user/follows.json", p));
	}

	/** suid的听众 **/
	public ArrayListExt<User> fansByUser(String token, String suid, int page,
			int count) {
		HashMap<String, String> p = pageParams(token, page, count);
		p.put("suid", suid);
		return JsonUtils.jsonToUser(get("user/fans.json", p));
	}

	/** 关注, returns the relation afterwards or -1 **/
	public int follow(String token, String suid) {
		return relation(post("user/follow.json",
				params("token", token, "suid", suid)));
	}

	/** 取消关注 of a comma list of suids, returns the relation to the last one or -1 **/
	public int removeFollow(String token, String suids) {
		return relation(post("user/unfollow.json",
				params("token", token, "suids", suids)));
	}

	/** 意见反馈 **/
	public boolean feedback(String token, String content, String os,
			String model, String app, String types) {
		return JsonUtils.isSuccess(post("feedback.json", params("token",
				token, "content", content, "os", os, "model", model, "app",
				app, "types", types)));
	}

	/** 版本检查; info comes URL-encoded **/
	public Version version(String token, String os, String platform,
			String oem, String info) {
		return JsonUtils.version(get("version.json", params("token", token,
				"os", encode(os), "platform", encode(platform), "oem",
				encode(oem), "info", info)));
	}

	/** 发布上传完的视频 **/
	public boolean uploadVideo(String token, String scid, String title) {
		return JsonUtils.isSuccess(post("video/upload.json", params("token",
				token, "scid", scid, "title", title)));
	}

	/** the URL the engine calls to sign an uploaded video **/
	public String buildSetVideoSignUrl(String token) {
		return url("video/sign.json") + "?token=" + encode(token);
	}

	/** the URL the engine calls to set the location of an uploaded video **/
	public String buildSetVideoLocationUrl(String token, String location,
			String title) {
		return url("video/location.json") + "?token=" + encode(token)
				+ "&location=" + encode(location) + "&title=" + encode(title);
	}

	/** 播放统计: the player is ready **/
	public boolean videoPlayInit(String scid, String guid, String source) {
		return JsonUtils.isSuccess(get("stat/play.json", params("type",
				"init", "scid", scid, "guid", guid, "source", source)));
	}

	/** 播放统计: playing started after time ms **/
	public boolean videoPlayStart(String guid, String time, String ret) {
		return JsonUtils.isSuccess(get("stat/play.json", params("type",
				"play", "guid", guid, "time", time, "ret", ret)));
	}

	/** 播放统计: state since the last report **/
	public boolean videoPlayState(String guid, String time, String span,
			String pauseCount, String pauseSum, String bufferCount,
			String bufferSum, String ret) {
		return JsonUtils.isSuccess(get("stat/play.json", params("type",
				"state", "guid", guid, "time", time, "span", span,
				"pausecount", pauseCount, "pausesum", pauseSum,
				"buffercount", bufferCount, "buffersum", bufferSum, "ret",
				ret)));
	}

	/** 本地视频 from the engine's store, page counted from 1 **/
	public ArrayListExt<FeedModel> videoFromLocalWithFeed(int page, int count,
			UtilityAdapter utilityAdapter) {
		return JsonUtils.feedList(utilityAdapter.GetLocalMediaList((page - 1)
				* count, count));
	}
}
