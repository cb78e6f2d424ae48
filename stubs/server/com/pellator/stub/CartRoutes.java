/*
 * 购物车、收货地址、下单与支付的接口. The cart is kept in each member's "cart" [{cartid, product, num}]
 * (MerchantRoutes reads it too), the delivery addresses in each member's "addresses"
 * [{addressCode, receivename, phone, address}], orders in data.orders (the form OrderRoutes answers).
 * cart.json beside this class adds: merchants (a group-tour merchant, kind 4, its product's "tour"
 * prices), directPay (a merchant's direct-pay coupon rule, laid over it as "directpay" with its
 * discount rule), deliverWays (laid over the merchants where absent), deliverShops (pickup points of a merchant), discountRules (a merchant's discount: rate or full), orderCoupons
 * (coupons a paid order of the merchant gives), products (ticket fields laid over products),
 * addresses and carts (seed per member). A member coupon with "products" (codes joined by ",") is
 * answered as a product coupon (couponType 41) for those products.
 *   CART_InsertCart, CART_SelectOwnerCart, CART_UpdateCartNum, CART_DeleteProduct, CART_DeleteMerchant
 *   CART_SelectMemberDeliverAddress, CART_SaveMemberDeliverAddress, CART_DeleteMemberDeliverAddress
 *   CART_ProductOrderCart, ORD_ProductOrder        what an order form needs (addresses, delivery, discount)
 *   ORD_MerchantDiscountAndCoupon, ORD_DiscountAndCouponsForProductOrder, CMD_MerchantProductEventLimit
 *   ORD_MemberOrderBeforeCheck                      a ticket already booked for the day
 *   ORD_GenarateOrder, ORD_GenarateTicketOrder, ORD_GenarateGroupTourOrder, ORD_GenarateDirectPayOrder
 * Placing an order (placeOrder): pay mode 1 pays from the wallet: the pay password (MD5) and the
 * balance are checked and the amount is taken; a zero amount needs no password; other pay modes
 * leave the order unpaid (the outside payment is the app's PayService stand-in).
 */
package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartRoutes {

	/** 支付密码错误 */
	static final int WRONG_PAY_PASSWORD = 3;
	/** 账户余额不足 */
	static final int BALANCE_SHORT = 4;

	private final StubServer s;
	private final JSONObject cart;

	private CartRoutes(StubServer s, JSONObject cart) {
		this.s = s;
		this.cart = cart;
	}

	static void register(StubServer s) throws Exception {
		JSONObject more = StubServer.load("cart.json");
		CartRoutes r = new CartRoutes(s, more);
		r.seed();
		s.route("CART_InsertCart", r::insertCart);
		s.route("CART_SelectOwnerCart", r::selectOwnerCart);
		s.route("CART_UpdateCartNum", r::updateCartNum);
		s.route("CART_DeleteProduct", r::deleteProduct);
		s.route("CART_DeleteMerchant", r::deleteMerchant);
		s.route("CART_SelectMemberDeliverAddress", r::selectAddresses);
		s.route("CART_SaveMemberDeliverAddress", r::saveAddress);
		s.route("CART_DeleteMemberDeliverAddress", r::deleteAddress);
		s.route("CART_ProductOrderCart", r::productOrderCart);
		s.route("ORD_ProductOrder", r::productOrder);
		s.route("ORD_MerchantDiscountAndCoupon", r::merchantDiscountAndCoupon);
		s.route("ORD_DiscountAndCouponsForProductOrder", r::discountAndCouponsForProductOrder);
		s.route("CMD_MerchantProductEventLimit", r::eventLimit);
		s.route("ORD_MemberOrderBeforeCheck", r::beforeCheck);
		s.route("ORD_GenarateOrder", req -> r.placeOrder(req, "Product"));
		s.route("ORD_GenarateTicketOrder", req -> r.placeOrder(req, "Ticket"));
		s.route("ORD_GenarateGroupTourOrder", req -> r.placeOrder(req, "GroupTour"));
		s.route("ORD_GenarateDirectPayOrder", req -> r.placeOrder(req, "DirectPay"));
	}

	/** Lays the delivery ways and ticket fields over the seed; gives the members their addresses and carts. */
	private void seed() throws JSONException {
		s.data.put("discountRules", cart.getJSONObject("discountRules"));
		for (JSONObject m : StubServer.objects(cart.optJSONArray("merchants"))) {
			if (StartRoutes.merchant(s, m.optString("code")) == null) {
				s.data.getJSONArray("merchants").put(new JSONObject(m.toString()));
			}
		}
		JSONObject ways = cart.optJSONObject("deliverWays");
		JSONObject products = cart.optJSONObject("products");
		JSONObject direct = cart.optJSONObject("directPay");
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			putAbsent(m, ways == null ? null : ways.optJSONObject(m.optString("code")));
			JSONObject d = direct == null ? null : direct.optJSONObject(m.optString("code"));
			if (d != null && !m.has("directpay")) { // 买单规则（CMD_MerchantInfo 的 directpay）：红包规则和商家折扣
				JSONObject rule = rule(s, m.optString("code"));
				JSONObject pay = new JSONObject().put("SupportDirectPay", 1).put("UseCoupon", new JSONObject()
						.put("SupportUseCoupon", d.optInt("SupportUseCoupon", 1)).put("CouponRule", new JSONObject()
								.put("LimitAmount", d.optDouble("LimitAmount", 0)).put("MaxUsingCouponAmount", d.optDouble("MaxUsingCouponAmount", 0))
								.put("IsIncrement", d.optInt("IsIncrement"))));
				if (rule != null) {
					pay.put("Discount", new JSONObject().put("discountcontent", oldRule(rule)));
				}
				m.put("directpay", pay);
			}
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				putAbsent(p, products == null ? null : products.optJSONObject(p.optString("code")));
			}
		}
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("members"))) {
			String code = m.optString("code");
			if (!m.has("addresses")) {
				JSONArray a = cart.getJSONObject("addresses").optJSONArray(code);
				m.put("addresses", a == null ? new JSONArray() : new JSONArray(a.toString()));
			}
			if (!m.has("cart")) {
				JSONArray c = cart.getJSONObject("carts").optJSONArray(code);
				m.put("cart", c == null ? new JSONArray() : new JSONArray(c.toString()));
			}
		}
		if (s.data.optJSONArray("orders") == null) {
			s.data.put("orders", new JSONArray());
		}
	}

	private static void putAbsent(JSONObject o, JSONObject add) throws JSONException {
		if (add == null) {
			return;
		}
		for (Iterator<String> k = add.keys(); k.hasNext(); ) {
			String key = k.next();
			if (!o.has(key)) {
				o.put(key, add.get(key));
			}
		}
	}

	// ------------------------------------------------------------------ 购物车

	/** {productCode, memberCode, mark 1 | -1} adds or takes one of the product. */
	private JSONObject insertCart(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String code = req.str("productCode", "productcode");
		if (merchantOfProduct(code) == null) {
			throw new Refusal(1, "该商品不存在");
		}
		int mark = req.integer(1, "mark");
		JSONArray c = m.getJSONArray("cart");
		for (int i = 0; i < c.length(); i++) {
			JSONObject line = c.getJSONObject(i);
			if (code.equals(line.optString("product"))) {
				int num = line.optInt("num") + mark;
				if (num <= 0) {
					c.remove(i);
				} else {
					line.put("num", num);
				}
				return StubServer.ok().put("info", "成功").put("cartid", line.optInt("cartid")).put("num", Math.max(num, 0));
			}
		}
		if (mark <= 0) {
			throw new Refusal(1, "购物车里没有该商品");
		}
		JSONObject line = new JSONObject().put("cartid", s.nextSerial()).put("product", code).put("num", mark);
		c.put(line);
		return StubServer.ok().put("info", "成功").put("cartid", line.getInt("cartid")).put("num", mark);
	}

	/** {memberCode, pageNo, pageSize} → data.carts: the member's cart by merchant, pageSize merchants a page. */
	private JSONObject selectOwnerCart(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		Map<String, JSONObject> byMerchant = new LinkedHashMap<String, JSONObject>();
		for (JSONObject line : StubServer.objects(m.optJSONArray("cart"))) {
			JSONObject merchant = merchantOfProduct(line.optString("product"));
			if (merchant == null) {
				continue;
			}
			String mc = merchant.optString("code");
			JSONObject group = byMerchant.get(mc);
			if (group == null) {
				JSONObject rule = rule(s, mc);
				group = new JSONObject().put("merchantName", merchant.optString("name")).put("merchantCode", mc)
						.put("cartlist", new JSONArray())
						.put("merchantDiscountRule", new JSONObject()
								.put("discountName", rule == null ? "" : rule.optString("discountName"))
								.put("discountCode", rule == null ? "" : rule.optString("discountCode"))
								.put("remark", rule == null ? "" : rule.optString("remark")));
				byMerchant.put(mc, group);
			}
			JSONObject p = product(merchant, line.optString("product"));
			group.getJSONArray("cartlist").put(new JSONObject()
					.put("productCode", p.optString("code"))
					.put("cartid", line.optInt("cartid"))
					.put("num", line.optInt("num"))
					.put("productName", p.optString("name"))
					.put("iconUrl", StartRoutes.url(s, p.optString("image")))
					.put("price", p.optDouble("price", 0)));
		}
		List<JSONObject> groups = new ArrayList<JSONObject>(byMerchant.values());
		int size = Math.max(1, req.integer(15, "pageSize"));
		int no = Math.max(1, req.integer(1, "pageNo"));
		int from = Math.min(groups.size(), (no - 1) * size);
		int to = Math.min(groups.size(), from + size);
		JSONArray carts = new JSONArray();
		for (JSONObject g : groups.subList(from, to)) {
			carts.put(g);
		}
		return StubServer.ok().put("info", "成功").put("data", new JSONObject().put("carts", carts));
	}

	/** {cartid, memberCode, num} sets the quantity of one line; below 1 is refused. */
	private JSONObject updateCartNum(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject line = cartLine(m, req.str("cartid"));
		int num = req.integer(0, "num");
		if (num < 1) {
			throw new Refusal(1, "商品数量不能少于1件");
		}
		if (num > 99) {
			throw new Refusal(1, "商品数量不能多于99件");
		}
		line.put("num", num);
		return StubServer.ok().put("info", "成功").put("num", num);
	}

	/** {cartid, memberCode} takes the line out of the cart. */
	private JSONObject deleteProduct(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONObject line = cartLine(m, req.str("cartid"));
		remove(m.getJSONArray("cart"), line);
		return StubServer.ok().put("info", "成功").put("cartid", line.optInt("cartid"));
	}

	/** {merchantCode, memberCode} takes all the merchant's products out of the cart. */
	private JSONObject deleteMerchant(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String mc = req.str("merchantCode", "merchantcode");
		JSONArray c = m.getJSONArray("cart");
		int removed = 0;
		for (int i = c.length() - 1; i >= 0; i--) {
			JSONObject merchant = merchantOfProduct(c.getJSONObject(i).optString("product"));
			if (merchant != null && mc.equals(merchant.optString("code"))) {
				c.remove(i);
				removed++;
			}
		}
		return StubServer.ok().put("info", "成功").put("count", removed);
	}

	private JSONObject cartLine(JSONObject m, String cartid) throws Refusal {
		JSONObject line = StartRoutes.find(m.optJSONArray("cart"), "cartid", cartid);
		if (cartid.isEmpty() || line == null) {
			throw new Refusal(1, "购物车里没有该商品");
		}
		return line;
	}

	// ------------------------------------------------------------------ 收货地址

	/** {memberCode} → info "成功", data.addresslist. */
	private JSONObject selectAddresses(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		return StubServer.ok().put("info", "成功").put("data", new JSONObject().put("addresslist", addresses(m)));
	}

	/** {memberCode, receivename, phone, address, addressCode (changes that one)}. */
	private JSONObject saveAddress(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String name = req.str("receivename", "receiveName").trim();
		String phone = req.str("phone", "receivePhone").trim();
		String address = req.str("address").trim();
		if (name.isEmpty() || address.isEmpty()) {
			throw new Refusal(1, "请填写收货人和详细地址");
		}
		if (!phone.matches("1\\d{10}")) {
			throw new Refusal(1, "请填写正确的11位手机号码");
		}
		String code = req.str("addressCode");
		JSONObject a;
		if (code.isEmpty()) {
			code = s.newCode("AD", m.getJSONArray("addresses"), "addressCode"); // 不与已有地址（种子里的）重号
			a = new JSONObject().put("addressCode", code);
			m.getJSONArray("addresses").put(a);
		} else {
			a = address(m, code);
		}
		a.put("receivename", name).put("phone", phone).put("address", address);
		return StubServer.ok().put("info", "成功").put("addressCode", a.getString("addressCode"));
	}

	/** {memberCode, addressCode}. */
	private JSONObject deleteAddress(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		remove(m.getJSONArray("addresses"), address(m, req.str("addressCode")));
		return StubServer.ok().put("info", "成功");
	}

	private static JSONObject address(JSONObject m, String code) throws Refusal {
		JSONObject a = StartRoutes.find(m.optJSONArray("addresses"), "addressCode", code);
		if (code.isEmpty() || a == null) {
			throw new Refusal(1, "该收货地址不存在");
		}
		return a;
	}

	private static JSONArray addresses(JSONObject m) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : StubServer.objects(m.optJSONArray("addresses"))) {
			out.put(new JSONObject().put("address", a.optString("address")).put("addressCode", a.optString("addressCode"))
					.put("receivename", a.optString("receivename")).put("phone", a.optString("phone")));
		}
		return out;
	}

	// ------------------------------------------------------------------ 下单前

	/** {memberCode, products [{code, num}]} → addresses, delivery ways and pickup points, discount, balance. */
	private JSONObject productOrderCart(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		JSONArray products = req.params.optJSONArray("products");
		JSONObject merchant = null;
		double total = 0;
		for (JSONObject line : StubServer.objects(products)) {
			JSONObject mc = merchantOfProduct(line.optString("code"));
			if (mc == null) {
				throw new Refusal(1, "商品不存在");
			}
			if (merchant != null && merchant != mc) {
				throw new Refusal(1, "一次只能结算一个商家的商品");
			}
			merchant = mc;
			total += product(mc, line.optString("code")).optDouble("price", 0) * line.optInt("num", 1);
		}
		if (merchant == null) {
			throw new Refusal(1, "请选择需购买的商品");
		}
		return orderForm(m, merchant, total);
	}

	/** {membercode, productcode} → the same for one product, per unit. */
	private JSONObject productOrder(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String code = req.str("productcode", "productCode");
		JSONObject merchant = merchantOfProduct(code);
		if (merchant == null) {
			throw new Refusal(1, "该商品不存在");
		}
		JSONObject reply = orderForm(m, merchant, product(merchant, code).optDouble("price", 0));
		reply.getJSONObject("merchantDeliverWay").put("merchantCode", merchant.optString("code"));
		return reply;
	}

	private JSONObject orderForm(JSONObject m, JSONObject merchant, double total) throws JSONException {
		String mc = merchant.optString("code");
		JSONObject rule = rule(s, mc);
		JSONArray shops = new JSONArray();
		JSONArray list = cart.getJSONObject("deliverShops").optJSONArray(mc);
		for (JSONObject shop : StubServer.objects(list)) {
			shops.put(new JSONObject(shop.toString()));
		}
		JSONObject reply = StubServer.ok()
				.put("memberDeliverAddressList", addresses(m))
				.put("merchantDeliverWay", new JSONObject().put("isdelivershop", merchant.optInt("isdelivershop"))
						.put("issend", merchant.optInt("issend")).put("sendrange", merchant.optString("sendrange")))
				.put("deliverShopList", shops)
				.put("maxusingcouponamount", money(total * (rule == null ? 1 : rule.optDouble("maxUsingCouponRate", 1))))
				.put("membervehamount", money(m.optDouble("balance", 0)))
				.put("discountinfo", rule == null ? 0 : 1);
		if (rule != null) {
			reply.put("discountobj", oldRule(rule));
		}
		return reply;
	}

	/** {membercode, merchantcode} → couponsPlat, couponsMerchant (unused coupons), discountinfo, disRule. */
	private JSONObject merchantDiscountAndCoupon(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String mc = req.str("merchantcode", "merchantCode");
		JSONArray plat = new JSONArray();
		JSONArray mine = new JSONArray();
		for (JSONObject c : StubServer.objects(m.optJSONArray("coupons"))) {
			if (!"unused".equals(StartRoutes.couponStatus(c))) {
				continue;
			}
			String merchant = c.optString("merchant");
			if (merchant.isEmpty()) {
				plat.put(couponItem(c));
			} else if (merchant.equals(mc)) {
				mine.put(couponItem(c));
			}
		}
		JSONObject rule = rule(s, mc);
		JSONObject reply = StubServer.ok().put("couponsPlat", plat).put("couponsMerchant", mine).put("discountinfo", rule == null ? 0 : 1);
		if (rule != null) {
			reply.put("disRule", new JSONObject()
					.put("discountCode", rule.optString("discountCode"))
					.put("beginTime", 0).put("endTime", 0)
					.put("type", rule.optString("type")).put("typeDes", rule.optString("type"))
					.put("firstTimeDiscount", rule.optDouble("firstTimeDiscount", 0))
					.put("canFirstAndKickback", 0)
					.put("canUsingWithCoupon", rule.optInt("canUsingWithCoupon"))
					.put("discountRate", rule.optDouble("discountRate", 1))
					.put("fullValue1", rule.optDouble("fullValue1", 0)).put("fullDiscount1", rule.optDouble("fullDiscount1", 0))
					.put("fullValue2", rule.optDouble("fullValue2", 0)).put("fullDiscount2", rule.optDouble("fullDiscount2", 0))
					.put("fullValue3", rule.optDouble("fullValue3", 0)).put("fullDiscount3", rule.optDouble("fullDiscount3", 0)));
		}
		return reply;
	}

	private JSONObject couponItem(JSONObject c) throws JSONException {
		String merchant = c.optString("merchant");
		JSONObject mc = merchant.isEmpty() ? null : StartRoutes.merchant(s, merchant);
		return new JSONObject()
				.put("memberCouponCode", c.optString("code"))
				.put("couponName", c.optString("name"))
				.put("effectiveBeginTime", "")
				.put("effectiveEndTime", c.optString("expire"))
				.put("couponAmount", c.optDouble("amount", 0))
				.put("minLimit", c.optDouble("minLimit", 0))
				.put("freeAmount", c.optDouble("amount", 0))
				.put("couponDes", mc == null ? "全部商家通用" : "限" + mc.optString("name") + "使用")
				.put("couponType", c.has("products") ? 41 : merchant.isEmpty() ? 2 : 4)
				.put("productCode", c.optString("products"))
				.put("merchantType", "")
				.put("merchantCodes", merchant)
				.put("isCashCoupon", c.optBoolean("cash") ? 1 : 0)
				.put("provideMerchantCode", merchant);
	}

	/**
	 * The older picker (CommonListActivity): {merchantcode, productcode, maxusingcoupon, totalamount,
	 * discountcode, iscashvolume} → newcount, itemtype_n (discountinfo, couponselecteditem, membercoupon), obj_n.
	 */
	private JSONObject discountAndCouponsForProductOrder(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String mc = req.str("merchantcode", "merchantCode");
		boolean cash = "1".equals(req.str("iscashvolume"));
		double max = req.number(0, "maxusingcoupon");
		double total = req.number(0, "totalamount");
		List<Object[]> items = new ArrayList<Object[]>();
		JSONObject rule = rule(s, mc);
		if (!cash && rule != null) {
			JSONObject o = oldRule(rule);
			o.put("totalamount", total);
			items.add(new Object[] { "discountinfo", o });
		}
		items.add(new Object[] { "couponselecteditem", new JSONObject().put("maxcoupon", money(max)).put("topgap", 1).put("bottomgap", 0) });
		for (JSONObject c : StubServer.objects(m.optJSONArray("coupons"))) {
			String merchant = c.optString("merchant");
			if ("unused".equals(StartRoutes.couponStatus(c)) && c.optBoolean("cash") == cash
					&& (merchant.isEmpty() || merchant.equals(mc)) && total >= c.optDouble("minLimit", 0)) {
				JSONObject item = couponItem(c);
				items.add(new Object[] { "membercoupon", new JSONObject()
						.put("membercouponcode", c.optString("code")).put("couponamount", c.optDouble("amount", 0))
						.put("freeamount", c.optDouble("amount", 0)).put("maxusingcoupon", max)
						.put("isusedonetime", 1).put("iconurl", "").put("couponname", c.optString("name"))
						.put("coupondes", item.optString("couponDes")).put("effectivebegintime", "")
						.put("effectiveendtime", c.optString("expire")).put("iscashcoupon", c.optBoolean("cash") ? 1 : 0) });
			}
		}
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (Object[] it : items) {
			n++;
			reply.put("itemtype_" + n, it[0]).put("obj_" + n, it[1]);
		}
		return reply.put("newcount", n).put("count", n).put("hasmore", 0);
	}

	/** {memberCode, eventCode} → MemberBuyCount: how many the member has bought in the event. */
	private JSONObject eventLimit(Request req) throws Exception {
		String member = StartRoutes.member(s, req).optString("code");
		String event = req.str("eventCode");
		int count = 0;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			if (!event.isEmpty() && member.equals(o.optString("memberCode")) && event.equals(o.optString("eventCode"))
					&& !"UnPaid".equals(o.optString("orderStateDesc"))) {
				count += o.optInt("copys", 1);
			}
		}
		return StubServer.ok().put("MemberBuyCount", count);
	}

	/** {memberCode, productCode, ticketPhone, ticketDate yyyyMMdd, ticketCopys} → refused when the day's tickets are taken. */
	private JSONObject beforeCheck(Request req) throws Exception {
		String member = StartRoutes.member(s, req).optString("code");
		String code = req.str("productCode", "productcode");
		JSONObject merchant = merchantOfProduct(code);
		if (merchant == null) {
			throw new Refusal(1, "该门票不存在");
		}
		String day = req.str("ticketDate");
		int copys = req.integer(1, "ticketCopys");
		int mine = 0;
		int sold = 0;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			if (code.equals(o.optString("productcode")) && day.equals(o.optString("usebeginday"))
					&& !"UnPaid".equals(o.optString("orderStateDesc"))) {
				sold += o.optInt("copys", 1);
				mine += member.equals(o.optString("memberCode")) ? o.optInt("copys", 1) : 0;
			}
		}
		if (mine > 0) {
			throw new Refusal(1, "您已预订过当天的" + mine + "张门票，请勿重复购买");
		}
		int max = product(merchant, code).optInt("maxPerDay", 0);
		if (max > 0 && sold + copys > max) {
			throw new Refusal(1, "当天门票仅剩" + Math.max(0, max - sold) + "张");
		}
		return StubServer.ok().put("info", "");
	}

	// ------------------------------------------------------------------ 下单与支付

	/**
	 * An order (OrderParam's keys) with clientorder, paymode/payType, checkprev, payPassword; from the
	 * cart also productCodes/productCopys ("A,B,"), dtype and shopCode/addressCode. A clientorder
	 * already held unpaid is paid again instead of made anew. → ordercode, return_code SUCCESS when
	 * paid; prevorder, beforeminutes, copys when checkprev asks and the same product was ordered lately.
	 */
	JSONObject placeOrder(Request req, String kind) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String memberCode = m.optString("code");
		String client = req.str("clientorder");
		JSONObject order = null;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			if (!client.isEmpty() && client.equals(o.optString("clientOrderCode")) && memberCode.equals(o.optString("memberCode"))) {
				order = o;
			}
		}
		if (order != null && !"UnPaid".equals(order.optString("orderStateDesc"))) {
			throw new Refusal(1, "该订单已支付");
		}
		JSONObject merchant = StartRoutes.merchant(s, req.str("merchantcode", "merchantCode"));
		if (merchant == null) {
			throw new Refusal(1, "商家不存在");
		}
		double total = req.number(0, "totalamount");
		double needPay = req.number(-1, "needpay");
		if (needPay < 0 || needPay > total + 0.001) {
			throw new Refusal(1, "订单金额有误");
		}
		String productCode = req.str("productcode", "productCode");
		JSONObject product = productCode.isEmpty() ? null : product(merchant, productCode);
		if (!productCode.isEmpty() && product == null) {
			throw new Refusal(1, "该商品不存在");
		}
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		double couponTotal = 0;
		for (int i = 1; i <= req.integer(0, "couponcount"); i++) {
			JSONObject c = StartRoutes.find(m.optJSONArray("coupons"), "code", req.str("coupon_code_" + i));
			if (c == null || !"unused".equals(StartRoutes.couponStatus(c))) {
				throw new Refusal(1, "红包不可用，请重新选择");
			}
			coupons.add(c);
			couponTotal += req.number(0, "coupon_ammount_" + i);
		}
		int payMode = req.integer(1, "paymode", "payType");
		if (order == null && req.integer(0, "checkprev") == 1 && product != null) {
			JSONObject prev = recentOrder(memberCode, productCode);
			if (prev != null) {
				long minutes = (System.currentTimeMillis() - time(prev.optString("placeTime"))) / 60000;
				return StubServer.ok().put("prevorder", 1).put("beforeminutes", Math.max(1, minutes))
						.put("copys", prev.optInt("copys", 1));
			}
		}
		boolean paid = false;
		if (payMode == 1) {
			if (needPay > 0.001) {
				if (m.optString("payPasswordMd5").isEmpty()) {
					throw new Refusal(WRONG_PAY_PASSWORD, "您还没有设置支付密码");
				}
				if (!m.optString("payPasswordMd5").equalsIgnoreCase(req.str("payPassword"))) {
					throw new Refusal(WRONG_PAY_PASSWORD, "支付密码错误");
				}
				if (m.optDouble("balance", 0) + 0.001 < needPay) {
					throw new Refusal(BALANCE_SHORT, "账户余额不足");
				}
			}
			paid = true;
		}
		String now = now();
		if (order == null) {
			order = newOrder(req, kind, m, merchant, product, now);
			s.data.getJSONArray("orders").put(order);
		}
		order.put("payMode", payMode).put("couponAmount", money(couponTotal))
				.put("discountAmout", money(req.number(0, "discountamount")))
				.put("totalAmount", money(total)).put("needPayAmount", money(needPay));
		if (paid) {
			m.put("balance", Math.round((m.optDouble("balance", 0) - needPay) * 100) / 100.0);
			if (needPay > 0.001) {
				WalletRoutes.addLedger(s, m, 2, needPay, merchant.optString("name") + "消费");
			}
			for (JSONObject c : coupons) {
				c.put("status", "used");
			}
			order.put("orderStateDesc", "Paid").put("payTime", now).put("payAmount", money(needPay))
					.put("VerificationCode", String.valueOf(1000 + s.nextSerial() % 9000));
			takeFromCart(m, req.str("productCodes"));
			for (JSONObject t : StubServer.objects(cart.getJSONObject("orderCoupons").optJSONArray(merchant.optString("code")))) {
				JSONObject c = new JSONObject(t.toString()).put("code", "C" + s.nextSerial()).put("status", "unused")
						.put("order", order.getString("orderCode"));
				m.getJSONArray("coupons").put(c);
			}
		}
		JSONObject reply = StubServer.ok().put("ordercode", order.getString("orderCode")).put("prevorder", 0)
				.put("return_code", paid ? "SUCCESS" : "").put("needpay", money(needPay));
		return reply;
	}

	private JSONObject newOrder(Request req, String kind, JSONObject m, JSONObject merchant, JSONObject product, String now)
			throws JSONException {
		String client = req.str("clientorder");
		String code = s.newOrderCode();
		JSONObject o = new JSONObject()
				.put("orderCode", code)
				.put("clientOrderCode", client.isEmpty() ? String.valueOf(System.currentTimeMillis()) : client)
				.put("memberCode", m.optString("code"))
				.put("merchantCode", merchant.optString("code"))
				.put("merchantName", merchant.optString("name"))
				.put("merchantType", merchant.optInt("kind"))
				.put("kind", kind)
				.put("phone", req.str("phonenumber"))
				.put("remark", req.str("remark"))
				.put("copys", Math.max(1, req.integer(1, "copys")))
				.put("ProductPrice", req.number(0, "price"))
				.put("placeTime", now)
				.put("orderStateDesc", "UnPaid")
				.put("eventCode", req.str("eventCode"))
				.put("discountCode", req.str("discountcode"));
		if (product != null) {
			o.put("productcode", product.optString("code")).put("productname", product.optString("name"))
					.put("headerImage", product.optString("image"));
		} else {
			o.put("productcode", "").put("productname", "").put("headerImage", merchant.optString("image"));
		}
		String codes = req.str("productCodes");
		if (!codes.isEmpty()) {
			String[] c = codes.split(",");
			String[] n = req.str("productCopys").split(",");
			JSONArray products = new JSONArray();
			double sum = 0;
			for (int i = 0; i < c.length; i++) {
				JSONObject p = product(merchant, c[i].trim());
				if (p == null) {
					continue;
				}
				int copys = i < n.length ? Integer.parseInt(n[i].trim()) : 1;
				double price = p.optDouble("price", 0);
				sum += price * copys;
				products.put(new JSONObject().put("productCode", p.optString("code")).put("productName", p.optString("name"))
						.put("copys", String.valueOf(copys)).put("price", money(price)).put("totalAmout", money(price * copys))
						.put("headerImage", StartRoutes.url(s, p.optString("image"))).put("orderCode", o.getString("orderCode"))
						.put("seqId", String.valueOf(s.nextSerial())).put("shortTitle", p.optString("shorttitle")));
			}
			o.put("Ordertype", "Cart").put("products", products).put("ProductPrice", sum)
					.put("productname", products.length() > 0 ? products.getJSONObject(0).optString("productName") : "");
		}
		String dtype = req.str("dtype");
		if (!dtype.isEmpty()) {
			JSONObject deliver = new JSONObject().put("dtype", dtype);
			for (String k : new String[] { "shopAddress", "useraddress", "shopName", "relatePhone", "relateUser", "userreceivename", "userphone" }) {
				deliver.put(k, "");
			}
			if ("602".equals(dtype)) {
				JSONObject shop = StartRoutes.find(cart.getJSONObject("deliverShops").optJSONArray(merchant.optString("code")),
						"shopCode", req.str("shopCode"));
				if (shop != null) {
					deliver.put("shopAddress", shop.optString("shopAddress")).put("shopName", shop.optString("shopName"))
							.put("relatePhone", shop.optString("relatePhone")).put("relateUser", shop.optString("relateUser"));
				}
			} else if ("603".equals(dtype)) {
				JSONObject a = StartRoutes.find(m.optJSONArray("addresses"), "addressCode", req.str("addressCode"));
				if (a != null) {
					deliver.put("useraddress", a.optString("address")).put("userreceivename", a.optString("receivename"))
							.put("userphone", a.optString("phone"));
				}
			}
			o.put("memberOrderDeliver", deliver);
		}
		if ("Ticket".equals(kind)) {
			o.put("usebeginday", req.str("usebeginday")).put("useendday", req.str("useendday"));
			JSONArray visitors = new JSONArray();
			for (int i = 1; i <= req.integer(0, "idcount"); i++) {
				visitors.put(new JSONObject().put("idNum", req.str("id_num_" + i)).put("idName", req.str("id_name_" + i)));
			}
			o.put("visitors", visitors);
		}
		if ("DirectPay".equals(kind)) {
			o.put("nodiscountamount", req.str("nodiscountamount"));
		}
		if ("GroupTour".equals(kind)) {
			JSONObject tour = new JSONObject();
			for (String key : new String[] { "tourDate", "tourTime", "normalCopys", "childCopys", "elderCopys", "foodCopys",
					"childFoodCopys", "normalAmount", "childAmount", "elderAmount", "foodAmount", "childFoodAmount", "isTeam", "isTeamFood" }) {
				if (req.params.has(key)) {
					tour.put(key, req.params.get(key));
				}
			}
			o.put("tour", tour).put("begintime", req.str("tourDate", "begintime"));
		}
		return o;
	}

	private JSONObject recentOrder(String member, String productCode) {
		long since = System.currentTimeMillis() - 10 * 60 * 1000L;
		JSONObject found = null;
		for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
			if (member.equals(o.optString("memberCode")) && productCode.equals(o.optString("productcode"))
					&& time(o.optString("placeTime")) >= since) {
				found = o;
			}
		}
		return found;
	}

	/** A paid cart order takes its products out of the cart. */
	private static void takeFromCart(JSONObject m, String productCodes) throws JSONException {
		if (productCodes.isEmpty()) {
			return;
		}
		JSONArray c = m.getJSONArray("cart");
		for (String code : productCodes.split(",")) {
			for (int i = c.length() - 1; i >= 0; i--) {
				if (code.trim().equals(c.getJSONObject(i).optString("product"))) {
					c.remove(i);
				}
			}
		}
	}

	// ------------------------------------------------------------------ 查找

	private JSONObject merchantOfProduct(String code) {
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			if (!code.isEmpty() && StartRoutes.find(m.optJSONArray("products"), "code", code) != null) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject product(JSONObject merchant, String code) {
		return StartRoutes.find(merchant.optJSONArray("products"), "code", code);
	}

	/** 商家的折扣规则只放在 data.discountRules（cart.json）：各下单接口和酒店、日租商家页都从这里读。 */
	static JSONObject rule(StubServer s, String merchantCode) {
		JSONObject rules = s.data.optJSONObject("discountRules");
		return rules == null ? null : rules.optJSONObject(merchantCode);
	}

	/** A discount rule as the older parsers read it (MerchantDiscountRule, CommonListActivity). */
	static JSONObject oldRule(JSONObject rule) throws JSONException {
		return new JSONObject()
				.put("discountcode", rule.optString("discountCode"))
				.put("begintime", "").put("endtime", "")
				.put("discounttype", rule.optString("type"))
				.put("firsttimediscount", rule.optDouble("firstTimeDiscount", 0))
				.put("canfirstandkickback", 0)
				.put("canfirstusingwithcoupon", rule.optInt("canUsingWithCoupon"))
				.put("discountrate", rule.optDouble("discountRate", 1))
				.put("fullvalue1", rule.optDouble("fullValue1", 0)).put("fulldiscount1", rule.optDouble("fullDiscount1", 0))
				.put("fullvalue2", rule.optDouble("fullValue2", 0)).put("fulldiscount2", rule.optDouble("fullDiscount2", 0))
				.put("fullvalue3", rule.optDouble("fullValue3", 0)).put("fulldiscount3", rule.optDouble("fullDiscount3", 0));
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
