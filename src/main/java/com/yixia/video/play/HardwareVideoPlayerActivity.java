/*
 * Plays one Video taken from the launch intent's extras with a MediaPlayer drawn on a surface,
 * shows a popup controller for seeking, pause and volume, and sends playback statistics through
 * httpService. onCreate wires the views and registers the surface callback. surfaceCreated then
 * calls playVideo, which starts the 30-second vvthread, builds the vvstat session that reports
 * "init", and prepares the player asynchronously so onPrepared can start playback and report
 * "play". UI changes go through playHandler on the main thread. Pause and buffering times
 * accumulate in vvstat until each "state" report sends them and resets them.
 */
package com.yixia.video.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.video.activities.YixiaBaseActivity;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.Video;
import com.yixia.video.utils.DeviceUtil;
import com.yixia.video.utils.DialogUtil;
import com.yixia.video.utils.NetworkUtil;
import com.yixia.video.utils.Utils;
import com.yixia.video.utils.YixiaLog;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the listener for the player and the surface. startVideo registers it for
 * all seven player callbacks, and the surface lifecycle decides when playback begins.
 */
@SuppressLint("HandlerLeak")
public class HardwareVideoPlayerActivity extends YixiaBaseActivity implements
        OnTouchListener, OnInfoListener, OnErrorListener,
        OnSeekCompleteListener, OnPreparedListener, SurfaceHolder.Callback,
        MediaPlayer.OnBufferingUpdateListener, OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {

    // 显示播放视频的View
    private YiXiaVideoView mPreview;
    // SurfaceHolder、Activity与Player进行交互
    private SurfaceHolder holder;
    // Media Player
    public MediaPlayer currentMediaPlayer;

    // load image bitmap
    private Bitmap bitmapVideo;

    private static final String TAG = "VideoPlayerActivity";

    private int mVideoWidth;

    private int mVideoHeight;

    private boolean mIsVideoSizeKnown = false;

    private boolean mIsVideoReadyToBePlayed = false;

    public static HardwareVideoPlayerActivity hActivity;

    /**
     * Set in onCreate and cleared at the end of onDestroy. vvthread checks it to stop sending
     * state reports once the activity is gone, onBackPressed shows the exit toast only while it is
     * set, and vvaction passes it as the context for network checks.
     */
    public static HardwareVideoPlayerActivity hardwareVideoPlayerActivityInstance = null;// 自身实例

    private RelativeLayout progressBar;

    private AudioManager mAudioManager = null;

    private int maxVolume = 0;

    private int currentVolume = 0;

    private LinearLayout audiolayout;

    private SeekBar seekBarVideo;

    private SeekBar seekBarAudio;

    private ImageButton playPauseButton;

    private ImageButton volumeButton;

    private ImageButton zoomScreenButton;

    private TextView playingTimeTextView;

    private TextView totalTimeTextView;

    /**
     * Tracks whether the popup controller is visible. A confirmed single tap reads it to choose
     * between HIDE_CONTROLER and SHOW_CONTROLER.
     */
    private boolean isControllerShow = true;

    /**
     * Mirrors the player's play or pause state for setPlayOrPause. It starts true because
     * onPrepared begins playback right away.
     */
    public boolean isPlay = true;

    private static final int SHOW_PROGRESSBAR = 0;// 显示加载缓冲条

    private static final int SET_SCREEN_SIZE = 1;

    private static final int SHOW_CONTROLER = 2;// 显示控制条

    private static final int HIDE_CONTROLER = 3;// 隐藏控制条

    private static final int PROGRESS_CHANGED = 4;// seekbar进度条事件处理

    /**
     * Posted five seconds after the first back press. Its handler clears isBack, which closes the
     * window for a confirming second press.
     */
    private static final int ISBACKFALSE = 6;// 是back键变为false

    private static final int VIDEO_BUFFERED = 1;

    private static final int VIDEO_BUFFERING = 0;

    private static final int VIDEO_BUFFER_ERROR = -1;

    private static final int VIDEO_END = 5;

    private int videoW, videoH, screenHeight, screenWidth;

    private boolean isOrientation_portrait;

    private Video video;

    private String path;

    private String playPath;

    private PopupWindow controler;

    private View controlView;

    private int currentPosition = 0;

    /**
     * Last buffering percentage from onBufferingUpdate, from 0 to 100. progressChange turns it
     * into milliseconds of the duration for the seek bar's secondary progress.
     */
    private int bufferPosition = 0;

    /**
     * Duration in milliseconds, taken in onPrepared. It becomes the seek bar's max, so every seek
     * bar progress value is a position in milliseconds.
     */
    private int totalPosition = 0;

    private boolean isSilent = false;

    /**
     * Milliseconds the controller stays visible after the last interaction before HIDE_CONTROLER
     * hides it.
     */
    private int DELAY_TIME = 5000;

    private boolean isFinish = true;

    private int[] ints;

    /**
     * True from the first back press until either a second press, which exits, or the ISBACKFALSE
     * message five seconds later.
     */
    private boolean isBack = false;

    private Toast toast;

    private boolean firstInitController = true;

    private Bundle bundle;
    //photoMatrix
    private Matrix matrix = null;

    private int pauseCount = 0;

    // whether the video is played from a local file
    private boolean isPlayLocalVideoFile;

    public boolean bIsReportPlayStart;

    private vvstat vvs;

    private boolean isReportStart = false;

    /**
     * Set by onError. Once set, vvthread stops its periodic reports and onCompletion no longer
     * replaces the error result with "200".
     */
    private boolean isError = false;

    /**
     * Started in playVideo. onDestroy interrupts it to end the periodic state reports.
     */
    public vvthread thread;

    // set to true when the activity is paused, false on restart
    public boolean isHome;

    //set pause when on isPauseToBack = true ,when on restart isPauseToBack = false;
    public boolean isPauseToBack;

    /**
     * The instance created in onCreate is never sent. showLoadingDialogSendMessage replaces it
     * with one from obtainMessage on each call.
     */
    private Message message;

    /**
     * Sets up the full-screen layout. Only when the extras carry a Video under "PALY_VIDEO" does
     * it bind the surface and controller views and apply the starting volume. Playback waits for
     * surfaceCreated. With no extras, or no video, the activity stays on the bare layout and no
     * player is ever created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        hardwareVideoPlayerActivityInstance = this;
        // 全屏设置，隐藏窗口所有装饰
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplay);
        // The starting orientation decides, in showController, the controller width and whether
        // the volume row is visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isOrientation_portrait = true;
        } else {
            isOrientation_portrait = false;
        }
        progressBar = (RelativeLayout) this.findViewById(R.id.progressbar_play);
        hActivity = HardwareVideoPlayerActivity.this;
        videoApplication = (VideoApplication) getApplication();
        message = new Message();
        bundle = this.getIntent().getExtras();
        if (null == bundle) {
            return;
        }
        video = (Video) bundle.getSerializable("PALY_VIDEO");
        if (null != video) {

            mPreview = (YiXiaVideoView) findViewById(R.id.surface_view);

            mPreview.setOnTouchListener(this);

            holder = mPreview.getHolder();
            holder.addCallback(this);

            // Push-buffer surfaces are needed for MediaPlayer output on older Android releases;
            // newer releases choose the type on their own.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            //初始化播放控制
            controlView = getLayoutInflater().inflate(R.layout.controler, null);
            // The popup is created with no size. showController gives it the screen width and a
            // height of 60 pixels through update.
            controler = new PopupWindow(controlView);

            audiolayout = (LinearLayout) controlView.findViewById(R.id.audiolayout);

            totalTimeTextView = (TextView) controlView.findViewById(R.id.duration);

            playingTimeTextView = (TextView) controlView.findViewById(R.id.has_played);

            seekBarVideo = (SeekBar) controlView.findViewById(R.id.seekbar);
            seekBarVideo.setOnSeekBarChangeListener(mSeekListener);
            playPauseButton = (ImageButton) controlView.findViewById(R.id.button3);

            playPauseButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPlayOrPause();
                }
            });

            playPauseButton.setImageResource(R.drawable.pause);
            volumeButton = (ImageButton) controlView.findViewById(R.id.button6);
            volumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the icon and the silent flag, then reapplies currentVolume.
                    // updateVolume then either sets the stream to 0 or restores the stored level,
                    // and since the level is kept while muted, unmuting returns to it.
                    if (isSilent) {
                        volumeButton.setImageResource(R.drawable.vol);
                    } else {
                        volumeButton.setImageResource(R.drawable.vol2);
                    }
                    isSilent = !isSilent;
                    updateVolume(currentVolume);
                }

            });
            zoomScreenButton = (ImageButton) controlView.findViewById(R.id.button5);
            zoomScreenButton.setVisibility(View.GONE);

            seekBarAudio = (SeekBar) controlView.findViewById(R.id.seekbaraudio);
            seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Touching the volume bar cancels the auto-hide timer and releasing it
                    // restarts the timer, so the controller does not vanish in the middle of a
                    // drag.
                    playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    playHandler.removeMessages(HIDE_CONTROLER);
                }

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    // Only user drags change the stream volume. The setProgress calls in
                    // progressChange and dispatchKeyEvent also fire this callback, and those are
                    // ignored.
                    if (fromUser) {
                        updateVolume(progress);
                    }
                }
            });
            // 调节声音的模块
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大声音
            // For example, with a stream max of 15 and no "volume" extra, playback starts at level
            // 15 / 2 = 7.
            currentVolume = getIntent().getIntExtra("volume", (maxVolume / 2));// 获取用户最后设置的声音大小
            updateVolume(currentVolume);// 设置声音
            YixiaLog.systemErr("currentVolume " + currentVolume);
            controler.setAnimationStyle(R.style.PopupAnimation);
            httpService = VideoApplication.getInstance().httpService;
            this.init();

        }
    }

    @SuppressWarnings("unused")
    private void brightnessMax() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    /**
     * Chooses the source: HTTP mode plays video.url, and every other mode plays video.fileName as
     * a local file. The reporting thread and the vvstat session are created before preparation, so
     * vvs already exists when onPrepared or onError use it. Exceptions are only logged.
     */
    private void playVideo() {
        try {
            int playMode = video.playMode;
            if (playMode == Video.PLAYERMODE_HTTPFILE) {
                playPath = video.url;
            } else {
                playPath = video.fileName;
                isPlayLocalVideoFile = true;
                File file = new File(video.fileName);
                // A missing local file returns before the thread, the stats session and the player
                // are created, so vvs and currentMediaPlayer stay null.
                if (!file.exists()) {
                    DialogUtil.toast(HardwareVideoPlayerActivity.this, getString(R.string.video_not_exist));
                    finish();
                    return;
                }
            }
            thread = new vvthread();
            thread.start();
            // Constructing vvstat sends the "init" report right away.
            vvs = new vvstat();
            YixiaLog.systemErr("HardwareVideoPlayerActivity play path is " + playPath + " , play mode is " + playMode);
            startVideo();
        } catch (Exception e) {
            YixiaLog.systemErr(e.getMessage());
        }
    }

    /**
     * 初始化MediaPlayer
     * */
    private void startVideo() {

        // Does nothing when a player already exists. prepareAsync keeps preparation off the main
        // thread, and playback starts in onPrepared. Exceptions from setDataSource are printed and
        // the rest of the setup still runs.
        if (currentMediaPlayer == null) {

            currentMediaPlayer = new MediaPlayer();
            try {
                currentMediaPlayer.setDataSource(playPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentMediaPlayer.setOnBufferingUpdateListener(this);
            currentMediaPlayer.setOnCompletionListener(this);
            currentMediaPlayer.setOnPreparedListener(this);
            currentMediaPlayer.setOnVideoSizeChangedListener(this);
            currentMediaPlayer.setOnErrorListener(this);
            currentMediaPlayer.setOnInfoListener(this);
            currentMediaPlayer.setOnSeekCompleteListener(this);
            currentMediaPlayer.setScreenOnWhilePlaying(true);
            currentMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Uses the holder taken from the preview in onCreate. This runs only from
            // surfaceCreated, so the surface exists when the player attaches to it.
            currentMediaPlayer.setDisplay(holder);
            currentMediaPlayer.prepareAsync();
        }
    }

    // 视频播放完成时调用
    public void StopEffect() {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // For local files only, a video wider than it is tall forces landscape. The video and
        // screen sizes then go to Utils.setScreenSize, and the first two entries of the returned
        // array become the preview's width and height, centered in its parent.
        if (width > height && isPlayLocalVideoFile) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        videoW = width;
        videoH = height;
        screenHeight = DeviceUtil.getScreenHeight(this);
        screenWidth = DeviceUtil.getScreenWidth(this);
        YixiaLog.systemErr("phone height is " + screenHeight + ",phone width is " + screenWidth);
        YixiaLog.systemErr("video height is " + height + ",video width is " + width);
        int[] ints = Utils.setScreenSize(videoW, videoH, screenWidth, screenHeight);
        YixiaLog.systemErr("play video height is " + ints[0] + ",play video width is " + ints[1]);
        if (null != ints && ints.length > 1) {
            LayoutParams params = new LayoutParams(ints[0], ints[1]);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPreview.setLayoutParams(params);
        }
    }

    /** Called when MediaPlayer is ready */
    @Override
    public void onPrepared(final MediaPlayer mediaplayer) {
        // Shows the controller only on the first preparation, starts the 100 ms progress loop and
        // starts playback. The "play" report goes out with ret "200" and the time since vvstat was
        // created. ret is then set to "101", which later state reports carry until completion or
        // an error changes it.
        currentMediaPlayer = mediaplayer;
        totalPosition = mediaplayer.getDuration();
        if (firstInitController) {
            playHandler.sendEmptyMessage(SHOW_CONTROLER);
            firstInitController = false;
        }
        playHandler.sendEmptyMessage(PROGRESS_CHANGED);
        mIsVideoReadyToBePlayed = true;
        startVideoPlayback();
        vvs.ret = "200";
        vvs.vvaction("play");
        vvs.ret = "101";
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("lemonbox", "onError enter.");
        // An unknown error reports "403-" plus extra as the play result, and a dead media server
        // reports "503-" plus extra. For example, an unknown error with extra 5 gives "403-5".
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            vvs.ret = "403-" + extra;
            vvs.vvaction("play");
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            vvs.ret = "503-" + extra;
            vvs.vvaction("play");
            break;
        }
        isError = true;
        // With an unknown error and no network, the user is told, a final "404" state report is
        // sent on its own thread and the activity finishes; returning false lets the player go on
        // to call onCompletion. With a network, returning true marks the error as handled, so
        // onCompletion is not called.
        switch (what) {
        //网络异常
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            if (!NetworkUtil.isNetworkAvailable(this)) {
                videoApplication.networkErrorMsg();
                vvs.ret = "404";
                new VVStateReportThread().start();
                finish();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts playback only when no player exists yet, so a surface created again does not
        // rebuild the player.
        if (currentMediaPlayer == null) {
            playVideo();
            this.holder = holder;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and releasing happen on a new thread, so onDestroy returns without waiting on
        // the player. A player that is still playing is stopped and released there, and
        // releaseMediaPlayer then releases any player that is left, such as a paused one.
        new Thread(new Runnable() {
            public void run() {
                if (null != currentMediaPlayer && currentMediaPlayer.isPlaying()) {
                    currentMediaPlayer.stop();
                    currentMediaPlayer.release();
                    currentMediaPlayer = null;
                }
                playHandler.removeMessages(PROGRESS_CHANGED);
                isHome = false;
                isPauseToBack = false;
                releaseMediaPlayer();
            }
        }).start();
        // Interrupting ends this play's vvthread.
        if (null != thread) {
            thread.interrupt();
        }
        hardwareVideoPlayerActivityInstance = null;
    }

    /**
     * 销毁MediaPlayer
     * */
    private void releaseMediaPlayer() {
        // Setting the field to null after release lets the null checks elsewhere see that no
        // player exists.
        if (currentMediaPlayer != null) {
            currentMediaPlayer.release();
            currentMediaPlayer = null;
        }
    }

    /**
     * Called from onPrepared. Hides the loading overlay and schedules the controller to hide after
     * DELAY_TIME.
     */
    private void startVideoPlayback() {
        currentMediaPlayer.start();
        isShowProgressBar(false);
        playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
    }

    /**
     * Since we can't do any UI stuff in a thread we use a helper function to
     * -offload the progress dialog stuff
     * 
     * @param tag
     *            controls the dialog show or hide effect
     */
    public void showLoadingDialogSendMessage(boolean tag) {
        // Posts SHOW_PROGRESSBAR with a Boolean in obj, so the overlay changes on the main thread.
        // With true, the handler also refreshes the progress once.
        message = playHandler.obtainMessage();
        message.what = SHOW_PROGRESSBAR;
        if (tag) {
            message.obj = true;
        } else {
            message.obj = false;
        }
        playHandler.sendMessage(message);
    }

    @Override
    protected void onRestart() {
        isHome = false;
        isPauseToBack = false;
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // A playing video is paused through setPlayOrPause, so the icon and the pause timing
        // update as they do for a user pause. Both flags are set whenever a player exists, even if
        // it was already paused.
        super.onPause();
        if (null != currentMediaPlayer) {
            if (currentMediaPlayer.isPlaying()) {
                setPlayOrPause();
            }
            isPauseToBack = true;
            isHome = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 显示或隐藏Loading提示框
     */
    private void isShowProgressBar(boolean tag) {
        // True shows the overlay with the buffering tips text; false hides it.
        if (tag) {
            TextView txt = (TextView) progressBar.findViewById(R.id.videoloadingtips);
            txt.setText(getString(R.string.video_buffering_tips));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏缓冲布局
     * 
     * @param tag
     *            是否开始缓冲
     */
    private void isShowBuffering(boolean tag) {
        // Has the same effect as isShowProgressBar. onInfo calls it at the start and end of
        // buffering.
        if (tag) {
            TextView txt = (TextView) progressBar.findViewById(R.id.videoloadingtips);
            txt.setText(getString(R.string.video_buffering_tips));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showController() {
        // Acts only while the preview is shown. In portrait the controller width is the smaller
        // screen side and the volume row is hidden; in landscape the width is the larger side. For
        // example, a 1080 by 1920 screen gives 1080 in portrait. PROGRESS_CHANGED is removed
        // before it is sent again, so only one refresh chain runs.
        if (mPreview.isShown()) {
            screenHeight = DeviceUtil.getScreenHeight(this);
            screenWidth = DeviceUtil.getScreenWidth(this);
            if (isOrientation_portrait) {
                if (screenWidth > screenHeight) {
                    screenWidth = screenHeight;
                }
                audiolayout.setVisibility(View.GONE);
                playHandler.removeMessages(PROGRESS_CHANGED);
                playHandler.sendEmptyMessage(PROGRESS_CHANGED);
                controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
                controler.update(0, 0, screenWidth, 60);
                isControllerShow = true;
            } else {
                if (screenHeight > screenWidth) {
                    screenWidth = screenHeight;
                }
                audiolayout.setVisibility(View.VISIBLE);
                playHandler.removeMessages(PROGRESS_CHANGED);
                playHandler.sendEmptyMessage(PROGRESS_CHANGED);
                controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
                controler.update(0, 0, screenWidth, 60);
                isControllerShow = true;
            }
            YixiaLog.systemErr("screenWidth " + screenWidth);
        }
    }

    /**
     * Created during field setup on the main thread, so every message runs on the UI thread.
     * PROGRESS_CHANGED posts itself again every 100 ms while the controller is showing, and the
     * chain stops once the popup is dismissed.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_PROGRESSBAR:
                // obj carries the Boolean that showLoadingDialogSendMessage sets.
                isShowProgressBar((Boolean) msg.obj);
                if ((Boolean) msg.obj) {
                    progressChange();
                }
                break;
            case SHOW_CONTROLER:
                showController();
                break;
            case HIDE_CONTROLER:
                hideController();
                break;
            case PROGRESS_CHANGED:
                progressChange();
                if (controler.isShowing()) {
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                }
                break;
            case ISBACKFALSE:
                isBack = false;
                break;
            }
        }
    };

    /**
     * Exceptions from dismissing are swallowed, and isControllerShow then keeps its old value.
     */
    private void hideController() {
        try {
            if (null != controler && controler.isShowing()) {
                controler.dismiss();
                isControllerShow = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Before the key is dispatched, the volume bar is set to currentVolume, the last level
        // applied through updateVolume.
        if (null != event
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (seekBarAudio != null) {
                seekBarAudio.setProgress(currentVolume);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the gesture detector first, and the default handling runs only if the
        // detector does not consume them. Before init creates the detector, touches return false.
        boolean result;
        if (mGestureDetector == null) {
            result = false;
        } else {
            result = mGestureDetector.onTouchEvent(event);
            if (!result) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                result = super.onTouchEvent(event);
            }
        }
        return result;
    }

    private GestureDetector mGestureDetector;

    private void init() {
        // A single tap, once confirmed not to start a double tap, toggles the controller. Showing
        // it also restarts the DELAY_TIME auto-hide. Double taps are consumed and do nothing.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isControllerShow) {
                    playHandler.sendEmptyMessage(HIDE_CONTROLER);
                } else {
                    playHandler.sendEmptyMessage(SHOW_CONTROLER);
                    playHandler.removeMessages(HIDE_CONTROLER);
                    playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
    }

    /**
     * While the user drags, the progress refresh and the auto-hide are stopped, so neither moves
     * the thumb nor hides the bar. Both restart when the drag ends.
     */
    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            playHandler.removeMessages(PROGRESS_CHANGED);
            playHandler.removeMessages(HIDE_CONTROLER);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Progress is in milliseconds because the max is the duration. For example, 3,725,000
            // ms gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05. Each user move seeks
            // the player at once.
            int dur = progress;
            int hours = (dur / 1000) / 3600;
            int minutes = ((dur / 1000) / 60) % 60;
            int seconds = ((dur / 1000) % 60);
            String tmp = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            playingTimeTextView.setText(tmp);
            currentMediaPlayer.seekTo(progress);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            playHandler.sendEmptyMessage(PROGRESS_CHANGED);
            playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
        }
    };

    /**
     * 播放进度bar拖动处理
     */
    private void progressChange() {
        // The secondary progress turns the buffered percentage into milliseconds; for example, 40
        // percent of 200,000 ms is 80,000. Each refresh also resets the volume bar's max and
        // position. Exceptions are swallowed.
        try {
            if (null != currentMediaPlayer) {
                int dur = currentMediaPlayer.getCurrentPosition();
                seekBarVideo.setProgress(dur);
                seekBarVideo.setSecondaryProgress((bufferPosition * totalPosition) / 100);
                int hours = (dur / 1000) / 3600;
                int minutes = ((dur / 1000) / 60) % 60;
                int seconds = ((dur / 1000) % 60);
                String tmp = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                playingTimeTextView.setText(tmp);
                dur = totalPosition;
                seekBarVideo.setMax(dur);
                hours = (dur / 1000) / 3600;
                minutes = ((dur / 1000) / 60) % 60;
                seconds = ((dur / 1000) % 60);
                tmp = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                totalTimeTextView.setText(tmp);
                seekBarAudio.setMax(maxVolume);
                seekBarAudio.setProgress(currentVolume);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Muting sets the stream to 0 but still stores index in currentVolume, so unmuting can restore
     * that level. Flag 0 shows no system volume UI. Without an AudioManager nothing changes, not
     * even currentVolume.
     */
    private void updateVolume(int index) {
        if (mAudioManager != null) {
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
            // 修改当前的音乐音量
            currentVolume = index;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Dismisses the controller and cancels the exit toast, the same cleanup that exitToPlay
     * performs.
     */
    Runnable controllerRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != controler && controler.isShowing()) {
                controler.dismiss();
            }
            if (null != toast) {
                toast.cancel();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The first press shows an exit toast and opens a five-second window. A second press
        // within that window cancels the pending reset and exits. If a stats session exists, it
        // also sends a final state report with the result "201".
        if (isBack) {

            playHandler.removeMessages(ISBACKFALSE);
            exitToPlay(currentMediaPlayer);
            if (null != vvs) {
                vvs.ret = "201";
                new VVStateReportThread().start();
            }
        } else {
            isBack = true;
            toast = Toast.makeText(HardwareVideoPlayerActivity.this, getString(R.string.video_exit), Toast.LENGTH_SHORT);
            if (null != hardwareVideoPlayerActivityInstance) {
                toast.show();
            }
            playHandler.sendEmptyMessageDelayed(ISBACKFALSE, 5000);
        }

    }

    /**
     * Pausing records the time. Resuming adds the paused span to vvs.pausesum and counts one
     * pause; for example, pausing at 10,000 ms and resuming at 13,500 ms adds 3,500 ms. A pause is
     * counted only when it is resumed.
     */
    public void setPlayOrPause() {
        if (isPlay) { //默认是播放的
            playPauseButton.setImageResource(R.drawable.play);
            currentMediaPlayer.pause();
            pauseTimeTemp = System.currentTimeMillis();
            isPlay = false;
        } else {
            playPauseButton.setImageResource(R.drawable.pause);
            currentMediaPlayer.start();
            vvs.pausesum = vvs.pausesum + System.currentTimeMillis() - pauseTimeTemp;
            vvs.pausecount++;
            isPlay = true;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the share of the stream buffered, from 0 to 100. progressChange reads it on
        // its next refresh.
        bufferPosition = percent;
    }

    /**
     * Also runs after onError returns false, because the player then signals completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        currentMediaPlayer = mp;
        // A finished play is reported with "200" through a state report before exiting. After
        // an error, the report keeps the error's result.
        if (!isError) {
            vvs.ret = "200";
        }
        new VVStateReportThread().start();
        DialogUtil.toast(HardwareVideoPlayerActivity.this, R.string.video_play_end);
        exitToPlay(currentMediaPlayer);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Dismisses the controller and cancels the exit toast before finish, so neither is left
     * showing after the activity closes.
     */
    public void exitToPlay(MediaPlayer mp) {
        if (null != controler && controler.isShowing()) {
            controler.dismiss();
        }

        if (null != toast) {
            toast.cancel();
        }
        finish();
        StopEffect();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start records a timestamp. Buffering end adds the span to buffersum and counts
        // one stall; for example, a start at 5,000 ms and an end at 7,200 ms add 2,200 ms. The
        // zero check skips an end with no matching start, and resetting to 0 stops one start from
        // being counted twice.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            isShowBuffering(true);
            buffTimeTemp = System.currentTimeMillis();
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            isShowBuffering(false);
            if (buffTimeTemp != 0) {
                vvs.buffercount++;
                vvs.buffersum = vvs.buffersum + System.currentTimeMillis() - buffTimeTemp;
                buffTimeTemp = 0;
            }
            break;
        }
        return false;
    }

    private long buffTimeTemp = 0, pauseTimeTemp = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Hides the controller, whose width was set for the old orientation, records the new
        // orientation for showController and refits the preview.
        super.onConfigurationChanged(newConfig);
        playHandler.sendEmptyMessage(HIDE_CONTROLER);
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            isOrientation_portrait = true;
            setVideoScale(0);
        } else {
            isOrientation_portrait = false;
            setVideoScale(1);
        }
    }

    /**
     * Uses the video size once onVideoSizeChanged has reported one. Before that, the other
     * Utils.setScreenSize overload receives the screen size. Both flag values apply the result the
     * same way: the first two entries become the width and height, centered.
     */
    private void setVideoScale(int flag) {
        screenHeight = DeviceUtil.getScreenHeight(this);
        screenWidth = DeviceUtil.getScreenWidth(this);
        int[] ints;
        if (videoW > 0 && videoH > 0)
            ints = Utils.setScreenSize(videoW, videoH, screenWidth, screenHeight);
        else {
            ints = Utils.setScreenSize(screenWidth, screenHeight, HardwareVideoPlayerActivity.this);
        }

        switch (flag) {
        case 0:
            if (null != ints && ints.length > 1) {
                LayoutParams params = new LayoutParams(ints[0], ints[1]);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPreview.setLayoutParams(params);
            }
            break;
        case 1:
            if (null != ints && ints.length > 1) {
                LayoutParams params = new LayoutParams(ints[0], ints[1]);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPreview.setLayoutParams(params);
            }
            break;
        }
    }

    /**
     * Runs the "play" and "init" reports off the main thread, and the first execute argument picks
     * the HTTP call. vvaction fills in the fields before execute.
     */
    private class VVReportTask extends AsyncTask<String, Integer, Void> {

        public String guid;
        public long time;
        public String ret;

        @Override
        protected Void doInBackground(String... params) {
            if (params[0].equals("play")) {
                httpService.videoPlayStart(guid, Long.toString(time), ret);
            }
            if (params[0].equals("init")) {
                // The init report says whether the source is a local file or the network.
                httpService.videoPlayInit(video.scid, guid, isPlayLocalVideoFile ? "local" : "network");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * This sends a state report every 30 s until onDestroy interrupts it.
     */
    public class vvthread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // An interrupt during the sleep ends the thread. An interrupt that arrives
                    // while vvaction runs takes effect at the next sleep.
                    sleep(30000);
                } catch (InterruptedException e) {
                    return;
                }
                if (null != hardwareVideoPlayerActivityInstance && !isError) {
                    vvs.vvaction("state");
                }
            }
        }
    }

    /**
     * Holds one play session. guid joins the device IMEI, the video's scid and the creation time
     * in milliseconds. The counters accumulate pauses and buffering between state reports.
     * Construction sends "init" at once, so video must already be set.
     */
    public class vvstat {
        public long inittime, lasttime, lastpause, lastbuffer, pausecount, pausesum, buffercount, buffersum;
        public String ret;
        public String guid = DeviceUtil.getIMEI(HardwareVideoPlayerActivity.this) + "-" + video.scid + "-"
                + System.currentTimeMillis();

        public vvstat() {
            inittime = lasttime = now();
            vvaction("init");
        }

        void vvaction(String type) {
            // "init" and "play" hand their HTTP call to a VVReportTask. "state" calls httpService
            // on the caller's thread, and it is triggered only from vvthread and
            // VVStateReportThread, both background threads.
            if (type == "init") {
                if (NetworkUtil.isNetworkAvailable(hardwareVideoPlayerActivityInstance)) {
                    VVReportTask vv = new VVReportTask();
                    vv.guid = guid;
                    vv.execute("init");
                }
            } else if (type == "play") {
                // Milliseconds from session creation to this call, which is either preparation or
                // an error.
                long time = now() - inittime;
                if (NetworkUtil.isNetworkAvailable(hardwareVideoPlayerActivityInstance)) {
                    VVReportTask vv = new VVReportTask();
                    vv.guid = guid;
                    vv.time = time;
                    vv.ret = ret;
                    vv.execute("play");
                }
            } else if (type == "state") {
                // time is the total milliseconds since the session began, and s is the
                // milliseconds since the last state report. For example, with init at 0, the last
                // report at 30,000 and now at 60,500, time is 60,500 and s is 30,500.
                long now = now(), time = now - inittime, s = now - lasttime;
                if (NetworkUtil.isNetworkAvailable(videoApplication)) {
                    httpService.videoPlayState(guid, Long.toString(time), Long.toString(s), Long.toString(pausecount),
                            Long.toString(pausesum), Long.toString(buffercount), Long.toString(buffersum), ret);
                }
                // The counters reset even when no network report was sent, so each report covers
                // only the interval since the one before.
                lasttime = now;
                pausecount = pausesum = buffercount = buffersum = 0;
            }
        }

        long now() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Sends one state report off the main thread. It is used for the final report at completion,
     * at back exit and on a network error.
     */
    public class VVStateReportThread extends Thread {
        @Override
        public void run() {
            super.run();
            vvs.vvaction("state");
        }
    }
}
