/*
 * Pairs a type name, empty by default, with a list of AdvertInfo. getAdvertCount returns 0 while
 * the list is null and otherwise returns its size.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class TypeInfo {

	private ArrayList<AdvertInfo> Adverts;
	private String TypeName = "";

	public ArrayList<AdvertInfo> getAdverts() {
		return Adverts;
	}

	public void setAdverts(ArrayList<AdvertInfo> val) {
		this.Adverts = val;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String val) {
		this.TypeName = val;
	}

	public int getAdvertCount() {
		return Adverts == null ? 0 : Adverts.size();
	}
}
