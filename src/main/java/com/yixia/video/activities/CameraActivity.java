/*
 * Runs the recording screen. It binds a camera parser, shared through VideoApplication, to the
 * preview surface and shows controls for zoom, flash, front/back camera and preview effects. The
 * record button starts or stops encoding. While recording, a one-second Timer posts ticks to
 * mainHandler, which updates the elapsed or remaining time; in signed mode the recording stops by
 * itself when the countdown reaches zero. Native code and the parser reach the activity through
 * the static cameraActivityInstance and mainHandler, so UI work from them runs on the handler's
 * thread. When encoding is done, message 2 opens RecordPreviewActivity with the current guid; a
 * picked file is imported in an AsyncTask and then previewed.
 */
package com.yixia.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.DeviceUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.StringUtil;
import com.yixia.video.views.EffectsView;
import com.yixia.video.views.EffectsView.EffectEventListener;
import com.yixia.video.views.FocusZoombar;
import com.yixia.video.views.FocusZoombar.FocusZoombarChangeListener;
import com.yixia.video.views.RotateImageView;
import com.yixia.video.views.RotateImageView2;
import com.yixia.video.views.RotateTextView;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.camera.CameraParser;
import com.yixia.videoeditor.camera.HardwareCameraParser;
import com.yixia.videoeditor.camera.ICameraParser;
import com.yixia.videoeditor.camera.SensorHandler;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends YixiaBaseActivity implements OnClickListener, OnSeekBarChangeListener, AutoFocusCallback, EffectEventListener, FocusZoombarChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy and onBackPressed; the static callbacks
	 * JNICallBack, enableCameraGoButton and showPreviewMakingProgressbar do nothing while it is
	 * null.
	 */
	public static CameraActivity cameraActivityInstance = null;
	
	private boolean mGestureEnabled;
	private VideoApplication videoAppliction;
	public static final int ACTIVITY_REQUEST_SHARE_MOMENT = 100;

	public static final int ACTIVITY_REQUEST_PREVIEW = 1;
	private boolean isRecording = false;
	private ICameraParser camparser = null;
	
	/**
	 * Last formatted time text such as "01 : 05", rewritten on every timer tick in every mode.
	 */
	public static String outputStringVideoLength = null;
	/**
	 * Seconds counted in live and record modes only; set back to 0 each time a recording starts.
	 */
	public static int mLastRecordVideoLength = 0;
	private int videoMode = VIDEO_MODE_RECORD;
	/**
	 * Whole seconds since the recording began, one per timer tick; used for the three-second
	 * minimum and sent to the job as its length.
	 */
	private int recordElapsedTime = 0;
	/**
	 * Seconds still left in signed mode; set to 119 when a recording starts and counted down on
	 * each tick.
	 */
	private int leftRecordTime;
	private Timer recordElapsedTimer = null;
	private RotateTextView elapsedTimeText = null;
	private Button recordButton = null;
	private boolean isSupportFbCamera = false;
	private boolean isSupportFocusZoom = false;
	
	/**
	 * Either 0 or 1, the id last passed to switchCamera; starts at 0.
	 */
	private int usingCameraId = 0;
	private RotateImageView camearfbSwitcher = null;
	private RotateImageView effectSwitcher = null;
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_SEEK_MICRO = 1;
	private LinearLayout focusZoomLayout = null;
	private SeekBar focusZoombar = null;
	private double maxZoom;
	private ProgressDialog previewMakingProgressbar = null;
	/**
	 * Starts at -1 so the first onProgressChanged always applies a zoom.
	 */
	private int lastZoomValue = -1;
	/**
	 * True once the effects bar has finished sliding in; changed only when a slide animation ends.
	 */
	private boolean isShownEffectsbar = false;
    private HorizontalScrollView effectLayout;
    private EffectsView effectsView;
    private SensorHandler mSensorHandler = null;
    private boolean bSupportFilter = false;
    private RelativeLayout elapsed_time_layout;
    private RotateImageView2 elapsedTimeTextBg;
    private RotateImageView flashLedSwitcher;
    /**
     * Tracks the LED state as this activity last set it; flipped after each flash button press.
     */
    private boolean flashLEDTurnOff = true;
    private ImageView focusingImage;
    
	/**
	 * 本地导入视频
	 */
	private ImportVideoTask importVideoTask;
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;
	
    /**
     * Posts message 2 so that startPreviewActivity runs on mainHandler's thread. Nothing is posted
     * in live mode or once the activity has been cleared.
     */
    public static void JNICallBack(int type, int result, String text, String text2) {
    	// 35 / 39: status codes from the native encoder that open the preview
    	if (cameraActivityInstance != null && (35 == result || 39 == result)) {
    		if (VIDEO_MODE_LIVE != cameraActivityInstance.videoMode) {
    			Message msg = new Message();
    			msg.what = 2;
    			cameraActivityInstance.mainHandler.sendMessage(msg);
    		}
    	}
    }
    
	public static final int VIDEO_MODE_LIVE = 1;
	public static final int VIDEO_MODE_RECORD = 2;
	public static final int VIDEO_MODE_VIDEO_SIGNED = 3;
	
	public static final int SCALE_STATE_BEGIN = 0;
	public static final int SCALE_STATE_SCALEING = 1;
	public static final int SCALE_STATE_END = 2;
	private UtilityAdapter utility = null;
	
	private static final int UI_UPDATE_ENABLE_CAMERA_GO = 106;
	
	/**
	 * Single dispatcher for work that touches views. Message 1 is a timer tick, 2 opens the
	 * preview, 3 ends a signed-mode recording at the countdown's end, 106 re-enables the record
	 * button, 10000 hides the focus indicator, and MSG_EFFECTS carries the parser's effect ids.
	 */
	public final Handler mainHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateElapsedTime();
				break;
			case 2:
				startPreviewActivity();
				break;
				
			case 3:
				onButtonClickedRecord(null);
				break;
			case UI_UPDATE_ENABLE_CAMERA_GO:
				findViewById(R.id.recorder_button).setEnabled(true);
				break;
			case 10000:
				focusingImage.setVisibility(View.GONE);
				break;
			case CameraParser.MSG_EFFECTS: {
				// The cast assumes the parser put an ArrayList<Integer> of effect ids in obj.
				ArrayList<Integer> effects = (ArrayList<Integer>)msg.obj;
				setupEffectsPreviewbar(effects);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * The effects switcher appears only when the parser supports filters and sent at least one
	 * effect; the bar itself always starts hidden. bSupportFilter becomes true only here, which
	 * lets the orientation listener rotate the effect views.
	 */
	private void setupEffectsPreviewbar(ArrayList<Integer> effects) {
		if(!camparser.isFilterSupported())
		{
			effectSwitcher.setVisibility(View.GONE);
			showEffectbar(false);
		}
		else if(effects == null || effects.size() == 0) 
	    {
			effectSwitcher.setVisibility(View.GONE);
			showEffectbar(false);
		}
	    else
	    {
	    	bSupportFilter = true;
	    	effectSwitcher.setVisibility(View.VISIBLE);
	    	showEffectbar(false);
	    	isShownEffectsbar = false;
	    	effectsView.setupEffectViews(effects);
	    	effectsView.setEffectEventListener(this);
	    	effectSwitcher.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onButtonClickedEffectSwitcher(v);
				}
	        });
	    }
	}

	/**
	 * Caches views from camera_activity_port. Must run after setContentView and before initCamera,
	 * registerOnClickListener or any UI switch uses these fields.
	 */
	private void getChildControlForNextUse() {
		elapsedTimeText = (RotateTextView)findViewById(R.id.elapsed_time_text);
		recordButton = (Button)findViewById(R.id.recorder_button);
		camearfbSwitcher = (RotateImageView)findViewById(R.id.camera_front_back_switcher);
		focusZoomLayout = (LinearLayout)findViewById(R.id.focus_zoom_layout2);
		focusZoombar = (SeekBar)findViewById(R.id.focus_zoombar);
		effectSwitcher = (RotateImageView)findViewById(R.id.effects_switcher);
		effectsView = (EffectsView)findViewById(R.id.effects_view);
		effectLayout = (HorizontalScrollView)findViewById(R.id.effects_layout);
		elapsedTimeTextBg = (RotateImageView2)findViewById(R.id.elapsed_time_text_bg);
		elapsed_time_layout = (RelativeLayout)findViewById(R.id.elapsed_time_rect);
		flashLedSwitcher = (RotateImageView)findViewById( R.id.flash_led_switcher);
		focusingImage = (ImageView)findViewById( R.id.focusing_image);
		recordingAlter = (ImageView)findViewById(R.id.recording_alter);
	}

	
	private void showEffectbar(boolean show) {
		if(show) {
			effectsView.setVisibility(View.VISIBLE);
			effectLayout.setVisibility(View.VISIBLE);
		} else {
			effectsView.setVisibility(View.GONE);
			effectLayout.setVisibility(View.GONE);
		}
	}

	private void getIntentParamers() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		if (bundle != null) {
			// Without extras videoMode keeps VIDEO_MODE_RECORD; with extras that lack the key,
			// getInt gives 0, which matches none of the three modes.
			videoMode = bundle.getInt("videoMode");
		}
	}

	private void initUI() {
		
		if (VIDEO_MODE_LIVE == videoMode) {
		}
	}

	private void registerSensorListener() {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// SensorHandler reports to focusHandle; its sensors are registered in onResume and
		// unregistered in onPause.
		mSensorHandler = new SensorHandler(sm, focusHandle);
	}
	
	private void registerOnClickListener() {
        // The record and effects buttons go through onClick; the front/back switcher and the focus
        // bar get their listeners in initCamera.
        int[] ibtnlist={
                R.id.recorder_button,
                R.id.effects_switcher,
                };
        for(int i=0;i<ibtnlist.length;i++)
        {
        	View ibtn=findViewById(ibtnlist[i]);
            ibtn.setOnClickListener(this);
        }
        
        flashLedSwitcher.setOnClickListener(this);
	}
	
	/**
	 * Creates the parser once per application: HardwareCameraParser when the utility adapter asks
	 * for the hardware camera, CameraParser otherwise. Every new activity rebinds it to its own
	 * preview surface and mainHandler through onCreate, so the parser's messages reach the current
	 * screen.
	 */
	private void initCamera() {
		// the camera parser is shared through the application
		if (VideoApplication.getInstance().camparser == null) {
			if (VideoApplication.getInstance().utilityAdapter.isUseHardwareCamera()) {
				VideoApplication.getInstance().camparser = new HardwareCameraParser();
			} else {
				VideoApplication.getInstance().camparser = new CameraParser();
			}
		}
		
		camparser = VideoApplication.getInstance().camparser;
		camparser.onCreate((SurfaceView)findViewById(R.id.preview), mainHandler);
		
		trySetupFbCameraSwitcher();
		
		trySetupFocusZoomSeekbar();
	}
	
	private void trySetupFbCameraSwitcher() {
		if (camparser.isSupportFrontCamera()) {
			camearfbSwitcher.setVisibility(View.VISIBLE);
			isSupportFbCamera = true;
			camearfbSwitcher.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClickedCameraFbSwitcher(v);
				}
			});
		}
	}
	
	/**
	 * maxZoom comes from the parser, and a device model containing "MB525" gets 2 less. A result
	 * of 0 returns early, leaving focusZoomLayout as the layout set it and isSupportFocusZoom
	 * false. Otherwise the FocusZoombar range equals the max zoom, for example 30, so its progress
	 * maps straight to setZoom.
	 */
	private void trySetupFocusZoomSeekbar() {
		if (camparser.isZoomSupported()) {
			maxZoom = camparser.getMaxZoom();
			if (DeviceUtil.getDeviceModel().indexOf("MB525")!=-1) {
				maxZoom -= 2;
			}
			if(maxZoom==0) return;
			FocusZoombar focusBar = (FocusZoombar)findViewById(R.id.focus_seekbar);
			focusBar.setProgressRange((int)maxZoom);
			focusBar.setZoomChanageListener(this);
			focusZoomLayout.setVisibility(View.VISIBLE);
			isSupportFocusZoom = true;
		} else {
			focusZoomLayout.setVisibility(View.GONE);
			isSupportFocusZoom = false;
		}
		
	}
	
	private void setWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	private MyOrientationEventListener mOrientationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the static instance and application fields come first, videoMode is
		// read before the UI is set up, and views are cached before initCamera and the listener
		// registration use them.
		super.onCreate(savedInstanceState);
		cameraActivityInstance = this;
		initApplication();
		getIntentParamers();
		setFullScreen();
		setWakeLock();
		setContentView(R.layout.camera_activity_port);
		getChildControlForNextUse();
		initUI();
		initCamera();
		registerOnClickListener();
		registerSensorListener();
		
		mOrientationListener = new MyOrientationEventListener(this);
		// One import dialog serves every import. Cancelling it cancels a running ImportVideoTask,
		// so onPostExecute does not run and no preview opens.
		progressDialog = DialogUtil.progressDialog(this, getString(R.string.video_importing_tips));
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (importVideoTask!=null && !importVideoTask.isCancelled()) {
					importVideoTask.cancel(true);
				}
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The parser follows the activity lifecycle: onStart, onResume and onPause are each
		// forwarded with this activity.
		camparser.onStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mSensorHandler.registerSensor();
		camparser.onResume(this);
		mOrientationListener.enable();
	}

	/**
	 * Returns true only while the "isEnterCamera" preference is unset or true, and stores false at
	 * once, so every later call returns false.
	 */
	private boolean isFirstEnterCamera() {
		boolean result = true;
		SharedPreferences sharePreference = getSharedPreferences("CameraPreference", CameraActivity.MODE_PRIVATE);
		boolean isFirstEnter = sharePreference.getBoolean("isEnterCamera", true);
		
		if (isFirstEnter) {
			sharePreference.edit().putBoolean("isEnterCamera", false).commit();
		} else {
			//非第一次进入拍摄界面
			result = false;
		} 
		
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mSensorHandler.unregisterSensor();
		camparser.onPause(this);
		// Here the recording is only marked stopped and the UI restored. Cancelling the timer
		// keeps ticks from arriving while the activity is paused.
		if (isRecording) {
			destoryRecordElapsedTimer();
			isRecording = false;
			uiSwitchToStopState();
		}
		
		mOrientationListener.disable();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraActivityInstance = null;
	}

	@Override
	public void finish() {
		// In signed mode the caller gets RESULT_OK with the current guid. This replaces any result
		// set before finish, such as the RESULT_CANCELED from startPreviewActivity.
		if (VIDEO_MODE_VIDEO_SIGNED == videoMode) {
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("guid", videoAppliction.mCurLiveGuid);
			it.putExtras(bundle);
			setResult( RESULT_OK, it);
		}
		
		super.finish();
	}

	private void initApplication() {
		utility = VideoApplication.getInstance().utilityAdapter;
		videoAppliction = VideoApplication.getInstance();
	}

	@Override
    public void onClick(View v) {
        int clickId=v.getId();
        switch (clickId) {
        case R.id.flash_led_switcher:
            onButtonClickedFlashLedSwithcher();
        	break;
		case R.id.effects_switcher:
			onButtonClickedEffectSwitcher(v);
			break;
        case R.id.recorder_button:
    	        onButtonClickedRecord(v);
        	break;
        }
    }
	
	private void onButtonClickedFlashLedSwithcher()
	{
		// When the flag is true, a press turns the LED on and shows the off icon; when it is
		// false, the LED goes off and the on icon shows. The flag flips after the call.
		if (flashLEDTurnOff){
			camparser.flashLedTrunState(true);
			flashLedSwitcher.setImageResource(R.drawable.icon_flash_led_off);
		} else {
			camparser.flashLedTrunState(false);
			flashLedSwitcher.setImageResource(R.drawable.icon_flash_led_on);
		}
		
		flashLEDTurnOff = !flashLEDTurnOff;
	}
	
	private void onButtonClickedCameraFbSwitcher(View v) {
		// Alternates between ids 0 and 1 on each press, passing this activity to the parser.
		if (usingCameraId == 0) {
			camparser.switchCamera(1, this);
			usingCameraId = 1;
		} else {
			camparser.switchCamera(0, this);
			usingCameraId = 0;
		}
	}

	private void onButtonClickedEffectSwitcher(View v) {
		// effectsView is made visible before the animation. The animation start shows both bar
		// views; the end either marks the bar as shown or, after a slide-out, hides it. Because
		// the flag changes only at the end, a second tap during the 500 ms slide still sees the
		// old state.
		effectsView.setVisibility(View.VISIBLE);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				showEffectbar(true);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if (!isShownEffectsbar) {
					isShownEffectsbar = true;
				} else {
					isShownEffectsbar = false;
					showEffectbar(false);
				}
				
			}
		});
		
		//滑动滤镜
		if (isShownEffectsbar) {
			//to hide the shown
			TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			
			// slideOut moves the bar from its place down by its own full height; slideIn below
			// runs the same path in reverse.
			animationSet.addAnimation(slideOut);
			animationSet.setDuration(500);
			animationSet.setFillAfter(true);//这个属性一定要设置为true，否则动画会返回到控件的最初位置
			
			effectLayout.startAnimation(animationSet);
			// Effect taps are turned off as the bar leaves and turned back on when it slides in.
			effectsView.disableOnClick();
		} else {
			//滑动显示滤镜
			TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			
			animationSet.addAnimation(slideIn);
			animationSet.setDuration(500);
			animationSet.setFillAfter(true);//这个属性一定要设置为true，否则动画会返回到控件的最初位置
			
			effectLayout.startAnimation(animationSet);
			effectLayout.setVisibility(View.VISIBLE);
			effectsView.enableOnClick();
		}
	}
	
	private void onButtonClickedRecord(View v) {
		// The stop path ends encoding, stores the length in the job and shows the preview dialog
		// except in live mode. The start path needs enough storage and a successful startRecord.
		// Only then are the UI switched, the counter reset, the timer started and the button
		// disabled.
		if (isRecording) {
			// a recording has to last at least three seconds
			if (recordElapsedTime < 3) {
				return;
			}
			
			stopRecord();
			destoryRecordElapsedTimer();
			isRecording = false;
			uiSwitchToStopState();
			
			if (VIDEO_MODE_LIVE != videoMode) {
				showPreviewMakingProgressbar(true);
			}
			
			// The button stays disabled until enableCameraGoButton posts
			// UI_UPDATE_ENABLE_CAMERA_GO. The countdown's message 3 comes here with no view.
			recordButton.setEnabled(false);
		} else {
			if(checkStorage() == true) {
				if (startRecord(videoMode)) {
					uiSwitchToStartState();
					resetElapsedTime();
					createRecordElapsedTimer();
					isRecording = true;
					// The button is disabled after a start as well; only
					// UI_UPDATE_ENABLE_CAMERA_GO in mainHandler enables it again.
					v.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Static so that code outside the activity can re-enable the record button; the change itself
	 * runs later on mainHandler's thread.
	 */
	public static void enableCameraGoButton() {
		if (cameraActivityInstance != null) {
			Message msg = new Message();
			msg.what = UI_UPDATE_ENABLE_CAMERA_GO;
			cameraActivityInstance.mainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Reached through message 2. It opens the preview only when a guid is set and finishes in both
	 * cases, so the camera screen closes after each encode.
	 */
	private void startPreviewActivity() {
		Intent it = new Intent();
		it.setClass(this, RecordPreviewActivity.class);
		it.putExtra("guid", videoAppliction.mCurLiveGuid);
		it.putExtra("videoMode", videoMode);
		it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_CAMERA);
		
		if (StringUtil.isNotEmpty(videoAppliction.mCurLiveGuid)) {
			startActivityForResult(it, ACTIVITY_REQUEST_PREVIEW);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void createRecordElapsedTimer() {
		// Does nothing if a timer already exists. The first tick comes one second after the start
		// and then one each second. The TimerTask runs on the Timer's own thread, so it only posts
		// message 1, and the text changes in mainHandler.
		if (recordElapsedTimer == null) {
			recordElapsedTimer = new Timer();
			TimerTask recordElapsedTask = new TimerTask() {
				
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					mainHandler.sendMessage(msg);
				}
			};
			recordElapsedTimer.schedule(recordElapsedTask, 1000, 1000);
		}
	}
	
	/**
	 * Reverses uiSwitchToStartState: controls hidden while recording come back, and the front/back
	 * switcher and zoom bar return only when supported.
	 */
	private void uiSwitchToStopState() {
		showRecordingAnimation(false);
		elapsed_time_layout.setVisibility(View.GONE);
		if (isSupportFbCamera) {
			camearfbSwitcher.setVisibility(View.VISIBLE);
		}
		if (isSupportFocusZoom) {
			showFocusZoombar(true);
		}
		
		flashLedSwitcher.setVisibility(View.VISIBLE);
		View v = findViewById(R.id.import_button);
		v.setVisibility(View.VISIBLE);
		findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
		
		switch(videoMode) {
		case VIDEO_MODE_LIVE:
			break;
		case VIDEO_MODE_RECORD:
			break;
		default:
			break;
		}
	}
	
	private void showFocusZoombar(boolean show) {
		if (show) {
			focusZoomLayout.setVisibility(View.VISIBLE);
		} else {
			focusZoomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the controls that must not be used mid-recording and starts the recording indicator.
	 * Signed mode shows the two-minute start text instead of a zero count.
	 */
	private void uiSwitchToStartState() {
		mLastRecordVideoLength = 0;
		effectSwitcher.setVisibility(View.GONE);
		
		if (isShownEffectsbar){ 
			effectLayout.setVisibility(View.GONE);
			EffectsView effectsView = (EffectsView)findViewById(R.id.effects_view);
			effectsView.setVisibility(View.GONE);
		}
		
		showRecordingAnimation(true);
		elapsed_time_layout.setVisibility(View.VISIBLE);
		camearfbSwitcher.setVisibility(View.GONE);
		flashLedSwitcher.setVisibility(View.GONE);
		View v = findViewById(R.id.import_button);
		v.setVisibility(View.GONE);
		findViewById(R.id.cancel_button).setVisibility(View.GONE);
		if (isSupportFocusZoom) {
			showFocusZoombar(false);
		}
		
		switch(videoMode) {
		case VIDEO_MODE_LIVE:
			resetElapsedTimeText();
			break;
		case VIDEO_MODE_RECORD:
			resetElapsedTimeText();
			break;
		case VIDEO_MODE_VIDEO_SIGNED:
			showLeftRecordTime();
			break;
		default:
			break;
		}
	}
	
	private void resetElapsedTimeViewPos() {
		// Places the time label at the top, left of camera_toolbar. addRule with 0 turns
		// ALIGN_PARENT_LEFT off, and rightMargin is 45 raw pixels.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)elapsedTimeText.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.camera_toolbar);
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.rightMargin = 45;
		
		elapsedTimeText.setLayoutParams(lp);
		elapsedTimeText.requestLayout();
	}
	
	private void showLeftRecordTime() {
		// Fixed text; in signed mode updateElapsedTime never rewrites the label, so it stays as
		// set here.
		elapsedTimeText.setText("02 : 00");
	}
	
	private void resetElapsedTimeText() {
		switch(videoMode) {
		case VIDEO_MODE_LIVE:
			elapsedTimeText.setText("00 : 00");
			break;
		case VIDEO_MODE_RECORD:
			elapsedTimeText.setText("00 : 00");
			break;
		default:
			break;
		}
	}
	
	private void destoryRecordElapsedTimer() {
		if (recordElapsedTimer != null) {
			// Cancelling discards the pending ticks, and nulling the field lets
			// createRecordElapsedTimer build a new timer next time.
			recordElapsedTimer.cancel();
			recordElapsedTimer = null;
		}
	}
	private void resetElapsedTime() {
		if (VIDEO_MODE_VIDEO_SIGNED == videoMode) {
			// 119 seconds: the first tick computes 1 min 59 s, and after 119 ticks the count
			// reaches 0 and message 3 ends the recording.
			leftRecordTime = 59 + 60;
		}
		recordElapsedTime = 0;
	}
	
	private AnimationDrawable recordingAni = null;
	private ImageView recordingAlter;
	/**
	 * The hide branch uses recordingAni from an earlier show. Each stop in this class happens only
	 * while isRecording is true, which is set only after uiSwitchToStartState has shown the
	 * animation.
	 */
	private void showRecordingAnimation(boolean isShow) {
		if (isShow) {
			recordingAlter.setBackgroundResource(R.anim.recording_animation);
			recordingAni = (AnimationDrawable) recordingAlter.getBackground();
			
			if (!recordingAni.isRunning()) {
				recordingAni.start();
			}
			recordButton.setBackgroundResource(R.drawable.recorder_button_stop);
		} else {
			recordButton.setBackgroundResource(R.drawable.recorder_button);
			if (recordingAni.isRunning()) {
				recordingAni.stop();
			}
		}
	}
	
	private void showFocusingAnimation() {
		// Two frames of 200 ms each, played once. Message 10000 hides the image after 600 ms, so
		// the focused frame stays visible for the last 200 ms.
		AnimationDrawable anim = new AnimationDrawable();
		Drawable drawable = getResources().getDrawable(R.drawable.sk_auto_focusing);
		anim.addFrame(drawable, 200);
		drawable = getResources().getDrawable(R.drawable.sk_auto_focused);
		anim.addFrame(drawable, 200);
		anim.setOneShot(true);
		focusingImage.setBackgroundDrawable(anim);
		focusingImage.setVisibility(View.VISIBLE);
		anim.start();
	
		Message msg = new Message();
		msg.what = 10000;
		mainHandler.sendMessageDelayed(msg, 600);
	}
	
	private void updateElapsedTime() {
		// In signed mode the values shown are taken before the decrement, and reaching 0 posts
		// message 3, which stops the recording through onButtonClickedRecord. In the other modes
		// the count rises first, so the first tick reads 00 : 01.
		int min, sec;
		if (VIDEO_MODE_VIDEO_SIGNED == videoMode) {
			min = leftRecordTime / 60;
			sec = leftRecordTime % 60;

			leftRecordTime--;
			// counted in this mode too: the stop needs three seconds and sends the length
			recordElapsedTime++;
			
			if (0 == leftRecordTime) {
				Message msg = new Message();
				msg.what = 3;
				mainHandler.sendMessage(msg);
			}
		} else {
			recordElapsedTime++;
			mLastRecordVideoLength++;
			min = recordElapsedTime / 60;
			sec = recordElapsedTime % 60;
		}
		
		String strSecond = Integer.toString(sec);
		String strMinute = Integer.toString(min);
		
		// Pads to two digits: 5 seconds becomes "05"; a minute count of 100 or more keeps all its
		// digits.
		if (strSecond.length() < 2) {
			strSecond = "0" + Integer.toString(sec);
		}
		
		if (strMinute.length() < 2) {
			strMinute = "0" + Integer.toString(min);
		}
		
	   // Stored in the static field in every mode, but only live and record modes put it on the
	   // label.
	   outputStringVideoLength =  strMinute +" : "+ strSecond;
		
		switch(videoMode) {
		case VIDEO_MODE_LIVE:
			elapsedTimeText.setText(outputStringVideoLength);
			break;
		case VIDEO_MODE_RECORD:
			elapsedTimeText.setText(outputStringVideoLength);
			break;
		default:
			break;
		}
	}
	
	private boolean checkStorage() {
		boolean result = false;
		// Status 1 and 2 block recording, each with its own toast; any other value lets recording
		// start.
		switch(camparser.getStorageStatus(true)) {
		case 1:
			Toast.makeText(this, getString(R.string.sdcard_storage_low), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, getString(R.string.sdcard_storage_none), Toast.LENGTH_SHORT).show();
			break;
		default:
			result = true;
			break;
		}
		return result;
	}
	
	private boolean startRecord(int videoMode) {
		boolean excResult = false;
		float azimuth,pitch,roll;
		// Sensor channels 0, 1 and 2 are read as azimuth, pitch and roll and truncated to int for
		// the encoder. A null or empty string from startEncode counts as failure.
		azimuth=mSensorHandler.getCurrentValue(0);
		pitch=mSensorHandler.getCurrentValue(1);
		roll=mSensorHandler.getCurrentValue(2);
		
		// encoder modes: 33 live, 36 signed video, 32 camera
		if(videoMode == VIDEO_MODE_LIVE) {
			String ret = camparser.startEncode(UtilityAdapter.RECORDMODE_LIVE, (int)azimuth,(int)pitch, (int)roll);
	        if (ret == null || ret.length() == 0) {
	        	excResult = false;
	        } else {
	        	excResult = true;
	        }
		} else if(videoMode == VIDEO_MODE_VIDEO_SIGNED) {
			String ret = camparser.startEncode(UtilityAdapter.RECORDMODE_VIDEOSIGN, (int)azimuth,(int)pitch, (int)roll);
	        if (ret == null || ret.length() == 0) {
	        	excResult = false;
	        }
	        else
	        {
	        	excResult = true;
	        }
	    } else {
	        String ret = camparser.startEncode(UtilityAdapter.RECORDMODE_RECORD, (int)azimuth,(int)pitch, (int)roll);
	        if (ret == null || ret.length() == 0) {
	        	excResult = false;
	        }
	        else
	        {
	        	excResult = true;
	        }
		}
		
		return excResult;
	}
	
	private void stopRecord() {
		// For a 75-second recording the job receives "length|75".
		camparser.stopEncode();
		// 13: stop record job
		utility.JobOperation(videoAppliction.mCurLiveGuid, UtilityAdapter.JOB_OPERATION_UPDATEDATA,  "length|" + Integer.toString(recordElapsedTime));
	}
	
	/**
	 * Overrides dispatchMessage, so the default dispatch runs before the switch. Autofocus is
	 * requested only when the sensor reports a settled device and SensorHandler says focus is
	 * needed. onAutoFocus is empty, so the indicator is timed and does not depend on the focus
	 * result.
	 */
	Handler focusHandle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what)
			{
			case SensorHandler.MSG_SETTLED:
				if (mSensorHandler.needAutoFocus()) {
					Log.e("utility", "Auto Focus Now");
					if(camparser != null)
					{
						showFocusingAnimation();
						camparser.autoFocus(CameraActivity.this);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Uses buckets of 20: progress 0 to 19 gives zoom 0 and 45 gives 2. setZoom is called only
		// when the bucket changes, and curZoom follows it.
		int range = progress / 20;
		
		if (lastZoomValue != range) {
			lastZoomValue = range;
			camparser.setZoom(range);
			curZoom = range;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Creates the dialog on first use and keeps it for later calls; once shown, it stays up until
	 * a call with false.
	 */
	public static void showPreviewMakingProgressbar(boolean bShow) {
		if (cameraActivityInstance != null) {
			if (cameraActivityInstance.previewMakingProgressbar == null) {
				cameraActivityInstance.previewMakingProgressbar = new
						ProgressDialog(cameraActivityInstance);
				cameraActivityInstance.previewMakingProgressbar
						.setMessage(cameraActivityInstance.getString(
								R.string.progressbar_message_preview_making));
			}
			
			if (bShow) {
				cameraActivityInstance.previewMakingProgressbar.show();
			} else {
				cameraActivityInstance.previewMakingProgressbar.dismiss();
			}
		}
	}
	
	private void setLeftRecordTimeForVideoSigned(int time) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					String local_file_path = null;
					if(uri.toString().substring(0, uri.toString().indexOf("/")).indexOf("file") != -1){  
						local_file_path = uri.toString();
						String[] temp = local_file_path.split("[.]");
						if (temp != null && temp.length > 0) {
							if (temp[temp.length-1].equalsIgnoreCase("mp4") || temp[temp.length-1].equalsIgnoreCase("3gp")) {
								local_file_path = local_file_path.substring(local_file_path.indexOf("file")+7, local_file_path.length());
								try {
									local_file_path = URLDecoder.decode(local_file_path, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} 
							} else {
								DialogUtil.toast(this, getString(R.string.import_file_only_video));
								return;
							}
						} else {
							DialogUtil.toast(this, getString(R.string.import_file_only_video));
							return;
						}
					} else {
						Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
						if (cursor != null) {
							// Only the first row is read. Without a DATA column the user is told
							// to use another tool and nothing is imported; a null DATA value also
							// imports nothing.
							cursor.moveToFirst();
							int type_idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
							String mime_type = cursor.getCount() > 0 && type_idx > -1 ? cursor.getString(type_idx) : null;
							// A content URI is accepted only when its MIME type contains "video";
							// an empty cursor or one with no type column gives none.
							if (mime_type==null || mime_type.indexOf("video")==-1) {
								DialogUtil.toast(this, getString(R.string.import_file_only_video));
								cursor.close();
								return;
							}
							
							int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (index > -1) {
								if (cursor.getString(index) != null) {
									local_file_path = cursor.getString(index);
								}
							} else {
								DialogUtil.toast(this, getString(R.string.change_import_tool));
								local_file_path = null;
							}
							cursor.close();
						}
					}
					
					if (local_file_path != null) {
						importVideoTask = new ImportVideoTask();
						importVideoTask.execute(local_file_path);
					}
				}
			}
			break;
		case ACTIVITY_REQUEST_PREVIEW:
			break;
		}
	}
	
	/**
	 * to be used to check whether there is the situation that a video has record action in progress and need user
	 * to confirm whether quit (returned main activity) or not.
	 */
	@Override
	public void onBackPressed() {
		// While recording, a dialog that cannot be dismissed either deletes the job and finishes,
		// or keeps recording.
		if (!isRecording) {
			cameraActivityInstance = null;
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_msg_recording_video_onback_hit_title))
			.setMessage(getString(R.string.dialog_msg_recording_video_onback_hit))
			.setPositiveButton(R.string.lable_derp, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//cancel the video being recording
					cameraActivityInstance = null;
					utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid,  UtilityAdapter.JOB_OPERATION_DELETEVIDEO, "");
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.show();
		}
	}
	
	/**
	 * mOrientation is the device angle rounded to 0, 90, 180 or 270. mOrientationCompensation adds
	 * the display rotation without wrapping, so it ranges from 0 to 540.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;  
	private int mOrientationCompensation = 0;
	
	private class MyOrientationEventListener  extends OrientationEventListener{
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) return; // We keep the last known orientation.
			mOrientation = roundOrientation(orientation);
			int orientationCompensation = mOrientation +  
				 getDisplayRotation(CameraActivity.this);
			
			// The new value is stored even while recording, so the buttons rotate only on a later
			// change after the recording has stopped.
			if (mOrientationCompensation != orientationCompensation) {
				mOrientationCompensation = orientationCompensation;
				if (!isRecording)
				{
					flashLedSwitcher.setDegree(orientationCompensation);
					
					if (isSupportFbCamera) {
						camearfbSwitcher.setDegree(orientationCompensation);
					}
					
					if(bSupportFilter)
					{
						effectSwitcher.setDegree(mOrientationCompensation);
						EffectsView effectsView = (EffectsView)findViewById(R.id.effects_view);
						effectsView.setDegree(mOrientationCompensation);
					}
				}
			}
		}
			
	}
  
	public static int roundOrientation(int orientation) {  
		// Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 316 gives 360, which
		// wraps to 0.
		return ((orientation + 45) / 90 * 90) % 360;  
	}
	
	/**
	 * Maps the Surface rotation constant to degrees, and any other value to 0.
	 */
	public int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {}
	private double curZoom = 0;
	
	@Override
	public void onEffectChangeSelected(RotateImageView image, int selected) {
		camparser.setPreviewEffect(selected);
	}
	
	/**
	 * Imports on a worker thread and reports back on the UI thread. doInBackground returns null
	 * for an empty or missing path or a file that does not exist, otherwise the guid from
	 * ImportFile. onPostExecute then makes that guid current, opens the preview as an import and
	 * finishes, or shows a toast on null.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String guid = null;
			if(params != null && params.length > 0 && StringUtil.isNotEmpty(params[0])){
				File f = new File(params[0]);
				if (f.exists()) {
					guid = VideoApplication.getInstance().utilityAdapter.ImportFile(params[0]);
				}
			}
			return guid;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This dismisses the dialog built in onCreate and shown in onPreExecute.
			progressDialog.dismiss();
			
			if (result != null) {
				videoAppliction.mCurLiveGuid = result;
				
				//to start the video preview and edit page
				Intent it = new Intent();
				it.setClass(CameraActivity.this, RecordPreviewActivity.class);
				it.putExtra("guid", videoAppliction.mCurLiveGuid);
				it.putExtra("videoMode", videoMode);
				it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
				
				startActivityForResult(it, ACTIVITY_REQUEST_PREVIEW);
				finish();
			}else{
				DialogUtil.toast(CameraActivity.this, getString(R.string.video_not_exist));
			}
		}
	}
	
	public void onButtonClickedImport(View v) {
		// Ignored while recording; the chosen file comes back as request 0 in onActivityResult.
		if(!isRecording)
		{
			Intent intent = new Intent();
			intent.setType("video/*"); // 即文件类型，这里只选视频
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.icon_source_type_album)), 0);
		}
	}
	
	public void onButtonClickedCancel(View v) {
		// While recording, the current job is deleted before the activity finishes; when idle, the
		// activity only finishes.
		if (isRecording) {
			// 12: cancel record job
			utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid,  UtilityAdapter.JOB_OPERATION_DELETEVIDEO, "");
		}
		finish();
	}
	
	@Override
	public void onZoomChange(int progress) {
		// FocusZoombar progress goes to setZoom unchanged; its range was set to maxZoom in
		// trySetupFocusZoomSeekbar.
		camparser.setZoom(progress);
	}
	
}
