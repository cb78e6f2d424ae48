/*
 * Wraps one city record read from JSON and writes it back as JSON with the same three keys, so
 * toString output can be passed to the constructor again.
 */
package com.pellator.traverclient.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo {
	
	public String CityName;
	public String CityCode;
	public int Status;

	public CityInfo(JSONObject data) throws JSONException {
		
		//initial the data item
		CityName = "";
		CityCode = "";
		
		if (data == null) {
			throw new JSONException(getClass().getName() + ": data is null!");
		}
		
		CityCode = data.optString("CityCode");
		CityName = data.optString("CityName");
		Status = data.optInt("Status");
	}

	/**
	 * Only a Status of exactly 1 counts, and a missing Status reads as 0, so such a city is
	 * unavailable.
	 */
	public boolean isAvailable() {
		return Status == 1;
	}
	@Override
	public String toString() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("CityCode", CityCode);
			jsonObject.put("CityName", CityName);
			jsonObject.put("Status", Status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
		
	}

}
