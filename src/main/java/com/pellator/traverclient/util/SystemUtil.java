/*
 * Static helpers read app and device facts from a Context: the version name, brand and model, and
 * display metrics. The last two methods close screens. finish walks up to the outermost parent
 * activity, and twoBackexitApp keeps the time of the last back press in a static field, so a
 * second press within two seconds calls finish.
 */
package com.pellator.traverclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 系统信息工具：版本号、设备名、屏幕尺寸、退出
 */
public class SystemUtil {

	/** 两次返回键的最大间隔（毫秒） */
	private static final long EXIT_INTERVAL = 2000;

	/**
	 * Zero before the first press and reset to zero after an exit, so the next press always starts
	 * over with a toast.
	 */
	private static long lastBackTime = 0;

	/**
	 * 应用版本名（versionName），读取失败时为 ""
	 */
	public static String getAppVersion(Context context) {
		try {
			// Flag 0 asks for no extra package data; any failure, such as a missing package,
			// yields an empty string rather than an exception.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备名：[0] 品牌，[1] 型号
	 */
	public static String[] getDevcieName(Context context) {
		return new String[] { Build.BRAND, Build.MODEL };
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 屏幕密度
	 */
	public static float getScreenDensity(Context context) {
		return getDisplayMetrics(context).density;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * 关闭界面：an activity inside a tab host closes the host too.
	 */
	public static void finish(Activity activity) {
		if (activity == null) {
			return;
		}
		Activity target = activity;
		while (target.getParent() != null) {
			target = target.getParent();
		}
		// When the activity has a parent, it is finished explicitly before the outermost one; with
		// no parent, target is the activity itself and finish runs once.
		if (target != activity) {
			activity.finish();
		}
		target.finish();
	}

	/**
	 * 再按一次退出程序：the first back press shows a toast, a second one within EXIT_INTERVAL
	 * closes the app.
	 */
	public static void twoBackexitApp(Activity activity) {
		long now = System.currentTimeMillis();
		// Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second one closes the
		// screen. A gap of 2500 only shows the toast again and restarts the window.
		if (now - lastBackTime > EXIT_INTERVAL) {
			lastBackTime = now;
			JJHUtil.showToast(activity.getApplicationContext(), "再按一次退出程序");
		} else {
			lastBackTime = 0;
			finish(activity);
		}
	}
}
