/*
 * Wraps QRCodeUtil.encode for one fixed text at a fixed 480-pixel square. Empty input and ZXing's
 * WriterException both become IOException, so callers handle a single checked exception.
 */
package com.pellator.traverclient.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import java.io.IOException;

/**
 * 二维码生成器：一段文字的二维码位图（SIZE×SIZE 像素）
 */
public class QRCodeGenerator {

	/** 二维码边长（像素） */
	private static final int SIZE = 480;

	private String content;

	public QRCodeGenerator(String content) {
		this.content = content;
	}

	/**
	 * 生成二维码；内容为空或无法编码时抛出 IOException
	 */
	public Bitmap generate() throws IOException {
		if (StringUtil.isEmpty(content)) {
			throw new IOException("empty content");
		}
		try {
			return QRCodeUtil.encode(content, SIZE, SIZE);
		} catch (WriterException e) {
			throw new IOException(e.getMessage());
		}
	}
}
