/*
 * Integer codes for rent type, energy type, gearbox and sort order choices. The ALL value is 0 for
 * energy type and gearbox but 1 for rent type, so callers cannot assume that 0 means no filter.
 */
package com.pellator.traverclient.data;

/**
 * 租车配置信息
 */
public class Car {
	
    public static final int RENT_TYPE_ALL = 1;//全部
    public static final int RENT_TYPE_HOUR = 2;
    public static final int RENT_TYPE_DAY = 3;
    
    public static final int ENERGY_TYPE_ALL = 0;
    public static final int ENERGY_TYPE_FUEL = 1;//燃油
    public static final int ENERGY_TYPE_MIX = 3;//混动
    public static final int ENERGY_TYPE_ELECTRIC = 4;//电动
    
    public static final int GEARBOX_ALL = 0;
    public static final int GEARBOX_AUTOMATIC = 1;//自动档
    public static final int GEARBOX_MANUALLY = 2;//手动档
    
    public static final int SORT_SMART = 1;
    public static final int SORT_PRICE_ASCENDING = 2;
    public static final int SORT_PRICE_DESCENDING = 3;
    public static final int SORT_DISTANCE_ASCENDING = 4;
    
}
