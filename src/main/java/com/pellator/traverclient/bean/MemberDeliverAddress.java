package com.pellator.traverclient.bean;

import java.io.Serializable;

/**
 * 会员收货地址，键 address、addressCode、receivename、phone
 * (CART_SelectMemberDeliverAddress 的 addresslist，ORD_ProductOrder / CART_ProductOrderCart 的
 * memberDeliverAddressList)。Serializable: a list of them travels as an intent extra.
 */
public class MemberDeliverAddress implements Serializable {
	private String address = ""; //收货地址
	private String addressCode = ""; //地址编码
	private String receivename = ""; //收货人
	private String phone = ""; //收货人电话
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddressCode() {
		return addressCode;
	}
	public void setAddressCode(String addressCode) {
		this.addressCode = addressCode;
	}
	public String getReceivename() {
		return receivename;
	}
	public void setReceivename(String receivename) {
		this.receivename = receivename;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
