package com.pellator.traverclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：made once from ANDROID_ID (or at random when that is missing or is the
 * well-known shared value of some old devices) and then kept in its own preferences file, so it
 * stays the same for the life of the installation.
 */
public class DeviceIDUtil {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** 部分旧设备共用的 ANDROID_ID */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private static volatile UUID uuid;

	public DeviceIDUtil(Context context) {
		if (uuid == null) {
			synchronized (DeviceIDUtil.class) {
				if (uuid == null) {
					SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, 0);
					String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null) {
						uuid = UUID.fromString(id);
					} else {
						String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							} else {
								uuid = UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							uuid = UUID.randomUUID();
						}
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
	}

	/**
	 * 设备标识（UUID 字符串）
	 */
	public String getDeviceUuid() {
		return uuid.toString();
	}
}
