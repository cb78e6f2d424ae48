/*
 * Plain holder that groups a MerchantNewDiscountRule with a list of platform coupon infos and a
 * list of merchant coupon infos.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class DiscoutCouponRule {
	
	
	
	
	public MerchantNewDiscountRule getDiscountRule() {
		return discountRule;
	}


	public void setDiscountRule(MerchantNewDiscountRule discountRule) {
		this.discountRule = discountRule;
	}


	public ArrayList<PlatCouponInfo> getPlatCouponInfos() {
		return platCouponInfos;
	}


	public void setPlatCouponInfos(ArrayList<PlatCouponInfo> platCouponInfos) {
		this.platCouponInfos = platCouponInfos;
	}


	public ArrayList<MerchantCouponInfo> getMerchantCouponInfos() {
		return merchantCouponInfos;
	}


	public void setMerchantCouponInfos(
			ArrayList<MerchantCouponInfo> merchantCouponInfos) {
		this.merchantCouponInfos = merchantCouponInfos;
	}


	/**
	 * Fields are package-private and null until set. The getters return the stored references
	 * themselves.
	 */
	MerchantNewDiscountRule discountRule;

	ArrayList<PlatCouponInfo> platCouponInfos;

	ArrayList<MerchantCouponInfo> merchantCouponInfos;
}
