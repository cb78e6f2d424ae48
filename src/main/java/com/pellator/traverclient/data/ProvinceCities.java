/*
 * Pairs a province name with the city names from a JSON array, keeping only the entries that
 * StringUtil.isEmpty does not reject.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 省份城市列表类，仅用于解析服务器返回的数据
 */
public class ProvinceCities {

	/**
	 * 省份名称
	 */
	public String province;
	
	/**
	 * 城市名称列表
	 */
	public ArrayList<String> cities;

	/**
	 * 构造一个新的ProvinceCities
	 * @param province：省份名称
	 * @param citiesData：城市名称列表JSONArray，例如：["北京", "北京周边"]
	 */
	public ProvinceCities(String province, JSONArray citiesData)
	{
		this.province = province;
		this.cities = new ArrayList<String>();
		
		// A null array leaves cities as an empty list, never null.
		if (citiesData != null)
		{
			int len = citiesData.length();
			for (int i = 0; i < len; i++)
			{
				String ct = citiesData.optString(i);
				if (!StringUtil.isEmpty(ct))
					cities.add(ct);
			}
		}
	}
}
