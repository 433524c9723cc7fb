package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the player library's check that its decoder libraries are unpacked. This
 * stand-in plays through android.media.MediaPlayer, whose decoders come with the system, so
 * there is nothing to unpack and the player is always ready.
 */
public class LibsChecker {

	/** True when the activity can go on to play. **/
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
