/*
 * Serializable holder for one room image; only url has a getter, while title, height and width can
 * be set but not read back here.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

/**
 * 房型图片：CMD_HotelRoomsList 的 Images.Image_N，键 Title、Height、Width、URL
 */
public class HotelRoomImage implements Serializable {

	private String title = "";	// 标题
	private int height;			// 高
	private int width;			// 宽
	private String url = "";	// 图片地址

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
