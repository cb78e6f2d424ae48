/*
 * Holds one merchant category as a mutable bean: a class type, a display name, link and icon
 * strings, short content text and a list of child categories, with plain getters and setters.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class MerchantTypeInfo {
	/**
	 * Every string field starts empty rather than null, so the getters return an empty string
	 * until a value is set.
	 */
	String ClassType = "";
	String TypeName = "";
	String Url = "";
	String SimpleContent = "";
	String menuIcon = "";
	/**
	 * Starts as an empty list, and the getter returns this same list, so callers can add children
	 * to it directly. setChildTypesInfos replaces the list, and passing null makes the getter
	 * return null.
	 */
	ArrayList<MerchantChildTypesInfo> childTypesInfos = new ArrayList<MerchantChildTypesInfo>();
	public String getClassType() {
		return ClassType;
	}
	public void setClassType(String classType) {
		this.ClassType = classType;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		this.Url = url;
	}
	
	public String getMenuIcon() {
		return menuIcon;
	}
	public void setMenuIcon(String url) {
		this.menuIcon = url;
	}

	public String getSimpleContent() {
		return SimpleContent;
	}
	public void setSimpleContent(String simpleContent) {
		this.SimpleContent = simpleContent;
	}
	public ArrayList<MerchantChildTypesInfo> getChildTypesInfos() {
		return childTypesInfos;
	}
	public void setChildTypesInfos(
			ArrayList<MerchantChildTypesInfo> childTypesInfos) {
		this.childTypesInfos = childTypesInfos;
	}
	String ContentLink = "";
	
	public String getContentLink() {
		return ContentLink;
	}
	public void setContentLink(String contentLink) {
		ContentLink = contentLink;
	}

	
}
