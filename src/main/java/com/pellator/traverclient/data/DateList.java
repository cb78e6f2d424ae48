/*
 * Mutable holder for a single int date item, with a getter and a setter.
 */
package com.pellator.traverclient.data;

public class DateList {
	private int dateItem;

	public int getDateItem() {
		return dateItem;
	}

	public void setDateItem(int dateItem) {
		this.dateItem = dateItem;
	}
	
	
}
