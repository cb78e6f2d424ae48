// Stand-in for the Baidu map SDK's Polygon: a polygonal area overlay (not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {

    final List<LatLng> points;
    private int fillColor;

    Polygon(List<LatLng> points, int fillColor) {
        this.points = points;
        this.fillColor = fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
