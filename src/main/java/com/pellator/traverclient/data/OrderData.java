/*
 * Carries the details needed to start an order as a Serializable value: merchant and product codes
 * and names, a price and optional snap-up info. The constructor stores its unitPrice argument in
 * mUsualPrice. All fields stay public and writable.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

public class OrderData implements Serializable {
	public String mMerchantCode; // 商家code
	public String mMerchantName; // 商家名称
	// 产品编码
	public String mProductCode;
	// 产品名称
	public String mProductName;
	// 原价
	public double mUsualPrice;

	// 限抢信息
	public SnapUpInfo mSnapUpInfo;

	public OrderData(String merchantCode, String merchantName,
			String productCode, String productName, double unitPrice,
			SnapUpInfo snapUpInfo) {
		this.mMerchantCode = merchantCode;
		this.mMerchantName = merchantName;
		this.mProductCode = productCode;
		this.mProductName = productName;
		this.mUsualPrice = unitPrice;
		this.mSnapUpInfo = snapUpInfo;
	}
}
