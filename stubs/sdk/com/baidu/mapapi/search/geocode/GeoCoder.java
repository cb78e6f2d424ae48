// Stand-in for the Baidu map SDK's GeoCoder: no search service is asked. reverseGeoCode answers
// its listener, on the main thread, with the places nearest the point (at most 10, within
// 50 km, nearest first) from the place list places.txt beside this class (class-path resource
// com/baidu/mapapi/search/geocode/places.txt; one place a line: name|address|lat|lng in BD-09;
// lines starting with # are comments).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {

    private static final String PLACES_FILE = "places.txt";
    private static final int MAX_RESULTS = 10;
    private static final double MAX_DISTANCE_METRES = 50000;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private static List<Place> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and no answer follows, when the coder is destroyed or no point was set. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                l.onGetReverseGeoCodeResult(lookUp(point));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(final LatLng point) {
        List<Place> all = loadPlaces();
        if (all == null) {
            // Without places.txt every lookup fails with RESULT_NOT_FOUND and a null POI list
            // whatever the point, whereas the SDK asks its search service and does not depend on
            // any local file.
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        }
        List<Place> near = new ArrayList<Place>();
        for (Place place : all) {
            if (distance(point, place.latLng) <= MAX_DISTANCE_METRES) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.latLng), distance(point, b.latLng));
            }
        });
        List<PoiInfo> poiList = new ArrayList<PoiInfo>();
        for (int i = 0; i < near.size() && i < MAX_RESULTS; i++) {
            // Only name and address are copied into each PoiInfo here; the SDK's answer also gives
            // each place its position and other details, which stay unset in this stub.
            PoiInfo info = new PoiInfo();
            info.name = near.get(i).name;
            info.address = near.get(i).address;
            poiList.add(info);
        }
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, poiList);
    }

    /** The place list, read once; null when the file is missing or unreadable. */
    private static synchronized List<Place> loadPlaces() {
        if (places != null) {
            return places;
        }
        InputStream in = GeoCoder.class.getResourceAsStream(PLACES_FILE);
        if (in == null) {
            return null;
        }
        List<Place> list = new ArrayList<Place>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|");
                if (parts.length < 4) {
                    continue;
                }
                try {
                    list.add(new Place(parts[0].trim(), parts[1].trim(), new LatLng(
                            Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()))));
                } catch (NumberFormatException e) {
                    // 跳过坐标格式错误的行
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        places = list;
        return places;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static final class Place {
        final String name;
        final String address;
        final LatLng latLng;

        Place(String name, String address, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }
    }
}
