/*
 * Holds one introducer organization's account and contact details as plain string properties, each
 * read and written through a matching getter and setter with no checks or conversion.
 */
package com.pellator.traverclient.data;

public class IntroducerOrganizationInfo {
    /**
     * Every field starts as null and stays null until its setter is called; setters store the
     * given value as is, including null or empty strings.
     */
    private String Address;//[地址]
    private String PhoneNumber;//[电话]
    
    private String Contacts;//[联系人]
    private String Password;//[密码]
    private String LoginId;//[登录ID号码]
    private String ProvinceCode;//[省份Code]
    private String OrganizationName;//[组织名称]
    private String OrganizationCode;//[组织代码]
		
	public void setAddress( String val ) { Address = val; }
    public String getAddress() {return Address;}

    public void setPhoneNumber( String val ) { PhoneNumber = val; }
    public String getPhoneNumber() {return PhoneNumber;}

    public void setContacts( String val ) { Contacts = val; }
    public String getContacts() {return Contacts;}

    /**
     * The password is kept and returned as the same string it was set with.
     */
    public void setPassword( String val ) { Password = val; }
    public String getPassword() {return Password;}

    public void setLoginId( String val ) { LoginId = val; }
    public String getLoginId() {return LoginId;}  

    public void setProvinceCode( String val ) { ProvinceCode = val; }
    public String getProvinceCode() {return ProvinceCode;}
    
    public void setOrganizationName( String val ) { OrganizationName = val; }
    public String getOrganizationName() {return OrganizationName;}
    
    public void setOrganizationCode( String val ) { OrganizationCode = val; }
    public String getOrganizationCode() {return OrganizationCode;}
}
