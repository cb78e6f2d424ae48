package com.pellator.traverclient.data;

/**
 * Query settings for a city car listing; defaults give sort by rent count and an unbounded price
 * range.
 */
public class CityCarParam {

	public String mmCityCode;

	public Double mmLat = 0.0;
	public Double mmLng = 0.0;

	public int mmSortType = 1;          // 0=Distance，1=RentCount(default)，2=SkillConfirmExpress，3=SkillAutonomy，4=Price
	
	public int mmPageNumber;           // 页码
    public int mmPageCount;           // 每页记录数

	// filter condition
	public int mmFilterRentType = 1;	// 0.长租，1:秒约(default), 2.专车
	public int mmFilterPriceMin = 0;
	/**
	 * Integer.MAX_VALUE keeps the upper price bound open until a filter sets it.
	 */
	public int mmFilterPriceMax = Integer.MAX_VALUE;
	public int mmFilterSeatNumber;    //座位数
	public int mmFilterEnergyType = 0;	// 0:All, 1:Gas, 2:Electic
	public int mmFilterGearbox = 0;			// 0:All, 1:Auto, 2:Manual
	public String mmFilterCarType = "";
}
