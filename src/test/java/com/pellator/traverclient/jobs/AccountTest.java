/*
 * Drives the account, member centre and settings screens in Robolectric against the stub server,
 * then checks both what the screens show and what the server recorded in its JSON data. Screens
 * are opened either directly with a plain Intent or, through openNext, with the Intent the app
 * itself queued. Every opened screen goes into controllers so it is destroyed after each test.
 * Asynchronous work is awaited with waitUntil on a visible effect, such as a toast, the screen
 * finishing, a new dialog or a server field changing. Checks that need no server call assert the
 * toast at once.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellator.stub.StubServer;
import com.pellator.traverclient.AdviseActivity;
import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.FindPasswordActivity;
import com.pellator.traverclient.FindPayPasswordActivity;
import com.pellator.traverclient.InvitationActivity;
import com.pellator.traverclient.LoginActivity;
import com.pellator.traverclient.ModifyPasswordActivity;
import com.pellator.traverclient.MoreActivity;
import com.pellator.traverclient.MyAccountActivity;
import com.pellator.traverclient.PasswordListActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.RegisterActivity;
import com.pellator.traverclient.SetPayPasswordActivity;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.UrlSettingsActivity;
import com.pellator.traverclient.WalletBalanceActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** 账户、会员中心与设置：登录、注册、找回和修改密码、支付密码、个人资料、头像、更多、服务器地址、意见反馈、邀请好友。 */
public class AccountTest extends AppTest {

	/**
	 * A phone number that is not among the seed members; its member entry stays null until a
	 * registration succeeds.
	 */
	private static final String NEW_PHONE = "13912345678";

	/**
	 * Every controller built by open, kept so destroyScreens can destroy each screen at the end of
	 * the test.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	/** 最近一次按应用的 Intent 打开的界面所用的 Intent（回传结果时要用）。 */
	private Intent lastIntent;

	/**
	 * 应用的上下文平时由 MainActivity（JJHUtil.init）记下；这里从本测试的应用记下。没有人登录，
	 * 图片缓存也像新进程一样按本测试的应用重建。
	 */
	/** 有倒计时的界面要销毁，计时器才停。 */
	@After
	public void destroyScreens() {
		// Destroys screens in the order they were opened. A RuntimeException from one controller
		// is swallowed so the rest still get destroyed.
		for (ActivityController<?> c : controllers) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// 已销毁
			}
		}
	}

	/**
	 * setup drives the activity through create, start and resume, so its views are laid out and
	 * its start-up requests are already sent when it returns.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		return c.setup().get();
	}

	/** 等应用请求打开下一个界面，再按它的 Intent 打开。 */
	private <T extends Activity> T openNext(Class<T> cls) throws Exception {
		// peek leaves the queued Intent in place while polling. getNextStartedActivity then
		// removes it, so a later openNext waits for a new start.
		waitUntil("打开 " + cls.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		lastIntent = shadowOf(app).getNextStartedActivity();
		// Fails when the app started a different screen than the test expects.
		assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
		// lastIntent is kept so a test can later hand the opened screen's result back to the
		// screen that started it.
		return open(cls, lastIntent);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitToast(final String text) throws Exception {
		// Only the latest toast counts, so an earlier toast with the same text does not satisfy
		// the wait unless nothing newer came after it.
		waitUntil("提示“" + text + "”", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Linear scan of the server's members array. Returns null when no member has this phone, which
	 * tests use to prove that no account was created.
	 */
	private JSONObject member(String phone) throws Exception {
		JSONArray members = server.data.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (phone.equals(members.getJSONObject(i).getString("phone"))) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	/** 在界面上取短信验证码：点“获取验证码”，再读服务器发给这个手机的码。 */
	private String smsCode(Activity a, String phone) throws Exception {
		// Clicking the button makes the app request a code. The server keeps it per phone, so the
		// loop waits until one exists for this number.
		a.findViewById(R.id.text_get_verifycode).performClick();
		waitUntil("验证码", () -> server.smsCode(phone) != null);
		return server.smsCode(phone);
	}

	/** 应用启动时读的初始化信息（客服电话、分享文字）。 */
	private void loadInit() throws Exception {
		LoadServerDataAPI.loadInitInfo(app, null, false);
		// Done once the service phone number from the init data is non-empty; later checks depend
		// on that number and the share text.
		waitUntil("初始化", () -> !InitData.getServiceTel().isEmpty());
	}

	private static String dialogText(Dialog d) {
		// Joins every text in the dialog's view tree with spaces, so a message can be found with
		// contains.
		return String.join(" ", texts(d.getWindow().getDecorView()));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the input start, so next returns the whole body as
			// one token. An empty body makes next throw.
			return sc.useDelimiter("\\A").next();
		}
	}

	// ------------------------------------------------------------------ 登录

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_txt_loginid, PHONE);
		// Submit stays disabled until both fields are filled.
		assertFalse("没填密码不能登录", login.findViewById(R.id.login_button_submit).isEnabled());
		type(login, R.id.login_txt_password, PASSWORD);
		login.findViewById(R.id.login_button_submit).performClick();
		waitUntil("登录", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("VIP0001", InitData.getMemberInfo(app).getMemberCode());
		assertEquals("VIP0001", server.data.getJSONObject("sessions").getString(InitData.getSession()));
	}

	@Test
	public void logInRefusesShortPhoneAndWrongPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		// Ten digits, one short of a mobile number. The toast is asserted without waiting because
		// the length is checked before any request.
		type(login, R.id.login_txt_loginid, "1380000000");
		type(login, R.id.login_txt_password, PASSWORD);
		login.findViewById(R.id.login_button_submit).performClick();
		assertEquals("手机号码长度不对", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_txt_loginid, PHONE);
		type(login, R.id.login_txt_password, "111111");
		login.findViewById(R.id.login_button_submit).performClick();
		// The wrong password is only rejected by the server, so this toast comes asynchronously.
		waitToast("手机号码或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(InitData.isLogined());
	}

	// ------------------------------------------------------------------ 注册

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_txt_loginid, NEW_PHONE);
		login.findViewById(R.id.user_register_text).performClick();
		RegisterActivity register = openNext(RegisterActivity.class);
		// The phone typed on the login page is carried over into the register form.
		assertEquals(NEW_PHONE, text(register, R.id.edittext_register_phonenumber));

		type(register, R.id.edittext_verify_code, smsCode(register, NEW_PHONE));
		type(register, R.id.edittext_register_usercode, "abc123");
		register.findViewById(R.id.button_register_submit).performClick();
		waitUntil("注册并登录", register::isFinishing);
		assertEquals("恭喜您，注册成功了！", ShadowToast.getTextOfLatestToast());

		JSONObject m = member(NEW_PHONE);
		// The server stores the MD5 of the password, so the expected value is hashed the same way.
		assertEquals(MD5Util.getMD5Code("abc123"), m.getString("passwordMd5"));
		assertEquals(m.getString("code"), InitData.getMemberInfo(app).getMemberCode());
		assertEquals(m.getString("code"), server.data.getJSONObject("sessions").getString(InitData.getSession()));
		// 登录页收到注册成功，也一起关闭
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Hands the register screen's result to the login screen through the Intent that started
		// it, as Android would on return. The login screen then finishes too.
		shadowOf(login).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsCodesAreRefusedForTheWrongPhoneOrCode() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(register, R.id.edittext_register_phonenumber, PHONE);
		// PHONE belongs to a seed member, so asking for a register code is refused.
		register.findViewById(R.id.text_get_verifycode).performClick();
		waitToast("该手机号码已注册，请直接登录");

		// 换了手机号却没有重新获取验证码
		type(register, R.id.edittext_register_phonenumber, NEW_PHONE);
		type(register, R.id.edittext_verify_code, "123456");
		type(register, R.id.edittext_register_usercode, "abc123");
		register.findViewById(R.id.button_register_submit).performClick();
		// No code was requested for the new number, so submit is refused locally and the toast
		// appears at once.
		assertEquals(register.getString(R.string.please_get_verify_code), ShadowToast.getTextOfLatestToast());

		String code = smsCode(register, NEW_PHONE);
		// Picks a code that is sure to differ from the real one: if the server sent 111111 the
		// test types 222222, otherwise 111111.
		type(register, R.id.edittext_verify_code, code.equals("111111") ? "222222" : "111111");
		register.findViewById(R.id.button_register_submit).performClick();
		waitToast("验证码错误，请确认后重试");
		assertNull(member(NEW_PHONE));

		FindPasswordActivity find = open(FindPasswordActivity.class, new Intent(app, FindPasswordActivity.class));
		type(find, R.id.edittext_user_phonenumber, "13700000000");
		find.findViewById(R.id.text_get_verifycode).performClick();
		waitToast("该手机号码尚未注册");
		// The server issues no code for an unregistered phone.
		assertNull(server.smsCode("13700000000"));
	}

	// ------------------------------------------------------------------ 找回密码

	@Test
	public void resetForgottenPasswordBySmsThenLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_txt_loginid, PHONE);
		login.findViewById(R.id.find_code_text).performClick();
		FindPasswordActivity find = openNext(FindPasswordActivity.class);
		assertEquals(PHONE, text(find, R.id.edittext_user_phonenumber));

		type(find, R.id.edittext_verifycode, smsCode(find, PHONE));
		type(find, R.id.edittext_new_password, "newpass1");
		find.findViewById(R.id.button_find_password).performClick();
		waitUntil("重置并登录", find::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5Code("newpass1"), member(PHONE).getString("passwordMd5"));
		assertTrue(InitData.isLogined());
		// The app keeps the MD5 of the new password as the member's password after logging in.
		assertEquals(MD5Util.getMD5Code("newpass1"), InitData.getMemberInfo(app).getPassword());
	}

	@Test
	public void resetForgottenPayPasswordBySms() throws Exception {
		logIn();
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.more_lay_setting_password).performClick();
		PasswordListActivity list = openNext(PasswordListActivity.class);
		View forget = list.findViewById(R.id.forget_pay_password);
		// The forgot-pay-password entry becomes visible only after the screen's asynchronous load,
		// so it is awaited before the click.
		waitUntil("忘记支付密码", () -> forget.getVisibility() == View.VISIBLE);
		forget.performClick();
		FindPayPasswordActivity find = openNext(FindPayPasswordActivity.class);

		type(find, R.id.edittext_user_phonenumber, PHONE);
		type(find, R.id.edittext_verifycode, smsCode(find, PHONE));
		type(find, R.id.edittext_new_password, "888888");
		find.findViewById(R.id.button_find_password).performClick();
		waitUntil("重置支付密码", find::isFinishing);
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5Code("888888"), member(PHONE).getString("payPasswordMd5"));
		// Resetting the pay password leaves the login password as it was.
		assertEquals(MD5Util.getMD5Code(PASSWORD), member(PHONE).getString("passwordMd5"));
	}

	// ------------------------------------------------------------------ 修改与设置密码

	@Test
	public void changeLoginAndPayPassword() throws Exception {
		logIn();
		PasswordListActivity list = open(PasswordListActivity.class, new Intent(app, PasswordListActivity.class));
		list.findViewById(R.id.setting_password).performClick();
		ModifyPasswordActivity modify = openNext(ModifyPasswordActivity.class);
		type(modify, R.id.password_orginal_pswd, PASSWORD);
		type(modify, R.id.password_orginal_new_pswd_1, "newpass1");
		type(modify, R.id.password_orginal_new_pswd_2, "newpass1");
		modify.findViewById(R.id.password_button_submit).performClick();
		waitUntil("修改登录密码", modify::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5Code("newpass1"), member(PHONE).getString("passwordMd5"));

		// The pay-password row shows only once the list screen has loaded, so the wait is needed
		// before clicking it.
		View pay = list.findViewById(R.id.setting_pay_password);
		waitUntil("修改支付密码", () -> pay.getVisibility() == View.VISIBLE);
		pay.performClick();
		ModifyPasswordActivity modifyPay = openNext(ModifyPasswordActivity.class);
		// 654321 is the seed member's pay password, the same value checked in
		// setPayPasswordRefusesMismatchOrAnExistingOne.
		type(modifyPay, R.id.password_orginal_pswd, "654321");
		type(modifyPay, R.id.password_orginal_new_pswd_1, "112233");
		type(modifyPay, R.id.password_orginal_new_pswd_2, "112233");
		modifyPay.findViewById(R.id.password_button_submit).performClick();
		waitUntil("修改支付密码", modifyPay::isFinishing);
		assertEquals("修改支付密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5Code("112233"), member(PHONE).getString("payPasswordMd5"));
	}

	@Test
	public void changePasswordRefusesWrongOriginalOrMismatch() throws Exception {
		logIn();
		ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, new Intent(app, ModifyPasswordActivity.class));
		type(modify, R.id.password_orginal_pswd, "000000");
		type(modify, R.id.password_orginal_new_pswd_1, "newpass1");
		type(modify, R.id.password_orginal_new_pswd_2, "newpass2");
		modify.findViewById(R.id.password_button_submit).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.password_orginal_new_pswd_2, "newpass1");
		modify.findViewById(R.id.password_button_submit).performClick();
		waitToast("原始密码错误");
		assertFalse(modify.isFinishing());
		assertEquals(MD5Util.getMD5Code(PASSWORD), member(PHONE).getString("passwordMd5"));
	}

	@Test
	public void setPayPasswordFromTheWallet() throws Exception {
		// Emptying the seed member's pay password on the server before logging in makes the
		// wallet's recharge button lead to the set-pay-password screen.
		member(PHONE).put("payPasswordMd5", "");
		logIn();
		WalletBalanceActivity wallet = open(WalletBalanceActivity.class, new Intent(app, WalletBalanceActivity.class));
		wallet.findViewById(R.id.btn_go_recharge).performClick();
		SetPayPasswordActivity set = openNext(SetPayPasswordActivity.class);
		type(set, R.id.password_orginal_new_pswd_1, "246810");
		type(set, R.id.password_orginal_new_pswd_2, "246810");
		set.findViewById(R.id.password_button_submit).performClick();
		waitUntil("设置支付密码", set::isFinishing);
		assertEquals("设置支付密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.getMD5Code("246810"), member(PHONE).getString("payPasswordMd5"));
	}

	@Test
	public void setPayPasswordRefusesMismatchOrAnExistingOne() throws Exception {
		logIn();
		SetPayPasswordActivity set = open(SetPayPasswordActivity.class, new Intent(app, SetPayPasswordActivity.class));
		type(set, R.id.password_orginal_new_pswd_1, "246810");
		type(set, R.id.password_orginal_new_pswd_2, "246811");
		set.findViewById(R.id.password_button_submit).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		type(set, R.id.password_orginal_new_pswd_2, "246810");
		set.findViewById(R.id.password_button_submit).performClick();
		// The seed member already has a pay password, so the server refuses to set another and
		// keeps the old hash.
		waitToast("您已设置过支付密码，请使用修改支付密码");
		assertFalse(set.isFinishing());
		assertEquals(MD5Util.getMD5Code("654321"), member(PHONE).getString("payPasswordMd5"));
	}

	// ------------------------------------------------------------------ 个人资料与会员中心

	@Test
	public void editProfileThenLogOut() throws Exception {
		logIn();
		TabMineActivity mine = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.mine_lay_user_info).performClick();
		MyAccountActivity account = openNext(MyAccountActivity.class);
		// The profile screen is filled from the member data passed in its Intent.
		assertEquals("椰城旅人", text(account, R.id.account_txt_nickname));
		assertEquals("海口市龙华区滨海大道88号", text(account, R.id.account_txt_address));
		// Submit stays disabled while the email field is empty.
		assertFalse("没填邮箱不能提交", account.findViewById(R.id.account_button_submit).isEnabled());

		type(account, R.id.account_txt_nickname, "海岛旅人");
		type(account, R.id.account_txt_email, "lvren@example.com");
		// The latest dialog is remembered so the wait can spot the new one shown after the server
		// replies.
		Dialog before = ShadowDialog.getLatestDialog();
		account.findViewById(R.id.account_button_submit).performClick();
		waitUntil("修改资料", () -> ShadowDialog.getLatestDialog() != before);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("用户信息已更新"));
		assertEquals("海岛旅人", member(PHONE).getString("name"));
		assertEquals("lvren@example.com", member(PHONE).getString("email"));
		assertEquals("海岛旅人", InitData.getMemberInfo(app).getOtherName());
		// The result Intent's OPERATE extra tells the caller what happened: MODIFY after a save,
		// LOGOUT after logging out.
		assertEquals("MODIFY", shadowOf(account).getResultIntent().getStringExtra("OPERATE"));

		mine.findViewById(R.id.mine_lay_user_info).performClick();
		MyAccountActivity again = openNext(MyAccountActivity.class);
		again.findViewById(R.id.account_button_logout).performClick();
		assertTrue(again.isFinishing());
		assertEquals("LOGOUT", shadowOf(again).getResultIntent().getStringExtra("OPERATE"));
		assertFalse(InitData.isLogined());
		TabMineActivity after = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		assertEquals(View.VISIBLE, after.findViewById(R.id.mine_lay_user_login).getVisibility());
	}

	@Test
	public void profileRefusesABadEmail() throws Exception {
		logIn();
		// Builds the profile Intent by hand with an empty email, so the screen opens without going
		// through the member hub.
		Intent intent = new Intent(app, MyAccountActivity.class).putExtra("membercode", "VIP0001").putExtra("phone", PHONE)
				.putExtra("othername", "椰城旅人").putExtra("email", "").putExtra("address", "海口");
		MyAccountActivity account = open(MyAccountActivity.class, intent);
		type(account, R.id.account_txt_email, "lvren");
		Dialog before = ShadowDialog.getLatestDialog();
		account.findViewById(R.id.account_button_submit).performClick();
		waitUntil("错误提示", () -> ShadowDialog.getLatestDialog() != before);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("电子邮件格式不正确"));
		// The bad address is refused before reaching the server, whose email stays empty.
		assertEquals("", member(PHONE).getString("email"));
		assertFalse(account.isFinishing());
	}

	@Test
	public void memberHubShowsCountsAndEntries() throws Exception {
		TabMineActivity guest = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.mine_lay_user_login).getVisibility());
		guest.findViewById(R.id.mine_button_login).performClick();
		// getNextStartedActivity also removes the login Intent from the queue before the test logs
		// in.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		logIn();
		TabMineActivity mine = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		// The wallet amount appears only after member data loads, so 200元 marks that all the
		// counts below are filled in.
		waitUntil("会员中心", () -> text(mine, R.id.txt_wallet_amount).equals("200元"));
		assertEquals("椰城旅人", text(mine, R.id.mine_txt_user));
		assertEquals("120", text(mine, R.id.mine_txt_jifen));
		assertEquals("1", text(mine, R.id.txt_coupon_count));
		assertEquals("1", text(mine, R.id.txt_voucher_count));
		assertEquals("1", text(mine, R.id.mine_txt_favorite_count));
		assertEquals("查看全部订单", text(mine, R.id.mine_txt_subscribe_count));

		mine.findViewById(R.id.mine_lay_coupons).performClick();
		Intent coupons = shadowOf(app).getNextStartedActivity();
		// The coupon entry opens a screen whose Intent carries the command CMD_MemberCoupons.
		assertEquals("CMD_MemberCoupons", coupons.getStringExtra("command_1"));
		mine.findViewById(R.id.mine_setting).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** 相册或相机给回图片，裁剪程序把裁好的图写到应用给的文件里，应用再上传。 */
	@Test
	public void changeAvatarFromGalleryAndCamera() throws Exception {
		logIn();
		TabMineActivity mine = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		ShadowActivity shadow = shadowOf(mine);

		// 相册
		mine.findViewById(R.id.mine_icon_user).performClick();
		// Item 0 of the avatar dialog is the gallery and item 1 is the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = picture(new File(app.getCacheDir(), "gallery.jpg"), 300, Color.BLUE);
		// Answers the gallery pick with a file Uri for a 300x300 blue JPEG.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(shadow, Uri.fromFile(picked));
		// null as the old path accepts any first uploaded icon.
		String first = waitForIcon(null);

		// 相机
		mine.findViewById(R.id.mine_icon_user).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera Intent names the file to write to. The test writes the photo there and
		// returns RESULT_OK with no data, and the app reads the picture from that file.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(photo.getPath()), 400, Color.RED);
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		crop(shadow, photo);
		// The second upload must give a path other than the first one.
		String second = waitForIcon(first);

		Bitmap served = BitmapFactory.decodeStream(new URL(iconUrl(second)).openStream());
		// The served icon is 120 pixels wide, the crop size the app asked for.
		assertEquals(120, served.getWidth());
		assertEquals(iconUrl(second), InitData.getMemberInfo(app).getIconUrl());
	}

	private String iconUrl(String path) {
		return server.address() + path;
	}

	/**
	 * Writes a square JPEG of one colour, size pixels per side, and returns the same file.
	 */
	private static File picture(File file, int size, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** 裁剪程序：按应用的要求裁成 120x120，写到 output。 */
	private void crop(ShadowActivity shadow, Uri source) throws Exception {
		Intent crop = shadow.getNextStartedActivity();
		// The crop Intent must point at the picture just picked or taken.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(source, crop.getData());
		Uri output = crop.getParcelableExtra("output");
		Bitmap in = BitmapFactory.decodeFile(source.getPath());
		// The size comes from the outputX and outputY extras. A missing extra gives 0, and
		// createScaledBitmap throws on a zero size.
		Bitmap out = Bitmap.createScaledBitmap(in, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		try (FileOutputStream os = new FileOutputStream(output.getPath())) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The cropped bitmap is written to the output file and also returned in the data extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", out));
	}

	private String waitForIcon(String old) throws Exception {
		waitUntil("上传头像", () -> {
			String icon = member(PHONE).getString("icon");
			// Waits until the server holds an /icon/ path that differs from old and the app's
			// member icon URL is that path on the server's address.
			return icon.startsWith("/icon/") && !icon.equals(old)
					&& iconUrl(icon).equals(InitData.getMemberInfo(app).getIconUrl());
		});
		return member(PHONE).getString("icon");
	}

	// ------------------------------------------------------------------ 更多

	@Test
	public void settingsHubPagesCacheServiceUpdateAndLogOut() throws Exception {
		// The init data holds the service phone checked further down.
		loadInit();
		logIn();
		// Fills the picture cache with one file of 50,000 bytes, which the screen shows as 50K, so
		// clearing it can be seen dropping to 0K.
		File cache = new File(app.getCacheDir(), "finalbitmap");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cached-picture"))) {
			out.write(new byte[50 * 1000]);
		}
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		// 种子会员可用大宗价：更多里有它的开关
		View wholesale = more.findViewById(R.id.img_wholesale_price);
		// The wholesale-price switch sits in a row that is visible for the seed member.
		assertEquals(View.VISIBLE, ((View) wholesale.getParent()).getVisibility());
		wholesale.performClick();
		assertTrue(InitData.getIsWholesalePrice());
		assertEquals("50K", text(more, R.id.more_txt_cache_size));
		more.findViewById(R.id.more_lay_clear_cache).performClick();
		waitUntil("清除缓存", () -> text(more, R.id.more_txt_cache_size).equals("0K"));

		// rows and titles are paired by index: each row opens a web page whose title and h1 match
		// the title at the same position.
		int[] rows = { R.id.more_lay_help, R.id.more_lay_about, R.id.more_lay_agreement };
		String[] titles = { "帮助", "关于我们", "用户协议" };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			WebActivity web = openNext(WebActivity.class);
			assertTrue(shows(web, titles[i]));
			String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			// The page must come from the stub server's /web/ path, and fetching it directly
			// returns the matching heading.
			assertTrue(url.startsWith(server.address() + "/web/"));
			assertTrue(get(url).contains("<h1>" + titles[i] + "</h1>"));
		}

		assertEquals("4008800000", text(more, R.id.more_txt_service_tel));
		more.findViewById(R.id.more_lay_service_tel).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service row starts a dial Intent with the number from the init data and does not
		// place a call.
		assertEquals("tel:4008800000", dial.getDataString());

		more.findViewById(R.id.more_lay_check_update).performClick();
		waitToast("当前应用已经是最新版本");

		more.findViewById(R.id.account_button_log_out).performClick();
		assertTrue(more.isFinishing());
		assertFalse(InitData.isLogined());
	}

	@Test
	public void hiddenServerAddressSettingIsUsed() throws Exception {
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		// Five taps on the title start nothing; the sixth opens the hidden server address screen.
		for (int i = 0; i < 5; i++) {
			more.findViewById(R.id.base_txt_title).performClick();
		}
		assertNull(shadowOf(app).peekNextStartedActivity());
		more.findViewById(R.id.base_txt_title).performClick();
		UrlSettingsActivity settings = openNext(UrlSettingsActivity.class);
		assertEquals(server.address(), text(settings, R.id.edit_server_address));

		// A blank address is refused with a toast.
		type(settings, R.id.edit_server_address, " ");
		settings.findViewById(R.id.btn_save_server_address).performClick();
		assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());

		// A second stub server is started and the server field points at it before the first
		// stops, so requests can only succeed at the new address.
		StubServer other = new StubServer().start(0);
		StubServer first = server;
		server = other;
		first.stop();
		type(settings, R.id.edit_server_address, other.address());
		settings.findViewById(R.id.btn_save_server_address).performClick();
		assertEquals("服务器地址已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// The app builds its CGI URL from the saved address plus /cgi.
		assertEquals(other.address() + "/cgi", ConstantPool.getUrlCgi());
		logIn();
		// The new server, not the stopped one, records the session of this login.
		assertEquals("VIP0001", other.data.getJSONObject("sessions").getString(InitData.getSession()));
	}

	@Test
	public void sendFeedback() throws Exception {
		logIn();
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.more_lay_feedback).performClick();
		AdviseActivity advise = openNext(AdviseActivity.class);
		assertEquals(PHONE, text(advise, R.id.edit_advise_phone));
		advise.findViewById(R.id.base_button_send).performClick();
		// An empty message is refused locally before any request.
		assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());

		type(advise, R.id.edit_advise_content, "希望增加更多海边民宿");
		advise.findViewById(R.id.base_button_send).performClick();
		waitUntil("提交意见", advise::isFinishing);
		assertEquals("感谢您留下宝贵意见   (^o^)", ShadowToast.getTextOfLatestToast());
		// The first advise stored on the server holds the content, the member code and the phone
		// prefilled from the login.
		JSONObject sent = server.data.getJSONArray("advises").getJSONObject(0);
		assertEquals("希望增加更多海边民宿", sent.getString("content"));
		assertEquals("VIP0001", sent.getString("member"));
		assertEquals(PHONE, sent.getString("phone"));
	}

	@Test
	public void inviteFriendsWithQrCodeAndShare() throws Exception {
		loadInit();
		InvitationActivity guest = open(InvitationActivity.class, new Intent(app, InvitationActivity.class));
		guest.findViewById(R.id.invitation_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		logIn();
		TabMineActivity mine = open(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.more_lay_invitation).performClick();
		InvitationActivity invitation = openNext(InvitationActivity.class);
		// The QR image is read back from the ImageView's bitmap into ARGB pixels, which ZXing
		// binarizes and decodes to its text.
		Bitmap qr = ((BitmapDrawable) ((ImageView) invitation.findViewById(R.id.invitation_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// 种子会员是推荐人，邀请链接带上他的编码
		assertEquals(server.address() + "/download?i=VIP0001", link);
		// The invitation link works: fetching it returns the download page.
		assertTrue(get(link).contains("下载客户端"));

		Dialog before = ShadowDialog.getLatestDialog();
		invitation.findViewById(R.id.invitation_button).performClick();
		waitUntil("分享", () -> ShadowDialog.getLatestDialog() != before);
		// Once logged in, the same button opens the share dialog instead of the login screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
