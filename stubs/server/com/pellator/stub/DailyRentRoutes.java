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

/**
 * Routes of the stand-in backend: see StubServer. Renting a car by the day: the cars of a rental
 * merchant for a rental window (CMD_DailyRentProductList), a car's page (CMD_DailyRentProductInfo),
 * the rental order and its renewal (ORD_GenarateDailyRentOrder), paying the extra charges after a
 * rental (CMD_DailyRentAdditionPay) and adding third-party insurance to a rental
 * (CMD_DailyRentAddInsurancePay). The rental merchants are the seed's merchants of kind 3;
 * dailyrent.json beside this class adds each merchant's page under "dailyPages", each car under
 * "dailyProducts" (cars the seed lacks are added to their merchant's products), finished rentals
 * under "orders" and comments on the cars under "merchantComments". A car's stock for a window is its count less the cars of the orders in that window.
 * The merchant page and the payment are in HotelRoutes (the order page's discounts and coupons are
 * answered by CartRoutes).
 */
class DailyRentRoutes {

	static final String TIME = "yyyyMMddHHmmss";
	static final String ORDER_TIME = "yyyy-MM-dd HH:mm:ss";

	static void register(final StubServer s) throws Exception {
		JSONObject daily = StubServer.load("dailyrent.json");
		s.data.put("dailyPages", daily.getJSONObject("dailyPages"));
		s.data.put("dailyProducts", daily.getJSONObject("dailyProducts"));
		for (JSONObject p : StubServer.objects(daily.optJSONArray("products"))) {
			JSONObject m = StartRoutes.merchant(s, p.optString("merchantcode"));
			if (m != null && StartRoutes.find(m.optJSONArray("products"), "code", p.optString("code")) == null) {
				m.getJSONArray("products").put(p);
			}
		}
		for (JSONObject o : StubServer.objects(daily.optJSONArray("orders"))) {
			HotelRoutes.list(s.data, "orders").put(o);
		}
		for (JSONObject c : StubServer.objects(daily.optJSONArray("merchantComments"))) {
			HotelRoutes.list(s.data, "merchantComments").put(c);
		}

		// 租车时段内商家的车
		s.route("CMD_DailyRentProductList", req -> {
			JSONObject m = merchantOf(s, req.str("merchantcode"));
			Date[] window = window(req.str("beginTime"), req.str("endTime"));
			List<JSONObject> cars = new ArrayList<JSONObject>();
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				JSONObject car = car(s, p.optString("code"));
				if (car != null) {
					cars.add(carItem(s, m, p, car, window, ""));
				}
			}
			return StubServer.numbered(StubServer.ok(), "product", cars);
		});

		// 一辆车的详情
		s.route("CMD_DailyRentProductInfo", req -> {
			String code = req.str("productcode");
			JSONObject p = HotelRoutes.product(s, code);
			JSONObject car = car(s, code);
			if (p == null || car == null) {
				throw new StubServer.Refusal(1, "该车辆不存在");
			}
			JSONObject m = merchantOf(s, p.optString("merchantcode"));
			Date[] window = window(req.str("beginTime"), req.str("endTime"));
			return carItem(s, m, p, car, window, req.str("membercode")).put("error", 0);
		});

		// 下单租车，或续租（isrenewal=1，sourceordercode 为原订单）
		s.route("ORD_GenarateDailyRentOrder", req -> {
			JSONObject member = HotelRoutes.member(s, req);
			JSONObject m = merchantOf(s, req.str("merchantcode"));
			String code = req.str("productcode");
			JSONObject p = HotelRoutes.productOf(m, code);
			JSONObject car = car(s, code);
			if (p == null || car == null) {
				throw new StubServer.Refusal(1, "该车辆不存在");
			}
			Date[] window = window(req.str("begintime"), req.str("endtime"));
			JSONObject source = null;
			if ("1".equals(req.str("isrenewal"))) {
				source = HotelRoutes.list(s.data, "orders").length() == 0 ? null
						: StartRoutes.find(s.data.optJSONArray("orders"), "orderCode", req.str("sourceordercode"));
				if (source == null || !member.optString("code").equals(source.optString("memberCode"))
						|| !"Paid".equals(source.optString("orderStateDesc"))) {
					throw new StubServer.Refusal(1, "原订单不能续租");
				}
				if (!format(window[0], ORDER_TIME).equals(source.optString("endtime"))) {
					throw new StubServer.Refusal(1, "续租须从原还车时间开始");
				}
			} else {
				if (req.str("getproductaddress").trim().isEmpty()) {
					throw new StubServer.Refusal(1, "请填写取车地址");
				}
				if (req.str("contact").trim().isEmpty() || !req.str("contactphone").matches("1\\d{10}")
						|| req.str("driverName").trim().isEmpty() || !req.str("driverPhone").matches("1\\d{10}")) {
					throw new StubServer.Refusal(1, "请填写预订人和驾驶人的姓名、11位手机号码");
				}
			}
			int copys = req.integer(0, "copys");
			if (copys < 1) {
				throw new StubServer.Refusal(1, "请选择车辆数");
			}
			JSONObject held = HotelRoutes.held(s, req, member);
			if (carsLeft(s, car, code, window, held != null ? held : source) < copys) {
				throw new StubServer.Refusal(1, "车辆不足，请减少数量或更换时间");
			}
			// 去付款时带的是订单的总价（含保险和服务费），租金按下单时核对过的
			if (held == null && Math.abs(rent(p, car, window).optDouble("TotalPrice") - req.number(-1, "price")) > 0.005) {
				throw new StubServer.Refusal(1, "租金已变动，请重新下单");
			}
			JSONObject order = held != null ? held : HotelRoutes.newOrder(s, req, member, m, p);
			order.put("begintime", format(window[0], ORDER_TIME)).put("endtime", format(window[1], ORDER_TIME))
					.put("days", req.number(0, "days")).put("contact", req.str("contact")).put("contactphone", req.str("contactphone"))
					.put("GetProductAddress", req.str("getproductaddress")).put("BackProductAddress", req.str("backproductaddress"))
					.put("isBaseInsuranceSelected", selected(req, "isBaseInsuranceSelected"))
					.put("isThirdInsuranceSelected", selected(req, "isThirdInsuranceSelected"))
					.put("allowAddInsurance", selected(req, "isThirdInsuranceSelected") == 1 || car.optDouble("thirdInsurance", 0) <= 0 ? 0 : 1)
					.put("AllowRenewal", source == null ? 1 : 0)
					.put("DailyServiceAmount", req.number(0, "serviceAmount")).put("DailyNightGetCarAmount", req.number(0, "nightGetCarAmount"))
					.put("DailyNightReturnCarAmount", req.number(0, "nightReturnCarAmount"))
					.put("DailyBaseInsuranceAmount", req.number(0, "baseInsuranceAmount"))
					.put("DailyThirdInsuranceAmount", req.number(0, "thirdInsuranceAmount"))
					.put("DailyDiscountAmount", req.number(0, "dailyDiscountAmount"))
					.put("DriverName", req.str("driverName")).put("DriverPhone", req.str("driverPhone"))
					.put("DailyRent", new JSONObject().put("State", 0).put("PayState", 0));
			if (source != null) {
				order.put("isrenewal", 1).put("sourceordercode", source.optString("orderCode"));
			}
			JSONObject reply = HotelRoutes.place(s, req, member, order, held != null);
			if (source != null && "Paid".equals(order.optString("orderStateDesc"))) {
				source.put("endtime", order.optString("endtime"));
			}
			return reply;
		});

		// 还车后补交费用（超时、里程等），可用代金券
		s.route("CMD_DailyRentAdditionPay", req -> {
			JSONObject member = HotelRoutes.member(s, req);
			JSONObject o = ownOrder(s, member, req.str("orderCode", "ordercode"));
			JSONObject rent = o.optJSONObject("DailyRent");
			if (rent == null || rent.optDouble("DailyAdditionAmount", 0) <= 0 || rent.optInt("PayState") == 1) {
				throw new StubServer.Refusal(1, "该订单没有待补交的费用");
			}
			List<JSONObject> vouchers = new ArrayList<JSONObject>();
			double voucherTotal = 0;
			for (int i = 1; i <= req.integer(0, "cashVolumeCount"); i++) {
				JSONObject c = WalletRoutes.coupon(member, req.str("cashVolume_code_" + i));
				if (c == null || !c.optBoolean("cash") || !"unused".equals(StartRoutes.couponStatus(c))) {
					throw new StubServer.Refusal(1, "代金券不可用");
				}
				vouchers.add(c);
				voucherTotal += c.optDouble("amount", 0);
			}
			double amount = Math.max(0.01, rent.optDouble("DailyAdditionAmount") - Math.min(voucherTotal, rent.optDouble("DailyAdditionAmount")));
			if (Math.abs(amount - req.number(-1, "payAmount")) > 0.005) {
				throw new StubServer.Refusal(1, "补交金额不符，请刷新后重试");
			}
			return payExtra(s, req, member, o, amount, "补交租车费用", vouchers, () -> rent.put("PayState", 1).put("PayAmount", amount));
		});

		// 补买不计免赔险
		s.route("CMD_DailyRentAddInsurancePay", req -> {
			JSONObject member = HotelRoutes.member(s, req);
			JSONObject o = ownOrder(s, member, req.str("orderCode", "ordercode"));
			JSONObject car = car(s, o.optString("productcode"));
			if (car == null || o.optInt("allowAddInsurance") != 1 || car.optDouble("thirdInsurance", 0) <= 0) {
				throw new StubServer.Refusal(1, "该订单不能补买保险");
			}
			int days = req.integer(0, "days");
			double amount = car.optDouble("thirdInsurance") * days;
			if (days < 1 || Math.abs(amount - req.number(-1, "payAmount")) > 0.005) {
				throw new StubServer.Refusal(1, "保险金额不符，请刷新后重试");
			}
			return payExtra(s, req, member, o, amount, "补买不计免赔险", new ArrayList<JSONObject>(),
					() -> o.put("isThirdInsuranceSelected", 2).put("allowAddInsurance", 0).put("DailyThirdInsuranceAmount", amount));
		});
	}

	/** 应用把是否选了保险送成 true/false。 */
	static int selected(StubServer.Request req, String key) {
		return "true".equals(req.str(key)) || "1".equals(req.str(key)) ? 1 : 0;
	}

	interface Paid {
		void done() throws JSONException;
	}

	/** Pays an amount on an order: from the wallet at once, or left unpaid for an outside pay mode. */
	static JSONObject payExtra(StubServer s, StubServer.Request req, JSONObject member, JSONObject o, double amount, String remark,
			List<JSONObject> vouchers, Paid paid) throws Exception {
		JSONObject reply = StubServer.ok().put("ordercode", o.optString("orderCode"));
		if (req.integer(1, "paymode", "payType") != 1) {
			return reply;
		}
		HotelRoutes.pay(s, req, member, amount, o.optString("merchantName") + remark);
		for (JSONObject c : vouchers) {
			c.put("status", "used");
		}
		paid.done();
		return reply.put("return_code", "SUCCESS");
	}

	static JSONObject ownOrder(StubServer s, JSONObject member, String code) throws StubServer.Refusal {
		JSONObject o = StartRoutes.find(s.data.optJSONArray("orders"), "orderCode", code);
		if (o == null || !member.optString("code").equals(o.optString("memberCode")) || o.optInt("merchantType") != 3) {
			throw new StubServer.Refusal(1, "订单不存在");
		}
		return o;
	}

	static JSONObject merchantOf(StubServer s, String code) throws StubServer.Refusal {
		JSONObject m = StartRoutes.merchant(s, code);
		if (m == null || m.optInt("kind") != 3) {
			throw new StubServer.Refusal(1, "该租车商家不存在");
		}
		return m;
	}

	static JSONObject car(StubServer s, String code) {
		return s.data.optJSONObject("dailyProducts").optJSONObject(code);
	}

	/** The rental window {begin, end} (yyyyMMddHHmmss): refused when the end is not after the begin. */
	static Date[] window(String begin, String end) throws StubServer.Refusal {
		Date b = parse(begin, TIME);
		Date e = parse(end, TIME);
		if (b == null || e == null || !e.after(b)) {
			throw new StubServer.Refusal(1, "还车时间须晚于取车时间");
		}
		return new Date[] { b, e };
	}

	/** Cars left in the window: the car's count less the cars of the orders (other than except) in it. */
	static int carsLeft(StubServer s, JSONObject car, String code, Date[] window, JSONObject except) {
		int taken = 0;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			Date b = parse(o.optString("begintime"), ORDER_TIME);
			Date e = parse(o.optString("endtime"), ORDER_TIME);
			if (o != except && code.equals(o.optString("productcode")) && b != null && e != null
					&& b.before(window[1]) && e.after(window[0])) {
				taken += o.optInt("copys", 1);
			}
		}
		return Math.max(0, car.optInt("cars") - taken);
	}

	/**
	 * The rent of one car for the window, counted as the app counts days: whole days of 24 hours, the
	 * rest a whole day from HoursLimitByDay hours on, else half a day. Saturdays and Sundays take the
	 * weekend price. Price {TotalPrice, ..., DayCount, DaysPrice {DayPrice_n {Date, FinalPrice}}}.
	 */
	static JSONObject rent(JSONObject p, JSONObject car, Date[] window) throws JSONException {
		long seconds = (window[1].getTime() - window[0].getTime()) / 1000;
		int hours = (int) (seconds / 3600);
		int days = hours / 24;
		boolean half = false;
		if (hours % 24 >= car.optInt("hoursLimitByDay")) {
			days++;
		} else {
			half = hours % 24 > 0 || seconds % 3600 > 0;
		}
		JSONObject list = new JSONObject();
		double total = 0;
		int n = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(window[0]);
		for (int i = 0; i < days + (half ? 1 : 0); i++) {
			int w = c.get(Calendar.DAY_OF_WEEK);
			double price = w == Calendar.SATURDAY || w == Calendar.SUNDAY ? car.optDouble("weekendPrice", p.optDouble("price"))
					: p.optDouble("price");
			if (i == days) {
				price = car.optDouble("halfDayPrice");
			}
			list.put("DayPrice_" + (++n), new JSONObject().put("Date", format(c.getTime(), TIME)).put("FinalPrice", price));
			total += price;
			c.add(Calendar.DATE, 1);
		}
		total = Math.round(total * 100) / 100.0;
		return new JSONObject().put("TotalPrice", total).put("TotalAfterDiscountPrice", total)
				.put("FinalPrice", p.optDouble("price")).put("FinalAfterDiscountPrice", p.optDouble("price"))
				.put("DayCount", n).put("DaysPrice", list);
	}

	/** A car as the list, the car page and the order screens read it. */
	static JSONObject carItem(StubServer s, JSONObject m, JSONObject p, JSONObject car, Date[] window, String member) throws Exception {
		String code = p.optString("code");
		String image = StartRoutes.url(s, p.optString("image"));
		JSONObject base = new JSONObject().put("ProductCode", code).put("ProductName", p.optString("name"))
				.put("Notice", car.optString("notice")).put("Image", image).put("ImageWidth", 160).put("ImageHeight", 120)
				.put("OriginalPrice", car.optString("originalPrice")).put("PriceUnit", p.optString("unit", "天"))
				.put("MaxInventoryNumber", carsLeft(s, car, code, window, null)).put("HoursLimitByDay", car.optInt("hoursLimitByDay"))
				.put("MaxUsingCouponAmount", car.optDouble("maxCoupon", 0)).put("Price", p.optDouble("price"))
				.put("HalfDayPrice", car.optDouble("halfDayPrice", 0)).put("Status", 1).put("weburl", "")
				.put("Remark", car.optString("remark")).put("ShortTitle", car.optString("shortTitle"))
				.put("feature1", car.optString("feature1")).put("feature2", car.optString("feature2")).put("feature3", car.optString("feature3"))
				.put("merchantphone", m.optString("phone")).put("ContentDescriptionTitle", "车辆介绍")
				.put("ContentDescription", car.optString("description")).put("ConsumePrompt", car.optString("prompt"))
				.put("ImageShowType", 0).put("buyStartDay", "").put("buyEndDay", "");
		JSONObject amount = new JSONObject().put("NightBeginTime", car.optString("nightBegin", "2200"))
				.put("NightEndTime", car.optString("nightEnd", "0700")).put("ThirdInsuranceQuotaDesc", car.optString("thirdInsuranceDesc"))
				.put("NightGetCarAmount", car.optDouble("nightGetCar", 0)).put("NightReturnCarAmount", car.optDouble("nightReturnCar", 0))
				.put("ServiceAmount", car.optDouble("serviceAmount", 0)).put("HowManyDaysFreeService", car.optInt("freeServiceDays"))
				.put("BaseInsurance", car.optDouble("baseInsurance", 0)).put("ThirdInsurance", car.optDouble("thirdInsurance", 0))
				.put("IsBaseInsuranceRequired", car.optBoolean("baseInsuranceRequired") ? 1 : 0)
				.put("IsThirdInsuranceRequired", 0);
		JSONObject images = new JSONObject().put("count", 1)
				.put("Image_1", new JSONObject().put("Title", p.optString("name")).put("URL", image).put("Width", 160).put("Height", 120));
		return new JSONObject().put("Base", base).put("Price", rent(p, car, window)).put("DailyAmount", amount)
				.put("Images", images).put("Comment", comments(s, m, code))
				.put("Favorite", HotelRoutes.isFavorite(s, member, "product", code) ? 1 : 0);
	}

	/** 这辆车的评论，取自评论接口按产品筛出的回复：Comment {count, allcount, good, communis, notgood, comment_n}。 */
	static JSONObject comments(StubServer s, JSONObject m, String code) throws Exception {
		JSONObject c = s.route("BL_MerchantComments").answer(HotelRoutes.ask("BL_MerchantComments",
				new JSONObject().put("parameter", "merchantcode=" + m.optString("code") + "&filter=all&productcode=" + code)));
		JSONObject comment = new JSONObject().put("count", c.optInt("commentcount")).put("allcount", c.optInt("all"));
		for (java.util.Iterator<String> k = c.keys(); k.hasNext(); ) {
			String key = k.next();
			if (key.startsWith("comment_") || key.equals("good") || key.equals("communis") || key.equals("notgood")) {
				comment.put(key, c.get(key));
			}
		}
		return comment;
	}

	static Date parse(String time, String pattern) {
		try {
			return time == null || time.isEmpty() ? null : new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}
}
