/*
 * Serializable holder for one coupon given with a room type. Amount and type are ints, the rest
 * strings that start as "". Only amount, desc and name can be read back; type and the two validity
 * times are stored through setters but have no getters here.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

/**
 * 房型赠送的优惠券：CMD_HotelRoomsList 的 SendCoupon.Coupon_N，
 * 键 Amount、Desc、Name、Type、ValidityBeginTime、ValidityEndTime
 */
public class HotelRoomCoupon implements Serializable {

	private int amount;						// 面额
	private String desc = "";				// 描述
	private String name = "";				// 名称
	private int type;						// 类型
	private String validityBeginTime = "";	// 开始时间
	private String validityEndTime = "";	// 结束时间

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValidityBeginTime(String validityBeginTime) {
		this.validityBeginTime = validityBeginTime;
	}

	public void setValidityEndTime(String validityEndTime) {
		this.validityEndTime = validityEndTime;
	}
}
