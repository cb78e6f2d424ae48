/*
 * Holds one latitude and longitude pair as two public doubles.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

/**
 * 经纬度坐标
 */
public class MyLatLng implements Serializable {
    public double mLat;
    public double mLng;
}
