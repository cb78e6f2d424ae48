package com.pellator.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Routes of the stand-in backend: see StubServer. Hotels: the hotel page (CMD_MerchantInfo as the
 * hotel and daily-rent pages read it), the rooms for the stay dates (CMD_HotelRoomsList), a room's
 * description (CMD_HotelRoomInfo), room favourites (CMD_Favorite type "hotelroom") and the room
 * order with its payment (ORD_GenarateHotelRoomOrder). The hotels are the seed's merchants of kind 1;
 * hotel.json beside this class adds each hotel's page (facilities, traffic) under
 * "hotelPages" and each room (a seed product) under "hotelRooms". Rooms left for a night are the
 * room's count less the rooms of the orders (data "orders") that take that night.
 *
 * Also the helpers the daily-rent module shares: the member of a request, the favourites, the
 * orders and paying from the wallet (pay password, balance) or from outside (answered unpaid).
 */
class HotelRoutes {

	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");
	/** Stay dates as orders keep them and the app reads them. */
	static final SimpleDateFormat ORDER_DAY = new SimpleDateFormat("yyyy-MM-dd");

	static void register(final StubServer s) throws Exception {
		final JSONObject hotel = StubServer.load("hotel.json");
		s.data.put("hotelPages", hotel.getJSONObject("hotelPages"));
		s.data.put("hotelRooms", hotel.getJSONObject("hotelRooms"));
		for (JSONObject c : StubServer.objects(hotel.optJSONArray("merchantComments"))) {
			list(s.data, "merchantComments").put(c);
		}

		// 酒店、日租商家页读的是分组的商家信息（Base、Location、Images、Property、Discount、Comment）：
		// 在商家详情接口原有的回复上补上这些分组，其他商家的页面照旧
		final StubServer.Route merchantInfo = s.route("CMD_MerchantInfo");
		final StubServer.Route comments = s.route("BL_MerchantComments");
		s.route("CMD_MerchantInfo", req -> {
			JSONObject reply = merchantInfo == null ? StubServer.ok() : merchantInfo.answer(req);
			return merchantPage(s, req, reply, comments);
		});

		// 房间收藏（hotelroom）；商家、产品的收藏仍由原接口处理
		final StubServer.Route favorite = s.route("CMD_Favorite");
		s.route("CMD_Favorite", req -> {
			if (!"hotelroom".equals(req.str("type"))) {
				if (favorite == null) {
					throw new StubServer.Refusal(1, "收藏的对象不存在");
				}
				return favorite.answer(req);
			}
			JSONObject member = member(s, req);
			String code = req.str("code");
			if (room(s, code) == null) {
				throw new StubServer.Refusal(1, "收藏的对象不存在");
			}
			setFavorite(member, "hotelroom", code, req.integer(1, "ope") == 1);
			return StubServer.ok().put("ret", "OK");
		});

		// 入住日期内的房间和每晚的价格
		s.route("CMD_HotelRoomsList", req -> {
			JSONObject m = hotelOf(s, req.str("merchantcode"));
			Date begin = day(req.str("beginTime", "begintime"));
			Date end = day(req.str("endTime", "endtime"));
			if (begin == null || end == null || !end.after(begin)) {
				throw new StubServer.Refusal(1, "离店日期须晚于入住日期");
			}
			String member = req.str("membercode");
			List<JSONObject> rooms = new ArrayList<JSONObject>();
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				JSONObject r = room(s, p.optString("code"));
				if (r != null) {
					rooms.add(roomItem(s, m, p, r, begin, end, member));
				}
			}
			return StubServer.numbered(StubServer.ok(), "room", rooms);
		});

		// 订单详情里房间的说明
		s.route("CMD_HotelRoomInfo", req -> {
			String code = req.str("productcode");
			JSONObject r = room(s, code);
			JSONObject p = product(s, code);
			if (r == null || p == null) {
				throw new StubServer.Refusal(1, "该房间不存在");
			}
			return StubServer.ok().put("Base", new JSONObject().put("ProductDesc", r.optString("desc")).put("Price", p.optDouble("price")))
					.put("Property", properties(r.optJSONArray("properties")));
		});

		// 订房：房间数、入住日期、联系人，价格按每晚核对，然后付款
		s.route("ORD_GenarateHotelRoomOrder", req -> {
			JSONObject member = member(s, req);
			JSONObject m = hotelOf(s, req.str("merchantcode"));
			String code = req.str("productcode");
			JSONObject p = productOf(m, code);
			JSONObject r = room(s, code);
			if (p == null || r == null) {
				throw new StubServer.Refusal(1, "该房间不存在");
			}
			Date begin = day(req.str("begintime"));
			Date end = day(req.str("endtime"));
			if (begin == null || end == null || !end.after(begin)) {
				throw new StubServer.Refusal(1, "离店日期须晚于入住日期");
			}
			int rooms = req.integer(0, "copys");
			if (rooms < 1) {
				throw new StubServer.Refusal(1, "请选择房间数");
			}
			if (req.str("contact").trim().isEmpty() || !req.str("contactphone").matches("1\\d{10}")) {
				throw new StubServer.Refusal(1, "请填写联系人姓名和11位手机号码");
			}
			JSONObject held = held(s, req, member);
			if (held == null && roomsLeft(s, r, code, begin, end) < rooms) {
				throw new StubServer.Refusal(1, "房间不足，请减少房间数或更换日期");
			}
			double total = 0;
			int nights = 0;
			for (Date d = begin; d.before(end); d = addDays(d, 1)) {
				total += nightPrice(p, r, d);
				nights++;
			}
			// 房间列表给的是每晚均价（四舍五入到分），应用按它乘晚数、房间数计价
			total = Math.round(total / nights * 100) / 100.0 * nights * rooms;
			if (Math.abs(total - req.number(-1, "totalamount")) > 0.005) {
				throw new StubServer.Refusal(1, "房价已变动，请重新下单");
			}
			JSONObject order = held != null ? held : newOrder(s, req, member, m, p);
			order.put("begintime", ORDER_DAY.format(begin)).put("endtime", ORDER_DAY.format(end))
					.put("days", (int) ((end.getTime() - begin.getTime()) / 86400000L))
					.put("contact", req.str("contact")).put("contactphone", req.str("contactphone"));
			return place(s, req, member, order, held != null);
		});
	}

	// ---------------------------------------------------------------- 酒店和房间

	static JSONObject hotelOf(StubServer s, String code) throws StubServer.Refusal {
		JSONObject m = StartRoutes.merchant(s, code);
		if (m == null || m.optInt("kind") != 1) {
			throw new StubServer.Refusal(1, "该酒店不存在");
		}
		return m;
	}

	static JSONObject room(StubServer s, String code) {
		return s.data.optJSONObject("hotelRooms").optJSONObject(code);
	}

	/** A product of a seed merchant (the merchant's "products"), with its merchant code. */
	static JSONObject product(StubServer s, String code) throws JSONException {
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			JSONObject p = productOf(m, code);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	static JSONObject productOf(JSONObject m, String code) throws JSONException {
		JSONObject p = StartRoutes.find(m.optJSONArray("products"), "code", code);
		return p == null ? null : new JSONObject(p.toString()).put("merchantcode", m.optString("code"));
	}

	/** 周五、周六晚按周末价。 */
	static double nightPrice(JSONObject p, JSONObject r, Date night) {
		Calendar c = Calendar.getInstance();
		c.setTime(night);
		int w = c.get(Calendar.DAY_OF_WEEK);
		boolean weekend = w == Calendar.FRIDAY || w == Calendar.SATURDAY;
		return weekend && r.optDouble("weekendPrice", 0) > 0 ? r.optDouble("weekendPrice") : p.optDouble("price");
	}

	/** The fewest rooms left over the nights from begin to end. */
	static int roomsLeft(StubServer s, JSONObject r, String code, Date begin, Date end) {
		int left = r.optInt("rooms");
		for (Date d = begin; d.before(end); d = addDays(d, 1)) {
			int taken = 0;
			for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
				Date b = day(o.optString("begintime"));
				Date e = day(o.optString("endtime"));
				if (code.equals(o.optString("productcode")) && b != null && e != null && !d.before(b) && d.before(e)) {
					taken += o.optInt("copys", 1);
				}
			}
			left = Math.min(left, r.optInt("rooms") - taken);
		}
		return Math.max(0, left);
	}

	static JSONObject roomItem(StubServer s, JSONObject m, JSONObject p, JSONObject r, Date begin, Date end, String member) throws JSONException {
		String code = p.optString("code");
		JSONObject days = new JSONObject();
		int n = 0;
		double sum = 0, min = Double.MAX_VALUE, max = 0;
		for (Date d = begin; d.before(end); d = addDays(d, 1)) {
			double price = nightPrice(p, r, d);
			days.put("DayPrice_" + (++n), new JSONObject().put("Date", DAY.format(d)).put("FinalPrice", price));
			sum += price;
			min = Math.min(min, price);
			max = Math.max(max, price);
		}
		boolean average = max > min;
		JSONObject price = new JSONObject().put("FinalPrice", average ? Math.round(sum / n * 100) / 100.0 : min)
				.put("NormalPrice", r.optDouble("normalPrice", 0)).put("IsSale", r.optBoolean("sale"))
				.put("IsAverage", average).put("WeekendPrice", r.optDouble("weekendPrice", 0))
				.put("DayCount", n).put("DaysPrice", days);
		JSONObject base = new JSONObject().put("MaxRoomNumber", roomsLeft(s, r, code, begin, end))
				.put("RoomType", r.optString("roomType")).put("Name", p.optString("name"))
				.put("IsPayBack", r.optInt("payBack")).put("BedType", r.optString("bedType"))
				.put("ProductDesc", r.optString("desc")).put("Image", StartRoutes.url(s, p.optString("image")))
				.put("ImageWidth", 160).put("ImageHeight", 120).put("Status", 1)
				.put("MaxUsingCouponAmount", r.optDouble("maxCoupon", 0)).put("Area", r.optString("area"))
				.put("Breakfast", r.optString("breakfast"));
		JSONObject images = new JSONObject();
		int i = 0;
		for (int k = 0; r.optJSONArray("images") != null && k < r.getJSONArray("images").length(); k++) {
			images.put("Image_" + (++i), new JSONObject().put("Title", p.optString("name"))
					.put("URL", StartRoutes.url(s, r.getJSONArray("images").getString(k))).put("Width", 160).put("Height", 120));
		}
		images.put("count", i);
		JSONObject coupons = new JSONObject();
		JSONArray send = r.optJSONArray("sendCoupons");
		coupons.put("SupportSendCoupon", send != null && send.length() > 0 ? 1 : 0);
		int c = 0;
		for (JSONObject cp : StubServer.objects(send)) {
			coupons.put("Coupon_" + (++c), new JSONObject().put("Amount", cp.optInt("amount")).put("Desc", cp.optString("desc"))
					.put("Name", cp.optString("name")).put("Type", 1).put("ValidityBeginTime", cp.optString("begin"))
					.put("ValidityEndTime", cp.optString("end")));
		}
		coupons.put("count", c);
		JSONObject gift = new JSONObject().put("SupportGift", r.optString("gift").isEmpty() ? 0 : 1)
				.put("Info", new JSONObject().put("Content", r.optString("gift")).put("EffectiveTime", r.optString("giftTime")));
		return new JSONObject().put("ProductCode", code).put("Price", price).put("Base", base)
				.put("Favorite", isFavorite(s, member, "hotelroom", code) ? 1 : 0).put("Gift", gift)
				.put("Images", images).put("Property", properties(r.optJSONArray("properties"))).put("SendCoupon", coupons);
	}

	/** Property {count, Prop_n {IconWidth, Name, Value, IconHeight, Type, Icon, Desc}}. */
	static JSONObject properties(JSONArray list) throws JSONException {
		JSONObject o = new JSONObject();
		int n = 0;
		for (JSONObject p : StubServer.objects(list)) {
			o.put("Prop_" + (++n), new JSONObject().put("IconWidth", 48).put("IconHeight", 48).put("Name", p.optString("name"))
					.put("Value", p.optString("value")).put("Type", p.optString("type", "d")).put("Icon", p.optString("icon"))
					.put("Desc", p.optString("desc")));
		}
		return o.put("count", n);
	}

	// ---------------------------------------------------------------- 酒店、日租商家页

	/** Adds the grouped keys that the hotel and daily-rent pages read to the merchant page reply. */
	static JSONObject merchantPage(StubServer s, StubServer.Request req, JSONObject reply, StubServer.Route comments) throws Exception {
		String code = req.str("merchantcode", "merchantCode", "code");
		JSONObject m = StartRoutes.merchant(s, code);
		if (m == null) {
			throw new StubServer.Refusal(1, "该商家不存在");
		}
		JSONObject page = s.data.optJSONObject("hotelPages").optJSONObject(code);
		if (page == null && s.data.optJSONObject("dailyPages") != null) {
			page = s.data.optJSONObject("dailyPages").optJSONObject(code);
		}
		if (page == null) {
			page = new JSONObject();
		}
		JSONObject type = StartRoutes.find(s.data.optJSONArray("types"), "code", m.optString("type"));
		reply.put("Base", new JSONObject().put("status", m.optInt("status", 1)).put("shoptime", page.optString("shoptime"))
				.put("distance", "").put("phone", m.optString("phone")).put("percapitaconsume", m.optString("consume"))
				.put("typecode", m.optString("type")).put("description", m.optString("description"))
				.put("typename", type == null ? "" : type.optString("name")).put("name", m.optString("name"))
				.put("score", m.optString("score")).put("image", StartRoutes.url(s, m.optString("image"))));
		reply.put("SystemTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		reply.put("Location", new JSONObject().put("traffic", page.optString("traffic")).put("addr", m.optString("addr"))
				.put("lng", m.optString("lng")).put("lat", m.optString("lat"))
				.put("baidulng", m.optString("blng")).put("baidulat", m.optString("blat")));
		JSONObject images = new JSONObject();
		int n = 0;
		for (int i = 0; m.optJSONArray("pictures") != null && i < m.getJSONArray("pictures").length(); i++) {
			images.put("Image_" + (++n), new JSONObject().put("Title", m.optString("name"))
					.put("URL", StartRoutes.url(s, m.getJSONArray("pictures").getString(i))).put("Width", 160).put("Height", 120));
		}
		reply.put("Images", images.put("count", n));
		JSONArray facilities = new JSONArray();
		for (JSONObject f : StubServer.objects(page.optJSONArray("facilities"))) {
			facilities.put(new JSONObject(f.toString()).put("icon", StartRoutes.url(s, f.optString("icon"))));
		}
		reply.put("Property", properties(facilities));
		reply.put("MerchantCode", code).put("MerchantType", m.optInt("kind"));
		JSONObject rule = CartRoutes.rule(s, code);
		JSONObject discount = new JSONObject().put("supportFirstDiscount", 0).put("supportdiscount", rule == null ? 0 : 1);
		if (rule != null) {
			discount.put("discountcontent", CartRoutes.oldRule(rule));
		}
		reply.put("Discount", discount);
		// 评论数和收藏状态取自评论接口、商家详情接口的回复
		int count = 0;
		if (comments != null) {
			count = comments.answer(ask("BL_MerchantComments", new JSONObject().put("parameter", "merchantcode=" + code + "&filter=all")))
					.optInt("all");
		}
		reply.put("Comment", new JSONObject().put("allcount", count));
		reply.put("Favorite", reply.optInt("favorite", isFavorite(s, req.str("membercode"), "merchant", code) ? 1 : 0));
		return reply;
	}

	// ---------------------------------------------------------------- 会员、收藏

	/** The member of the request's session (StartRoutes.member): refused when not logged in. */
	static JSONObject member(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		return StartRoutes.member(s, req);
	}

	/**
	 * Favourites are kept as MerchantRoutes keeps them: the member's "favorites" holds a list of codes
	 * for each type (merchants, products, and here hotelrooms).
	 */
	static boolean isFavorite(StubServer s, String member, String type, String code) {
		JSONObject m = member.isEmpty() ? null : StartRoutes.find(s.data.optJSONArray("members"), "code", member);
		JSONObject favs = m == null ? null : m.optJSONObject("favorites");
		JSONArray codes = favs == null ? null : favs.optJSONArray(type + "s");
		for (int i = 0; codes != null && i < codes.length(); i++) {
			if (code.equals(codes.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static void setFavorite(JSONObject member, String type, String code, boolean on) throws JSONException {
		if (member.optJSONObject("favorites") == null) {
			member.put("favorites", new JSONObject());
		}
		JSONArray codes = list(member.getJSONObject("favorites"), type + "s");
		for (int i = codes.length() - 1; i >= 0; i--) {
			if (code.equals(codes.optString(i))) {
				codes.remove(i);
			}
		}
		if (on) {
			codes.put(code);
		}
	}

	// ---------------------------------------------------------------- 订单、付款

	/** A new order of the member in the form of data "orders" (see OrderRoutes), not yet kept. */
	static JSONObject newOrder(StubServer s, StubServer.Request req, JSONObject member, JSONObject m, JSONObject p) throws JSONException {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		double total = req.number(0, "totalamount");
		double needPay = req.number(total, "needpay");
		if (needPay < 0.01) {
			needPay = 0.01;
		}
		return new JSONObject().put("orderCode", s.newOrderCode())
				.put("clientOrderCode", req.str("clientorder")).put("memberCode", member.optString("code"))
				.put("merchantCode", m.optString("code")).put("merchantName", m.optString("name")).put("merchantType", m.optInt("kind"))
				.put("productcode", p.optString("code")).put("productname", p.optString("name")).put("headerImage", p.optString("image"))
				.put("copys", req.integer(1, "copys")).put("ProductPrice", req.number(p.optDouble("price"), "price"))
				.put("totalAmount", money(total)).put("needPayAmount", money(needPay)).put("payAmount", "")
				.put("couponAmount", money(req.number(0, "totalcouponamount"))).put("discountAmout", money(req.number(0, "discountamount")))
				.put("payMode", 0).put("placeTime", now).put("orderStateDesc", "UnPaid")
				.put("remark", req.str("remark")).put("eventCode", req.str("eventCode")).put("allowRefund", 1);
	}

	/**
	 * The member's unpaid order that the request names by clientorder (a re-pay from My Orders), to
	 * be paid instead of a new one; null when there is none. A paid one is refused.
	 */
	static JSONObject held(StubServer s, StubServer.Request req, JSONObject member) throws StubServer.Refusal {
		String client = req.str("clientorder");
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			if (!client.isEmpty() && client.equals(o.optString("clientOrderCode")) && member.optString("code").equals(o.optString("memberCode"))) {
				if (!"UnPaid".equals(o.optString("orderStateDesc"))) {
					throw new StubServer.Refusal(1, "该订单已支付");
				}
				return o;
			}
		}
		return null;
	}

	/**
	 * Keeps the order and pays it; an order already kept (kept, see held) is only paid. The same
	 * order placed again by the member within 30 minutes is first asked about (checkprev 1); the
	 * wallet (paymode 1) checks the pay password and the balance and takes the amount; outside pay
	 * modes leave the order unpaid. The coupons sent are used up.
	 */
	static JSONObject place(StubServer s, StubServer.Request req, JSONObject member, JSONObject order, boolean kept) throws Exception {
		if (!kept && req.integer(1, "checkprev") == 1) {
			long now = System.currentTimeMillis();
			for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
				if (o.optString("memberCode").equals(member.optString("code"))
						&& o.optString("productcode").equals(order.optString("productcode"))) {
					long minutes = (now - time(o.optString("placeTime"))) / 60000L;
					if (minutes >= 0 && minutes < 30) {
						return StubServer.ok().put("prevorder", 1).put("beforeminutes", Math.max(1, minutes)).put("copys", o.optInt("copys", 1));
					}
				}
			}
		}
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		for (int i = 1; i <= req.integer(0, "couponcount"); i++) {
			JSONObject c = WalletRoutes.coupon(member, req.str("coupon_code_" + i));
			if (c == null || !"unused".equals(StartRoutes.couponStatus(c))) {
				throw new StubServer.Refusal(1, "优惠券不可用");
			}
			coupons.add(c);
		}
		int payMode = req.integer(1, "paymode", "payType");
		double needPay = Double.parseDouble(order.optString("needPayAmount"));
		if (payMode == 1) {
			pay(s, req, member, needPay, order.optString("merchantName") + "消费");
			order.put("payMode", 1).put("payAmount", money(needPay)).put("orderStateDesc", "Paid")
					.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} else {
			order.put("payMode", payMode);
		}
		for (JSONObject c : coupons) {
			c.put("status", "used");
		}
		if (!kept) {
			list(s.data, "orders").put(order);
		}
		JSONObject reply = StubServer.ok().put("ordercode", order.optString("orderCode"));
		if (payMode == 1) {
			reply.put("return_code", "SUCCESS");
		}
		return reply;
	}

	/** Pays from the wallet: the pay password (its MD5 as the app sends it) and the balance are checked. */
	static void pay(StubServer s, StubServer.Request req, JSONObject member, double amount, String remark) throws Exception {
		String password = req.str("payPassword", "paypassword");
		if (password.isEmpty() || !password.equalsIgnoreCase(member.optString("payPasswordMd5"))) {
			throw new StubServer.Refusal(1, "支付密码错误");
		}
		double balance = member.optDouble("balance", 0);
		if (balance + 0.005 < amount) {
			throw new StubServer.Refusal(1, "账户余额不足");
		}
		member.put("balance", Math.round((balance - amount) * 100) / 100.0);
		WalletRoutes.addLedger(s, member, 2, amount, remark);
	}

	// ---------------------------------------------------------------- 工具

	/** A request of this server's own making, to ask another route. */
	static StubServer.Request ask(String route, JSONObject params) throws JSONException {
		Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("RouteName", route);
		form.put("Parameters", params.toString());
		return new StubServer.Request(form, new java.util.HashMap<String, byte[]>());
	}

	static JSONArray list(JSONObject data, String key) throws JSONException {
		if (data.optJSONArray(key) == null) {
			data.put(key, new JSONArray());
		}
		return data.getJSONArray(key);
	}

	/** A day as the app sends it (yyyyMMdd) or as orders keep it (yyyy-MM-dd). */
	static Date day(String text) {
		String yyyyMMdd = text == null ? "" : text.replace("-", "");
		if (yyyyMMdd.length() < 8) {
			return null;
		}
		try {
			synchronized (DAY) {
				return DAY.parse(yyyyMMdd.substring(0, 8));
			}
		} catch (ParseException e) {
			return null;
		}
	}

	static Date addDays(Date d, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE, n);
		return c.getTime();
	}

	static long time(String yyyyMMddHHmmss) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(yyyyMMddHHmmss).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}
}
