package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A coupon parsed from server JSON; any parse error is logged and leaves the remaining fields at
 * their defaults.
 */
public class CouponInfo implements Serializable {

  private static final String tag = "CouponInfo";

  public static final int RENT_CAR_COUPON = 0;
  public static final int REGISTER_COUPON = 1;
  public static final int COMMON_COUPON = 2;
  public static final int MERCHANT_TYPE_COUPON = 3;
  public static final int MERCHANTS_COUPON = 4;
  public static final int LIMIT_CITY_COUPON = 5;
	public static final int PRODCUT_COUPON = 41;


  public String mName;
  public String mDesc;
  public double mFreeAmount;
  public double mAmount;
  public String mEffectiveEndTime;
  
  public String mEffectiveBeginTime;

  public int mCouponType;
	public String mMerchantType = "";
	public String productName = "";
	public String productCode = "";
	public boolean isExpend;
  public String mMerchantCodes;   //该券可用于哪些商品、商家
  public boolean mIsCashCoupon;
  public String mMemberCouponCode;
  public double minLimit;
  public String cityCode;
	public String belongMerchantType = "";

  



	public CouponInfo(JSONObject data) {
    if (data != null) {
      Log.e(tag, data.toString());
      try {
        mName = data.optString("couponname");
        mEffectiveEndTime = data.optString("effectiveendtime");
        // Keeps only the date part before the first space unless the value is the no-time-limit
        // marker.
        if ((mEffectiveEndTime != null && !mEffectiveEndTime.isEmpty()) && !mEffectiveEndTime.equals("不限时间")) {
          mEffectiveEndTime = mEffectiveEndTime.split(" ")[0];
				}

				mAmount = data.optDouble("couponamount", 0);  //"couponamount":10,  -- 抵用券面额
        mFreeAmount = data.optDouble("freeamount", 0);
        mDesc = data.optString("coupondes");
        mCouponType = data.optInt("coupontype");
				// Product code and name are read only for product coupons, type 41; other types
				// keep "".
				if (mCouponType == PRODCUT_COUPON) {
					productCode = data.optString("productCode");
					productName = data.optString("productName");

				}
				Log.e(tag, tag + ": productName=" + productName);
	      mMerchantType = data.optString("merchanttype");

        mMerchantCodes = data.optString("merchantcodes");
        mIsCashCoupon = data.optInt("iscashcoupon") == 1;
        mMemberCouponCode = data.optString("membercouponcode", "");   // -- 记录流水

				minLimit = data.optDouble("minLimit", 0);
				cityCode = data.optString("limitProvinceCode");
				/* append info for coupon expend when select coupon at four service type page instead of order page, begin
				 * if coupontype == 41, it is goods type coupon, belongmerchanttype means merchant type who belong this coupon;
				 * if coupontype == 4, it is served item coupon, no condition about merchant type.
				 */
				belongMerchantType = data.optString("belongMerchantType");
				// Normalised to "" so later comparisons never meet null.
				if (StringUtil.isEmpty(belongMerchantType)) {
					belongMerchantType = "";
				}
				isExpend = false;
				/* append info for coupon expend when select coupon at four service type page instead of order page, end */
      } catch (Exception e) {
        Log.e(tag, "Exception>>>" + e.getMessage());

      }
    }
  }
}
