/*
 * Plain holder for one authorization entry that links an introducer code to an organization code
 * and name, with a sequence id and begin and end times. The times are kept as strings in whatever
 * format the caller supplies. Nothing here parses or checks them, and every field stays null until
 * its setter runs.
 */
package com.pellator.traverclient.data;

public class AuthorizeInfo {
		
	public void setOrganizationName(String val) {
		this.OrganizationName = val;
	}

	public String getOrganizationName() {
		return OrganizationName;
	}

	public void setEndTime(String val) {
		this.EndTime = val;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setBeginTime(String val) {
		this.BeginTime = val;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setOrganizationCode(String val) {
		this.OrganizationCode = val;
	}

	public String getOrganizationCode() {
		return OrganizationCode;
	}

	
	public void setIntroducerCode(String val) {
		this.IntroducerCode = val;
	}

	public String getIntroducerCode() {
		return IntroducerCode;
	}		
	
	public void setSeqId(String val) {
		this.SeqId = val;
	}

	public String getSeqId() {
		return SeqId;
	}
	
	
	private String IntroducerCode;
	private String OrganizationCode;
	private String BeginTime;
	private String EndTime;
	private String OrganizationName;
	private String SeqId;
		
}
