/*
 * Serializable holder of a merchant's direct-pay offer terms: a first-time red-packet schedule,
 * discount settings, coupon-stacking flags and a coupon-use cap. It has no logic beyond getters
 * and setters. Times are kept as strings and flags as ints, both stored exactly as set; nothing
 * here compares begin and end times or checks that a flag is 0 or 1. String fields start empty,
 * except Desc, which starts null.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

public class HotelDirectPay implements Serializable {
	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public int getSupportUseCoupon() {
		return SupportUseCoupon;
	}

	public void setSupportUseCoupon(int supportUseCoupon) {
		SupportUseCoupon = supportUseCoupon;
	}
	
	public String getMerchantCode() {
		return MerchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		MerchantCode = merchantCode;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getSeqID() {
		return SeqID;
	}

	public void setSeqID(int seqID) {
		SeqID = seqID;
	}

	public String getRedBeginTime() {
		return redBeginTime;
	}

	public void setRedBeginTime(String redBeginTime) {
		this.redBeginTime = redBeginTime;
	}

	public int getIsIncrement() {
		return IsIncrement;
	}

	public void setIsIncrement(int isIncrement) {
		IsIncrement = isIncrement;
	}

	public int getLimitAmount() {
		return LimitAmount;
	}

	public void setLimitAmount(int limitAmount) {
		LimitAmount = limitAmount;
	}

	public String getRedEndTime() {
		return redEndTime;
	}

	public void setRedEndTime(String redEndTime) {
		this.redEndTime = redEndTime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getCanfirstusingwithcoupon() {
		return canfirstusingwithcoupon;
	}

	public void setCanfirstusingwithcoupon(int canfirstusingwithcoupon) {
		this.canfirstusingwithcoupon = canfirstusingwithcoupon;
	}

	public String getDiscountcode() {
		return discountcode;
	}

	public void setDiscountcode(String discountcode) {
		this.discountcode = discountcode;
	}

	public double getDiscountrate() {
		return discountrate;
	}

	public void setDiscountrate(double discountrate) {
		this.discountrate = discountrate;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public int getCanfirstandkickback() {
		return canfirstandkickback;
	}

	public void setCanfirstandkickback(int canfirstandkickback) {
		this.canfirstandkickback = canfirstandkickback;
	}

	public String getDiscounttype() {
		return discounttype;
	}

	public void setDiscounttype(String discounttype) {
		this.discounttype = discounttype;
	}

	public double getFirsttimediscount() {
		return firsttimediscount;
	}

	public void setFirsttimediscount(double firsttimediscount) {
		this.firsttimediscount = firsttimediscount;
	}

	public int getSupportFirstDiscount() {
		return supportFirstDiscount;
	}

	public void setSupportFirstDiscount(int supportFirstDiscount) {
		this.supportFirstDiscount = supportFirstDiscount;
	}

	public int getSupportdiscount() {
		return supportdiscount;
	}

	public void setSupportdiscount(int supportdiscount) {
		this.supportdiscount = supportdiscount;
	}

	//门店唯一值
	private String MerchantCode = "";
	private int Status; 	//红包状态
	private int SeqID; 		//第几次红包
	/**
	 * redBeginTime/redEndTime and begintime/endtime are two separate time pairs; no method links
	 * or orders them.
	 */
	private String redBeginTime = "";  //第一次红包开始时间 
	private int IsIncrement;   //是否支持递增
	/**
	 * A whole-number int, unlike the double amounts discountrate, firsttimediscount and
	 * MaxUsingCouponAmount.
	 */
	private int LimitAmount;
	private String redEndTime = ""; //第一次红包结束时间
	private String endtime = "";
	private int canfirstusingwithcoupon;    		//能否叠加优惠券	

	/**
	 * discountcode, discounttype and discountrate are stored independently; nothing derives the
	 * rate from the code or type.
	 */
	private String discountcode = "";
	private double discountrate;//折扣
	private String begintime = "";//优惠开始时间
	private int canfirstandkickback; //是否能立减
	private String discounttype = "";
	private double firsttimediscount;// 首次优惠金额
	
	private int supportFirstDiscount;		//是否支持首发红包
	private int supportdiscount; 	// 是否支持折扣
	/**
	 * Starts null, so getDesc returns null until set, unlike the empty-string defaults of the
	 * other String fields.
	 */
	private String Desc = null;
	/**
	 * An int flag stored separately from MaxUsingCouponAmount; setting one never changes the
	 * other.
	 */
	private int SupportUseCoupon;
	/**
	 * setMaxUsingCouponAmount stores any value, negatives included, whereas HotelRoomData's setter
	 * of the same name ignores negatives.
	 */
	private double MaxUsingCouponAmount;
	public double getMaxUsingCouponAmount() {
		return MaxUsingCouponAmount;
	}

	public void setMaxUsingCouponAmount(double maxUsingCouponAmount) {
		MaxUsingCouponAmount = maxUsingCouponAmount;
	}
}
