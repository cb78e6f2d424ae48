/*
 * Encodes bytes as one-line padded Base64; null input gives "".
 */
package com.pellator.traverclient.encryanddecry;

/**
 * Base64 编码（标准字母表，带 "=" 填充，不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
