/*
 * Carries one child merchant type's class type, name, URL and short content as four string
 * properties with plain getters and setters.
 */
package com.pellator.traverclient.data;

public class MerchantChildTypesInfo {
	/**
	 * Fields are package-private and start as empty strings, so getters return "" until a setter
	 * stores another value, null included.
	 */
	String ClassTypeChild = "";
	String TypeNameChild = "";
	String UrlChild = "";
	String SimpleContentChild = "";
	
	
	
	public String getClassTypeChild() {
		return ClassTypeChild;
	}
	public void setClassTypeChild(String classTypeChild) {
		ClassTypeChild = classTypeChild;
	}
	public String getTypeNameChild() {
		return TypeNameChild;
	}
	public void setTypeNameChild(String typeNameChild) {
		TypeNameChild = typeNameChild;
	}
	public String getUrlChild() {
		return UrlChild;
	}
	public void setUrlChild(String urlChild) {
		UrlChild = urlChild;
	}
	public String getSimpleContentChild() {
		return SimpleContentChild;
	}
	public void setSimpleContentChild(String simpleContentChild) {
		SimpleContentChild = simpleContentChild;
	}
}
