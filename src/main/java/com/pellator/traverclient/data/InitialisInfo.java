/*
 * Holds app-wide settings: a service phone number, the title, message and image URL texts used for
 * sharing, and a minimum vehicle remaining amount. Most fields start with built-in defaults, so a
 * getter returns usable text even if no setter has run. The three coupon share fields start as
 * null instead. Setters simply overwrite a value and validate nothing.
 */
package com.pellator.traverclient.data;

public class InitialisInfo
{
	/**
	 * Defaults to the empty string rather than null, as do the two image URL fields.
	 */
	private String ServiceTel = "";
	private String ShareAppTitle = "赶快安装“出门在外”吧";
	private String ShareAppMessage = "旅游再也不用担心被宰了，我在用“出门在外”手机APP，还可以享受各种优惠和红包哦~";
	/**
	 * This default contains %p and %n markers, and the free-order messages below contain %m. This
	 * class stores them as they are and never replaces them, so whoever shows the text must do
	 * that.
	 */
	private String SharePublicProductMessage = "%p的%n真心不错！用“出门在外”还可以享受各种优惠和红包哦~";
	private String ShareMerchantMessage = "这家店很不错哦，一起去吧！“出门在外”还可以享受各种优惠和红包哦。";
	private String ShareFreeMessage = "哈哈，用“出门在外”获得免单了，%m居然全免，将好运分享给大家。";
	private String ShareHalfFreeMessage = "哈哈，用“出门在外”获得部分免除%m元的好运气，好运分享...";
	private String ShareFreeImageUrl= "";
	private String ShareFreeTitle = "赶快恭喜我吧！";
	private String ShareAppImageUrl = "";
	
	/**
	 * Defaults to 1000 when the setter is never called; the setter accepts any double, including
	 * negative values or NaN.
	 */
	private double MinVehicleRemaningAmount = 1000;
	
	/**
	 * Unlike the fields above, these have no default, so their getters return null until they are
	 * set.
	 */
	private String shareCouponTitle;
	private String shareCouponMessage;
	private String shareCouponImageUrl;

	public void setMinVehicleRemaningAmount(double val)
	{
		MinVehicleRemaningAmount = val;
	}
	public double getMinVehicleRemaningAmount()
	{
		return MinVehicleRemaningAmount;
	}
	

	public void setShareAppImageUrl(String val)
	{
		ShareAppImageUrl = val;
	}
	
	public String getShareAppImageUrl()
	{
		return ShareAppImageUrl;
	}
	 
	public void setShareAppTitle(String val)
	{
		ShareAppTitle = val;
	}
	
	public String getShareAppTitle()
	{
		return ShareAppTitle;
	}
	
	public void setShareAppMessage(String val)
	{
		ShareAppMessage = val;
	}

	public String getShareAppMessage()
	{
		return ShareAppMessage;
	}

	public void setSharePublicProductMessage(String val)
	{
		SharePublicProductMessage = val;
	}

	public String getSharePublicProductMessage()
	{
		return SharePublicProductMessage;
	}
	
	public void setShareHalfFreeMessage(String val){
		ShareHalfFreeMessage = val;
	}
	
	public String getShareHalfFreeMessage(){
		return ShareHalfFreeMessage;
	}
	
	
	public void setShareFreeTitle(String val)
	{
		ShareFreeTitle = val;
	}
	public String getShareFreeTitle()
	{
		return ShareFreeTitle;
	}
	
	
	public void setShareFreeImageUrl(String val)
	{
		ShareFreeImageUrl = val;
	}
	 
	public String getShareFreeImageUrl()
	{
		return ShareFreeImageUrl;
	}
	
	
	public void setShareFreeMessage(String val)
	{
		ShareFreeMessage = val;
	}

	public String getShareFreeMessage()
	{
		return ShareFreeMessage;
	}

	
	public void setShareMerchantMessage(String val)
	{
		ShareMerchantMessage = val;
	}

	public String getShareMerchantMessage()
	{
		return ShareMerchantMessage;
	}
	
	
	public void setServiceTel(String tel)
	{
		ServiceTel = tel;
	}
	
	public String getServiceTel()
	{
		return ServiceTel;
	}
	public String getShareCouponTitle() {
		return shareCouponTitle;
	}
	public void setShareCouponTitle(String shareCouponTitle) {
		this.shareCouponTitle = shareCouponTitle;
	}
	public String getShareCouponMessage() {
		return shareCouponMessage;
	}
	public void setShareCouponMessage(String shareCouponMessage) {
		this.shareCouponMessage = shareCouponMessage;
	}
	public String getShareCouponImageUrl() {
		return shareCouponImageUrl;
	}
	public void setShareCouponImageUrl(String shareCouponImageUrl) {
		this.shareCouponImageUrl = shareCouponImageUrl;
	}

	
}
