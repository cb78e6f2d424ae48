/*
 * 租车（分时租车）的接口, on the vehicle base URL (ConstantPool.getUrlVechile) and the file upload
 * URL. Data: car.json beside this file (branches, cars, the members' vehicle accounts with their
 * car coupons, car orders, violations), merged into StubServer.data and kept while it runs. The
 * wallet balance is the member's seed "balance"; a car order's deposit and the open violations
 * are locked in it (not taken); the rent is taken from it.
 * No car exists: the commands to a car (CTR_*) and getting / returning it are answered from the
 * order's state, and a car stays at its branch; a return is accepted inside a branch's circle
 * (the phone's position that the app sends).
 *   USR_VehicleMineInfo, USR_MemberAvailableAmount           the account, its amounts, the open order
 *   USR_MemberVehicleAccountDetail, File_Upload*Image,
 *   USR_UpdateMemberVehicleAccountAuthInfo                    identity check with two photos
 *   USR_MemberVehicleCouponCount / List                       car coupons by status
 *   REGION_BranchInfoList, CAR_BranchCarOperationBaseInfoList,
 *   CAR_CarOperationBaseInfoList                              branches and free cars
 *   ORD_GenarateVehicleImmediatelyOrder, ORD_VehicleActualOrderPay   deposit order, rent payment
 *   ORD_MemberVehicleOrderList / Detail, ORD_VehicleOrderForceInvalid, ORD_VehicleOrderCancel,
 *   ORD_VehicleOrderStatus, ORD_VehicleOrderGetCar, ORD_VehicleOrderBackCar,
 *   ORD_VehicleOrderForceBackCar, ORD_VehicleOrderAmountDetail, CTR_CarDoorOpen, CTR_CarDoorLock,
 *   CTR_CarFind, CTR_CarPosition                              an order's life
 *   ORD_MemberVehiclePeccancyCount / List / Process / Confirm  violations
 * Pages: 租车说明 (/web/guide/usecar), 租车协议 (/web/agreement/vehicle), and a car type's 计费说明
 * (/web/price/desc and /web/price/instructions, ?CityCarCode=&CityCode=).
 * Order status: 0 deposit unpaid, 1 deposit paid (free wait for pickup), 2 in use, 3 returned (rent
 * due), 11 rent paid (violations under review), 50 done, -1 cancelled.
 * Violation status: 1 unprocessed, 10 handled by an agent, 20 handled by the member (to confirm),
 * 30 done.
 */
package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Routes of the stand-in backend: see StubServer. */
class CarRoutes {

	/** 一般的拒绝 */
	static final int REFUSED = 3;
	/** ORD_VehicleOrderCancel: 已过免费取车时间 (the app then offers the paid cancel) */
	static final int FREE_CANCEL_OVER = 4;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final StubServer s;

	private CarRoutes(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) throws Exception {
		JSONObject car = StubServer.load("car.json");
		Iterator<String> keys = car.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			s.data.put(k, car.get(k));
		}
		CarRoutes r = new CarRoutes(s);
		s.route("USR_VehicleMineInfo", r::mineInfo);
		s.route("USR_MemberAvailableAmount", r::availableAmount);
		s.route("USR_MemberVehicleAccountDetail", r::accountDetail);
		s.route("File_UploadIDCardImage", req -> r.upload(req, "IDCardPhoto"));
		s.route("File_UploadDriverLicenseImage", req -> r.upload(req, "DriveLicPhoto"));
		s.route("USR_UpdateMemberVehicleAccountAuthInfo", r::submitAuth);
		s.route("USR_MemberVehicleCouponCount", r::couponCount);
		s.route("USR_MemberVehicleCouponList", r::couponList);
		s.route("REGION_BranchInfoList", r::branchList);
		s.route("CAR_BranchCarOperationBaseInfoList", r::branchCars);
		s.route("CAR_CarOperationBaseInfoList", r::cars);
		s.route("ORD_GenarateVehicleImmediatelyOrder", r::depositOrder);
		s.route("ORD_VehicleActualOrderPay", r::payRent);
		s.route("ORD_MemberVehicleOrderList", r::orderList);
		s.route("ORD_MemberVehicleOrderDetail", req -> r.orderReply(r.order(req)));
		s.route("ORD_VehicleOrderForceInvalid", r::forceInvalid);
		s.route("ORD_VehicleOrderCancel", r::cancel);
		s.route("ORD_VehicleOrderStatus", r::status);
		s.route("ORD_VehicleOrderGetCar", r::getCar);
		s.route("ORD_VehicleOrderBackCar", r::backCar);
		s.route("ORD_VehicleOrderForceBackCar", r::forceBackCar);
		s.route("ORD_VehicleOrderAmountDetail", r::amountDetail);
		s.route("CTR_CarDoorOpen", req -> r.command(req, true));
		s.route("CTR_CarDoorLock", req -> r.command(req, true));
		s.route("CTR_CarFind", req -> r.command(req, false));
		s.route("CTR_CarPosition", r::position);
		s.route("ORD_MemberVehiclePeccancyCount", r::peccancyCount);
		s.route("ORD_MemberVehiclePeccancyList", r::peccancyList);
		s.route("ORD_MemberVehiclePeccancyProcess", r::peccancyProcess);
		s.route("ORD_MemberVehiclePeccancyConfirm", r::peccancyConfirm);
		s.page("/web/guide/usecar", AccountRoutes.page("租车说明", "选好车辆并支付押金后，" + r.params().optInt("freeWaitMinutes", 15)
				+ "分钟内免费取车；到车旁点“取车”即可开门用车，用完开到任一网点内点“还车”，再支付租金。"));
		s.page("/web/agreement/vehicle", AccountRoutes.page("租车协议", "租车前须通过身份证和驾驶证认证；用车期间的违章罚款与扣分由租客承担，押金在违章审核完成后解冻。"));
		s.page("/web/price/desc", r::pricePage);
		s.page("/web/price/instructions", r::pricePage);
	}

	/** 计费说明 of the car type the query names (CityCarCode, CityCode): its prices as rent() charges them. */
	private String pricePage(java.util.Map<String, String> query) {
		for (JSONObject c : StubServer.objects(s.data.optJSONArray("cars"))) {
			if (c.optString("cityCarCode").equals(query.get("CityCarCode")) && branch(c).optString("city").equals(query.get("CityCode"))) {
				return AccountRoutes.page("计费说明", c.optString("name") + "：计时费" + StartRoutes.amount(c.optDouble("perHour")) + "元/小时，不足1小时按1小时计，每天最多"
						+ StartRoutes.amount(c.optDouble("perDay")) + "元；基本保险" + StartRoutes.amount(c.optDouble("insuranceOnce")) + "元/次；押金"
						+ StartRoutes.amount(c.optDouble("deposit")) + "元。");
			}
		}
		return AccountRoutes.page("计费说明", "没有这个车型");
	}

	// ------------------------------------------------------------------ 账户

	/** {MemberCode} → counts, amounts, the open order (Order) and Vehicle.Idenity{VReal, VDrive}. */
	private JSONObject mineInfo(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject account = account(m);
		int coupons = 0;
		for (JSONObject c : StubServer.objects(account.optJSONArray("coupons"))) {
			coupons += "unused".equals(couponStatus(c)) ? 1 : 0;
		}
		int peccancies = 0;
		double peccancyAmount = 0;
		for (JSONObject p : peccancies(m)) {
			if (p.optInt("status") < 30) {
				peccancies++;
				peccancyAmount += p.optDouble("amount", 0);
			}
		}
		double lock = lockAmount(m);
		JSONObject reply = StubServer.ok()
				.put("VehicleCouponCount", coupons)
				.put("HistoryOrderCount", orders(m).size())
				.put("PeccancyCount", peccancies)
				.put("PeccancyAmount", peccancyAmount)
				.put("MemberAmount", m.optDouble("balance", 0))
				.put("MemberLockAmount", lock)
				.put("MemberAvailableAmount", m.optDouble("balance", 0) - lock)
				.put("Vehicle", new JSONObject().put("Idenity", new JSONObject()
						.put("VReal", account.optInt("VReal", -1))
						.put("VDrive", account.optInt("VDrive", -1))));
		JSONObject open = openOrder(m);
		if (open != null) {
			reply.put("Order", orderJson(open));
		}
		return reply;
	}

	/** {MemberCode} → the balance, what is locked in it and why, what is free for a deposit or rent. */
	private JSONObject availableAmount(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		double balance = m.optDouble("balance", 0);
		double deposits = depositLock(m);
		double pointPrice = params().optDouble("peccancyPointPrice", 0);
		double fines = 0;
		int points = 0;
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject p : peccancies(m)) {
			if (p.optInt("status") < 30) {
				fines += p.optDouble("amount", 0);
				points += p.optInt("score");
				open.add(peccancyJson(p));
			}
		}
		double peccancyLock = fines + points * pointPrice;
		double lock = deposits + peccancyLock;
		JSONObject reply = StubServer.ok()
				.put("MemberAmount", balance)
				.put("MemberLockAmount", lock)
				.put("MemberAvailableAmount", balance - lock)
				.put("MemberAvailableAmountForDeposit", balance - peccancyLock)
				.put("MemberAvailableAmountForRent", balance - lock)
				.put("CarDeposit", deposits)
				.put("MemberOrderTimeoutAmount", 0)
				.put("MemberOrderMileOverAmount", 0)
				.put("MemberMileOverAmount", 0)
				.put("MemberPeccancySumAmount", peccancyLock);
		if (peccancyLock > 0) {
			reply.put("MemberPeccancyAmount", fines)
					.put("ParaPeccancyPointSinglePrice", pointPrice)
					.put("PeccancyPoint", points)
					.put("MemberPeccancyPointAmount", points * pointPrice)
					.put("PeccancyCount", open.size())
					.put("Peccancy", StubServer.numbered(new JSONObject(), "Peccancy", open).put("count", open.size()));
		}
		return reply;
	}

	/** {MemberCode} → Idenity{VReal, VDrive, AuditFailedDesc, IDCardPhoto, DriveLicPhoto}. */
	private JSONObject accountDetail(Request req) throws Exception {
		JSONObject a = account(StartRoutes.member(s, req));
		return StubServer.ok().put("Idenity", new JSONObject()
				.put("VReal", a.optInt("VReal", -1))
				.put("VDrive", a.optInt("VDrive", -1))
				.put("AuditFailedDesc", a.optString("AuditFailedDesc"))
				.put("IDCardPhoto", StartRoutes.url(s, a.optString("IDCardPhoto")))
				.put("DriveLicPhoto", StartRoutes.url(s, a.optString("DriveLicPhoto"))));
	}

	/**
	 * Multipart at /file: RouteName, MemberCode, File, img[] (the picture), CityCode. The picture is
	 * served at its URL and kept as the document's new photo, waiting for USR_UpdateMemberVehicleAccountAuthInfo.
	 */
	private JSONObject upload(Request req, String photoKey) throws Exception {
		JSONObject m = StartRoutes.find(s.data.optJSONArray("members"), "code", req.str("MemberCode"));
		if (m == null) {
			throw new Refusal(StartRoutes.NOT_LOGGED_IN, "请先登录");
		}
		byte[] picture = req.files.get("img[]");
		if (picture == null || picture.length == 0) {
			throw new Refusal(REFUSED, "没有收到图片");
		}
		String path = "/upload/" + m.getString("code") + "/" + photoKey + "_" + s.nextSerial() + ".png";
		s.file(path, picture);
		account(m).put("uploaded" + photoKey, path).put("uploadedSize" + photoKey, picture.length);
		return StubServer.ok().put("info", "上传成功").put("url", StartRoutes.url(s, path));
	}

	/** {MemberCode}: both photos uploaded (or the document approved) → under review (2). */
	private JSONObject submitAuth(Request req) throws Exception {
		JSONObject a = account(StartRoutes.member(s, req));
		String[][] docs = { { "VReal", "IDCardPhoto", "身份证" }, { "VDrive", "DriveLicPhoto", "驾驶证" } };
		for (String[] d : docs) {
			if (a.optInt(d[0], -1) != 1 && !a.has("uploaded" + d[1])) {
				throw new Refusal(REFUSED, "请先上传" + d[2] + "照片");
			}
		}
		for (String[] d : docs) {
			if (a.has("uploaded" + d[1])) {
				a.put(d[1], a.remove("uploaded" + d[1])).put(d[0], 2);
				a.remove("uploadedSize" + d[1]);
			}
		}
		a.put("AuditFailedDesc", "");
		return StubServer.ok().put("Info", "保存成功");
	}

	/** {MemberCode} → UnusedCount, ExpiredCount, UsedCount. */
	private JSONObject couponCount(Request req) throws Exception {
		int[] n = new int[3];
		for (JSONObject c : StubServer.objects(account(StartRoutes.member(s, req)).optJSONArray("coupons"))) {
			String st = couponStatus(c);
			n["unused".equals(st) ? 0 : "expired".equals(st) ? 1 : 2]++;
		}
		return StubServer.ok().put("UnusedCount", n[0]).put("ExpiredCount", n[1]).put("UsedCount", n[2]);
	}

	/**
	 * {CityCode, MemberCode, PageCount, PageNumber, Status unused|expired|used} → hasmore, count, Coupon_n.
	 * Without Status (the rent order's coupon picker: MemberCode only) the coupons that can be used.
	 */
	private JSONObject couponList(Request req) throws Exception {
		String status = req.str("Status").isEmpty() ? "unused" : req.str("Status");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.objects(account(StartRoutes.member(s, req)).optJSONArray("coupons"))) {
			if (status.equals(couponStatus(c))) {
				found.add(new JSONObject()
						.put("MemberCouponCode", c.getString("code"))
						.put("CouponName", c.getString("name"))
						.put("CouponDes", c.optString("desc"))
						.put("CouponAmount", c.optDouble("amount", 0))
						.put("FreeAmount", c.optDouble("freeAmount", 0))
						.put("EffectiveBeginTime", c.optString("begin"))
						.put("EffectiveEndTime", c.optString("expire"))
						.put("IsUsedOneTime", 1));
			}
		}
		return page(req, "Coupon", found);
	}

	// ------------------------------------------------------------------ 网点与车辆

	/** {CityCode, Lat, Lng (BD-09, "" when not located), PageCount, PageNumber} → count, hasmore, Branch_n. */
	private JSONObject branchList(Request req) throws Exception {
		final double lat = req.number(Double.NaN, "Lat");
		final double lng = req.number(Double.NaN, "Lng");
		final boolean located = isLocated(lat, lng);
		List<JSONObject> branches = new ArrayList<JSONObject>();
		for (JSONObject b : StubServer.objects(s.data.optJSONArray("carBranches"))) {
			if (b.optString("city").equals(req.str("CityCode"))) {
				branches.add(b);
			}
		}
		if (located) {
			Collections.sort(branches, Comparator.comparingDouble(b -> meters(b, lat, lng)));
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject b : branches) {
			double[] gps = bd09ToWgs84(b.getDouble("blng"), b.getDouble("blat"));
			String circle = b.getDouble("blat") + " " + b.getDouble("blng") + " " + b.optInt("radius");
			items.add(new JSONObject()
					.put("Base", new JSONObject().put("BranchCode", b.getString("code")).put("BranchName", b.getString("name")))
					.put("Car", new JSONObject().put("CurrentCarsNumber", freeCars(b.getString("code")).size()))
					.put("Location", new JSONObject()
							.put("CenterCoorBaiduX", b.getDouble("blat"))
							.put("CenterCoorBaiduY", b.getDouble("blng"))
							.put("CenterCoorX", gps[1])
							.put("CenterCoorY", gps[0])
							.put("Distance", located ? distance(meters(b, lat, lng)) : "")
							.put("Address", b.optString("address")))
					.put("Stop", new JSONObject().put("count", 1)
							.put("Stop_1", new JSONObject().put("Type", 1).put("BaiduCoordinates", circle))));
		}
		return page(req, "Branch", items);
	}

	/** {CityCode, BranchCode} → count, Car_n: the branch's free cars. */
	private JSONObject branchCars(Request req) throws Exception {
		JSONObject b = StartRoutes.find(s.data.optJSONArray("carBranches"), "code", req.str("BranchCode"));
		if (b == null || !b.optString("city").equals(req.str("CityCode"))) {
			throw new Refusal(REFUSED, "没有这个网点");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : freeCars(b.getString("code"))) {
			items.add(carJson(c, Double.NaN, Double.NaN));
		}
		return StubServer.numbered(StubServer.ok(), "Car", items);
	}

	/**
	 * {CityCode, Lat, Lng, PageCount, PageNumber, SortType (1 most rented, 2 price up, 3 price down,
	 * 4 nearest), FilterRentType (1 all, 2 by the hour, 3 by the day; a car's rentType 1 is both),
	 * FilterPriceMin, FilterPriceMax (per day, "" open), FilterEnergyType (0 all, 1 fuel, 4 electric,
	 * 3 hybrid; a car's energy, as EnergyType, has 2 for electric), FilterSeatNumber, FilterGearbox
	 * (0 all), FilterCarType ("0" all, else "1,3")} → hasmore, count, Car_n.
	 */
	private JSONObject cars(Request req) throws Exception {
		final double lat = req.number(Double.NaN, "Lat");
		final double lng = req.number(Double.NaN, "Lng");
		int rentType = req.integer(0, "FilterRentType");
		double min = req.number(0, "FilterPriceMin");
		double max = req.number(Double.MAX_VALUE, "FilterPriceMax");
		int energy = req.integer(0, "FilterEnergyType") == 4 ? 2 : req.integer(0, "FilterEnergyType");
		int seats = req.integer(0, "FilterSeatNumber");
		int gearbox = req.integer(0, "FilterGearbox");
		List<String> types = new ArrayList<String>();
		for (String t : req.str("FilterCarType").split(",")) {
			if (!t.trim().isEmpty() && !"0".equals(t.trim())) {
				types.add(t.trim());
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : freeCars(null)) {
			JSONObject b = branch(c);
			if (!b.optString("city").equals(req.str("CityCode"))
					|| (rentType > 1 && c.optInt("rentType") != 1 && c.optInt("rentType") != rentType)
					|| c.optDouble("perDay") < min || c.optDouble("perDay") > max
					|| (energy > 0 && c.optInt("energy") != energy)
					|| (seats > 0 && c.optInt("seats") != seats)
					|| (gearbox > 0 && c.optInt("gearbox") != gearbox)
					|| (!types.isEmpty() && !types.contains(c.optString("type")))) {
				continue;
			}
			found.add(c);
		}
		Comparator<JSONObject> order;
		switch (req.integer(1, "SortType")) {
		case 2:
			order = Comparator.comparingDouble(c -> c.optDouble("perHour"));
			break;
		case 3:
			order = Comparator.comparingDouble((JSONObject c) -> c.optDouble("perHour")).reversed();
			break;
		case 4:
			order = isLocated(lat, lng) ? Comparator.comparingDouble(c -> meters(branch(c), lat, lng)) : null;
			break;
		default:
			order = Comparator.comparingInt((JSONObject c) -> c.optInt("rentCount")).reversed();
			break;
		}
		if (order != null) {
			Collections.sort(found, order);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : found) {
			items.add(carJson(c, lat, lng));
		}
		return page(req, "Car", items);
	}

	// ------------------------------------------------------------------ 下单与付款

	/**
	 * {CityCode, MemberCode, PayType, OrderCode ("" for a new order), NeedPay, CarCode,
	 * CityCarTypeCode, Deposit, GetCarBranchCode, BackCarBranchCode, OrderTime, BuyInsurance}.
	 * PayType 1 locks the car's deposit in the balance (order status 1) and answers return_code
	 * SUCCESS; another pay type leaves the order unpaid (status 0) for the outside payment.
	 */
	private JSONObject depositOrder(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject order;
		String code = req.str("OrderCode");
		if (!code.isEmpty()) {
			order = order(m, code);
			if (order.optInt("status") != 0) {
				throw new Refusal(REFUSED, "该订单无需支付押金");
			}
		} else {
			JSONObject a = account(m);
			if (a.optInt("VReal") != 1 || a.optInt("VDrive") != 1) {
				throw new Refusal(REFUSED, "您还未通过身份认证，不能租用车辆");
			}
			JSONObject open = openOrder(m);
			if (open != null && open.optInt("status") <= 2) {
				throw new Refusal(REFUSED, "一个用户同时只能租用一台车辆");
			}
			if (open != null) {
				throw new Refusal(REFUSED, "您还有未支付租金的订单");
			}
			JSONObject car = StartRoutes.find(s.data.optJSONArray("cars"), "code", req.str("CarCode"));
			if (car == null || !branch(car).optString("city").equals(req.str("CityCode"))) {
				throw new Refusal(REFUSED, "没有这辆车");
			}
			if (!freeCars(null).contains(car)) {
				throw new Refusal(REFUSED, "该车辆已被租用，请选择其它车辆");
			}
			order = new JSONObject()
					.put("code", "V" + LocalDate.now().getYear() + s.nextSerial())
					.put("member", m.getString("code"))
					.put("city", req.str("CityCode"))
					.put("car", car.getString("code"))
					.put("branch", car.getString("branch"))
					.put("status", 0)
					.put("orderTime", now())
					.put("insurance", "1".equals(req.str("BuyInsurance")) ? 1 : 0)
					.put("deposit", car.optDouble("deposit", 0));
			s.data.getJSONArray("carOrders").put(order);
		}
		JSONObject reply = StubServer.ok().put("ordercode", order.getString("code"));
		if (req.integer(0, "PayType") == 1) {
			double free = m.optDouble("balance", 0) - peccancyLock(m);
			if (free < order.optDouble("deposit")) {
				throw new Refusal(REFUSED, "账户可用余额不足，请充值或选择其它支付方式");
			}
			String paid = now();
			order.put("status", 1).put("depositPayType", 1).put("payTime", paid)
					.put("freeUntil", format(parse(paid).plusMinutes(params().optInt("freeWaitMinutes", 15))));
			reply.put("return_code", "SUCCESS");
		}
		return reply;
	}

	/**
	 * {CityCode, MemberCode, PayType, OrderCode, NeedPay, PayAmount, CouponAmount, CouponCount,
	 * Coupon_Code_n, Coupon_Amount_n}: the rent of a returned order, less its coupons, taken from
	 * the balance (PayType 1, answered SUCCESS); another pay type leaves it unpaid.
	 */
	private JSONObject payRent(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject order = order(m, req.str("OrderCode"));
		if (order.optInt("status") != 3) {
			throw new Refusal(REFUSED, "该订单无需支付租金");
		}
		JSONObject reply = StubServer.ok().put("ordercode", order.getString("code"));
		if (req.integer(0, "PayType") != 1) {
			return reply;
		}
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		double couponAmount = 0;
		for (int i = 1; i <= req.integer(0, "CouponCount"); i++) {
			JSONObject c = StartRoutes.find(account(m).optJSONArray("coupons"), "code", req.str("Coupon_Code_" + i));
			if (c == null || !"unused".equals(couponStatus(c))) {
				throw new Refusal(REFUSED, "红包不可用");
			}
			coupons.add(c);
			couponAmount += c.optDouble("amount", 0);
		}
		double rent = order.optDouble("rentAmount", 0);
		couponAmount = Math.min(couponAmount, order.optDouble("timeAmount", 0));
		double pay = rent - couponAmount;
		double balance = m.optDouble("balance", 0);
		if (balance - lockAmount(m) < pay) {
			throw new Refusal(REFUSED, "账户可用余额不足，请充值或选择其它支付方式");
		}
		m.put("balance", round(balance - pay));
		for (JSONObject c : coupons) {
			c.put("status", "used");
		}
		JSONArray pays = new JSONArray();
		if (couponAmount > 0) {
			pays.put(new JSONObject().put("type", 0).put("amount", couponAmount));
		}
		pays.put(new JSONObject().put("type", 1).put("amount", pay));
		order.put("status", 11).put("couponAmount", couponAmount).put("rentPays", pays);
		return reply.put("return_code", "SUCCESS");
	}

	// ------------------------------------------------------------------ 订单

	/** {CityCode, MemberCode, PageCount, PageNumber, FilterState Active|UnSettlement|History} → Order_n, newest first. */
	private JSONObject orderList(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String state = req.str("FilterState");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : orders(m)) {
			int st = o.optInt("status");
			String group = st >= 0 && st <= 2 ? "Active" : st >= 3 && st < 50 ? "UnSettlement" : "History";
			if (state.isEmpty() || state.equals(group)) {
				found.add(orderJson(o));
			}
		}
		return page(req, "Order", found);
	}

	/** {MemberCode, OrderCode, CityCode}: an unpaid order is cancelled → Result true. */
	private JSONObject forceInvalid(Request req) throws Exception {
		JSONObject order = order(req);
		boolean unpaid = order.optInt("status") == 0;
		if (unpaid) {
			order.put("status", -1);
		}
		return StubServer.ok().put("Result", unpaid);
	}

	/**
	 * {MemberCode, OrderCode, CityCode}: free cancel of an order not picked up, while the free wait
	 * lasts; refused (FREE_CANCEL_OVER) after it, and once the car is taken.
	 */
	private JSONObject cancel(Request req) throws Exception {
		JSONObject order = order(req);
		int st = order.optInt("status");
		if (st == 1 && LocalDateTime.now().isAfter(parse(order.getString("freeUntil")))) {
			throw new Refusal(FREE_CANCEL_OVER, "已过免费取车时间，取消订单将收取计时费用");
		}
		if (st != 0 && st != 1) {
			throw new Refusal(REFUSED, st == 2 ? "已取车不可取消订单" : "该订单不能取消");
		}
		order.put("status", -1).put("cancelTime", now());
		return StubServer.ok().put("info", "取消订单成功");
	}

	/**
	 * {CarCode, MemberCode, OrderCode, CityCode} → GetCar, GetCarDatetime ("" before pickup),
	 * StartBillingDatetime, CurrentDatetime, Mile, RentAmount, MileAmount, InsuranceAmount (so far).
	 */
	private JSONObject status(Request req) throws Exception {
		JSONObject order = order(req);
		int st = order.optInt("status");
		if (st < 1) {
			throw new Refusal(REFUSED, "订单未付押金");
		}
		JSONObject car = car(order);
		boolean got = st >= 2;
		String end = st >= 3 ? order.getString("backTime") : now();
		double[] rent = rent(order, car, end);
		return StubServer.ok()
				.put("GetCar", got)
				.put("GetCarDatetime", got ? order.getString("getCarTime") : "")
				.put("StartBillingDatetime", billingStart(order))
				.put("CurrentDatetime", now())
				.put("Mile", 0)
				.put("RentAmount", rent[0])
				.put("MileAmount", 0)
				.put("InsuranceAmount", rent[1]);
	}

	/** {status params, CurrentTime, Lng, Lat}: the car is taken (status 1 → 2). */
	private JSONObject getCar(Request req) throws Exception {
		JSONObject order = order(req);
		if (order.optInt("status") != 1) {
			return StubServer.ok().put("result", "Failed").put("info", order.optInt("status") == 2 ? "已取车" : "订单不能取车");
		}
		order.put("status", 2).put("getCarTime", now());
		return StubServer.ok().put("result", "Success").put("info", "取车成功");
	}

	/**
	 * {status params, CurrentTime, Lng, Lat (WGS-84 of the phone)}: returned when the position is in
	 * a branch's circle of the order's city (status 2 → 3, the car moves to that branch);
	 * otherwise result Failed with InBranchArea 0.
	 */
	private JSONObject backCar(Request req) throws Exception {
		JSONObject order = order(req);
		if (order.optInt("status") != 2) {
			return StubServer.ok().put("result", "Failed").put("info", "订单未在使用中").put("InBranchArea", 1);
		}
		double lat = req.number(Double.NaN, "Lat");
		double lng = req.number(Double.NaN, "Lng");
		JSONObject at = null;
		for (JSONObject b : StubServer.objects(s.data.optJSONArray("carBranches"))) {
			if (!b.optString("city").equals(order.optString("city")) || !isLocated(lat, lng)) {
				continue;
			}
			double[] gps = bd09ToWgs84(b.getDouble("blng"), b.getDouble("blat"));
			if (meters(gps[1], gps[0], lat, lng) <= b.optInt("radius")) {
				at = b;
				break;
			}
		}
		if (at == null) {
			return StubServer.ok().put("result", "Failed").put("InBranchArea", 0).put("info", "车辆不在还车网点内");
		}
		finish(order, at.getString("code"));
		return StubServer.ok().put("result", "Success").put("InBranchArea", 1).put("info", "还车成功");
	}

	/** {status params, CurrentTime, Lng, Lat}: an order not returned ends where it is (status → 3), billed so far. */
	private JSONObject forceBackCar(Request req) throws Exception {
		JSONObject order = order(req);
		int st = order.optInt("status");
		if (st != 1 && st != 2) {
			throw new Refusal(REFUSED, "该订单不能结束");
		}
		finish(order, car(order).getString("branch"));
		return StubServer.ok().put("result", "Success");
	}

	/** {CityCode, OrderCode, MemberCode} → Rent{Time, PayAmount}, Mile{MileCount, PayAmount}, Insurance{PayAmount}, MemberAmount, MemberLockAmount. */
	private JSONObject amountDetail(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject order = order(m, req.str("OrderCode"));
		if (order.optInt("status") < 3) {
			throw new Refusal(REFUSED, "车辆尚未归还");
		}
		return StubServer.ok()
				.put("Rent", new JSONObject().put("Time", order.optString("rentTime")).put("PayAmount", order.optDouble("timeAmount", 0)))
				.put("Mile", new JSONObject().put("MileCount", 0).put("PayAmount", order.optDouble("mileAmount", 0)))
				.put("Insurance", new JSONObject().put("PayAmount", order.optDouble("insuranceAmount", 0)))
				.put("MemberAmount", m.optDouble("balance", 0))
				.put("MemberLockAmount", lockAmount(m));
	}

	/** {CarCode, MemberCode, OrderCode}: done while the order holds the car (doors: once it is taken). */
	private JSONObject command(Request req, boolean needCar) throws Exception {
		JSONObject order = order(req);
		int st = order.optInt("status");
		if (!order.optString("car").equals(req.str("CarCode"))) {
			return StubServer.ok().put("result", "Failed").put("info", "车辆与订单不符");
		}
		if (st == 2 || (!needCar && st == 1)) {
			return StubServer.ok().put("result", "Success");
		}
		return StubServer.ok().put("result", "Failed").put("info", st == 1 ? "请先取车" : "订单已结束");
	}

	/** {CarCode, MemberCode, OrderCode} → LocationX (lat), LocationY (lng), WGS-84 as in the car list: the car stays at its branch. */
	private JSONObject position(Request req) throws Exception {
		JSONObject order = order(req);
		int st = order.optInt("status");
		if (st != 1 && st != 2) {
			throw new Refusal(REFUSED, "订单已结束");
		}
		JSONObject b = branch(car(order));
		double[] gps = bd09ToWgs84(b.getDouble("blng"), b.getDouble("blat"));
		return StubServer.ok().put("LocationX", gps[1]).put("LocationY", gps[0]);
	}

	// ------------------------------------------------------------------ 违章

	/** {MemberCode} → UnProcessCount, ProcessingCount, DoneCount. */
	private JSONObject peccancyCount(Request req) throws Exception {
		int[] n = new int[3];
		for (JSONObject p : peccancies(StartRoutes.member(s, req))) {
			n[group(p)]++;
		}
		return StubServer.ok().put("UnProcessCount", n[0]).put("ProcessingCount", n[1]).put("DoneCount", n[2]);
	}

	/** {CityCode, MemberCode, PageCount, PageNumber, FilterState UnProcess|Processing|Done} → Peccancy_n. */
	private JSONObject peccancyList(Request req) throws Exception {
		String[] states = { "UnProcess", "Processing", "Done" };
		String state = req.str("FilterState");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : peccancies(StartRoutes.member(s, req))) {
			if (state.isEmpty() || state.equals(states[group(p)])) {
				found.add(peccancyJson(p));
			}
		}
		return page(req, "Peccancy", found);
	}

	/** {CityCode, MemberCode, OrderCode, PeccancyCode, ProcessMethod 4 self | 2 agent} → Result Success. */
	private JSONObject peccancyProcess(Request req) throws Exception {
		JSONObject p = peccancy(req);
		if (p.optInt("status") != 1) {
			return StubServer.ok().put("Result", "Failed").put("info", "该违章已在处理中");
		}
		String method = req.str("ProcessMethod");
		if ("4".equals(method)) {
			p.put("status", 20);
		} else if ("2".equals(method)) {
			p.put("status", 10).put("agencyPhone", params().optString("agencyPhone", "0898-66668888"));
		} else {
			throw new Refusal(REFUSED, "处理方式不对");
		}
		return StubServer.ok().put("Result", "Success");
	}

	/** {CityCode, MemberCode, OrderCode, PeccancyCode}: a violation handled by the member is done. */
	private JSONObject peccancyConfirm(Request req) throws Exception {
		JSONObject p = peccancy(req);
		if (p.optInt("status") != 20) {
			throw new Refusal(REFUSED, "该违章不是自行处理，无需确认");
		}
		p.put("status", 30);
		return StubServer.ok().put("info", "已确认处理完成");
	}

	// ------------------------------------------------------------------ 数据

	private JSONObject params() {
		JSONObject p = s.data.optJSONObject("carParams");
		return p == null ? new JSONObject() : p;
	}

	/** The member's vehicle account (made on first use: not certified, no coupons). */
	private JSONObject account(JSONObject m) throws JSONException {
		JSONObject all = s.data.optJSONObject("carAccounts");
		if (all == null) {
			all = new JSONObject();
			s.data.put("carAccounts", all);
		}
		JSONObject a = all.optJSONObject(m.getString("code"));
		if (a == null) {
			a = new JSONObject().put("VReal", -1).put("VDrive", -1).put("coupons", new JSONArray());
			all.put(m.getString("code"), a);
		}
		return a;
	}

	private static String couponStatus(JSONObject c) {
		String status = c.optString("status", "unused");
		String expire = c.optString("expire");
		if ("unused".equals(status) && !expire.isEmpty() && expire.compareTo(LocalDate.now().toString()) < 0) {
			return "expired";
		}
		return status;
	}

	/** The member's car orders, newest first. */
	private List<JSONObject> orders(JSONObject m) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("carOrders"))) {
			if (o.optString("member").equals(m.optString("code"))) {
				list.add(0, o);
			}
		}
		Collections.sort(list, Comparator.comparing((JSONObject o) -> o.optString("orderTime")).reversed());
		return list;
	}

	/** The member's newest order that is not settled yet: deposit due, in use, or rent due (0..3). */
	private JSONObject openOrder(JSONObject m) {
		for (JSONObject o : orders(m)) {
			int st = o.optInt("status");
			if (st >= 0 && st <= 3) {
				return o;
			}
		}
		return null;
	}

	/** The request's order (OrderCode) of the request's member. */
	private JSONObject order(Request req) throws Exception {
		return order(StartRoutes.member(s, req), req.str("OrderCode"));
	}

	private JSONObject order(JSONObject m, String code) throws Refusal {
		for (JSONObject o : orders(m)) {
			if (o.optString("code").equals(code)) {
				return o;
			}
		}
		throw new Refusal(REFUSED, "没有这个订单");
	}

	private JSONObject car(JSONObject order) {
		return StartRoutes.find(s.data.optJSONArray("cars"), "code", order.optString("car"));
	}

	private JSONObject branch(JSONObject car) {
		return StartRoutes.find(s.data.optJSONArray("carBranches"), "code", car.optString("branch"));
	}

	/** The cars not held by an order (deposit due, waiting for pickup or in use), of a branch or of all. */
	private List<JSONObject> freeCars(String branch) {
		List<String> held = new ArrayList<String>();
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("carOrders"))) {
			int st = o.optInt("status");
			if (st >= 0 && st <= 2) {
				held.add(o.optString("car"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.objects(s.data.optJSONArray("cars"))) {
			if (!held.contains(c.optString("code")) && (branch == null || branch.equals(c.optString("branch")))) {
				list.add(c);
			}
		}
		return list;
	}

	/** Deposits locked: orders whose deposit is paid and not yet given back (1..49). */
	private double depositLock(JSONObject m) {
		double sum = 0;
		for (JSONObject o : orders(m)) {
			int st = o.optInt("status");
			if (st >= 1 && st < 50) {
				sum += o.optDouble("deposit", 0);
			}
		}
		return sum;
	}

	/** Fines plus points of the violations not done, locked in the balance. */
	private double peccancyLock(JSONObject m) {
		double pointPrice = params().optDouble("peccancyPointPrice", 0);
		double sum = 0;
		for (JSONObject p : peccancies(m)) {
			if (p.optInt("status") < 30) {
				sum += p.optDouble("amount", 0) + p.optInt("score") * pointPrice;
			}
		}
		return sum;
	}

	private double lockAmount(JSONObject m) {
		return depositLock(m) + peccancyLock(m);
	}

	private List<JSONObject> peccancies(JSONObject m) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : StubServer.objects(s.data.optJSONArray("carPeccancies"))) {
			if (p.optString("member").equals(m.optString("code"))) {
				list.add(p);
			}
		}
		return list;
	}

	private JSONObject peccancy(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		for (JSONObject p : peccancies(m)) {
			if (p.optString("code").equals(req.str("PeccancyCode"))) {
				return p;
			}
		}
		throw new Refusal(REFUSED, "没有这条违章记录");
	}

	/** 0 unprocessed, 1 being processed, 2 done. */
	private static int group(JSONObject p) {
		int st = p.optInt("status");
		return st < 10 ? 0 : st < 30 ? 1 : 2;
	}

	private static final String[][] PECCANCY_STATUS = { { "1", "未处理" }, { "10", "代办处理中" }, { "20", "自行处理中" }, { "30", "已完成" } };

	/** A violation as PeccancyData reads it. */
	private JSONObject peccancyJson(JSONObject p) throws JSONException {
		String desc = "";
		for (String[] st : PECCANCY_STATUS) {
			if (st[0].equals(String.valueOf(p.optInt("status")))) {
				desc = st[1];
			}
		}
		JSONObject car = StartRoutes.find(s.data.optJSONArray("cars"), "code", p.optString("car"));
		return new JSONObject()
				.put("PeccancyCode", p.getString("code"))
				.put("MemberCode", p.getString("member"))
				.put("OrderCode", p.getString("order"))
				.put("FrameNum", p.optString("frameNum"))
				.put("Status", p.optInt("status"))
				.put("StatusDesc", desc)
				.put("AgencyPhone", p.optString("agencyPhone"))
				.put("CarTypeName", car == null ? "" : car.optString("name"))
				.put("CarNum", car == null ? "" : car.optString("plate"))
				.put("PeccancyTime", p.optString("time"))
				.put("PeccancyPoint", p.optString("place"))
				.put("PeccancyAmount", p.optDouble("amount", 0))
				.put("PeccancyDesc", p.optString("desc"))
				.put("PeccancyScore", p.optInt("score"));
	}

	private static final String[][] ORDER_STATUS = { { "-1", "已取消" }, { "0", "待付押金" }, { "1", "待取车" }, { "2", "使用中" },
			{ "3", "待付租金" }, { "11", "待审核违章" }, { "50", "已完成" } };

	/** An order as CarOrderData reads it. */
	private JSONObject orderJson(JSONObject o) throws JSONException {
		JSONObject car = car(o);
		int st = o.optInt("status");
		String desc = "";
		for (String[] d : ORDER_STATUS) {
			if (d[0].equals(String.valueOf(st))) {
				desc = d[1];
			}
		}
		JSONObject pay = new JSONObject().put("DepositCount", 0).put("RentCount", 0);
		if (st >= 1) {
			pay.put("DepositCount", 1).put("Deposit_1", new JSONObject()
					.put("PayType", o.optInt("depositPayType", 1)).put("PayAmount", o.optDouble("deposit", 0)));
		}
		int n = 0;
		for (JSONObject p : StubServer.objects(o.optJSONArray("rentPays"))) {
			pay.put("Rent_" + (++n), new JSONObject().put("PayType", p.optInt("type")).put("PayAmount", p.optDouble("amount")));
		}
		pay.put("RentCount", n);
		double couponAmount = o.optDouble("couponAmount", 0);
		return new JSONObject()
				.put("OrderCode", o.getString("code"))
				.put("OrderTime", o.getString("orderTime"))
				.put("OrderBeginTime", st >= 2 ? o.optString("getCarTime") : o.optString("freeUntil"))
				.put("OrderEndTime", o.optString("backTime"))
				.put("RentCarMile", 0)
				.put("CarCode", car.getString("code"))
				.put("CityCarTypeCode", car.optString("cityCarCode"))
				.put("CityCode", o.optString("city"))
				.put("MemberCode", o.getString("member"))
				.put("GetCarBranchCode", o.optString("branch"))
				.put("Status", st)
				.put("StatusDesc", desc)
				.put("Deposit", o.optDouble("deposit", 0))
				.put("BuyInsurance", o.optInt("insurance"))
				.put("TimeAmount", o.optDouble("timeAmount", 0))
				.put("MileAmount", o.optDouble("mileAmount", 0))
				.put("BaseInsuranceAmount", o.optDouble("insuranceAmount", 0))
				.put("RentPayAmount", o.optDouble("rentAmount", 0))
				.put("RentNeedPayAmount", o.optDouble("rentAmount", 0) - couponAmount)
				.put("CouponAmount", couponAmount)
				.put("Pay", pay)
				.put("Car", new JSONObject()
						.put("Config", new JSONObject()
								.put("CarTypeName", car.getString("name"))
								.put("CarNum", car.getString("plate"))
								.put("Gearbox", car.optInt("gearbox"))
								.put("Displacement", car.optString("displacement"))
								.put("EnergyType", car.optInt("energy"))
								.put("SeatNumber", car.optInt("seats")))
						.put("Photo", new JSONObject().put("Photo", StartRoutes.url(s, car.optString("photo")))));
	}

	private JSONObject orderReply(JSONObject o) throws JSONException {
		JSONObject reply = StubServer.ok();
		JSONObject j = orderJson(o);
		Iterator<String> keys = j.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			reply.put(k, j.get(k));
		}
		return reply;
	}

	/** A car as CarListFragment.parseCarList reads it; Distance from the request's BD-09 point. */
	private JSONObject carJson(JSONObject c, double lat, double lng) throws JSONException {
		JSONObject b = branch(c);
		double[] gps = bd09ToWgs84(b.getDouble("blng"), b.getDouble("blat"));
		return new JSONObject()
				.put("Base", new JSONObject().put("CarCode", c.getString("code")).put("CityCarCode", c.optString("cityCarCode")))
				.put("Branch", new JSONObject().put("BranchCode", b.getString("code")).put("BranchName", b.getString("name")))
				.put("Photo", new JSONObject().put("Photo", StartRoutes.url(s, c.optString("photo"))).put("PhotoWidth", 120).put("PhotoHight", 120))
				.put("Config", new JSONObject()
						.put("CarTypeName", c.getString("name"))
						.put("CarNum", c.getString("plate"))
						.put("SeatNumber", c.optInt("seats"))
						.put("Displacement", c.optString("displacement"))
						.put("EnergyType", c.optInt("energy"))
						.put("Gearbox", c.optInt("gearbox")))
				.put("Price", new JSONObject()
						.put("PricePerHour", c.optDouble("perHour"))
						.put("PricePerDay", c.optDouble("perDay"))
						.put("MilePay", c.optDouble("milePay"))
						.put("PeccancyDeposit", c.optDouble("deposit"))
						.put("BaseInsuranceOnce", c.optDouble("insuranceOnce"))
						.put("BaseInsuranceDay", c.optDouble("insuranceDay")))
				.put("Location", new JSONObject()
						.put("Address", b.getString("name") + "（" + b.optString("address") + "）")
						.put("Distance", isLocated(lat, lng) ? distance(meters(b, lat, lng)) : "")
						.put("LocationCoorX", gps[1])
						.put("LocationCoorY", gps[0]));
	}

	/** Ends an order at a branch (status 3): the car goes there, the rent is reckoned. */
	private void finish(JSONObject order, String branchCode) throws JSONException {
		JSONObject car = car(order);
		String back = now();
		double[] rent = rent(order, car, back);
		order.put("status", 3).put("backTime", back).put("backBranch", branchCode)
				.put("timeAmount", rent[0]).put("mileAmount", 0).put("insuranceAmount", rent[1])
				.put("rentAmount", round(rent[0] + rent[1]))
				.put("rentTime", rent[2] > 0 ? (long) rent[2] + "小时" : "0分钟");
		if (order.optInt("status") == 3 && order.optString("getCarTime").isEmpty()) {
			order.put("getCarTime", billingStart(order));
		}
		car.put("branch", branchCode);
		car.put("rentCount", car.optInt("rentCount") + 1);
	}

	/** Billing starts at pickup, or when the free wait ends if that comes first. */
	private String billingStart(JSONObject order) {
		String free = order.optString("freeUntil");
		String got = order.optString("getCarTime");
		return !got.isEmpty() && got.compareTo(free) < 0 ? got : free;
	}

	private long billedMinutes(JSONObject order, String end) {
		long minutes = Duration.between(parse(billingStart(order)), parse(end)).toMinutes();
		return Math.max(0, minutes);
	}

	/**
	 * {timing charge, insurance, hours charged} from the billing start to end: whole hours begun at the hourly
	 * price, a day's hours at most the day price (at least one hour once the car is taken); the
	 * insurance once when bought and the car was taken.
	 */
	private double[] rent(JSONObject order, JSONObject car, String end) {
		long minutes = billedMinutes(order, end);
		boolean got = order.optInt("status") >= 2;
		long hours = (minutes + 59) / 60;
		if (got && hours == 0) {
			hours = 1;
		}
		double time = (hours / 24) * car.optDouble("perDay") + Math.min((hours % 24) * car.optDouble("perHour"), car.optDouble("perDay"));
		double insurance = got && order.optInt("insurance") == 1 ? car.optDouble("insuranceOnce") : 0;
		return new double[] { round(time), insurance, hours };
	}

	/** count, hasmore and Prefix_n of the page asked (PageCount, PageNumber). */
	private static JSONObject page(Request req, String prefix, List<JSONObject> all) throws JSONException {
		int size = Math.max(1, req.integer(15, "PageCount"));
		int page = Math.max(1, req.integer(1, "PageNumber"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			items.add(all.get(i));
		}
		return StubServer.numbered(StubServer.ok(), prefix, items).put("hasmore", page * size < all.size() ? 1 : 0);
	}

	private static boolean isLocated(double lat, double lng) {
		return !Double.isNaN(lat) && !Double.isNaN(lng) && (Math.abs(lat) > 0.001 || Math.abs(lng) > 0.001);
	}

	private static double meters(JSONObject b, double lat, double lng) {
		return meters(b.optDouble("blat"), b.optDouble("blng"), lat, lng);
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double la1 = Math.toRadians(lat1);
		double la2 = Math.toRadians(lat2);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static String distance(double meters) {
		return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.US, "%.1fkm", meters / 1000);
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static LocalDateTime parse(String time) {
		return LocalDateTime.parse(time, TIME);
	}

	private static String format(LocalDateTime time) {
		return time.format(TIME);
	}

	// BD-09 → GCJ-02 → WGS-84 (the published conversion formulas), {lng, lat}.
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	static double[] bd09ToWgs84(double lng, double lat) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gLng = z * Math.cos(theta), gLat = z * Math.sin(theta);
		double dLat = transformLat(gLng - 105.0, gLat - 35.0);
		double dLng = transformLng(gLng - 105.0, gLat - 35.0);
		double radLat = gLat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { gLng - dLng, gLat - dLat };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
