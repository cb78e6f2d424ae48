/*
 * Turns a daily car-rental product response into public fields that screens can read. Product
 * details come from the required "Base" section, and totals and per-day prices come from the
 * required "Price" section. The optional "DailyDiscount", "DailyAmount" and "Event" sections fill
 * in the discount rule, the night and insurance fees, and the snap-up info. The same instance can
 * be parsed more than once. The day-price map is cleared each time, but fields from a missing
 * optional section keep the values of the earlier parse. After parsing, clearSnapUpInfoIfNotValid
 * can be called with the rental start and end dates to drop snap-up info that does not fit them.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆日租产品详细信息数据结构相关
 * 
 * 
 */
public class DailyProductInfo implements Serializable {
	
	/** 最多购买数量 */
	public int mMaxInventoryNumber;
	
	/** 总价格（在无折扣、无优惠券,不含优惠券等条件下的总价） */
	public double mTotalAmount;
	
	/** 优惠（折扣）之后的总价格（在无优惠券等条件下的总价，优惠之后的总价） */
	public double mTotalAfterDiscountAmount;

	/** 产品Code */
	public String mProductCode;
	
	/** 产品名称 */
	public String mProductName;
	
	/** 产信息 */
	public String mProductDesc;
	
	/** 日租：一天最多租借小时数*/
	public int mHoursLimitByDay;
	
	/** 日租：最大可用优惠券金额*/
	public double mMaxUsingCouponAmount;
	
	/** 日租：一天的价格 */
	public double mFullDayPrice;
	
	/** 日租：半天的价格 */
	public double mHalfDayPrice;

	/** 最终价格：已含全局价格调整、优惠策略折扣等,不含优惠码、优惠券，优惠券不保证可用*/
	public double mFinalPrice;
	
	/** 最终价格：已含全局价格调整、优惠策略折扣等,不含优惠码、优惠券，优惠券不保证可用*/
	public double mFinalAfterDiscountPrice;
	
	/** 门市价（原价），高于折后价时划线显示 */
	public double mGeneralPrice;
	
	/** 每天的折扣价 */
	public HashMap<String, Double> mDailyPrices;
	
	/** 日租：限时促销规则	 */
	public DailyRentDiscountRule mDailyRentDiscountRule;
	
	/** 日租：晚夜取车费用  **/
	public double mNightGetCarAmount = 0;
	
	/** 日租：晚夜还车费用  **/
	public double mNightReturnCarAmount = 0;
	
	/** 日租：服务费 **/
	public double mServiceAmount = 0;
	
	/** 日租：基本保险 **/
	public double mBaseInsurance = 0;
	
	/** 日租：三者保险限额 **/
	public double mThirdInsurance = 0;
	
	/** 日租：晚夜时间段开始时间（包括此分钟） **/
	public String mNightBeginTime = null;
	
	/** 日租：晚夜时间段结束时间（包括此分钟） **/
	public String mNightEndTime = null;
	
	/** 日租：客户已经接受免费其他服务天数 **/
	public int mHowManyDaysFreeService = 0;
	
	
	/**
	 * Read from "DailyAmount" through Utility.convertBoolean, and stays false when that section is
	 * absent.
	 */
	public boolean mIsBaseInsuranceRequired = false;
	
	public boolean mIsThirdInsuranceRequired = false;
	
	
	
	
	/** 三者保险说明  **/
	public String thirdInsuranceQuotaDesc;
	
	
	
	/**
	 * Both scores come from optInt on "Base", so a missing key gives 0.
	 */
	public int mNormalFeedbackScore;	//普通分享码中提成
	public int mIntroducerFeedbackScore;//带有介绍人邀请码分享中可提成
	
	/** 抢购信息 */
	public SnapUpInfo mSnapUpInfo;
	
	/**
	 * 解析json数据
	 * @param json
	 * @throws JSONException 
	 */
	public void parse(JSONObject json) throws JSONException {
		// A null argument leaves every field as it was, including values from an earlier parse.
		if (json == null) {
			return;
		}
		
		// getJSONObject throws JSONException when "Base" or "Price" is missing or not an object,
		// so both sections are required and the method throws before any field changes.
		JSONObject productBaseJson = json.getJSONObject("Base");
		JSONObject priceJson = json.getJSONObject("Price");
		
		mMaxInventoryNumber = Utility.convertInt(productBaseJson.opt("MaxInventoryNumber"));	// 该商品的最大订单数限制
		
		// 总价
		mTotalAmount = Utility.convertDouble(priceJson.opt("TotalPrice"));
		// 折扣后总价
		mTotalAfterDiscountAmount =  Utility.convertDouble(priceJson.opt("TotalAfterDiscountPrice"));
		
		// getString throws when ProductCode or ProductName is missing, but by then the inventory
		// and total fields have already been overwritten. "Notice" uses optString, so it is not
		// required.
		mProductCode = StringUtil.trim(productBaseJson.getString("ProductCode"));	// 产品编码
		mProductName = StringUtil.trim(productBaseJson.getString("ProductName"));	// 产品名称
		mProductDesc = StringUtil.trim(productBaseJson.optString("Notice"));		// 产品注意事项
		
		mHoursLimitByDay = Utility.convertInt(productBaseJson.opt("HoursLimitByDay"));
		mMaxUsingCouponAmount = Utility.convertDouble(productBaseJson.opt("MaxUsingCouponAmount"));
		mFullDayPrice = Utility.convertDouble(productBaseJson.opt("Price"));
		mHalfDayPrice = Utility.convertDouble(productBaseJson.opt("HalfDayPrice"));
		
		mFinalPrice = Utility.convertDouble(priceJson.opt("FinalPrice"));
		mFinalAfterDiscountPrice  = Utility.convertDouble(priceJson.opt("FinalAfterDiscountPrice"));
		
		// The existing map is reused and cleared so that dates from an earlier parse do not
		// remain.
		if (mDailyPrices == null) {
			mDailyPrices = new HashMap<String, Double>();
		} else {
			mDailyPrices.clear();
		}
		
		// Entries are read as "DayPrice_1" through "DayPrice_N", where N is DayCount (0 when
		// missing, so the loop is skipped). For example, DayCount 2 maps the "Date" of DayPrice_1
		// and DayPrice_2 to each one's FinalPrice, and a repeated date keeps the later price.
		// "DaysPrice" and each "DayPrice_i" must be present whenever DayCount is positive.
		int dayCount = priceJson.optInt("DayCount");
		JSONObject daysPriceJson = priceJson.optJSONObject("DaysPrice");
		for (int i = 1; i <= dayCount ; i++) {
			JSONObject dayJson = daysPriceJson.optJSONObject("DayPrice_"+i);
			String time = dayJson.optString("Date");
			double finalPrice = Utility.convertDouble(dayJson.opt("FinalPrice"));
			mDailyPrices.put(time, finalPrice);
		}
		
		// DailyRentDiscountRule.parse returns null for a missing or rejected rule, so
		// mDailyRentDiscountRule can be null after this step.
		JSONObject ruleJson = json.optJSONObject("DailyDiscount");
		JSONObject discountJson;
		if (ruleJson != null) {
			discountJson = ruleJson.optJSONObject("discount");
			mDailyRentDiscountRule = DailyRentDiscountRule.parse(discountJson);
		}
		
		// Fee amounts default to 0 through optDouble, and the night times and insurance
		// description become "" through optString when their keys are missing.
		ruleJson = json.optJSONObject("DailyAmount");
		if(ruleJson!=null){
			mNightBeginTime = ruleJson.optString("NightBeginTime");
			mNightEndTime = ruleJson.optString("NightEndTime");
			thirdInsuranceQuotaDesc = ruleJson.optString("ThirdInsuranceQuotaDesc");
			mNightGetCarAmount = ruleJson.optDouble("NightGetCarAmount", 0);
			mNightReturnCarAmount = ruleJson.optDouble("NightReturnCarAmount", 0);
			mServiceAmount = ruleJson.optDouble("ServiceAmount", 0);
			mHowManyDaysFreeService = ruleJson.optInt("HowManyDaysFreeService");
			mBaseInsurance = ruleJson.optDouble("BaseInsurance", 0);
			mThirdInsurance = ruleJson.optDouble("ThirdInsurance", 0);
			mIsBaseInsuranceRequired = Utility.convertBoolean(ruleJson.opt("IsBaseInsuranceRequired"));
			mIsThirdInsuranceRequired = Utility.convertBoolean(ruleJson.opt("IsThirdInsuranceRequired"));
		}
		
		// A present "Event" always replaces mSnapUpInfo with a new SnapUpInfo built from that
		// object.
		ruleJson = json.optJSONObject("Event");
		if (ruleJson != null){
			mSnapUpInfo = new SnapUpInfo(ruleJson);
		}
		
		if(productBaseJson!=null){
			mNormalFeedbackScore = productBaseJson.optInt("normalFeedbackScore");//分享提成
			mIntroducerFeedbackScore = productBaseJson.optInt("introducerFeedbackScore");//带有介绍人邀请码分享可提成
		}
		
	}
	
	/**
	 * 清除不合规则的抢购信息
	 * @param startDate 日租开始时间
	 * @param endDate 日租结束时间
	 */
	public void clearSnapUpInfoIfNotValid(String startDate, String endDate) {
		// The snap-up info is dropped when it is invalid in itself, or when either the start date
		// or the end date is not orderable under it.
		if (mSnapUpInfo != null) {
			if (!mSnapUpInfo.isValid() 
					|| !mSnapUpInfo.isOrderable(startDate, false)
					|| !mSnapUpInfo.isOrderable(endDate, false)) {
				mSnapUpInfo = null;
			}
		}
	}
	
}
