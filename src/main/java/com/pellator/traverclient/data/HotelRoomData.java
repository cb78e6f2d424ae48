/*
 * Describes one room type for booking: names, bed type, prices, sale flags, image lists, a coupon
 * cap and cashback scores, plus an optional flash-sale record. Most fields are set one by one
 * through setters. parse fills only the cashback scores, from a "Base" object, and the sale
 * record, from an "Event" object. clearSnapUpInfoIfNotValid later drops that record when it cannot
 * be booked for the given stay dates, so it only has an effect after parse has set a record.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotelRoomData implements Serializable {

	/**
	 * These public fields (mFavorite through mDayPrices) have no accessors, and no method here
	 * reads or writes them; mDayPrices stays null until a caller assigns a map.
	 */
	public boolean mFavorite;
	
	public int mMaxRoomNumber;
	
	public String mArea;
	public String mBreakfast;
	
	public Map<String, Double> mDayPrices;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	//房型id
	private String roomtype = "";
	//房型名称
	private String name = "";
	//床类型
	private String bedType = "";
	/**
	 * All three lists start null, so their getters return null rather than an empty list until
	 * set; setListP is the setter for getListProperty.
	 */
	private List<HotelRoomProperty> mListProperty = null;
	private List<HotelRoomCoupon> listC = null;
	private List<HotelRoomImage> listImage = null;
	
	private String productdesc = "";   //产品描述
	private String image = "";		//房型图片地址
	//房型关联的产品
	//当前房型的产品码
	private String productcode = "";
	/**
	 * No method here computes one price from another; all three are 0 until set.
	 */
	private double NormalPrice = 0;		//原价
	private double FinalPrice = 0;      //折扣价
	private double WeekendPrice = 0;    //周末价
	
	/**
	 * Exposed through isIsSale and setIsSale; IsAverage follows the same pattern.
	 */
	private boolean IsSale = false;   //是否在售
	private boolean IsAverage = false;//是否是均价
	private int SupportSendCoupon;    //是否支持发放优惠券
	private int supportgift;
	private String content = "";
	private String time = "";
	private String title = "";
	//图片对应的控件的宽高
	private int width ;
	/**
	 * Read and written through getHeith and setHeith; both sizes default to 0.
	 */
	private int heith ;
	/**此房型是否支持返现 0为不支持，1为支持*/
	private int ispayback;
	
	
	public int getSupportSendCoupon() {
		return SupportSendCoupon;
	}

	public void setSupportSendCoupon(int supportSendCoupon) {
		SupportSendCoupon = supportSendCoupon;
	}

	/**
	 * The status accessors sit near the top of the class; the value is 0 until setStatus runs.
	 */
	private int status = 0;
	
	public String getRoomtype() {
		return roomtype;
	}

	public void setRoomtype(String roomtype) {
		this.roomtype = roomtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public int getIspayback() {
		return ispayback;
	}

	public void setIspayback(int ispayback) {
		this.ispayback = ispayback;
	}

	public String getBedType() {
		return bedType;
	}

	public void setBedType(String bedType) {
		this.bedType = bedType;
	}
	
	public String getProductdesc() {
		return productdesc;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}
	
	
	
	public int getSupportgift() {
		return supportgift;
	}

	public void setSupportgift(int supportgift) {
		this.supportgift = supportgift;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProductcode() {
		return productcode;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}
	
	public double getNormalPrice() {
		return NormalPrice;
	}

	public void setNormalPrice(double normalPrice) {
		NormalPrice = normalPrice;
	}

	public double getFinalPrice() {
		return FinalPrice;
	}

	public void setFinalPrice(double finalPrice) {
		FinalPrice = finalPrice;
	}

	public double getWeekendPrice() {
		return WeekendPrice;
	}

	public void setWeekendPrice(double weekendPrice) {
		WeekendPrice = weekendPrice;
	}

	public boolean isIsSale() {
		return IsSale;
	}

	public void setIsSale(boolean isSale) {
		IsSale = isSale;
	}

	public boolean isIsAverage() {
		return IsAverage;
	}

	public void setIsAverage(boolean isAverage) {
		IsAverage = isAverage;
	}
	

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeith() {
		return heith;
	}

	public void setHeith(int heith) {
		this.heith = heith;
	}
	
	public List<HotelRoomProperty> getListProperty() {
		return mListProperty;
	}

	public void setListP(List<HotelRoomProperty> listP) {
		this.mListProperty = listP;
	}
	
	public List<HotelRoomCoupon> getListCoupons() {
		return listC;
	}

	public void setListCoupons(List<HotelRoomCoupon> listC) {
		this.listC = listC;
	}
	
	public List<HotelRoomImage> getListImage() {
		return listImage;
	}

	public void setListImage(List<HotelRoomImage> listImage) {
		this.listImage = listImage;
	}
	
	
    /** 一个房间间可用组合券最大抵用金额 */
	private double mMaxUsingCouponAmount = 0;
	
	/** 设置一个房间间可用组合券最大抵用金额 */
	public void setMaxUsingCouponAmount(double value) {
		// A negative value is ignored and the previous cap kept. Example: setting 30 and then -5
		// leaves 30.
		if (value < 0) {
			return;
		}
		mMaxUsingCouponAmount = value;
	}
	
	/** 获取一个房间间可用组合券最大抵用金额 */
	public double getMaxUsingCouponAmount() {
		return mMaxUsingCouponAmount;
	}
	
	/** 普通返现 */
	public int NormalFeedbackScore = 0;
	
	/** 分享获得返现 */
	public int IntroducerFeedbackScore = 0;
	
	/** 秒杀信息 */
	public SnapUpInfo mSnapUpInfo;
	
	/** 秒杀公告 */
	public String mSeckillInstruction;
	
   
	/** 根据 JSON 数据更新房间信息 */
	public void parse(JSONObject data) {
		
		// Null input leaves every field untouched.
		if (data == null) {
			return;
		}
		
		// A missing Base keeps both scores at their earlier values. A present Base with a missing
		// key sets that score to 0, since optInt defaults to 0.
		JSONObject baseJson = data.optJSONObject("Base");
		if (baseJson != null) {
			NormalFeedbackScore = baseJson.optInt("normalFeedbackScore");
			IntroducerFeedbackScore = baseJson.optInt("introducerFeedbackScore");
		}
		
		// A present Event replaces mSnapUpInfo with a new object. Without Event, both mSnapUpInfo
		// and mSeckillInstruction keep their earlier values, so a sale record from a previous
		// parse stays in place.
		JSONObject eventJson = data.optJSONObject("Event");
		if (eventJson != null) {
			mSnapUpInfo = new SnapUpInfo(eventJson);
			// Kept in its own field, so it stays set after clearSnapUpInfoIfNotValid nulls
			// mSnapUpInfo.
			mSeckillInstruction = mSnapUpInfo.SeckillInstruction;
		}
	}
	
	/** 如果秒杀信息无法预订，则清除本地的秒杀信息 */
	public void clearSnapUpInfoIfNotValid(String checkInDate, String checkOutDate) {
		
		// Without a sale record there is nothing to check.
		if (mSnapUpInfo == null) {
			return;
		}
		
		// Any one failing check drops the record: the record itself is not valid, or the check-in
		// date or the check-out date is not orderable. Both dates are checked with the same false
		// argument.
		if (!mSnapUpInfo.isValid() 
			|| !mSnapUpInfo.isOrderable(checkInDate, false)
			|| !mSnapUpInfo.isOrderable(checkOutDate, false)) {
			// Only the record reference is cleared; mSeckillInstruction and the cashback scores
			// are left as they are.
			mSnapUpInfo = null;
		}
	}
	
	
	
}
