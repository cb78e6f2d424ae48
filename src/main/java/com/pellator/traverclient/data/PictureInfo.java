/*
 * Describes one picture to display: title, URL and container size, plus a bitmap and loading and
 * loaded flags. Both constructors start with both flags false. The JSON constructor uses opt...
 * reads, so missing keys give "" or 0, and it never sets image.
 */
package com.pellator.traverclient.data;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class PictureInfo {
	public String title; // 标题
	public Bitmap image; // 位图
	public String picUrl; // URL

	public int width; // 容器宽度
	public int height; // 容器高度

	public boolean isLoaded; // 已加载
	public boolean isLoading; // 加载中
	
	public PictureInfo() {
		this.isLoaded = false;
		this.isLoading = false;
	}

	public PictureInfo(JSONObject pictureObj) {
		this.isLoaded = false;
		this.isLoading = false;

		this.title = pictureObj.optString("title");
		this.picUrl = pictureObj.optString("picUrl");
		this.width = pictureObj.optInt("width");
		this.height = pictureObj.optInt("height");
	}
}
