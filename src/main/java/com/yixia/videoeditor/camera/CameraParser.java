package com.yixia.videoeditor.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yixia.video.utils.GlobalUtil;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera when the engine encodes in software: android.hardware.Camera shows its preview on the
 * activity's SurfaceView and every preview frame goes to the engine (RenderPreview), which writes
 * it into the open recording. Recordings run in the software modes (0x25 record, 0x26 live,
 * stopped with 0x27).
 */
public class CameraParser implements ICameraParser, SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraParser";

	/** message to the activity's handler with the effect thumbnails */
	public static final int MSG_EFFECTS = 555;

	/** below this many free bytes the SD card is low, below NONE it has no room */
	private static final long STORAGE_LOW = 20L * 1024 * 1024;
	private static final long STORAGE_NONE = 1024L * 1024;

	/** the colour effects the thumbnails icon_effect_0..8 stand for */
	private static final String[] EFFECTS = { Camera.Parameters.EFFECT_NONE,
			Camera.Parameters.EFFECT_MONO,
			Camera.Parameters.EFFECT_NEGATIVE,
			Camera.Parameters.EFFECT_SOLARIZE,
			Camera.Parameters.EFFECT_SEPIA,
			Camera.Parameters.EFFECT_POSTERIZE,
			Camera.Parameters.EFFECT_WHITEBOARD,
			Camera.Parameters.EFFECT_BLACKBOARD,
			Camera.Parameters.EFFECT_AQUA,
			};
	private static final int[] EFFECT_ICONS = { R.drawable.icon_effect_0,
			R.drawable.icon_effect_1,
			R.drawable.icon_effect_2,
			R.drawable.icon_effect_3,
			R.drawable.icon_effect_4,
			R.drawable.icon_effect_5,
			R.drawable.icon_effect_6,
			R.drawable.icon_effect_7,
			R.drawable.icon_effect_8,
			};

	protected Camera camera = null;
	private int cameraId = 0;
	private SurfaceHolder holder = null;
	private Handler handler = null;
	private boolean surfaceReady = false;
	private int displayRotation = 0;
	/** the colour effects of the open camera, in the order of the thumbnails */
	private List<String> colorEffects = null;
	/** the recording the engine runs for this camera, null while idle */
	private String encodingGuid = null;
	private int storageStatus = -1;

	@Override
	public void onCreate(SurfaceView preview, Handler handler) {
		this.handler = handler;
		if (holder != null) {
			holder.removeCallback(this);
		}
		holder = preview.getHolder();
		holder.addCallback(this);
		surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
		openCamera();

		ArrayList<Integer> icons = null;
		if (isFilterSupported()) {
			icons = new ArrayList<Integer>();
			for (String effect : colorEffects) {
				icons.add(getEffectIcon(effect));
			}
		}
		handler.sendMessage(handler.obtainMessage(MSG_EFFECTS, icons));
	}

	@Override
	public void onStart(Activity activity) {
		displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		setDisplayOrientation();
	}

	@Override
	public void onResume(Activity activity) {
		displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		openCamera();
		startPreview();
	}

	@Override
	public void onPause(Activity activity) {
		releaseCamera();
	}

	@Override
	public boolean isSupportFrontCamera() {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isZoomSupported() {
		return camera != null && camera.getParameters().isZoomSupported();
	}

	@Override
	public int getMaxZoom() {
		return isZoomSupported() ? camera.getParameters().getMaxZoom() : 0;
	}

	@Override
	public void setZoom(int level) {
		if (!isZoomSupported()) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		params.setZoom(Math.max(0, Math.min(level, params.getMaxZoom())));
		camera.setParameters(params);
	}

	@Override
	public void switchCamera(int cameraId, Activity activity) {
		if (cameraId == this.cameraId && camera != null) {
			return;
		}
		displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		releaseCamera();
		this.cameraId = cameraId;
		openCamera();
		startPreview();
	}

	@Override
	public void flashLedTrunState(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		if (modes == null) {
			return;
		}
		// the torch keeps the light on while recording; without one the flash is switched on
		String mode = Camera.Parameters.FLASH_MODE_OFF;
		if (on) {
			mode = modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH
					: Camera.Parameters.FLASH_MODE_ON;
		}
		if (modes.contains(mode)) {
			params.setFlashMode(mode);
			camera.setParameters(params);
		}
	}

	@Override
	public void autoFocus(AutoFocusCallback callback) {
		if (camera != null) {
			camera.autoFocus(callback);
		}
	}

	@Override
	public boolean isFilterSupported() {
		return colorEffects != null && colorEffects.size() > 1;
	}

	@Override
	public void setPreviewEffect(int effect) {
		if (camera == null || !isFilterSupported() || effect < 0 || effect >= colorEffects.size()) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		params.setColorEffect(colorEffects.get(effect));
		camera.setParameters(params);
	}

	/**
	 * @param refresh reads the free space again; otherwise the last reading is answered
	 */
	@Override
	public int getStorageStatus(boolean refresh) {
		if (refresh || storageStatus < 0) {
			if (!GlobalUtil.isSDCardMounted()) {
				storageStatus = 2;
			} else {
				long free = GlobalUtil.getSDCardFreespace();
				storageStatus = free < STORAGE_NONE ? 2 : free < STORAGE_LOW ? 1 : 0;
			}
		}
		return storageStatus;
	}

	@Override
	public String startEncode(int mode, int azimuth, int pitch, int roll) {
		String guid = UtilityAdapter.GetInstance().JobOperation("", getEncodeMode(mode),
				azimuth + "|" + pitch + "|" + roll);
		if (guid != null && guid.length() > 0) {
			encodingGuid = guid;
		}
		return guid;
	}

	@Override
	public void stopEncode() {
		if (encodingGuid != null) {
			UtilityAdapter.GetInstance().JobOperation(encodingGuid, getStopMode(), "");
			encodingGuid = null;
		}
	}

	/**
	 * The engine mode for CameraActivity's mode (32 record, 33 live, 36 signed video): the software
	 * codec records with 0x25 and goes live with 0x26; a signed video is a recording.
	 */
	protected int getEncodeMode(int mode) {
		return mode == UtilityAdapter.RECORDMODE_LIVE ? UtilityAdapter.RECORDMODE_SOFTLIVE
				: UtilityAdapter.RECORDMODE_SOFTRECORD;
	}

	protected int getStopMode() {
		return UtilityAdapter.RECORDMODE_SOFTSTOP;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		UtilityAdapter.GetInstance().RenderPreview(data, System.currentTimeMillis());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "camera " + cameraId + " can not be opened", e);
			return;
		}
		Camera.Parameters params = camera.getParameters();
		// the engine encodes 640x480 (UtilityAdapter.Init): the preview size nearest to it
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes != null && sizes.size() > 0) {
			Camera.Size best = sizes.get(0);
			for (Camera.Size size : sizes) {
				if (Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
					best = size;
				}
			}
			params.setPreviewSize(best.width, best.height);
		}
		camera.setParameters(params);
		colorEffects = params.getSupportedColorEffects();
		setDisplayOrientation();
		camera.setPreviewCallback(this);
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview can not be shown", e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Turns the preview upright for the screen's rotation, as the camera's mounting asks.
	 */
	private void setDisplayOrientation() {
		if (camera == null || cameraId >= Camera.getNumberOfCameras()) {
			return;
		}
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (displayRotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// the front camera's preview is mirrored
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	private static int getEffectIcon(String effect) {
		for (int i = 0; i < EFFECTS.length; i++) {
			if (EFFECTS[i].equals(effect)) {
				return EFFECT_ICONS[i];
			}
		}
		return R.drawable.icon_effect_default;
	}
}
