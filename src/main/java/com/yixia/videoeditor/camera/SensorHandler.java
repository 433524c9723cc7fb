package com.yixia.videoeditor.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Follows the phone's orientation (azimuth, pitch, roll from the accelerometer and the magnetic
 * field) and tells its handler, with message 32, when the phone has come to rest after a move, so
 * the camera can focus again.
 */
public class SensorHandler implements SensorEventListener {

	/** message to the handler: the phone is at rest after a move */
	public static final int MSG_SETTLED = 32;
	/** a change of the gravity vector by this much (m/s^2) is a move */
	private static final float MOVE_THRESHOLD = 1.5f;
	/** the phone is at rest once it has not moved for this long (ms) */
	private static final long SETTLE_TIME = 500;

	private final SensorManager sensorManager;
	private final Handler handler;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	/** the gravity vector where the phone last came to rest or moved */
	private final float[] restGravity = new float[3];
	/** azimuth, pitch, roll in degrees */
	private final float[] values = new float[3];
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;
	private boolean moved = false;
	private long lastMoveTime = 0;

	public SensorHandler(SensorManager sensorManager, Handler handler) {
		this.sensorManager = sensorManager;
		this.handler = handler;
	}

	public void registerSensor() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (magnetic != null) {
			sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
		handler.removeMessages(MSG_SETTLED);
		hasGravity = false;
		moved = false;
	}

	/**
	 * @param index 0 azimuth, 1 pitch, 2 roll
	 * @return degrees
	 */
	public float getCurrentValue(int index) {
		return values[index];
	}

	/**
	 * Whether the phone has been at rest since a move it made; answers true once per move.
	 */
	public boolean needAutoFocus() {
		if (moved && SystemClock.uptimeMillis() - lastMoveTime >= SETTLE_TIME) {
			moved = false;
			return true;
		}
		return false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			if (!hasGravity) {
				hasGravity = true;
				System.arraycopy(gravity, 0, restGravity, 0, 3);
			} else {
				float dx = gravity[0] - restGravity[0];
				float dy = gravity[1] - restGravity[1];
				float dz = gravity[2] - restGravity[2];
				if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
					// every further move puts the rest message off again
					System.arraycopy(gravity, 0, restGravity, 0, 3);
					moved = true;
					lastMoveTime = SystemClock.uptimeMillis();
					handler.removeMessages(MSG_SETTLED);
					handler.sendEmptyMessageDelayed(MSG_SETTLED, SETTLE_TIME);
				}
			}
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}

		float[] rotation = new float[9];
		if (hasGravity && hasGeomagnetic
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			for (int i = 0; i < 3; i++) {
				values[i] = (float) Math.toDegrees(orientation[i]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
