/*
 * Static helpers that build the parts of a request: a PostBody carrying the route, session and
 * package name, an XML Parameters string made from matching key and value arrays, and an AppInfo
 * XML block describing the device. The device ID, app ID and app version are held in static
 * strings. getDevID refreshes its value on every call, while the app ID and version fall back to
 * the package name and SystemUtil whenever their static is empty.
 */
package com.pellator.traverclient.https;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.DeviceIDUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;

public class ReportBodyUtil {
	
	//设备id、应用id 及 版本号
	protected static String strDevID ="";
	protected static String strAppID = "";
	protected static String strAppVer = "";
	
	/**
	 * 构造请求包
	 * @param context
	 * @param routeName	接口名
	 * @param parameters	参数
	 * @return
	 */
	public static PostBody getPostBody(Context context, String routeName, String parameters) {
		PostBody postBody = new PostBody();
		
		postBody.setRouteName(routeName);
		// The session ID is set only when it is non-null; otherwise the PostBody keeps its own
		// default.
		String strSession = InitData.getSeesionID();
		if (strSession != null) {
			postBody.setSessionID(InitData.getSeesionID());
		}
		postBody.setAppName(context.getPackageName());
		// A null or empty parameters string is sent as "".
		postBody.setParameters((StringUtil.isEmpty(parameters) ? "" : parameters));
		return postBody;
	}
	
	/**
	 * 获取 parameters，isFormat 为 true 时进行 format
	 * @param keyArray	接口参数
	 * @param valueArray	参数值数组
	 * @return
	 */
	protected static String getParameters(Activity mactivity,
			String[] keyArray, String[] valueArray, boolean isFormat) {
		String strParameters = "<Parameters>";
		// valueArray must be at least as long as keyArray, and a null value makes concat throw
		// NullPointerException. For example, keys {a,b} with values {1,2} give
		// <Parameters><a>1</a><b>2</b></Parameters>.
		for (int i = 0; i < keyArray.length; i++) {
			String strKey = keyArray[i];
			strParameters = strParameters.concat("<")
					.concat(strKey)
					.concat(">")
					.concat(valueArray[i])
					.concat("</")
					.concat(strKey)
					.concat(">");
		}
		strParameters = strParameters.concat("</Parameters>");
		if (isFormat)
			strParameters = StringUtil.formatXml2Html(strParameters);
		
		return strParameters;
	}
	
	/**
	 * 获取 devid
	 * @return
	 */
	protected static String getDevID(Context context) {
		DeviceIDUtil uuidFactory = new DeviceIDUtil(
				context);
		// A new DeviceIDUtil is created and strDevID is overwritten on each call.
		strDevID =  uuidFactory.getDeviceUuid();
		return strDevID;
	}
	
	/**
	 * 获取 appversion
	 * @return
	 */
	protected static String getAppVersion(Context context) {
		// While strAppVer is empty, SystemUtil is queried on every call and its value is not
		// stored.
		return StringUtil.isEmpty(strAppVer) ? SystemUtil.getAppVersion(context) : strAppVer;
	}
	/**
	 * 获取 appID
	 * @return
	 */
	protected static String getAppID(Context context) {
		return StringUtil.isEmpty(strAppID)? context.getPackageName() : strAppID;
	}
	
	/** 设备信息
	 * @param mactivity
	 * @return
	 */
	public static String getAppinfo(Context mactivity) {
		DeviceIDUtil idfactory = new DeviceIDUtil(mactivity);
		// Build.VERSION.SDK is the API level as a string, the platform type is the first element
		// returned by getDevcieName, and the resolution is written as width*height.
		String appInfo = "<AppInfo><PlatformType>"
				+ SystemUtil.getDevcieName(mactivity)[0]
				+ "</PlatformType><PlatformVer>" + Build.VERSION.SDK
				+ "</PlatformVer><AppVer>"
				+ SystemUtil.getAppVersion(mactivity)
				+ "</AppVer><OS>Android</OS><DeviceID>" + idfactory.getDeviceUuid().toString()
				+ "</DeviceID><DeviceType>"	+ Build.MODEL
				+ "</DeviceType><Resolution>"
				+ SystemUtil.getScreenWidth(mactivity) + "*"
				+ SystemUtil.getScreenHeight(mactivity) + "</Resolution></AppInfo>";
		
		return appInfo;
	}
}
