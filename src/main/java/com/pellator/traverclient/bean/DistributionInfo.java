/*
 * Holds delivery options: an int discount value, two money amounts kept as strings, and a list of
 * shops. The nested DeliverShop class is Serializable as well, because Java serialization of the
 * outer object also writes the list and every shop in it.
 */
package com.pellator.traverclient.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DistributionInfo implements Serializable {
	private int discountinfo;
	/**
	 * Kept as text, so callers must parse this value before doing arithmetic with it.
	 */
	private String maxusingcouponamount; // 最多使用券金额
	private String membervehamount; //车辆金额
	/**
	 * Null until setDeliverShopList runs; the setter keeps the caller's list object itself, so
	 * later changes to that list show up here.
	 */
	private ArrayList<DeliverShop> deliverShopList;

	public int getDiscountinfo() {
		return discountinfo;
	}
	public void setDiscountinfo(int discountinfo) {
		this.discountinfo = discountinfo;
	}
	public String getMembervehamount() {
		return membervehamount;
	}
	public void setMembervehamount(String membervehamount) {
		this.membervehamount = membervehamount;
	}
	public ArrayList<DeliverShop> getDeliverShopList() {
		return deliverShopList;
	}
	public void setDeliverShopList(ArrayList<DeliverShop> deliverShopList) {
		this.deliverShopList = deliverShopList;
	}
	public String getMaxusingcouponamount() {
		return maxusingcouponamount;
	}
	public void setMaxusingcouponamount(String maxusingcouponamount) {
		this.maxusingcouponamount = maxusingcouponamount;
	}
	/**
	 * One shop entry: code, alias, contact person and phone, address and name. All are plain
	 * strings with no defaults, so any of them may be null.
	 */
	public static class DeliverShop implements Serializable {
		private String shopCode;
		private String alias;
		private String relatePhone;
		private String relateUser;
		private String shopAddress;
		private String shopName;
		
		public String getShopCode() {
			return shopCode;
		}
		public void setShopCode(String shopCode) {
			this.shopCode = shopCode;
		}		
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
		public String getRelatePhone() {
			return relatePhone;
		}
		public void setRelatePhone(String relatePhone) {
			this.relatePhone = relatePhone;
		}
		public String getRelateUser() {
			return relateUser;
		}
		public void setRelateUser(String relateUser) {
			this.relateUser = relateUser;
		}
		public String getShopAddress() {
			return shopAddress;
		}
		public void setShopAddress(String shopAddress) {
			this.shopAddress = shopAddress;
		}
		public String getShopName() {
			return shopName;
		}
		public void setShopName(String shopName) {
			this.shopName = shopName;
		}
		
	}
}
