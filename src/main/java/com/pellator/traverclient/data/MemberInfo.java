/*
 * Holds the signed-in member's profile and session as one mutable object: account name and
 * password, login flag and reply message, identity codes, introducer and agent flags, and contact
 * details. Most string fields start as the empty string rather than null, so their getters give a
 * value before any data arrives. isLogined combines the explicit flag with the stored password.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;

public class MemberInfo {
	private boolean IsLogined = false;
	/**
	 * Backs getLoginId and setLoginId; no accessor uses this field's own name.
	 */
	private String mUserAccout = "";
	private String mPassword = "";
	private String LoginedRspMsg = "";
	private String GiftCount = "";
	private String MemberCode = "";//[会员ID]
	private String OtherName = "";//[昵称]
	private String Phone = "";//[电话号码]
	private String PostalAddress = "";//[联系地址]
	private String XingMing = "";//[姓名]
	private String PellaTorVipCredit = "";
	private String Email = "";
	private String IconUrl = "";
	private String Session = "";//session
	private String IntroducerCode = "";//[推荐人ID]
	private int IsIntroducer;//[是否为自由推荐人]
	private int TotalConsumeCount;
	/**
	 * These encoded codes, the vehicle account amount and the int and boolean flags have no
	 * initializer, so they are null, 0 or false until set, unlike the empty-string fields above.
	 */
	private String IntroducerCodeEncode;//[推荐人ID]
	private String MemberCodeEncode;//[会员ID]
	private String VehicleAccountAmount;
	public String getVehicleAccountAmount() { return VehicleAccountAmount;}
	public void setVehicleAccountAmount( String val ) { VehicleAccountAmount = val;}
	
	/**
	 * Kept as an int; this class gives no meaning to particular values.
	 */
	private int IsDefaultPswd;//密码是默认的
	private boolean IsAgents;//是否为商家代理
	public boolean getIsAgents() { return IsAgents;}
	public void setIsAgents( boolean val ) { IsAgents = val;}
	
	private boolean IsPriceView;//是否允许查看价格
	public boolean getIsPriceView() { return IsPriceView;}
	public void setIsPriceView( boolean val ) { IsPriceView = val;}
	
	private boolean IsSecondaryIntroducer;//是否为二级推荐人
	public boolean getIsSecondaryIntroducer() { return IsSecondaryIntroducer;}
	public void setIsSecondaryIntroducer( boolean val ) { IsSecondaryIntroducer = val;}
	
	private boolean IsMainIntroducer;//是否为主推荐人
	public boolean getIsMainIntroducer() { return IsMainIntroducer;}
	public void setIsMainIntroducer( boolean val ) { IsMainIntroducer = val;}
	
	
	public String getIntroducerCodeEncode() { return IntroducerCodeEncode;}
	public void setIntroducerCodeEncode( String val ) { IntroducerCodeEncode = val;}
	
	public String getMemberCodeEncode() { return MemberCodeEncode;}
	public void setMemberCodeEncode( String val ) { MemberCodeEncode = val;}
	
	public void setIsDefaultPswd( int val ) { IsDefaultPswd = val; }
	public int getIsDefaultPswd( ) { return IsDefaultPswd; }
	
	public int getTotalConsumeCount() { return TotalConsumeCount;}
	public void setTotalConsumeCount( int val ) { TotalConsumeCount = val;}
	
	public int getIsIntroducer() { return IsIntroducer; }
	public void setIsIntroducer( int val ) { IsIntroducer = val;}
	
	public String getIntroducerCode() { return IntroducerCode;}
	public void setIntroducerCode( String val ) { IntroducerCode = val;}
	
	public String getSession() { return Session; }
	public void setSession( String ch ) { Session = ch; }
	
	public String getIconUrl() { return IconUrl; }
	public void setIconUrl( String ch ) { IconUrl = ch; }
	
	public String getGiftCount() { return GiftCount; }
	public void setGiftCount( String ch ) { GiftCount = ch; }
	
	public String getMemberCode() { return MemberCode; }
	public void setMemberCode( String ch ) { MemberCode = ch; }
	
	public String getPellaTorVipCredit() { return PellaTorVipCredit; }
	public void setPellaTorVipCredit( String ch ) { PellaTorVipCredit = ch; }
	
	/**
	 * Reports logged in when the flag was set to true or when StringUtil.isEmpty says the stored
	 * password is not empty. A member with a saved password therefore counts as logged in even
	 * after setIsLogined(false). The leading false has no effect on the result.
	 */
	public boolean isLogined() { 	return false || IsLogined || !StringUtil.isEmpty( mPassword ); }
	public void setIsLogined( boolean val ) { IsLogined = val; }
	
	public String getLoginedRspMsg() { return LoginedRspMsg; }
	public void setLoginedRspMsg( String ch ) { LoginedRspMsg = ch; }
	
	public String getOtherName() { return OtherName; }
	public void setOtherName( String ch ) { OtherName = ch; }
	
	public String getPhone() { return Phone; }
	public void setPhone( String ch ) { Phone = ch; }
	
	public String getPostalAddress() { return PostalAddress; }
	public void setPostalAddress( String ch ) { PostalAddress = ch; }
	
	public String getXingMing() { return XingMing; }
	public void setXingMing( String ch ) { XingMing = ch; }
	
	public String getLoginId()
	{
		return mUserAccout;
	}
	/**
	 * Any string, including null, is stored as the account name; nothing trims or checks it.
	 */
	public void setLoginId( String loingId )
	{
		mUserAccout = loingId;
	}
	
	public String getPassword()
	{
		return mPassword;
	}
	/**
	 * Setting the password here also changes isLogined: a non-empty value makes it return true.
	 */
	public void setmPassword( String pwd )
	{
		mPassword = pwd;
	}
	
	public String getEmail()
	{
		return Email;
	}
	public void setEmail( String email )
	{
		
		Email = email;
	}
}
