/*
 * Renders text as a black-and-white QR code Bitmap with ZXing. encode does the work and throws
 * WriterException. createQRCodeBitmap is the public entry: it checks its input first and turns
 * failures into null plus a log line, while QRCodeGenerator calls encode directly to get an
 * exception instead.
 */
package com.pellator.traverclient.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具（ZXing）
 */
public class QRCodeUtil {

	private static final String tag = "QRCodeUtil";

	/**
	 * 生成 width×height 的黑白二维码位图（UTF-8，纠错级别 M，边距 1）；内容为空或生成失败时为 null
	 */
	public static Bitmap createQRCodeBitmap(String content, int width, int height) {
		// ZXing rejects a non-positive size with IllegalArgumentException, which the catch below
		// would not handle, so such sizes return null here instead.
		if (StringUtil.isEmpty(content) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			return encode(content, width, height);
		} catch (WriterException e) {
			Log.e(tag, "createQRCodeBitmap: " + e.getMessage());
			return null;
		}
	}

	static Bitmap encode(String content, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		// The size is read back from the matrix rather than reusing width and height, because the
		// writer returns a larger matrix when the requested size is smaller than the code needs.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			// Pixels are stored row by row, so point (x, y) sits at index y * w + x, which matches
			// the stride w passed to setPixels.
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
