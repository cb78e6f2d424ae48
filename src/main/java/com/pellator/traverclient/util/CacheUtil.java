package com.pellator.traverclient.util;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 无网络时的缓存数据
 *
 * The app already keeps the last good raw reply of three routes in its preferences:
 * CMD_Init in KEY_INIT_CONTENT (LoadServerDataAPI.loadInitInfo), CMD_AllTypes in KEY_ALL_TYPES
 * (LoadServerDataAPI.loadTypes) and CMD_AdvertList in KEY_ADVERT_DATA (TabHomeActivity).
 * Offline, JJHMobileUtil answers these routes with that stored reply; every other route gets
 * NETWORK_ERROR.
 */
public class CacheUtil {

	/** 可缓存的接口 → 保存返回数据的 key */
	private static final Map<String, String> CACHE_KEYS = new HashMap<String, String>();

	static {
		CACHE_KEYS.put("CMD_Init", Perferences.KEY_INIT_CONTENT);
		CACHE_KEYS.put("CMD_AllTypes", Perferences.KEY_ALL_TYPES);
		CACHE_KEYS.put("CMD_AdvertList", Perferences.KEY_ADVERT_DATA);
	}

	/**
	 * 可读缓存的接口名
	 */
	public static Collection<String> getRouteNames() {
		return CACHE_KEYS.keySet();
	}

	/**
	 * 读取接口的缓存数据；没有缓存时为 ""。bodyId is not used: each route keeps one reply.
	 */
	public static String getCacheXML(Context context, String routeName, String bodyId) {
		String key = CACHE_KEYS.get(routeName);
		if (key == null || context == null) {
			return "";
		}
		Object value = SharedPreferencesUtil.getPerferences(context, key, "");
		return value == null ? "" : value.toString();
	}
}
