/*
 * Parses a recharge promotion from server JSON into levels, each giving a required recharge amount
 * and the gifts it earns, and finds which level a given amount reaches. The outer constructor
 * reads Level_1 to Level_N, and each Level reads Rule_1 to Rule_M as Gift objects. Invalid gifts
 * and levels without any valid gift are dropped, and the kept levels are sorted by required
 * amount. Each Level can also render its amount and its gift totals as text.
 */
package com.pellator.traverclient.data;

import android.content.Context;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeGiftRule
{

	/** 充值编码 */
	public String mRechargeCode;
	/** 充值名称 */
	public String mRechargeName;
	/** 充值描述 */
	public String mRechargeDesc;
	/** 充值优惠开始时间 */
	public String mBeginTime;
	/** 充值优惠结束时间 */
	public String mEndTime;
	
	/** 优惠等级链表，每个等级的所需充值金额依次是递增的 */
	public ArrayList<Level> mLevels;
	
	/**
	 * 用于解析服务器返回的充值优惠规则数据的构造函数
	 * @param data：规则数据，例如：{
			"RgCode": "随便什么编码",
  			"RgName": "某某充值活动",
  			"RgDesc": "某某充值活动描述",
			"LevelCount": 5,
 			"Level_1": {
				"LevelAmountValue": 200,
				"RuleCount": 2,
				"Rule_1":{"GiftType": 1, "GiftCashAmount": 50.00},
				"Rule_2":{"GiftType": 3, "GiftCouponCode":"xxxxx", "GiftCouponName": "XXXXXX", "GiftCouponAmount": 100.00}
				"Rule_3":{"GiftType": 2, "GiftCouponCode":"xxxxx", "GiftCouponName": "XXXXXX", "GiftCouponAmount": 200.00}
			},
 			"Level_2": {
				"LevelAmountValue": 1000,
				"RuleCount": 1,
				...
			}
		  }
	 * @throws JSONException
	 */
	public RechargeGiftRule(JSONObject data) throws JSONException
	{
		if (data == null)
			throw new JSONException(getClass().getName() + ": data is null!");
		
		// A missing RgCode comes back from optString as an empty string and is then tested with
		// StringUtil.isEmpty; a rejected code aborts the whole rule.
		mRechargeCode = data.optString("RgCode");
		if (StringUtil.isEmpty(mRechargeCode))
			throw new JSONException(getClass().getName() + ": RgCode is null!");
		mRechargeName = data.optString("RgName");
		mRechargeDesc = data.optString("RgDesc");
		mBeginTime = data.optString("BeginTime");
		mEndTime = data.optString("EndTime");
		
		// LevelCount defaults to 0 when absent, which yields no levels. Absent Level_i objects are
		// skipped, but a level whose amount is illegal throws from its constructor and aborts the
		// whole rule.
		int levelCount = data.optInt("LevelCount");
		mLevels = new ArrayList<RechargeGiftRule.Level>();
		ArrayList<Level> originLevels = new ArrayList<RechargeGiftRule.Level>();
		for (int i = 1; i <= levelCount; i++)
		{
			JSONObject levelData = data.optJSONObject("Level_" + i);
			if (levelData != null)
			{
				Level level = new Level(levelData);
				if (level.isValid())
				{
					level.mOriginIndex = i;
					originLevels.add(level);
				}
			}
		}
		
		// Selection sort: each pass moves the smallest remaining amount from originLevels to
		// mLevels with the next mIndex. Because the comparison is <=, ties go to the later entry;
		// for example Level_1 at 1000, Level_2 at 200 and Level_3 at 200 end as Level_3, Level_2,
		// Level_1 with mIndex 0, 1 and 2.
		int sortIndex = 0;
		for (int i = 0, validSize = originLevels.size(); i < validSize; i++)
		{
			int minIndex = -1;
			double minValue = Double.MAX_VALUE;
			for (int j = 0, leftSize = originLevels.size(); j < leftSize; j++)
			{
				double reqAmount = originLevels.get(j).mRequiredRechargeAmount;
				if (reqAmount <= minValue)
				{
					minIndex = j;
					minValue = reqAmount;
				}
			}
			
			if (minIndex >= 0 && minIndex < originLevels.size())
			{
				Level level = originLevels.get(minIndex);
				level.mIndex = sortIndex;
				mLevels.add(level);
				originLevels.remove(minIndex);
				
				sortIndex++;
			}
		}
	}
	
	/**
	 * 判断充值是否符合优惠条件，获取所满足的最优优惠等级
	 * @param rechargeCount：充值金额
	 * @return
	 */
	public Level getBestLevel(double rechargeCount)
	{
		// An empty level list or a negative amount returns null immediately.
		if (mLevels.size() == 0 || rechargeCount < 0)
			return null;
		
		// Picks the level with the largest required amount that is not above rechargeCount. With
		// levels at 200 and 1000, a recharge of 500 gets the 200 level, 1000 gets the 1000 level
		// and 150 gets null. The strict < keeps the first of equal amounts.
		int maxLevelIndex = -1;
		double maxLevelAmount = -1;
		for (int i = 0, size = mLevels.size(); i < size; i++)
		{
			Level level = mLevels.get(i);
			double reqAmount = level.mRequiredRechargeAmount;
			if (rechargeCount >= reqAmount && maxLevelAmount < reqAmount)
			{
				maxLevelAmount = reqAmount;
				maxLevelIndex = i;
			}
		}
		
		if (maxLevelIndex >= 0)
			return mLevels.get(maxLevelIndex);
		
		return null;
	}
	
	/**
	 * 充值优惠等级
	 */
	public static class Level
	{
		/** 解析服务器json数据时，从json数据中获取的原始索引 */
		public int mOriginIndex;
		
		/** 经过正规化的索引，即根据mRequiredRechargeAmount，按照升序排列后的索引 */
		public int mIndex;
		
		/** 达到该优惠等级所需充值金额 */
		public double mRequiredRechargeAmount;
		
		/** 可获得的礼券列表 */
		public ArrayList<Gift> mGifts;
		
		/**
		 * 用于解析服务器充值优惠等级数据的构造函数
		 * @param data：等级数据，例如：
		 * 		{
		 * 			"LevelAmountValue": 200,
					"RuleCount": 2,
					"Rule_1":{"GiftType": 1, "GiftCashAmount": 50.00},
					"Rule_2":{"GiftType": 3, "GiftCouponCode":"xxxxx", "GiftCouponName": "XXXXXX", "GiftCouponAmount": 100.00}
					"Rule_3":{"GiftType": 2, "GiftCouponCode":"xxxxx", "GiftCouponName": "XXXXXX", "GiftCouponAmount": 200.00}
		 * 		}
		 * @throws JSONException 
		 */
		public Level(JSONObject data) throws JSONException
		{
			if (data == null)
				throw new JSONException(getClass().getName() + ": data is null!");
			
			// optDouble returns NaN for a missing or non-numeric value, so such a level throws
			// instead of being skipped.
			mRequiredRechargeAmount = data.optDouble("LevelAmountValue");
			if (Double.isNaN(mRequiredRechargeAmount) || mRequiredRechargeAmount < 0)
				throw new JSONException(getClass().getName() + ": LevelAmountValue is illegal!");
			
			mGifts = new ArrayList<RechargeGiftRule.Gift>();
			// Rule keys run from Rule_1 to Rule_RuleCount; absent ones are skipped and gifts that
			// fail isValid are dropped, so mGifts can end up empty.
			int ruleCount = data.optInt("RuleCount");
			for (int i = 1; i <= ruleCount; i++)
			{
				JSONObject ruleJson = data.optJSONObject("Rule_" + i);
				if (ruleJson != null)
				{
					Gift gift = new Gift(ruleJson);
					if (gift.isValid())
						mGifts.add(gift);
				}
			}
		}
		
		/**
		 * 判断充值优惠等级对象是否有效
		 * @return
		 */
		public boolean isValid()
		{
			return mGifts.size() > 0 && mRequiredRechargeAmount >= 0;
		}
		
		/**
		 * 获取充值优惠描述（充值多少）
		 * @param context
		 * @return
		 */
		public String getRequiredAmountDesc(Context context)
		{
			String result = "";
			// An invalid level or a null context gives an empty string; otherwise the amount,
			// rendered by BaseActivity.getSimpleDoubleString, fills the recharge_some_amount
			// pattern through MessageFormat.
			if (isValid() && context != null)
			{
				String format = context.getString(R.string.recharge_some_amount);
				result = MessageFormat.format(format,
						BaseActivity.getSimpleDoubleString(mRequiredRechargeAmount, 0));
			}
			
			return result;
		}
		
		/**
		 * 获取此优惠等级所获取的礼物描述
		 * @return
		 */
		public String getGiftsDesc()
		{
			String result = "";
			if (!isValid())
				return result;
			
			double totalCash = 0;
			
			int voucherCount = 0;
			double totalVoucher = 0;
			String commonVoucherName = "";
			
			int couponCount = 0;
			double totalCoupon = 0;
			String commonCouponName = "";
			
			// Sums amounts by gift type: 1 into cash, 2 into vouchers, 3 into coupons; any other
			// type adds nothing.
			for (int i = 0, size = mGifts.size(); i < size; i++)
			{
				Gift gift = mGifts.get(i);
				switch (gift.mGiftType)
				{
				case 1:
					totalCash += gift.mGiftAmount;
					break;
					
				case 2:
					if (totalVoucher == 0)
						commonVoucherName = gift.mGiftName;
					else if (!commonVoucherName.equals(gift.mGiftName))
						commonVoucherName = "";
					
					totalVoucher += gift.mGiftAmount;
					voucherCount++;
					break;
					
				case 3:
					if (totalCoupon == 0)
						commonCouponName = gift.mGiftName;
					else if (!commonCouponName.equals(gift.mGiftName))
						commonCouponName = "";
					
					totalCoupon += gift.mGiftAmount;
					couponCount++;
					break;
					
				default:
					break;
				}
			}
			
			// The text starts with 送 and adds each non-zero total, joined by " + ", in the order
			// cash, voucher, coupon. For example, cash 50 and two vouchers of 100 give 送 followed
			// by 50元现金 + 200元现金券, with the numbers as getSimpleDoubleString renders them.
			String format = "送";
			boolean hasElement = false;
			if (totalCash > 0)
			{
				format += BaseActivity.getSimpleDoubleString(totalCash, 0) + "元现金";
				hasElement = true;
			}
			
			if (totalVoucher > 0)
			{
				if (hasElement)
					format += " + ";
				
				format += BaseActivity.getSimpleDoubleString(totalVoucher, 0) + "元现金券";
				hasElement = true;
			}
			
			if (totalCoupon > 0)
			{
				if (hasElement)
					format += " + ";
				
				format += BaseActivity.getSimpleDoubleString(totalCoupon, 0) + "元红包";
			}
			
			result = format;
			return result;
		}
	}
	
	/**
	 * 礼券类
	 */
	public static class Gift
	{
		/** 1：现金；2：现金券；3：优惠券 */
		public int mGiftType;
		
		/** 礼券金额 */
		public double mGiftAmount;
		
		/** 礼券编码，仅对于现金券、优惠券有效 */
		public String mGiftCode;
		
		/** 礼券名称，仅对于现金券、优惠券有效 */
		public String mGiftName;
		
		/**
		 * 用于解析服务器充值优惠的礼券规则数据的构造函数
		 * @param data：规则数据，例如：{"GiftType": 1, "GiftCashAmount": 50.00}或
		 *                          {"GiftType": 3, "GiftCouponCode":"xxxxx", "GiftCouponName": "XXXXXX", "GiftCouponAmount": 100.00}
		 * @throws JSONException
		 */
		public Gift(JSONObject data) throws JSONException
		{
			if (data == null)
				throw new JSONException(getClass().getName() + ": data is null!");
			
			mGiftType = data.optInt("GiftType");
			if (mGiftType == 1)
			{
				// Type 1 reads only GiftCashAmount and leaves the code and name null; every other
				// type reads the coupon keys. A missing amount defaults to 0, which later fails
				// isValid.
				mGiftAmount = data.optDouble("GiftCashAmount", 0);
			}
			else
			{
				mGiftCode = data.optString("GiftCouponCode");
				mGiftName = data.optString("GiftCouponName");
				mGiftAmount = data.optDouble("GiftCouponAmount", 0);
			}
		}
		
		/**
		 * 判断此礼券是否有效：礼券金额不小于0.01；对于现金券和优惠券，还需编码不为空
		 * @return
		 */
		public boolean isValid()
		{
			// The minimum of 0.01 is inclusive, and a type outside 1 to 3 is never valid.
			boolean amountOK = !(mGiftAmount < 0.01);
			boolean codeOK = (mGiftType == 2 || mGiftType == 3) ? 
					!StringUtil.isEmpty(mGiftCode) : mGiftType == 1;
			return amountOK && codeOK;
		}
		
		/**
		 * 判断是否是现金
		 * @return
		 */
		public boolean isCash()
		{
			return mGiftType == 1;
		}
		
		/**
		 * 判断是否是现金券
		 * @return
		 */
		public boolean isVoucher()
		{
			return mGiftType == 2;
		}
		
		/**
		 * 判断是否是优惠券
		 * @return
		 */
		public boolean isCoupon()
		{
			return mGiftType == 3;
		}
	}
}
