/*
 * Holds the display details of one merchant as a plain mutable record, with a getter and setter
 * for most fields and no logic of its own. Coordinates, distance, rebate and spend figures are
 * kept as strings, so callers must parse them themselves.
 */
package com.pellator.traverclient.data;

public class MerchantInfo {
	public static final int TYPE_HOTEL = 1;

	/**
	 * Fields initialised to "" return an empty string rather than null until set. Because they are
	 * package-private, other classes in this package can also read and write them directly,
	 * bypassing the setters.
	 */
	String MerchantName = "";
	String MerchantCode = "";
	String ShortName = "";
	String MerchantUrl = "";
	String CurrentRebate = "";
	String IsPerpetual = "";
	String ValidPeriodTime = "";
	String VipCardType = "";
	String VipCardUrl = "";
	String PerCapitaConsumeMoney = "";
	/**
	 * Latitude and longitude are held as text exactly as given to the setters, with no format or
	 * range check.
	 */
	String gpsLat = "";
	String gpsLng = "";
	String AreaAddress = "";
	String Distance = "";
	String LocationX = "";
	String LocationY = "";
	/**
	 * Score is the only float field and starts at 0.
	 */
	float Score = 0.0F;
	String PromotionCode = "";
	String Discount = "";
	/**
	 * Label and flag fields are ints that stay 0 when never set; nothing here restricts them to
	 * particular values.
	 */
	private int NewLabel;
	private int GiftLabel;
	private int DiscountLabel;
	private int FreeLabel;
	private int VoucherLabel;
	private int IsSupportReturn;
	/**
	 * The String fields from here on have no initializer, so their getters return null until a
	 * setter runs.
	 */
	private String ReturnExplanation;
	private int AppraiseCount;
	private String Tab;
	private String TitleUrl;
	private int TitlePicWidth;
	private int TitlePicHeight;
	private String Description;
	private int ExtPictureCount;
	/**
	 * TypeName, TypeCode and PhoneNumber are package-private like the fields above but, lacking an
	 * initializer, start as null.
	 */
	String TypeName;
	String TypeCode;
	String PhoneNumber;
	private String ShortType;
	private String Zone;
	/**
	 * Public with no accessors, so callers read and write these two fields directly.
	 */
	public int mSupportDiscount;
	public int mType;

	public String getZone() {
		return Zone;
	}
	/**
	 * Setters store the value as given, null included, with no trimming or validation.
	 */
	public void setZone(String val) {
		Zone = val;
	}
	public String getShortType() {
		return ShortType;
	}
	public void setShortType(String val) {
		ShortType = val;
	}
	public int getExtPictureCount() {
		return ExtPictureCount;
	}
	public void setExtPictureCount(int val) {
		ExtPictureCount = val;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String val) {
		Description = val;
	}
	public int getTitlePicHeight() {
		return TitlePicHeight;
	}
	public void setTitlePicHeight(int val) {
		TitlePicHeight = val;
	}
	public int getTitlePicWidth() {
		return TitlePicWidth;
	}
	public void setTitlePicWidth(int val) {
		TitlePicWidth = val;
	}
	public String getTitleUrl() {
		return TitleUrl;
	}
	public void setTitleUrl(String val) {
		TitleUrl = val;
	}
	public String getTab() {
		return Tab;
	}
	public void setTab(String val) {
		Tab = val;
	}
	public int getAppraiseCount() {
		return AppraiseCount;
	}
	public void setAppraiseCount(int val) {
		AppraiseCount = val;
	}

	public void setReturnExplanation(String val){
		ReturnExplanation = val;
	}
	public String getReturnExplanation(){
		return ReturnExplanation;
	}
	public int getIsSupportReturn() {
		return IsSupportReturn;
	}
	public void setIsSupportReturn(int val) {
		IsSupportReturn = val;
	}
	public int getVoucherLabel() {
		return VoucherLabel;
	}
	public void setVoucherLabel(int val) {
		VoucherLabel = val;
	}
	public int getFreeLabel() {
		return FreeLabel;
	}
	public void setFreeLabel(int val) {
		FreeLabel = val;
	}
	public int getDiscountLabel() {
		return DiscountLabel;
	}
	public void setDiscountLabel(int val) {
		DiscountLabel = val;
	}
	public int getGiftLabel() {
		return GiftLabel;
	}
	public void setGiftLabel(int val) {
		GiftLabel = val;
	}
	public int getNewLabel() {
		return NewLabel;
	}
	public void setNewLabel(int val) {
		NewLabel = val;
	}

	public String getDiscount() {
		return Discount;
	}
	public void setDiscount(String val) {
		Discount = val;
	}
	public String getPromotionCode() {
		return PromotionCode;
	}
	public void setPromotionCode(String val) {
		PromotionCode = val;
	}

	public String getTypeCode() {
		return TypeCode;
	}
	public void setTypeCode(String code) {
		this.TypeCode = code;
	}
	
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String name) {
		this.TypeName = name;
	}
	
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String number) {
		this.PhoneNumber = number;
	}
	
	public float getScore() {
		return Score;
	}
	public void setScore(float score) {
		Score = score;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getMerchantName() {
		return MerchantName;
	}
	public void setMerchantName(String merchantName) {
		MerchantName = merchantName;
	}
	public String getShortName() {
		return ShortName;
	}
	public void setShortName(String shortName) {
		ShortName = shortName;
	}
	public String getMerchantUrl() {
		return MerchantUrl;
	}
	public void setMerchantUrl(String merchantUrl) {
		MerchantUrl = merchantUrl;
	}
	public String getCurrentRebate() {
		return CurrentRebate;
	}
	public void setCurrentRebate(String currentRebate) {
		CurrentRebate = currentRebate;
	}
	public String getIsPerpetual() {
		return IsPerpetual;
	}
	public void setIsPerpetual(String isPerpetual) {
		IsPerpetual = isPerpetual;
	}
	public String getValidPeriodTime() {
		return ValidPeriodTime;
	}
	public void setValidPeriodTime(String validPeriodTime) {
		ValidPeriodTime = validPeriodTime;
	}
	public String getVipCardType() {
		return VipCardType;
	}
	public void setVipCardType(String vipCardType) {
		VipCardType = vipCardType;
	}
	public String getVipCardUrl() {
		return VipCardUrl;
	}
	public void setVipCardUrl(String vipCardUrl) {
		VipCardUrl = vipCardUrl;
	}
	public String getPerCapitaConsumeMoney() {
		return PerCapitaConsumeMoney;
	}
	public void setPerCapitaConsumeMoney(String perCapitaConsumeMoney) {
		PerCapitaConsumeMoney = perCapitaConsumeMoney;
	}
	public String getGpsLat() {
		return gpsLat;
	}
	public void setGpsLat(String lat) {
		gpsLat = lat;
	}
	public String getGpsLng() {
		return gpsLng;
	}
	public void setGpsLng(String lng) {
		gpsLng = lng;
	}
	public String getAreaAddress() {
		return AreaAddress;
	}
	public void setAreaAddress(String areaAddress) {
		AreaAddress = areaAddress;
	}
	public String getMerchantCode() {
		return MerchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		MerchantCode = merchantCode;
	}
	/**
	 * LocationX and LocationY are stored separately from gpsLat and gpsLng; nothing in this class
	 * keeps the two pairs consistent.
	 */
	public String getLocationX() {
		return LocationX;
	}
	public void setLocationX(String locationX) {
		LocationX = locationX;
	}
	public String getLocationY() {
		return LocationY;
	}
	public void setLocationY(String locationY) {
		LocationY = locationY;
	}

}
