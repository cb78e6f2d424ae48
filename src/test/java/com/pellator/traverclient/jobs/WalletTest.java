/*
 * Drives the wallet and coupon screens end to end against the test server's JSON data: the balance
 * and points screen, the expense records, recharge orders, my coupons and vouchers, new-coupon
 * notices, and coupons claimed from links or scanned codes. Each test logs in, starts a screen,
 * clicks through it, and waits on on-screen text or on a queued start intent, because replies
 * arrive asynchronously. It then checks the server side through member() and the recharges array.
 * The static helpers find, click and listView search a view tree for text, a clickable ancestor or
 * the first list, and other tests in the package reuse them.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.ExchangeVoucherActivity;
import com.pellator.traverclient.GetNewCouponListActivity;
import com.pellator.traverclient.GiveCouponActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.RecordDetailActivity;
import com.pellator.traverclient.ShareCouponActivity;
import com.pellator.traverclient.SimpleListActivity;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.WalletBalanceActivity;
import com.pellator.traverclient.adapter.CouponListHelper;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.order.RechargeActivity;
import com.pellator.traverclient.order.RechargeGiftsActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.view.AddVoucherDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 钱包：余额和积分、积分转余额、收支明细；充值；我的红包和代金券。 */
public class WalletTest extends AppTest {

	/** 应用从 MainActivity 起来时 JJHUtil.init 记下的应用上下文（登录的解析要用）。 */
	@Before
	public void appContext() {
		JJHUtil.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Returns the first seeded member, whose points, balance and coupons array show what the
	 * server did after each screen action.
	 */
	private JSONObject member() throws Exception {
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	@Test
	public void walletShowsBalanceConvertsPointsAndOpensLedger() throws Exception {
		logIn();
		final WalletBalanceActivity wallet = start(WalletBalanceActivity.class, new Intent(app, WalletBalanceActivity.class));
		final TextView amount = (TextView) wallet.findViewById(R.id.txt_wallet_amount);
		// The balance is filled in from a server reply, so the test waits for the text instead of
		// asserting right after start.
		waitUntil("余额", new Callable<Boolean>() {
			public Boolean call() {
				return amount.getText().toString().equals("200");
			}
		});
		assertEquals("120", ((TextView) wallet.findViewById(R.id.txt_wallet_my_integral)).getText().toString());

		// 积分转余额：确认后 120 积分换 1.2 元，余额重新读出
		wallet.findViewById(R.id.btn_score_to_amount).performClick();
		// Only the OK button of the confirmation dialog sends the conversion; afterwards the text
		// goes from "200" to "201.2" and the member's points drop to zero.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_ok).performClick();
		waitUntil("积分转余额", new Callable<Boolean>() {
			public Boolean call() {
				return amount.getText().toString().equals("201.2");
			}
		});
		assertEquals(app.getString(R.string.score_to_amount_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, member().getInt("points"));

		// 支出明细：种子里的两笔消费，点一笔看详情
		wallet.findViewById(R.id.layout_expenses_record).performClick();
		final CommonListActivity list = startNext(CommonListActivity.class);
		waitUntil("支出明细", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(list, "椰风海鲜大排档消费");
			}
		});
		assertTrue(listShows(list, "骑楼老爸茶馆消费"));
		// The expenses list holds spending records only, so the seeded recharge record must not
		// appear.
		assertTrue(!listShows(list, "支付宝充值"));
		// The record text sits in a list row, so click dispatches it as an item click on the list.
		click(list.getWindow().getDecorView(), "椰风海鲜大排档消费");
		RecordDetailActivity detail = startNext(RecordDetailActivity.class);
		assertEquals("LS0002", ((TextView) detail.findViewById(R.id.txt_code)).getText().toString());
		assertEquals("68.00", ((TextView) detail.findViewById(R.id.txt_amount)).getText().toString());
		assertEquals(app.getString(R.string.expenditure), ((TextView) detail.findViewById(R.id.txt_type)).getText().toString());
	}

	/** 钱包里去充值：有充值送礼活动时进送礼充值，点 200 元档位，外部支付未完成，余额不变。 */
	@Test
	public void rechargeGiftTierLeavesBalanceUnpaid() throws Exception {
		logIn();
		WalletBalanceActivity wallet = start(WalletBalanceActivity.class, new Intent(app, WalletBalanceActivity.class));
		wallet.findViewById(R.id.btn_go_recharge).performClick();
		waitUntil("打开充值", new Callable<Boolean>() {
			public Boolean call() {
				// The wallet picks the recharge screen from server data, so the test waits for the
				// start intent before taking it.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		final RechargeGiftsActivity recharge = startNext(RechargeGiftsActivity.class);
		waitUntil("充值档位", new Callable<Boolean>() {
			public Boolean call() {
				return shows(recharge, "送25元现金券");
			}
		});
		final EditText amount = (EditText) recharge.findViewById(R.id.edit_recharge_amount);
		// 金额为 0 时不提交
		recharge.findViewById(R.id.button_submit_genarate_order).performClick();
		assertEquals("请输入大于0的充值金额", ShadowToast.getTextOfLatestToast());

		// The second gift tier fills in 200 and its gift description, which the next two asserts
		// check.
		recharge.findViewById(R.id.layout_recharge_gift_2).performClick();
		assertEquals("200", amount.getText().toString());
		assertEquals("送25元现金券", ((TextView) recharge.findViewById(R.id.txt_recharge_gift_desc)).getText().toString());
		recharge.findViewById(R.id.button_submit_genarate_order).performClick();
		// Payment cannot complete under test, so the order is stored as unpaid and the balance
		// stays at 200.
		waitUntil("支付", new Callable<Boolean>() {
			public Boolean call() {
				return "支付未完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject order = server.data.getJSONArray("recharges").getJSONObject(0);
		assertEquals(200, order.getDouble("amount"), 0.001);
		assertEquals("RG2026", order.getString("rgCode"));
		assertEquals("3", order.getString("rgLevel"));
		assertEquals("unpaid", order.getString("status"));
		assertEquals(200, member().getDouble("balance"), 0.001);
	}

	/** 没有送礼活动时直接进充值：点 500 元，外部支付未完成，服务器记下未付的充值单。 */
	@Test
	public void rechargeTypedAmountWithoutGifts() throws Exception {
		// Without rechargeGift in the seed wallet, the recharge button opens the plain
		// RechargeActivity instead of the gift screen.
		server.data.getJSONObject("wallet").remove("rechargeGift");
		logIn();
		WalletBalanceActivity wallet = start(WalletBalanceActivity.class, new Intent(app, WalletBalanceActivity.class));
		final TextView balance = (TextView) wallet.findViewById(R.id.txt_wallet_amount);
		waitUntil("余额", new Callable<Boolean>() {
			public Boolean call() {
				return balance.getText().toString().equals("200");
			}
		});
		wallet.findViewById(R.id.btn_go_recharge).performClick();
		waitUntil("打开充值", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		RechargeActivity recharge = startNext(RechargeActivity.class);
		EditText amount = (EditText) recharge.findViewById(R.id.edit_recharge_amount);
		recharge.findViewById(R.id.btn_recharge_500).performClick();
		assertEquals("500", amount.getText().toString());
		recharge.findViewById(R.id.button_submit_genarate_order).performClick();
		waitUntil("支付", new Callable<Boolean>() {
			public Boolean call() {
				return "支付未完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject order = server.data.getJSONArray("recharges").getJSONObject(0);
		assertEquals(500, order.getDouble("amount"), 0.001);
		assertEquals(3, order.getInt("payType"));
		assertEquals(200, member().getDouble("balance"), 0.001);
	}

	/** 我的红包：三个标签带各自的张数，未使用的列出种子里的红包；分享成功的红包转出后不再列出。 */
	@Test
	public void myCouponsWithCountsAndTransferOfSharedCoupon() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.mine_lay_coupons).performClick();
		// The tab screen is built through a controller that the test keeps, so it can pause and
		// resume the screen later.
		ActivityController<CommonTabViewActivity> c = Robolectric.buildActivity(CommonTabViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		final CommonTabViewActivity tabs = c.get();
		waitUntil("红包和张数", new Callable<Boolean>() {
			public Boolean call() {
				return shows(tabs, "未使用(1)") && listShows(tabs, "海鲜满100减20");
			}
		});
		assertTrue(shows(tabs, "已过期(1)"));
		assertTrue(shows(tabs, "已使用(1)"));
		assertTrue(!listShows(tabs, "50元代金券"));

		// 去微信分享红包，分享成功（WXEntryActivity 记下的），回到列表时把红包转出
		c.pause();
		// The flags are written while the screen is paused, so the resume that follows reads them
		// and transfers coupon C0001; the counts go from one unused coupon to zero.
		SharedPreferencesUtil.setPerferences(app, "KEY_IS_SHARE_COUPON", true);
		SharedPreferencesUtil.setPerferences(app, "KEY_SHARE_COUPON_ID", "C0001");
		c.resume();
		waitUntil("转出", new Callable<Boolean>() {
			public Boolean call() {
				return shows(tabs, "未使用(0)");
			}
		});
		assertEquals("transferred", member().getJSONArray("coupons").getJSONObject(0).getString("status"));
		// The share flag is reset after the transfer, so a later resume does not transfer the
		// coupon again.
		assertTrue(!(Boolean) SharedPreferencesUtil.getPerferences(app, "KEY_IS_SHARE_COUPON", false));
	}

	/** 我的代金券：添加券码兑换，兑换到的代金券进入未使用；错的券码由服务器拒绝。 */
	@Test
	public void addVoucherByCode() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.layout_voucher).performClick();
		final CommonTabViewActivity tabs = startNext(CommonTabViewActivity.class);
		waitUntil("代金券", new Callable<Boolean>() {
			public Boolean call() {
				return shows(tabs, "未使用(1)") && listShows(tabs, "50元代金券");
			}
		});
		// 错的券码：服务器的回答显示在兑换结果里
		exchange(tabs, "CV0000");
		// The exchange opens a result list even for a bad code; the server's refusal then shows in
		// a dialog over it.
		startNext(CommonListActivity.class);
		waitUntil("拒绝", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "券码不存在"));
		ShadowDialog.getLatestDialog().dismiss();

		// This lowercase code is accepted by the server and yields one 30 yuan voucher, taking
		// unused cash coupons from 1 to 2.
		exchange(tabs, "cv8888");
		final CommonListActivity result = startNext(CommonListActivity.class);
		waitUntil("兑换", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(result, "成功兑换1张代金券，共30元");
			}
		});
		assertTrue(listShows(result, "30元代金券"));
		assertEquals(2, cash("unused"));
		// 回到我的代金券：张数和列表都换成兑换后的
		shadowOf(tabs).receiveResult(new Intent(tabs, CommonListActivity.class), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		waitUntil("列表刷新", new Callable<Boolean>() {
			public Boolean call() {
				return shows(tabs, "未使用(2)") && listShows(tabs, "30元代金券");
			}
		});
	}

	/** 新红包提示：“我的”读到没看过的红包时弹出，翻开后去看未使用的红包。 */
	@Test
	public void noticeOfNewCouponsFlipsAndOpensCoupons() throws Exception {
		// 在“我的”里登录，回来时查看有没有没看过的红包
		ActivityController<TabMineActivity> c = Robolectric.buildActivity(TabMineActivity.class, new Intent(app, TabMineActivity.class)).setup();
		c.get().findViewById(R.id.mine_button_login).performClick();
		// The login intent is kept so the same intent can be handed back with RESULT_OK once logIn
		// has run.
		Intent login = shadowOf(app).getNextStartedActivity();
		logIn();
		shadowOf(c.get()).receiveResult(login, Activity.RESULT_OK, null);
		// Clears the queued login start, so the wait below is only met by the notice screen's
		// start.
		shadowOf(app).clearNextStartedActivities();
		// Going through stop and restart makes the screen check for unseen coupons again, now
		// while logged in.
		c.pause().stop().restart().start().resume();
		waitUntil("新红包提示", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		NoticeNewCouponActivity notice = startNext(NoticeNewCouponActivity.class);
		assertEquals("恭喜你获得1个红包", ((TextView) notice.findViewById(R.id.txt_notice_count)).getText().toString());
		// One unseen coupon worth 20 gives both the count text and the amount.
		assertEquals("20", ((TextView) notice.findViewById(R.id.txt_notice_amount)).getText().toString());
		flip(notice);
		// The same button first flips the card (see flip) and then, on this second click, opens
		// the coupon list.
		notice.findViewById(R.id.anim_btn_start).performClick();
		final CommonListActivity list = startNext(CommonListActivity.class);
		waitUntil("未使用的红包", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(list, "海鲜满100减20");
			}
		});
		assertTrue(!listShows(list, "新人10元券"));
	}

	/** 付款后送的红包：翻开提示看新红包，点一个去它能用的商家。 */
	@Test
	public void newlyReceivedCouponsShowWhereTheyApply() throws Exception {
		ArrayList<CouponInfo> infos = new ArrayList<CouponInfo>();
		// The coupon is built locally and handed over as an extra. Together with the
		// buy_Get_Coupon flag, the notice then opens GetNewCouponListActivity rather than the
		// server-backed list.
		infos.add(new CouponInfo(new JSONObject().put("couponname", "海鲜分享红包12元").put("couponamount", 12)
				.put("freeamount", 12).put("coupontype", 4).put("merchantcodes", "SH1001").put("coupondes", "限椰风海鲜大排档使用")
				.put("effectiveendtime", "2030-12-31").put("minLimit", 100)));
		Intent intent = new Intent(app, NoticeNewCouponActivity.class);
		intent.putExtra("couponInfos", infos);
		intent.putExtra("buy_Get_Coupon", "buy_Get_Coupon");
		NoticeNewCouponActivity notice = start(NoticeNewCouponActivity.class, intent);
		assertEquals("恭喜你获得1个红包", ((TextView) notice.findViewById(R.id.txt_notice_count)).getText().toString());
		flip(notice);
		notice.findViewById(R.id.anim_btn_start).performClick();
		GetNewCouponListActivity got = startNext(GetNewCouponListActivity.class);
		populate(got.getWindow().getDecorView());
		assertTrue(shows(got, "海鲜分享红包12元"));
		// The line is built from minLimit 100 in the coupon JSON.
		assertTrue(shows(got, "满100元可用"));
		click(got.getWindow().getDecorView(), "海鲜分享红包12元");
		Intent merchants = shadowOf(app).getNextStartedActivity();
		assertEquals(MerchantsActivity.class.getName(), merchants.getComponent().getClassName());
		// The clicked coupon's merchantcodes value is passed on to the merchants screen.
		assertEquals("SH1001", merchants.getStringExtra("merchantcodes"));
	}

	/**
	 * Clicks the start button once and waits until the card shows its view label; a caller then
	 * clicks the same button again to move on.
	 */
	private void flip(final NoticeNewCouponActivity notice) throws Exception {
		notice.findViewById(R.id.anim_btn_start).performClick();
		waitUntil("翻开红包", new Callable<Boolean>() {
			public Boolean call() {
				return "立即查看".equals(((TextView) notice.findViewById(R.id.look_coupon_textview)).getText().toString());
			}
		});
	}

	/** 红包列表（SimpleListActivity + CouponListHelper）：列出未使用的红包，点一个去能用的商家。 */
	@Test
	public void couponListHelperListsAndOpensMerchants() throws Exception {
		logIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final SimpleListActivity list = start(SimpleListActivity.class,
				SimpleListActivity.getStartIntent(host, new CouponListHelper("我的红包", "{\"status\":\"unused\"}")));
		waitUntil("红包", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(list, "海鲜满100减20");
			}
		});
		assertTrue(!listShows(list, "老爸茶5元券"));
		ListView lv = listView(list.getWindow().getDecorView());
		// Header views come first among the children, so the child at index headerCount is the
		// first data row while the list is still at the top.
		int pos = lv.getHeaderViewsCount();
		lv.getChildAt(pos).findViewById(R.id.layout_item_coupon).performClick();
		Intent merchants = shadowOf(app).getNextStartedActivity();
		assertEquals(MerchantsActivity.class.getName(), merchants.getComponent().getClassName());
		assertEquals("SH1001", merchants.getStringExtra("merchantcodes"));
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, or null when there is none.
	 */
	static ListView listView(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView f = listView(g.getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** 好友分享的红包：打开链接领取，红包归到自己名下；再领一次被服务器拒绝。 */
	@Test
	public void claimSharedCouponByLink() throws Exception {
		logIn();
		// The link's query carries the coupon code, its amount (ca=15), and the sharing member's
		// code and name; the dialog text and the coupon name both show the 15.
		Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ijiajiahui://sharecoupon?cc=C0901&ca=15&smc=VIP0002&smn=海岛小王"));
		start(ShareCouponActivity.class, link);
		waitUntil("领取", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已领取海岛小王分享的15元红包"));
		// The claimed coupon is checked as the last entry of the member's coupons array.
		JSONObject got = member().getJSONArray("coupons").getJSONObject(member().getJSONArray("coupons").length() - 1);
		assertEquals("好友分享15元红包", got.getString("name"));
		assertEquals("unused", got.getString("status"));

		// Opening the same link again finds the coupon already claimed, so the server refuses and
		// a toast shows the reason.
		start(ShareCouponActivity.class, link);
		waitUntil("再领", new Callable<Boolean>() {
			public Boolean call() {
				return "红包已被领取或已失效".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** 代金券链接：打开链接兑换，结果页列出兑换到的代金券。 */
	@Test
	public void redeemVoucherFromLink() throws Exception {
		logIn();
		start(ExchangeVoucherActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ijiajiahui://voucher?cv=CV6666")));
		final CommonListActivity result = startNext(CommonListActivity.class);
		waitUntil("兑换", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(result, "成功兑换2张代金券，共30元");
			}
		});
		assertTrue(listShows(result, "20元代金券"));
		assertTrue(listShows(result, "10元代金券"));
		// One seeded unused cash voucher plus the two redeemed here gives 3.
		assertEquals(3, cash("unused"));
	}

	/** 分享成功后送的红包：列出送的两个红包；只送一次，再进来没有红包。 */
	@Test
	public void couponsGivenForSharing() throws Exception {
		logIn();
		final GiveCouponActivity give = start(GiveCouponActivity.class, new Intent(app, GiveCouponActivity.class));
		waitUntil("送的红包", new Callable<Boolean>() {
			public Boolean call() {
				// The header text, braces included, reports 2 coupons totalling 20.
				return shows(give, "扫码欢乐送，送您{2}个红包，共{20}元");
			}
		});
		populate(give.getWindow().getDecorView());
		assertTrue(shows(give, "分享红包8元"));
		// A second start finds nothing left to give, because the server hands out the sharing gift
		// only once.
		final GiveCouponActivity again = start(GiveCouponActivity.class, new Intent(app, GiveCouponActivity.class));
		waitUntil("没有红包", new Callable<Boolean>() {
			public Boolean call() {
				return shows(again, "没有获取到红包");
			}
		});
	}

	/** 扫码领红包：领到的红包在提示里翻开；同一个码再扫（多条码）时显示服务器的原因。 */
	@Test
	public void receiveCouponsFromScannedCode() throws Exception {
		logIn();
		// CommonListActivity sends the command and parameter extras as its server request; the
		// qr_send_coupon extra makes a successful reply open the notice screen.
		Intent scan = new Intent(app, CommonListActivity.class);
		scan.putExtra("title", "扫码领红包");
		scan.putExtra("command", "QR_SendCoupons");
		scan.putExtra("parameter", "code=QRHB2026");
		scan.putExtra("qr_send_coupon", "qr_send_coupon");
		start(CommonListActivity.class, scan);
		waitUntil("领到", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		NoticeNewCouponActivity notice = startNext(NoticeNewCouponActivity.class);
		assertEquals("恭喜你获得2个红包", ((TextView) notice.findViewById(R.id.txt_notice_count)).getText().toString());
		// The two coupons from the code add up to 15.
		assertEquals("15", ((TextView) notice.findViewById(R.id.txt_notice_amount)).getText().toString());

		// The same code sent through the mixed command, without the qr_send_coupon extra, is
		// refused as already received; the reason shows in a dialog.
		Intent mixed = new Intent(app, CommonListActivity.class);
		mixed.putExtra("title", "扫码领红包");
		mixed.putExtra("command", "QR_MixedProcessing");
		mixed.putExtra("parameter", "code=QRHB2026");
		start(CommonListActivity.class, mixed);
		waitUntil("已领过", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已经领取过该二维码的红包") != null;
			}
		});
	}

	private void exchange(CommonTabViewActivity tabs, String code) {
		tabs.findViewById(R.id.base_button_send).performClick();
		// The dialog fragment is committed through the main looper, so idling first lets
		// findFragmentByTag return it with its view in place.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AddVoucherDialogFragment dialog = (AddVoucherDialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("addVoucher");
		((EditText) dialog.getView().findViewById(R.id.edit_code)).setText(code);
		dialog.getView().findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Counts the member's coupons that have cash set and whose status equals the given one. For
	 * example, one seeded unused voucher plus one exchanged gives 2.
	 */
	private int cash(String status) throws Exception {
		int n = 0;
		org.json.JSONArray coupons = member().getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			n += c.optBoolean("cash") && status.equals(c.getString("status")) ? 1 : 0;
		}
		return n;
	}

	/** 点含这段文字的行（文字所在的、最近一个能点的上层视图）。 */
	static void click(android.view.View root, String text) {
		android.view.View v = find(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			if (v.getParent() instanceof ListView) {
				// 列表的行：由列表的 OnItemClickListener 处理
				ListView list = (ListView) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			// Stops the walk with null when the parent is not a View, such as the view root above
			// the decor view.
			v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
		}
		assertTrue("没有可点的：" + text, v != null);
		v.performClick();
	}

	/**
	 * Depth-first, pre-order search for the first TextView, including subclasses such as buttons
	 * and edit fields, whose text contains the given substring; returns null if there is none.
	 */
	static android.view.View find(android.view.View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
