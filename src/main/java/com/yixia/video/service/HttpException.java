package com.yixia.video.service;

/**
 * A failed or refused server answer: the status code, a message and the text of the answer.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String response;

	public HttpException(int statusCode, String message, String response) {
		super(message);
		this.statusCode = statusCode;
		this.response = response;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponse() {
		return response;
	}
}
