/*
 * Stores and reads single typed values in one SharedPreferences file whose name is SP_FILE_NAME.
 * Every method reopens that file through getSp. The runtime type of the value or default argument
 * picks the typed put or get call, and writes finish with a synchronous commit.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类
 */
public class SharedPreferencesUtil {

    private static final String SP_FILE_NAME = "SP_FILE_NAME";

    /**
     * 获取SharedPreferences
     */
    public static SharedPreferences getSp(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return context.getSharedPreferences(SP_FILE_NAME, 0);
    }

    public static void setPerferences(Context context, String key, Object values) {
        SharedPreferences.Editor editor = getSp(context).edit();

        // The key is removed first, and the commit below runs in every case. A null value or one
        // of an unsupported type such as Double therefore deletes the key instead of leaving the
        // old value.
        editor.remove(key);

        if (values instanceof String) {
            editor.putString(key, (String) values);
        } else if (values instanceof Boolean) {
            editor.putBoolean(key, (Boolean) values);
        } else if (values instanceof Integer) {
            editor.putInt(key, (Integer) values);
        } else if (values instanceof Float) {
            editor.putFloat(key, (Float) values);
        } else if (values instanceof Long) {
            editor.putLong(key, (Long) values);
        }
        editor.commit();
    }

    public static Object getPerferences(Context context, String key, Object values) {
        SharedPreferences sp = getSp(context);

        // The default's runtime type selects the getter, and the result comes back boxed as that
        // same type. A null default or an unsupported type returns null without reading the file.
        if (values instanceof String) {
            return sp.getString(key, (String) values);
        } else if (values instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) values);
        } else if (values instanceof Integer) {
            return sp.getInt(key, (Integer) values);
        } else if (values instanceof Float) {
            return sp.getFloat(key, (Float) values);
        } else if (values instanceof Long) {
            return sp.getLong(key, (Long) values);
        } else {
            return null;
        }
    }


    public static void deletePerfences(Context context, String key) {
        SharedPreferences sp = getSp(context);
        String value = sp.getString(key, "");
        // The key is removed only if it holds a string that StringUtil.isEmpty reports as
        // non-empty.
        if (!StringUtil.isEmpty(value)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void clearPerfences(Context context) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

}
