// Stand-in for the Baidu location SDK's LocationClient: a device that always stands at one
// place. The place comes from the Java system properties "stub.location.lat",
// "stub.location.lng" (BD-09, the coordinate type the app asks for), "stub.location.city" and
// "stub.location.address", read at each fix; without them it is a point in Haikou (海口市).
// A fix is handed to the registered listeners on start() and on requestLocation() while
// started, on the main thread, and again every scan span of the option (1000 ms or more; less
// gives a single fix) until stop(): a Handler on the main looper, so idling it advances them.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final String DEFAULT_LAT = "20.0442";
    static final String DEFAULT_LNG = "110.3322";
    static final String DEFAULT_CITY = "海口市";
    static final String DEFAULT_ADDRESS = "海南省海口市龙华区滨海大道";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    /** A fix now; the next ones follow every scan span from it (a listener may stop or restart). */
    private void deliver() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option != null && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
            List<BDLocationListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<BDLocationListener>(listeners);
            }
            for (BDLocationListener listener : copy) {
                listener.onReceiveLocation(currentLocation());
            }
        }
    };

    private static BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(parse(System.getProperty("stub.location.lat"), DEFAULT_LAT));
        location.setLongitude(parse(System.getProperty("stub.location.lng"), DEFAULT_LNG));
        location.city = System.getProperty("stub.location.city", DEFAULT_CITY);
        location.setAddrStr(System.getProperty("stub.location.address", DEFAULT_ADDRESS));
        return location;
    }

    private static double parse(String value, String fallback) {
        try {
            return Double.parseDouble(value == null ? fallback : value.trim());
        } catch (NumberFormatException e) {
            return Double.parseDouble(fallback);
        }
    }
}
