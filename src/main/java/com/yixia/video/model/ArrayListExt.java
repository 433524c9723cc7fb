/*
 * A list that also carries the response's last id, status, message, total count and paging
 * cursors.
 */
package com.yixia.video.model;

import java.util.ArrayList;

public class ArrayListExt<E> extends ArrayList<E>{
	private static final long serialVersionUID = 1L;
	public String lastId;
	public int status;
	public String message;
	
	public int total;
	public int nextCursor;
	public int previousCursor;
}
