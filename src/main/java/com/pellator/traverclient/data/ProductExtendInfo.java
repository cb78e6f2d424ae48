/*
 * Holds one product's display and sale attributes as a mutable bean. Each private field has a
 * getter and setter pair, while the ticket, real-name, today-ticket and tour-price values are
 * public fields that are read and written directly. Nothing here parses or validates input: values
 * arrive through the setters and the public fields, and no field is derived from another.
 */
package com.pellator.traverclient.data;

public class ProductExtendInfo {

	/**
	 * This starts at 0, which is none of the listed codes, until setStatus is called.
	 */
	private int status; // 4:"正在卖";5:"卖完了";6:"停止卖";7:"未上线" (对实时景区无效)

	/**
	 * The fields from ProductName to HasExtendInfo start as empty strings or 0, so their getters
	 * return non-null values until a setter passes null. The fields from SystemTime onward have no
	 * initializer and read as null or 0 until they are set.
	 */
	private String ProductName = "";
	private String ProductCode = "";
	private String ShortName = "";
	private String IconUrl = "";
	private int SortOrder = 0;
	private String Notice = "";
	private String Remark = "";
	private String WebUrl = "";
	private String Price = "";
	private int HasExtendInfo = 0;
	private String SystemTime;
	private String MerchantCode;// 商家代码

	private int MerchantType;

	private String Tab; // 1：代表查看更多优惠, 2：优惠大放送,具体看枚举类型

	private String MerchantPhone;
	private String PriceUnit;
	private int ImageShowType;
	private int PayMethod;

	private int HeaderImageHeight;
	private int HeaderImageWidth;
	private String HeaderImage;
	private String PublicProductCode;
	private String ShortTitle;
	private String Feature1;
	private String Feature2;
	private String Feature3;

	private String ContentDescriptionTitle;
	private String ContentDescription;
	private String ConsumePrompt;
	// 原价
	private String OriginalPrice;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSystemTime() {
		return SystemTime;
	}

	public void setSystemTime(String val) {
		this.SystemTime = val;
	}

	public String getMerchantCode() {
		return MerchantCode;
	}

	public void setMerchantCode(String val) {
		this.MerchantCode = val;
	}

	public int getMerchantType() {
		return this.MerchantType;
	}

	public void setMerchantType(int val) {
		this.MerchantType = val;
	}

	public String getTab() {
		return Tab;
	}

	public void setTab(String val) {
		this.Tab = val;
	}

	public String getMerchantPhone() {
		return MerchantPhone;
	}

	public void setMerchantPhone(String val) {
		this.MerchantPhone = val;
	}

	public String getPriceUnit() {
		return PriceUnit;
	}

	public void setPriceUnit(String val) {
		this.PriceUnit = val;
	}

	public void setImageShowType(int val) {
		this.ImageShowType = val;
	}

	public int getImageShowType() {
		return this.ImageShowType;
	}

	public void setPayMethod(int val) {
		PayMethod = val;
	}

	public int getPayMethod() {
		return PayMethod;
	}

	public void setConsumePrompt(String val) {
		this.ConsumePrompt = val;
	}

	public String getConsumePrompt() {
		return this.ConsumePrompt;
	}

	public void setContentDescription(String val) {
		this.ContentDescription = val;
	}

	public String getContentDescription() {
		return this.ContentDescription;
	}

	public void setContentDescriptionTitle(String val) {
		this.ContentDescriptionTitle = val;
	}

	public String getContentDescriptionTitle() {
		return this.ContentDescriptionTitle;
	}

	public void setFeature3(String val) {
		this.Feature3 = val;
	}

	public String getFeature3() {
		return this.Feature3;
	}

	public void setFeature2(String val) {
		this.Feature2 = val;
	}

	public String getFeature2() {
		return this.Feature2;
	}

	public void setFeature1(String val) {
		this.Feature1 = val;
	}

	public String getFeature1() {
		return this.Feature1;
	}

	public void setShortTitle(String val) {
		this.ShortTitle = val;
	}

	public String getShortTitle() {
		return this.ShortTitle;
	}

	public void setOriginalPrice(String val) {
		this.OriginalPrice = val;
	}

	public String getOriginalPrice() {
		return this.OriginalPrice;
	}

	public int getHeaderImageHeight() {
		return HeaderImageHeight;
	}

	public void setHeaderImageHeight(int val) {
		this.HeaderImageHeight = val;
	}

	public int getHeaderImageWidth() {
		return HeaderImageWidth;
	}

	public void setHeaderImageWidth(int val) {
		this.HeaderImageWidth = val;
	}

	public String getHeaderImage() {
		return HeaderImage;
	}

	public void setHeaderImage(String val) {
		this.HeaderImage = val;
	}

	public int getHasExtendInfo() {
		return this.HasExtendInfo;
	}

	public void setHasExtendInfo(int val) {
		this.HasExtendInfo = val;
	}

	public String getPublicProductCode() {
		return this.PublicProductCode;
	}

	public void setPublicProductCode(String val) {
		this.PublicProductCode = val;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}

	public String getWebUrl() {
		return WebUrl;
	}

	public void setWebUrl(String url) {
		this.WebUrl = url;
	}

	public String getRemark() {
		return this.Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public String getNotice() {
		return this.Notice;
	}

	public void setNotice(String notice) {
		this.Notice = notice;
	}

	public int getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.SortOrder = sortOrder;
	}

	/**
	 * This is package-private rather than private and starts at 0.0f; it is changed through
	 * setScore or direct access from the same package.
	 */
	float Score = 0.0f;

	public float getScore() {
		return this.Score;
	}

	public void setScore(float score) {
		this.Score = score;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String name) {
		this.ProductName = name;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortName) {
		this.ShortName = shortName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.IconUrl = iconUrl;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		this.ProductCode = productCode;
	}

	// 是否是门票
	public boolean mIsTickets = false;

	// 实名制规则
	public int mRealNameRule = -1;
	// 是否需要实名制
	public boolean mIsRealName = false;

	/**
	 * This starts at -1, like mRealNameRule, so a value that was never assigned can be told apart
	 * from an assigned 0.
	 */
	public int mBuyTodayTicket = -1;

	// 抢购开始、结束时间，时分秒无效，如有需要使用
	private String mBuyStartDay;
	private String mBuyEndDay;

	/**
	 * Both purchase-window days are stored as the raw strings passed in. Nothing here parses them
	 * as dates or checks that the start comes before the end.
	 */
	public void setBuyStartDay(String val) {
		this.mBuyStartDay = val;
	}

	public String getBuyStartDay() {
		return mBuyStartDay;
	}

	public void setBuyEndDay(String val) {
		this.mBuyEndDay = val;
	}

	public String getBuyEndDay() {
		return mBuyEndDay;
	}

	public static final String IS_TICKETS = "istickets";
	/**
	 * This is public and has no initializer, so it is null until a caller assigns it.
	 */
	public TourPrice mTourPrice;
}
