/*
 * Mutable holder for one consumption record from a merchant: merchant and member codes, two money
 * amounts, an appraisal state, the order code and the last time. Values are stored as given, with
 * no checks.
 */
package com.pellator.traverclient.data;

public class WaitAppraiseInfo {
	/**
	 * MerchantCode and MerchantName start as empty strings rather than null, unlike the other
	 * string fields.
	 */
	private String MerchantCode = ""; // 商户编号
	private String MerchantName = ""; // 商户名称
	private int SeqId; // 序号标识
	private String MemberCode;// String 会员编号
	/**
	 * Both money amounts are strings, so any arithmetic on them needs a parse by the caller.
	 */
	private String RealTotalMoney;// String 实付金额
	private String TradeTotalMeoney;// String 原始金额
	/**
	 * The appraisal state is an int and stays 0 until set.
	 */
	private int Appraised;// 即时评价状态
	private String ConsumptionCode;// String 订单编号
	private String LastTime;// String 最后消费时间
	 
	public WaitAppraiseInfo(){
		
	}
	public void setLastTime(String val){
		LastTime = val;
	}
	
	public String getLastTime(){
		return LastTime;
	}
	public void setRealTotalMoney(String val){
		RealTotalMoney = val;
	}
	
	public String getRealTotalMoney(){
		return RealTotalMoney;
	}
	
	public void setTradeTotalMeoney(String val){
		TradeTotalMeoney = val;
	}
	
	public String getTradeTotalMeoney(){
		return TradeTotalMeoney;
	}
	
	public void setAppraised(int val){
		Appraised = val;
	}
	
	public int getAppraised(){
		return Appraised;
	}
	public void setConsumptionCode(String val){
		ConsumptionCode = val;
	}
	
	public String getConsumptionCode(){
		return ConsumptionCode;
	}
	public void setMemberCode(String val){
		MemberCode = val;
	}
	
	public String getMemberCode(){
		return MemberCode;
	}
	
	public void setMerchantCode(String val){
		MerchantCode = val;
	}
	
	public String getMerchantCode(){
		return MerchantCode;
	}
	
	public void setMerchantName(String val){
		MerchantName = val;
	}
	
	public String getMerchantName(){
		return MerchantName;
	}
	
	public void setSeqId(int val){
		SeqId = val;
	}
	
	public int getSeqId(){
		return SeqId;
	}
}
