/*
 * Logs at error level, splitting messages longer than 3000 characters into consecutive pieces.
 */
package com.pellator.traverclient.util;

import android.util.Log;

/**
 * 长日志：logcat 一行有长度限制，超长的内容分段输出
 */
public class LongLog {

	private static final String TAG = "LongLog";

	/** 每段的最大字符数 */
	private static final int MAX_LENGTH = 3000;

	public static void loge(String msg) {
		loge(TAG, msg);
	}

	public static void loge(String tag, String msg) {
		if (msg == null) {
			Log.e(tag, "null");
			return;
		}
		int length = msg.length();
		if (length <= MAX_LENGTH) {
			Log.e(tag, msg);
			return;
		}
		// For example, 7000 characters are logged as 0-3000, 3000-6000 and 6000-7000, so the last
		// piece is shorter.
		for (int start = 0; start < length; start += MAX_LENGTH) {
			int end = Math.min(start + MAX_LENGTH, length);
			Log.e(tag, msg.substring(start, end));
		}
	}
}
