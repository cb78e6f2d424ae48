package com.pellator.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Routes of the stand-in backend: see StubServer. The wallet (balance, points, ledger, recharge)
 * and the member's coupons: lists by status, vouchers, coupons given for sharing, shared coupons
 * passed on by link, and coupons received from a code. The data beside it (wallet.json) adds the
 * recharge gift campaign, each member's ledger and further coupons, the coupons given for a share,
 * the voucher codes and the scan codes; the member's "balance", "points" and "coupons" in the seed
 * are the state the routes keep.
 */
class WalletRoutes {

	/** 100 积分换 1 元。 */
	static final int POINTS_PER_YUAN = 100;

	static void register(final StubServer s) throws Exception {
		final JSONObject wallet = StubServer.load("wallet.json");
		// 每个会员的流水和另外的券并入种子数据里的会员
		JSONObject extra = wallet.getJSONObject("members");
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("members"))) {
			JSONObject add = extra.optJSONObject(m.optString("code"));
			if (add == null) {
				continue;
			}
			if (!m.has("coupons")) {
				m.put("coupons", new JSONArray());
			}
			for (JSONObject c : StubServer.objects(add.optJSONArray("coupons"))) {
				m.getJSONArray("coupons").put(c);
			}
			m.put("ledger", add.optJSONArray("ledger") == null ? new JSONArray() : add.getJSONArray("ledger"));
		}
		for (JSONObject m : StubServer.objects(wallet.optJSONArray("otherMembers"))) {
			s.data.getJSONArray("members").put(m);
		}
		s.data.put("wallet", wallet);

		s.route("USR_RechargeGiftInfo", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject reply = StubServer.ok();
				JSONObject rule = wallet.optJSONObject("rechargeGift");
				if (rule != null && rule.optString("EndTime").compareTo(today()) >= 0) {
					reply.put("Activity_1", rule);
				}
				return reply;
			}
		});

		s.route("CMD_CheckVehicleAccountPayPassword", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				return StubServer.ok().put("hasPayPassword", m.optString("payPasswordMd5").isEmpty() ? 0 : 1);
			}
		});

		s.route("CMD_MemberScoreToAccountAmount", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				int points = m.optInt("points");
				double amount = Math.floor(points * 100.0 / POINTS_PER_YUAN) / 100;
				if (amount < 0.01) {
					throw new StubServer.Refusal(1, "积分不足，不能转为余额");
				}
				m.put("points", 0);
				m.put("balance", round(m.optDouble("balance") + amount));
				addLedger(s, m, 1, amount, points + "积分转为余额");
				return StubServer.ok().put("amount", amount);
			}
		});

		s.route("USR_CashLedgerList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				int type = req.integer(0, "type", "Type");
				List<JSONObject> items = new ArrayList<JSONObject>();
				JSONArray ledger = m.optJSONArray("ledger");
				// 新的在前
				for (int i = ledger == null ? -1 : ledger.length() - 1; i >= 0; i--) {
					JSONObject e = ledger.getJSONObject(i);
					if (type == 0 || e.optInt("TranType") == type) {
						items.add(e);
					}
				}
				return page(req, items, "Cash");
			}
		});

		s.route("USR_MemberRecharge", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				double amount = req.number(0, "RechargeAmount");
				int payType = req.integer(0, "PayType");
				if (!(amount >= 0.01)) {
					throw new StubServer.Refusal(1, "请输入大于0的充值金额");
				}
				if (payType < 2 || payType > 4) {
					throw new StubServer.Refusal(1, "充值请选择银行卡、支付宝或微信支付");
				}
				JSONObject order = new JSONObject();
				order.put("ordercode", "CZ" + s.nextSerial());
				order.put("membercode", m.optString("code"));
				order.put("amount", amount);
				order.put("payType", payType);
				order.put("rgCode", req.str("RgCode"));
				order.put("rgLevel", req.str("RgLevel"));
				// 外部支付完成前不入账
				order.put("status", "unpaid");
				if (!s.data.has("recharges")) {
					s.data.put("recharges", new JSONArray());
				}
				s.data.getJSONArray("recharges").put(order);
				return StubServer.ok().put("ordercode", order.getString("ordercode"));
			}
		});

		s.route("CMD_MemberCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				String status = req.str("status", "Status");
				boolean cash = "1".equals(req.str("iscashvolume"));
				// 带订单号时只列这笔订单送的券（付款完成页）
				String order = req.str("ordercode");
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject c : StubServer.objects(m.optJSONArray("coupons"))) {
					if (c.optBoolean("cash") == cash && (status.isEmpty() || status.equals(status(c)))
							&& (order.isEmpty() || order.equals(c.optString("order")))) {
						items.add(couponReply(s, c));
					}
				}
				return page(req, items, "coupon");
			}
		});

		// 分享出去的券：分享成功后转出，等别人凭链接领取
		s.route("CMD_MemberCouponTransfer", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject c = coupon(m, req.str("memberCouponCode"));
				if (c == null || !"unused".equals(status(c))) {
					throw new StubServer.Refusal(1, "该红包不能分享");
				}
				c.put("status", "transferred");
				return StubServer.ok();
			}
		});

		s.route("CMD_MemberCouponReceived", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				String source = req.str("sourceMemberCode");
				if (source.equals(m.optString("code"))) {
					throw new StubServer.Refusal(1, "不能领取自己分享的红包");
				}
				JSONObject from = memberByCode(s, source);
				JSONObject c = from == null ? null : coupon(from, req.str("memberCouponCode"));
				if (c == null || !"transferred".equals(c.optString("status"))) {
					throw new StubServer.Refusal(1, "红包已被领取或已失效");
				}
				c.put("status", "received");
				JSONObject got = new JSONObject(c.toString());
				got.put("code", "C" + s.nextSerial());
				got.put("status", "unused");
				got.put("from", source);
				m.getJSONArray("coupons").put(got);
				return StubServer.ok();
			}
		});

		s.route("CMD_GetSocialShareCouponConfig", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject share = wallet.getJSONObject("shareCoupons");
				return StubServer.ok().put("ShareCouponName", share.optString("name")).put("ShareCouponDesc", share.optString("desc"));
			}
		});

		// 分享成功后送的券，每个会员只送一次
		s.route("CMD_SocialShareGetMemberCoupon", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				List<JSONObject> given = new ArrayList<JSONObject>();
				if (!m.optBoolean("shareCouponsGiven")) {
					m.put("shareCouponsGiven", true);
					given = give(s, m, wallet.getJSONObject("shareCoupons").getJSONArray("coupons"));
				}
				return StubServer.numbered(StubServer.ok(), "coupon", given);
			}
		});

		// 代金券码：链接里的 cv 或手动输入的券码，每个码只能兑换一次
		StubServer.Route voucher = new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				String code = req.str("CVCouponCode", "RedemptionCode").trim();
				JSONObject v = wallet.getJSONObject("vouchers").optJSONObject(code.toUpperCase());
				if (code.isEmpty() || v == null) {
					throw new StubServer.Refusal(1, "券码不存在，请核对后再试");
				}
				if (v.optBoolean("redeemed")) {
					throw new StubServer.Refusal(1, "该券码已兑换过了");
				}
				v.put("redeemed", true);
				return StubServer.numbered(StubServer.ok(), "coupon", give(s, m, v.getJSONArray("coupons")));
			}
		};
		s.route("QR_SendCVCoupons", voucher);
		s.route("EX_CashVolumeCoupon", voucher);

		// 扫码送券：码对应一组券，每个会员每个码领一次
		s.route("QR_SendCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				return StubServer.numbered(StubServer.ok(), "coupon", scan(s, m, req));
			}
		});
		s.route("QR_MixedProcessing", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject reply = StubServer.ok();
				try {
					List<JSONObject> got = scan(s, m, req);
					reply.put("SendCouponsResult", true);
					reply.put("SendCoupon", StubServer.numbered(new JSONObject(), "coupon", got));
				} catch (StubServer.Refusal e) {
					reply.put("SendCouponsResult", false);
					reply.put("SendCouponsInfo", e.getMessage());
				}
				return reply;
			}
		});
	}

	/** 扫到的码（codes 列表或 code）送的券。 */
	static List<JSONObject> scan(StubServer s, JSONObject m, StubServer.Request req) throws Exception {
		String code = req.str("code", "codes", "Code", "qrcode");
		if (code.startsWith("[")) {
			JSONArray a = new JSONArray(code);
			code = a.length() > 0 ? a.getString(0) : "";
		}
		JSONObject wallet = s.data.getJSONObject("wallet");
		JSONObject qr = wallet.getJSONObject("scanCodes").optJSONObject(code.trim());
		if (qr == null) {
			throw new StubServer.Refusal(1, "无效的二维码");
		}
		JSONArray takers = qr.optJSONArray("takers");
		if (takers == null) {
			takers = new JSONArray();
			qr.put("takers", takers);
		}
		for (int i = 0; i < takers.length(); i++) {
			if (takers.getString(i).equals(m.optString("code"))) {
				throw new StubServer.Refusal(1, "您已经领取过该二维码的红包");
			}
		}
		takers.put(m.optString("code"));
		return give(s, m, qr.getJSONArray("coupons"));
	}

	/** 按模板发券给会员，返回列表里的券。 */
	static List<JSONObject> give(StubServer s, JSONObject m, JSONArray templates) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : StubServer.objects(templates)) {
			JSONObject c = new JSONObject(t.toString());
			c.put("code", "C" + s.nextSerial());
			c.put("status", "unused");
			m.getJSONArray("coupons").put(c);
			out.add(couponReply(s, c));
		}
		return out;
	}

	/** 一张券在列表里的字段（CouponInfo 读的）。 */
	static JSONObject couponReply(StubServer s, JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		String merchant = c.optString("merchant");
		o.put("membercouponcode", c.optString("code"));
		o.put("couponname", c.optString("name"));
		o.put("effectiveendtime", c.optString("expire"));
		o.put("couponamount", c.optDouble("amount"));
		o.put("freeamount", "used".equals(status(c)) ? 0 : c.optDouble("amount"));
		o.put("minLimit", c.optDouble("minLimit", 0));
		o.put("iscashcoupon", c.optBoolean("cash") ? 1 : 0);
		o.put("coupontype", c.has("type") ? c.optInt("type") : (merchant.isEmpty() ? 2 : 4));
		o.put("merchantcodes", merchant);
		o.put("merchanttype", c.optString("merchantType"));
		o.put("limitProvinceCode", c.optString("city"));
		String desc = c.optString("desc");
		if (desc.isEmpty()) {
			JSONObject mc = merchant.isEmpty() ? null : StartRoutes.merchant(s, merchant);
			desc = mc != null ? "限" + mc.optString("name") + "使用" : "全部商家通用";
		}
		o.put("coupondes", desc);
		return o;
	}

	/** 券的状态：未使用的过了有效期就是已过期。 */
	static String status(JSONObject c) {
		return StartRoutes.couponStatus(c);
	}

	static JSONObject coupon(JSONObject m, String code) {
		for (JSONObject c : StubServer.objects(m.optJSONArray("coupons"))) {
			if (c.optString("code").equals(code)) {
				return c;
			}
		}
		return null;
	}

	static void addLedger(StubServer s, JSONObject m, int type, double amount, String remark) throws JSONException {
		if (!m.has("ledger")) {
			m.put("ledger", new JSONArray());
		}
		JSONObject e = new JSONObject();
		e.put("LedgerCode", "LS" + s.nextSerial());
		e.put("TranType", type);
		e.put("TranAmount", amount);
		e.put("TranTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		e.put("TranRemark", remark);
		m.getJSONArray("ledger").put(e);
	}

	/** 请求的会员：会话里登录的会员（StartRoutes.member）。 */
	static JSONObject member(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		return StartRoutes.member(s, req);
	}

	static JSONObject memberByCode(StubServer s, String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		return StartRoutes.find(s.data.optJSONArray("members"), "code", code);
	}

	/** 按 pagenumber/pagecount 取一页：count、前缀_n 和 hasmore。 */
	static JSONObject page(StubServer.Request req, List<JSONObject> items, String prefix) throws JSONException {
		int size = Math.max(1, req.integer(15, "pagecount", "PageCount"));
		int number = Math.max(1, req.integer(1, "pagenumber", "PageNumber"));
		int from = Math.min(items.size(), (number - 1) * size);
		int to = Math.min(items.size(), from + size);
		JSONObject reply = StubServer.numbered(StubServer.ok(), prefix, items.subList(from, to));
		return reply.put("hasmore", to < items.size() ? 1 : 0);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
