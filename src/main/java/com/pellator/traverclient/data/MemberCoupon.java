/*
 * Models a coupon held by a member, plus the state a selection screen tracks while applying it.
 * parseVoucher builds an instance from a JSON object. The selection fields (selected flag, using
 * amount, max using amount, expand flag) start at defaults and are set afterwards. The amount
 * setters clamp negatives to zero, and isSplited compares the amount in use with the free amount
 * to tell whether a selected coupon is only partly used.
 */
package com.pellator.traverclient.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCoupon {
	private String MemberCouponCode;//[优惠劵ID]
	private int SeqId;//序列号
	private String MemberCode;//[会员ID]
    private String OrderCode;//[订单ID]
    private int   CouponType;//[优惠劵类型]
    private String CouponName;//[优惠劵名称]
    private String CouponDes;//[优惠劵描述]
    private double CouponAmount;//[优惠劵金额]
    private double UsedAmount;      //使用面额
    private int   IsUsedOneTime;//[IsUsedOneTime]
    private long   GetTime;//[获取时间]
    private String EffectiveBeginTime;//[生效日期]
    private String EffectiveEndTime;//[失效日期]
    
    /**
     * Selection state is not read from JSON and starts unselected with nothing in use.
     */
    private boolean IsSelected = false;
    private double mUsingAmount = 0.00f;
    private double mFreeAmount;
    private double MaxUsingAmount;
    private int   Status;//[Status]
    private int   IsUsed;//[IsUsed]
    private boolean mIsCashCoupon = false;
    public void setIsCashCoupon(boolean val ) {mIsCashCoupon = val;}
    public boolean getIsCashCoupon() {return mIsCashCoupon;}
    private boolean isExpand = false;
    
    private String mMerchantCodes;
    public String getMerchantCodes() { return mMerchantCodes;}
    
    private int mMerchantType;//商家类型
    public int getMerchantType() { return mMerchantType;}
    
    public void setMerchantCodes(String val) {mMerchantCodes = val;}
    public void setMerchantType(int val) {mMerchantType = val;}
    
    /**
     * True only when the coupon is selected and the using amount is below the free amount. For
     * example, selected with free 50.0 and using 30.0 gives true, while using 50.0 or not being
     * selected gives false.
     */
    public boolean isSplited()
    {
    	if( IsSelected && mUsingAmount < mFreeAmount )
    		return true;
    	else 
    		return false;
    }
    public double getUsingAmount() {return mUsingAmount;}
    /**
     * Negative input is stored as 0.0, so setUsingAmount(-5.0) leaves the using amount at 0.0; the
     * max using and free amount setters clamp the same way.
     */
    public void setUsingAmount(double val) { mUsingAmount = val>=0.0?val:0.0;}
    
    public double getMaxUsingAmount() { return MaxUsingAmount;}
    public void setMaxUsingAmount( double val ) { MaxUsingAmount = val>=0.0?val:0.0;}
    
    public boolean getIsSelected() { return IsSelected;}
    public void setIsSelected( boolean val ) { IsSelected = val;}
    
    public String getIconUrl() { return IconUrl;}
    public void setIconUrl( String val ) { IconUrl = val;}
    private String IconUrl;
    
    public double getFreeAmount() { return mFreeAmount;}
    public void setFreeAmount( double val ) { mFreeAmount = val>=0.0?val:0.0;}
    
    public int getStatus() { return Status;}
    public void setStatus( int val ) { Status = val;}
    
    public int getIsUsed() { return IsUsed;}
    public void setIsUsed( int val ) { IsUsed = val;}
    
    public int getSeqId() { return SeqId;}
    public void setSeqId( int val ) { SeqId = val;}
    
	public String getMemberCouponCode() {return MemberCouponCode;}
	public void setMemberCouponCode( String val ) { MemberCouponCode = val;}
	
	public String getMemberCode() { return MemberCode;}
	public void setMemberCode( String val ) { MemberCode = val;}
	
	public String getOrderCode() { return OrderCode;}
	public void setOrderCode( String val ) { OrderCode = val;}
	
	public int getCouponType() {return CouponType;}
	public void setCouponType( int val ) { CouponType = val;}
	
	public String getCouponName() {return CouponName;}
	public void setCouponName( String val ) { CouponName = val;}
	
	public String getCouponDes() {return CouponDes;}
	public void setCouponDes( String val ) { CouponDes = val;}
	
	public double getCouponAmount() {return CouponAmount;}
	public void setCouponAmount( double val ) { CouponAmount = val;}
	
	public double getUsedAmount() {return UsedAmount;}
	public void setUsedAmount( double val ) { UsedAmount = val;}
	
	public int getIsUsedOneTime() {return IsUsedOneTime;}
	public void setIsUsedOneTime( int val ) { IsUsedOneTime = val;}
	
	public long getGetTime() {return GetTime;}
	public void setGetTime( long val ) { GetTime = val;}
	
	public String getEffectiveBeginTime() {return EffectiveBeginTime;}
	public void setEffectiveBeginTime( String val ) { EffectiveBeginTime = val;}
	
	public String getEffectiveEndTime() { return EffectiveEndTime;}
	public void setEffectiveEndTime( String val ) { EffectiveEndTime = val;}
    
	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	
	/**
	 * Requires a non-null object with a membercouponcode string; a null argument or a missing code
	 * throws JSONException. Other keys are optional: missing amounts become 0.0, missing texts the
	 * empty string, missing ints 0, and isusedonetime defaults to 1.
	 */
	public static MemberCoupon parseVoucher( JSONObject json ) throws JSONException
	{
		if( null == json )
			throw new JSONException("MemberCoupon: json is null");
		
		MemberCoupon o = new MemberCoupon();
		o.setMemberCouponCode(json.getString("membercouponcode"));
		o.setCouponAmount(json.optDouble("couponamount", 0.0));
		// Goes through setFreeAmount, so a negative freeamount in the JSON is stored as 0.0.
		o.setFreeAmount(json.optDouble("freeamount", 0.0));
		o.setCouponName(json.optString("couponname"));
		o.setCouponDes(json.optString("coupondes"));
		o.setEffectiveBeginTime(json.optString("effectivebegintime"));
		o.setEffectiveEndTime(json.optString("effectiveendtime"));
		o.setIsUsedOneTime(json.optInt("isusedonetime", 1));
		o.setIconUrl(json.optString("iconurl"));
		o.setCouponType(json.optInt("coupontype"));
		o.setMerchantType(json.optInt("merchanttype"));
		o.setMerchantCodes(json.optString("merchantcodes"));
		// Only an iscashcoupon value of 1 marks a cash coupon; 0, any other number or a missing
		// key gives false.
		o.setIsCashCoupon(json.optInt("iscashcoupon")==1);
		// SeqId, MemberCode, OrderCode, UsedAmount, GetTime, Status, IsUsed and MaxUsingAmount are
		// not read from JSON and keep their defaults.
		return o;
	}
}
