package com.pellator.traverclient.data;

import java.io.Serializable;
import java.util.ArrayList;

/** 停车场/网点信息*/
public class StopInfo implements Serializable
{
    /** 类型*/
    public int mType;
    
    /** 坐标点*/
    public ArrayList<MyLatLng> mPoints;
    
    /** 半径*/
    public int mRadius;
}
