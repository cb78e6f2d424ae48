/*
 * Model for one advert built from a server JSON object. parse passes each string it reads through
 * StringUtil.trim before storing it. mark and SortOrder are set only through their setters, and
 * SortOrder starts at 1. Code, name, icon URL and notice start as empty strings, while FontColor,
 * Type, Command, Parameter and mark stay null until parse or a setter fills them.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertInfo {
	
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public int getMerchantType() {
		return mMerchantType;
	}
	public void setMerchantType(int val) {
		mMerchantType = val;
	}	
	public String getFontColor() {
		return FontColor;
	}
	public void setFontColor(String val) {
		FontColor = val;
	}
	public int getIconHeight() {
		return IconHeight;
	}
	public void setIconHeight(int val) {
		IconHeight = val;
	}
	public int getIconWidth() {
		return IconWidth;
	}
	public void setIconWidth(int val) {
		IconWidth = val;
	}
	public String getCommand() {
		return Command;
	}

	public void setCommand(String cmd) {
		Command = cmd;
	}
	public String getParameter() {
		return Parameter;
	}

	public void setParameter(String parameter) {
		Parameter = parameter;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getAdvertName() {
		return AdvertName;
	}
	public void setAdvertName(String name) {
		AdvertName = name;
	}
	public String getAdvertCode() {
		return AdvertCode;
	}
	public void setAdvertCode(String code) {
		AdvertCode = code;
	}
	public String getNotice() {
		return Notice;
	}
	public void setNotice(String notice) {
		Notice = notice;
	}
	public int getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(int sortOrder) {
		SortOrder = sortOrder;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	

	
	/**
	 * Most keys are required: code, name, icon, notice, type, command and parameter use getString,
	 * and iconwidth and iconheight use getInt, so a missing key throws JSONException. Fields set
	 * before the failing key keep their new values. Only fontcolor and merchanttype are optional,
	 * falling back to an empty string and 0. A null argument leaves the object unchanged.
	 */
	public void parse(JSONObject data) throws JSONException {
		if(data != null) {
			setAdvertCode(StringUtil.trim(data.getString("code")));			
			setAdvertName(StringUtil.trim(data.getString("name")));
			setIconUrl(StringUtil.trim(data.getString("icon")));
			setNotice(StringUtil.trim(data.getString("notice")));
			setFontColor(StringUtil.trim(data.optString("fontcolor")));
			setType(StringUtil.trim(data.getString("type")));  
			setCommand(StringUtil.trim(data.getString("command")));   
			setParameter(StringUtil.trim(data.getString("parameter")));
			setIconWidth(data.getInt("iconwidth"));
			setIconHeight(data.getInt("iconheight"));			
			setMerchantType(data.optInt("merchanttype"));
		}
	}
	
	private String mark;
	private String AdvertName = "";
	private String AdvertCode = "";
	private String IconUrl = "";	
	private int mMerchantType;
	private int IconWidth;
	private int IconHeight;
	private String FontColor;
	private String Type;
	private String Command;
	private String Parameter;
	private int SortOrder = 1;
	private String Notice = "";

}
