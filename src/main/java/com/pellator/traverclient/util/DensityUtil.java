package com.pellator.traverclient.util;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

	/**
	 * dp 转 px（同 Utility.dp2px）
	 */
	public static int dip2px(Context context, float dpValue) {
		return Utility.dp2px(context, dpValue);
	}

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = SystemUtil.getScreenDensity(context);
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return SystemUtil.getScreenWidth(context);
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return SystemUtil.getScreenHeight(context);
	}
}
