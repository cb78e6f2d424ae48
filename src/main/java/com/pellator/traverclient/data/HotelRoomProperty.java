package com.pellator.traverclient.data;

import java.io.Serializable;

/**
 * 房型（及酒店）属性：CMD_HotelRoomsList 的 Property.Prop_N，
 * 键 IconWidth、IconHeight、Name、Value、Type、Icon、Desc。Serializable because HotelRoomData is.
 * Type "s" means Value is shown, any other type shows Desc.
 */
public class HotelRoomProperty implements Serializable {

	private int iconWidth;		// 图标宽
	private int iconHeight;		// 图标高
	private String name = "";	// 名称
	private String value = "";	// 值
	private String type = "";	// 类型
	private String icon = "";	// 图标地址
	private String desc = "";	// 描述

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
