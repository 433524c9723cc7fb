/*
 * Parses server JSON replies into plain values and app model objects. parseJson is the shared
 * gate: it accepts only a "status" of 200, shows the "msg" text for 403, and throws HttpException
 * otherwise. checkResponse, isSuccess, feed, jsonToUser(String) and userfeed all pass through it.
 * The entity mappers copy each field only when its key exists, so defaults remain for absent keys.
 * Most mappers swallow exceptions, so one bad field stops the remaining assignments while earlier
 * ones stay. httpUploadIcon and isExist check a "code" key instead of "status".
 */
package com.yixia.video.service;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.ArrayListExt;
import com.yixia.video.model.FeedModel;
import com.yixia.video.model.User;
import com.yixia.video.model.Version;
import com.yixia.video.model.Video;
import com.yixia.video.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	// 解析头像上传
	public static String httpUploadIcon(String json) {
		// Returns "info" only when "code" is 200. Text shorter than 3 characters after trimming is
		// skipped, and parse errors give null.
		String value = null;
		if (json != null && json.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("info")) {
					value = jsonObject.getString("info");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	// 解析头像上传bingding 地址
	public static String httpUploadHeaderUri(String json, User user) {
		if (json != null && json.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")
						&& jsonObject.getInt("status") == 200
						&& jsonObject.has("icon_uri")) {
					user.status = 200;
					user.iconUploadUri = jsonObject.getString("icon_uri");
					user.suid = jsonObject.getString("suid");
					user.token = jsonObject.getString("token");
					user.icon = jsonObject.getString("icon");
					user.regTime = jsonObject.getLong("reg_time");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * json返回值中，某个字段是否等于某个值
	 * 
	 * @param json
	 *            需要判断的json
	 * 
	 * */
	public static boolean isExist(String json) {
		// Returns true only for "code" 200 with "info" exactly "ok". A missing key or a parse
		// error gives false.
		boolean isExists = false;
		if (!StringUtil.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("info")
						&& jsonObject.getString("info").equals("ok")) {
					isExists = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isExists;
	}

	/**
	 * The text is stripped and accepted only when it begins with "{" and ends with "}", and it is
	 * then validated by parseJson. Null input or any other shape throws HttpException with code
	 * 204.
	 */
	public static JSONObject checkResponse(String jsonResponse)
			throws HttpException {
		if (jsonResponse == null) {
			throw new HttpException(204,
					"Ilegal http response.", jsonResponse);
		}
		String jsonTxt = StringUtil.strip(jsonResponse);
		if (jsonTxt.startsWith("{") && jsonTxt.endsWith("}")) {
			try {
				return parseJson(jsonTxt);
			} catch (HttpException e) {
				throw e;
			}
		} else {
			throw new HttpException(204,
					"Ilegal http response.", jsonTxt);
		}

	}

	/**
	 * parse string response to json object
	 * 
	 * @param jsonResponse
	 *            string response
	 * @return json object for response
	 * @throws HttpException
	 */
	public static JSONObject parseJson(String jsonResponse)
			throws HttpException {
		// A missing or non-integer "status", or unparseable text, becomes HttpException 204 with
		// the parser message. Any other non-200 status is thrown with its own code and an empty
		// message. For example, status 403 without "msg" fails in getString, so the caller sees
		// 204 instead of 403.
		try {
			JSONObject json = new JSONObject(jsonResponse);
			int errorCode = json.getInt("status");
			if (errorCode != 200) { // 只valid了status
				// 如果有key为403 则直接提示msg信息
				if (errorCode == 403) {
					VideoApplication.getInstance().shortToast(
							json.getString("msg"));
				}
				throw new HttpException(errorCode, "", jsonResponse);
			}
			return json;
		} catch (JSONException e) {
			throw new HttpException(204, e.getMessage(),
					jsonResponse);
		}
	}

	/**
	 * 
	 * 判断是否操作成功
	 * 
	 * @param json
	 */
	public static boolean isSuccess(String json) {
		// parseJson already guarantees status 200 before the check below. Any exception, including
		// from invalid or null text, gives false.
		try {
			JSONObject jobj = parseJson(json);
			if (jobj.has("status")
					&& jobj.getInt("status") == 200) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * JSON转成用户实体类
	 * 
	 * @param json
	 * @param user
	 */
	public static void jsonToUser(JSONObject json, User user) {
		// "follow" fills user.relation, while the "relation" object supplies both counts. If
		// either count is missing, the exception ends filling, and the catch is silent.
		try {

			if (json.has("nick")) {
				user.nick = json.getString("nick");
			}

			if (json.has("reg_time")) {
				user.regTime = json.getLong("reg_time");
			}

			if (json.has("icon")) {
				user.icon = json.getString("icon");
			}

			if (json.has("suid")) {
				user.suid = json.getString("suid");
			}

			if (json.has("chan_cnt")) {
				user.mediaCount = json.getInt("chan_cnt");
			}

			if (json.has("follow")) {
				user.relation = json.getInt("follow");
			}

			if (json.has("relation")) {
				user.fansCount = json.getJSONObject("relation").getInt(
						"fans_cnt");
				user.followCount = json.getJSONObject("relation").getInt(
						"follow_cnt");
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 
	 * JSON转成FEED实体类
	 * 
	 * @param jobj
	 * @param obj
	 */
	public static void jsonToFeed(JSONObject jobj, FeedModel obj) {
		// feedType is set to 0 after status and finish are copied. "owner" is copied into the
		// existing obj.user. If obj.user is null, jsonToUser's own catch absorbs the failure and
		// nothing is filled.
		try {
			if (jobj.has("status")) {
				obj.status = jobj.getInt("status");
			}

			if (jobj.has("finish")) {
				obj.finishTime = jobj.getLong("finish");
			}

			obj.feedType = 0;

			if (jobj.has("img")) {
				obj.img = jobj.getString("img");
			}

			if (jobj.has("url")) {
				obj.url = jobj.getString("url");
			}

			if (jobj.has("exist")) {
				obj.exist = jobj.getInt("exist");
			}

			if (jobj.has("start")) {
				obj.start = jobj.getLong("start");
			}

			if (jobj.has("scid")) {
				obj.scid = jobj.getString("scid");
			}

			if (jobj.has("title")) {
				obj.title = jobj.getString("title");
			}

			if (jobj.has("owner")) {
				jsonToUser(jobj.getJSONObject("owner"), obj.user);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns null when parseJson rejects the text. Otherwise the text is parsed a second time
	 * into the list.
	 */
	public static ArrayListExt<FeedModel> feed(String result) {
		try {
			parseJson(result);
			return jsonToFeed(result);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 
	 * JSON转成Feed列表
	 * 
	 * @param json
	 */
	public static ArrayListExt<FeedModel> jsonToFeed(String json) {
		// Both "total" and "cnt" write list.total, and "cnt" wins when both are present because it
		// is read second. The list is returned even after an error, possibly partly filled, and is
		// never null.
		ArrayListExt<FeedModel> list = new ArrayListExt<FeedModel>();
		try {

			JSONObject obj = new JSONObject(json);

			if (obj.has("total")) {
				list.total = obj.getInt("total");
			}

			if (obj.has("cnt")) {
				list.total = obj.getInt("cnt");
			}

			if (obj.has("lastid")) {
				list.lastId = obj.getString("lastid");
			}

			if (obj.has("result")) {
				JSONArray jsonArray = obj.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					FeedModel feed = new FeedModel();
					jsonToFeed(jobj, feed);
					list.add(feed);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Unlike feed, a failed status check here gives an empty list rather than null, because the
	 * list exists before parseJson runs.
	 */
	public static ArrayListExt<User> jsonToUser(String result) {
		ArrayListExt<User> list = new ArrayListExt<User>();
		try {
			parseJson(result);

			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("total")) {
				list.total = jsonObject.getInt("total");
			}
			if (jsonObject.has("result")) {
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					User user = new User();
					jsonToUser(jobj, user);
					list.add(user);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The user is filled only when "suid" is present. The "channel" value is read as text and
	 * parsed again as its own object carrying "result", "total" and "lastid". The method returns
	 * null when parseJson fails or "channel" is absent.
	 */
	public static ArrayListExt<FeedModel> userfeed(String json, User u) {
		ArrayListExt<FeedModel> alist = null;
		try {
			JSONObject jobj = parseJson(json);

			if (jobj.has("suid")) {
				jsonToUser(jobj, u);
			}

			if (jobj.has("channel")) {
				alist = jsonToFeed(jobj.getString("channel"));
			}

		} catch (Exception e) {
		}
		return alist;
	}

	/**
	 * Every field after the status check uses a required getter, so one missing key makes the
	 * whole result null rather than a partly filled Version.
	 */
	public static Version version(String result) {
		Version version;
		if (result != null && result.trim().length() >= 3) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("status")
						&& json.getInt("status") == 200) {
					version = new Version();
					version.force = json.getBoolean("force");
					version.location = json.getString("location");
					version.msg = json.getString("msg");
					version.status = json.getInt("status");
					version.ver = json.getInt("ver");
					version.text = json.getString("text");
					version.debug = json.getBoolean("debug");
					return version;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Each element of "result" becomes a FeedModel with feedType 6 and a new Video holding
	 * whichever keys are present. "result" is read as text and parsed again as an array. Any
	 * JSONException discards the whole list and returns null.
	 */
	public static ArrayListExt<FeedModel> feedList(String result) {
		ArrayListExt<FeedModel> alist;
		if (result != null && result.trim().length() >= 3) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("status")
						&& json.getInt("status") == 200) {
					alist = new ArrayListExt<FeedModel>();
					JSONArray jsonArray = new JSONArray(json.getString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						FeedModel feed = new FeedModel();
						feed.feedType = 6;
						feed.video = new Video();
						JSONObject jobj = jsonArray.getJSONObject(i);
						if (jobj.has("guid")) {
							feed.video.guid = jobj.getString("guid");
						}
						if (jobj.has("t")) {
							feed.video.title = jobj.getString("t");
						}
						if (jobj.has("length")) {
							feed.video.timeLength = jobj.getInt("length");
						}
						if (jobj.has("createTime")) {
							feed.video.createTime = jobj.getLong("createTime");
						}
						if (jobj.has("pic")) {
							feed.video.middlePic = jobj.getString("pic");
						}
						if (jobj.has("status")) {
							feed.video.status = jobj.getInt("status");
						}
						if (jobj.has("type")) {
							feed.video.type = jobj.getInt("type");
						}
						if (jobj.has("fn")) {
							feed.video.fileName = jobj.getString("fn");
						}
						if (jobj.has("fileSize")) {
							feed.video.fileSize = jobj.getString("fileSize");
						}
						if (jobj.has("publicType")) {
							feed.video.publicType = jobj
									.getString("publicType");
						}
						if (jobj.has("upprocess")) {
							feed.video.upProcess = jobj.getInt("upprocess");
						}
						if (jobj.has("hintText")) {
							feed.video.hintText = jobj.getString("hintText");
						}
						if (jobj.has("scid")) {
							feed.video.scid = jobj.getString("scid");
						}
						alist.add(feed);
					}
					return alist;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
