/*
 * Keeps the previous and current location side by side: city name and code, a separate city
 * string, a street address, and latitude and longitude. Each value is a simple property. Setting a
 * current value never copies the old one into the matching previous field, so a caller that wants
 * that history must copy it over before setting new current values.
 */
package com.pellator.traverclient.data;

public class LocationInfo {
	/**
	 * Previous and current city both start on the same preset name and code, so readers get a
	 * usable city before any location is set.
	 */
	private String m_strPrevCityName = "三亚";//前一个城市
	private String m_strPrevCityCode = "sanya";
	private String m_strCurrentCityName = "三亚";//当前城市名称
	private String m_strCurrentCityCode = "sanya";//当前城市代码
	/**
	 * Unlike the city names and codes, this has no default and is null until set.
	 */
	private String m_strCurrentBaiduCity;
	
	private String m_strPrevAddress;//前一个位置
	private String m_strCurrentAddress;//当前位置
	/**
	 * Coordinates start at 0.0 until a setter runs; the float literal widens to an exact 0.0
	 * double.
	 */
	private double m_dPrevLat = 0.0f;//前一个纬度
	private double m_dPrevLng = 0.0f;//前一个经度
	private double m_dCurrentLat = 0.0f;//当前纬度
	private double m_dCurrentLng = 0.0f;//当前经度
	
	public void setPrevCityCode( String ch ) { m_strPrevCityCode = ch; }
	public String getPrevCityCode( ) { return m_strPrevCityCode; }
	
	public void setCurrentCityCode( String ch ) { m_strCurrentCityCode = ch; }
	public String getCurrentCityCode( ) { return m_strCurrentCityCode; }
	
	public void setPrevCityName( String ch ) { m_strPrevCityName = ch; }
	public String getPrevCityName( ) { return m_strPrevCityName; }
	
	public void setCurrentCityName( String ch ) { m_strCurrentCityName = ch; }
	public String getCurrentCityName( ) { return m_strCurrentCityName; }
	
	public void setCurrentBaiduCity( String ch ) { m_strCurrentBaiduCity = ch; }
	public String getCurrentBaiduCity( ) { return m_strCurrentBaiduCity; }
	
	public void setPrevAddress( String ch ) { m_strPrevAddress = ch; }
	public String getPrevAddress( ) { return m_strPrevAddress; }
	
	public void setCurrentAddress( String ch ) { m_strCurrentAddress = ch; }
	public String getCurrentAddress( ) { return m_strCurrentAddress; }
	
	public void setPrevLat( double d ) { m_dPrevLat = d; }
	public double getPrevLat() { return m_dPrevLat; }
	
	public void setPrevLng( double d ) { m_dPrevLng = d; }
	public double getPrevLng() { return m_dPrevLng; }
	
	public void setCurrentLat( double d ) { m_dCurrentLat = d; }
	public double getCurrentLat() { return m_dCurrentLat; }
	
	public void setCurrentLng( double d ) { m_dCurrentLng = d; }
	public double getCurrentLng() { return m_dCurrentLng; }
	public double setCurrentLng() { return m_dCurrentLng; }
}
