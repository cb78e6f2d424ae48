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
 * Routes of the stand-in backend: see StubServer. The introducer (推荐人) side: the account with
 * its withdrawals and moves to the wallet balance, the payout bank account, the coupons set up for
 * sharing, clients, secondary introducers, partners and organisation authorisations. The data
 * beside it (introducer.json) holds the seed member's introducer account ("introducers", keyed by
 * member code; the member is marked introducer), funds and withdrawal history, clients (members
 * who register join them, AccountRoutes) and their orders, secondary introducers, the shareable
 * coupon rules and the bank areas.
 */
class IntroducerRoutes {

	static void register(final StubServer s) throws Exception {
		final JSONObject d = StubServer.load("introducer.json");
		// 时间写成 "@-N" 的是 N 天前（"@0" 是今天），这样“本月”“今天”的记录总在
		dates(d);
		s.data.put("introducer", d);
		JSONObject introducers = d.getJSONObject("introducers");
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("members"))) {
			if (introducers.has(m.optString("code"))) {
				m.put("introducer", 1);
			}
		}

		s.route("BL_IntroducerAccountInfo", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				return accountReply(introducer(s, req).getJSONObject("account"));
			}
		});

		s.route("Cash_ExtractIntroducerAccountAmount", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject a = introducer(s, req).getJSONObject("account");
				double amount = req.number(0, "extractAmount");
				JSONObject reply = accountReply(a);
				if (reply.getInt("AllowExtract") != 1) {
					throw new StubServer.Refusal(1, "暂时不能提现");
				}
				if (amount < a.optDouble("MinAmountForIntroducerExtract")) {
					throw new StubServer.Refusal(1, "提现金额不能少于" + money(a.optDouble("MinAmountForIntroducerExtract")) + "元");
				}
				if (amount > reply.getDouble("IntroducerAccountAvailableAmount")) {
					throw new StubServer.Refusal(1, "可提现金额不足");
				}
				boolean audit = amount > a.optDouble("NeedAuditForIntroducerExtract");
				String now = now();
				JSONObject e = new JSONObject();
				e.put("introducer", req.str("introducerCode"));
				e.put("ExtractTime", now);
				e.put("ExtractAmount", amount);
				e.put("Result", 1);
				e.put("ErrMsg", "");
				e.put("IsNeedAudit", audit ? 1 : 0);
				e.put("Auditor", "");
				e.put("AuditTime", "");
				e.put("AuditResult", 0);
				e.put("TransferResult", audit ? 0 : 1);
				e.put("TransferErrMsg", "");
				d.getJSONArray("extracts").put(e);
				a.put("LastExtractTime", now);
				if (audit) {
					// 待审核的金额先锁定
					a.put("HasNeedAuditRecord", 1);
					a.put("IntroducerAccountLockAmount", round(a.optDouble("IntroducerAccountLockAmount") + amount));
				} else {
					flow(d, a, req.str("introducerCode"), 1002, 103, "提现到银行卡", amount);
				}
				return StubServer.ok();
			}
		});

		s.route("Cash_RechargeVehicleAmountFromIntroducerAccountAmount", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject a = introducer(s, req).getJSONObject("account");
				double amount = req.number(0, "rechargeAmount");
				if (amount < 0.01) {
					throw new StubServer.Refusal(1, "兑换金额不能少于0.01元");
				}
				if (amount > accountReply(a).getDouble("IntroducerAccountAvailableAmount")) {
					throw new StubServer.Refusal(1, "可兑换金额不足");
				}
				flow(d, a, m.getString("code"), 1002, 104, "转入钱包余额", amount);
				m.put("balance", round(m.optDouble("balance") + amount));
				WalletRoutes.addLedger(s, m, 1, amount, "推荐人账户转入");
				return StubServer.ok();
			}
		});

		s.route("BL_UpdateIntroducerAccountInfo", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject a = introducer(s, req).getJSONObject("account");
				String card = req.str("bankCardId").trim();
				String name = req.str("bankAccountName").trim();
				if (card.isEmpty() || name.isEmpty() || req.str("bankName").isEmpty()) {
					throw new StubServer.Refusal(1, "请填写完整的银行账户信息");
				}
				a.put("BankAccountProp", req.integer(0, "bankAccountProp"));
				a.put("BankAccountType", req.integer(0, "bankAccountType"));
				a.put("BankCode", req.str("bankCode"));
				a.put("BankName", req.str("bankName"));
				a.put("BankProvince", req.str("bankProvince"));
				a.put("BankCity", req.str("bankCity"));
				a.put("BankCardId", card);
				a.put("BankAccountName", name);
				return StubServer.ok();
			}
		});

		s.route("Cash_GetBankProvinceCity", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				return StubServer.ok().put("provinces", d.getJSONArray("bankAreas"));
			}
		});

		s.route("BL_IntroducerAccountExtractList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				List<JSONObject> items = new ArrayList<JSONObject>();
				JSONArray all = d.getJSONArray("extracts");
				for (int i = all.length() - 1; i >= 0; i--) {
					if (me.equals(all.getJSONObject(i).optString("introducer"))) {
						items.add(all.getJSONObject(i));
					}
				}
				return WalletRoutes.page(req, items, "extract");
			}
		});

		// filtertime: today | currentmonth | previousmonth | all；filter: all | income（客户消费）| income2（提成）| expend
		s.route("BL_IntroducerAccountFundsList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				String time = req.str("filtertime");
				String filter = req.str("filter");
				Calendar c = Calendar.getInstance();
				String display;
				String prefix;
				if ("today".equals(time)) {
					prefix = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					display = new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
				} else if ("previousmonth".equals(time)) {
					c.add(Calendar.MONTH, -1);
					prefix = new SimpleDateFormat("yyyy-MM").format(c.getTime());
					display = new SimpleDateFormat("yyyy年MM月").format(c.getTime());
				} else if ("currentmonth".equals(time)) {
					prefix = new SimpleDateFormat("yyyy-MM").format(c.getTime());
					display = new SimpleDateFormat("yyyy年MM月").format(c.getTime());
				} else {
					prefix = "";
					display = "全部";
				}
				List<JSONObject> items = new ArrayList<JSONObject>();
				double sum = 0;
				JSONArray all = d.getJSONArray("funds");
				for (int i = all.length() - 1; i >= 0; i--) {
					JSONObject f = all.getJSONObject(i);
					int type = f.optInt("Type");
					boolean kind = filter.isEmpty() || "all".equals(filter)
							|| ("income".equals(filter) && type == 1001 && f.optInt("SourceType") != 102)
							|| ("income2".equals(filter) && type == 1001 && f.optInt("SourceType") == 102)
							|| ("expend".equals(filter) && type == 1002);
					if (me.equals(f.optString("introducer")) && kind && f.optString("FlowTime").startsWith(prefix)) {
						items.add(f);
						sum += f.optDouble("FlowAmount");
					}
				}
				JSONObject reply = WalletRoutes.page(req, items, "fund");
				return reply.put("display", display).put("sumFlowAmount", round(sum)).put("num", items.size());
			}
		});

		// 申请结算提成
		s.route("BL_IntroducerProfitExtract", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject sec = secondary(d, req.str("membercode"));
				String me = member(s, req).getString("code");
				if (!req.str("membercode").equals(me) && (sec == null || !me.equals(sec.optString("primary")))) {
					throw new StubServer.Refusal(1, "没有可结算的提成");
				}
				JSONObject target = sec != null ? sec : d.getJSONObject("introducers").getJSONObject(me);
				if (target.optInt("isextract") == 1) {
					throw new StubServer.Refusal(1, "已经申请过了，请耐心等候");
				}
				target.put("isextract", 1);
				target.put("extracttime", now());
				return StubServer.ok();
			}
		});

		// ---------------------------------------------------------------- 分享的红包
		s.route("QR_SelectAllShareCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				introducer(s, req);
				String key = req.str("key").trim();
				String city = req.str("provincecode");
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject r : StubServer.objects(d.getJSONArray("shareCouponRules"))) {
					JSONObject c = r.getJSONObject("coupon");
					if ((city.isEmpty() || city.equals(c.optString("provinceCode")))
							&& (key.isEmpty() || c.optString("couponName").contains(key) || c.optString("couponDes").contains(key))) {
						items.add(r);
					}
				}
				int size = Math.max(1, req.integer(5, "pagecount"));
				int number = Math.max(1, req.integer(1, "pagenumber"));
				int from = Math.min(items.size(), (number - 1) * size);
				int to = Math.min(items.size(), from + size);
				return StubServer.ok().put("hasMore", to < items.size() ? 1 : 0).put("ruleList", new JSONArray(items.subList(from, to)));
			}
		});

		s.route("QR_AddShareCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject intro = introducer(s, req);
				JSONArray mine = intro.getJSONArray("shareCoupons");
				List<String> adding = new ArrayList<String>();
				for (String code : req.str("couponCodes").split(",")) {
					code = code.trim();
					if (code.isEmpty() || contains(mine, code) || adding.contains(code)) {
						continue;
					}
					if (rule(d, code) == null) {
						throw new StubServer.Refusal(1, "没有这个红包：" + code);
					}
					adding.add(code);
				}
				if (adding.isEmpty()) {
					throw new StubServer.Refusal(1, "请选择要添加的红包");
				}
				if (mine.length() + adding.size() > intro.optInt("allowShareCoupons")) {
					throw new StubServer.Refusal(1, "最多只能添加" + intro.optInt("allowShareCoupons") + "个红包");
				}
				for (String code : adding) {
					mine.put(code);
				}
				return StubServer.ok();
			}
		});

		s.route("QR_ViewIntroducerMySetup", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject intro = introducer(s, req);
				JSONArray list = new JSONArray();
				for (int i = 0; i < intro.getJSONArray("shareCoupons").length(); i++) {
					list.put(rule(d, intro.getJSONArray("shareCoupons").getString(i)));
				}
				return StubServer.ok().put("allowCount", intro.optInt("allowShareCoupons") - list.length()).put("ruleList", list); // 还能添加几个
			}
		});

		s.route("QR_RemoveShareCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject intro = introducer(s, req);
				JSONArray mine = intro.getJSONArray("shareCoupons");
				String code = req.str("couponCode");
				for (int i = 0; i < mine.length(); i++) {
					if (mine.getString(i).equals(code)) {
						mine.remove(i);
						return StubServer.ok();
					}
				}
				throw new StubServer.Refusal(1, "该红包已不在分享列表中");
			}
		});

		// 分享链接：一个列出所分享红包的页面；二维码的内容就是这个链接
		s.route("QR_DownloadQRCoupons", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject intro = introducer(s, req);
				JSONArray mine = intro.getJSONArray("shareCoupons");
				if (mine.length() == 0) {
					throw new StubServer.Refusal(1, "请先添加要分享的红包");
				}
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>领红包</title></head><body><h3>")
						.append(m.optString("name")).append("送您红包</h3><ul>");
				for (int i = 0; i < mine.length(); i++) {
					JSONObject c = rule(d, mine.getString(i)).getJSONObject("coupon");
					html.append("<li>").append(c.optString("couponName")).append("：").append(c.optString("couponDes")).append("</li>");
				}
				String path = "/share/coupons/" + m.getString("code");
				s.page(path, html.append("</ul></body></html>").toString());
				return StubServer.ok()
						.put("title", m.optString("name") + "送您" + mine.length() + "个红包")
						.put("content", "出门在外红包，先到先得！")
						.put("shareUrl", StartRoutes.url(s, "/img/logo.png"))
						.put("path", s.address() + path);
			}
		});

		// ---------------------------------------------------------------- 客户
		s.route("BL_IntroducerMemberList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				boolean all = "1".equals(req.str("includeSecondaryIntro"));
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject c : StubServer.objects(d.getJSONArray("clients"))) {
					String intro = c.optString("introducer");
					JSONObject sec = secondary(d, intro);
					if (me.equals(intro) || (all && sec != null && me.equals(sec.optString("primary")))) {
						items.add(clientReply(c, me));
					}
				}
				return pageOf(req, items, "member");
			}
		});

		s.route("BL_IntroducerMemberSearch", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject c = StartRoutes.find(d.getJSONArray("clients"), "phone", req.str("phone").trim());
				if (c == null) {
					return StubServer.ok().put("count", 0);
				}
				JSONObject reply = clientReply(c, me);
				reply.put("error", 0).put("count", 1).put("otherName", c.optString("name"));
				return reply;
			}
		});

		s.route("BL_IntroducerMemberBind", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject c = StartRoutes.find(d.getJSONArray("clients"), "memberCode", req.str("memberCode"));
				if (c == null) {
					return StubServer.ok().put("ret", "FAIL").put("Info", "没有这个会员");
				}
				if (!c.optString("introducer").isEmpty()) {
					return StubServer.ok().put("ret", "FAIL").put("Info", me.equals(c.optString("introducer")) ? "该会员已经是您的客户" : "该会员已有推荐人");
				}
				c.put("introducer", me);
				c.put("insertTime", now());
				return StubServer.ok().put("ret", "OK");
			}
		});

		s.route("BL_IntroducerMemberOrderList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject c = StartRoutes.find(d.getJSONArray("clients"), "memberCode", req.str("memberCode"));
				if (c == null || !mayView(d, me, c.optString("introducer"))) {
					throw new StubServer.Refusal(1, "不是您的客户");
				}
				return WalletRoutes.page(req, orders(d, c.getString("memberCode")), "consum");
			}
		});

		// ---------------------------------------------------------------- 二级推荐人
		s.route("BL_SecondaryIntroducerList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject sec : StubServer.objects(d.getJSONArray("secondaries"))) {
					if (me.equals(sec.optString("primary"))) {
						items.add(sec);
					}
				}
				return pageOf(req, items, "intro");
			}
		});

		s.route("BL_SecondaryIntroducerSearch", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject sec = StartRoutes.find(d.getJSONArray("secondaries"), "phone", req.str("phone").trim());
				if (sec == null) {
					return StubServer.ok().put("count", 0);
				}
				String primary = sec.optString("primary");
				return StubServer.ok().put("count", 1).put("phone", sec.optString("phone"))
						.put("insertTime", sec.optString("insertTime")).put("otherName", sec.optString("introducerName"))
						.put("memberCode", sec.optString("memberCode")).put("priceView", sec.optInt("priceView"))
						.put("status", primary.isEmpty() ? 0 : (me.equals(primary) ? 1 : 2));
			}
		});

		s.route("CMD_SendSecurityCodeForBindSecondaryIntroducer", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				introducerCode(s, req);
				String phone = req.str("phone").trim();
				if (StartRoutes.find(d.getJSONArray("secondaries"), "phone", phone) == null) {
					throw new StubServer.Refusal(1, "该手机号不是推荐人");
				}
				s.newSmsCode(phone);
				return StubServer.ok();
			}
		});

		s.route("BL_SecondaryIntroducerBind", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject sec = StartRoutes.find(d.getJSONArray("secondaries"), "memberCode", req.str("memberCode"));
				if (sec == null) {
					return StubServer.ok().put("ret", "FAIL").put("Info", "没有这个推荐人");
				}
				if (!s.checkSmsCode(sec.optString("phone"), req.str("securityCode").trim())) {
					return StubServer.ok().put("ret", "FAIL").put("Info", "验证码错误");
				}
				if (!sec.optString("primary").isEmpty()) {
					return StubServer.ok().put("ret", "FAIL").put("Info", "该推荐人已被绑定");
				}
				sec.put("primary", me);
				sec.put("status", 1);
				sec.put("priceView", "1".equals(req.str("priceView")) ? 1 : 0);
				sec.put("insertTime", now());
				return StubServer.ok().put("ret", "OK");
			}
		});

		s.route("BL_SecondaryIntroducerPriceView", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				String me = introducerCode(s, req);
				JSONObject sec = secondary(d, req.str("secondaryIntroducerCode"));
				if (sec == null || !me.equals(sec.optString("primary"))) {
					return StubServer.ok().put("ret", "FAIL").put("Info", "不是您的二级推荐人");
				}
				sec.put("priceView", "1".equals(req.str("priceView")) ? 1 : 0);
				return StubServer.ok().put("ret", "OK");
			}
		});

		// 一个推荐人（自己或二级推荐人）的提成：头部汇总加客户订单
		s.route("BL_IntroducerProfitList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				String me = m.getString("code");
				String code = req.str("membercode");
				JSONObject sec = secondary(d, code);
				if (!code.equals(me) && (sec == null || !me.equals(sec.optString("primary")))) {
					throw new StubServer.Refusal(1, "没有查看权限");
				}
				String filter = req.str("filter");
				Calendar cal = Calendar.getInstance();
				if ("previousmonth".equals(filter)) {
					cal.add(Calendar.MONTH, -1);
				}
				String month = "all".equals(filter) ? "" : new SimpleDateFormat("yyyy-MM").format(cal.getTime());
				List<JSONObject> items = new ArrayList<JSONObject>();
				double confirmed = 0;
				double unconfirmed = 0;
				for (JSONObject c : StubServer.objects(d.getJSONArray("clients"))) {
					boolean his = code.equals(c.optString("introducer"));
					JSONObject s2 = secondary(d, c.optString("introducer"));
					if (his || ("1".equals(req.str("includeSecondaryIntro")) && s2 != null && code.equals(s2.optString("primary")))) {
						for (JSONObject o : orders(d, c.getString("memberCode"))) {
							if (o.optString("time").startsWith(month)) {
								items.add(o);
								if ("已完成".equals(o.optString("consumestate"))) {
									confirmed += o.optDouble("profit");
								} else {
									unconfirmed += o.optDouble("profit");
								}
							}
						}
					}
				}
				JSONObject target = sec != null ? sec : d.getJSONObject("introducers").getJSONObject(me);
				JSONObject reply = WalletRoutes.page(req, items, "consum");
				reply.put("underlineconsumcount", reply.getInt("count"));
				reply.put("introducercount", 1);
				reply.put("introducercode", code);
				reply.put("introducername", sec != null ? sec.optString("introducerName") : m.optString("name"));
				reply.put("totaltradecount", items.size());
				reply.put("sumunconfirmprofits", money(unconfirmed));
				reply.put("sumconfirmprofits", money(confirmed));
				reply.put("isextract", target.optInt("isextract"));
				reply.put("extracttime", target.optString("extracttime"));
				reply.put("filter", filter);
				reply.put("filterstate", req.str("filterstate"));
				organizations(d.getJSONObject("introducers").getJSONObject(me), reply);
				reply.put("currentorganizationcode", d.getJSONObject("introducers").getJSONObject(me).optString("currentOrganization"));
				return reply;
			}
		});

		// ---------------------------------------------------------------- 合伙人、机构授权
		s.route("BL_AgentIntroducerList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject intro = introducer(s, req);
				return WalletRoutes.page(req, toList(intro.optJSONArray("agents")), "intro");
			}
		});

		s.route("BL_IntroducerAuthorizeList", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject intro = introducer(s, req);
				String org = req.str("orgcode");
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject a : StubServer.objects(d.getJSONArray("authorizations"))) {
					if (m.getString("code").equals(a.optString("membercode")) && ("_all".equals(org) || org.isEmpty() || org.equals(a.optString("orgcode")))) {
						items.add(new JSONObject(a.toString()).put("intruducercode", a.optString("membercode")));
					}
				}
				JSONObject reply = WalletRoutes.page(req, items, "authorize");
				reply.put("authorizecount", reply.getInt("count"));
				reply.put("authorizeheadercount", 1);
				reply.put("totalauthorize", items.size());
				organizations(intro, reply);
				reply.put("currentorgcode", intro.optString("currentOrganization"));
				return reply;
			}
		});

		s.route("BL_IntroducerAuthorizeQuery", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONObject intro = introducer(s, req);
				JSONObject org = StartRoutes.find(intro.getJSONArray("organizations"), "code", req.str("orgcode"));
				String beg = req.str("begtime");
				String end = req.str("endtime");
				if (org == null) {
					return StubServer.ok().put("ret", "FAIL").put("info", "请选择机构");
				}
				Date b;
				Date e;
				try {
					b = new SimpleDateFormat("yyyy-M-d").parse(beg);
					e = new SimpleDateFormat("yyyy-M-d").parse(end);
				} catch (ParseException ex) {
					return StubServer.ok().put("ret", "FAIL").put("info", "授权时间不对");
				}
				if (b.after(e)) {
					return StubServer.ok().put("ret", "FAIL").put("info", "开始时间不能大于结束时间");
				}
				beg = new SimpleDateFormat("yyyy-MM-dd").format(b);
				end = new SimpleDateFormat("yyyy-MM-dd").format(e);
				JSONObject a = new JSONObject().put("seqid", "AU" + s.nextSerial()).put("membercode", m.getString("code"))
						.put("orgcode", org.getString("code")).put("orgname", org.getString("name")).put("begtime", beg).put("endtime", end);
				d.getJSONArray("authorizations").put(a);
				return StubServer.ok().put("ret", "OK").put("info", "已授权" + org.getString("name"));
			}
		});

		s.route("BL_DeleteIntroducerAutho", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject m = member(s, req);
				JSONArray all = d.getJSONArray("authorizations");
				String code = req.str("authorizecode");
				for (int i = 0; i < all.length(); i++) {
					JSONObject a = all.getJSONObject(i);
					if (code.equals(a.optString("seqid")) && m.getString("code").equals(a.optString("membercode"))) {
						all.remove(i);
						int left = 0;
						for (JSONObject b : StubServer.objects(all)) {
							left += m.getString("code").equals(b.optString("membercode")) ? 1 : 0;
						}
						return StubServer.ok().put("ret", "OK").put("authorizecount", left);
					}
				}
				return StubServer.ok().put("ret", "FAIL").put("authorizecount", 0);
			}
		});

		s.route("BL_ChangeUserOrganization", new StubServer.Route() {
			public JSONObject answer(StubServer.Request req) throws Exception {
				JSONObject intro = introducer(s, req);
				String org = req.str("organizationcode");
				if (StartRoutes.find(intro.getJSONArray("organizations"), "code", org) == null) {
					return StubServer.ok().put("ret", "FAIL");
				}
				intro.put("currentOrganization", org);
				return StubServer.ok().put("ret", "OK");
			}
		});
	}

	static void dates(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
				String k = it.next();
				Object v = j.get(k);
				if (v instanceof String && ((String) v).startsWith("@")) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(((String) v).substring(1)));
					j.put(k, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:01");
				} else {
					dates(v);
				}
			}
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				dates(((JSONArray) o).get(i));
			}
		}
	}

	/** 请求的会员的推荐人数据；不是推荐人时拒绝。 */
	static JSONObject introducer(StubServer s, StubServer.Request req) throws Exception {
		JSONObject m = member(s, req);
		String asked = req.str("introducerCode", "introducercode", "agentCode");
		if (!asked.isEmpty() && !asked.equals(m.getString("code"))) {
			throw new StubServer.Refusal(StartRoutes.NOT_LOGGED_IN, "登录已失效，请重新登录");
		}
		JSONObject intro = s.data.getJSONObject("introducer").getJSONObject("introducers").optJSONObject(m.getString("code"));
		if (intro == null) {
			throw new StubServer.Refusal(1, "您还不是推荐人");
		}
		return intro;
	}

	static String introducerCode(StubServer s, StubServer.Request req) throws Exception {
		introducer(s, req);
		return member(s, req).getString("code");
	}

	/**
	 * 会话里登录的会员。这里的 memberCode 常常是客户或二级推荐人的会员号，所以不像
	 * StartRoutes.member 那样拿它和登录的会员比对。
	 */
	static JSONObject member(StubServer s, StubServer.Request req) throws Exception {
		JSONObject sessions = s.data.optJSONObject("sessions");
		String code = sessions == null ? "" : sessions.optString(req.session());
		JSONObject m = code.isEmpty() ? null : StartRoutes.find(s.data.optJSONArray("members"), "code", code);
		if (m == null) {
			throw new StubServer.Refusal(StartRoutes.NOT_LOGGED_IN, "请先登录");
		}
		return m;
	}

	/** 账户字段，可用金额和能否提现按当前数据算出。 */
	static JSONObject accountReply(JSONObject a) throws JSONException {
		JSONObject reply = StubServer.ok();
		for (java.util.Iterator<String> it = a.keys(); it.hasNext(); ) {
			String k = it.next();
			reply.put(k, a.get(k));
		}
		double available = round(a.optDouble("IntroducerAccountAmount") - a.optDouble("IntroducerAccountLockAmount"));
		reply.put("IntroducerAccountAvailableAmount", Math.max(0, available));
		boolean allow = a.optInt("HasNeedAuditRecord") != 1;
		String last = a.optString("LastExtractTime");
		if (allow && !last.isEmpty()) {
			try {
				Calendar next = Calendar.getInstance();
				next.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(last));
				next.add(Calendar.DAY_OF_YEAR, a.optInt("TimeLimitForIntroducerExtract"));
				allow = !next.getTime().after(new Date());
			} catch (ParseException e) {
				allow = true;
			}
		}
		reply.put("AllowExtract", allow ? 1 : 0);
		return reply;
	}

	/** 从推荐人账户转出一笔，记一条资金流水。 */
	static void flow(JSONObject d, JSONObject a, String code, int type, int source, String desc, double amount) throws JSONException {
		double before = a.optDouble("IntroducerAccountAmount");
		double after = round(type == 1002 ? before - amount : before + amount);
		a.put("IntroducerAccountAmount", after);
		d.getJSONArray("funds").put(new JSONObject().put("introducer", code).put("FundsSourceDesc", desc).put("FlowTime", now())
				.put("OrderCode", "").put("SourceCode", "").put("OrderMemberCode", "").put("MemberPhone", "")
				.put("SourceType", source).put("Type", type).put("FlowAmount", amount)
				.put("IntroducerAmountBefore", before).put("IntroducerAmountAfter", after));
	}

	static JSONObject clientReply(JSONObject c, String me) throws JSONException {
		String intro = c.optString("introducer");
		return new JSONObject().put("memberCode", c.optString("memberCode")).put("phone", c.optString("phone"))
				.put("insertTime", c.optString("insertTime"))
				.put("status", intro.isEmpty() ? 0 : (me.equals(intro) ? 1 : 2));
	}

	/** 自己的客户，或自己的二级推荐人的客户。 */
	static boolean mayView(JSONObject d, String me, String intro) throws JSONException {
		JSONObject sec = secondary(d, intro);
		return me.equals(intro) || (sec != null && me.equals(sec.optString("primary")));
	}

	static List<JSONObject> orders(JSONObject d, String memberCode) throws JSONException {
		JSONObject c = StartRoutes.find(d.getJSONArray("clients"), "memberCode", memberCode);
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = d.getJSONArray("clientOrders");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (memberCode.equals(o.optString("memberCode"))) {
				JSONObject sec = secondary(d, c.optString("introducer"));
				out.add(new JSONObject(o.toString()).put("membername", c.optString("name"))
						.put("introducerName", sec != null ? sec.optString("introducerName") : ""));
			}
		}
		return out;
	}

	static JSONObject secondary(JSONObject d, String code) throws JSONException {
		return code == null || code.isEmpty() ? null : StartRoutes.find(d.getJSONArray("secondaries"), "memberCode", code);
	}

	static JSONObject rule(JSONObject d, String code) throws JSONException {
		return StartRoutes.find(d.getJSONArray("shareCouponRules"), "couponCode", code);
	}

	static boolean contains(JSONArray a, String v) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (v.equals(a.getString(i))) {
				return true;
			}
		}
		return false;
	}

	static void organizations(JSONObject intro, JSONObject reply) throws JSONException {
		JSONArray orgs = intro.optJSONArray("organizations");
		int n = orgs == null ? 0 : orgs.length();
		reply.put("organizationcount", n);
		for (int k = 1; k <= n; k++) {
			reply.put("orgcode_" + k, orgs.getJSONObject(k - 1).getString("code"));
			reply.put("orgname_" + k, orgs.getJSONObject(k - 1).getString("name"));
		}
	}

	static List<JSONObject> toList(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : StubServer.objects(a)) {
			out.add(o);
		}
		return out;
	}

	/** 推荐人列表的分页：pagenumber/pagecount（字符串）。 */
	static JSONObject pageOf(StubServer.Request req, List<JSONObject> items, String prefix) throws JSONException {
		return WalletRoutes.page(req, items, prefix);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(double v) {
		return String.format(java.util.Locale.ENGLISH, "%.2f", v);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
