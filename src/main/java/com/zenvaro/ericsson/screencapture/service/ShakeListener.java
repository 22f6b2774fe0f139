/*
 * Turns accelerometer readings into shake callbacks by comparing each reading with the one before
 * it. A caller sets the callback, then calls start to register for readings at game rate and stop
 * to unregister. The previous reading is the only state: it is null until the first event after a
 * start, so the first event only seeds it and never fires.
 */
package com.zenvaro.ericsson.screencapture.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: a change of acceleration between two
 * readings larger than SHAKE_THRESHOLD (m/s^2).
 */
public class ShakeListener implements SensorEventListener {
	/**
	 * Compared with the straight-line distance between two readings: from (0, 0, 9.8) to (20, 0,
	 * 9.8) the distance is 20, which fires, while a change of 3 on one axis does not.
	 */
	private static final float SHAKE_THRESHOLD = 12f;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float[] lastValues;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/* a second start registers nothing more: the sensor manager keeps one registration */
	public void start() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		// Clearing the reading keeps the first event after a later start from being compared with
		// one taken before this stop.
		lastValues = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Android may reuse the event object for later readings, so a copy is kept rather than the
		// array itself.
		float[] values = event.values.clone();
		if (lastValues != null) {
			float dx = values[0] - lastValues[0], dy = values[1] - lastValues[1], dz = values[2] - lastValues[2];
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD) {
				// Fires once per pair of readings that differ enough, so a long shake can fire
				// several times.
				onShakeListener.onShake();
			}
		}
		lastValues = values;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
