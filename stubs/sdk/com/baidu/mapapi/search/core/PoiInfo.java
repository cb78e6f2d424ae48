// Stand-in for the Baidu map SDK's PoiInfo: one place (name and address) in a search answer.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String name;
    public String address;

    public PoiInfo() {
    }
}
