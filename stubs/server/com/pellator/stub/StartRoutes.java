/*
 * 启动与首页的接口: the routes called on the way MainActivity → GuideActivity → IndexTabActivity
 * (which starts all four tabs) → TabHomeActivity, and the login. Every reply carries the keys that
 * the app's parsers read (data/InitData, data/LoadServerDataAPI, TabHomeActivity,
 * TabMerchantActivity, TabMineActivity, NoticeNewCouponActivity, CitiesListActivity) and is built
 * from StubServer.data (seed.json) and the request:
 *   CMD_GetIntroducer    the introducer recorded for the device (data introducedDevices, by User-Agent)
 *   REGION_CityInfoList  the cities grouped by first letter (City_A..City_Z)
 *   CMD_Init             the init config; -10000 for a version below data minVersionCode
 *   CMD_CheckUpdate      new_version 1 only when data latestVersion is newer than the app
 *   CMD_Login            phone + MD5 password; issues a session (data sessions: session → member)
 *   CMD_AllTypes         the merchant categories
 *   CMD_AdvertList       the home adverts of the city and its two merchant lists
 *   CMD_LastAdvertList   the home's paged adverts of the city
 *   CMD_IsRegCoupon      whether the city gives a coupon for registering
 *   CMD_MineInfo         the logged-in member's counts and amounts
 *   CMD_MerchantList     merchants filtered by city, category, text; sorted and paged
 * Pictures named in data pictures are served as small PNGs at /img/<name>.png; replies give them
 * as absolute URLs on this server, since the app's image loader takes a path for a local file.
 */
package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StartRoutes {

	/** CMD_Login 失败: the app's silent re-login clears the stored password on codes 1..9. */
	public static final int LOGIN_FAILED = 1;
	/** 未登录或会话无效 (the app has no code of its own for this; its screens only stay empty). */
	public static final int NOT_LOGGED_IN = 2;
	/** CMD_Init: the app shows "已不支持该版本" and exits. */
	public static final int VERSION_UNSUPPORTED = -10000;

	/** CMD_Init 的文字项 */
	private static final String[] INIT_TEXTS = { "servicetel", "shareapptitle", "shareappmessage",
			"sharemerchantmessage", "sharepublicproductmessage", "sharefreetitle", "sharefreemessage",
			"sharehalffreemessage", "sharecoupontitle", "sharecouponmessage" };
	/** CMD_Init 的图片项 */
	private static final String[] INIT_PICTURES = { "sharefreeimageurl", "shareappimageurl", "sharecouponimageurl" };

	private final StubServer s;

	private StartRoutes(StubServer s) {
		this.s = s;
	}

	public static void register(StubServer s) throws Exception {
		StartRoutes r = new StartRoutes(s);
		if (!s.data.has("sessions")) {
			s.data.put("sessions", new JSONObject());
		}
		r.servePictures();
		s.route("CMD_GetIntroducer", r::introducer);
		s.route("REGION_CityInfoList", r::cityList);
		s.route("CMD_Init", r::init);
		s.route("CMD_CheckUpdate", r::checkUpdate);
		s.route("CMD_Login", r::login);
		s.route("CMD_AllTypes", r::allTypes);
		s.route("CMD_AdvertList", r::advertList);
		s.route("CMD_LastAdvertList", r::lastAdvertList);
		s.route("CMD_IsRegCoupon", r::isRegCoupon);
		s.route("CMD_MineInfo", r::mineInfo);
		s.route("CMD_MerchantList", r::merchantList);
	}

	// ------------------------------------------------------------------ 供其他接口模块使用

	/** The member of the request's session; refused when there is none or membercode names another. */
	public static JSONObject member(StubServer s, Request req) throws Refusal {
		String session = req.session();
		JSONObject sessions = s.data.optJSONObject("sessions");
		String code = session.isEmpty() || sessions == null ? "" : sessions.optString(session);
		JSONObject m = code.isEmpty() ? null : find(s.data.optJSONArray("members"), "code", code);
		if (m == null) {
			throw new Refusal(NOT_LOGGED_IN, "请先登录");
		}
		String asked = req.str("membercode", "memberCode", "MemberCode");
		if (!asked.isEmpty() && !asked.equals(code)) {
			throw new Refusal(NOT_LOGGED_IN, "登录已失效，请重新登录");
		}
		return m;
	}

	/** Issues a new session for the member and answers as CMD_Login does (InitData.parseMemberInfo). */
	public static JSONObject loginReply(StubServer s, JSONObject m) throws JSONException {
		String session = UUID.randomUUID().toString().replace("-", "");
		s.data.getJSONObject("sessions").put(session, m.getString("code"));
		String phone = m.getString("phone");
		boolean introducer = m.optInt("introducer") == 1;
		// 推荐人身份取自推荐人数据（IntroducerRoutes 的 data introducer）：有推荐人账户的是主推荐人，
		// 其 agents 是合伙人；secondaries 里已绑定主推荐人的是二级推荐人
		JSONObject d = s.data.optJSONObject("introducer");
		JSONObject accounts = d == null ? null : d.optJSONObject("introducers");
		JSONObject account = accounts == null ? null : accounts.optJSONObject(m.getString("code"));
		JSONObject secondary = d == null ? null : find(d.optJSONArray("secondaries"), "memberCode", m.getString("code"));
		boolean bound = secondary != null && !secondary.optString("primary").isEmpty();
		JSONObject reply = StubServer.ok()
				.put("loginid", phone)
				.put("session", session)
				.put("member", m.getString("code"))
				.put("othername", m.optString("name"))
				.put("email", m.optString("email"))
				.put("postaladdress", m.optString("address"))
				.put("phone", phone)
				.put("icon", url(s, m.optString("icon")))
				.put("isintroducer", introducer ? 1 : 0)
				.put("jifen", String.valueOf(m.optInt("points")))
				.put("organizationcode", m.optString("organization"))
				.put("hasorganization", m.optString("organization").isEmpty() ? 0 : 1)
				.put("isdefaultpswd", m.optBoolean("defaultPassword") ? 1 : 0)
				.put("VehicleAccountAmount", money(m.optDouble("balance", 0)))
				.put("introducercode", m.optString("introducerCode"))
				.put("introducercodeencode", m.optString("introducerCode"))
				.put("isMainIntroducer", account != null && !bound ? 1 : 0)
				.put("isSecondaryIntroducer", bound ? 1 : 0)
				.put("isPriceView", bound ? secondary.optInt("priceView") : 0)
				.put("isAgents", account != null && length(account.optJSONArray("agents")) > 0 ? 1 : 0)
				.put("isWholesalePrice", m.optInt("wholesalePrice"));
		if (introducer) {
			reply.put("membercodeencode", m.getString("code"));
		}
		return reply;
	}

	/** A coupon's status: its data status, or "expired" when an unused coupon is past its date. */
	public static String couponStatus(JSONObject coupon) {
		String status = coupon.optString("status", "unused");
		String expire = coupon.optString("expire");
		if ("unused".equals(status) && !expire.isEmpty() && expire.compareTo(LocalDate.now().toString()) < 0) {
			return "expired";
		}
		return status;
	}

	public static JSONObject merchant(StubServer s, String code) {
		return find(s.data.optJSONArray("merchants"), "code", code);
	}

	/** A picture path of this server ("/img/m1.png") as the absolute URL the app loads. */
	public static String url(StubServer s, String path) {
		return path != null && path.startsWith("/") ? s.address() + path : (path == null ? "" : path);
	}

	/** The first object of the array whose key has the value. */
	public static JSONObject find(JSONArray a, String key, String value) {
		for (JSONObject o : StubServer.objects(a)) {
			if (o != null && value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ 启动

	/**
	 * {machineid, User-Agent} → introducer (KEY_INTRODUCERCODE): the code of the download link that
	 * the device's browser opened (AccountRoutes notes it by User-Agent; the page never sees a machine id).
	 */
	private JSONObject introducer(Request req) throws Exception {
		JSONObject devices = s.data.optJSONObject("introducedDevices");
		return StubServer.ok().put("introducer", devices == null ? "" : devices.optString(req.str("User-Agent")));
	}

	/** count, City_<letter> {count, City_n {CityCode, CityName, Status}}. */
	private JSONObject cityList(Request req) throws Exception {
		Map<String, List<JSONObject>> letters = new TreeMap<String, List<JSONObject>>();
		int count = 0;
		for (JSONObject c : StubServer.objects(s.data.optJSONArray("cities"))) {
			String letter = c.getString("letter").toUpperCase(Locale.ENGLISH);
			if (!letters.containsKey(letter)) {
				letters.put(letter, new ArrayList<JSONObject>());
			}
			letters.get(letter).add(new JSONObject()
					.put("CityCode", c.getString("code"))
					.put("CityName", c.getString("name"))
					.put("Status", c.optInt("status")));
			count++;
		}
		JSONObject reply = StubServer.ok().put("count", count);
		for (Map.Entry<String, List<JSONObject>> e : letters.entrySet()) {
			reply.put("City_" + e.getKey(), StubServer.numbered(new JSONObject(), "City", e.getValue()));
		}
		return reply;
	}

	/** {machineid, version (versionName), os} → the init config and the update offer. */
	private JSONObject init(Request req) throws Exception {
		String version = req.str("version");
		if (compareVersion(version, s.data.optString("minVersionCode", "0")) < 0) {
			throw new Refusal(VERSION_UNSUPPORTED, "已不支持该版本，请下载新版本");
		}
		JSONObject init = s.data.getJSONObject("init");
		JSONObject reply = StubServer.ok();
		for (String k : INIT_TEXTS) {
			reply.put(k, init.getString(k));
		}
		for (String k : INIT_PICTURES) {
			reply.put(k, url(s, init.getString(k)));
		}
		reply.put("minvehicleremaningamount", init.optDouble("minvehicleremaningamount", 0));
		return newVersion(reply, version);
	}

	/** {version, os, type} → new_version and, when newer, the version's fields. */
	private JSONObject checkUpdate(Request req) throws Exception {
		return newVersion(StubServer.ok(), req.str("version"));
	}

	private JSONObject newVersion(JSONObject reply, String version) throws JSONException {
		JSONObject latest = s.data.optJSONObject("latestVersion");
		boolean newer = latest != null && compareVersion(latest.getString("name"), version) > 0;
		reply.put("new_version", newer ? 1 : 0);
		if (newer) {
			reply.put("version_name", latest.getString("name"))
					.put("file_size", latest.getInt("size"))
					.put("version_comm", latest.getString("comm"))
					.put("version_downurl", url(s, latest.getString("url")))
					.put("compulsory", latest.optInt("compulsory"));
		}
		return reply;
	}

	/** {phonenumber, password (MD5, lowercase hex), machineid}. */
	private JSONObject login(Request req) throws Exception {
		String phone = req.str("phonenumber").trim();
		String password = req.str("password").trim();
		if (phone.isEmpty() || password.isEmpty()) {
			throw new Refusal(LOGIN_FAILED, "请输入手机号码和密码");
		}
		JSONObject m = find(s.data.optJSONArray("members"), "phone", phone);
		if (m == null) {
			throw new Refusal(LOGIN_FAILED, "该手机号码尚未注册");
		}
		if (!password.equalsIgnoreCase(m.optString("passwordMd5"))) {
			throw new Refusal(LOGIN_FAILED, "手机号码或密码错误");
		}
		return loginReply(s, m);
	}

	/** {provincecode} → typecount, type_n {typecode, typename, imageurl, menuicon, typecontent}. */
	private JSONObject allTypes(Request req) throws Exception {
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (JSONObject t : StubServer.objects(s.data.optJSONArray("types"))) {
			String icon = url(s, t.optString("icon"));
			reply.put("type_" + (++n), new JSONObject()
					.put("typecode", t.getString("code"))
					.put("typename", t.getString("name"))
					.put("imageurl", icon)
					.put("menuicon", icon)
					.put("typecontent", t.optString("content")));
		}
		return reply.put("typecount", n);
	}

	// ------------------------------------------------------------------ 首页

	/**
	 * {provincecode}: the city's adverts by place (picture: carousel, header: type buttons, advert:
	 * the strip, image: merchantList3), the two merchant lists and the free ranking. The first two
	 * "merchanttype" adverts of the strip name the two lists (InitData.parseAdvertData), so each
	 * list holds the city's merchants of that advert's category.
	 */
	private JSONObject advertList(Request req) throws Exception {
		String city = city(req);
		List<JSONObject> strip = adverts("advert", city);
		List<String> listTypes = new ArrayList<String>();
		for (JSONObject a : strip) {
			if ("merchanttype".equals(a.optString("type")) && listTypes.size() < 2) {
				listTypes.add(a.optString("parameter"));
			}
		}
		JSONObject reply = StubServer.ok();
		for (int n = 0; n < 2; n++) {
			JSONArray list = new JSONArray();
			if (n < listTypes.size()) {
				for (JSONObject m : merchants(city, listTypes.get(n))) {
					list.put(new JSONObject()
							.put("merchantCode", m.getString("code"))
							.put("merchantName", m.getString("name"))
							.put("merchantUrl", url(s, m.optString("image")))
							.put("merchantType", String.valueOf(m.optInt("kind")))
							.put("areaAddress", m.optString("addr"))
							.put("description", m.optString("description"))
							.put("perCapitaConsumeMoney", amount(m.optDouble("consume", 0))));
				}
			}
			reply.put("merchantList" + (n + 1), list);
		}
		JSONArray images = new JSONArray();
		for (JSONObject a : adverts("image", city)) {
			images.put(advert(a));
		}
		reply.put("merchantList3", images);
		counted(reply, "pictureadvert", adverts("picture", city));
		counted(reply, "advert", strip);
		counted(reply, "headeradvert", adverts("header", city));
		int k = 0;
		for (JSONObject f : StubServer.objects(s.data.optJSONArray("freeRanking"))) {
			JSONObject m = merchant(s, f.optString("merchant"));
			if (m != null && m.optString("city").equals(city)) {
				k++;
				reply.put("title_" + k, f.getString("title"))
						.put("value_" + k, f.getString("value"))
						.put("merchant_" + k, m.getString("name"));
			}
		}
		return reply.put("freerankingcount", k);
	}

	/** {provincecode, pagecount, pagenumber} → hasmore, count, advert_n (the "last" adverts). */
	private JSONObject lastAdvertList(Request req) throws Exception {
		List<JSONObject> all = adverts("last", city(req));
		int size = Math.max(1, req.integer(15, "pagecount"));
		int page = Math.max(1, req.integer(1, "pagenumber"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			items.add(advert(all.get(i)));
		}
		JSONObject reply = StubServer.numbered(StubServer.ok(), "advert", items);
		return reply.put("hasmore", page * size < all.size() ? 1 : 0);
	}

	/** {provinceCode} → ishavecoupon, message. */
	private JSONObject isRegCoupon(Request req) throws Exception {
		JSONObject c = find(s.data.optJSONArray("cities"), "code", req.str("provinceCode", "provincecode", "CityCode"));
		int amount = c == null ? 0 : c.optInt("regCoupon");
		return StubServer.ok()
				.put("ishavecoupon", amount > 0 ? 1 : 0)
				.put("message", amount > 0 ? "注册即送" + amount + "元优惠券，快去注册吧！" : "");
	}

	/**
	 * {membercode, provincecode, machineid}: the member's counts (gifts, favourites, comments,
	 * orders, coupons by status, cash coupons by status), points and wallet balance. Gifts,
	 * comments and orders are counted in the lists the other modules keep (data gifts, comments,
	 * orders), as BL_UserGiftList, BL_UserCommentList and ORD_MemberOrderList (All) show them.
	 */
	private JSONObject mineInfo(Request req) throws Exception {
		JSONObject m = member(s, req);
		String code = m.getString("code");
		int coupons = 0, unused = 0, used = 0, expired = 0, cashUnused = 0, cashUsed = 0, cashExpired = 0;
		double couponAmount = 0, unusedAmount = 0;
		for (JSONObject c : StubServer.objects(m.optJSONArray("coupons"))) {
			String status = couponStatus(c);
			double amount = c.optDouble("amount", 0);
			if (c.optBoolean("cash")) {
				cashUnused += "unused".equals(status) ? 1 : 0;
				cashUsed += "used".equals(status) ? 1 : 0;
				cashExpired += "expired".equals(status) ? 1 : 0;
			} else {
				coupons++;
				couponAmount += amount;
				if ("unused".equals(status)) {
					unused++;
					unusedAmount += amount;
				}
				used += "used".equals(status) ? 1 : 0;
				expired += "expired".equals(status) ? 1 : 0;
			}
		}
		JSONObject fav = m.optJSONObject("favorites");
		int favMerchants = fav == null ? 0 : length(fav.optJSONArray("merchants"));
		int favProducts = fav == null ? 0 : length(fav.optJSONArray("products"));
		return StubServer.ok()
				.put("giftcount", countOf("gifts", "memberCode", code))
				.put("favoritecount", favMerchants + favProducts)
				.put("favoriteMerchantCount", favMerchants)
				.put("favoriteProductCount", favProducts)
				.put("commentcount", countOf("comments", "membercode", code))
				.put("order", countOf("orders", "memberCode", code))
				.put("jifen", String.valueOf(m.optInt("points")))
				.put("coupon", coupons)
				.put("couponamount", couponAmount)
				.put("unusedCouponCount", unused)
				.put("unusedCouponAmount", unusedAmount)
				.put("usedCouponCount", used)
				.put("expiredCouponCount", expired)
				.put("unusedCashCouponCount", cashUnused)
				.put("usedCashCouponCount", cashUsed)
				.put("expiredCashCouponCount", cashExpired)
				.put("vehicleAmount", m.optDouble("balance", 0));
	}

	// ------------------------------------------------------------------ 商家列表

	/**
	 * {provincecode, membercode, input, publicproducttype, typecode ("_all": every category),
	 * sorttype (smart, distance, score, consumeasc, consumedesc), lng, lat (BD-09, "" when not
	 * located), pagecount, pagenumber} → hasmore, count, merchant_n.
	 */
	private JSONObject merchantList(Request req) throws Exception {
		String input = req.str("input").trim();
		String publicType = req.str("publicproducttype").trim();
		final double lat = req.number(Double.NaN, "lat");
		final double lng = req.number(Double.NaN, "lng");
		final boolean located = !Double.isNaN(lat) && !Double.isNaN(lng) && (Math.abs(lat) > 0.001 || Math.abs(lng) > 0.001);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : merchants(city(req), req.str("typecode"))) {
			if ((input.isEmpty() || matches(m, input)) && (publicType.isEmpty() || sellsPublic(m, publicType))) {
				found.add(m);
			}
		}
		String sort = req.str("sorttype");
		Comparator<JSONObject> order = null;
		if ("distance".equals(sort) && located) {
			order = Comparator.comparingDouble(m -> meters(m, lat, lng));
		} else if ("score".equals(sort)) {
			order = Comparator.comparingDouble((JSONObject m) -> m.optDouble("score", 0)).reversed();
		} else if ("consumeasc".equals(sort)) {
			order = Comparator.comparingDouble(m -> m.optDouble("consume", 0));
		} else if ("consumedesc".equals(sort)) {
			order = Comparator.comparingDouble((JSONObject m) -> m.optDouble("consume", 0)).reversed();
		}
		if (order != null) {
			Collections.sort(found, order);
		}
		int size = Math.max(1, req.integer(15, "pagecount"));
		int page = Math.max(1, req.integer(1, "pagenumber"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			items.add(merchantItem(s, found.get(i), located ? distance(meters(found.get(i), lat, lng)) : ""));
		}
		JSONObject reply = StubServer.numbered(StubServer.ok(), "merchant", items);
		return reply.put("hasmore", page * size < found.size() ? 1 : 0);
	}

	/** One merchant_n as TabMerchantActivity/MerchantsActivity read it. */
	static JSONObject merchantItem(StubServer s, JSONObject m, String distance) throws JSONException {
		JSONObject type = find(s.data.optJSONArray("types"), "code", m.optString("type"));
		String typeName = type == null ? "" : type.optString("name");
		JSONArray pictures = m.optJSONArray("pictures");
		String titlePic = length(pictures) > 0 ? pictures.optString(0) : "";
		int[] titleSize = pictureSize(s, titlePic);
		String discount = m.optString("discount");
		return new JSONObject()
				.put("code", m.getString("code"))
				.put("name", m.getString("name"))
				.put("image", url(s, m.optString("image")))
				.put("addr", m.optString("addr"))
				.put("distance", distance)
				.put("discount", discount)
				.put("phone", m.optString("phone"))
				.put("typecode", m.optString("type"))
				.put("typename", typeName)
				.put("lng", String.valueOf(m.optDouble("lng", 0)))
				.put("lat", String.valueOf(m.optDouble("lat", 0)))
				.put("baidulng", String.valueOf(m.optDouble("blng", 0)))
				.put("baidulat", String.valueOf(m.optDouble("blat", 0)))
				.put("merchantpromotion", m.optString("promotion"))
				.put("giftlabel", label(m, "gift"))
				.put("newlabel", label(m, "new"))
				.put("freelabel", label(m, "free"))
				.put("discountlabel", discount.isEmpty() ? 0 : 1)
				.put("voucherlabel", label(m, "voucher"))
				.put("supportreturn", label(m, "return"))
				.put("supportDiscount", label(m, "supportDiscount"))
				.put("score", m.optDouble("score", 0))
				.put("titlepicurl", url(s, titlePic))
				.put("titlepicwidth", titleSize[0])
				.put("titlepicheight", titleSize[1])
				.put("percapitaconsume", amount(m.optDouble("consume", 0)))
				.put("description", m.optString("description"))
				.put("extpicturecount", length(pictures))
				.put("shorttype", typeName)
				.put("zone", m.optString("zone"))
				.put("type", m.optInt("kind"));
	}

	private static boolean matches(JSONObject m, String input) {
		for (String k : new String[] { "name", "description", "addr", "zone" }) {
			if (m.optString(k).contains(input)) {
				return true;
			}
		}
		for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
			if (p.optString("name").contains(input)) {
				return true;
			}
		}
		return false;
	}

	/** Whether one of the merchant's products belongs to the public product (product field "public"). */
	private static boolean sellsPublic(JSONObject m, String publicType) {
		for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
			if (publicType.equals(p.optString("public"))) {
				return true;
			}
		}
		return false;
	}

	static int label(JSONObject m, String name) {
		JSONArray labels = m.optJSONArray("labels");
		for (int i = 0; labels != null && i < labels.length(); i++) {
			if (name.equals(labels.optString(i))) {
				return 1;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ 数据

	/** The request's city: provincecode, else the CityCode that the app adds. */
	private static String city(Request req) {
		return req.str("provincecode", "provinceCode", "CityCode");
	}

	/** The city's merchants of a category ("_all" or "": every category), in data order. */
	private List<JSONObject> merchants(String city, String type) {
		boolean all = type == null || type.isEmpty() || "_all".equals(type);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			if (m.optString("city").equals(city) && (all || type.equals(m.optString("type")))) {
				list.add(m);
			}
		}
		return list;
	}

	/**
	 * The adverts at a place that the city shows: a "merchant" advert belongs to its merchant's
	 * city, another to its "city" field, or to every city without one.
	 */
	private List<JSONObject> adverts(String place, String city) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : StubServer.objects(s.data.optJSONArray("adverts"))) {
			if (!place.equals(a.optString("place"))) {
				continue;
			}
			String owner = a.optString("city");
			if ("merchant".equals(a.optString("type"))) {
				JSONObject m = merchant(s, a.optString("parameter"));
				owner = m == null ? "-" : m.optString("city");
			}
			if (owner.isEmpty() || owner.equals(city)) {
				list.add(a);
			}
		}
		return list;
	}

	/** An advert as AdvertInfo.parse reads it. */
	private JSONObject advert(JSONObject a) throws JSONException {
		int[] size = pictureSize(s, a.optString("icon"));
		int kind = 0;
		if ("merchant".equals(a.optString("type"))) {
			JSONObject m = merchant(s, a.optString("parameter"));
			kind = m == null ? 0 : m.optInt("kind");
		}
		return new JSONObject()
				.put("code", a.getString("code"))
				.put("name", a.getString("name"))
				.put("icon", url(s, a.optString("icon")))
				.put("notice", a.optString("notice"))
				.put("fontcolor", a.optString("fontcolor"))
				.put("type", a.getString("type"))
				.put("command", a.optString("command"))
				.put("parameter", a.optString("parameter"))
				.put("iconwidth", size[0])
				.put("iconheight", size[1])
				.put("merchanttype", kind);
	}

	/** prefix + "count" and prefix_n, as parseAdvertData reads the advert lists. */
	private void counted(JSONObject reply, String prefix, List<JSONObject> adverts) throws JSONException {
		int n = 0;
		for (JSONObject a : adverts) {
			reply.put(prefix + "_" + (++n), advert(a));
		}
		reply.put(prefix + "count", n);
	}

	/** How many items of the data list have the member's code under the key. */
	private int countOf(String list, String key, String code) {
		int n = 0;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray(list))) {
			n += o != null && code.equals(o.optString(key)) ? 1 : 0;
		}
		return n;
	}

	private static int length(JSONArray a) {
		return a == null ? 0 : a.length();
	}

	/** Money as the wallet shows it: 200.00. */
	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** An amount without a needless fraction: 85, 85.5. */
	static String amount(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** Metres between the merchant's BD-09 point and the request's. */
	static double meters(JSONObject m, double lat, double lng) {
		double la1 = Math.toRadians(m.optDouble("blat", 0));
		double la2 = Math.toRadians(lat);
		double dLat = la2 - la1;
		double dLng = Math.toRadians(lng - m.optDouble("blng", 0));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static String distance(double meters) {
		return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.US, "%.1fkm", meters / 1000);
	}

	static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = versionPart(x, i) - versionPart(y, i);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 9 ? digits.substring(0, 9) : digits);
	}

	// ------------------------------------------------------------------ 图片

	/** Width and height of a picture of data pictures ("/img/b1.png" → b1), 0 x 0 when unknown. */
	static int[] pictureSize(StubServer s, String path) {
		JSONObject pictures = s.data.optJSONObject("pictures");
		String name = path.replaceFirst("^/img/", "").replaceFirst("\\.png$", "");
		JSONArray p = pictures == null || !path.startsWith("/img/") ? null : pictures.optJSONArray(name);
		return p == null ? new int[] { 0, 0 } : new int[] { p.optInt(0), p.optInt(1) };
	}

	/** Serves each picture of data pictures {name: [width, height, "#rrggbb"]} at /img/name.png. */
	private void servePictures() throws IOException, JSONException {
		JSONObject pictures = s.data.optJSONObject("pictures");
		if (pictures == null) {
			return;
		}
		Iterator<String> names = pictures.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONArray p = pictures.getJSONArray(name);
			s.file("/img/" + name + ".png", png(p.getInt(0), p.getInt(1), Integer.parseInt(p.getString(2).substring(1), 16)));
		}
	}

	/** A PNG of the colour, lighter towards the bottom (8-bit RGB, no interlace). */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			float f = 0.35f * y / Math.max(1, h - 1);
			int r = lighter(rgb >> 16 & 0xff, f);
			int g = lighter(rgb >> 8 & 0xff, f);
			int b = lighter(rgb & 0xff, f);
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(r);
				raw.write(g);
				raw.write(b);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(z);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static int lighter(int c, float f) {
		return Math.round(c + (255 - c) * f);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		d.write(name);
		d.write(body);
		d.writeInt((int) crc.getValue());
		d.flush();
	}
}
