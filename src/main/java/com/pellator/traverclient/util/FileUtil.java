package com.pellator.traverclient.util;

import android.content.Context;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtil {

	/**
	 * 安装包下载目录：应用私有 files 目录下的 download，在 FileProvider 的 files-path 范围内。
	 * The directory is created when missing.
	 */
	public static String getPackagePath(Context context) {
		File dir = new File(context.getFilesDir(), "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
