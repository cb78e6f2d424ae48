/*
 * Describes how one merchant delivers: pickup-in-store and home-delivery flags stored as "1"/"0"
 * strings, a delivery range, and the merchant code. Every field starts as an empty string, so the
 * getters return "" rather than null before any setter runs.
 */
package com.pellator.traverclient.bean;

import java.io.Serializable;

public class MerchantDeliverWay implements Serializable {
	private String isdelivershop = ""; //是否提供到店自提服务（1：是 0：否）
	private String issend = ""; //是否送货上门（1：是 0：否）
	private String sendrange = ""; //到货范围
	private String merchantCode = ""; //商家Code
	public String getIsdelivershop() {
		return isdelivershop;
	}
	public void setIsdelivershop(String isdelivershop) {
		this.isdelivershop = isdelivershop;
	}
	public String getIssend() {
		return issend;
	}
	public void setIssend(String issend) {
		this.issend = issend;
	}
	public String getSendrange() {
		return sendrange;
	}
	public void setSendrange(String sendrange) {
		this.sendrange = sendrange;
	}
	public String getMerchantCode() {
		return merchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}
}
