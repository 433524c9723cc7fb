package com.yixia.zi.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the helper library's media check: tells a video or audio file (or URL) by its file
 * extension.
 */
public class Media {
	private static final Set<String> EXTENSIONS = new HashSet<String>(Arrays.asList("mp4", "m4v",
			"3gp", "3g2", "mov", "mkv", "webm", "flv", "f4v", "avi", "wmv", "asf", "rm", "rmvb",
			"mpg", "mpeg", "ts", "m3u8", "mp3", "m4a", "aac", "ogg", "oga", "wav", "wma", "amr",
			"flac"));

	/** The path's query and fragment are left out; "a/b.MP4?x=1" is a video. **/
	public static boolean isVideoOrAudio(String path) {
		int end = path.length();
		int q = path.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int f = path.indexOf('#');
		if (f >= 0 && f < end) {
			end = f;
		}
		String name = path.substring(0, end);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return false;
		}
		return EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
	}
}
