/*
 * Parses one coupon from JSON into public fields and adds three list-row flags that are not read
 * from JSON. The type constants 0 to 4 name coupon kinds, and couponType selects whether
 * product-specific fields are read. Amounts default to 0 and most strings to "", so a sparse
 * object still yields a usable coupon.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PlatCouponInfo implements Serializable {

	public final static int RENT_CAR_COUPON = 0; // 购买租车买单产品赠送的优惠券
	public final static int REGISTER_COUPON = 1; // 注册赠送的优惠券
	public final static int COMMON_COUPON = 2; // 平台赠送的优惠券
	public final static int MERCHANT_TYPE_COUPON = 3; // 商户类型优惠券，当发布／修改该类型优惠券
																						// 所有该商户类型的商家将自动领取优惠券
	public final static int MERCHANTS_COUPON = 4; // 商户优惠券，需自行领取
	/**
	 * This is read with optInt, so a missing couponType gives 0, the same value as
	 * RENT_CAR_COUPON.
	 */
	public int mCouponType; // 优惠券类型

	public String productCode; // 可以使用的产品编码，多个使用,分隔。
	public String productName; // 可以使用的产品名称

	public String mName; // 优惠券名称(代金券)
	public String mDesc; // 优惠券描述(注册优惠券)
	// 优惠金额
	public double mAmount;
	// 满多少可用
	public double minLimit;
	// 满多少免费
	public double mFreeAmount;

	// 优惠券有效使用期限内
	public String mEffectiveBeginTime; // 开始时间
	public String mEffectiveEndTime; // 结束时间

	// 优惠券对应的会员code
	public String mMemberCouponCode;

	// 商户类型，多个使用“,”连接
	public String mMerchantType;
	// 商户编码，多个使用“,”连接
	public String mMerchantCodes;

	public String couponKindDesc; // 优惠券种类：如果是全平台则：全平台 现金券,否则是返现
																// 非现金券
	public boolean mIsCashCoupon; // 是否是现金券。false：非现金券,true:现金券
	public String getTime; // 如果是非现金券为优惠券的领取时间
	public String sendEndTime; // 如果是非现金券为优惠券的失效时间
	public String provideMerchantCode; // 提供优惠券的商家编码，如果是全平台优惠券，则为空值

	// 表格记录类
	// 是否已展开
	public boolean isExpend;
	// 是否已选中
	public boolean isChoose;
	// 是否可使用
	// 未满足满减，显示为淡色
	// 不属于该产品可使用的优惠券，显示为淡色
	public boolean isCanUse;

	/**
	 * For a null argument every field keeps its Java default except mMerchantType, which is set to
	 * "" first. For a non-null object, a missing merchantType also yields "" through optString.
	 */
	public PlatCouponInfo(JSONObject jsonObject) {
		this.mMerchantType = "";

		if (jsonObject != null) {
			mName = jsonObject.optString("couponName");
			mEffectiveBeginTime = jsonObject.optString("effectiveBeginTime");
			mEffectiveEndTime = jsonObject.optString("effectiveEndTime");
			// 优惠金额
			mAmount = jsonObject.optDouble("couponAmount", 0);
			// 满多少可用
			minLimit = jsonObject.optDouble("minLimit", 0);
			// 满多少免费
			mFreeAmount = jsonObject.optDouble("freeAmount", 0);
			mDesc = jsonObject.optString("couponDes");
			mCouponType = jsonObject.optInt("couponType");

			// Product code and name are read only when couponType equals 41; for every other type
			// they stay null.
			if (mCouponType == 41) {
				// 代金券
				productCode = jsonObject.optString("productCode");
				productName = jsonObject.optString("productName");
			}

			// 商户
			mMerchantType = jsonObject.optString("merchantType");
			// 商户编码，多个使用“,”连接
			mMerchantCodes = jsonObject.optString("merchantCodes");

			// 是否是现金券,1:现金券，0：非现金券
			mIsCashCoupon = jsonObject.optInt("isCashCoupon") == 1;
			// These reads pass an explicit "" fallback, so the fields are empty strings rather
			// than null whenever the key is missing.
			mMemberCouponCode = jsonObject.optString("memberCouponCode", "");
			
			couponKindDesc = jsonObject.optString("couponKindDesc", "");
			getTime = jsonObject.optString("getTime", "");
			sendEndTime = jsonObject.optString("sendEndTime", "");
			provideMerchantCode = jsonObject.optString("provideMerchantCode", "");

			// 是否已展开
			isExpend = false;
			// 是否已选中
			isChoose = false;
			// 是否可使用 
			isCanUse = false;
		}
	}
}
