package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the player library's VideoView: a SurfaceView that plays a path or URL through
 * android.media.MediaPlayer, starts once prepared, and relays prepared, buffering, info,
 * completion and error to the listeners set on it, whenever they were set.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		android.widget.MediaController.MediaPlayerControl {
	private static final String TAG = "VideoView";

	private android.media.MediaPlayer mPlayer;
	private MediaPlayer mWrapper;
	private boolean mPrepared;
	private boolean mPaused;
	private int mBufferPercent;
	private int mVideoWidth;
	private int mVideoHeight;
	private SurfaceHolder mSurfaceHolder;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** Drops any earlier player and opens this one; the surface is attached when it exists. **/
	public void setVideoPath(String path) {
		release();
		mPlayer = new android.media.MediaPlayer();
		mWrapper = new MediaPlayer(mPlayer);
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mWrapper);
				}
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mWrapper);
				}
			}
		});
		mPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				mBufferPercent = percent;
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mWrapper, percent);
				}
			}
		});
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mWrapper, what, extra);
			}
		});
		mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				Log.w(TAG, "error " + what + "," + extra);
				mPrepared = false;
				return mOnErrorListener != null && mOnErrorListener.onError(mWrapper, what, extra);
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				mVideoWidth = width;
				mVideoHeight = height;
				requestLayout();
			}
		});
		try {
			mPlayer.setDataSource(path);
			if (mSurfaceHolder != null) {
				mPlayer.setDisplay(mSurfaceHolder);
			}
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			// A source that can't be opened is reported like android's VideoView does, posted so
			// that listeners set after this call hear of it.
			Log.w(TAG, "unable to open " + path, e);
			final MediaPlayer failed = mWrapper;
			post(new Runnable() {
				public void run() {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	/** The decoder quality; android's player has no such setting. **/
	public void setVideoQuality(int quality) {
	}

	/** The title of what plays, read out for accessibility. **/
	public void setFileName(String name) {
		setContentDescription(name);
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
	}

	/**
	 * layout 0 keeps the video's size, 2 stretches it over the parent, any other fits it in the
	 * parent by the aspect ratio (the video's own when aspectRatio is 0).
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		View parent = (View) getParent();
		if (parent == null || mVideoWidth == 0 || mVideoHeight == 0) {
			return;
		}
		int width = parent.getWidth();
		int height = parent.getHeight();
		float ratio = aspectRatio > 0 ? aspectRatio : (float) mVideoWidth / mVideoHeight;
		if (layout == 0) {
			width = mVideoWidth;
			height = mVideoHeight;
		} else if (layout != 2) {
			if (width > height * ratio) {
				width = (int) (height * ratio);
			} else {
				height = (int) (width / ratio);
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public void start() {
		if (mPrepared) {
			mPlayer.start();
			mPaused = false;
		}
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	/** True after pause() until the next start(). **/
	public boolean isPause() {
		return mPaused;
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public void stopPlayback() {
		release();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mPaused = false;
		mBufferPercent = 0;
	}

	@Override
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPrepared && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
