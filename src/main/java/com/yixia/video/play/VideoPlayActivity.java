/*
 * Full-screen playback screen built on the Vitamio VideoView. onCreate checks the native
 * libraries, shows a loading dialog and reads the Video extra, finishing at once if the extra is
 * missing. It then hands the video's url to playVideo, which registers the buffering, info,
 * prepared, completion and error listeners before starting the path. The loading dialog is shared
 * state: buffering callbacks rewrite its text, buffering start and end show and hide it, and
 * preparation dismisses it. The back key has to be pressed twice within five seconds to leave the
 * screen.
 */
package com.yixia.video.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yixia.video.activities.YixiaBaseActivity;
import com.yixia.video.service.HttpManager;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;
import com.yixia.zi.utils.Media;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.abitno.vplayer.api.VideoAPI;
import me.abitno.vplayer.api.model.Video;

public class VideoPlayActivity extends YixiaBaseActivity {
	private VideoAPI mAPI;
	private VideoView mVideoView;
	private com.yixia.video.model.Video mVideo;
	private AsyncTask<Object, Void, Video> mLoadTask;
	/**
	 * Current playback address. playVideo overwrites it, and the error handler reads it for
	 * logging and for the host-swap retry.
	 */
	private String path = "http://devimages.apple.com/iphone/samples/bipbop/gear1/prog_index.m3u8";
	private MediaController mMediaController;
	/**
	 * Self reference, set only after the extra has been validated and cleared in onDestroy.
	 * loadingDialog and the load task's result check it, so they do nothing once the screen is
	 * torn down.
	 */
	private VideoPlayActivity videoPlayActivity;
	/**
	 * Shows the end-of-play toast and closes the screen. The error dialog's button also invokes it
	 * directly.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			DialogUtil.toast(videoPlayActivity, R.string.video_play_end);
			finish();
		}
	};
	private AlertDialog progressDialogLoading;
	private TextView progressBarTextView;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// If the native libraries are not ready, the method returns before any layout, dialog or
		// field is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videoview);
		mAPI = new VideoAPI(this, R.string.vplayer_tracker);
		View loadingView = View.inflate(this, R.layout.loadingview2, null);
		progressBarTextView = (TextView) loadingView.findViewById(R.id.loading_text);
		// The dialog is shown immediately and stays up until onPrepared or the end of buffering
		// dismisses it.
		progressDialogLoading = (new AlertDialog.Builder(VideoPlayActivity.this)) .setView(loadingView).show();
		// Cancelling the dialog, for example with the back key, also cancels any URI resolution
		// that load() has started.
		progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mLoadTask != null && !mLoadTask.isCancelled()) {
					mLoadTask.cancel(true);
				}
			}
		});
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle and a missing "PALY_VIDEO" entry both end the same way, with a
		// toast and then finish().
		if (extras != null) {
			mVideo = (com.yixia.video.model.Video) extras.getSerializable("PALY_VIDEO");
			if (mVideo == null) {
				DialogUtil.toast(this, "vido is null");
				finish();
				return;
			}
		} else {
			DialogUtil.toast(this, "vido is null");
			finish();
			return;
		}
		videoPlayActivity = this;
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		playVideo(mVideo.url);
	}
	/**
	 * Can run more than once, because the error handler calls it again for a retry. Each call
	 * replaces the media controller and re-registers every listener on the same VideoView before
	 * setting the new path.
	 */
	public void playVideo(String url) {
		this.path = url;
		mMediaController = new MediaController(this);
		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				loadingDialog(percent);
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				YixiaLog.systemErr(what + " , " + extra);
				// At buffering start, playback is paused and the dialog is shown. At buffering
				// end, the dialog is hidden and playback restarts. Returning false leaves the
				// event to other handlers.
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mp.pause();
					showProgressDialog();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					dismissProgressDialog();
					mp.start();
					break;
				}
				return false;
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissProgressDialog();
			}
	    });
		mVideoView.setVideoPath(path);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setFileName(mVideo.title);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
				// The handler reacts only while the view is still attached to a window, so no
				// dialog is built for a screen that has been torn down. The error codes and path
				// are logged to analytics before any decision is made.
				if (mVideoView.getWindowToken() != null) {  
					int message = framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ? R.string.vitamio_videoview_error_text_invalid_progressive_playback
							: R.string.vitamio_videoview_error_text_unknown;
					Utils.playVideoState(mVideo.scid, framework_err + "," + impl_err);
					MobclickAgent.onEvent(videoPlayActivity, "play_error", 
							"video scid " + mVideo.scid + " , " + framework_err + " , " + impl_err + " , " + path+"");
					// retry on the alternative host when the stream cannot be opened
					if (framework_err == MediaPlayer.MEDIA_ERROR_UNKNOWN && impl_err == -5 && path.contains("paikeapp")) {
						// Every "paikeapp" in the address is replaced. The new path no longer
						// contains that text, so a second failure of the same kind goes to the
						// error dialog, and each path is retried at most once.
						path = path.replace("paikeapp", "paikeimg");
						playVideo(path);
					} else {
						// The dialog cannot be cancelled. Its button runs the completion listener,
						// which toasts and finishes, and then calls finish() again.
						new AlertDialog.Builder(videoPlayActivity).setTitle(R.string.vitamio_videoview_error_title) .setMessage(message) .setPositiveButton(R.string.vitamio_videoview_error_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mOnCompletionListener != null)
									mOnCompletionListener.onCompletion(mp);
								finish();
							}
						}).setCancelable(false).show();
					}
				}
				// Returning true marks the error as handled, so the player's default error
				// handling is skipped.
				return true;
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null) {
			mVideoView.setVideoLayout(1, 0);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops native playback and dismisses the dialog before the window goes away.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		dismissProgressDialog();
		videoPlayActivity = null;
		super.onDestroy();
	}

	/**
	 * Resolves a URI to a playable address off the main thread, then plays it. Any earlier task is
	 * cancelled first, so only the latest request can start playback. Direct media URIs are used
	 * as they are, youku addresses go through urlForYouku, and anything else is sniffed through
	 * VideoAPI.
	 */
	private void load(final Uri dat) {
		if (dat != null) {
			if (mLoadTask != null) {
				mLoadTask.cancel(true);
				mLoadTask = null;
			}
			mLoadTask = new AsyncTask<Object, Void, Video>() {
				private Uri mUri = null;

				@Override
				protected Video doInBackground(Object... params) {
					mUri = (Uri) params[0];
					YixiaLog.systemErr("mUri = " + mUri);
					Video video = null;
					if (Media.isVideoOrAudio(mUri.toString())) {
						video = new Video();
						video.setVideoUri(mUri.toString());
					} else if (isCancelled()) {
						YixiaLog.systemErr("user cancel laod ...");
					} else if (mUri.toString().contains("youku.com")) {
						video = urlForYouku(mUri.toString());
					} else {
						video = mAPI.sniffVideo(mUri.toString());
					}
					return video;
				}

				@Override
				protected void onPreExecute() {
					showProgressDialog();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Video video) {
					mVideoView.post(new Runnable() {
						public void run() {
						}
					});
					if (isCancelled()) {
						YixiaLog.systemErr("user cancel laod ...");
						return;
					} else if (video != null && videoPlayActivity != null) {
						YixiaLog.systemErr("video play url " + video.getVideoUri());
						playVideo(video.getVideoUri());
					} else {
						YixiaLog.systemErr("video url error");
					}
				}
			};
			mLoadTask.execute(dat);
		}
	}
	
	/**
	 * Takes the id from an "id_<id>.html" segment. If the segment appears more than once, the last
	 * match wins, so "id_abc.html" gives "abc". With no match, id stays null and the text "null"
	 * ends up in the built address. The mobile address is probed with an HTTP GET. A 200 response
	 * switches to the M3U8 playlist address; otherwise the probe address itself is used. A URI
	 * without "youku.com" returns an empty Video.
	 */
	public Video urlForYouku(String uri) {
		Video video = new Video();
		if (uri.contains("youku.com")) {
			Pattern p = Pattern.compile("id_(.*?)[.]html");
			Matcher m = p.matcher(uri);
			String id = null;
			while (m.find()) {
				System.out.println(m.group(1));
				id = m.group(1);
			}
			YixiaLog.systemErr("vid " + id);
			uri = "http://3g.youku.com/pvs?id=" + id + "&format=3gphd";
			if (HttpManager.httpGetStatus(this, uri) == 200) {
				uri = "http://v.youku.com/player/getM3U8/vid/" + id + "/type/mp4/v.m3u8";
			}
			video.setVideoUri(uri);
			video.setVideoSiteUri(uri);
		}
		return video;
	}
	
	/**
	 * The isShowing checks make repeated show and dismiss calls from several callbacks harmless.
	 */
	public void showProgressDialog() {
		if (progressDialogLoading != null && !progressDialogLoading.isShowing()) {
			progressDialogLoading.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialogLoading != null && progressDialogLoading.isShowing()) {
			progressDialogLoading.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		// Pauses only while playing. onResume restarts only when the view reports that it is
		// paused.
		if (mVideoView != null && mVideoView.isPlaying()){
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
        if (mVideoView != null && !mVideoView.isPlaying()) {
        	if (mVideoView.isPause()) {
        		mVideoView.start();
        	}
        }
		super.onResume();
	}
	
	/**
	 * Picks a tip string by buffered percent. Above 90 uses video_loading_tips, above 70 uses
	 * tips4, above 50 uses tips3, and anything else uses tips2. For example, 75 shows tips4 with
	 * "75%".
	 */
	private void loadingDialog(int bufferSize) {
		if (videoPlayActivity != null) {
			if (bufferSize > 90) {
				progressBarTextView.setText(getString(R.string.video_loading_tips, bufferSize + "%"));
			} else if (bufferSize > 70) {
				progressBarTextView.setText(getString(R.string.video_loading_tips4, bufferSize + "%"));
			} else if (bufferSize > 50) {
				progressBarTextView.setText(getString(R.string.video_loading_tips3, bufferSize + "%"));
			} else {
				progressBarTextView.setText(getString(R.string.video_loading_tips2, bufferSize + "%"));
			}
		}
	}
	
	/**
	 * The delayed message clears the back-press flag, which closes the window in which a second
	 * press exits.
	 */
	private Handler exitPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isBack = false;
		}
	};
	
	@Override
	public void onBackPressed() {
		// The first press sets the flag, shows a toast and schedules the reset 5000 ms later. A
		// second press inside that window drops the pending reset and leaves the screen.
		if (isBack) {
			exitPlayHandler.removeMessages(0);
			super.onBackPressed();
		} else {
			isBack = true;
			Toast.makeText(this, getString(R.string.video_exit), Toast.LENGTH_SHORT).show();
			exitPlayHandler.sendEmptyMessageDelayed(0, 5 * 1000);
		}
	}
	
}
