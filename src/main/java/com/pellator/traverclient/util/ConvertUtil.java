/*
 * Parses server colour strings into ARGB ints, falling back to black on anything it cannot read.
 */
package com.pellator.traverclient.util;

import android.graphics.Color;

/**
 * 类型转换工具
 */
public class ConvertUtil {

	/**
	 * 服务器的颜色字符串转颜色值："#RRGGBB"、"#AARRGGBB"，也接受不带 "#" 或以 "0x" 开头的写法。
	 * 无法解析时为黑色。
	 */
	public static int hexStringToColor(String str) {
		if (str == null) {
			return Color.BLACK;
		}
		String hex = str.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		} else if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		try {
			if (hex.length() == 6) {
				// Long parsing lets eight digits such as "FF000000" go past the int range, and the
				// cast keeps the low 32 bits. Six digits get alpha FF, so "#1A2B3C" becomes
				// 0xFF1A2B3C.
				return (int) (0xff000000L | Long.parseLong(hex, 16));
			} else if (hex.length() == 8) {
				return (int) Long.parseLong(hex, 16);
			}
		} catch (NumberFormatException e) {
		}
		return Color.BLACK;
	}
}
