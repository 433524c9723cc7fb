/*
 * Sends HTTP GET, POST and DELETE requests and returns the response body as a string, or the
 * status code in one case. Most request methods first check the network; when offline they show a
 * short toast and return null (or 0). Otherwise they prepare a Looper on threads that lack one,
 * build a client for the single call, run the request and release the client in a finally block.
 * Only a 200 status yields a body, and any other status gives null. The SSL variants get their
 * client from getNewHttpClient, the short overloads supply the application context, and the build
 * helpers produce the query strings and form pairs that callers pass in.
 */
package com.yixia.video.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.Version;
import com.yixia.video.utils.NetworkUtil;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Last URL passed to any of the three GET methods, except when that URL is the literal text
	 * "SocketTimeoutException". It is static, so it is shared by every caller and thread.
	 */
	protected static String HTTPURL;

	/**
	 * Returns the GET status code, 0 when offline, or -1 when the request throws. The context
	 * argument is not read; the application instance is used instead.
	 */
	public static int httpGetStatus(Context context, String url) {
		int result = -1;
		Context ctx = VideoApplication.getInstance();
		if (!url.equalsIgnoreCase("SocketTimeoutException")) {
			HTTPURL = url;
		}
		// Spaces are removed before channel is appended. For example, "a b?x=1" becomes
		// "ab?x=1&channel=" followed by Version.oem.
		url = url.trim().replace(" ", "");
		// Uses "&" when the URL already has a query and "?" when it does not.
		if (url.indexOf("?") != -1) {
			url = url + "&channel=" + Version.oem;
		} else {
			url = url + "?channel=" + Version.oem;
		}
		YixiaLog.systemErr("url is " + url);
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
			result = 0;
		} else {
			// A second Looper.prepare on the same thread throws, so it runs only when the thread
			// has no Looper yet.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			AndroidHttpClient client = null;
			try {
				client = AndroidHttpClient.newInstance(
						"AndroidDownloadManager", ctx);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse responce = client.execute(httpGet);
				result = responce.getStatusLine().getStatusCode();
			} catch (UnknownHostException e) {

			} catch (Throwable ex) {
				Log.w("DownloadManager", ex);
			} finally {
				// Runs whether or not execute threw, so the client is closed on every path where
				// it was created.
				if (client != null) {
					client.close();
				}
			}
		}
		return result;
	}

	/**
	 * Follows the same steps as httpGetStatus but returns the body of a 200 response. It returns
	 * null when offline, on any failure, or for any other status.
	 */
	public static String httpGet(Context context, String url) {
		Context ctx = VideoApplication.getInstance();
		if (!url.equalsIgnoreCase("SocketTimeoutException")) {
			HTTPURL = url;
		}
		if (url.indexOf("?") != -1) {
			url = url + "&channel=" + Version.oem;
		} else {
			url = url + "?channel=" + Version.oem;
		}

		// Here trimming and space removal come after channel is added, so any spaces inside
		// Version.oem are removed as well.
		url = url.trim().replace(" ", "");

		YixiaLog.systemErr("url is " + url);
		String result = null;
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
		} else {

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			AndroidHttpClient client = null;
			try {
				client = AndroidHttpClient.newInstance(
						"AndroidDownloadManager", ctx);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse responce = client.execute(httpGet);
				if (responce.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(responce.getEntity());
				}
			} catch (UnknownHostException e) {

			} catch (Throwable ex) {
				Log.w("DownloadManager", ex);
			} finally {
				if (client != null) {
					client.close();
				}
			}
		}
		return result;
	}

	/**
	 * Works like httpGet, but the URL is used unchanged, with no channel parameter and no space
	 * removal, and the client comes from getNewHttpClient.
	 */
	public static String httpGetSSL(Context context, String url) {
		Context ctx = VideoApplication.getInstance();
		if (!url.equalsIgnoreCase("SocketTimeoutException")) {
			HTTPURL = url;
		}
		YixiaLog.systemErr("url is " + url);
		String result = null;
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
		} else {

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			HttpClient client = null;
			try {
				client = getNewHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse responce = client.execute(httpGet);
				if (responce.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(responce.getEntity());
				}
			} catch (UnknownHostException e) {

			} catch (Throwable ex) {
				Log.w("DownloadManager", ex);
			} finally {
				if (client != null) {
					// Each call builds its own client, so shutting down its connection manager
					// releases that call's connections.
					client.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	/**
	 * Builds a client with HTTP/1.1 and UTF-8 parameters on a thread-safe connection manager, with
	 * http mapped to port 80 and https to 443. If any step throws an Exception, it returns a plain
	 * default client without these parameters.
	 */
	public static HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * These short overloads pass the application instance as the context.
	 */
	public static String httpGet(String url) {
		return httpGet(VideoApplication.getInstance(), url);
	}

	public static String httpGetSSL(String url) {
		return httpGetSSL(VideoApplication.getInstance(), url);
	}

	public static String buildHttpGetURL(HashMap<String, String> p, String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (p != null && p.isEmpty() == false) {
			sb.append("?");
			for (Iterator<Map.Entry<String, String>> it = p.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				if (it.hasNext()) {
					sb.append("&");
				}
			}
			return sb.toString();
		} else {
			return sb.toString();
		}
	}

	/**
	 * "channel" is written into the caller's map itself, and only when the map is non-empty. A
	 * null or empty map yields an empty list without channel. Each call builds a new list.
	 */
	public static ArrayList<NameValuePair> buildHttpPostNameValuePair(
			HashMap<String, String> p) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (p != null && p.isEmpty() == false) {
			// Any "channel" entry the caller already put in the map is overwritten.
			p.put("channel", Version.oem);
			for (Iterator<Map.Entry<String, String>> it = p.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			return nameValuePairs;
		} else {
			return nameValuePairs;
		}
	}

	/**
	 * Posts the pairs as a UTF-8 form body and returns the body of a 200 response, or null for any
	 * other status or when offline. Unlike the GET methods, exceptions from client creation,
	 * encoding or execution reach the caller, though the finally block still closes the client.
	 */
	public static String doPost(Context context, String url,
			ArrayList<NameValuePair> nameValuePairs) throws Exception {

		String result = null;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			VideoApplication
					.getInstance()
					.shortToast(
							context.getString(R.string.checknetwork));
		} else {

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			AndroidHttpClient client = null;
			try {
				client = AndroidHttpClient.newInstance(
						"AndroidDownloadManager", context);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
				HttpResponse responce = client.execute(httpPost);
				if (responce.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(responce.getEntity());
				}
			} finally {
				if (client != null) {
					client.close();
				}
			}
			YixiaLog.systemErr(result);
		}
		return result;
	}

	/**
	 * Sends a DELETE with no network check and no Looper setup. Exceptions are printed and give
	 * null, and the finally block closes the client on both paths. If client creation itself
	 * throws, that exception reaches the caller.
	 */
	public static String doDelete(String url) {
		Context ctx = VideoApplication.getInstance();
		String result = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance(
				"AndroidDownloadManager", ctx);

		YixiaLog.systemErr("doDelete " + url);
		HttpDelete httpDelete = new HttpDelete(url);
		try {
			HttpResponse responce = client.execute(httpDelete);
			if (responce.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(responce.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.close();
		}
		YixiaLog.systemErr("result " + result);
		return result;
	}

	/**
	 * Follows the same flow as the form doPost, but uses the client from getNewHttpClient and
	 * shuts down its connection manager in finally.
	 */
	public static String doPostSSL(Context context, String url,
			ArrayList<NameValuePair> nameValuePairs) throws Exception {

		String result = null;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			VideoApplication
					.getInstance()
					.shortToast(
							context.getString(R.string.checknetwork));
		} else {

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// getNewHttpClient catches Exception and returns a fallback client instead, so client
			// is non-null when the finally block runs.
			HttpClient client = getNewHttpClient();
			try {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
				HttpResponse responce = client.execute(httpPost);
				if (responce.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(responce.getEntity());
				}
			} finally {
				client.getConnectionManager().shutdown();
			}
			YixiaLog.systemErr(result);
		}
		return result;
	}

	/**
	 * Posts the text of jobj.toString() as a UTF-8 string body. A null jobj throws
	 * NullPointerException to the caller after the client is closed.
	 */
	public static String doPost(String url, JSONObject jobj) throws Exception {
		Context ctx = VideoApplication.getInstance();
		String result = null;
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
		} else {

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			AndroidHttpClient client = null;
			try {
				client = AndroidHttpClient.newInstance(
						"AndroidDownloadManager", ctx);
				HttpPost httpPost = new HttpPost(url);
				StringEntity strEntity = new StringEntity(jobj.toString(),
						"UTF-8");
				httpPost.setEntity(strEntity);
				HttpResponse responce = client.execute(httpPost);
				if (responce.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(responce.getEntity());
				}
			} finally {
				if (client != null) {
					client.close();
				}
			}
		}
		return result;
	}

	/**
	 * Checks the network here and then delegates to the context overload, which checks it again
	 * before sending.
	 */
	public static String doPost(String url,
			ArrayList<NameValuePair> nameValuePairs) throws Exception {
		Context ctx = VideoApplication.getInstance();
		String result = null;
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
		} else {
			result = doPost(ctx, url, nameValuePairs);
		}
		return result;
	}

	public static String doPostSSL(String url,
			ArrayList<NameValuePair> nameValuePairs) throws Exception {
		Context ctx = VideoApplication.getInstance();
		String result = null;
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			VideoApplication
					.getInstance()
					.shortToast(
							ctx.getString(R.string.checknetwork));
		} else {
			result = doPostSSL(ctx, url, nameValuePairs);
		}
		return result;
	}

	/**
	 * Uses a plain default client with no network check, no Looper setup and no custom schemes. It
	 * returns the 200 body or null, and exceptions propagate after the connection manager is shut
	 * down.
	 */
	public static String doPostHttps(String url, JSONObject jobj)
			throws Exception {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity strEntity = new StringEntity(jobj.toString(), "UTF-8");
			httpPost.setEntity(strEntity);
			HttpResponse responce = client.execute(httpPost);
			if (responce.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(responce.getEntity());
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

}
