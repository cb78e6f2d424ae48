/*
 * Holds the client's process-wide state in static fields: the signed-in member, location, seed
 * city list, merchant categories, adverts, start-up settings, new-version details and session
 * string. Server JSON strings come in through the parse methods, which either fill lists the
 * caller passes in or set these fields directly. parseMemberInfo also writes the member to
 * SharedPreferences. loadInitPerferences rebuilds the state from those saved keys on a cold start,
 * and getMemberInfo and getPrevAllTypes call it lazily when their field is still null. The
 * wholesale, introducer and agent flags are read straight from preferences through JJHUtil's app
 * context, and onLogout resets both the in-memory flags and the stored keys.
 */
package com.pellator.traverclient.data;

import android.content.Context;
import android.util.Log;

import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InitData {
	private static final String tag = "InitData";
	private static MemberInfo m_memberInfo = null;
	private static VersionInfo m_newVerInfo = null;
	/**
	 * Starts as an empty object rather than null, so getServiceTel and getInitialisInfo return
	 * something usable before any start-up data is parsed. Only parseInitInfo replaces it, and
	 * always with a new non-null instance.
	 */
	private static InitialisInfo m_initInfo = new InitialisInfo();
	/**
	 * Lookup table for getCityCode and initCity. While it is null or empty, both of them report no
	 * match.
	 */
	private static ArrayList<CityInfo> m_cityList = null; //种子城市列表
	/**
	 * Filled only from the KEY_ALL_TYPES preference by loadInitPerferences, or by setPrevAllTypes.
	 */
	private static ArrayList<MerchantTypeInfo> m_prevAllTypes = null; //上次保存的分类信息
	private static ArrayList<MerchantTypeInfo> m_currentAllTypes = null; //服务器获取的分类信息
	
	private static ArrayList<AdvertInfo> m_advertInfos = null;
	private static ArrayList<AdvertInfo> m_pictureAdvertInfos = null;
	private static ArrayList<AdvertInfo> m_headerAdvertInfos = null;
	private static ArrayList<HomeMerchantInfo> homeMerchantInfoAdverts = null;  //首页商家广告活动
	
	/**
	 * Written only as a side effect of parseAdvertData. It is null when the advert data has no
	 * free-ranking entries.
	 */
	private static ArrayList<FreeRankingInfo> m_homeFreeRankInfos = null;
	private static int m_initProgress = 0;
	/**
	 * Created once and never reassigned, so getLocationInfo never returns null and callers can
	 * chain setters on it.
	 */
	private static LocationInfo m_locationInfo = new LocationInfo(); 
	
	/**
	 * Read by showMineHot. It stays stored even when no tab activity exists to show it.
	 */
	private static boolean ShowGiftHot = false;		//是否在"我的"图标上显示小圆点
	
	/**
	 * Mirrors the session string. It is set from preferences in loadPerferenceMemberInfo, from a
	 * login reply in parseMemberInfo (only when a member code is present), or by setSession. It
	 * can differ from m_memberInfo's own session.
	 */
	private static String Session = null;
	
	public static ArrayList<FreeRankingInfo> getHomeFreeRankInfos() {
		return m_homeFreeRankInfos;
	}
	
	public static void setShowGiftHot(boolean val) {
		ShowGiftHot = val;
		// Pushes the new value to the tab bar at once if the tab activity is alive. Otherwise a
		// later showMineHot call applies it.
		showMineHot();
	}

	public static void showMineHot() {
		// Returns quietly when there is no tab activity or it is closing, so this is harmless to
		// call at any time.
		if (JJHUtil.g_indexTabActivity == null || JJHUtil.g_indexTabActivity.isFinishing())
			return;
		
		if (ShowGiftHot)
			JJHUtil.g_indexTabActivity.showMineHot(true);
		else 
			JJHUtil.g_indexTabActivity.showMineHot(false);
	}
	
	public static String getServiceTel() {
		return m_initInfo == null ? "" : m_initInfo.getServiceTel(); 
	}
	
	public static InitialisInfo getInitialisInfo() {
		return m_initInfo;
	}
	
	public static void setHeaderAdvertInfos(ArrayList<AdvertInfo> adverts) {
		m_headerAdvertInfos = adverts;
	}
	
	public static ArrayList<AdvertInfo> getHeaderAdvertInfos() {
		return m_headerAdvertInfos;
	}
	
	public static void setPictureAdvertInfos(ArrayList<AdvertInfo> adverts) {
		m_pictureAdvertInfos = adverts;
	}
	
	public static ArrayList<AdvertInfo> getPictureAdvertInfos() {
		return m_pictureAdvertInfos;
	}
	
	public static void setAdvertInfos(ArrayList<AdvertInfo> adverts) {
		m_advertInfos = adverts;
	}
	
	public static ArrayList<AdvertInfo> getAdvertInfos() {
		return m_advertInfos;
	}
	
	public static ArrayList<HomeMerchantInfo> getHomeMerchantInfoAdverts() {
		return homeMerchantInfoAdverts;
	}

	public static void setHomeMerchantInfoAdverts(
			ArrayList<HomeMerchantInfo> homeMerchantInfoAdverts) {
		InitData.homeMerchantInfoAdverts = homeMerchantInfoAdverts;
	}

	
	public static void setCurrentAllTypes(ArrayList<MerchantTypeInfo> types) {
		m_currentAllTypes = types;
	}
	
	public static ArrayList<MerchantTypeInfo> getCurrentAllTypes() {
		return m_currentAllTypes;
	}

	public static void setPrevAllTypes(ArrayList<MerchantTypeInfo> types) {
		m_prevAllTypes = types;
	}
	
	/**
	 * loadInitPerferences also replaces m_memberInfo with a copy rebuilt from preferences whenever
	 * a user code is stored. The current member is therefore saved first and put back, so an
	 * in-memory login (with its isLogined flag) is not swapped for the stored copy. If the saved
	 * types are missing or 50 characters or shorter, the field stays null and every call reloads
	 * preferences again.
	 */
	public static ArrayList<MerchantTypeInfo> getPrevAllTypes(Context context) {
		if (m_prevAllTypes == null) {
			MemberInfo member = m_memberInfo;
			loadInitPerferences(context.getApplicationContext());
			if (member != null)
				setMemberInfo(member);
		}
		return m_prevAllTypes;
	}
	
	public static void setMemberInfo(MemberInfo memberInfo) {
		m_memberInfo = memberInfo;
	}
	
	/**
	 * Lazy load: when no KEY_USER_CODE is stored, this still returns null, and each call re-reads
	 * every preference. The load also refreshes location, categories, adverts and start-up info as
	 * a side effect.
	 */
	public static MemberInfo getMemberInfo(Context context) {
		if (m_memberInfo == null)
			loadInitPerferences(context);
		return m_memberInfo;
	}

	/**
	 * Becomes true once parseInitInfo sees new_version > 0. Nothing here clears it except
	 * setNewVerInfo(null).
	 */
	public static boolean isNewVersion() {
		return m_newVerInfo != null;
	}
	
	public static void setNewVerInfo(VersionInfo info) {
		m_newVerInfo = info;
	}
	
	public static VersionInfo getNewVerInfo() {
		return m_newVerInfo;
	}
	
	public static void setCitysInfo(ArrayList<CityInfo> cityList) {
		m_cityList = cityList;
	}
	
	public static ArrayList<CityInfo> getCitysInfo() {
		return m_cityList;
	}
	
	/**
	 * Compares names with every 市 character removed from both sides, so "X市" and "X" match. The
	 * first match in list order wins. cityName must be non-null whenever the list has entries,
	 * since replace is called on it.
	 */
	public static String getCityCode(String cityName) {
		
		if (m_cityList == null || m_cityList.size() == 0)
			return null;

		String strName = cityName.replace("市", "");
		for (int n = 0; n < m_cityList.size(); n++) {
			CityInfo info = (CityInfo) m_cityList.get(n);
			String str = info.CityName;
			if (str != null && str.replace("市", "").equals(strName))
				return info.CityCode;
		}

		return null;
	}
	
	/**
	 * Counts the user as signed in if either the login flag is set (parseMemberInfo sets it) or a
	 * password is held. After a restart, loadPerferenceMemberInfo sets no flag, so only a saved
	 * password makes this true.
	 */
	public static boolean isLogined() {
		return m_memberInfo != null 
				&& (m_memberInfo.isLogined() || !StringUtil.isEmpty(m_memberInfo.getPassword()));
	}
	
	public static void setInitProgress(int n) {
		m_initProgress = n;
	}
	
	public static int getInitProgress() {
		return m_initProgress;
	}
	
	/**
	 * Reads the member's session, not the static Session field. It returns null when no member is
	 * loaded.
	 */
	public static String getSeesionID() {
		return m_memberInfo == null ? null : m_memberInfo.getSession();
	}

	public static String getToken() {
		return "abcdef";
	}
	
	public static LocationInfo getLocationInfo() {
		return m_locationInfo;
	}
	
	/**
	 * Synchronized on the class. It needs a seed city list, a city name from getCurrentBaiduCity,
	 * and a code for that name in the list. When a stored current code exists and differs, it
	 * queues message 2 with a 2000 ms delay. It does not update the current city code itself. It
	 * returns true whenever a code was found, whether or not the city changed.
	 */
	public synchronized static boolean initCity() {
		if (m_cityList == null || m_cityList.size() == 0)
			return false;

		String cityName = m_locationInfo.getCurrentBaiduCity(); // 此处只使用百度得到的城市
		if (StringUtil.isEmpty(cityName)) //百度地图定位到的城市为空则返回
			return false; 
		
		String cityCode = getCityCode(cityName);
		if (cityCode == null) //城市不存在则返回
			return false;
		
		String currentCityCode = m_locationInfo.getCurrentCityCode();
		if (!StringUtil.isEmpty(currentCityCode) && !currentCityCode.equals(cityCode))
			JJHUtil.sendDelayMessage(2, 2000); //延时显示定位城市发生了变更
		
		return true;
	}
	
	/**
	 * Does nothing when KEY_USER_CODE is empty, leaving any existing m_memberInfo untouched.
	 * Otherwise it builds a fresh MemberInfo that replaces the current one. Each cast expects the
	 * value type parseMemberInfo wrote for that key: String, Integer or Boolean.
	 */
	private static void loadPerferenceMemberInfo(Context context) {
		String code = (String) SharedPreferencesUtil.getPerferences(context, "KEY_USER_CODE", "");
		if (StringUtil.isEmpty(code))
			return;

		MemberInfo memberinfo = new MemberInfo();
		memberinfo.setMemberCode(code);
		String account = (String) SharedPreferencesUtil.getPerferences(context, "KEY_USER_ACCOUNT", "");
		memberinfo.setLoginId(account);
		String money = (String) SharedPreferencesUtil.getPerferences(context, "KEY_USER_MONEY", "");
		memberinfo.setVehicleAccountAmount(money);
		Log.e("InitData","memberinfo.getVehicleAccountAmount()>>"+memberinfo.getVehicleAccountAmount());
		String password = (String) SharedPreferencesUtil.getPerferences(context, "KEY_PASSWORD", "");
		memberinfo.setmPassword(password);
		String otherName = (String) SharedPreferencesUtil.getPerferences(context, "KEY_COUNT_OTHERNAME", "");
		memberinfo.setOtherName(otherName);
		// Credit defaults to "0" instead of "" when the key was never written.
		String jifen = (String) SharedPreferencesUtil.getPerferences(context, "KEY_COUNT_JIFEN", "0");
		memberinfo.setPellaTorVipCredit(jifen);
		String session = (String) SharedPreferencesUtil.getPerferences(context, "KEY_COUNT_SESSION", "");
		memberinfo.setSession(session);
		Session = session;
		String postalAddress = (String) SharedPreferencesUtil.getPerferences(context, "KEY_POSTALADDRESS", "");
		memberinfo.setPostalAddress(postalAddress);
		String phone = (String) SharedPreferencesUtil.getPerferences(context, "KEY_PHONE", "");
		memberinfo.setPhone(phone);
		String email = (String) SharedPreferencesUtil.getPerferences(context, "KEY_EMAIL", "");
		memberinfo.setEmail(email);
		String iconUrl = (String) SharedPreferencesUtil.getPerferences(context, "KEY_USER_ICON", "");
		memberinfo.setIconUrl(iconUrl);
		int val = (Integer) SharedPreferencesUtil.getPerferences(context, "KEY_USER_ISINTRODUCER", 0);
		memberinfo.setIsIntroducer(val);
		
		// The encoded member code is read only for introducers, matching parseMemberInfo, which
		// stores it only when isintroducer is 1.
		if (val == 1) {
			String memberCodeEncode = (String) SharedPreferencesUtil.getPerferences(context, "KEY_MEMBERCODE_ENCODE", "");
			memberinfo.setMemberCodeEncode(memberCodeEncode);
		}
		
		// The default of -1 marks the key as never written. In that case setIsDefaultPswd is
		// skipped and MemberInfo keeps its own default.
		val = (Integer) SharedPreferencesUtil.getPerferences(context, "KEY_IS_DEFAULT_PSWD", -1);
		if (val >= 0)
			memberinfo.setIsDefaultPswd(val);
		
		String introducerCode = (String) SharedPreferencesUtil.getPerferences(context, "KEY_INTRODUCER_CODE", "");
		memberinfo.setIntroducerCode(introducerCode);
		String introducerCodeEncode = (String) SharedPreferencesUtil.getPerferences(context, "KEY_INTRODUCER_CODE_ENCODE", "");
		memberinfo.setIntroducerCodeEncode(introducerCodeEncode);
		
		boolean isbool = (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_MAIN_INTRODUCER", false);
		memberinfo.setIsMainIntroducer(isbool);
		isbool = (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_SECONDARY_INTRODUCER", false);
		memberinfo.setIsSecondaryIntroducer(isbool);
		isbool = (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_PRICE_VIEW", false);
		memberinfo.setIsPriceView(isbool);
		isbool = (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_AGENTS", false);
		memberinfo.setIsAgents(isbool);
		// setIsLogined is not called here, so isLogined() on the rebuilt member relies on the
		// saved password.
		setMemberInfo(memberinfo);
	}
	
	/**
	 * Order: member first, then the stored city name and code (each only when non-empty, so
	 * existing location values survive blanks), then categories, adverts and start-up content.
	 * Each JSON block is parsed only above a minimum length, so short or empty saved strings count
	 * as no data.
	 */
	public static void loadInitPerferences(Context context) {
		loadPerferenceMemberInfo(context);
		
		String city = (String) SharedPreferencesUtil.getPerferences(context, "KEY_CITY", "");
		if (!StringUtil.isEmpty(city)) {
			getLocationInfo().setCurrentCityName(city);
		}
		String cityCode = (String) SharedPreferencesUtil.getPerferences(context, "KEY_CITY_CODE", "");
		if (!StringUtil.isEmpty(cityCode)) {
			getLocationInfo().setCurrentCityCode(cityCode);
		}
		
		String allTypes = (String) SharedPreferencesUtil.getPerferences(context, "KEY_ALL_TYPES", "");
		if (!StringUtil.isEmpty(allTypes) && allTypes.length() > 50) {
			ArrayList<MerchantTypeInfo> types = parseTypeData(allTypes);
			if (types != null && types.size() > 0)
				setPrevAllTypes(types);
		}
		
		String advertData = (String) SharedPreferencesUtil.getPerferences(context, "KEY_ADVERT_DATA", "");
		if (!StringUtil.isEmpty(advertData) && advertData.length() > 50) {
			ArrayList<AdvertInfo> adverts = new ArrayList<AdvertInfo>();
			ArrayList<AdvertInfo> merchantAdverts = new ArrayList<AdvertInfo>(); //首页商家广告活动
			ArrayList<AdvertInfo> pictureAdverts = new ArrayList<AdvertInfo>();
			ArrayList<AdvertInfo> headerAdverts = new ArrayList<AdvertInfo>();
			parseAdvertData(advertData, pictureAdverts, headerAdverts, adverts,merchantAdverts);
			// Each list is stored only when non-empty, so an advert block with no entries of one
			// kind keeps whatever list was already in memory. parseAdvertData also refreshes
			// m_homeFreeRankInfos as a side effect.
			if (adverts.size() > 0)
				setAdvertInfos(adverts);
			
			if (pictureAdverts.size() > 0)
				setPictureAdvertInfos(pictureAdverts);
			
			if (headerAdverts.size() > 0)
				setHeaderAdvertInfos(headerAdverts);
		}
		
		String initContent = (String) SharedPreferencesUtil.getPerferences(context, "KEY_INIT_CONTENT", "");
		if (!StringUtil.isEmpty(initContent) && initContent.length() > 5) {
			// showUpdate is false, so reloading saved start-up data records version info but never
			// queues the update prompt.
			parseInitInfo(context, initContent, false);
		}
	}
	
	/**
	 * Counter used only inside parseAdvertData to track how many merchant-type adverts were moved
	 * aside. It is reset to 0 around the main advert loop.
	 */
	private static int i = 0;
	/**
	 * Expects a JSON object with "typecount" and one-based keys type_1 to type_N. A missing type_n
	 * key is skipped. A present type missing any of its five fields throws, and the whole result
	 * becomes null. A typecount of zero or below also yields null, not an empty list.
	 */
	public static ArrayList<MerchantTypeInfo> parseTypeData(String strdata) {
		ArrayList<MerchantTypeInfo> types = null;
		JSONObject jsonObject = null;
		JSONTokener tok = new JSONTokener(strdata);
		
		try {   
			jsonObject = (JSONObject)tok.nextValue(); 
			if (jsonObject == null)
				return null;
			
			int typeCount = jsonObject.getInt("typecount");
			if (typeCount > 0) {
				types = new ArrayList<MerchantTypeInfo>();
				for (int n = 0; n < typeCount; n++) {
					Object o = jsonObject.opt("type_" + (n + 1));
					if (o == null)
						continue;
					
					JSONObject jType = (JSONObject)o;
					String code = StringUtil.trim(jType.getString("typecode"));
					String typeName = StringUtil.trim(jType.getString("typename"));
					String imageurl = StringUtil.trim(jType.getString("imageurl"));
					String menuicon = StringUtil.trim(jType.getString("menuicon"));
					String typecontent = StringUtil.trim(jType.getString("typecontent"));
					
					MerchantTypeInfo mti = new MerchantTypeInfo();
					mti.setClassType(code);
					mti.setTypeName(typeName);
					mti.setUrl(imageurl);
					mti.setMenuIcon(menuicon);
					mti.setSimpleContent(typecontent);
					
					types.add(mti);
				}
			}
		} catch (JSONException e) {   
			Log.d("maplink", "parseTypeData:" + e.getMessage()); 
			return null; 
		}
		
		return types;
	}
	
	/**
	 * Appends to the caller's lists without clearing them. The four count keys are required ints:
	 * if one is missing, the method returns false, but entries already added to earlier lists stay
	 * there. Free-ranking results go to the static field, not to a parameter.
	 */
	public static boolean parseAdvertData(String strdata, ArrayList<AdvertInfo> pictureAdverts, ArrayList<AdvertInfo> headerAdverts, ArrayList<AdvertInfo> adverts,ArrayList<AdvertInfo> merchantAdverts) {
		JSONObject jsonObject = null;
		JSONTokener tokener = new JSONTokener(strdata);
		
		try {   
			jsonObject= (JSONObject)tokener.nextValue();
			if (jsonObject == null)
				return false;
			
			int count = jsonObject.getInt("pictureadvertcount");
			//图片广告
			if (count > 0) {
				for (int n = 0; n < count; n++) {
					Object jObj = jsonObject.opt("pictureadvert_" + (n + 1));
					if (jObj == null)
						continue;
					AdvertInfo info = new AdvertInfo(); 
					info.parse((JSONObject)jObj);
					pictureAdverts.add(info);
				}
			}
			//商户、其他、自由广告
			i = 0;
			count = jsonObject.getInt("advertcount");
			if (count > 0) {
				Object jObj;
				for (int n = 0; n < count; n++) {
					jObj = jsonObject.opt("advert_" + (n + 1));
					if (jObj == null)
						continue;
					AdvertInfo info = new AdvertInfo();
					info.parse((JSONObject)jObj);
					
					// The first two adverts whose type is "merchanttype" go to merchantAdverts,
					// and later ones fall through to adverts. For example, types [merchanttype,
					// other, merchanttype, merchanttype] put entries 1 and 3 in merchantAdverts
					// and entries 2 and 4 in adverts. Once i reaches 2, the outer test fails.
					if(info.getType().equals("merchanttype") && i != 2){
						Log.e(tag,"merchant>>>>>>>>");
						if(i <= 1){
							Log.i(tag,"merchant>>>>>>>><<<i>>>>>>>"+i);
							merchantAdverts.add(info);i++;
							continue;
						}
					}
					
					adverts.add(info);
				}
				Log.e(tag,"adverts>>>>>>>>"+adverts.size()+"》》》count》》"+count);
			}
			i = 0;
			//顶部抢购广告
			count = jsonObject.getInt("headeradvertcount");
			if (count > 0) {
				for (int n = 0; n < count; n++) {
					Object jObj = jsonObject.opt("headeradvert_" + (n + 1));
					if (jObj == null)
						continue;
					AdvertInfo info = new AdvertInfo(); 
					info.parse((JSONObject)jObj);
					headerAdverts.add(info);
				}
			}
			//限免
			count = jsonObject.getInt("freerankingcount");
			// Free-ranking fields are flat one-based keys title_k, value_k and merchant_k on the
			// top-level object. temp is assigned only after the loop, so a missing key keeps the
			// previous list. A count of zero clears it to null.
			if (count > 0) {
				ArrayList<FreeRankingInfo> temp = new ArrayList<FreeRankingInfo>();
				for (int k = 1; k <= count; k++) {
					FreeRankingInfo fri = new FreeRankingInfo();
					fri.setTitle(StringUtil.trim(jsonObject.getString("title_" + k)));
					fri.setValue(StringUtil.trim(jsonObject.getString("value_" + k)));
					fri.setMerchantName(StringUtil.trim(jsonObject.getString("merchant_" + k)));
					temp.add(fri);
				}
				m_homeFreeRankInfos = temp;
			} else {
				m_homeFreeRankInfos = null;
			}
		} catch (JSONException e) {   
			Log.d("maplink", "parseAdvertData:" + e.getMessage()); 
			return false; 
		}
		
		return true;
	}
	
	/**
	 * Tests only the isLogined flag, not the saved password as isLogined() does. After a restart
	 * it therefore returns "" until a fresh login sets the flag.
	 */
	public static String getMemberCode(Context context) {
		String membercode = "";
		MemberInfo member = getMemberInfo(context.getApplicationContext());
		if (member != null && member.isLogined())
			membercode = member.getMemberCode();
		
		return membercode;
	}
	
	/**
	 * On a JSONException partway through, the object is still returned with the fields read before
	 * the missing key. It is null only when parsing yields no object. "type" is optional and
	 * defaults to 0, and the per-capita value is not trimmed.
	 */
	public static MerchantInfo parseMerchantInfo(String strdata) {
		MerchantInfo merchantInfo = null;
		JSONObject jsonObject = null;
		JSONTokener tok = new JSONTokener(strdata);
		
		System.out.print(strdata);
		
		try {
			jsonObject = (JSONObject)tok.nextValue();
			if (jsonObject == null)
				return null;
   
   			merchantInfo = new MerchantInfo(); 
   			merchantInfo.setMerchantCode(StringUtil.trim(jsonObject.getString("code")));
    		merchantInfo.setMerchantName(StringUtil.trim(jsonObject.getString("name")));
    		merchantInfo.setMerchantUrl(StringUtil.trim(jsonObject.getString("image")));
    		merchantInfo.setAreaAddress(StringUtil.trim(jsonObject.getString("addr")));
    		merchantInfo.setDistance(StringUtil.trim(jsonObject.getString("distance")));
    		merchantInfo.setPhoneNumber(StringUtil.trim(jsonObject.getString("phone")));
    		merchantInfo.setTypeCode(StringUtil.trim(jsonObject.getString("typecode")));
    		merchantInfo.setTypeName(StringUtil.trim(jsonObject.getString("typename")));
    		merchantInfo.setGpsLng(StringUtil.trim(jsonObject.getString("lng")));
    		merchantInfo.setGpsLat(StringUtil.trim(jsonObject.getString("lat")));
    		merchantInfo.setLocationX(StringUtil.trim(jsonObject.getString("baidulng")));
    		merchantInfo.setLocationY(StringUtil.trim(jsonObject.getString("baidulat")));
    		merchantInfo.setScore((float)jsonObject.getDouble("score"));
    		merchantInfo.setDiscount(StringUtil.trim(jsonObject.getString("discount")));
    		merchantInfo.setPerCapitaConsumeMoney(jsonObject.getString("percapitaconsume"));
    		merchantInfo.mType = jsonObject.optInt("type");
		} catch (JSONException e) {
			Log.d("maplink", "InitData parseMerchantInfo:" + e.getMessage()); 
		}
		return merchantInfo;
	}
	
	/**
	 * 初始化信息
	 */
	public static boolean parseInitInfo(Context context, String strdata, boolean showUpdate) {
		JSONObject jsonObject = null;
		JSONTokener tokener = new JSONTokener(strdata); 
		
		try {   
			jsonObject = (JSONObject)tokener.nextValue();
			if (jsonObject == null) {
				JJHUtil.showToast(context, "未知的错误，初始化失败");
				return false;
			}
			
			InitialisInfo initInfo = new InitialisInfo();
			initInfo.setServiceTel(jsonObject.getString("servicetel"));
			// The length check keeps an empty or very short service number from replacing the
			// constant.
			if (initInfo.getServiceTel() != null && initInfo.getServiceTel().length() >= 5)
				ConstantPool.TEL_SERVICE = initInfo.getServiceTel();
			initInfo.setShareAppTitle(jsonObject.getString("shareapptitle"));
    		initInfo.setShareAppMessage(jsonObject.getString("shareappmessage"));
    		initInfo.setShareMerchantMessage(jsonObject.getString("sharemerchantmessage"));
    		initInfo.setSharePublicProductMessage(jsonObject.getString("sharepublicproductmessage"));
    		initInfo.setShareFreeTitle(jsonObject.getString("sharefreetitle"));
    		initInfo.setShareFreeMessage(jsonObject.getString("sharefreemessage"));
    		initInfo.setShareHalfFreeMessage(jsonObject.getString("sharehalffreemessage"));
    		initInfo.setShareFreeImageUrl(jsonObject.getString("sharefreeimageurl"));
    		initInfo.setShareAppImageUrl(jsonObject.getString("shareappimageurl"));
    		initInfo.setShareCouponTitle(jsonObject.getString("sharecoupontitle"));
    		initInfo.setShareCouponMessage(jsonObject.getString("sharecouponmessage"));
    		initInfo.setShareCouponImageUrl(jsonObject.getString("sharecouponimageurl"));
    		initInfo.setMinVehicleRemaningAmount(jsonObject.optDouble("minvehicleremaningamount", 0.0));
    		
    		m_initInfo = initInfo;
    		
    		// A value of zero or below leaves any earlier m_newVerInfo as it was. With showUpdate,
    		// compulsory updates queue message 1 after 2000 ms and optional ones after 4000 ms.
    		int version = jsonObject.getInt("new_version");
    		if (version > 0) {
    				String name = StringUtil.trim(jsonObject.getString("version_name"));  
    				int size = jsonObject.getInt("file_size"); 
    				String comm = StringUtil.trim(jsonObject.getString("version_comm")); 
    				String downurl = StringUtil.trim(jsonObject.getString("version_downurl"));  
    				int compulsory = jsonObject.getInt("compulsory"); 
    				
    				VersionInfo verInfo = new VersionInfo();
    				verInfo.setVersionName(name);
    				verInfo.setVersionComm(comm);
    				verInfo.setVersionDownLoadUrl(downurl);
    				verInfo.setFileSize(size);
    				verInfo.setCompulsory(compulsory);
    				setNewVerInfo(verInfo);
    				if (showUpdate) { //更新信息
    					if (compulsory > 0) //强制更新
    						JJHUtil.sendDelayMessage(1, 2000); 
    					else 
    						JJHUtil.sendDelayMessage(1, 4000); 
    				}
    		}
		} catch (JSONException e) {   
			Log.d("maplink", "loadInitInfo:" + e.getMessage()); 
			return false;
		}
		return true;
	}
	
	/**
	 * Catches every Exception, so non-object text or a missing "error" key both give null.
	 */
	public static String getBackStatuCode(Context context, String strdata) {
		String status = null;
		JSONObject jsonObject = null;
		JSONTokener tok = new JSONTokener(strdata);
		
		try { 
			jsonObject = (JSONObject)tok.nextValue();
			if (jsonObject == null)
				return null;
   
			status = jsonObject.getString("error");
		} catch (Exception e) {
			Log.d("maplink", "parseStatusCode:" + e.getMessage()); 
		}

		return status;
	}
	
	/**
	 * Every field read with getString or getInt is required, including the organization fields,
	 * which are read and discarded. If any is missing, the result is null and nothing is saved.
	 * The password is required only when savePassword is set, and membercodeencode only when
	 * isintroducer is 1. othername falls back to loginid when blank.
	 */
	public static MemberInfo parseMemberInfo(Context context, String strdata, boolean savePassword) {
		MemberInfo mInfo;
		JSONObject jsonObject = null;
		JSONTokener tok = new JSONTokener(strdata);
		String password = "";
		String membercodeencode = "";
		
		try {   
			jsonObject = (JSONObject)tok.nextValue();
			if (jsonObject == null)
				return null;
			
    		//用户账号
    		String loginid = jsonObject.getString("loginid");
    		//用户余额
    		String VehicleAccountAmount = jsonObject.optString("VehicleAccountAmount");
    		String session = jsonObject.getString("session");
    		//用户会员编码
    		String member = jsonObject.getString("member");
        	String othername = jsonObject.getString("othername");
        	String email = jsonObject.getString("email");
        	if (StringUtil.isEmpty(othername))
        		othername = loginid;
        	String postaladdress = jsonObject.getString("postaladdress");
        	String phone = jsonObject.getString("phone");
        	String iconurl = jsonObject.getString("icon");
        	int isintroducer = jsonObject.getInt("isintroducer");
        	String jifen = jsonObject.getString("jifen");
        	// 机构编码字段只读取，客户端不使用
        	jsonObject.getString("organizationcode");
        	jsonObject.getInt("hasorganization");
        	//是否需要用户修改密码
        	int isDefaultPswd = jsonObject.getInt("isdefaultpswd");
        	String introducerCode = jsonObject.optString("introducercode");
        	String introducerCodeEncode = jsonObject.optString("introducercodeencode");
        	boolean isMainIntroducer = jsonObject.optInt("isMainIntroducer") == 1;
        	boolean isSecondaryIntroducer = jsonObject.optInt("isSecondaryIntroducer") == 1;
        	boolean isPriceView = jsonObject.optInt("isPriceView") == 1;
			boolean isAgents = jsonObject.optInt("isAgents") == 1; //是否有我的代理商
			
        	mInfo = new MemberInfo();
        	mInfo.setMemberCode(member);
        	mInfo.setLoginId(loginid);
        	mInfo.setVehicleAccountAmount(VehicleAccountAmount);
        	mInfo.setPellaTorVipCredit(jifen);
        	mInfo.setOtherName(othername);
        	mInfo.setSession(session);
        	mInfo.setEmail(email);
        	mInfo.setPhone(phone);
        	mInfo.setIconUrl(iconurl);
        	mInfo.setPostalAddress(postaladdress);
        	mInfo.setSession(session);
        	mInfo.setIsIntroducer(isintroducer);
        	mInfo.setIsDefaultPswd(isDefaultPswd);
        	mInfo.setIntroducerCode(introducerCode);
        	mInfo.setIntroducerCodeEncode(introducerCodeEncode);
        	mInfo.setIsMainIntroducer(isMainIntroducer);
        	mInfo.setIsSecondaryIntroducer(isSecondaryIntroducer);
        	mInfo.setIsPriceView(isPriceView);
			mInfo.setIsAgents(isAgents);
        	
        	if (savePassword) {
        		password = jsonObject.getString("password");
        		mInfo.setmPassword(password);
        	}
        	
        	if (isintroducer == 1) { //是否代理商
        		membercodeencode = jsonObject.getString("membercodeencode");
        		mInfo.setMemberCodeEncode(membercodeencode);
        	}
        	
        	mInfo.setIsLogined(true);
        	
        	// Preferences and the Session field are written only when the member code is
        	// non-empty; otherwise null is returned even though parsing succeeded. The caller must
        	// still pass the result to setMemberInfo.
        	if (!StringUtil.isEmpty(member)) {// 已登陆，保存相关信息
            	Session  = session;
            	
            	SharedPreferencesUtil.setPerferences(context, "KEY_USER_CODE", member);
            	SharedPreferencesUtil.setPerferences(context, "KEY_USER_ACCOUNT", loginid);
            	SharedPreferencesUtil.setPerferences(context, "KEY_USER_MONEY", VehicleAccountAmount);
            	SharedPreferencesUtil.setPerferences(context, "KEY_COUNT_OTHERNAME", othername);
            	SharedPreferencesUtil.setPerferences(context, "KEY_COUNT_JIFEN", jifen);
            	SharedPreferencesUtil.setPerferences(context, "KEY_COUNT_SESSION", session);
            	SharedPreferencesUtil.setPerferences(context, "KEY_POSTALADDRESS", postaladdress);
            	SharedPreferencesUtil.setPerferences(context, "KEY_PHONE", phone);
            	SharedPreferencesUtil.setPerferences(context, "KEY_EMAIL", email);
            	SharedPreferencesUtil.setPerferences(context, "KEY_USER_ICON", iconurl);
            	SharedPreferencesUtil.setPerferences(context, "KEY_USER_ISINTRODUCER", isintroducer);
            	SharedPreferencesUtil.setPerferences(context, "KEY_IS_DEFAULT_PSWD", isDefaultPswd);
            	if (isintroducer == 1) //是否代理商
            		SharedPreferencesUtil.setPerferences(context, "KEY_MEMBERCODE_ENCODE", membercodeencode);
            	if (savePassword)
            		SharedPreferencesUtil.setPerferences(context, "KEY_PASSWORD", password);
            	SharedPreferencesUtil.setPerferences(context, "KEY_INTRODUCER_CODE", introducerCode);
            	SharedPreferencesUtil.setPerferences(context, "KEY_INTRODUCER_CODE_ENCODE", introducerCodeEncode);
				
        		// KEY_HAS_WHOLESALE_PRICE must be stored first, because setIsWholesalePrice reads
        		// it back and writes true only when it is set. For example, has=true and
        		// secondary=false writes false, while both true writes true.
        		boolean hasWholesalePrice = Utility.convertBoolean(jsonObject.opt("isWholesalePrice"));
        		SharedPreferencesUtil.setPerferences(context, "KEY_HAS_WHOLESALE_PRICE", hasWholesalePrice);
        		setIsWholesalePrice(hasWholesalePrice && isSecondaryIntroducer);
        		SharedPreferencesUtil.setPerferences(context, "KEY_IS_MAIN_INTRODUCER", isMainIntroducer);
        		SharedPreferencesUtil.setPerferences(context, "KEY_IS_SECONDARY_INTRODUCER", isSecondaryIntroducer);
        		SharedPreferencesUtil.setPerferences(context, "KEY_IS_PRICE_VIEW", isPriceView);
        		SharedPreferencesUtil.setPerferences(context, "KEY_IS_AGENTS", isAgents);
        		return mInfo;
        	}
		} catch (JSONException e) {   
			Log.d("maplink", "parseMemberInfo:" + e.getMessage()); 
		}
		
		return null;
	}
	
	/**
	 * Introducers get their own encoded code appended, even when it is empty. Other logged-in
	 * users get their introducer's code only when it is non-empty. Login is judged by the flag
	 * alone.
	 */
	public static String getDownLoadAppUrl(Context context) {
		String strUrl = ConstantPool.getUrlDownload(); 
		MemberInfo info = getMemberInfo(context);
		if (info != null && info.isLogined()) { //已登录
			if (info.getIsIntroducer() == 1) //代理商
				strUrl += "?i=" + info.getMemberCodeEncode();
			else if (!StringUtil.isEmpty(info.getIntroducerCodeEncode()))
				strUrl += "?i=" + info.getIntroducerCodeEncode();
		}
		
		return strUrl;
	}

	public static String getSession() {
		return Session;
	}

	public static void setSession(String session) {
		Session = session;
	}
	
	/**
	 * Reads preferences on every call through JJHUtil's app context. Nothing is cached in memory.
	 */
	public static boolean hasWholesalePrice() {
		Context context = JJHUtil.getAppContext();
		return (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_HAS_WHOLESALE_PRICE", false);
	}
	
	/**
	 * True only when the account has wholesale pricing and the user has switched it on.
	 */
	public static boolean getIsWholesalePrice() {
		return hasWholesalePrice() && (Boolean) SharedPreferencesUtil.getPerferences(JJHUtil.getAppContext(), "KEY_IS_WHOLESALE_PRICE", false);
	}
	
	/**
	 * Switching off is always written. Switching on is written only when the account has wholesale
	 * pricing, so (has=false, on=true) leaves the stored value unchanged.
	 */
	public static void setIsWholesalePrice(boolean on) {
		if (hasWholesalePrice() || !on)
			SharedPreferencesUtil.setPerferences(JJHUtil.getAppContext(), "KEY_IS_WHOLESALE_PRICE", on);
	}
	
	public static boolean shouldBlockWholesalePrice() {
		return false;
	}
	
	public static boolean getIsSecondaryIntroducer() {
		Context context = JJHUtil.getAppContext();
		return (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_SECONDARY_INTRODUCER", false);
	}
	
	public static boolean getIsAgents() {
		Context context = JJHUtil.getAppContext();
		return (Boolean) SharedPreferencesUtil.getPerferences(context, "KEY_IS_AGENTS", false);
	}
	
	public static boolean getIsIntroducer() {
		return (Integer) SharedPreferencesUtil.getPerferences(JJHUtil.getAppContext(), 
				"KEY_USER_ISINTRODUCER", 0) > 0;
	}
	
	/**
	 * The member object and KEY_USER_CODE are kept, so a restart still rebuilds a MemberInfo, but
	 * with an empty password, so isLogined() reports false. The static Session field is not
	 * touched here.
	 */
	public static void onLogout() {
		Context context = JJHUtil.getAppContext(); 
		if (m_memberInfo != null) {
			m_memberInfo.setmPassword("");
			m_memberInfo.setIsLogined(false);
			m_memberInfo.setIsMainIntroducer(false);
			m_memberInfo.setIsSecondaryIntroducer(false);
			m_memberInfo.setIsPriceView(false);
		}
    	SharedPreferencesUtil.setPerferences(context, "KEY_PASSWORD", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_COUNT_SESSION", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_INTRODUCERCODE", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_INTRODUCER_CODE", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_ORDER_USER_NAME", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_ORDER_USER_PHONE", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_DRIVER_NAME", "");
		SharedPreferencesUtil.setPerferences(context, "KEY_DRIVER_PHONE", "");
    	SharedPreferencesUtil.setPerferences(context, "KEY_IS_MAIN_INTRODUCER", false);
    	SharedPreferencesUtil.setPerferences(context, "KEY_IS_SECONDARY_INTRODUCER", false);
    	SharedPreferencesUtil.setPerferences(context, "KEY_IS_PRICE_VIEW", false);
		// KEY_HAS_WHOLESALE_PRICE is cleared before the next call. setIsWholesalePrice(false)
		// writes anyway, since switching off is always allowed.
		SharedPreferencesUtil.setPerferences(context, "KEY_HAS_WHOLESALE_PRICE", false);
		setIsWholesalePrice(false);
		SharedPreferencesUtil.setPerferences(context, "KEY_IS_AGENTS", false);
		SharedPreferencesUtil.setPerferences(context, "KEY_USER_ISINTRODUCER", 0);
		SharedPreferencesUtil.setPerferences(context, "KEY_NOTICE_COUPON_COUNT", 0);
		SharedPreferencesUtil.setPerferences(context, "KEY_NOTICED_COUPON_AMOUNT", 0f);
		SharedPreferencesUtil.setPerferences(context, "KEY_PAY_PASSWORD", "");
	}
	
}
