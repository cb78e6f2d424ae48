/*
 * Models a tiered rental discount with up to five levels, each pairing a minimum number of days
 * with a rate below 1. parse builds the rule from JSON and returns null for any malformed rule.
 * getBestDiscountInfo picks the lowest rate whose day threshold is met. canUseDiscount and
 * canUseCoupon use that pick to decide whether other offers may be combined with it.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.util.Utility;

import java.io.Serializable;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日租折扣策略Bean
 * 
 * 
 */
public class DailyRentDiscountRule implements Serializable{
	/**
	 * Number of levels, read from keys "fullTime1"/"fullDiscount1" through
	 * "fullTime5"/"fullDiscount5".
	 */
	private final static int MAX_LEVEL = 5;
	private String mMerchantCode;
	private String mProductCode;
	public String mDiscountCode;
	private boolean mCanUsingWithDiscount;
	private boolean  mCanUsingWithCoupon;
	public DiscountInfo[] mDiscountInfo;
	public TreeMap<Integer, Double> mDiscountTreeMap;
	

	/**
	 * 日租限时折扣规则
	 * @param ruleJson json数据
	 * @return
	 */
	public static DailyRentDiscountRule parse(JSONObject ruleJson) {
		if (ruleJson == null) {
			return null;
		}
		DailyRentDiscountRule discountRule = new DailyRentDiscountRule();
		try {
			// These five keys are required. A missing key throws JSONException, which the catch
			// below turns into a null result.
			discountRule.mMerchantCode = ruleJson.getString("merchantCode");
			discountRule.mProductCode = ruleJson.getString("productCode");
			discountRule.mDiscountCode = ruleJson.getString("discountCode");
			// Only the value 1 counts as true, and any other number gives false.
			int canUsingWithDiscount = Utility.convertInt(ruleJson.get("canUsingWithDiscount"));	// 是否可以与其它优惠策略一起使用
			discountRule.mCanUsingWithDiscount = canUsingWithDiscount == 1;
			int canUsingWithCoupon = Utility.convertInt(ruleJson.get("canUsingWithCoupon"));	// 是否可以与优惠码一起使用
			discountRule.mCanUsingWithCoupon = canUsingWithCoupon == 1;
			discountRule.mDiscountInfo = new DiscountInfo[MAX_LEVEL];
			discountRule.mDiscountTreeMap = new TreeMap<Integer, Double>();
			int invalidDiscountLevelCount = 0;
			for (int i = 0; i < MAX_LEVEL; i++) {
				int fullTime = Utility.convertInt(ruleJson.opt("fullTime" + (i+1)));
				double fullDiscount = Utility.convertDouble(ruleJson.opt("fullDiscount" + (i+1)));
				// A level is skipped unless its day count is positive and its rate lies strictly
				// between 0 and 1. For example, a rate of 1 (no discount) is skipped, and that
				// level's array slot stays null.
				if (fullTime <= 0 || fullDiscount <= 0 || fullDiscount >= 1) {
					invalidDiscountLevelCount++;
					continue;
				}
				discountRule.mDiscountInfo[i] = new DiscountInfo(fullTime, fullDiscount);
				discountRule.mDiscountTreeMap.put(fullTime, fullDiscount);
			}
			if (invalidDiscountLevelCount == MAX_LEVEL) { // 都为无效数据
				return null;
			}
			// The map being smaller than the valid-level count means two levels shared a day count
			// and one overwrote the other. For example, fullTime1=3 and fullTime2=3 give 2 valid
			// levels but a map size of 1, so the rule is rejected.
			if (discountRule.mDiscountTreeMap.size() < MAX_LEVEL - invalidDiscountLevelCount) {
				return null;
			}
			
			// 天数越多折扣率须越低，否则视为无效规则
			double prevDiscount = 1;
			// TreeMap iterates in ascending day order, so each rate must be strictly below the
			// previous one. For example, 3→0.9 then 7→0.8 passes, while 3→0.9 then 7→0.95 is
			// rejected.
			for (Integer key : discountRule.mDiscountTreeMap.keySet()) {
				double val = discountRule.mDiscountTreeMap.get(key);
				if (!(val < prevDiscount)) {
					return null;
				}
				prevDiscount = val;
			}
			
			return discountRule;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("DailyRentDiscountRule.parse()", e.getMessage());
			return null;
		}
		
	}
	
	/**
	 * 商户是否符合规则
	 * @param merchantCode 商户编号
	 * @return
	 */
	public boolean isMerchantMatch(String merchantCode) {
		if (mMerchantCode != null) {
			return mMerchantCode.equals(merchantCode);
		} else {
			return false;
		}
	}
	
	/**
	 * 产品是否符合规则
	 * @param productCode 产品编号
	 * @return
	 */
	public boolean isProductMatch(String productCode) {
		if (mProductCode != null) {
			return mProductCode.equals(productCode);
		} else {
			return false;
		}
	}
	
	/**
	 * 根据天数获取折扣率
	 * @param daySum 天数
	 * @return
	 * @deprecated 
	 */
	@Deprecated
	public double getBestDiscountRate(int daySum) {
		DiscountInfo discountInfo = getBestDiscountInfo(daySum);
		// 1 stands for the full price when no level applies.
		return discountInfo != null ? discountInfo.mFullDiscount : 1;
	}
	
	/**
	 * 根据天数获取折扣信息
	 * @param daySum 天数
	 * @return 折扣信息，如果没有匹配在 daySum 参数条件下的折扣，则返回 null
	 */
	public DiscountInfo getBestDiscountInfo(int daySum) {
		// Returns null when no level array exists or daySum is not positive.
		if (mDiscountInfo == null || mDiscountInfo.length != MAX_LEVEL || daySum <= 0) {
			return null;
		}
		int maxIndex = -1;
		double maxDiscountRate = 1;
		for (int i=0; i < MAX_LEVEL; i++) {
			if (mDiscountInfo[i] == null) {
				continue;
			}
			if (mDiscountInfo[i].mFullTime <= 0) {
				continue;
			}
			// Among the levels whose threshold is at most daySum, keeps the lowest rate. For
			// example, with 3→0.9 and 7→0.8, daySum 5 gives the 0.9 level, daySum 10 gives the 0.8
			// level, and daySum 2 gives null.
			if (mDiscountInfo[i].mFullTime <= daySum 
					&& mDiscountInfo[i].mFullDiscount > 0 
					&& mDiscountInfo[i].mFullDiscount < maxDiscountRate) {
				maxIndex = i;
				maxDiscountRate = mDiscountInfo[i].mFullDiscount;
			}
		}
		
		return maxIndex >= 0 ? mDiscountInfo[maxIndex] : null;
	}
	
	/**
	 * 判断根据天数推算的折扣是否可以叠加
	 * @param daySum 天数
	 * @return 如果可以叠加或没有匹配的折扣，则返回 true；否则返回 false。
	 */
	public boolean canUseDiscount(int daySum) {
		// True when stacking is allowed, or when no level applies to daySum so there is nothing to
		// stack with.
		return mCanUsingWithDiscount 
				|| getBestDiscountInfo(daySum) == null;
	}
	
	/**
	 * 判断根据天数推算的优惠券是否可以叠加
	 * @param daySum 天数
	 * @return 如果可以叠加或没有匹配的折扣，则返回 true；否则返回 false。
	 */
	public boolean canUseCoupon(int daySum) {
		return mCanUsingWithCoupon
				|| getBestDiscountInfo(daySum) == null;
	}
	
	
	/**
	 * 日租折扣详细规则
	 */
	public static class DiscountInfo implements Serializable {
		/** 第几天 */
		public int mFullTime;
		/** 折扣率（相对原值）,如 0.95 为 95 折 */
		public double mFullDiscount;
		
		/**
		 * Out-of-range arguments leave the field at its default of 0. parse only passes values
		 * already inside these ranges.
		 */
		public DiscountInfo(int fullTime, double fullDiscount) {
			if (fullTime >= 1) {
				mFullTime = fullTime;
			}
			if (fullDiscount > 0 && fullDiscount < 1) {
				mFullDiscount = fullDiscount;
			}
		}
	}
}
