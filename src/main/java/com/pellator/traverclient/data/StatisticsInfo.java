/*
 * Plain holder for one visit record with no logic: each getter returns what the matching setter
 * stored, strings start as "" and stayTime as 0.
 */
package com.pellator.traverclient.data;

import android.content.Context;

/**
 * 一次商家/产品页面的访问：页面、商家码、产品码和停留时间（计时器的次数），
 * 页面关闭后以 CMD_MemberAccessRecord 上报
 */
public class StatisticsInfo {

	/**
	 * The Context reference is stored as given, so the record points at that page object itself.
	 */
	private Context context;			// 访问的页面
	private String merchantCode = "";	// 商家码
	private String productCode = "";	// 产品码
	private int stayTime;				// 停留时间

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getStayTime() {
		return stayTime;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}
}
