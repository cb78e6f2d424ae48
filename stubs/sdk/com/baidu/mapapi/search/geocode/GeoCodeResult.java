// Stand-in for the Baidu map SDK's GeoCodeResult: the answer to an address search. The
// stand-in GeoCoder offers only reverse geocoding, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    GeoCodeResult() {
    }
}
