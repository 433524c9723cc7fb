package io.vov.vitamio;

/**
 * Stand-in for the player library's MediaPlayer, as widget.VideoView hands it to its listeners:
 * a thin wrapper of the android.media.MediaPlayer doing the work. The codes are android's, since
 * VideoView passes android's codes on unchanged.
 */
public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
	public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = android.media.MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
	/** Quality asked of the decoder; android's player always decodes at full quality. **/
	public static final int VIDEOQUALITY_HIGH = 16;

	private final android.media.MediaPlayer mPlayer;

	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	/** percent: how much of the stream is buffered, 0..100. **/
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	/** Returns true when the info was handled. **/
	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	/** Returns true when the error was handled; otherwise completion follows. **/
	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
