package com.pellator.traverclient.util;

import android.content.Context;

import com.pellator.traverclient.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 全局常量与服务器地址表
 *
 * Every base URL and web page below is built from ONE server address ("scheme://host:port", kept
 * without a trailing slash). The address is a setting: it is stored in SharedPreferences
 * (SharedPreferencesUtil's file) under Perferences.KEY_BASE_URL ("KEY_BASE_URL"), written by the
 * hidden UrlSettingsActivity through setServerAddress. With nothing stored, the default is
 * DEFAULT_SERVER_ADDRESS (this machine); the Java system property "traver.server" replaces that
 * default, e.g. for tests.
 *
 * <pre>
 * getUrlCgi()                 server + /cgi        主业务接口 (CMD_*, BL_*, ORD_*, EX_*, QR_* ...)
 * getUrlVechile()             server + /vehicle    租车业务接口 (USR_*, CAR_*, REGION_*, ORD_Vehicle* ...)
 * getUrlCart()                server + /cart       购物车接口 (CART_*)
 * getUrlFile()                server + /file       文件上传 (multipart)
 * getUrlBase2()               server + /base2      银联签名校验
 * getUrlDownload()            server + /download   应用下载页 (callers append ?i=)
 * getUrlAboutUs()             server + /web/about
 * getUrlHelp()                server + /web/help
 * getUrlUserAgreement()       server + /web/agreement/user
 * getUrlVehicleAgreement()    server + /web/agreement/vehicle
 * getUrlRechargeAgreement()   server + /web/agreement/recharge
 * getUrlReturnClause()        server + /web/clause/return
 * getUrlUseCarGuide()         server + /web/guide/usecar
 * getUrlPriceDesc()           server + /web/price/desc          (callers append ?CityCarCode=&CityCode=)
 * getUrlPriceInstructions()   server + /web/price/instructions  (callers append ?CityCarCode=&CityCode=)
 * getShareMerchantUrl         server + /web/share/merchant?MerchantCode=
 * getShareProductUrl          server + /web/share/product?MerchantType=&ProductCode=
 * getShareHotelUrl            server + /web/share/hotel?MerchantCode=
 * getShareDailyRentMerchantUrl server + /web/share/dailyrent/merchant?MerchantCode=
 * getShareDailyRentProductUrl  server + /web/share/dailyrent/product?MerchantCode=&ProductCode=
 * </pre>
 */
public class ConstantPool {

	/** 服务器地址的默认值：本机 */
	public static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8080";

	/** Java 系统属性：替换默认服务器地址（测试用） */
	public static final String PROPERTY_SERVER_ADDRESS = "traver.server";

	/** 保存服务器地址的 SharedPreferences key */
	public static final String KEY_SERVER_ADDRESS = Perferences.KEY_BASE_URL;

	/** 各接口在服务器上的路径 */
	private static final String PATH_CGI = "/cgi";
	private static final String PATH_VEHICLE = "/vehicle";
	private static final String PATH_CART = "/cart";
	private static final String PATH_FILE = "/file";
	private static final String PATH_BASE2 = "/base2";
	private static final String PATH_DOWNLOAD = "/download";
	private static final String PATH_WEB = "/web";

	/**
	 * 分享类型。They are passed as the shareType of JJHUtil.share and stored in KEY_SHARE_TYPE,
	 * where WXEntryActivity reads them back and takes "" as unset, so they are distinct and non-empty.
	 */
	public static final String NORMAL_SHARE = "normal_share";
	public static final String PAY_SHARE = "pay_share";
	public static final String COUPON_SHARE = "coupon_share";

	/** 客服电话，由 CMD_Init 的返回设置 */
	public static String TEL_SERVICE = "";

	/** WebView 的 User-Agent，由 MainActivity 设置 */
	public static String USER_AGENT = "";

	/** 正式发布版为 false：版本不再支持的提示框不能取消 */
	public static final boolean IS_PUBLIC_DEBUG = false;

	/** 测试模式：打开时 debug 信息也以 toast 显示 */
	private static final boolean IS_TEST_MODE = false;

	/** 百度定位的坐标类型；JJHUtil 使用 [3]，即百度经纬度 bd09ll */
	public static final String[] LOCATION_TYPE = { "gcj02", "wgs84", "bd09", "bd09ll" };

	private static ConstantPool instance;

	/** 无网络时为 true（读缓存） */
	public boolean IS_CACHE = false;

	/** The last address read from or written to the preferences, used while no context is known. */
	private static String sServerAddress;

	public static synchronized ConstantPool getInstance() {
		if (instance == null) {
			instance = new ConstantPool();
		}
		return instance;
	}

	public static boolean isTestMode() {
		return IS_TEST_MODE;
	}

	/**
	 * 服务器返回的图标名对应的本地图片 id；没有这个图片时返回 -1。
	 * The name is matched case-insensitively and without a file extension, e.g. "Ic_Food.png"
	 * looks for R.drawable.ic_food.
	 */
	public static int getMenuIcon(String iconName) {
		if (StringUtil.isEmpty(iconName)) {
			return -1;
		}
		String name = iconName.trim().toLowerCase(Locale.ENGLISH);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		try {
			Field field = R.drawable.class.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 默认服务器地址：系统属性 traver.server，没有时为 DEFAULT_SERVER_ADDRESS。
	 */
	public static String getDefaultServerAddress() {
		String address = normalizeAddress(System.getProperty(PROPERTY_SERVER_ADDRESS));
		return StringUtil.isEmpty(address) ? DEFAULT_SERVER_ADDRESS : address;
	}

	/**
	 * 当前服务器地址：保存的设置，没有时为默认地址。A null context falls back to the app context.
	 */
	public static String getServerAddress(Context context) {
		if (context == null) {
			context = JJHUtil.getAppContext();
		}
		String address = null;
		if (context != null) {
			address = normalizeAddress((String) SharedPreferencesUtil.getPerferences(context, KEY_SERVER_ADDRESS, ""));
			sServerAddress = address;
		} else {
			address = sServerAddress;
		}
		return StringUtil.isEmpty(address) ? getDefaultServerAddress() : address;
	}

	/**
	 * 保存服务器地址（UrlSettingsActivity 调用）。An empty or null address removes the setting, so the
	 * default is used again. A missing scheme gets "http://"; trailing slashes are dropped.
	 */
	public static void setServerAddress(Context context, String address) {
		String value = normalizeAddress(address);
		if (StringUtil.isEmpty(value)) {
			SharedPreferencesUtil.setPerferences(context, KEY_SERVER_ADDRESS, null);
		} else {
			SharedPreferencesUtil.setPerferences(context, KEY_SERVER_ADDRESS, value);
		}
		sServerAddress = value;
	}

	private static String normalizeAddress(String address) {
		if (address == null) {
			return "";
		}
		String value = address.trim();
		while (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		if (value.length() > 0 && !value.contains("://")) {
			value = "http://" + value;
		}
		return value;
	}

	private static String getUrl(String path) {
		return getServerAddress(null) + path;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 主业务接口 */
	public static String getUrlCgi() {
		return getUrl(PATH_CGI);
	}

	/** 租车业务接口 */
	public static String getUrlVechile() {
		return getUrl(PATH_VEHICLE);
	}

	/** 购物车接口 */
	public static String getUrlCart() {
		return getUrl(PATH_CART);
	}

	/** 文件上传接口 */
	public static String getUrlFile() {
		return getUrl(PATH_FILE);
	}

	/** 银联签名校验接口 */
	public static String getUrlBase2() {
		return getUrl(PATH_BASE2);
	}

	/** 应用下载页 */
	public static String getUrlDownload() {
		return getUrl(PATH_DOWNLOAD);
	}

	/** 关于我们 */
	public static String getUrlAboutUs() {
		return getUrl(PATH_WEB + "/about");
	}

	/** 帮助 */
	public static String getUrlHelp() {
		return getUrl(PATH_WEB + "/help");
	}

	/** 用户协议 */
	public static String getUrlUserAgreement() {
		return getUrl(PATH_WEB + "/agreement/user");
	}

	/** 租车协议 */
	public static String getUrlVehicleAgreement() {
		return getUrl(PATH_WEB + "/agreement/vehicle");
	}

	/** 充值协议 */
	public static String getUrlRechargeAgreement() {
		return getUrl(PATH_WEB + "/agreement/recharge");
	}

	/** 退货条款 */
	public static String getUrlReturnClause() {
		return getUrl(PATH_WEB + "/clause/return");
	}

	/** 用车指南 */
	public static String getUrlUseCarGuide() {
		return getUrl(PATH_WEB + "/guide/usecar");
	}

	/** 计价说明 */
	public static String getUrlPriceDesc() {
		return getUrl(PATH_WEB + "/price/desc");
	}

	/** 价格说明 */
	public static String getUrlPriceInstructions() {
		return getUrl(PATH_WEB + "/price/instructions");
	}

	/** 商家分享链接 */
	public static String getShareMerchantUrl(String merchantCode) {
		return getUrl(PATH_WEB + "/share/merchant?MerchantCode=" + encode(merchantCode));
	}

	/** 产品分享链接 */
	public static String getShareProductUrl(int merchantType, String productCode) {
		return getUrl(PATH_WEB + "/share/product?MerchantType=" + merchantType + "&ProductCode=" + encode(productCode));
	}

	/** 酒店分享链接 */
	public static String getShareHotelUrl(String merchantCode) {
		return getUrl(PATH_WEB + "/share/hotel?MerchantCode=" + encode(merchantCode));
	}

	/** 日租商家分享链接 */
	public static String getShareDailyRentMerchantUrl(String merchantCode) {
		return getUrl(PATH_WEB + "/share/dailyrent/merchant?MerchantCode=" + encode(merchantCode));
	}

	/** 日租产品分享链接 */
	public static String getShareDailyRentProductUrl(String merchantCode, String productCode) {
		return getUrl(PATH_WEB + "/share/dailyrent/product?MerchantCode=" + encode(merchantCode)
				+ "&ProductCode=" + encode(productCode));
	}
}
