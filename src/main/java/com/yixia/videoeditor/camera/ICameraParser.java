package com.yixia.videoeditor.camera;

import android.app.Activity;
import android.hardware.Camera.AutoFocusCallback;
import android.os.Handler;
import android.view.SurfaceView;

/**
 * The camera behind CameraActivity: preview, recording through the engine, flash, zoom, front/back
 * switch, focus and colour effects. One parser is kept by VideoApplication for every activity.
 */
public interface ICameraParser {

	/**
	 * Binds the parser to an activity's preview surface and handler and opens the camera. The
	 * handler then gets message 555 with the effect thumbnails (ArrayList of drawable ids, null
	 * when the camera has no effects).
	 */
	public void onCreate(SurfaceView preview, Handler handler);

	public void onStart(Activity activity);

	public void onResume(Activity activity);

	/**
	 * Releases the camera; onResume opens it again.
	 */
	public void onPause(Activity activity);

	public boolean isSupportFrontCamera();

	public boolean isZoomSupported();

	public int getMaxZoom();

	public void setZoom(int level);

	/**
	 * @param cameraId 0 back, 1 front
	 */
	public void switchCamera(int cameraId, Activity activity);

	public void flashLedTrunState(boolean on);

	public void autoFocus(AutoFocusCallback callback);

	public boolean isFilterSupported();

	/**
	 * @param effect index in the list sent with message 555
	 */
	public void setPreviewEffect(int effect);

	/**
	 * @return 0 enough space on the SD card, 1 low, 2 none
	 */
	public int getStorageStatus(boolean refresh);

	/**
	 * Starts a recording in the engine.
	 * @param mode 32 record, 33 live, 36 signed video
	 * @return the guid of the new video, "" when it did not start
	 */
	public String startEncode(int mode, int azimuth, int pitch, int roll);

	public void stopEncode();
}
