/*
 * Wraps LocationManager so a caller receives every fix from the enabled GPS and network providers
 * through one OnLocationUpdateListener. startLocation registers this object for both providers on
 * the main looper, and stopLocation unregisters it. While a registration is active, mStarted keeps
 * a second start call from adding duplicates.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * 系统定位（Android LocationManager）。Reports raw GPS (WGS-84) positions from the GPS and network
 * providers that are enabled; the listener converts them itself. Without the location permission
 * nothing is reported.
 */
public class LocationUtil implements LocationListener {

	private static final String tag = "LocationUtil";

	/** 两次位置更新的最小间隔（毫秒） */
	private static final long MIN_TIME = 1000;
	/** 两次位置更新的最小距离（米） */
	private static final float MIN_DISTANCE = 0;

	private LocationManager mLocationManager;

	private OnLocationUpdateListener mOnLocationUpdateListener;

	private boolean mStarted = false;

	public LocationUtil(Context context) {
		// The application context keeps the system service from holding on to an Activity.
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
		mOnLocationUpdateListener = listener;
	}

	/**
	 * 开始定位（已开始时不重复）
	 */
	public void startLocation() {
		if (mStarted || mLocationManager == null) {
			return;
		}
		// Each provider is requested on its own, so a disabled or missing one does not stop the
		// other. mStarted becomes true if at least one request succeeds; with both disabled, a
		// later call tries again.
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
	}

	private void requestUpdates(String provider) {
		try {
			if (mLocationManager.isProviderEnabled(provider)) {
				// Using the main looper makes callbacks arrive on the UI thread, whichever thread
				// called startLocation.
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this,
						Looper.getMainLooper());
				mStarted = true;
			}
		} catch (SecurityException e) {
			Log.e(tag, "no location permission: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(tag, "no provider " + provider);
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {
			}
		}
		// mStarted is reset even when removeUpdates threw, so startLocation can register again.
		mStarted = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && mOnLocationUpdateListener != null) {
			mOnLocationUpdateListener.onUpdate(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public interface OnLocationUpdateListener {
		void onUpdate(Location location);
	}
}
