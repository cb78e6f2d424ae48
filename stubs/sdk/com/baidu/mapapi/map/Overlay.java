// Stand-in for the Baidu map SDK's Overlay: something the app put on a BaiduMap; remove()
// takes it off again.
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map holding this overlay, or null once it is removed. */
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        BaiduMap owner = map;
        if (owner != null) {
            owner.removeOverlay(this);
        }
    }
}
