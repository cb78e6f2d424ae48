/*
 * Static helpers for cache-directory and file-name building, date strings, and loose conversion of
 * Objects to boolean, int, double and String. They also cover installed-package and share-target
 * lookup, permission checks, coordinate and phone-number checks, phone masking and decimal
 * trimming. Most methods stand alone. The cache-path methods build on getDiskCacheDir, the convert
 * overloads delegate to their default-taking forms, and the package checks go through
 * isExistPackage. Static fields keep process-wide values, and the device id is cached after its
 * first lookup.
 */
package com.pellator.traverclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Utility {
    //用户名
    public static String m_strUser;
    //密码
    public static String m_strPsw;
    public static String m_strServer;
    public static String m_strUnitType;
    /**
     * Filled on the first getDeviceId call and then returned without asking the system again.
     */
    private static String m_strDiviceId = null;
    private static boolean m_bCanCache = false;

    public Utility() {

    }

    /**
     * Builds "<external storage>/Android/data/<package>/cache/" by hand.
     */
    private static File getExternalCacheDir(Context context) {
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    private static String getDiskCacheDir(Context context, String uniqueName) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Without mounted external storage
        // the internal cache dir is used. For example, uniqueName "pics" gives ".../cache/pics".
        String cachePath = "mounted".equals(Environment.getExternalStorageState())? getExternalCacheDir(context).getPath():context.getCacheDir().getPath();
        return (new File(cachePath + File.separator + uniqueName)).getAbsolutePath();
    }

    public static String getDeviceId(Context context) {
        if(m_strDiviceId == null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null id into the text "null", so the cache is filled
            // even then and stays non-null.
            m_strDiviceId = "" + tm.getDeviceId();
        }

        return m_strDiviceId;
    }

    public static boolean canCache() {
        return m_bCanCache;
    }

    public static String getCapturePicFile(Context context) {
        String strPath = getDiskCacheDir(context, "pics");
        File dir = new File(strPath);
        // Returns null when the directory is missing and cannot be created. Names have one-second
        // resolution, such as "2021-03-05_14-07-09.jpg", so two calls in the same second give the
        // same path.
        return !dir.exists() && !dir.mkdirs()? null:strPath + File.separator + (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")).format(Calendar.getInstance().getTime()) + ".jpg";
    }

    public static String getImageCachePath(Context context) {
        String strPath = getDiskCacheDir(context.getApplicationContext(), "pics");
        File dir = new File(strPath);
        // The trailing separator lets callers append a file name directly.
        return !dir.exists() && !dir.mkdirs()? null:strPath + File.separator;
    }

    public static String getFileNameByTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String strFile = formatter.format(cal.getTime());
        // Field 14 is Calendar.MILLISECOND, unpadded, giving a name such as
        // "2021-03-05_14-07-09_45.jpg".
        return strFile + "_" + cal.get(14) + ".jpg";
    }

    public static boolean clearCacheData(Context context) {
        String strDir = getImageCachePath(context);
        if(strDir == null) {
            return false;
        }
        // Calls delete on each entry directly inside the image cache directory and returns true
        // whether or not each delete succeeds. It returns false only when the directory cannot be
        // obtained.
        File[] list = new File(strDir).listFiles();
        if(list.length > 0) {
            for(int n = 0; n < list.length; n++) {
                list[n].delete();
            }
        }
        return true;
    }

    /**
     * Maps 1→2, 2→6, 3→12 and 4→24 months. Every other value gives 1.
     */
    public static int getFilterMonths(int nType) {
        int nMoths = 1;
        switch(nType) {
            case 1:
                nMoths = 2;
                break;
            case 2:
                nMoths = 6;
                break;
            case 3:
                nMoths = 12;
                break;
            case 4:
                nMoths = 24;
        }

        return nMoths;
    }

    public static String getDateParamString(long ltime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ltime);
        // Fields 1, 2 and 5 are YEAR, MONTH (zero-based, hence the +1) and DAY_OF_MONTH. For
        // example, 5 March 2021 gives "2021-03-05".
        String str = "" + cal.get(1);
        int m = cal.get(2) + 1;
        int d = cal.get(5);
        if(m < 10) {
            str = str + "-0" + m;
        } else {
            str = str + "-" + m;
        }

        if(d < 10) {
            str = str + "-0" + d;
        } else {
            str = str + "-" + d;
        }

        return str;
    }

    /**
     * Same zero-padded format, read from the given Calendar without changing it.
     */
    public static String getDateParamString(Calendar cal) {
        String str = "" + cal.get(1);
        int m = cal.get(2) + 1;
        int d = cal.get(5);
        if(m < 10) {
            str = str + "-0" + m;
        } else {
            str = str + "-" + m;
        }

        if(d < 10) {
            str = str + "-0" + d;
        } else {
            str = str + "-" + d;
        }

        return str;
    }

    public static String getUrlImageFileName(String strUrl) {
        String strFileName = null;
        if(strUrl == null) {
            return strFileName;
        } else {
            // "a/b/c.jpg" gives "c.jpg", text without a slash is returned whole, and "a/" gives
            // "".
            int pos = strUrl.lastIndexOf("/");
            int len = strUrl.length();
            if(pos < 0) {
                return strUrl;
            } else {
                strFileName = strUrl;
                if(len != pos) {
                    strFileName = strUrl.substring(pos + 1, len);
                }

                return strFileName;
            }
        }
    }

    /**
     * An Integer is true only when it is 1. A String is true for "true" in any case or for "1".
     * Any other type, Boolean included, gives false.
     */
    public static boolean convertBoolean(Object obj) {
        boolean bRet = false;
        if(obj == null) {
            return bRet;
        } else if(obj instanceof Integer) {
            bRet = ((Integer)obj).intValue() == 1;
            return bRet;
        } else if(obj instanceof String) {
            if("true".equalsIgnoreCase((String)obj)) {
                bRet = true;
            } else if("1".equals(obj)) {
                bRet = true;
            }

            return bRet;
        } else {
            return bRet;
        }
    }
    /**
     * Long, Double and Float are narrowed with intValue, so fractions are cut toward zero. A
     * String that StringUtil.isNumber accepts is parsed as a double and truncated, so "3.9" gives
     * 3. A Boolean gives 1 or 0, and any other type gives def.
     */
    public static int convertInt(Object obj, int def) {
        int nRet = def;
        if(obj == null) {
            return nRet;
        } else if(obj instanceof Integer) {
            nRet = ((Integer)obj).intValue();
            return nRet;
        } else if(obj instanceof Long) {
            nRet = ((Long)obj).intValue();
            return nRet;
        } else if(obj instanceof String) {
            if(StringUtil.isNumber((String)obj)) {
                double d = Double.parseDouble((String)obj);
                nRet = (int)d;
            }

            return nRet;
        } else if(obj instanceof Boolean) {
            nRet = ((Boolean)obj).booleanValue()?1:0;
            return nRet;
        } else if(obj instanceof Double) {
            nRet = ((Double)obj).intValue();
            return nRet;
        } else {
            if(obj instanceof Float) {
                nRet = ((Float)obj).intValue();
            }

            return nRet;
        }
    }

    public static int convertInt(Object obj) {
        return convertInt(obj, 0);
    }

    public static double convertDouble(Object obj) {
        return convertDouble(obj, 0.0D);
    }

    /**
     * Boxed numbers are widened to double. A String is parsed only when StringUtil.isNumber
     * accepts it, and everything else gives def.
     */
    public static double convertDouble(Object obj, double def) {
        double dRet = def;
        if(obj == null) {
            return dRet;
        } else if(obj instanceof Double) {
            dRet = ((Double)obj).doubleValue();
            return dRet;
        } else if(obj instanceof Float) {
            dRet = (double)((Float)obj).floatValue();
            return dRet;
        } else if(obj instanceof Integer) {
            dRet = (double)((Integer)obj).intValue();
            return dRet;
        } else if(obj instanceof Long) {
            dRet = (double)((Long)obj).longValue();
            return dRet;
        } else {
            if(obj instanceof String && StringUtil.isNumber((String)obj)) {
                dRet = Double.parseDouble((String)obj);
            }

            return dRet;
        }
    }

    public static String convertString(Object obj, String def) {
        // Uses toString only when obj is not null. The one-argument overload passes "" as the
        // default.
        return obj != null?obj.toString():def;
    }

    public static String convertString(Object obj) {
        return convertString(obj, "");
    }

    public static boolean isBaiduMapInstalled(Activity context) {
        return isExistPackage(context, "com.baidu.BaiduMap");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isExistPackage(context, "com.tencent.mm");
    }

    /**
     * Scans the full installed-application list and stops at the first exact package-name match.
     */
    public static boolean isExistPackage(Context context, String packageName) {
        List pkgList = context.getPackageManager().getInstalledApplications(0);
        boolean flag = false;
        Iterator localIterator = pkgList.iterator();

        while(localIterator.hasNext()) {
            ApplicationInfo pi = (ApplicationInfo)localIterator.next();
            if(pi.packageName.equals(packageName)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public static boolean isQQInstalled(Context context) {
        return isExistPackage(context, "com.tencent.mobileqq");
    }

    /**
     * Returns an explicit SEND intent for the first text/plain share activity whose package
     * contains packName, or null when none qualifies. The returned intent carries no type or
     * extras.
     */
    public static Intent getShareIntent(Context context, String packName) {
        Intent it = new Intent("android.intent.action.SEND");
        it.setType("text/plain");
        List resInfo = context.getPackageManager().queryIntentActivities(it, 0);
        context.getPackageManager();
        if(!resInfo.isEmpty()) {
            Iterator localIterator = resInfo.iterator();

            while(localIterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)localIterator.next();
                ActivityInfo activityInfo = info.activityInfo;
                String strPackName = activityInfo.packageName;
                String strName = activityInfo.name;
                boolean flag = false;
                if(strPackName.contains(packName)) {
                    flag = true;
                    // For packages containing this hard-coded fragment, only an activity whose
                    // class name contains ".JumpActivity" qualifies.
                    if(strPackName.contains("tencent.mobileqq") && !strName.contains(".JumpActivity")) {
                        flag = false;
                    }
                }

                if(flag) {
                    Intent intent1 = new Intent("android.intent.action.SEND");
                    intent1.setClassName(activityInfo.packageName, strName);
                    return intent1;
                }
            }
        }

        return null;
    }

    public static int dp2px(Context context, float dpValue) {
        // The cast truncates, so 3dp at density 1.5 gives 4.5, which becomes 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static boolean isLatOk(double lat) {
        // The bounds are inclusive, and NaN is rejected explicitly.
        return !Double.isNaN(lat) && lat >= -90.0D && lat <= 90.0D?true:false;
    }

    public static boolean isLngOk(double lng) {
        return !Double.isNaN(lng) && lng >= -180.0D && lng <= 180.0D?true:false;
    }

    public static boolean checkPermissionAndNoticeIfDenied(BaseActivity activity, String permission, int noticeStringId) {
        // -1 is PackageManager.PERMISSION_DENIED. A noticeStringId of 0 or less suppresses the
        // toast but still returns false.
        int perm = activity.getPackageManager().checkPermission(permission, activity.getPackageName());
        if(-1 == perm) {
            if(noticeStringId > 0) {
                activity.showToast(activity.getString(noticeStringId));
            }

            return false;
        } else {
            return true;
        }
    }

    public static boolean checkLocationPermissionAndNoticeIfDenied(BaseActivity a) {
        return checkPermissionAndNoticeIfDenied(a, "android.permission.ACCESS_FINE_LOCATION", R.string.require_location_permission);
    }

    public static boolean isPhoneNumberOk(String phoneNumber) {
        boolean bVailid = false;
        // 49 is '1' and 48–57 are '0'–'9'. The loop reaches i == 11 only if all ten following
        // chars are digits, so "13812345678" passes and "1381234567a" stops at 10.
        if(phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.charAt(0) == 49) {
            int i = 1;

            for(int size = phoneNumber.length(); i < size; ++i) {
                char c = phoneNumber.charAt(i);
                if(c < 48 || c > 57) {
                    break;
                }
            }

            if(i == 11) {
                bVailid = true;
            }
        }

        return bVailid;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if(context != null && !StringUtil.isEmpty(permission)) {
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            // 0 is PackageManager.PERMISSION_GRANTED. A null context or empty permission gives
            // false without a lookup.
            if(result == 0) {
                hasPermission = true;
            }
        }

        return hasPermission;
    }

    public static String getEncryptedPhone(String phone) {
        String encryptedPhone = "";
        if(!StringUtil.isEmpty(phone)) {
            int length = phone.length();
            // Keeps the first 3 and last 2 characters and adds length−5 stars: "13812345678"
            // becomes "138******78". Strings of 5 characters or fewer are returned unchanged.
            if(length > 5) {
                encryptedPhone = phone.substring(0, 3);

                for(int i = 5; i < length; ++i) {
                    encryptedPhone = encryptedPhone + "*";
                }

                encryptedPhone = encryptedPhone + phone.substring(length - 2, length);
            } else {
                encryptedPhone = phone;
            }
        }

        return encryptedPhone;
    }
    /**
     * 保留两位小数
     * @param num
     * @return
     */
    public static double getDecimalFormatTwo(double num){
        // "#.##" rounds to at most two decimals and drops trailing zeros, so 3.14159 gives 3.14
        // and 2.50 gives 2.5. DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat df=new DecimalFormat("#.##");
        String x = df.format(num);
        return Double.parseDouble(x);
    }

    /**
     * 处理..00的字符串
     * @param num
     * @return
     */
    public static String getDecimalFormatInT(String num){
        // Trims the last three characters when ".00" appears, so "12.00" becomes "12". Otherwise a
        // ".0" string ending in '0' loses two characters, so "10.0" becomes "10". "12.50" is left
        // unchanged.
        if (num.contains(".00")){
         num=num.substring(0, num.length()-3);
        }else if (num.contains(".0")&& num.lastIndexOf("0")==num.length()-1){
            num=num.substring(0, num.length()-2);
        }
        return num;
    }
}
