/*
 * Drives the introducer screens end to end under Robolectric against the test server from AppTest,
 * then reads that server's JSON state in server.data to see what each action changed. Most tests
 * start from openAccount, which logs in, opens the account page from the mine tab and waits for
 * the bank card number. From there, menu picks a feature by position: as these tests use them, 0
 * is the bank account, 1 funds, 2 withdrawal history, 3 shared coupons and 4 clients. Server
 * replies arrive asynchronously, so each check that depends on one polls through waitUntil instead
 * of asserting at once. Activities started by a click are picked up with startNext, or with
 * getNextStartedActivity when the test needs the intent itself to hand a result back later.
 */
package com.pellator.traverclient.jobs;

import static com.pellator.traverclient.jobs.WalletTest.click;
import static com.pellator.traverclient.jobs.WalletTest.find;
import static com.pellator.traverclient.jobs.WalletTest.listView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.ChooseExtractCouponActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonListCopyActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.EditAccountInfoActivity;
import com.pellator.traverclient.ExtractCouponListActivity;
import com.pellator.traverclient.IntroducerAccountInfoActivity;
import com.pellator.traverclient.IntroducerAuthorizeActivity;
import com.pellator.traverclient.IntroducerBaseListActivity;
import com.pellator.traverclient.IntroducerClientListActivity;
import com.pellator.traverclient.IntroducerEmployeeListActivity;
import com.pellator.traverclient.MainActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.RegisterActivity;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.widget.IosChooseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/** 推荐人：账户（提现、转入余额、资金和提现记录）、收款账户、分享红包、客户、二级推荐人、合伙人和授权。 */
public class IntroducerTest extends AppTest {

	/**
	 * Runs before each test so JJHUtil holds a set-up activity context before any screen under
	 * test is created.
	 */
	@Before
	public void appContext() {
		JJHUtil.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Introducer section of the server's data; the helpers and assertions below read counts and
	 * fields from it after each action.
	 */
	private JSONObject data() throws Exception {
		return server.data.getJSONObject("introducer");
	}

	/**
	 * Account record of introducer VIP0001, whose records the tests check; editPayoutBankAccount
	 * reads BankCardId here to confirm the server stored the new number.
	 */
	private JSONObject account() throws Exception {
		return data().getJSONObject("introducers").getJSONObject("VIP0001").getJSONObject("account");
	}

	/** 从“我的”进入推荐人账户，等账户读出。 */
	private IntroducerAccountInfoActivity openAccount() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		// Fails early if the introducer entry on the mine tab is hidden, before the click below
		// would silently do nothing.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_lay_introducer_out).getVisibility());
		mine.findViewById(R.id.mine_lay_introducer).performClick();
		final IntroducerAccountInfoActivity account = startNext(IntroducerAccountInfoActivity.class);
		// The card number appearing is the sign that the account reply has been applied to the
		// page.
		waitUntil("推荐人账户", new Callable<Boolean>() {
			public Boolean call() {
				return shows(account, "6222020000001234");
			}
		});
		return account;
	}

	/** 账户页右上角的菜单项。 */
	private void menu(Activity a, int position) {
		// The title-bar button opens the popup menu. populateItems makes the shadow ListView build
		// its rows, so performItemClick can click the row at position.
		a.findViewById(R.id.base_button_send).performClick();
		ListView list = (ListView) a.findViewById(R.id.list_menu);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** 提现或兑换的输入框：输入金额后点确定。 */
	private void amountDialog(Activity a, int button, String amount) {
		a.findViewById(button).performClick();
		// The dialog opened by the button is taken as the latest dialog. Withdrawal and exchange
		// share the same amount field and confirm button ids.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_withdraw_amount)).setText(amount);
		dialog.findViewById(R.id.btn_withdraw).performClick();
	}

	/**
	 * Text of a TextView as a String, used below for substring checks on amounts.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountWithdrawAndMoveToWallet() throws Exception {
		final IntroducerAccountInfoActivity account = openAccount();
		// The seeded available amount is 800. Later steps expect 800 - 150 = 650 after the
		// withdrawal and 650 - 50 = 600 after the exchange.
		assertTrue(text(account, R.id.txt_account_useable_amount).contains("800"));

		// 少于最低提现金额：不提交
		amountDialog(account, R.id.btn_withdraw, "50");
		// Asserted right after the click with no wait, so the 100 minimum must be enforced on the
		// page itself.
		assertEquals("提现金额不能少于100元", ShadowToast.getTextOfLatestToast());
		// Dismissed so the next amountDialog call works on its own new dialog as the latest one.
		ShadowDialog.getLatestDialog().dismiss();

		amountDialog(account, R.id.btn_withdraw, "150");
		waitUntil("提现", new Callable<Boolean>() {
			public Boolean call() {
				return text(account, R.id.txt_account_useable_amount).contains("650");
			}
		});
		// After the withdrawal the latest dialog is the success message, found by its text in the
		// dialog's decor view.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现成功"));
		// 一天只能提现一次
		assertFalse(account.findViewById(R.id.btn_withdraw).isEnabled());
		assertEquals(View.VISIBLE, account.findViewById(R.id.txt_withdraw_desc).getVisibility());
		assertEquals(2, data().getJSONArray("extracts").length());

		// 转入钱包余额：超出可用金额不提交
		amountDialog(account, R.id.btn_exchange, "700");
		// 700 is more than the 650 left after the withdrawal, so the page refuses it with the
		// not-enough string.
		assertEquals(account.getString(R.string.exchange_amount_not_enough), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		amountDialog(account, R.id.btn_exchange, "50");
		waitUntil("转入余额", new Callable<Boolean>() {
			public Boolean call() {
				return text(account, R.id.txt_account_useable_amount).contains("600");
			}
		});
		// The exchanged 50 lands in the first member's wallet, checked on the server as 250 with a
		// 0.001 tolerance for the double.
		assertEquals(250, server.data.getJSONArray("members").getJSONObject(0).getDouble("balance"), 0.001);
	}

	@Test
	public void fundsAndWithdrawalHistory() throws Exception {
		IntroducerAccountInfoActivity account = openAccount();
		// Position 1 of the account menu opens the funds detail as a tabbed screen.
		menu(account, 1);
		final CommonTabViewActivity funds = startNext(CommonTabViewActivity.class);
		waitUntil("资金明细", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(funds, "二级推荐人提成");
			}
		});
		// The message argument dumps every text on the screen, so a failed total check shows what
		// was displayed instead.
		assertTrue(texts(funds.getWindow().getDecorView()).toString(), shows(funds, "总金额：343.7元"));
		// 上个月之前的客户消费提成不在本月里
		assertFalse(listShows(funds, "客户消费提成"));

		// Position 2 opens the withdrawal history, where the seeded 200 record is awaited.
		menu(account, 2);
		final CommonListActivity history = startNext(CommonListActivity.class);
		waitUntil("提现记录", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(history, "200");
			}
		});
	}

	@Test
	public void editPayoutBankAccount() throws Exception {
		final IntroducerAccountInfoActivity account = openAccount();
		menu(account, 0);
		// Position 0 queues the bank-account editor. Its intent is taken from the queue and
		// started by hand so the same intent can be passed to receiveResult at the end.
		Intent edit = shadowOf(app).getNextStartedActivity();
		final EditAccountInfoActivity editor = start(EditAccountInfoActivity.class, edit);
		EditText number = (EditText) editor.findViewById(R.id.edit_bank_account_number);
		number.setText("");
		editor.findViewById(R.id.btn_submit).performClick();
		// An empty account number makes submit show the number hint as a toast.
		assertEquals(editor.getString(R.string.hint_bank_account_number), ShadowToast.getTextOfLatestToast());

		number.setText("6217000000005678");
		// 开户地区：等服务器给的省市读到（界面上没有读完的标志，看页面记下的省市表），选第一个
		waitUntil("省市", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The area list sits in a private field and is read by reflection, so renaming
				// mBankAreaList in the activity breaks this wait.
				java.lang.reflect.Field f = EditAccountInfoActivity.class.getDeclaredField("mBankAreaList");
				f.setAccessible(true);
				return !((java.util.List<?>) f.get(editor)).isEmpty();
			}
		});
		editor.findViewById(R.id.edit_bank_area).performClick();
		// Confirming without scrolling keeps the picker's initial choice, asserted next as the
		// first province and city.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_positive).performClick();
		assertEquals("海南省 海口市", ((EditText) editor.findViewById(R.id.edit_bank_area)).getText().toString());
		editor.findViewById(R.id.btn_submit).performClick();
		waitUntil("修改", new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true once the editor has closed itself after the server
				// accepted the change.
				return editor.isFinishing();
			}
		});
		assertEquals("6217000000005678", account().getString("BankCardId"));
		// Robolectric does not deliver activity results by itself, so the editor's result code and
		// intent are handed to the account page, which then shows the new number.
		shadowOf(account).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("6217000000005678", text(account, R.id.txt_bank_account_number));
	}

	@Test
	public void shareCouponsPickDeleteAndShare() throws Exception {
		IntroducerAccountInfoActivity account = openAccount();
		// Position 3 opens the list of coupons this introducer shares.
		menu(account, 3);
		final ExtractCouponListActivity mine = startNext(ExtractCouponListActivity.class);
		waitUntil("分享的红包", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(mine, "推荐人专享10元红包");
			}
		});
		// The title-bar button on the coupon list starts the chooser, with allowCount carrying the
		// number of share slots left.
		mine.findViewById(R.id.base_button_send).performClick();
		Intent choose = shadowOf(app).getNextStartedActivity();
		assertEquals(2, choose.getIntExtra("allowCount", 0)); // 可分享 3 个，已有 1 个
		final ChooseExtractCouponActivity chooser = start(ChooseExtractCouponActivity.class, choose);
		waitUntil("可选的红包", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(chooser, "亚龙湾酒店30元红包");
			}
		});
		// 只列当前城市的红包
		assertFalse(listShows(chooser, "海鲜20元分享红包"));
		// Selects the chooser row by its text; click comes from WalletTest.
		click(chooser.getWindow().getDecorView(), "亚龙湾酒店30元红包");
		chooser.findViewById(R.id.btn_choose_extract_coupon).performClick();
		waitUntil("添加", new Callable<Boolean>() {
			public Boolean call() {
				return "提取成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONArray shared = data().getJSONObject("introducers").getJSONObject("VIP0001").getJSONArray("shareCoupons");
		// The added SC04 follows the seeded SC01 in the server's list.
		assertEquals("[\"SC01\",\"SC04\"]", shared.toString());

		// Reports RESULT_OK to the coupon list by hand, as the chooser's result is not delivered
		// automatically; the list then shows both coupons.
		shadowOf(mine).receiveResult(choose, Activity.RESULT_OK, null);
		waitUntil("两个红包", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(mine, "亚龙湾酒店30元红包") && listShows(mine, "推荐人专享10元红包");
			}
		});
		// 移除第一个
		ListView list = listView(mine.getWindow().getDecorView());
		// The child index skips header views, so this is the first coupon row.
		View row = list.getChildAt(list.getHeaderViewsCount());
		row.findViewById(R.id.coupon_extract_coupon_delete).performClick();
		// Removal needs confirming in a message dialog before it reaches the server, where the
		// shared list drops back to one code.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_ok).performClick();
		waitUntil("移除", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return data().getJSONObject("introducers").getJSONObject("VIP0001").getJSONArray("shareCoupons").length() == 1;
			}
		});

		// 生成二维码：内容是服务器上列出所分享红包的页面
		mine.findViewById(R.id.btn_generate_qr).performClick();
		waitUntil("二维码", new Callable<Boolean>() {
			public Boolean call() {
				// The QR result appears in an IosChooseDialog; only the dialog type is checked.
				return ShadowDialog.getLatestDialog() instanceof IosChooseDialog;
			}
		});
	}

	@Test
	public void clientsListSearchBindAndOrders() throws Exception {
		IntroducerAccountInfoActivity account = openAccount();
		// Position 4 opens the client list, where clients are identified by masked phone numbers.
		menu(account, 4);
		final IntroducerClientListActivity clients = startNext(IntroducerClientListActivity.class);
		waitUntil("客户", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(clients, "137******01") && listShows(clients, "137******02");
			}
		});
		// Client 03 must not be listed before any search.
		assertFalse(listShows(clients, "137******03"));

		// 已有别的推荐人的会员：不能绑定
		search(clients, "13700000005");
		waitUntil("搜到", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(clients, "137******05");
			}
		});
		// A member who already has another introducer is found by the search but offered no bind
		// button, so no view shows the bind text.
		assertNull(find(clients.getWindow().getDecorView(), clients.getString(R.string.bind)));

		search(clients, "13700000004");
		waitUntil("搜到", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(clients, "137******04");
			}
		});
		click(clients.getWindow().getDecorView(), clients.getString(R.string.bind));
		waitUntil("绑定", new Callable<Boolean>() {
			public Boolean call() {
				return "绑定成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The bound client is checked at index 3 of the server's client array, whose introducer is
		// now VIP0001.
		assertEquals("VIP0001", data().getJSONArray("clients").getJSONObject(3).getString("introducer"));

		// 客户的订单
		clients.findViewById(R.id.search_delete_lay).performClick();
		waitUntil("客户", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(clients, "137******02");
			}
		});
		click(clients.getWindow().getDecorView(), "137******01");
		final CommonListActivity orders = startNext(CommonListActivity.class);
		waitUntil("订单", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(orders, "清蒸石斑鱼") && listShows(orders, "老爸茶套餐");
			}
		});
	}

	/**
	 * Types the phone number, gives the field focus and registers it as the activity's current
	 * focus with the shadow. It then presses the title-bar button, which these list pages use to
	 * run the search.
	 */
	private void search(IntroducerBaseListActivity a, String phone) {
		EditText edit = (EditText) a.findViewById(R.id.seach_txt_input);
		edit.setText(phone);
		edit.requestFocus();
		shadowOf(a).setCurrentFocus(edit);
		a.findViewById(R.id.base_button_send).performClick();
	}

	@Test
	public void secondaryIntroducersBindBySmsPriceViewAndProfits() throws Exception {
		logIn();
		// getStartIntent needs a Context, so a bare set-up activity serves as host.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final IntroducerEmployeeListActivity team = start(IntroducerEmployeeListActivity.class, IntroducerEmployeeListActivity.getStartIntent(host));
		waitUntil("二级推荐人", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(team, "龙华小陈");
			}
		});
		// 允许看价格
		final View check = team.findViewById(R.id.img_check_authorization);
		// Toggles price viewing for the listed secondary introducer. The wait requires the check
		// view to be enabled and the server's priceView flag to be 1.
		check.performClick();
		waitUntil("看价格", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return check.isEnabled() && data().getJSONArray("secondaries").getJSONObject(0).getInt("priceView") == 1;
			}
		});

		// 绑定：发验证码到对方手机，输错的被服务器拒绝，输对的绑定成功
		search(team, "13500000002");
		waitUntil("搜到", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(team, "美兰小周");
			}
		});
		// "000000" is a wrong code and is rejected by the server. The next call passes null, so
		// bind uses the code the server actually sent.
		bind(team, "000000");
		waitUntil("验证码错误", new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		bind(team, null);
		waitUntil("绑定", new Callable<Boolean>() {
			public Boolean call() {
				return "绑定成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Index 1 of the server's secondaries is the searched introducer, now with VIP0001 as
		// primary.
		assertEquals("VIP0001", data().getJSONArray("secondaries").getJSONObject(1).getString("primary"));

		// 二级推荐人的提成：他的客户的订单
		team.findViewById(R.id.search_delete_lay).performClick();
		waitUntil("二级推荐人", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(team, "龙华小陈");
			}
		});
		click(team.getWindow().getDecorView(), "龙华小陈");
		final CommonListActivity profits = startNext(CommonListActivity.class);
		waitUntil("提成", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(profits, "椒盐皮皮虾");
			}
		});
		// A dish listed among client 01's orders in the client test must not appear among this
		// secondary introducer's profits.
		assertFalse(listShows(profits, "清蒸石斑鱼"));
	}

	/** 点“绑定”，等验证码框，输入验证码（null：手机收到的）后确定。 */
	private void bind(IntroducerEmployeeListActivity team, String code) throws Exception {
		// Remembers the current latest dialog so the wait accepts only a newly opened one; on the
		// second call, the first call's dialog would otherwise satisfy the check at once.
		final Dialog before = ShadowDialog.getLatestDialog();
		click(team.getWindow().getDecorView(), team.getString(R.string.bind));
		waitUntil("验证码框", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d != before && d.findViewById(R.id.edit_security_code) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_security_code)).setText(code != null ? code : server.smsCode("13500000002"));
		dialog.findViewById(R.id.message_dialog_ok).performClick();
	}

	/** 合伙人列表；机构授权：列出授权，新增一个今天的授权。 */
	@Test
	public void partnersAndAuthorizations() throws Exception {
		logIn();
		// The partner list is a generic CommonListActivity, configured entirely through extras:
		// title, server command and its parameter string.
		Intent partners = new Intent(app, CommonListActivity.class);
		partners.putExtra("title", app.getString(R.string.my_partner));
		partners.putExtra("command", "BL_AgentIntroducerList");
		partners.putExtra("parameter", "agentCode=VIP0001");
		final CommonListActivity list = start(CommonListActivity.class, partners);
		waitUntil("合伙人", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(list, "文昌合伙人") && listShows(list, "琼海合伙人");
			}
		});

		// The authorization query uses CommonListCopyActivity with paging, a refresh flag and
		// orgcode=_all as its filter.
		Intent query = new Intent(app, CommonListCopyActivity.class);
		query.putExtra("title", app.getString(R.string.string_authorize_query));
		query.putExtra("membercode", "VIP0001");
		query.putExtra("command", "BL_IntroducerAuthorizeList");
		query.putExtra("parameter", "orgcode=_all");
		query.putExtra("paging", true);
		query.putExtra("refresh", "true");
		final CommonListCopyActivity auth = start(CommonListCopyActivity.class, query);
		waitUntil("授权", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(auth, "海口龙华推广站");
			}
		});
		auth.findViewById(R.id.intro_auth_button_add).performClick();
		final IntroducerAuthorizeActivity add = startNext(IntroducerAuthorizeActivity.class);
		// Submits the add form untouched; on success the page closes and toasts a message starting
		// with the authorized text.
		add.findViewById(R.id.authorize_button_submit).performClick();
		waitUntil("新增授权", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已授权"));
		assertEquals(2, data().getJSONArray("authorizations").length());
	}

	/** 安装时的推荐人：手机浏览器打开推荐人的下载链接，装上后启动时查到并记下，注册后就是推荐人的客户。 */
	@Test
	public void introducerOfTheInstallIsRecordedAtStart() throws Exception {
		// Opens the download URL with VIP0001 as the i parameter. The request carries the WebView
		// user agent, so the server sees a phone browser.
		URLConnection link = new URL(server.address() + "/download?i=VIP0001").openConnection();
		link.setRequestProperty("User-Agent", new WebView(app).getSettings().getUserAgentString());
		// getInputStream sends the request; the body is not needed and is closed at once.
		link.getInputStream().close();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Starting MainActivity runs the start-up lookup. The wait then expects VIP0001 under
		// KEY_INTRODUCERCODE, with "-1" returned while nothing is stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("推荐人", new Callable<Boolean>() {
			public Boolean call() {
				return "VIP0001".equals(SharedPreferencesUtil.getPerferences(app, "KEY_INTRODUCERCODE", "-1"));
			}
		});
		RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		((EditText) register.findViewById(R.id.edittext_register_phonenumber)).setText("13900000009");
		register.findViewById(R.id.text_get_verifycode).performClick();
		// Waits until the server has recorded an SMS code for the new phone, then types that code
		// in.
		waitUntil("验证码", () -> server.smsCode("13900000009") != null);
		((EditText) register.findViewById(R.id.edittext_verify_code)).setText(server.smsCode("13900000009"));
		((EditText) register.findViewById(R.id.edittext_register_usercode)).setText("abc123");
		register.findViewById(R.id.button_register_submit).performClick();
		waitUntil("注册", register::isFinishing);
		com.pellator.traverclient.data.InitData.onLogout(); // 新会员退出，推荐人登录
		// Drops intents queued by registration and the main screen, so startNext inside
		// openAccount gets the introducer's pages.
		shadowOf(app).clearNextStartedActivities();
		// openAccount logs the introducer in; position 4 then opens the clients, where the new
		// member's masked number must appear.
		menu(openAccount(), 4);
		final IntroducerClientListActivity clients = startNext(IntroducerClientListActivity.class);
		waitUntil("新客户", () -> listShows(clients, "139******09"));
	}
}
