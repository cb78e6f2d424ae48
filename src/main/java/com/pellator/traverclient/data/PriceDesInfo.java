/*
 * Holds one price-description row: a name, a value, and top and bottom gap sizes. Strings start
 * empty and gaps start at 0, so an unset row reads as blank rather than null.
 */
package com.pellator.traverclient.data;

public class PriceDesInfo {
	String PriceDesName = "";
	String PriceDesValue = "";
	int TopGap = 0;
	int BottomGap = 0;

	public int getBottomGap() {
		return BottomGap;
	}

	public void setBottomGap(int val) {
		this.BottomGap = val;
	}

	public int getTopGap() {
		return TopGap;
	}

	public void setTopGap(int val) {
		this.TopGap = val;
	}

	public String getPriceDesName() {
		return PriceDesName;
	}

	public void setPriceDesName(String val) {
		this.PriceDesName = val;
	}

	public String getPriceDesValue() {
		return PriceDesValue;
	}

	public void setPriceDesValue(String val) {
		this.PriceDesValue = val;
	}

}
