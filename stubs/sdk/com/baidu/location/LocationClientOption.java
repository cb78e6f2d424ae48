// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options it is given;
// the stand-in LocationClient reads only the scan span (how often it reports again).
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    String addrType;
    boolean cacheDisabled;
    int timeOut;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
