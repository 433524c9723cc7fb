package com.yixia.video.service;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The HTTP client HttpManager opens for each request, over Apache HttpClient 4.5: it sends the
 * given user agent and gives up after 20 seconds without a connection or an answer. It speaks
 * plain http, which is all the app's server uses.
 */
public final class AndroidHttpClient {

	private static final int SOCKET_TIMEOUT = 20 * 1000;

	private final CloseableHttpClient client;

	private AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(SOCKET_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build();
		// Plain http only: the builder's own connection manager would load the SSL socket factory,
		// whose hostname verifiers clash with the framework's older org.apache.http.conn.ssl.
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		return new AndroidHttpClient(HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(schemes))
				.setUserAgent(userAgent).setDefaultRequestConfig(config)
				.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Releases the connections; the client can't be used afterwards.
	 */
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
		}
	}
}
