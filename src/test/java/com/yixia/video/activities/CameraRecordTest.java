/*
 * Drives the camera recording screen under Robolectric, using the camera parser and recording
 * engine that the application holds. Each recording test mounts a fake SD card, opens
 * CameraActivity with a videoMode extra and clicks its controls. It then checks the UI, the intent
 * started for the preview screen, and what the engine reports through JobOperation for the
 * recording's guid. The fake camera is read out of the parser by reflection, so tests can push
 * preview frames into it and read back the parameters the activity set. The controls test
 * registers camera info, parameters and sensors before it opens the activity.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.Constants;
import com.yixia.videoeditor.camera.CameraParser;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordTest extends ServerTestBase {

	/** the fake camera the shared parser has open **/
	private static Camera device() throws Exception {
		// Reads the parser's private camera field by reflection, so the tests can inspect the same
		// Camera object the activity works with: its shadow records flash, zoom, effect, autofocus
		// and release calls.
		Field field = CameraParser.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(VideoApplication.camparser);
	}

	/** an SD card with 400 MB free **/
	private static void mountCard() {
		// Both the mounted state and the StatFs figures for the external storage directory are
		// faked, because the host running the tests has no SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private static CameraActivity open() {
		return open(2);
	}

	/**
	 * setup() takes the activity through create, start and resume in one call, so the returned
	 * activity already has its views inflated.
	 */
	private static CameraActivity open(int videoMode) {
		return Robolectric.buildActivity(CameraActivity.class,
				new Intent(VideoApplication.getInstance(), CameraActivity.class).putExtra("videoMode", videoMode)).setup().get();
	}

	@Test
	public void recordsAtLeastThreeSecondsThenOpensThePreviewOfTheNewVideo() throws Exception {
		mountCard();
		CameraActivity camera = open();
		final View record = camera.findViewById(R.id.recorder_button);
		final TextView elapsed = (TextView) camera.findViewById(R.id.elapsed_time_text);
		record.performClick();
		// the engine reports the new recording: its guid, then the button comes back
		waitFor(() -> record.isEnabled());
		String guid = app.mCurLiveGuid;
		assertNotNull(guid);

		// a preview frame of the fake camera goes into the recording
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// The frame is 640 × 480 × 3 / 2 = 460800 bytes, one YUV 4:2:0 frame. The file-size check
		// at the end expects exactly this many bytes, so this one delivered frame must reach the
		// file whole.
		shadowOf(device()).invokePreviewCallback(frame);

		// stopping before three seconds is refused
		record.performClick();
		// A refused stop leaves the elapsed-time box visible and starts nothing.
		// getNextStartedActivityForResult removes what it returns, so null here means no activity
		// was queued.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.elapsed_time_rect).getVisibility());
		assertNull(shadowOf(camera).getNextStartedActivityForResult());

		// The elapsed label writes two-digit fields separated by " : ", so three seconds reads "00
		// : 03".
		waitFor(() -> "00 : 03".equals(elapsed.getText().toString()));
		record.performClick();
		// peek leaves the started intent queued, so the get on the next line can still take it out
		// and inspect it.
		waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
		IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(RecordPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(guid, preview.intent.getStringExtra("guid"));
		assertEquals(RecordPreviewActivity.VIDEO_TYPE_CAMERA, preview.intent.getIntExtra("videoType", -1));
		// Opening the preview also finishes the camera screen.
		assertTrue(camera.isFinishing());

		// The engine's job for this guid is asked for its output file name and its recorded
		// length. The length comes back as the string "3", matching the three seconds waited.
		String file = VideoApplication.utilityAdapter.JobOperation(guid, 8, "filename");
		assertEquals(frame.length, new File(file).length());
		assertEquals("3", VideoApplication.utilityAdapter.JobOperation(guid, 8, "length"));
	}

	@Test
	public void aSignedRecordingEndsWhenItsCountdownDoes() throws Exception {
		mountCard();
		// In VIDEO_MODE_VIDEO_SIGNED the screen publishes a countdown in the static
		// outputStringVideoLength, which this test watches in place of the elapsed label.
		CameraActivity camera = open(CameraActivity.VIDEO_MODE_VIDEO_SIGNED);
		View record = camera.findViewById(R.id.recorder_button);
		record.performClick();
		waitFor(() -> record.isEnabled());
		String guid = app.mCurLiveGuid;
		waitFor(() -> "01 : 57".equals(CameraActivity.outputStringVideoLength));
		// what the countdown posts when it runs out
		camera.mainHandler.sendEmptyMessage(3);
		waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
		// The signed recording reaches the preview under the same guid the engine reported when it
		// started.
		assertEquals(guid, shadowOf(camera).getNextStartedActivityForResult().intent.getStringExtra("guid"));
		assertEquals("3", VideoApplication.utilityAdapter.JobOperation(guid, 8, "length"));
	}

	@Test
	public void aRecordingTheEngineCannotStartLeavesTheCameraReady() throws Exception {
		mountCard();
		CameraActivity camera = open();
		// the engine's video folder is gone, so it can't open the file
		File videos = new File(Constants.SDCARDPATH + "/DCIM/Camera/Yixia/");
		// File.delete removes only empty directories, so the files inside go first; the assertTrue
		// confirms the folder is really gone before a recording is tried.
		for (File f : videos.listFiles()) {
			f.delete();
		}
		assertTrue(videos.delete());
		View record = camera.findViewById(R.id.recorder_button);
		record.performClick();
		// A failed start keeps the record button enabled and the elapsed-time box hidden, so a
		// further tap can try again.
		assertTrue(record.isEnabled());
		assertEquals(View.GONE, camera.findViewById(R.id.elapsed_time_rect).getVisibility());
	}

	@Test
	public void controlsReachTheCameraAndItFocusesWhenThePhoneSettles() throws Exception {
		// a back and a front camera with flash, four zoom levels and three colour effects
		for (int id = 0; id < 2; id++) {
			CameraInfo info = new CameraInfo();
			info.facing = id == 0 ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
			// Each camera is opened through Robolectric's fake Camera and its parameter strings
			// are set, then it is released so the activity can open it itself.
			Camera c = Camera.open(id);
			Camera.Parameters p = c.getParameters();
			p.set("flash-mode-values", "off,on,torch");
			p.set("zoom-supported", "true");
			p.set("max-zoom", "4");
			p.set("effect-values", "none,mono,sepia");
			c.release();
		}
		// Fake accelerometer and magnetic sensors are added so the activity can register for them;
		// their events are later pushed in by hand.
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);

		CameraActivity camera = open();
		// Runs the tasks queued on the paused main looper before the camera is read.
		shadowOf(Looper.getMainLooper()).idle();
		Camera back = device();
		// The flash cycles: the first tap sets torch, the second turns it off. The shadow camera's
		// parameters show what the activity applied.
		camera.findViewById(R.id.flash_led_switcher).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
		camera.findViewById(R.id.flash_led_switcher).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

		// a touch at the top of the zoom bar zooms in all the way
		assertEquals(View.VISIBLE, camera.findViewById(R.id.focus_zoom_layout2).getVisibility());
		// The touch lands at x = 5, y = 1 on the seekbar, near its top edge. The asserted zoom of
		// 4 is the max-zoom registered above.
		camera.findViewById(R.id.focus_seekbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1, 0));
		assertEquals(4, back.getParameters().getZoom());

		// the effects bar offers the camera's effects; the third is sepia
		camera.findViewById(R.id.effects_switcher).performClick();
		ViewGroup effects = (ViewGroup) camera.findViewById(R.id.effects_view);
		// There is one child per value of effect-values: none, mono and sepia make 3, and index 2
		// is sepia.
		assertEquals(3, effects.getChildCount());
		effects.getChildAt(2).findViewById(R.id.image_view).performClick();
		assertEquals(Camera.Parameters.EFFECT_SEPIA, back.getParameters().getColorEffect());

		// held still, then turned on its side: once at rest it focuses
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 0, 30, -20 }).build(), magnetic);
		// The magnetic reading plus gravity of 9.8 on z (lying flat) set the first orientation. A
		// second of idling after that brings no focus.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build(), accelerometer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!shadowOf(back).hasRequestedAutoFocus());
		// Gravity moves to the x axis, the phone on its side. Focus is not yet requested 300 ms
		// later but is after 600 ms, so the settle delay falls between the two.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0, 0 }).build(), accelerometer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(!shadowOf(back).hasRequestedAutoFocus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(shadowOf(back).hasRequestedAutoFocus());
		// The focusing indicator shows along with the focus request.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.focusing_image).getVisibility());

		camera.findViewById(R.id.camera_front_back_switcher).performClick();
		// Switching releases the back camera and opens camera 1, the front one registered above.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}
}
