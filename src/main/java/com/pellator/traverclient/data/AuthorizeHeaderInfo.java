/*
 * Plain holder for an authorization list header: current and filter organization codes, a count
 * stored as text, and the organization list. Setters store references as given, so the list is
 * shared with the caller, and no field has a default.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class AuthorizeHeaderInfo {
	
	public void setCurrentOrgCode(String val) {
		CurrentOrgCode = val;
	}

	public String getCurrentOrgCode() {
		return CurrentOrgCode;
	}

	public void setFilterCode(String val) {
		FilterCode = val;
	}

	public String getFilterCode() {
		return FilterCode;
	}

	public void setOrgInfos(ArrayList<IntroducerOrganizationInfo> val) {
		OrgInfos = val;
	}

	public ArrayList<IntroducerOrganizationInfo> getOrgInfos() {
		return OrgInfos;
	}

	public void setAuthorizeCount(String val) {
		AuthorizeCount = val;
	}

	public String getAuthorizeCount() {
		return AuthorizeCount;
	}

	private String CurrentOrgCode;
	private String FilterCode;
	private ArrayList<IntroducerOrganizationInfo> OrgInfos;
	private String AuthorizeCount;
		
}
