/*
 * Receives Baidu location SDK fixes, copies the city, coordinates and address into InitData's
 * shared location info, and passes results on to the registered UserLocationCallbacks. errorCount
 * counts consecutive fixes without a city. Callbacks are notified on a good fix or once there have
 * been more than two failures, and past two failures the client is stopped and restarted. A
 * Handler runs a periodic restart check (what 1) every LOCAL_INTERVAL and quick re-requests (what
 * 2). onLocation lets coordinates from another source be written into the same state.
 */
package com.pellator.traverclient.location;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.pellator.JJHApplication;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;

public class JJHLocationListenner implements BDLocationListener {
	/**
	 * Guarded by the list itself, for add, remove and iteration alike.
	 */
	private ArrayList<UserLocationCallback> userCallback = new ArrayList<UserLocationCallback>();
	/**
	 * Holds the last fix that had a city, or one built by onLocation; getLocation returns it.
	 */
	private BDLocation m_location;

	private int errorCount = 0;
	/**
	 * Becomes true once InitData.initCity succeeds; until then every fix queues another what-1
	 * message.
	 */
	private boolean isInited = false;

	public void onReceivePoi(BDLocation poiLocation) {

	}

	public void onLocation(String province, String city, String addr, double lat, double lng) {
		InitData.getLocationInfo().setCurrentLng(lng);
		InitData.getLocationInfo().setCurrentLat(lat);
		if (!StringUtil.isEmpty(addr))
			InitData.getLocationInfo().setCurrentAddress(addr);

		BDLocation location = new BDLocation();
		location.setAddrStr(addr);
		location.setLatitude(lat);
		location.setLongitude(lng);
		m_location = location;

		if (JJHUtil.g_merchantActivity != null)
			JJHUtil.g_merchantActivity.setLocationInfo(InitData.getLocationInfo());
	}

	public static final  int LOCAL_INTERVAL = 60 * 1000;
	public boolean isGps = false;
	/**
	 * A Handler built without a Looper binds to the thread that creates this listener, so
	 * handleMessage runs on that thread.
	 */
	private Handler m_localHandler = new Handler() {
		private int localtimes = 0;

		@Override
		public void handleMessage(final Message msg) {
			// Removing other pending messages with the same what merges duplicates, such as the
			// extra what-1 messages queued before isInited turns true, into a single chain.
			removeMessages(msg.what);

			switch (msg.what) {
			case 1:
				// localtimes counts one-minute ticks. In GPS mode the client is restarted when on
				// wifi or once two ticks have passed, and because the counter is not reset there,
				// every later tick restarts it too. Otherwise it restarts after 15 ticks, resets
				// the counter, and passes true when not on wifi.
				if (isGps
						&& (JJHUtil.isWifi(JJHApplication.getAppContext()) || localtimes
								* LOCAL_INTERVAL >= 2 * 60 * 1000)) {
					JJHUtil.restartLocation(JJHUtil.getLocationClient(), JJHApplication.getAppContext(),
							false);
				} else if (localtimes * LOCAL_INTERVAL >= 15 * 60 * 1000) {
					localtimes = 0;
					JJHUtil.restartLocation(JJHUtil.getLocationClient(), JJHApplication.getAppContext(),
							!JJHUtil.isWifi(JJHApplication.getAppContext()));
				}

				Message msg1 = m_localHandler.obtainMessage(1);
				m_localHandler.sendMessageDelayed(msg1, LOCAL_INTERVAL);
				localtimes++;
				break;
			// Re-requests a fix; queued one second after a cityless fix below.
			case 2:
				LocationClient client = JJHUtil.getLocationClient();
				if (client != null)
					client.requestLocation();
				break;
			}
		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {

		if (!isInited) {
			Message msg = m_localHandler.obtainMessage(1);
			m_localHandler.sendMessageDelayed(msg, LOCAL_INTERVAL);
		}

		// A null fix notifies every callback with null and counts as a failure, but schedules no
		// retry.
		if (location == null) {
			synchronized (userCallback) {
				final ArrayList<UserLocationCallback> callbacks = new ArrayList<UserLocationCallback>(userCallback);
				for (int n = 0; n < callbacks.size(); n++) {
					callbacks.get(n).onLocalationed(null);
				}
			}
			errorCount++;
		} else {

			String mCity = location.getCity();
			String strAddr = location.getAddrStr();

			double lng = location.getLongitude();
			double lat = location.getLatitude();

			if (!StringUtil.isEmpty(mCity)) {
				InitData.getLocationInfo().setCurrentBaiduCity(mCity);
				errorCount = 0;
			} else {
				errorCount++;
			}

			// Coordinates are stored only when Utility accepts both values.
			if (Utility.isLatOk(lat) && Utility.isLngOk(lng)) {
				InitData.getLocationInfo().setCurrentLng(lng);
				InitData.getLocationInfo().setCurrentLat(lat);
			}
			if (!StringUtil.isEmpty(strAddr))
				InitData.getLocationInfo().setCurrentAddress(strAddr);

			// Only a fix with a city counts as good; city initialisation is tried on good fixes
			// until it succeeds, and later fixes go on to the callbacks as well.
			if (errorCount == 0) {
				m_location = location;
				synchronized (this) {
					if (!isInited)
						isInited = InitData.initCity();
				}
			}
			if (!StringUtil.isEmpty(strAddr) && JJHUtil.g_merchantActivity != null
					&& !JJHUtil.g_merchantActivity.isFinishing())
				JJHUtil.g_merchantActivity.setLocationInfo(InitData
						.getLocationInfo());

			// Example: the first and second cityless fixes raise errorCount to 1 and 2 and each
			// schedule a retry one second later. The third raises it to 3, notifies the callbacks,
			// and then the client restarts and the count resets to 0.
			if (errorCount == 0 || errorCount > 2) {
				synchronized (userCallback) {
					// A copy, as callbacks remove themselves when they are called.
					final ArrayList<UserLocationCallback> callbacks = new ArrayList<UserLocationCallback>(userCallback);
					final int size = callbacks.size();
					for (int n = 0; n < size; n++) {
						// Callbacks get the shared LocationInfo only when this fix had an address,
						// and null otherwise, even if a city was found.
						if (!StringUtil.isEmpty(strAddr)) {
							callbacks.get(n).onLocalationed(
									InitData.getLocationInfo());
						} else {
							callbacks.get(n).onLocalationed(null);
						}
					}
				}

			} else {
				// 失败次数较少时稍后重新请求定位
				Message msg = m_localHandler.obtainMessage(2);
				m_localHandler.sendMessageDelayed(msg, 1 * 1000);
			}
		}
		if (errorCount > 2) {
			LocationClient client = JJHUtil.getLocationClient();
			if (client != null) {
				client.stop();
				client.start();
			}
			errorCount = 0;
		}
	}

	public BDLocation getLocation() {
		return m_location;
	}

	/**
	 * A callback already registered is not added twice. With locationNow, the client is started if
	 * needed and asked for a fix, and because registration comes first, this callback receives
	 * that result.
	 */
	public void addUserLocationCallback(UserLocationCallback callback,
			boolean locationNow) {
		synchronized (userCallback) {
			if (!userCallback.contains(callback)) {
				userCallback.add(callback);
			}
		}

		if (locationNow) {
			LocationClient client = JJHUtil.getLocationClient();
			if (client != null) {
				if (!client.isStarted()) {
					client.start();
				}
				client.requestLocation();
			}
		}
	}

	public void removeUserLocationCallback(UserLocationCallback callback) {
		synchronized (userCallback) {
			userCallback.remove(callback);
		}
	}
}
