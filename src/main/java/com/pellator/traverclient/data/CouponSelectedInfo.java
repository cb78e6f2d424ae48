/*
 * Holds one coupon index string and top and bottom gap sizes behind plain getters and setters;
 * until set, they are an empty string and zero.
 */
package com.pellator.traverclient.data;

// 选择界面优惠券和底部的layout尺寸(包括选择折扣/活动/正常券)
public class CouponSelectedInfo {
	String MaxCoupon = "";  //index
	int TopGap = 0;
	int BottomGap = 0;
	
	public int getBottomGap() {
		return BottomGap;
	}
	public void setBottomGap(int bottomGap) {
		this.BottomGap = bottomGap;
	}
	public int getTopGap() {
		return TopGap;
	}
	public void setTopGap(int topGap) {
		this.TopGap = topGap;
	}
	public String getMaxCoupon() {
		return MaxCoupon;
	}
	public void setMaxCoupon(String maxCoupon) {
		this.MaxCoupon = maxCoupon;
	}
}
