package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Routes of the stand-in backend: see StubServer. 扫码消费与新版本下载:
 *   BL_ClientVipConsumption  {machineid, membercode, loginid, version, paymode, codecount,
 *                            tradecode_n}: the merchant's consumption code (misc.json tradeCodes)
 *                            becomes the member's consumption (data consumptions, as
 *                            BL_UserConsumptionList lists them); the reply is what
 *                            LoadServerDataAPI.uploadConsumption reads. A code is the member's
 *                            once: scanned again it answers newtrade "false", scanned by another
 *                            member it is refused.
 *   the download URL of data latestVersion: a stand-in package of latestVersion's size, sent with
 *                            Content-Length (the app's installer is not run here).
 */
class MiscRoutes {

	/** 消费码无效或已被别人使用: the app shows the info as a toast on code 1. */
	static final int TRADE_REFUSED = 1;

	static void register(final StubServer s) throws Exception {
		JSONObject mine = StubServer.load("misc.json");
		s.data.put("tradeCodes", mine.getJSONArray("tradeCodes"));
		if (!s.data.has("consumptions")) {
			s.data.put("consumptions", new JSONArray());
		}
		s.route("BL_ClientVipConsumption", req -> consumption(s, req));

		JSONObject latest = s.data.optJSONObject("latestVersion");
		if (latest != null && latest.optString("url").startsWith("/")) {
			s.file(latest.getString("url"), apk(latest.optInt("size", 600000)));
		}
	}

	private static JSONObject consumption(StubServer s, Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String memberCode = m.getString("code");
		int count = req.integer(0, "codecount");
		String code = count > 0 ? req.str("tradecode_1").trim() : "";
		JSONObject trade = code.isEmpty() ? null : StartRoutes.find(s.data.getJSONArray("tradeCodes"), "code", code);
		if (trade == null) {
			throw new Refusal(TRADE_REFUSED, "无效的消费码，请扫描商家的消费二维码");
		}
		String owner = trade.optString("member");
		if (!owner.isEmpty() && !owner.equals(memberCode)) {
			throw new Refusal(TRADE_REFUSED, "该消费码已被使用");
		}
		JSONObject merchant = StartRoutes.merchant(s, trade.getString("merchant"));
		boolean newTrade = owner.isEmpty();
		if (newTrade) {
			trade.put("member", memberCode);
			trade.put("consumecode", "XF" + s.nextSerial());
			s.data.getJSONArray("consumptions").put(new JSONObject()
					.put("consumecode", trade.getString("consumecode"))
					.put("memberCode", memberCode)
					.put("merchantcode", merchant.getString("code"))
					.put("merchantname", merchant.getString("name"))
					.put("money", String.format(Locale.US, "%.2f", trade.getDouble("money")))
					.put("rebate", trade.optString("rebate"))
					.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
					.put("canreturn", 1)
					.put("returnstatus", -1)
					.put("returnexpired", 0));
		}
		int trades = 0;
		for (JSONObject c : StubServer.objects(s.data.getJSONArray("consumptions"))) {
			if (memberCode.equals(c.optString("memberCode")) && merchant.getString("code").equals(c.optString("merchantcode"))) {
				trades++;
			}
		}
		int gifts = 0;
		for (JSONObject g : StubServer.objects(s.data.optJSONArray("gifts"))) {
			if (memberCode.equals(g.optString("memberCode")) && merchant.getString("code").equals(g.optString("merchantcode"))
					&& g.optInt("isreceived") == 0 && g.optInt("isexpire") == 0) {
				gifts++;
			}
		}
		String version = req.str("version").trim();
		return StubServer.ok()
				.put("version", "1.0".equals(version) ? "1.0" : "2.0")
				.put("free", newTrade ? trade.getString("free") : "no")
				.put("merchantname", merchant.getString("name"))
				.put("merchantcode", merchant.getString("code"))
				.put("consumecode", trade.getString("consumecode"))
				.put("ordernumbers", String.valueOf(trades))
				.put("rebate", trade.optString("rebate"))
				.put("realmoney", amount(trade.getDouble("paid")))
				.put("newtrade", newTrade ? "true" : "false")
				.put("tradecount", amount(trade.getDouble("money")))
				.put("newtradecount", newTrade ? "1" : "0")
				.put("giftcount", gifts)
				.put("showapprise", trade.optInt("showapprise"));
	}

	private static String amount(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** A stand-in installation package: a ZIP's local-file signature followed by filler bytes. */
	private static byte[] apk(int size) {
		byte[] b = new byte[Math.max(size, 4)];
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		for (int i = 4; i < b.length; i++) {
			b[i] = (byte) (i * 31);
		}
		return b;
	}
}
