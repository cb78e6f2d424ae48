/*
 * Plain holder of seven merchant strings: code, area address, description, URL, type, per-capita
 * spend and name, each with a getter and setter. The fields have no initial value, so every getter
 * returns null until its setter runs, and nothing here parses or checks what is stored.
 */
package com.pellator.traverclient.data;

public class HomeMerchantInfo {

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getAreaAddress() {
		return areaAddress;
	}

	public void setAreaAddress(String areaAddress) {
		this.areaAddress = areaAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMerchantUrl() {
		return merchantUrl;
	}

	public void setMerchantUrl(String merchantUrl) {
		this.merchantUrl = merchantUrl;
	}

	public String getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(String merchantType) {
		this.merchantType = merchantType;
	}

	public String getPerCapitaConsumeMoney() {
		return perCapitaConsumeMoney;
	}

	public void setPerCapitaConsumeMoney(String perCapitaConsumeMoney) {
		this.perCapitaConsumeMoney = perCapitaConsumeMoney;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	private String merchantCode;
	private String areaAddress;
	private String description;
	private String merchantUrl;
	private String merchantType;
	/**
	 * Held as text; this class does no number conversion on the spend amount.
	 */
	private String perCapitaConsumeMoney;
	private String merchantName;
}
