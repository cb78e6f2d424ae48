/*
 * Describes a merchant coupon built directly from a JSON object with camelCase keys, with every
 * value exposed as a public field. It implements Serializable, so its fields can go through Java
 * serialization. The constants give names to coupon type numbers 0 to 4.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MerchantCouponInfo implements Serializable{

	////////////////优惠券类型////////////
	public static final int RENT_CAR_COUPON = 0;//租车优惠券
	public static final int REGISTER_COUPON = 1;//注册赠送优惠券
	public static final int COMMON_COUPON = 2;//通用优惠券
	public static final int MERCHANT_TYPE_COUPON = 3;//商家类型优惠券
	public static final int MERCHANTS_COUPON = 4;//商家优惠券
	
	public String mName;//优惠券名字
	public String mEffectiveBeginTime;//生效时间
	public String mEffectiveEndTime;//失效时间
	public double mAmount;//金额
	public double minLimit;//最低使用限额
	public String mDesc;//描述
	public int mCouponType;//优惠券类型
	public String mMerchantType;//商家类型
	public String mMerchantCodes;//商家编码
	public boolean mIsCashCoupon;
	public double mFreeAmount;//免费金额
	
	public String mMemberCouponCode;//[优惠劵ID]
	public String couponKindDesc;//种类描述
	public String getTime;//[获取时间]
	public String sendEndTime;//[发放截止时间]
	public String provideMerchantCode;//[提供商家ID]
	public String productCode;//[产品Code]
	public String productName;//[产品名称]
   
    public boolean isExpend;
    public boolean isChoose;
    public boolean isCanUse;
    /**
     * A null argument leaves every field at its Java default except mMerchantType, which is set to
     * the empty string first. With an object, missing keys give the empty string, 0.0 or 0.
     */
    public MerchantCouponInfo(JSONObject json)
    {
    	mMerchantType = "";
    	if( null != json )
    	{
    		mName= json.optString("couponName");
    		mEffectiveBeginTime= json.optString("effectiveBeginTime");
    		mEffectiveEndTime= json.optString("effectiveEndTime");
    		mAmount= json.optDouble("couponAmount", 0.0f);
    		minLimit= json.optDouble("minLimit", 0.0f);
    		mFreeAmount =  json.optDouble("freeAmount", 0.0f);
    		mDesc= json.optString("couponDes");
    		mCouponType= json.optInt("couponType");
    		// Product code and name are read only for coupon type 41; for any other type they stay
    		// null.
    		if(mCouponType==41)
    		{
    			productCode= json.optString("productCode");
    			productName= json.optString("productName");
    		}
    		mMerchantType= json.optString("merchantType");
    		mMerchantCodes= json.optString("merchantCodes");
    		// Only an isCashCoupon value of 1 sets the flag.
    		mIsCashCoupon = json.optInt("isCashCoupon")==1;
    		mMemberCouponCode=json.optString("memberCouponCode", "");
    		couponKindDesc= json.optString("couponKindDesc","");
    		getTime=json.optString("getTime","");
    		sendEndTime=json.optString("sendEndTime","");
    		provideMerchantCode=json.optString("provideMerchantCode","");
    		
    		// Sets the three view flags to false, which is already their Java default.
    		isExpend=false;
    		isChoose=false;
    		isCanUse=false;
    	}
    }
}
