/*
 * Introducer record read from JSON with opt calls, so missing keys give empty strings and 0 for
 * the profit sum. A null object leaves every field null or 0.
 */
package com.pellator.traverclient.data;

import org.json.JSONObject;

public class AgentIntroducerInfo {
	
	public String memberCode;
	public String phone;
	public String otherName;
	public double sumconfirmprofits;
	private int status;
	
	public AgentIntroducerInfo(JSONObject data) {
		if (data != null) {
			memberCode = data.optString("memberCode");			
			phone = data.optString("phone");
			otherName = data.optString("otherName");
			sumconfirmprofits = data.optDouble("sumconfirmprofits", 0);
		}
	}	
	
}
