/*
 * 账户、会员中心与设置的接口 (stand-in for the backend's account routes). Members are the objects of
 * data "members" (seed.json; see StartRoutes for the layout and the session lookup); passwords are
 * kept as the MD5 the app sends (lowercase hex). SMS codes are kept by StubServer (newSmsCode /
 * checkSmsCode), where a test reads them with smsCode(phone).
 *   CMD_SendSecurityCodeForRegister       {phonenumber, sign}: a code for a phone not yet registered
 *   CMD_Register                          {phonenumber, securitycode, password, introducer, machineid, source}
 *                                         → a new member, answered as CMD_Login (with a session)
 *   CMD_SendSecurityCodeForResetPassword  {phonenumber, sign}: a code for a registered phone
 *   CMD_ResetPassword                     {phonenumber, securitycode, newpassword, isPay}: the login
 *                                         password, or the pay password when isPay is 1
 *   CMD_ModifyPassword                    {membercode, phonenumber, orgpassword, newpassword, isPay}
 *   CMD_SetVehicleAccountPayPassword      {memberCode, payPassword}: only when none is set yet
 *   CMD_ModifyAccount                     {membercode, othername, email, address, phone}
 *   CMD_UploadUserIcon                    {membercode, icondata: Base64 PNG} → iconurl (served here)
 *   BL_UserAdvise                         {membercode, othername, content, phone} → ret OK (data "advises")
 * Pages: the help, about and user agreement pages (ConstantPool /web/...), and the download page
 * that the invitation QR code names (/download?i=CODE, which notes its visitor for CMD_GetIntroducer).
 * The sign of the SMS requests is made with a salt the app does not have (a placeholder), so it is
 * not checked.
 */
package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

class AccountRoutes {

	/** 请求有误（手机号、验证码、密码、资料） */
	static final int FAILED = 1;

	private static final Pattern PHONE = Pattern.compile("1[0-9]{10}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };

	private final StubServer s;

	private AccountRoutes(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) throws Exception {
		AccountRoutes r = new AccountRoutes(s);
		if (!s.data.has("advises")) {
			s.data.put("advises", new JSONArray());
		}
		s.route("CMD_SendSecurityCodeForRegister", r::sendCodeForRegister);
		s.route("CMD_Register", r::register);
		s.route("CMD_SendSecurityCodeForResetPassword", r::sendCodeForReset);
		s.route("CMD_ResetPassword", r::resetPassword);
		s.route("CMD_ModifyPassword", r::modifyPassword);
		s.route("CMD_SetVehicleAccountPayPassword", r::setPayPassword);
		s.route("CMD_ModifyAccount", r::modifyAccount);
		s.route("CMD_UploadUserIcon", r::uploadIcon);
		s.route("BL_UserAdvise", r::advise);
		s.page("/web/help", page("帮助", "登录后可在“我的”里查看订单、优惠券和钱包；忘记密码时可在登录页通过短信验证码重置。"));
		s.page("/web/about", page("关于我们", "本应用为您提供酒店、景点门票、日租车和商家优惠的预订服务。"));
		s.page("/web/agreement/user", page("用户协议", "注册即表示您同意遵守本平台的服务条款，并对账户下的操作负责。"));
		s.page("/download", r::downloadVisit);
	}

	/** /download?i=CODE: notes the visitor's User-Agent with the introducer code, which CMD_GetIntroducer answers to the app. */
	private String downloadVisit(java.util.Map<String, String> query) {
		if (!query.getOrDefault("i", "").isEmpty()) {
			try {
				s.data.getJSONObject("introducedDevices").put(query.get("User-Agent"), query.get("i"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return page("下载客户端", "扫码下载客户端，注册即可领取新人优惠券。");
	}

	static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>";
	}

	// ------------------------------------------------------------------ 注册

	private JSONObject sendCodeForRegister(Request req) throws Exception {
		String phone = phone(req);
		if (byPhone(phone) != null) {
			throw new Refusal(FAILED, "该手机号码已注册，请直接登录");
		}
		s.newSmsCode(phone);
		return StubServer.ok();
	}

	private JSONObject register(Request req) throws Exception {
		String phone = phone(req);
		if (byPhone(phone) != null) {
			throw new Refusal(FAILED, "该手机号码已注册，请直接登录");
		}
		checkCode(phone, req);
		String password = password(req, "password");
		JSONObject m = new JSONObject()
				.put("code", "VIP" + s.nextSerial())
				.put("phone", phone)
				.put("passwordMd5", password)
				.put("payPasswordMd5", "")
				.put("name", "")
				.put("email", "")
				.put("address", "")
				.put("icon", "")
				.put("points", 0)
				.put("balance", 0.0)
				.put("introducerCode", req.str("introducer"))
				.put("coupons", new JSONArray())
				.put("favorites", new JSONObject().put("merchants", new JSONArray()).put("products", new JSONArray()));
		s.data.getJSONArray("members").put(m);
		JSONObject intro = s.data.optJSONObject("introducer"); // 推荐人的客户（IntroducerRoutes 的 clients）
		if (intro != null) {
			intro.getJSONArray("clients").put(new JSONObject().put("memberCode", m.getString("code")).put("phone", phone).put("name", "")
					.put("introducer", req.str("introducer")).put("insertTime", req.str("introducer").isEmpty() ? "" : IntroducerRoutes.now()));
		}
		return StartRoutes.loginReply(s, m);
	}

	// ------------------------------------------------------------------ 找回密码

	private JSONObject sendCodeForReset(Request req) throws Exception {
		String phone = phone(req);
		if (byPhone(phone) == null) {
			throw new Refusal(FAILED, "该手机号码尚未注册");
		}
		s.newSmsCode(phone);
		return StubServer.ok();
	}

	private JSONObject resetPassword(Request req) throws Exception {
		String phone = phone(req);
		JSONObject m = byPhone(phone);
		if (m == null) {
			throw new Refusal(FAILED, "该手机号码尚未注册");
		}
		checkCode(phone, req);
		String password = password(req, "newpassword");
		if (req.integer(0, "isPay") == 1) {
			m.put("payPasswordMd5", password);
		} else {
			m.put("passwordMd5", password).put("defaultPassword", false);
		}
		return StubServer.ok();
	}

	// ------------------------------------------------------------------ 修改与设置密码

	private JSONObject modifyPassword(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		boolean pay = req.integer(0, "isPay") == 1;
		String key = pay ? "payPasswordMd5" : "passwordMd5";
		String old = req.str("orgpassword").trim();
		if (pay && m.optString(key).isEmpty()) {
			throw new Refusal(FAILED, "您还没有设置支付密码");
		}
		if ((pay || !m.optBoolean("defaultPassword")) && !old.equalsIgnoreCase(m.optString(key))) {
			throw new Refusal(FAILED, "原始密码错误");
		}
		m.put(key, password(req, "newpassword"));
		if (!pay) {
			m.put("defaultPassword", false);
		}
		return StubServer.ok();
	}

	private JSONObject setPayPassword(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		if (!m.optString("payPasswordMd5").isEmpty()) {
			throw new Refusal(FAILED, "您已设置过支付密码，请使用修改支付密码");
		}
		m.put("payPasswordMd5", password(req, "payPassword"));
		return StubServer.ok();
	}

	// ------------------------------------------------------------------ 资料与头像

	private JSONObject modifyAccount(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		String name = req.str("othername").trim();
		String email = req.str("email").trim();
		String address = req.str("address").trim();
		if (name.isEmpty()) {
			throw new Refusal(FAILED, "请输入昵称");
		}
		if (!EMAIL.matcher(email).matches()) {
			throw new Refusal(FAILED, "电子邮件格式不正确");
		}
		if (address.isEmpty()) {
			throw new Refusal(FAILED, "请输入地址");
		}
		m.put("name", name).put("email", email).put("address", address);
		return StubServer.ok()
				.put("loginid", m.getString("phone"))
				.put("session", req.session())
				.put("member", m.getString("code"))
				.put("othername", name)
				.put("email", email)
				.put("phone", m.getString("phone"))
				.put("address", address)
				.put("jifen", String.valueOf(m.optInt("points")));
	}

	private JSONObject uploadIcon(Request req) throws Exception {
		JSONObject m = StartRoutes.member(s, req);
		byte[] png;
		try {
			png = Base64.getMimeDecoder().decode(req.str("icondata"));
		} catch (IllegalArgumentException e) {
			png = new byte[0];
		}
		if (png.length <= PNG_SIGNATURE.length
				|| !Arrays.equals(Arrays.copyOf(png, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
			throw new Refusal(FAILED, "头像图片无效");
		}
		String path = "/icon/" + m.getString("code") + "-" + s.nextSerial() + ".png";
		s.file(path, png);
		m.put("icon", path);
		return StubServer.ok().put("iconurl", StartRoutes.url(s, path));
	}

	// ------------------------------------------------------------------ 意见反馈

	private JSONObject advise(Request req) throws Exception {
		String content = req.str("content").trim();
		if (content.isEmpty()) {
			throw new Refusal(FAILED, "请填写您的意见或建议");
		}
		String member = "";
		if (!req.str("membercode").isEmpty()) {
			member = StartRoutes.member(s, req).getString("code");
		}
		s.data.getJSONArray("advises").put(new JSONObject()
				.put("member", member)
				.put("othername", req.str("othername"))
				.put("phone", req.str("phone").trim())
				.put("content", content));
		return StubServer.ok().put("ret", "OK");
	}

	// ------------------------------------------------------------------ 工具

	private String phone(Request req) throws Refusal {
		String phone = req.str("phonenumber").trim();
		if (!PHONE.matcher(phone).matches()) {
			throw new Refusal(FAILED, "请输入正确的11位手机号码");
		}
		return phone;
	}

	private void checkCode(String phone, Request req) throws Refusal {
		if (!s.checkSmsCode(phone, req.str("securitycode").trim())) {
			throw new Refusal(FAILED, "验证码错误，请确认后重试");
		}
	}

	/** A new password as the app sends it (MD5, 32 hex digits). */
	private static String password(Request req, String key) throws Refusal {
		String password = req.str(key).trim().toLowerCase();
		if (!password.matches("[0-9a-f]{32}")) {
			throw new Refusal(FAILED, "请输入新密码");
		}
		return password;
	}

	private JSONObject byPhone(String phone) throws JSONException {
		return StartRoutes.find(s.data.optJSONArray("members"), "phone", phone);
	}
}
