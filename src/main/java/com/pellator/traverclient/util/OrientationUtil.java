/*
 * Tracks the device's compass heading from accelerometer and magnetometer readings and reports it
 * in degrees. start registers both sensors at UI rate. Each event copies the latest reading,
 * recomputes the rotation matrix and orientation angles, and sets that sensor's bit in a status
 * value. When both bits are set, the listener receives the azimuth and the status resets, so each
 * notification waits for a fresh reading from both sensors.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Orientation detector.
 * 
 */
public class OrientationUtil implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mAccelerometerSensor;
	private Sensor mMagneticFieldSensor;

	private final float[] mAccelerometerReading = new float[3];
	private final float[] mMagnetometerReading = new float[3];
	private final float[] mRotationMatrix = new float[9];
	private final float[] mOrientationAngles = new float[3];

	/**
	 * Bit 1 means an accelerometer reading arrived, bit 2 a magnetometer reading; 3 means both,
	 * which triggers a notification.
	 */
	private int mOrientationUpdateStatus = 0;

	private OnOrientationListener mOnOrientationListener;

	private String mTag = OrientationUtil.class.getSimpleName();

	public OrientationUtil(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		mAccelerometerSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccelerometerSensor == null) {
			Log.e(mTag, "Error: mAccelerometerSensor is null");
		}

		mMagneticFieldSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (mMagneticFieldSensor == null) {
			Log.e(mTag, "Error: mMagneticFieldSensor is null");
		}
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		mOnOrientationListener = listener;
	}

	public void start() {
		if (mAccelerometerSensor != null) {
			mSensorManager.registerListener(this, mAccelerometerSensor,
					SensorManager.SENSOR_DELAY_UI);
		} else {
			// A missing sensor's bit is preset, so an event from the other sensor can complete the
			// pair.
			mOrientationUpdateStatus |= 1;
		}

		if (mMagneticFieldSensor != null) {
			mSensorManager.registerListener(this, mMagneticFieldSensor,
					SensorManager.SENSOR_DELAY_UI);
		} else {
			mOrientationUpdateStatus |= 2;
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean updated = false;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, mAccelerometerReading, 0,
					mAccelerometerReading.length);
			updated = true;
			mOrientationUpdateStatus |= 1;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, mMagnetometerReading, 0,
					mMagnetometerReading.length);
			updated = true;
			mOrientationUpdateStatus |= 2;
		}

		if (updated) {
			updateOrientationAngles();
		}

		if (mOrientationUpdateStatus == 3) {
			mOrientationUpdateStatus = 0;
			if (mOnOrientationListener != null) {
				mOnOrientationListener.onOrientation(getOrientation());
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private void updateOrientationAngles() {
		// No inclination matrix is requested. Before both sensors have reported, one reading array
		// is still all zeros.
		SensorManager.getRotationMatrix(mRotationMatrix, null,
				mAccelerometerReading, mMagnetometerReading);

		SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);
	}

	private float getOrientation(double rad) {
		// Maps radians in the range -π to π onto degrees 0 to 360. For example, -π/2 gives 360 -
		// 90 = 270, and π/2 gives 90.
		float degree = (float) ((rad < 0 ? 360 : 0) + rad / Math.PI * 180);
		return degree;
	}

	public float getOrientation() {
		// Index 0 of the orientation angles is the azimuth around the vertical axis.
		return getOrientation(mOrientationAngles[0]);
	}

	public interface OnOrientationListener {
		void onOrientation(float orientation);
	}

}
