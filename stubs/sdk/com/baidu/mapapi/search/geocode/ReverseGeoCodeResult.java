// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the point asked about and the places
// near it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(ERRORNO error, LatLng location, List<PoiInfo> poiList) {
        this.error = error;
        this.location = location;
        this.poiList = poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
