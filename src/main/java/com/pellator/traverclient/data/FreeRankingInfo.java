/*
 * Plain holder of three strings (title, value and merchant name), each starting empty rather than
 * null and changed only through its setter.
 */
package com.pellator.traverclient.data;

public class FreeRankingInfo {
	public String getMerchantName() {
		return MerchantName;
	}
	public void setMerchantName(String merchantName) {
		MerchantName = merchantName;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	private String  Title = "";    		//头名叫什么
	private String  Value = "";    		//多少月返
	private String  MerchantName = "";  //酒店叫什么
}
