/*
 * Builds the JSON request body and route name for paying a car order. The mIsRentOrder flag picks
 * one of two shapes: a rent payment with coupon lines, or a new immediate order with car, branch
 * and insurance fields. Callers fill the public fields first, then call getParam, which strips the
 * order code prefix via getSimpleOrderCode and computes the amount due via getFinalNeedPay.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class CarOrderGenarateData implements Serializable {
	
	public boolean mIsRentOrder;
	public String mCityCode;
	public String mCarName;  // car name
	public String mCarCode;
	public String mCityCarTypeCode;
	public String mGetCarBranchCode;
	public String mOrderTime;
	public double mRentAmount;
	public double mNeedPay;
	
	public String mMemberCode;
	public String mOrderCode;
	
	public boolean mBuyInsurance;

	public List<String> mCouponCodes;
	public List<String> mCouponAmounts;
	
	public double mCouponAmount;
	public int mCouponCount;

	public CarOrderGenarateData() {		
	}
	
	/**
	 * The route and the body shape from getParam both switch on mIsRentOrder, so they match only
	 * if the flag is not changed between the two calls.
	 */
	public String getRoute() {
		return mIsRentOrder ? "ORD_VehicleActualOrderPay" : "ORD_GenarateVehicleImmediatelyOrder";
	}
	
	/**
	 * Every numeric value is sent as a string. If a put throws, the error is logged and the body
	 * built so far is still returned.
	 */
	public String getParam(int payType, double balance) {
		JSONObject result = new JSONObject();
		try {
			result.put("CityCode", mCityCode);
			
			result.put("MemberCode", mMemberCode);
	    	
		    	// common info
		    	result.put("PayType", payType+"");
		    	result.put("OrderCode", getSimpleOrderCode());
		    	final double needPay = getFinalNeedPay(balance);	    	
		    	result.put("NeedPay", needPay+"");
			
			if (mIsRentOrder) {
				result.put("PayAmount", mRentAmount+"");

				result.put("CouponAmount", mCouponAmount+"");
				result.put("CouponCount", mCouponCount+"");
				if (mCouponCount > 0) {
					// Coupon keys are numbered from 1, and each pass reads both lists, so each
					// list needs at least mCouponCount items; otherwise the exception is caught
					// below and the body ends at that coupon.
					for (int i=1; i<=mCouponCount; i++) {
						result.put("Coupon_Code_"+i, mCouponCodes.get(i-1));
						result.put("Coupon_Amount_"+i, mCouponAmounts.get(i-1));
					}
				}
				
			} else {
				result.put("CarCode", mCarCode);
		    	result.put("CityCarTypeCode", mCityCarTypeCode);
		    	result.put("Deposit", mRentAmount+"");   
		    	
		    	result.put("GetCarBranchCode", mGetCarBranchCode);
		    	result.put("BackCarBranchCode", mGetCarBranchCode);    // same as get car branch code
		    	
		    	result.put("OrderTime", mOrderTime);
		    	
		    	result.put("BuyInsurance", mBuyInsurance ? "1" : "0");   
			}
			
		} catch (Exception e) {
			Log.e("getSimpleParam", e.getMessage());
		}
		
		return result.toString();
	}
	
	/**
	 * Strips a leading RENT or DEPOSIT marker before sending. For example, RENT123 gives 123 and
	 * DEPOSIT45 gives 45, other codes are kept, and a code StringUtil.isEmpty reports as empty
	 * becomes an empty string.
	 */
	public String getSimpleOrderCode()
	{
		String strOrderCode =mOrderCode;
		if (StringUtil.isEmpty(strOrderCode))
		{
			strOrderCode="";
		}
		else if(strOrderCode.startsWith("RENT"))
		{
			strOrderCode=strOrderCode.substring(4);   //去掉前面“RENT”这4个字符,传给服务器
		}
		else if (strOrderCode.startsWith("DEPOSIT"))
		{
			strOrderCode=strOrderCode.substring(7);//去掉前面“DEPOSIT”这7个字符,传给服务器
		}
		return strOrderCode;
	}
	
	/**
	 * Subtracts the balance only when the amount due exceeds it. For example, rent 100, coupon 20
	 * and balance 30 give 50, while a balance of 100 leaves 80.
	 */
	public double getFinalNeedPay(double balance) {
		double needPay = mIsRentOrder ? (mRentAmount - mCouponAmount) : mNeedPay;
		if (needPay > balance) {
			needPay -= balance;
		}
		
		return needPay;
	}
}
