/*
 * Plain data holder for one cart row that carries both the merchant's fields and the product's
 * fields, so a flat list of rows can be drawn grouped by merchant using isFirst and isend. No
 * value is computed here: each getter returns its field and each setter overwrites it without any
 * check, so whoever fills the rows keeps the flags and counts consistent. Strings start as "",
 * numbers as 0 and both selection flags as false.
 */
package com.pellator.traverclient.bean;

import java.io.Serializable;

/**
 * 购物车中的一行商品（CART_SelectOwnerCart：data.carts[] 的商家信息与 cartlist[] 的商品信息）。
 * isFirst / isend mark the first / last row of a merchant (1), 2 when not. Serializable: a list
 * of them travels as an intent extra to the order screen.
 */
public class ShoppingCartInfo implements Serializable {
	private String merchantCode = ""; //商家Code
	private String merchantName = ""; //商家名称
	private String productCode = ""; //产品Code
	private String productName = ""; //产品名称
	private String iconUrl = ""; //产品图片
	private String discountCode = ""; //商家优惠规则Code
	private String discountName = ""; //商家优惠规则名称
	private String remark = ""; //商家优惠规则说明
	/**
	 * shopId and cartid stay 0 until their setters run; nothing here ties them to merchantCode.
	 */
	private int shopId; //商家序号
	private int cartid; //购物车id
	private int num; //数量
	private int isFirst; //是否为商家的第一行
	private int isend; //是否为商家的最后一行
	/**
	 * Unit price as a double; a line total would be price times num, which this class leaves to
	 * its callers.
	 */
	private double price; //单价
	/**
	 * The product flag and the merchant flag are independent fields: setting one never changes the
	 * other, so code that selects a whole merchant must update every row of that merchant itself.
	 */
	private boolean select; //商品是否选中
	private boolean merchantSelect; //商家是否选中
	public String getMerchantCode() {
		return merchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getDiscountCode() {
		return discountCode;
	}
	public void setDiscountCode(String discountCode) {
		this.discountCode = discountCode;
	}
	public String getDiscountName() {
		return discountName;
	}
	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public int getCartid() {
		return cartid;
	}
	public void setCartid(int cartid) {
		this.cartid = cartid;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIsFirst() {
		return isFirst;
	}
	/**
	 * Any int is accepted; there is no check that limits the flag to 1 or 2.
	 */
	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}
	public int getIsend() {
		return isend;
	}
	public void setIsend(int isend) {
		this.isend = isend;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public boolean isMerchantSelect() {
		return merchantSelect;
	}
	public void setMerchantSelect(boolean merchantSelect) {
		this.merchantSelect = merchantSelect;
	}
}
