/*
 * Mutable holder for one gift granted to a member. It holds the rule, merchant, province, title,
 * content, icon URL, receive details and validity. The received and expired flags are ints rather
 * than booleans. InsertTime and ReceiveTime are raw longs while ValidityTime is a string, and the
 * class converts none of them.
 */
package com.pellator.traverclient.data;

public class UserGiftInfo {
	/**
	 * SeqId is an int here, unlike the String SeqId in UserCommentInfo.
	 */
	private int SeqId;
	//权益规则编号
	private int RuleCode;
	//用户编号
	private String MemberCode;
	//赠送产品商家的省份编号
	private String ProvinceCode;
	private String MerchantCode;
	private String MerchantName;
	private String Title;
	private String GiftContent;
	private String IconUrl;
	/**
	 * Both times are kept as plain long values; the class gives them no unit and does no
	 * conversion.
	 */
	private long InsertTime;
	private long ReceiveTime;
	/**
	 * The class puts no range on this value; it stays 0 until set.
	 */
	private int IsReceived;
	private String GiftRule;
	private String ReceiveAddress;
	//领取机器码
	private String ReceiveMachineId;
	//是否过期 
	private int IsExpire;
	//有效期
	private String ValidityTime;
	
	/**
	 * IsExpire is stored as an int, like IsReceived, with no check on the value passed in.
	 */
	public void setIsExpire(int val){
		IsExpire = val;
	}
	public int getIsExpire(){
		return IsExpire;
	}
	public void setValidityTime(String val){
		ValidityTime = val;
	}
	public String getValidityTime(){
		return ValidityTime;
	}
	
	/**
	 * ReceiveMachineId and ReceiveAddress are plain strings stored as given; either stays null
	 * until set.
	 */
	public void setReceiveMachineId(String val){
		ReceiveMachineId = val;
	}
	public String getReceiveMachineId(){
		return ReceiveMachineId;
	}
	public void setReceiveAddress(String val){
		ReceiveAddress = val;
	}
	public String getReceiveAddress(){
		return ReceiveAddress;
	}
	
	public void setGiftRule(String val){
		GiftRule = val;
	}
	public String getGiftRule(){
		return GiftRule;
	}
	public void setIsReceived(int val){
		IsReceived = val;
	}
	public int getIsReceived(){
		return IsReceived;
	}
	
	public void setReceiveTime(long val){
		ReceiveTime = val;
	}
	public long getReceiveTime(){
		return ReceiveTime;
	}
	
	public void setInsertTime(long val){
		InsertTime = val;
	}
	public long getInsertTime(){
		return InsertTime;
	}
	
	public void setIconUrl(String val){
		IconUrl = val;
	}
	public String getIconUrl(){
		return IconUrl;
	}
	
	public void setGiftContent(String val){
		GiftContent = val;
	}
	public String getGiftContent(){
		return GiftContent;
	}
	
	public void setTitle(String val){
		Title = val;
	}
	public String getTitle(){
		return Title;
	}
	public void setMerchantName(String val){
		MerchantName = val;
	}
	public String getMerchantName(){
		return MerchantName;
	}
	public void setMerchantCode(String val){
		MerchantCode = val;
	}
	public String getMerchantCode(){
		return MerchantCode;
	}
	public void setProvinceCode(String val){
		ProvinceCode = val;
	}
	public String getProvinceCode(){
		return ProvinceCode;
	}
	public void setMemberCode(String val){
		MemberCode = val;
	}
	public String getMemberCode(){
		return MemberCode;
	}
	public void setRuleCode(int val){
		RuleCode = val;
	}
	public int getRuleCode(){
		return RuleCode;
	}
	public void setSeqId(int val){
		SeqId = val;
	}
	public int getSeqId(){
		return SeqId;
	}
}
