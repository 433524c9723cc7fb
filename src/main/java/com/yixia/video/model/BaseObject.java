/*
 * Serializable base carrying a numeric code and a message.
 */
package com.yixia.video.model;

import java.io.Serializable;

public class BaseObject implements Serializable {
 
	private static final long serialVersionUID = 1L;
	
	public int code;
	public String message;
}
