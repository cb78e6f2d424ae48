/*
 * Static helpers shared by the app's screens: they keep the current activity and application
 * context, the WeChat API handle, the Baidu location client with its listener, a cached device id
 * and one FinalBitmap image loader. init must run first with the starting activity, because
 * reInit, the handler and most location helpers read the fields it sets. A static Handler turns
 * delayed messages into a version-upgrade dialog (what 1) or a city-change dialog (what 2). The
 * rest builds share dialogs, opens screens for advert and merchant clicks, and wraps keyboard,
 * network, permission and string checks.
 */
package com.pellator.traverclient.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.ComplaintActivity;
import com.pellator.traverclient.DailyOptionsActivity;
import com.pellator.traverclient.HotelActivity;
import com.pellator.traverclient.IndexTabActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantDetailShoppingCartActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.TabHomeActivity;
import com.pellator.traverclient.TabMerchantActivity;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.TabShoppingCartActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.adapter.ShareAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.CityInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.ShareItemInfo;
import com.pellator.traverclient.data.VersionInfo;
import com.pellator.traverclient.location.JJHLocationListenner;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.order.RechargeGiftsActivity;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.ShareDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JJHUtil {

	public final static String LOGTag = "maplink";

	/**
	 * WeChat API handle; init creates and registers it only on its first call, and later calls
	 * reuse it.
	 */
	private static IWXAPI api = null;
	private static final String tag = "JJHUtil";
	/**
	 * Tab-screen references are stored here by other code; in this class only the city-change
	 * branch of initHandler reads the index and home tabs.
	 */
	public static IndexTabActivity g_indexTabActivity = null;
	public static TabHomeActivity g_homeActivity = null;
	public static TabMerchantActivity g_merchantActivity = null;
	public static TabShoppingCartActivity g_shoppingActivity = null;
	public static TabMineActivity g_mineActivity = null;

	/**
	 * Current foreground activity, set by init and setContext; dialogs built by initHandler are
	 * attached to it.
	 */
	private static Activity m_activity = null;
	private static Context m_appContext = null;
	private static LocationClient m_locationClient = null;

	/**
	 * Listener registered on m_locationClient; it receives fixes, holds the last location and the
	 * user callbacks, and carries the isGps flag written by the option setters below.
	 */
	private static JJHLocationListenner m_locationListenner = null;
	/**
	 * Device id cached for the process lifetime by getDeviceId; once set it is never recomputed.
	 */
	private static String DeviceId;
	/**
	 * Shared image loader created lazily by getFinalBitmap.
	 */
	private static FinalBitmap g_finalBitmap = null;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * first loads this class, and messages from sendDelayMessage run there.
	 */
	private static Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dropping any other queued message with the same what collapses several delayed
			// requests into one dialog, e.g. two sendDelayMessage(1, ...) calls give one upgrade
			// prompt.
			removeMessages(msg.what);
			switch (msg.what) {
			// Needs both the new-version info from InitData and a live activity; otherwise nothing
			// is shown.
			case 1:// 新版本提示
				{
				VersionInfo info = InitData.getNewVerInfo();
				if (info != null && JJHUtil.getActivity() != null) {
					String mContent = info.getVersionComm();
					android.util.Log.e(tag, "handleMessage>>>>>info.getCompulsory()"+info.getCompulsory());
					MessageDialog dlg = null;
					// A positive compulsory value gives a single-button dialog whose download
					// dialog cannot be cancelled; zero or less gives an extra cancel button and a
					// cancellable download.
					if(info.getCompulsory()> 0) {
						dlg = MessageDialog.buildApple(
								JJHUtil.getActivity(),
								 "版本"+info.getVersionName()+"体验",
								mContent,"立即升级");
						dlg.setCancelable(false);
						dlg.setOKClickButton(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								UpdateManager updateManager = new UpdateManager(JJHUtil.getActivity(), info.getVersionDownLoadUrl());
	    						updateManager.showDownloadDialogCanNotCancel("下载");
							}
						});
					}
					else {
						if (JJHUtil.getActivity() != null) {
							dlg = MessageDialog.buildApple(
									JJHUtil.getActivity(),
									 "版本"+info.getVersionName()+"体验",
									mContent,"立即升级", "取消");
							dlg.setCancelable(false);
							dlg.setOKClickButton(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									UpdateManager updateManager = new UpdateManager(JJHUtil.getActivity(), info.getVersionDownLoadUrl());
		    						updateManager.showDownloadDialog("下载");
								}
							});
						}
					}
					// The dialog is shown only if one was built and the current activity is not
					// finishing, since showing a dialog on a finishing activity fails.
					if (dlg != null && !JJHUtil.isFinishing()){
						dlg.show();
					}
				}
				}
				break;
			// City-change prompt: the city name from the Baidu location is mapped to a city code
			// through InitData.
			case 2:
				{
				String cityName = InitData.getLocationInfo().getCurrentBaiduCity();
				final String cityCode = InitData.getCityCode(cityName);
				// All of activity, name, code and index tab must be present; if the city has no
				// known code, nothing is built.
				if (JJHUtil.getActivity() != null && cityName != null
						&& cityCode != null && g_indexTabActivity != null) {
					String mContent = "检测到当前城市发生了变化,是否将\""+cityName+"\"设置为当前城市?";
					CommonDialog dlg = new CommonDialog(JJHUtil.getActivity(), "切换当前城市", mContent, new String[]{"确定","取消"}, null) {
						
						@Override
						public void set2ButtonOnclikListener() {
						}
						
						@Override
						public void set1ButtonOnclikListener() {
							// The 市 character is stripped from the name before it is passed on, so
							// both tabs receive the bare city name together with the code.
							g_indexTabActivity.onCityChange(cityCode
									, cityName.replace("市",""));
							g_homeActivity.onCityChange(cityCode
									, cityName.replace("市",""));
						}
					};
				}
				}
				break;
			}
		}
	};

	public static Context getAppContext() {
		return m_appContext;
	}

	public static Activity getActivity() {
		return m_activity;
	}

	public static boolean isFinishing() {
		return m_activity.isFinishing();
	}

	public static View inflateView(Context context, int resource) {
		return View.inflate(context, resource, null);
	}

	/**
	 * Copies the set's elements into a new ArrayList in iteration order; an empty set yields null,
	 * not an empty list, so callers must check for null.
	 */
	public static <T> List<T> set2List(Set<T> set) {
		Iterator<T> sets = set.iterator();
		List<T> ret = null;
		while (sets.hasNext()) {
			// The list is allocated lazily on the first element, which is why the empty case
			// returns null.
			if (ret == null) {
				ret = new ArrayList<T>();
			}
			ret.add(sets.next());
		}
		return ret;
	}

	/**
	 * Returns false without touching the client when NetWorkUtil reports no network. The first
	 * successful call builds the client, registers the listener, sets options, starts it and asks
	 * for a fix; later calls only request a new fix.
	 */
	public static boolean initBaiduLocation(Context context) {
		boolean success = true;
		// 检测网络是否可用
		if (!NetWorkUtil.isNetWorkAvailable(context)) {
			success = false;
		} else {

			if (m_locationClient == null) {
				m_locationClient = new LocationClient(context);
				// The listener must exist before setLocationOption runs, because that method
				// writes its isGps flag.
				m_locationListenner = new JJHLocationListenner();
				m_locationClient.registerLocationListener(m_locationListenner); // 注册监听函数
				setLocationOption(m_locationClient, context);
				m_locationClient.start();
				m_locationClient.requestLocation();
			}else{
				m_locationClient.requestLocation();
			}
		}
		return success;
	}
	/**
	 * Feeds a location supplied by the caller straight into the listener; before initBaiduLocation
	 * has created the listener the call does nothing.
	 */
	public static void location(String province, String city, String addr,double lat,double lng) {
		if (m_locationListenner != null) {
			m_locationListenner.onLocation(province, city, addr, lat, lng);
		}
	}
	/**
	 * Start-up sequence: store the activity and its application context, register WeChat once,
	 * load the city list into InitData, load saved preferences, start location, then request init
	 * info and the cached login.
	 */
	public static void init(Activity activity) {
		m_activity = activity;
		m_appContext = activity.getApplicationContext();
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity,
					"YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		// The same list instance passed to loadCityList is the one handed to
		// InitData.setCitysInfo.
		ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
		LoadServerDataAPI.loadCityList(activity, cityList);// 获取城市数据
		InitData.setCitysInfo(cityList);
		InitData.loadInitPerferences(m_appContext);
		initBaiduLocation(m_appContext);
		LoadServerDataAPI.loadInitInfo(activity, null, false);
		LoadServerDataAPI.cacheUserLogin(activity);
	}
	/**
	 * Repeats only the server init and cached-login requests, using the stored application
	 * context, so init must have run before.
	 */
	public static void reInit() {
		LoadServerDataAPI.loadInitInfo(m_appContext, null, false);
		LoadServerDataAPI.cacheUserLogin(m_appContext);
	}

	/**
	 * Passing null clears only the activity; the application context from an earlier call stays in
	 * place.
	 */
	public static void setContext(Activity activity) {
		if (activity == null) {
			m_activity = null;
		} else {
			m_activity = activity;
			m_appContext = activity.getApplicationContext();
		}
	}

	/**
	 * GPS is switched on only when the active network is not Wi-Fi, and the listener's isGps flag
	 * mirrors that choice. Fixes are requested every 2000 ms with a 10000 ms timeout, full address
	 * data and no cache.
	 */
	public static void setLocationOption(LocationClient mLocClient,
			Context context) {
		LocationClientOption option = new LocationClientOption();
		if (!isWifi(context)) {
			m_locationListenner.isGps = true;
			option.setOpenGps(true);
		} else {
			m_locationListenner.isGps = false;
		}
		option.setCoorType(ConstantPool.LOCATION_TYPE[3]);
		option.setScanSpan(2000);
		option.setAddrType("all");
		option.disableCache(true);
		option.setTimeOut(10000);
		mLocClient.setLocOption(option);
	}

	/**
	 * Stops the client, applies the same option set as setLocationOption but with GPS chosen by
	 * the caller, and starts it again; the listener flag is updated after the restart, so the
	 * listener must already exist.
	 */
	public static void restartLocation(LocationClient mLocClient,
			Context context, boolean withGPS) {
		mLocClient.stop();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(withGPS);
		option.setCoorType(ConstantPool.LOCATION_TYPE[3]);
		option.setScanSpan(2000);
		option.setAddrType("all");
		option.disableCache(true);
		option.setTimeOut(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		m_locationListenner.isGps = withGPS;
	}

	public static LocationClient getLocationClient() {
		return m_locationClient;
	}

	/**
	 * Number of pages of three items, rounded up: total 7 gives 7 / 3 = 2, and 7 / 3.0 = 2.33 > 2
	 * raises it to 3; total 6 stays 2, and 0 gives 0.
	 */
	public static int getPageSize(int total) {
		int pageSize = total / 3;
		if (total / 3.0 > pageSize) {
			pageSize++;
		}
		return pageSize;
	}

	/**
	 * Hashes the current time formatted to the minute, so every call within the same minute hashes
	 * the same input string.
	 */
	public static String getTimestamp() {
		String time = TimeUtils.getCurrentTime("yyyyMMddHHmm");
		return MD5Util.getMD5Code(time);
	}

	public static String getCDATA(String content) {
		return "<![CDATA[" + content + "]]>";
	}
	public static void showToast(Context context,String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	/**
	 * True only when an active network exists and its type is Wi-Fi; no active network counts as
	 * not Wi-Fi.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	
	/**
	 * On Android M and later, the telephony id is used only if READ_PHONE_STATE is granted;
	 * otherwise the Wi-Fi MAC address is used. Earlier versions fall back to the MAC when the
	 * telephony manager or its id is null.
	 */
	public static String getDeviceId(Context context) {
		// 缓存该值
		if (DeviceId == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				int allow = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				if (allow == PackageManager.PERMISSION_GRANTED) {
					//允许
					DeviceId = "" + tm.getDeviceId();
				}else {
					DeviceId = getMacAddr(context);
				}
			}else {
				if( tm==null || tm.getDeviceId()==null ){  
					DeviceId = getMacAddr(context);
				}else {
					DeviceId = "" + tm.getDeviceId();
				}
			}
		}
		return DeviceId;
	}
	/**
	 * Context.checkSelfPermission exists only from API 23, which the TargetApi annotation marks;
	 * callers on older devices must not reach this method.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean checkRunPermission(Context context, String permission) {
		int allow = context.checkSelfPermission(permission);
		if (allow == PackageManager.PERMISSION_GRANTED) {
			//允许
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Reads the MAC address of the current Wi-Fi connection and removes its colons, giving a plain
	 * run of hex digits.
	 */
	private static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddr = info.getMacAddress().replaceAll(":", "");
		return macAddr;
	}

	/**
	 * Returns null before the location listener has been created.
	 */
	public static BDLocation getLocation() {
		return (m_locationListenner == null)? null: m_locationListenner.getLocation();
	}

	/**
	 * Schedules what 1 (upgrade prompt) or what 2 (city-change prompt) on initHandler; other
	 * values are received but match no case.
	 */
	public static void sendDelayMessage(int what,long delay) {
		initHandler.sendEmptyMessageDelayed(what, delay);
	}

	/**
	 * The same drawable serves as both the loading and the failed-image placeholder. The disk
	 * cache is 1024*1024*200 = 209,715,200 bytes and the memory cache 1024*1024*20 = 20,971,520
	 * bytes.
	 */
	private static FinalBitmap initFinalBitmap(Context context,int res) {
		FinalBitmap finalBitmap = FinalBitmap.create(context.getApplicationContext());// 初始化FinalBitmap模块
		finalBitmap.configLoadingImage(res);
		finalBitmap.configLoadfailImage(res);
		finalBitmap.configDiskCacheSize(1024*1024*200);// 缓存文件最大设置为200M
		finalBitmap.configMemoryCacheSize(1024*1024*20);// 设置内存的缓存
		return finalBitmap;
	}

	/**
	 * Created once from the first caller's application context; later callers get the same
	 * instance, whatever context they pass.
	 */
	public static FinalBitmap getFinalBitmap(Context context) {
		if (g_finalBitmap == null) {
			g_finalBitmap = initFinalBitmap(context,R.drawable.ic_loading_chumen);

		}
		return g_finalBitmap;
	}

	/**
	 * If no listener exists yet, it tries to start location first. It returns false when the
	 * listener is still missing, which happens when initBaiduLocation found no network.
	 */
	public static boolean addUserLocationCallback(Context context,boolean locationNow,UserLocationCallback callback) {
		boolean success = true;
		if (m_locationListenner != null) {
			m_locationListenner.addUserLocationCallback(callback,locationNow);
		}else {
			initBaiduLocation(context.getApplicationContext());
			if (m_locationListenner != null) {
				m_locationListenner.addUserLocationCallback(callback,locationNow);
			}else {
				success = false;
			}
		}
		return success;
	}
	public static void removeUserLocationCallback(UserLocationCallback callback) {
		if (m_locationListenner != null) {
			m_locationListenner.removeUserLocationCallback(callback);
		}
	}
	/**
	 * 判断字符是否包含汉字
	 */
	public static Boolean isContainChineseCharacters(String information) {
		int count = 0;
		// Matches one character in the CJK range U+4E00 to U+9FA5; information must not be null,
		// or matcher throws.
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(information);
		while (m.find()) {
			// The pattern has no groups, so groupCount() is 0 and each match adds exactly one; any
			// single match, as in "abc中", makes the result true.
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		}
		if (count > 0) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Coupon shares show the grid at once; any other type first fetches the share coupon
	 * configuration. In that branch a BaseActivity shows its loading view and checks the reply
	 * itself; any other activity (the tab screens) takes a reply without error.
	 */
	public static void share(final Activity activity,String shareTitle, String message, String iconUrl,
			String url, String shareType, String couponCode,String merchantCode) {
		// shareType must not be null, since equals is called on it.
		if (shareType.equals(ConstantPool.COUPON_SHARE)) {
			AlertDialog dlg = new AlertDialog.Builder(activity).create();
			View view = inflateView(activity, R.layout.dialog_share);
			GridView grid = (GridView) view.findViewById(R.id.share_grid);
			ArrayList<ShareItemInfo> list = new ArrayList<ShareItemInfo>();
			int count = 0;
			// Entries come in pairs per installed app: WeChat friend and moments, then QQ friend
			// and QQ zone. With neither app installed, the grid is empty.
			if (Utility.isWeixinInstalled(activity)) {
				ShareItemInfo info = new ShareItemInfo();
				info.imageId = R.drawable.bdsocialshare_weixin;
				info.title = "微信好友";
				info.type = ShareItemInfo.ShareType.WECHAT;
				list.add(info);
	
				ShareItemInfo info1 = new ShareItemInfo();
				info1.imageId = R.drawable.ic_base_share_weixin_friends;
				info1.title = "微信朋友圈";
				info1.type = ShareItemInfo.ShareType.WECHAT_FREINDS;
				list.add(info1);
				count += 2;
			}
			if (Utility.isQQInstalled(activity)) {
				ShareItemInfo info = new ShareItemInfo();
				info.imageId = R.drawable.bdsocialshare_qqfriend;
				info.title = "QQ好友";
				info.type = ShareItemInfo.ShareType.QQ;
				list.add(info);
	
				ShareItemInfo info1 = new ShareItemInfo();
				info1.imageId = R.drawable.bdsocialshare_qqdenglu;
				info1.title = "QQ空间";
				info1.type = ShareItemInfo.ShareType.QQZONE;
				list.add(info1);
				count += 2;
			}
			
			Log.e(tag, "Activity>>>merchantCode>>>"+merchantCode);
			ShareAdapter adapter = new ShareAdapter(activity, list,shareType);
			grid.setAdapter(adapter);
			adapter.setShareInfo(shareTitle, message, iconUrl, url);
			adapter.setShareDialog(dlg);
			adapter.setCouponCode(couponCode);
			adapter.setMerchantCode(merchantCode);
			// The adapter is kept in GlobalUtil.shareAdapter, replacing any earlier one.
			GlobalUtil.shareAdapter = adapter;
			dlg.show();
			// Content is set after show() so that the view replaces the dialog's default layout,
			// which is installed when the dialog is first shown.
			dlg.getWindow().setContentView(view);
		} else {
			// The loading view is shown only for a BaseActivity, and the callback hides it again
			// for the same type.
			if (activity instanceof BaseActivity) ((BaseActivity)activity).showLoadingFaceView();
			LoadServerDataAPI.loadDataFromServer(activity,
					"CMD_GetSocialShareCouponConfig", "{}",
					new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorMessage,
								String resultMessage) {
							if (activity instanceof BaseActivity) ((BaseActivity)activity).hideLoadingFaceView();
							// A BaseActivity judges the reply with isResponseOk; any other
							// activity accepts it when errorMessage is empty and resultMessage is
							// not. A rejected reply shows no dialog.
							if (activity instanceof BaseActivity ? ((BaseActivity)activity).isResponseOk(errorMessage, resultMessage,
									true) : StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage)) {
								try {
									JSONObject json = new JSONObject(resultMessage);
									// A missing error field defaults to 1, so title and
									// description then stay empty.
									int error = json.optInt("error", 1);
									String title = "";
									String describle = "";
									if (error == 0) {
										title = json.optString("ShareCouponName", "");
										describle = json.optString("ShareCouponDesc", "");
									}
									AlertDialog dlg = new AlertDialog.Builder(
											activity).create();
									View view = inflateView(activity,
											R.layout.dialog_share);
									GridView grid = (GridView) view
											.findViewById(R.id.share_grid);
									TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
									TextView describleTv = (TextView) view.findViewById(R.id.describle_tv);
									// Both texts must be non-empty for the header to be filled;
									// otherwise the layout's default header is kept.
									if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(describle)) {
										//显示文字
										describleTv.setVisibility(View.VISIBLE);
										titleTv.setText(title);
										describleTv.setText(describle);
									}
									ArrayList<ShareItemInfo> list = new ArrayList<ShareItemInfo>();
									int count = 0;
									if (Utility.isWeixinInstalled(activity)) {
										ShareItemInfo info = new ShareItemInfo();
										info.imageId = R.drawable.bdsocialshare_weixin;
										info.title = "微信好友";
										info.type = ShareItemInfo.ShareType.WECHAT;
										list.add(info);
			
										ShareItemInfo info1 = new ShareItemInfo();
										info1.imageId = R.drawable.ic_base_share_weixin_friends;
										info1.title = "微信朋友圈";
										info1.type = ShareItemInfo.ShareType.WECHAT_FREINDS;
										list.add(info1);
										count += 2;
									}
									if (Utility.isQQInstalled(activity)) {
										ShareItemInfo info = new ShareItemInfo();
										info.imageId = R.drawable.bdsocialshare_qqfriend;
										info.title = "QQ好友";
										info.type = ShareItemInfo.ShareType.QQ;
										list.add(info);
			
										ShareItemInfo info1 = new ShareItemInfo();
										info1.imageId = R.drawable.bdsocialshare_qqdenglu;
										info1.title = "QQ空间";
										info1.type = ShareItemInfo.ShareType.QQZONE;
										list.add(info1);
										count += 2;
									}
									ShareAdapter adapter = new ShareAdapter(
											activity, list,shareType);
									grid.setAdapter(adapter);
									adapter.setShareInfo(shareTitle, message, iconUrl, url);
									adapter.setShareDialog(dlg);
									adapter.setCouponCode(couponCode);
									adapter.setMerchantCode(merchantCode);
									
									GlobalUtil.shareAdapter = adapter;
									dlg.show();
									dlg.getWindow().setContentView(view);
								} catch (JSONException e) {
									// Unparseable JSON only logs, so no share dialog appears.
									Log.e("PECCANCY_PROCESS_METHOD",e.getMessage());
								}
							}
						}
					});
		}
		
	}
	/**
	 * Java picks this overload whenever the argument's static type is BaseActivity. Both branches
	 * end by showing a ShareDialog that receives the merchant code, share type and coupon code and
	 * is stored in GlobalUtil.shareDialog. The non-coupon branch first waits for the coupon-config
	 * reply.
	 */
	public static void share(final BaseActivity activity,String shareTitle, String message, String iconUrl,
			String url, String shareType, String couponCode,String merchantCode) {
		if (shareType.equals(ConstantPool.COUPON_SHARE)) {
			AlertDialog dlg = new AlertDialog.Builder(activity).create();
			View view = inflateView(activity, R.layout.dialog_share);
			GridView grid = (GridView) view.findViewById(R.id.share_grid);
			ArrayList<ShareItemInfo> list = new ArrayList<ShareItemInfo>();
			int count = 0;
			if (Utility.isWeixinInstalled(activity)) {
				ShareItemInfo info = new ShareItemInfo();
				info.imageId = R.drawable.bdsocialshare_weixin;
				info.title = "微信好友";
				info.type = ShareItemInfo.ShareType.WECHAT;
				list.add(info);
			
				ShareItemInfo info1 = new ShareItemInfo();
				info1.imageId = R.drawable.ic_base_share_weixin_friends;
				info1.title = "微信朋友圈";
				info1.type = ShareItemInfo.ShareType.WECHAT_FREINDS;
				list.add(info1);
				count += 2;
			}
			if (Utility.isQQInstalled(activity)) {
				ShareItemInfo info = new ShareItemInfo();
				info.imageId = R.drawable.bdsocialshare_qqfriend;
				info.title = "QQ好友";
				info.type = ShareItemInfo.ShareType.QQ;
				list.add(info);
			
				ShareItemInfo info1 = new ShareItemInfo();
				info1.imageId = R.drawable.bdsocialshare_qqdenglu;
				info1.title = "QQ空间";
				info1.type = ShareItemInfo.ShareType.QQZONE;
				list.add(info1);
				count += 2;
			}
			Log.e(tag, "baseActivity>>>merchantCode>>>"+merchantCode);
			ShareDialog shareDialog = new ShareDialog(activity, merchantCode);
			GlobalUtil.shareDialog = shareDialog;
			shareDialog.setShareInfo(shareTitle, message, iconUrl, url, shareType);
			shareDialog.setCouponCode(couponCode);
			shareDialog.show();
		} else {
			// The loading view is hidden in the callback before the reply is checked, so it goes
			// away even when the reply is rejected.
			activity.showLoadingFaceView();
			LoadServerDataAPI.loadDataFromServer(activity,
					"CMD_GetSocialShareCouponConfig", "{}",
					new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorMessage,
								String resultMessage) {
							activity.hideLoadingFaceView();
							// isResponseOk decides whether the reply is usable; when it returns
							// false, no dialog is shown.
							if (activity.isResponseOk(errorMessage, resultMessage,
									true)) {
								try {
									JSONObject json = new JSONObject(resultMessage);
									// A missing error field defaults to 1, leaving title and
									// description empty.
									int error = json.optInt("error", 1);
									String title = "";
									String describle = "";
									if (error == 0) {
										title = json.optString("ShareCouponName", "");
										describle = json.optString("ShareCouponDesc", "");
									}
									AlertDialog dlg = new AlertDialog.Builder(
											activity).create();
									View view = inflateView(activity,
											R.layout.dialog_share);
									GridView grid = (GridView) view
											.findViewById(R.id.share_grid);
									TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
									TextView describleTv = (TextView) view.findViewById(R.id.describle_tv);
									if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(describle)) {
										//显示文字
										describleTv.setVisibility(View.VISIBLE);
										titleTv.setText(title);
										describleTv.setText(describle);
									}
									ArrayList<ShareItemInfo> list = new ArrayList<ShareItemInfo>();
									int count = 0;
									if (Utility.isWeixinInstalled(activity)) {
										ShareItemInfo info = new ShareItemInfo();
										info.imageId = R.drawable.bdsocialshare_weixin;
										info.title = "微信好友";
										info.type = ShareItemInfo.ShareType.WECHAT;
										list.add(info);
			
										ShareItemInfo info1 = new ShareItemInfo();
										info1.imageId = R.drawable.ic_base_share_weixin_friends;
										info1.title = "微信朋友圈";
										info1.type = ShareItemInfo.ShareType.WECHAT_FREINDS;
										list.add(info1);
										count += 2;
									}
									if (Utility.isQQInstalled(activity)) {
										ShareItemInfo info = new ShareItemInfo();
										info.imageId = R.drawable.bdsocialshare_qqfriend;
										info.title = "QQ好友";
										info.type = ShareItemInfo.ShareType.QQ;
										list.add(info);
			
										ShareItemInfo info1 = new ShareItemInfo();
										info1.imageId = R.drawable.bdsocialshare_qqdenglu;
										info1.title = "QQ空间";
										info1.type = ShareItemInfo.ShareType.QQZONE;
										list.add(info1);
										count += 2;
									}
									
									ShareDialog shareDialog = new ShareDialog(activity, merchantCode);
									GlobalUtil.shareDialog = shareDialog;
									shareDialog.setShareInfo(shareTitle, message, iconUrl, url, shareType);
									shareDialog.setCouponCode(couponCode);
									shareDialog.show();
								} catch (JSONException e) {
									Log.e("PECCANCY_PROCESS_METHOD",e.getMessage());
								}
								
							}
						}
					});
		}
		
	}
	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 */
	public static void hideKeyBoard(Context context,EditText edit) {
		// Hides the keyboard through the edit view's window token; a null InputMethodManager means
		// nothing is done.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}
	public static void showKeyBoard(Context context,EditText edit) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			 imm.showSoftInputFromInputMethod(edit.getWindowToken(),0);
            // toggleSoftInputFromWindow with HIDE_NOT_ALWAYS switches the keyboard's current
            // state, so a call while it is already open closes it.
            imm.toggleSoftInputFromWindow(edit.getWindowToken(), 0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Dispatches on the advert type: command, merchant, merchanttype, product, web, complaint, car
	 * or recharge. Any other type does nothing.
	 */
	public static void clickAdvert(Activity context,AdvertInfo info) {
		String type = info.getType();
		// Lower-casing with a fixed locale lets "Merchant" and "merchant" match the same branch on
		// every device language.
		type = type.toLowerCase(Locale.ENGLISH);
		if (type.equals("command")) {
			// 跳转到列表界面
			Intent intent = new Intent(context,
					CommonListActivity.class);
			intent.putExtra("title", info.getAdvertName());
			String membercode = InitData.getMemberCode(context.getApplicationContext());
			// A missing member code is sent as an empty string, so the list screen always receives
			// the extra.
			if (null == membercode) {
				membercode = "";
			}
			intent.putExtra("membercode", membercode);
			intent.putExtra("command", info.getCommand());
			intent.putExtra("paging", true);
			intent.putExtra("serch", "serch");
			String param = info.getParameter();
			intent.putExtra("parameter", param);
			intent.putExtra("home_activity", "home_activity");
			context.startActivity(intent);
		} else if (type.equals("merchant")) {
			MerchantInfo merchantInfo = new MerchantInfo();
			merchantInfo.mType = info.getMerchantType();
			merchantInfo.setMerchantCode(info.getParameter());
			JJHUtil.startMerchantActivity(context, merchantInfo,true);
		} else if (type.equals("merchanttype")) {
			android.util.Log.e(tag, "info.getAdvertName()>>>merchanttype"+info.getParameter());
			Intent intent = new Intent(context,
					MerchantsActivity.class);
			intent.putExtra("typecode", info.getParameter());
			context.startActivity(intent);
		} else if (type.equals("product")) {
			// Product adverts open a product screen except for merchant types 1 and 3, which open
			// nothing.
			switch(info.getMerchantType()){
			case 1:
			case 3:
				break;
			default :
				Intent intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), info.getParameter(), info.getMerchantType(),
					false, "");
				context.startActivity(intent);
				break;
			}
			
		}else if (type.equals("web")) {
			String strurl = info.getParameter();
			if (!StringUtil.isEmpty(strurl)) {
				// Without a query, "?os=android" is added so that the parameters below can be
				// joined with "&"; a URL that already has a query gets them with "&" and no os
				// parameter.
				if (!strurl.contains("?")) {				
					strurl = strurl + "?os=android";
				}
				BDLocation loc = JJHUtil.getLocation();
				// Coordinates are appended only when a fix exists, e.g. "page" becomes
				// "page?os=android&lat=..&lng=..".
				if (loc!=null) {
					strurl = strurl + "&lat="+loc.getLatitude()
					+"&lng="+loc.getLongitude();
				}
				String member = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(member)) {
					strurl = strurl + "&member="+member;
				}
				// A random value is appended last, so each click loads a different URL string.
				strurl += "&d="+Math.random();
				
				Intent intent;
				intent = new Intent(context,
						WebActivity.class);
				intent.putExtra("weburl", strurl);
				intent.putExtra("title", info.getAdvertName());
				intent.putExtra("usewebtile", true);
				context.startActivity(intent);
			}
		} else if (type.equals("complaint")) {
			//投诉
			Intent intent = new Intent(context, ComplaintActivity.class);
			intent.putExtra("title", context.getString(R.string.string_product_info));
			intent.putExtra("posturl", info.getParameter());
			context.startActivity(intent);
		} else if (type.equals("car")) {
			//租车
			context.startActivity(new Intent(context, CarHomeActivity.class));
		} else if (type.equals("recharge")) {
			//充值
			context.startActivity(RechargeGiftsActivity.getStartIntent(context));
		}
	}
	/**
	 * Picks the screen by merchant type: 0 opens the shopping-cart detail, 1 the hotel screen, 3
	 * the daily options screen with the product-list flag, and any other value the generic detail.
	 * Every screen receives the merchant code as "code".
	 */
	public static void startMerchantActivity(Activity context,MerchantInfo info,boolean showDailyProductListOnly) {
		Intent intent = null;
		switch(info.mType){
		case 0:
			intent = new Intent(context,
					MerchantDetailShoppingCartActivity.class);
			break;
		case 1:
			intent = new Intent(context,HotelActivity.class);
			break;
		case 3:
			intent = new Intent(context,
					DailyOptionsActivity.class);
			intent.putExtra("showDailyProductListOnly", showDailyProductListOnly);
			break;
		default:
			intent = new Intent(context,
					MerchantDetailActivity.class);
			break;
		}
		
		intent.putExtra("code", info.getMerchantCode());
		context.startActivity(intent);
	}
	/**
	 * Same as the three-argument form with the daily product-list flag set to false.
	 */
	public static void startMerchantActivity(Activity context,MerchantInfo info) {
		startMerchantActivity(context, info, false);
	}
}
