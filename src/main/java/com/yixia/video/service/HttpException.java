package com.yixia.video.service;

/**
 * A failed or refused server answer: its status code, a message and the text of the answer.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(int statusCode, String message, String response) {
		super(statusCode + " " + message);
	}
}
