package com.pellator.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Routes of the stand-in backend: see StubServer. My orders (list by state, detail, refund request
 * and its cancel), comments (may appraise, comment, my comments, delete), gifts (list, receive),
 * consumption records with their returns, and complaints (CMD_RecordComplaint, plus a plain
 * stand-in page for the outside government complaint site the app posts to).
 *
 * Data (order.json beside this file, merged into s.data): "orders" holds each order in the form
 * ORD_MemberOrderInfo sends as "Order" (memberCode, orderCode, orderStateDesc = UnPaid | Paid |
 * UnComment | RequestRefund | Refunded | Done, ...); wire() fills what an order lacks. Other modules
 * that make or pay orders may add to or change data.orders.
 */
class OrderRoutes {

	/** The outside complaint site's stand-in path (a plain page that thanks for the post). */
	static final String COMPLAINT_PATH = "/complaint/post";

	static void register(final StubServer s) throws Exception {
		merge(s.data, StubServer.load("order.json"));

		s.route("ORD_MemberOrderList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				String filter = req.str("filterstate", "FilterState");
				List<JSONObject> all = new ArrayList<JSONObject>();
				for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
					if (member.equals(o.optString("memberCode")) && inFilter(o.optString("orderStateDesc"), filter)) {
						all.add(o);
					}
				}
				// 新的订单在前
				java.util.Collections.sort(all, new java.util.Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("placeTime").compareTo(a.optString("placeTime"));
					}
				});
				JSONObject reply = StubServer.ok();
				List<JSONObject> page = page(all, req, reply);
				int n = 0;
				for (JSONObject o : page) {
					n++;
					reply.put("itemtype_" + n, "order");
					reply.put("Order_" + n, wire(s, o));
				}
				return reply.put("newcount", n).put("count", n);
			}
		});

		s.route("ORD_MemberOrderInfo", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject o = order(s, req);
				return StubServer.ok().put("Order", wire(s, o));
			}
		});

		s.route("ORD_MemberOrderRequestRefund", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject o = order(s, req);
				if (!"Paid".equals(o.optString("orderStateDesc"))) {
					return StubServer.ok().put("Update", 0).put("Info", "订单当前状态不能退款");
				}
				if (o.optInt("allowRefund") != 1) {
					return StubServer.ok().put("Update", 0).put("Info", "该商品不支持退款");
				}
				if (req.integer(0, "checkcoupon") == 1 && number(o.opt("couponAmount")) > 0) {
					return StubServer.ok().put("warnning", 1).put("info", "该订单使用了红包，退款后红包不再退还");
				}
				o.put("orderStateDesc", "RequestRefund");
				return StubServer.ok().put("Update", 1).put("Info", "");
			}
		});

		s.route("ORD_MemberOrderCancelRefund", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject o = order(s, req);
				if (!"RequestRefund".equals(o.optString("orderStateDesc"))) {
					return StubServer.ok().put("Update", 0).put("Info", "该订单没有退款申请");
				}
				o.put("orderStateDesc", "Paid");
				return StubServer.ok().put("Update", 1).put("Info", "");
			}
		});

		s.route("BL_CanAppraiseWithinMonth", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				String merchant = req.str("merchantcode");
				// 可评价：在该商家有待评价的订单，或有消费记录
				boolean can = false;
				for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
					can |= member.equals(o.optString("memberCode")) && merchant.equals(o.optString("merchantCode"))
							&& "UnComment".equals(o.optString("orderStateDesc"));
				}
				for (JSONObject c : StubServer.objects(s.data.optJSONArray("consumptions"))) {
					can |= member.equals(c.optString("memberCode")) && merchant.equals(c.optString("merchantcode"));
				}
				if (!can) {
					throw new StubServer.Refusal(1, "您在该商家没有待评价的消费");
				}
				return StubServer.ok().put("can", 1);
			}
		});

		s.route("BL_UserComment", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject merchant = merchant(s, req.str("merchantcode"));
				double score = req.number(0, "score");
				if (score < 1 || score > 5) {
					throw new StubServer.Refusal(1, "评分须在1到5分之间");
				}
				String orderCode = req.str("ordercode");
				if (!orderCode.isEmpty()) {
					JSONObject o = find(s.data.optJSONArray("orders"), "orderCode", orderCode);
					if (o == null || !m.optString("code").equals(o.optString("memberCode"))) {
						throw new StubServer.Refusal(1, "订单不存在");
					}
					if (!"UnComment".equals(o.optString("orderStateDesc"))) {
						throw new StubServer.Refusal(1, "该订单不能评价");
					}
					o.put("orderStateDesc", "Done").put("feedbackScore", (int) score);
				}
				JSONObject c = new JSONObject();
				c.put("seqid", "PJ" + s.nextSerial());
				c.put("membercode", m.optString("code"));
				c.put("membername", req.str("othername").isEmpty() ? m.optString("name") : req.str("othername"));
				c.put("merchantcode", merchant.optString("code"));
				c.put("merchantname", merchant.optString("name"));
				c.put("productcode", req.str("productcode"));
				c.put("ordercode", orderCode);
				c.put("score", score);
				c.put("comment", req.str("comment"));
				c.put("appraisetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
				c.put("replies", new JSONArray());
				list(s.data, "comments").put(c);
				return StubServer.ok().put("ret", "OK");
			}
		});

		s.route("BL_UserCommentList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				List<JSONObject> mine = new ArrayList<JSONObject>();
				JSONArray all = s.data.optJSONArray("comments");
				for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--) {
					if (member.equals(all.getJSONObject(i).optString("membercode"))) {
						mine.add(all.getJSONObject(i));
					}
				}
				JSONObject reply = StubServer.ok();
				int n = 0;
				for (JSONObject c : page(mine, req, reply)) {
					n++;
					JSONObject w = new JSONObject();
					for (String k : new String[] {"membercode", "membername", "appraisetime", "score", "seqid", "comment"}) {
						w.put(k, c.opt(k));
					}
					JSONObject merchant = find(s.data.optJSONArray("merchants"), "code", c.optString("merchantcode"));
					w.put("merchantname", c.has("merchantname") ? c.optString("merchantname") : merchant == null ? "" : merchant.optString("name"));
					JSONArray replies = c.optJSONArray("replies");
					int r = replies == null ? 0 : replies.length();
					w.put("replycount", r);
					for (int k = 0; k < r; k++) {
						w.put("mincomment_" + n + "_reply_" + (k + 1), replies.getString(k));
					}
					reply.put("mincomment_" + n, w);
				}
				return reply.put("minecommentcount", n).put("count", n);
			}
		});

		s.route("BL_DeleteComment", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				JSONArray all = list(s.data, "comments");
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					if (c.optString("seqid").equals(req.str("commentcode"))) {
						if (!member.equals(c.optString("membercode"))) {
							throw new StubServer.Refusal(1, "只能删除自己的评价");
						}
						all.remove(i);
						return StubServer.ok().put("ret", "OK").put("info", "评价已删除");
					}
				}
				throw new StubServer.Refusal(1, "该评价不存在或已删除");
			}
		});

		s.route("BL_UserGiftList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject g : StubServer.objects(s.data.optJSONArray("gifts"))) {
					if (member.equals(g.optString("memberCode"))) {
						mine.add(g);
					}
				}
				JSONObject reply = StubServer.ok();
				int n = 0;
				for (JSONObject g : page(mine, req, reply)) {
					JSONObject w = new JSONObject(g.toString());
					w.remove("memberCode");
					w.put("iconurl", StartRoutes.url(s, g.optString("iconurl")));
					reply.put("gift_" + (++n), w);
				}
				return reply.put("giftcount", n).put("count", n).put("giftcountlook", mine.size());
			}
		});

		s.route("BL_ReceiveGift", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				JSONObject g = find(s.data.optJSONArray("gifts"), "seqid", req.str("seqid"));
				if (g == null || !member.equals(g.optString("memberCode"))) {
					throw new StubServer.Refusal(1, "礼品不存在");
				}
				if (g.optInt("isreceived") == 1) {
					throw new StubServer.Refusal(1, "该礼品已领取");
				}
				if (g.optInt("isexpire") == 1) {
					throw new StubServer.Refusal(1, "该礼品已过期");
				}
				g.put("isreceived", 1);
				return StubServer.ok().put("ret", "OK").put("info", "领取成功");
			}
		});

		// 消费记录列表：由首页“command”类广告打开的通用列表
		s.route("BL_UserConsumptionList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject c : StubServer.objects(s.data.optJSONArray("consumptions"))) {
					if (member.equals(c.optString("memberCode"))) {
						mine.add(c);
					}
				}
				JSONObject reply = StubServer.ok();
				int n = 0;
				for (JSONObject c : page(mine, req, reply)) {
					JSONObject w = new JSONObject(c.toString());
					w.remove("memberCode");
					reply.put("consum_" + (++n), w);
				}
				return reply.put("consumptioncount", n).put("count", n);
			}
		});

		s.route("BL_ReturnExplaination", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject c = consumption(s, req);
				if (c.optInt("returnstatus", -1) >= 0) {
					return StubServer.ok().put("status", c.optInt("returnstatus")).put("info", "该消费已申请退货，请勿重复申请");
				}
				if (c.optInt("canreturn") != 1 || c.optInt("returnexpired") == 1) {
					return StubServer.ok().put("status", 9).put("info", "该消费已超过退货期限，不能申请退货");
				}
				return StubServer.ok().put("status", -1).put("explaination", s.data.optString("returnExplaination"));
			}
		});

		s.route("BL_ReturnApplication", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String member = memberCode(s, req);
				JSONObject c = consumption(s, req);
				if (!member.equals(c.optString("memberCode"))) {
					throw new StubServer.Refusal(1, "消费记录不存在");
				}
				if (c.optInt("returnstatus", -1) >= 0) {
					throw new StubServer.Refusal(1, "该消费已申请退货，请勿重复申请");
				}
				if (c.optInt("canreturn") != 1 || c.optInt("returnexpired") == 1) {
					throw new StubServer.Refusal(1, "该消费已超过退货期限，不能申请退货");
				}
				for (String k : new String[] {"call", "phone", "address", "content"}) {
					if (req.str(k).trim().isEmpty()) {
						throw new StubServer.Refusal(1, "请填写完整的退货信息");
					}
				}
				JSONObject apply = new JSONObject();
				for (String k : new String[] {"call", "phone", "address", "content"}) {
					apply.put(k, req.str(k));
				}
				c.put("returnstatus", 0).put("returnApplication", apply);
				return StubServer.ok().put("ret", "OK").put("status", 0).put("info", "退货申请已提交，请等待商家审核");
			}
		});

		s.route("BL_ReturnStatus", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject c = consumption(s, req);
				String[] texts = {"退货申请已提交，商家审核中", "商家已同意，退款处理中", "退款成功", "商家拒绝了退货申请"};
				int st = c.optInt("returnstatus", -1);
				return StubServer.ok().put("status", st).put("info", st >= 0 && st < texts.length ? texts[st] : "尚未申请退货");
			}
		});

		s.route("CMD_RecordComplaint", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject c = new JSONObject();
				for (String k : new String[] {"membercode", "type", "title", "name", "tel", "object", "region", "comment", "lat", "lng"}) {
					c.put(k, req.str(k));
				}
				if (c.optString("title").isEmpty() || c.optString("comment").isEmpty()) {
					throw new StubServer.Refusal(1, "投诉内容不完整");
				}
				list(s.data, "complaints").put(c);
				return StubServer.ok().put("ret", "OK");
			}
		});

		// 政府投诉网站的替身：收到表单后答谢（应用只看回复里是否有“感谢您的参与”）
		s.page(COMPLAINT_PATH, "<html><head><meta charset=\"utf-8\"></head><body>投诉已受理，感谢您的参与！</body></html>");
	}

	/** The order states each filter of the "my orders" tabs takes in. */
	static boolean inFilter(String state, String filter) {
		if (filter.isEmpty() || "All".equals(filter)) {
			return true;
		}
		if ("DoneOrder".equals(filter)) {
			return "UnComment".equals(state) || "Done".equals(state);
		}
		if ("RefundOrder".equals(filter)) {
			return "RequestRefund".equals(state) || "Refunded".equals(state);
		}
		return filter.equals(state);
	}

	private static final String[][] STATES = {
			{"UnPaid", "未付款"}, {"Paid", "已付款"}, {"UnComment", "待评价"},
			{"RequestRefund", "退款中"}, {"Refunded", "已退款"}, {"Done", "已评价"}};

	/** An order as the app's parsers read it (list rows and ORD_MemberOrderInfo), with defaults. */
	static JSONObject wire(StubServer s, JSONObject o) throws JSONException {
		JSONObject w = new JSONObject(o.toString());
		String state = o.optString("orderStateDesc", "UnPaid");
		String label = state;
		for (String[] st : STATES) {
			if (st[0].equals(state)) {
				label = st[1];
			}
		}
		w.put("orderStateDesc", state);
		w.put("orderState", label);
		JSONObject merchant = find(s.data.optJSONArray("merchants"), "code", o.optString("merchantCode"));
		def(w, "merchantName", merchant == null ? "" : merchant.optString("name"));
		def(w, "merchantType", merchant == null ? 0 : merchant.optInt("kind"));
		def(w, "productcode", o.optString("productCode"));
		w.put("productCode", w.optString("productcode"));
		def(w, "productname", "");
		def(w, "headerImage", merchant == null ? "" : merchant.optString("image"));
		def(w, "iconurl", w.optString("headerImage"));
		w.put("headerImage", StartRoutes.url(s, w.optString("headerImage")));
		w.put("iconurl", StartRoutes.url(s, w.optString("iconurl")));
		def(w, "headerImageWidth", 120);
		def(w, "headerImageHeight", 120);
		def(w, "clientOrderCode", o.optString("orderCode"));
		def(w, "seqId", Math.abs(o.optString("orderCode").hashCode() % 100000));
		def(w, "copys", 1);
		def(w, "productCount", w.optInt("copys"));
		def(w, "ProductPrice", 0);
		def(w, "totalAmount", "0");
		def(w, "needPayAmount", w.optString("totalAmount"));
		def(w, "payAmount", "");
		w.put("PayAmount", w.optString("totalAmount"));
		def(w, "discountAmout", "0");
		def(w, "couponAmount", "0");
		def(w, "payMode", 0);
		def(w, "placeTime", "");
		def(w, "payTime", w.optString("placeTime"));
		def(w, "Ordertype", "Product");
		def(w, "VerificationCode", "");
		def(w, "remark", "");
		def(w, "Contact", o.optString("contact"));
		def(w, "ContactPhone", o.optString("contactphone"));
		if (w.optInt("merchantType") == 3) {
			def(w, "DailyRent", new JSONObject());
			// 日租的保险（0 未买、1 买了、2 补交）、各项费用和驾驶人，按 MyOrderBaseData.parseDailyAmount 读的键
			def(w, "DailyIsBaseInsuranceSelected", o.optInt("isBaseInsuranceSelected"));
			def(w, "DailyIsThirdInsuranceSelected", o.optInt("isThirdInsuranceSelected"));
			for (String k : new String[] {"DailyServiceAmount", "DailyNightGetCarAmount", "DailyNightReturnCarAmount",
					"DailyBaseInsuranceAmount", "DailyThirdInsuranceAmount", "DailyDiscountAmount"}) {
				def(w, k, 0);
			}
			def(w, "DriverName", o.optString("contact"));
			def(w, "DriverPhone", o.optString("contactphone"));
		}
		JSONObject deliver = new JSONObject();
		for (String k : new String[] {"dtype", "shopAddress", "useraddress", "shopName", "relatePhone", "relateUser", "userreceivename", "userphone"}) {
			deliver.put(k, "");
		}
		def(w, "memberOrderDeliver", deliver);
		if ("Cart".equals(w.optString("Ordertype"))) {
			def(w, "products", new JSONArray());
		}
		return w;
	}

	private static void def(JSONObject o, String key, Object value) throws JSONException {
		if (!o.has(key) || o.isNull(key)) {
			o.put(key, value);
		}
	}

	/** The page the request asks for (pagecount, pagenumber), with hasmore put in the reply. */
	static List<JSONObject> page(List<JSONObject> all, StubServer.Request req, JSONObject reply) throws JSONException {
		int size = Math.max(1, req.integer(15, "pagecount", "PageCount"));
		int number = Math.max(1, req.integer(1, "pagenumber", "PageNumber"));
		int from = Math.min(all.size(), (number - 1) * size);
		int to = Math.min(all.size(), from + size);
		reply.put("hasmore", to < all.size() ? 1 : 0);
		return all.subList(from, to);
	}

	/** The member of the request's session (StartRoutes.member), refused when not logged in. */
	static JSONObject member(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		return StartRoutes.member(s, req);
	}

	static String memberCode(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		return member(s, req).optString("code");
	}

	private static JSONObject order(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		String member = memberCode(s, req);
		JSONObject o = find(s.data.optJSONArray("orders"), "orderCode", req.str("ordercode", "orderCode", "OrderCode"));
		if (o == null || !member.equals(o.optString("memberCode"))) {
			throw new StubServer.Refusal(1, "订单不存在");
		}
		return o;
	}

	private static JSONObject merchant(StubServer s, String code) throws StubServer.Refusal {
		JSONObject m = find(s.data.optJSONArray("merchants"), "code", code);
		if (m == null) {
			throw new StubServer.Refusal(1, "商家不存在");
		}
		return m;
	}

	private static JSONObject consumption(StubServer s, StubServer.Request req) throws StubServer.Refusal {
		JSONObject c = find(s.data.optJSONArray("consumptions"), "consumecode", req.str("consumecode"));
		if (c == null) {
			throw new StubServer.Refusal(1, "消费记录不存在");
		}
		return c;
	}

	static JSONObject find(JSONArray a, String key, String value) {
		for (JSONObject o : StubServer.objects(a)) {
			if (o != null && !value.isEmpty() && value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject data, String key) throws JSONException {
		if (data.optJSONArray(key) == null) {
			data.put(key, new JSONArray());
		}
		return data.getJSONArray(key);
	}

	private static double number(Object v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Puts this module's seed into the data: arrays are appended to, other values put where absent. */
	private static void merge(JSONObject data, JSONObject mine) throws JSONException {
		Iterator<String> keys = mine.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			Object v = mine.get(k);
			if (v instanceof JSONArray && data.optJSONArray(k) != null) {
				for (JSONObject o : StubServer.objects((JSONArray) v)) {
					data.getJSONArray(k).put(o);
				}
			} else if (!data.has(k)) {
				data.put(k, v);
			}
		}
	}
}
