/*
 * Previews a recorded or imported video, lets the user drag a trim window over a seek bar, and on
 * confirm clips the file and opens the share screen, or on cancel deletes it. Playback starts when
 * the preview surface first appears: surfaceCreated calls playPreviewVideo, then startVideo, which
 * prepares asynchronously, and onPrepared starts the player. Touch drags change the left and right
 * padding of the seek bar layout, and onSeek turns those paddings into the cut points timeLeft and
 * timeRight in seconds. The play button seeks to timeLeft, and a polling handler pauses at
 * timeRight. finish releases the player, and finish must run last because every later player call
 * is guarded by a null check.
 */
package com.yixia.video.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.play.YiXiaVideoView2;
import com.yixia.video.utils.JniLayerUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.VideoUtil;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;
import com.youku.paike.jni.VideoCliper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the player, the buttons and the surface; both cut points at zero
 * means no trim was chosen.
 */
public class RecordPreviewActivity extends YixiaBaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Set on each onResume and cleared in finish, so it is non-null only while this screen is
	 * live.
	 */
	public static RecordPreviewActivity recordPreviewActivity = null;
	public static Bitmap videoPreviewImage = null;
	/**
	 * Null until the surface is first created, and null again once finish releases it.
	 */
	public MediaPlayer mMediaPlayer;
	public MediaPlayer mCurrentMediaPlayer;
	
	private String guid;
	private SurfaceHolder holder;
	private YiXiaVideoView2 mPreview;
	/**
	 * Replaced in onCreate by the preview view's own layout params.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private ImageView playButton;
	private String playPath;
	/**
	 * Lets onPrepared do its initial pause and duration text only on the first preparation.
	 */
	private boolean firstPrepareDone;
	/**
	 * Refreshed on every touch; onSeek divides by it.
	 */
	private int seekBarLayoutWidth;
	private LinearLayout seekBarLayout;
	private ImageView seekbar;
	private TextView mPlaceNameTextView;
	private TextView mVideoLengthTextView;
	private VideoApplication videoApplication;
	private int[] ints;
	private String mPlaceNameOut;
	private String mDistrictname;
	private String mCityName;
	private String mPlaceName; // 地址全称
	private int videoMode = CameraActivity.VIDEO_MODE_RECORD; 
	/**
	 * Right cut point in seconds, measured from the start of the video; zero until the seek bar is
	 * dragged.
	 */
	private double timeRight;
	private UtilityAdapter utilityAdapter;
	/**
	 * Static, so each new intent to this activity overwrites it for every instance.
	 */
	public static int videoType;
	public static int VIDEO_TYPE_CAMERA = 0; // 从摄像机录制
	public static int VIDEO_TYPE_IMPORT = 1; // 本地导入
	private double latitude = 0.0;
	private double longitude = 0.0;
	@Override
	protected void onResume() {
		super.onResume();
		recordPreviewActivity = this;
		formatRecordTime(); //改变时间	
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	private void getIntentParams() {
		Intent it = getIntent();
		videoMode = it.getIntExtra("videoMode", CameraActivity.VIDEO_MODE_RECORD);
		guid = it.getStringExtra("guid");
		videoType = it.getIntExtra("videoType", VIDEO_TYPE_CAMERA);
	}

	/**
	 * Expects the location as two comma-separated parts and swaps their order, so "x,y" is sent to
	 * the task as "y,x".
	 */
	private void geoToAddress() {
		String location = VideoApplication.getInstance().location;
		if (location == null || location.length() == 0) {
			return;
		}
		String[] locations = location.split(",");
		String address = locations[1] + "," + locations[0];
		GeoToAddressTask task = new GeoToAddressTask();
		task.execute(address);
	}
	
	private void formatRecordTime() {
		mVideoLengthTextView.setText(CameraActivity.outputStringVideoLength);
	}

	@Override
	protected void onPause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			playButton.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParams();
		setContentView(R.layout.record_preview_activity2);
		videoApplication = VideoApplication.getInstance();
		mPlaceNameTextView = (TextView) findViewById(R.id.location_textview);
		mVideoLengthTextView = (TextView) findViewById(R.id.video_length);
		utilityAdapter = videoApplication.utilityAdapter;
		mPreview = (YiXiaVideoView2) findViewById(R.id.surface_view);
		// Tapping the video toggles between play and pause and keeps the play button visible only
		// while paused.
		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						playButton.setVisibility(View.VISIBLE);
					} else {
						mMediaPlayer.start();
						playButton.setVisibility(View.GONE);
					}
				}
			}
		});
		params = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();

		// No player is built here; that waits until surfaceCreated.
		holder = mPreview.getHolder();
		holder.addCallback(this);
		// 3代表surfaceView需要自己管理数据
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playButton = (ImageView) findViewById(R.id.play_button);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
		seekbar = (ImageView) findViewById(R.id.seekBar);
		// The layout's left and right padding mark the trim window, and the bar view sits between
		// them.
		seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekBarLayoutWidth = seekBarLayout.getWidth();
				// maxPadding is the layout width minus 62.
				maxPadding = seekBarLayoutWidth - 62;
				int viewWidth = v.getWidth();
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seekBarLayoutWidth = seekBarLayout.getWidth();
					getSeekbarLayoutPadding();
					downX = (int) event.getX();
					// Chooses a hit zone. On a bar at least 80 px wide, the left 20 px grab the
					// left edge, the right 26 px grab the right edge, and the rest moves the whole
					// window. Narrower bars use 10 px zones. With viewWidth 200, downX 15 is LEFT,
					// 180 is RIGHT and 100 is MIDDLE.
					if (viewWidth >= 80) {
						if (downX >= 0 && downX <= 20) {
							seekingType = SEEKING_TYPE_LEFT;
						} else if (downX >= viewWidth - 26
								&& downX <= viewWidth) {
							seekingType = SEEKING_TYPE_RIGHT;
						} else {
							seekingType = SEEKING_TYPE_MIDDLE;
						}
					} else {
						if (downX >= 0 && downX <= 10) {
							seekingType = SEEKING_TYPE_LEFT;
						} else if (downX >= viewWidth - 10
								&& downX <= viewWidth) {
							seekingType = SEEKING_TYPE_RIGHT;
						} else {
							seekingType = SEEKING_TYPE_MIDDLE;
						}
					}
					Log.d(Tag, "ACTION_DOWN mPaddingLeft=" + mPaddingLeft
							+ " mPaddingRight=" + mPaddingRight);
					// Returning true from DOWN is what keeps the MOVE events coming.
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					result = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int distanceX = (int) (event.getX() - downX);
					int paddingDistance = 0;
					if (seekingType == SEEKING_TYPE_LEFT) {
						Log.d(Tag, "ACTION_MOVE SEEKING_TYPE_LEFT");
						// Left edge: the padding snapshot from DOWN plus the drag, clamped to 0
						// and to width minus right padding minus 62. With width 600, right 100,
						// left 50 and a drag of 500, 550 is clamped to 438.
						paddingDistance = mPaddingLeft + distanceX;
						if (paddingDistance < 0) {
							paddingDistance = 0;
						}
						int tempLeft = seekBarLayoutWidth - mPaddingRight - 62;
						if (paddingDistance > tempLeft) {
							paddingDistance = tempLeft;
						}
						mPaddingLeft = paddingDistance;
						mCurPaddingLeft = mPaddingLeft;
						setSeekBarLayoutPadding();
					}
					if (seekingType == SEEKING_TYPE_RIGHT) {
						Log.d(Tag, "ACTION_MOVE SEEKING_TYPE_RIGHT distanceX="
								+ distanceX + " paddingDistance="
								+ paddingDistance
								+ " mPaddingRight=" + mPaddingRight);
						// Both branches work out to the snapshot right padding minus distanceX, so
						// dragging right shrinks the right padding. mPaddingRight itself stays at
						// its DOWN value.
						if (distanceX < 0) {
							paddingDistance = mPaddingRight
									+ Math.abs(distanceX);
						} else {
							paddingDistance = mPaddingRight
									- Math.abs(distanceX);
						}
						if (paddingDistance < 0) {
							paddingDistance = 0;
						}
						int tempRight = seekBarLayoutWidth - mPaddingLeft - 62;
						if (paddingDistance > tempRight) {
							paddingDistance = tempRight;
						}
						mCurPaddingRight = paddingDistance;
						seekBarLayout.setPadding(mPaddingLeft, mPaddingTop,
								paddingDistance, mPaddingBottom);
					}
					// Middle drag shifts both paddings by the same amount and clamps them so the
					// bar keeps viewWidth. With width 600, viewWidth 200, left 20, right 380 and a
					// drag of -50, left goes to 0 and right is clamped from 430 to 400.
					if (seekingType == SEEKING_TYPE_MIDDLE) {
						if (distanceX < 0) {
							int newLeftPadding = seekBarLayout.getPaddingLeft()
									- Math.abs(distanceX);
							int newRightPadding = seekBarLayout
									.getPaddingRight() + Math.abs(distanceX);
							if (newLeftPadding < 0) {
								newLeftPadding = 0;
							}
							int leftTempDistance = seekBarLayoutWidth
									- viewWidth - newLeftPadding;
							if (newRightPadding > leftTempDistance) {
								newRightPadding = leftTempDistance;
							}
							seekBarLayout.setPadding(newLeftPadding,
									mPaddingTop, newRightPadding,
									mPaddingBottom);
						} else {
							int newLeftPadding = seekBarLayout.getPaddingLeft()
									+ Math.abs(distanceX);
							int newRightPadding = seekBarLayout
									.getPaddingRight() - Math.abs(distanceX);
							if (newRightPadding < 0) {
								newRightPadding = 0;
							}
							int leftTempDistance = seekBarLayoutWidth
									- viewWidth - newRightPadding;
							if (newLeftPadding > leftTempDistance) {
								newLeftPadding = leftTempDistance;
							}
							seekBarLayout.setPadding(newLeftPadding,
									mPaddingTop, newRightPadding,
									mPaddingBottom);
						}
					}
					// The cut points are recomputed after every move, whichever handle moved.
					onSeek();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return result;
			}
		});

		registerOnClickListener();
		// Place lookup runs only for camera recordings, and only when showing the location is not
		// turned off.
		if (videoType == this.VIDEO_TYPE_CAMERA&&!videoApplication.isNotShowLocation) {
			geoToAddress();
		}
	}

	/**
	 * Converts paddings to times. With width 600, left 60, right 120 and a duration of 20000 ms,
	 * timeLeft is 2 s and timeRight is 16 s, so the text shows 14 s.
	 */
	private void onSeek() {

		double left = seekBarLayout.getPaddingLeft();
		double right = seekBarLayout.getPaddingRight();
		double per = left / seekBarLayoutWidth;
		double perRight = (seekBarLayoutWidth - right) / seekBarLayoutWidth;
		if (mMediaPlayer != null) {
			timeLeft = (mMediaPlayer.getDuration() * per) / 1000;
			timeRight = (mMediaPlayer.getDuration() * perRight) / 1000;
			mVideoLengthTextView.setText(Utils
					.getTimeLengthString((int) (timeRight - timeLeft)));
		}
	}

	private int seekingType;
	private int SEEKING_TYPE_LEFT = 1;
	private int SEEKING_TYPE_RIGHT = 2;
	private int SEEKING_TYPE_MIDDLE = 3;
	private String Tag = "PreviewTag";
	private int downX = 0;

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 注册event Click监听事件
	 */
	private void registerOnClickListener() {
		// Every id is cast to ImageView, so each of these views must be an ImageView in the
		// layout.
		int[] ids = { R.id.ok_button, R.id.cancel_button, R.id.play_button };
		for (int i = 0; i < ids.length; i++) {
			ImageView button = (ImageView) findViewById(ids[i]);
			button.setOnClickListener(this);
		}
	}

	private void setVideoTitle(String guid, String title) {
		utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_CHANGETITLEANDCOMMIT, title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			onBackPressed(); 
			break;
		case R.id.play_button: // 播放按钮点击
			v.setVisibility(View.GONE);
			onClickPlayButton();
			break;
		case R.id.ok_button: // 确定按钮点击
			setResult(RESULT_OK);
			// In record mode, the result set here is later overwritten with 0 before finishing.
			switch (videoMode) {
			case CameraActivity.VIDEO_MODE_RECORD:
				String fileName = utilityAdapter
						.JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA, UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_VIDEOFILE);
				try {
					// Stores the byte count reported by available() as a string. If opening the
					// file fails, the previous value stays.
					FileInputStream in = new FileInputStream(fileName);
					videoApplication.mLastRecordSizeBytes = String.valueOf(in.available());
					in.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (timeLeft > 0 || timeRight > 0) {
					VideoCliper videoCliper = new VideoCliper();
					// fileNameNoExt is everything before the last dot. For /a/b/c.mp4 the source is
					// renamed to /a/b/c2.mp4 and the clip is written back under the original name.
					String fileNameNoExt = fileName.substring(0, fileName.lastIndexOf("."));
					File file = new File(fileName);
					if (file.renameTo(new File(fileNameNoExt + "2.mp4"))) {
					}
					// The cut points are passed in milliseconds, so 2.0 s and 16.0 s become 2000
					// and 16000.
					videoCliper.clip(fileNameNoExt + "2.mp4", fileName, (int) (timeLeft
							* 1000), (int) (timeRight * 1000));
					// The renamed source is removed once the clip is written.
					new File(fileNameNoExt + "2.mp4").delete();
					// The clipped file is measured again, so the stored size matches the trimmed
					// file.
					try {
						FileInputStream in = new FileInputStream(fileName);
						videoApplication.mLastRecordSizeBytes = String.valueOf(in.available());
						in.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The kept length is truncated to whole seconds: 16.0 minus 2.3 is 13.7,
					// stored as "length|13".
					utilityAdapter.JobOperation(guid, UtilityAdapter.JOB_OPERATION_UPDATEDATA, "length|"
	                        + (int) (timeRight - timeLeft));
				}
				startShareMomentActivity();
				setResult(0);
				finish();
				break;
			// Signed-video mode only marks the sign and then falls through to the finish after the
			// switch.
			case CameraActivity.VIDEO_MODE_VIDEO_SIGNED:
				VideoUtil.setVideoSign(guid);
				break;
			default:
				break;
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Left cut point in seconds; together with timeRight it decides whether confirming clips the
	 * file.
	 */
	private double timeLeft;

	private void onClickPlayButton() {
		// Seeks to the left cut point before resuming, also when that is the start.
		if (timeLeft > 0 || timeRight > 0) {
			mMediaPlayer.seekTo((int) (timeLeft * 1000));
		}
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
		// An end watch runs only when a right cut point exists, so an untrimmed video plays to
		// completion.
		if (timeRight > 0) {
			watchEndTime();
		}
	}

	/**
	 * Posts the first poll at once; the handler then reposts itself every 100 ms.
	 */
	private void watchEndTime() {
		handler.sendEmptyMessage(1);
	}

	// 循环监听
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
				}
				break;

			case 1:
				if (mMediaPlayer != null
						&& mMediaPlayer.getCurrentPosition() >= timeRight * 1000) { // 当播放时间超过剪辑时显示暂停按钮并停止播放
					mMediaPlayer.pause();
					playButton.setVisibility(View.VISIBLE);
				} else {
					sendEmptyMessageDelayed(1, 100);
				}
				break;
			}
		}
	};

	private Timer autoPauseTimer = null;

	/**
	 * Uses the application's current live guid rather than the intent's guid. With no file name it
	 * returns without a player, so a later surfaceCreated tries again.
	 */
	private void playPreviewVideo() {
		String fileNameString = Utils.getFileNamebyGuid(videoApplication.mCurLiveGuid);
		if (fileNameString == null || fileNameString.length() == 0) {
			return;
		}
		playPath = fileNameString;
		startVideo();
	}

	@Override
	public void onBackPressed() {
		JniLayerUtil.deleteVideo(guid);
		if(videoType == VIDEO_TYPE_CAMERA){
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("videoMode", CameraActivity.VIDEO_MODE_RECORD);
			it.setClass(this, CameraActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		}
		videoApplication.mCurLiveGuid = null;
		finish();
		super.onBackPressed();
	}

	/**
	 * intentType is 1 for camera and 2 for import; any other videoType sends no intentType.
	 */
	private void startShareMomentActivity() {
		Intent it = new Intent();
		it.putExtra("guid", videoApplication.mCurLiveGuid);
		if (videoType == VIDEO_TYPE_CAMERA) {
			it.putExtra("intentType", 1);
		}
		if (videoType == VIDEO_TYPE_IMPORT) {
			it.putExtra("intentType", 2);
		}
		it.setClass(this, ShareVideoActivity.class);
		startActivity(it);
	}

	/**
	 * The listeners and the display are attached before prepareAsync, so onPrepared is delivered
	 * to this activity. An existing player is simply restarted.
	 */
	private void startVideo() {
		if (null == mMediaPlayer) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(playPath); // 设置视频来源
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				e.printStackTrace();
				// a source that can't be set can't be prepared: no player is kept
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
		} else {
			mMediaPlayer.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is built only once, and later surface creations hand it the new surface.
		if (mMediaPlayer == null) {
			playPreviewVideo();
			this.holder = holder;
		} else {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		ints = Utils.setScreenSize(width, height,
				videoApplication.width, videoApplication.height);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer = mp;
		mMediaPlayer.start();
		if (!firstPrepareDone) {
			handler.sendEmptyMessageDelayed(0, 500);
			firstPrepareDone = true;
			mVideoLengthTextView.setText(Utils
					.getTimeLengthString(mMediaPlayer.getDuration() / 1000));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	/**
	 * Padding snapshot taken at ACTION_DOWN; drags compute from it rather than step by step.
	 */
	private int mPaddingLeft = 0 ;
	private int mPaddingTop = 0;
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;
	private int maxPadding;
	/**
	 * Called on each ACTION_DOWN to capture where the window starts before the drag.
	 */
	private void getSeekbarLayoutPadding(){
		mPaddingLeft = seekBarLayout.getPaddingLeft();
		mPaddingTop = seekBarLayout.getPaddingTop();
		mPaddingRight = seekBarLayout.getPaddingRight();
		mPaddingBottom = seekBarLayout.getPaddingBottom();
		mCurPaddingLeft = mPaddingLeft;
		mCurPaddingRight = mPaddingRight;
	}
	private int mCurPaddingLeft = 0;
	private int mCurPaddingRight = 0;
	/**
	 * Applies the four snapshot fields; only the left-edge drag uses it.
	 */
	private void setSeekBarLayoutPadding(){
		seekBarLayout.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
	}

	@Override
	public void finish() {
		if (mMediaPlayer != null) {
			if (videoMode != CameraActivity.VIDEO_MODE_RECORD && (timeRight > 0 || timeLeft > 0)) {
				// When a trim was chosen, the stored byte count is scaled by kept time over full
				// duration. For example, 5,000,000 bytes with 14 s kept of a 20,000 ms clip gives
				// 3,500,000. Mode 2 measures the clipped file itself on OK, so it is not scaled.
				videoApplication.mLastRecordSizeBytes = String.valueOf(Math
						.round(Integer
								.valueOf(videoApplication.mLastRecordSizeBytes)
								* (timeRight - timeLeft)
								* 1000
								/ mMediaPlayer.getDuration()));
			}
			handler.removeMessages(1);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		recordPreviewActivity = null;
		super.finish();
	}

	/**
	 * onPostExecute sends a null result to onException and any other result to onSuccess.
	 */
	private class GeoToAddressTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				onException();
			} else {
				onSuccess(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reads only the first entry of "geos", where each of the three names is optional. They
		 * are joined with no separator, so city "A", district "B" and name "C" give "ABC". A name
		 * missing from this result keeps its value from an earlier call.
		 */
		private void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("geos")) {
					JSONArray jsonArray = jsonObject.getJSONArray("geos");
					if (jsonArray.length() > 0) {
						JSONObject place = jsonArray.getJSONObject(0);
						if (place.has("city_name")) {
							mCityName = place.getString("city_name");
						}
						if (place.has("district_name")) {
							mDistrictname = place.getString("district_name");
						}
						if (place.has("name")) {
							mPlaceName = place.getString("name");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPlaceNameOut = "";
			if (mCityName != null) {
				mPlaceNameOut = mPlaceNameOut + mCityName;
			}
			if (mDistrictname != null) {
				mPlaceNameOut = mPlaceNameOut + mDistrictname;
			}
			if (mPlaceName != null) {
				mPlaceNameOut = mPlaceNameOut + mPlaceName;
			}
			mPlaceNameTextView.setText(mPlaceNameOut);
		}

		/**
		 * A null result leaves the place text unchanged.
		 */
		private void onException() {
		}
	}
}
