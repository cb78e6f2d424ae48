/*
 * Parses a merchant's direct-pay rule into coupon settings, and passes the discount part to
 * MerchantDiscountRule.parse. Every call first resets the coupon fields to no coupon, no limit and
 * no stacking. Missing data, unsupported direct pay and failures therefore all leave those
 * defaults in place.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import org.json.JSONObject;

/**
 * 商家特惠支付
 * 
 * 
 */
public class DirectPayRule extends MerchantDiscountRule {

	public static final String tag = "DirectPayRule";
	
	/** 是否支持优惠券 */
	public boolean mSupportUseCoupon;
	/** 限额 */
	public double mLimitAmount; 
	/** 最大使用优惠券金额 */
	public double mMaxUsingCouponAmount;
	/** 是否可叠加 */
	public boolean mIsCouponIncrement;
	
	@Override
	public void parse(JSONObject ruleJson) {
		Log.e(tag, "ruleJson>>"+ruleJson);
		// The reset runs before the null check so that a null or rejected rule does not keep
		// values from an earlier parse.
		reset();
		if (ruleJson == null)
			return;
		
		JSONObject jsonObj = null;
		// Only SupportDirectPay equal to 1 continues. Otherwise the coupon fields stay at their
		// defaults and the superclass parse is not called.
		boolean supportDirectPay = (ruleJson.optInt("SupportDirectPay") == 1);
		
		if (!supportDirectPay) {
			return;
		}
		
		try {
			// 解析使用优惠券规则
			jsonObj = ruleJson.optJSONObject("UseCoupon");
			if (jsonObj != null) {
				mSupportUseCoupon = (jsonObj.optInt("SupportUseCoupon") == 1);
				if (mSupportUseCoupon) {
					jsonObj = jsonObj.optJSONObject("CouponRule");
					if (jsonObj != null) {
						// A missing LimitAmount means no limit (Double.MAX_VALUE). If
						// SupportUseCoupon is 1 but CouponRule is absent, coupons stay enabled
						// with a max coupon amount of 0.
						mLimitAmount = jsonObj.optDouble("LimitAmount", Double.MAX_VALUE);
						mMaxUsingCouponAmount = jsonObj.optDouble("MaxUsingCouponAmount", 0);
						// A NaN or negative value turns coupon use off and zeroes both amounts.
						if (Double.isNaN(mLimitAmount) || mLimitAmount < 0
								|| Double.isNaN(mMaxUsingCouponAmount) || mMaxUsingCouponAmount < 0) { // 如果无效数
							mLimitAmount = 0;
							mMaxUsingCouponAmount = 0;
							mSupportUseCoupon = false;
						} else {
							// The coupon cap never exceeds the limit. For example, LimitAmount 50
							// with MaxUsingCouponAmount 80 gives 50.
							if (mMaxUsingCouponAmount > mLimitAmount) {
								mMaxUsingCouponAmount = mLimitAmount;
							}
							mIsCouponIncrement = (jsonObj.optInt("IsIncrement") == 1);
						}
					}
				}
			}
			
			// 解析折扣
			jsonObj = ruleJson.optJSONObject("Discount");
			if (jsonObj != null) {
				// The "discountcontent" object is passed to the superclass parse, which may
				// receive null when that key is absent.
				super.parse(jsonObj.optJSONObject("discountcontent"));
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
			// Only the coupon fields are reset here. Anything the superclass parse already set
			// stays as it was.
			reset();
		}
	}
	
	private void reset() {
		mSupportUseCoupon = false;
		mLimitAmount = Double.MAX_VALUE;
		mMaxUsingCouponAmount = 0;
		mIsCouponIncrement = false;
		
	}
	

}
