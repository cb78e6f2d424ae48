/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; ImageUtil uses the
 * result as cache file names.
 */
package com.pellator.traverclient.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5Util {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 按 "" 计算
	 */
	public static String getMD5Code(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The & 0x0f mask drops the sign-extended bits: byte -1 (0xff) shifts to -1, and
				// masking gives 15, which is 'f'.
				out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must exist on every Java platform, so these failures are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
