/*
 * Drives the order, refund, appraisal, gift, return and complaint screens end to end against the
 * test server from AppTest. Each test logs in, starts a screen, clicks views, waits for the UI,
 * then checks both what is shown and the records in server.data. The order, gift and consumption
 * helpers all look records up through find and return the live JSON object. A test can therefore
 * change a record between two screens and see the client react, for example by withdrawing a
 * refund or expiring a gift. Dialogs are answered with ok and read with dialogText, and started
 * screens are taken from the application shadow.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.ApplyReturnActivity;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.ComplaintActivity;
import com.pellator.traverclient.DailyAdditionalActivity;
import com.pellator.traverclient.DailyRenewalActivity;
import com.pellator.traverclient.MyOrderDetailActivity;
import com.pellator.traverclient.PayInsuranceActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.widget.IosChooseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 我的订单、退款、退货、评价、礼品与投诉。 */
public class OrderTest extends AppTest {

	/** 应用的上下文平时由 MainActivity（JJHUtil.init）记下；这里直接从本测试的应用记下。 */
	// ------------------------------------------------------------------ 我的订单

	@Test
	public void ordersByStateFromTheMineTab() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.has_payment_layout).performClick();
		// The click only asks for the next screen; startNext is used to bring that requested
		// CommonTabViewActivity up so its tabs can be read.
		final CommonTabViewActivity tabs = startNext(CommonTabViewActivity.class);

		// Tab 3 holds the paid orders: both paid items must appear, but not the unpaid fish order
		// DD1001 that other tests open.
		final Activity paid = tab(tabs, 3);
		waitUntil("已付款的订单", () -> listShows(paid, "老爸茶套餐") && listShows(paid, "经济型轿车日租"));
		assertFalse(listShows(paid, "清蒸石斑鱼"));
		// The order number is matched with the exact two spaces the list puts after the colon.
		assertTrue(listShows(paid, "订单号:  DD1002"));

		// 切到“退款单”
		((ViewGroup) tabs.findViewById(R.id.tabs_lay)).getChildAt(4).performClick();
		// The refund list is opened by clicking child 4 of the tab strip and then read through tab
		// 5.
		final Activity refund = tab(tabs, 5);
		waitUntil("退款单", () -> listShows(refund, "豪华大床房"));
		assertTrue(listShows(refund, "退款中"));
		assertFalse(listShows(refund, "老爸茶套餐"));

		// 点开一单看详情
		listRow(refund, "豪华大床房").findViewById(R.id.my_order_list_lay).performClick();
		final MyOrderDetailActivity detail = startNext(MyOrderDetailActivity.class);
		// The detail loads asynchronously, so the wait is for both the code and the date before
		// the state text is checked.
		waitUntil("订单详情", () -> shows(detail, "DD1004") && shows(detail, "2026-11-25"));
		assertTrue(shows(detail, "退款中"));
	}

	/**
	 * Cancelling a paid order takes two confirmations in order, first the cancel prompt and then a
	 * coupon warning. Only after both is the refund requested, and the server moves the order to
	 * RequestRefund.
	 */
	@Test
	public void aPaidOrderAsksForARefundAfterTheCouponWarning() throws Exception {
		logIn();
		MyOrderDetailActivity detail = detail("DD1002", "老爸茶套餐");
		assertTrue(shows(detail, "取消订单"));
		assertTrue(shows(detail, "DD1002"));
		// Waits until the description is neither empty nor the none-placeholder, so the click
		// happens on a fully loaded order.
		waitUntil("商品说明", () -> !text(detail, R.id.txt_product_desc).isEmpty()
				&& !text(detail, R.id.txt_product_desc).equals(detail.getString(R.string.none_product_desc)));

		detail.findViewById(R.id.btn_order_detail_action_1).performClick();
		ok(); // 确定取消订单？
		waitUntil("红包提示", () -> dialogText().contains("红包"));
		ok();
		waitUntil("退款申请已提交", () -> detail.isFinishing());
		assertEquals("取消订单的申请已提交，请耐心等待审核结果，谢谢。", ShadowToast.getTextOfLatestToast());
		assertEquals("RequestRefund", order("DD1002").getString("orderStateDesc"));
	}

	@Test
	public void aRefundTheMerchantNoLongerAllowsIsRefused() throws Exception {
		logIn();
		// allowRefund is dropped on the server only after the detail has loaded, so the screen
		// still offers cancel but the server refuses. The toast is the fixed failure prefix plus
		// the server's reason, and the order stays Paid.
		MyOrderDetailActivity detail = detail("DD1002", "老爸茶套餐");
		// 商家刚改成不可退款
		order("DD1002").put("allowRefund", 0);
		detail.findViewById(R.id.btn_order_detail_action_1).performClick();
		ok();
		waitUntil("退款被拒", () -> detail.isFinishing());
		assertEquals(detail.getString(R.string.cancel_order_failed_reason) + "该商品不支持退款", ShadowToast.getTextOfLatestToast());
		assertEquals("Paid", order("DD1002").getString("orderStateDesc"));
	}

	@Test
	public void anUnpaidOrderGoesToPayAndAPaidOneShowsItsQrCode() throws Exception {
		logIn();
		MyOrderDetailActivity unpaid = detail("DD1001", "清蒸石斑鱼");
		assertEquals("去付款", text(unpaid, R.id.btn_order_detail_action_1));
		unpaid.findViewById(R.id.btn_order_detail_action_1).performClick();
		// An unpaid order's action hands off to OrderGenarateActivity with the generate command,
		// and ParamJson carries the order's client number and the amount still due (168).
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderGenarateActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("ORD_GenarateOrder", pay.getStringExtra("m_strCommand"));
		JSONObject param = new JSONObject(pay.getStringExtra("ParamJson"));
		assertEquals("20261201103000", param.getString("clientorder"));
		assertEquals(168, param.getDouble("needpay"), 0.001);

		MyOrderDetailActivity paid = detail("DD1002", "老爸茶套餐");
		// A paid order shows the QR-code row, and tapping it opens an IosChooseDialog rather than
		// a new screen.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.layout_order_look_qr_code_layout).getVisibility());
		paid.findViewById(R.id.layout_order_look_qr_code_layout).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof IosChooseDialog);
	}

	@Test
	public void aDailyRentalOrderRenewsPaysItsExtrasAndAddsInsurance() throws Exception {
		logIn();
		// While extras are still owed, the refund button is gone, the second button renews, and
		// the amount text opens the extras payment.
		MyOrderDetailActivity rent = detail("DD1006", "经济型轿车日租");
		// 还欠附加费：没有退款按钮，有续租和补交附加费
		assertEquals(View.GONE, rent.findViewById(R.id.btn_order_detail_action_1).getVisibility());
		assertEquals(rent.getString(R.string.renewal), text(rent, R.id.btn_order_detail_action_2));
		rent.findViewById(R.id.btn_order_detail_action_2).performClick();
		assertNext(DailyRenewalActivity.class);
		rent.findViewById(R.id.txt_pay_additional_amount).performClick();
		assertNext(DailyAdditionalActivity.class);

		// 能补交保险时第二个按钮是“补交保险”，点一下只打开补交保险
		order("DD1006").put("allowAddInsurance", 1);
		MyOrderDetailActivity insurance = detail("DD1006", "经济型轿车日租");
		assertEquals("补交保险", text(insurance, R.id.btn_order_detail_action_2));
		insurance.findViewById(R.id.btn_order_detail_action_2).performClick();
		Intent next = assertNext(PayInsuranceActivity.class);
		assertEquals("DD1006", next.getStringExtra("orderCode"));
		// The null check proves the insurance click started exactly one screen, not renewal as
		// well.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ 评价

	@Test
	public void anOrderWaitingForCommentIsRated() throws Exception {
		logIn();
		MyOrderDetailActivity detail = detail("DD1003", "和乐蟹");
		assertEquals("去评价", text(detail, R.id.btn_order_detail_action_1));
		detail.findViewById(R.id.btn_order_detail_action_1).performClick();
		waitUntil("打开评价", () -> shadowOf(app).peekNextStartedActivity() != null);
		AppraiseActivity appraise = startNext(AppraiseActivity.class);
		assertEquals("和乐蟹", text(appraise, R.id.txt_product_name));

		// 没打分、没写意见都不提交
		appraise.findViewById(R.id.appraise_button_submit).performClick();
		assertEquals("您还没有打分哦~", ShadowToast.getTextOfLatestToast());
		((RatingBar) appraise.findViewById(R.id.rating_appraise)).setRating(4);
		appraise.findViewById(R.id.appraise_button_submit).performClick();
		assertEquals("您还没有留下宝贵意见哦~", ShadowToast.getTextOfLatestToast());

		((EditText) appraise.findViewById(R.id.appraise_edit_content)).setText("蟹很肥，值得再来");
		appraise.findViewById(R.id.appraise_button_submit).performClick();
		waitUntil("评价提交", () -> appraise.isFinishing());
		// A successful appraisal finishes with RESULT_OK and marks the order Done on the server.
		assertEquals(Activity.RESULT_OK, shadowOf(appraise).getResultCode());
		assertEquals("Done", order("DD1003").getString("orderStateDesc"));
		JSONArray comments = server.data.getJSONArray("comments");
		// The new comment is taken as the last entry, so the check relies on the server appending;
		// the score 4 comes back as 4.0.
		JSONObject c = comments.getJSONObject(comments.length() - 1);
		assertEquals("蟹很肥，值得再来", c.getString("comment"));
		assertEquals("SH2001", c.getString("merchantcode"));
		assertEquals(4.0, c.getDouble("score"), 0.001);
	}

	@Test
	public void anOrderAlreadyCommentedCannotBeRatedAgain() throws Exception {
		logIn();
		// The order turns Done on the server after the detail shows 去评价, so the click gets the
		// load-failed toast and opens nothing.
		MyOrderDetailActivity detail = detail("DD1003", "和乐蟹");
		// 在别处已评价过
		order("DD1003").put("orderStateDesc", "Done");
		detail.findViewById(R.id.btn_order_detail_action_1).performClick();
		waitUntil("不能评价", () -> app.getString(R.string.warn_loaddata_failed_refresh).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ 我的评价与礼品

	@Test
	public void myCommentsAreListedAndOneIsDeleted() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.mine_lay_manage_evaluation).performClick();
		CommonListActivity list = startNext(CommonListActivity.class);
		waitUntil("我的评价", () -> listShows(list, "海鲜很新鲜，服务也热情。"));
		assertTrue(listShows(list, "椰风海鲜大排档"));

		// Deleting needs the confirm dialog. The row must leave the list, and the server must no
		// longer hold comment PJ1001.
		listRow(list, "海鲜很新鲜，服务也热情。").findViewById(R.id.comment_button_delete).performClick();
		ok();
		waitUntil("评价已删除", () -> !listShows(list, "海鲜很新鲜，服务也热情。"));
		JSONArray comments = server.data.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			assertFalse("PJ1001".equals(comments.getJSONObject(i).optString("seqid")));
		}
	}

	@Test
	public void aGiftIsReceivedAndAnExpiredOneIsRefused() throws Exception {
		logIn();
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.mine_lay_gift).performClick();
		CommonListActivity list = startNext(CommonListActivity.class);
		// The gift list loads both gifts before the server record is changed under it.
		waitUntil("我的礼品", () -> listShows(list, "鲜椰子一个") && listShows(list, "防水手机袋一个"));

		// 礼品在服务器上刚刚过期
		gift(1).put("isexpire", 1);
		listRow(list, "鲜椰子一个").findViewById(R.id.gift_button_receive).performClick();
		ok();
		waitUntil("过期", () -> "该礼品已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, gift(1).getInt("isreceived"));

		gift(1).put("isexpire", 0);
		listRow(list, "鲜椰子一个").findViewById(R.id.gift_button_receive).performClick();
		ok();
		waitUntil("领取", () -> dialogText().contains("恭喜您获得由“椰风海鲜大排档”提供的“鲜椰子一个”"));
		assertEquals(1, gift(1).getInt("isreceived"));
	}

	// ------------------------------------------------------------------ 退货

	@Test
	public void aConsumptionIsReturned() throws Exception {
		logIn();
		CommonListActivity list = consumptions();
		waitUntil("消费记录", () -> listShows(list, "椰风海鲜大排档") && listShows(list, "骑楼老爸茶馆"));
		// The teahouse consumption's return button is disabled, so only the seafood one can be
		// returned.
		assertFalse(listRow(list, "骑楼老爸茶馆").findViewById(R.id.consump_button_applyfor_return).isEnabled());

		listRow(list, "椰风海鲜大排档").findViewById(R.id.consump_button_applyfor_return).performClick();
		ApplyReturnActivity apply = startNext(ApplyReturnActivity.class);
		waitUntil("退货说明", () -> shows(apply, "退货须在消费后30天内申请"));

		set(apply, R.id.return_edit_phone, "1380000");
		set(apply, R.id.return_edit_address, "海口市龙华区滨海大道88号");
		set(apply, R.id.return_edit_content, "菜品不新鲜");
		apply.findViewById(R.id.base_button_send).performClick();
		assertEquals("请填写您的称呼", ShadowToast.getTextOfLatestToast());
		set(apply, R.id.return_edit_call, "王先生");
		apply.findViewById(R.id.base_button_send).performClick();
		assertEquals("联系电话格式不正确", ShadowToast.getTextOfLatestToast());
		set(apply, R.id.return_edit_phone, "13800000000");
		apply.findViewById(R.id.base_button_send).performClick();

		waitUntil("申请已提交", () -> dialogText().contains("退货申请已提交"));
		ok();
		assertTrue(apply.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// The stored application has returnstatus 0 and keeps the entered reason.
		JSONObject c = consumption("XF1001");
		assertEquals(0, c.getInt("returnstatus"));
		assertEquals("菜品不新鲜", c.getJSONObject("returnApplication").getString("content"));

		// 再次打开：服务器说明已申请过，界面关闭
		ApplyReturnActivity again = start(ApplyReturnActivity.class, apply.getIntent());
		waitUntil("重复申请", () -> dialogText().contains("请勿重复申请"));
		ok();
		assertTrue(again.isFinishing());
	}

	// ------------------------------------------------------------------ 投诉

	@Test
	public void aComplaintWithAPhotoIsPostedAndRecorded() throws Exception {
		logIn();
		Activity home = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		AdvertInfo advert = new AdvertInfo();
		advert.setType("complaint");
		advert.setAdvertName("旅游投诉");
		// The complaint advert's parameter is a title and a post URL separated by a comma; the URL
		// here points at the test server.
		advert.setParameter("海南旅游投诉平台," + server.address() + "/complaint/post");
		JJHUtil.clickAdvert(home, advert);
		ComplaintActivity complaint = startNext(ComplaintActivity.class);
		assertTrue(shows(complaint, "海南旅游投诉平台"));

		complaint.findViewById(R.id.button_submit).performClick();
		// The category is checked before the title, so the missing-type toast comes first.
		assertEquals("请请选择投诉分类~", ShadowToast.getTextOfLatestToast());
		complaint.findViewById(R.id.complaint_button_types).performClick();
		android.app.AlertDialog types = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Picking item index 1 shows 旅行社 and is later sent as type "2".
		shadowOf(types).clickOnItem(1);
		assertEquals("旅行社", text(complaint, R.id.complaint_txt_types));
		complaint.findViewById(R.id.button_submit).performClick();
		assertEquals("请填写投诉主题~", ShadowToast.getTextOfLatestToast());

		set(complaint, R.id.complaint_edit_title, "导游强制购物");
		set(complaint, R.id.complaint_edit_name, "王先生");
		set(complaint, R.id.complaint_edit_phone, "13800000000");
		set(complaint, R.id.complaint_edit_object, "某某旅行社");
		set(complaint, R.id.complaint_edit_region, "三亚市");
		set(complaint, R.id.complaint_edit_content, "行程中被带去三家购物店，每家停留两小时。");

		// 从相册选一张照片
		complaint.findViewById(R.id.complaint_button_upload).performClick();
		// Upload item 0 asks for content through ACTION_GET_CONTENT; the result is answered with a
		// 40x40 JPEG written to the cache directory.
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(complaint).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(app.getCacheDir(), "photo.jpg");
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(complaint).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A returned photo makes the first upload slot visible.
		assertEquals(View.VISIBLE, complaint.findViewById(R.id.complaint_txt_upload_1).getVisibility());

		complaint.findViewById(R.id.button_submit).performClick();
		waitUntil("投诉提交成功", () -> dialogText().contains("感谢您的参与，您的投诉资料已经提交成功!"));
		// The post runs asynchronously, so the test waits for the record; length 1 assumes the
		// complaints list starts empty.
		waitUntil("投诉已记录", () -> server.data.getJSONArray("complaints").length() == 1);
		JSONObject c = server.data.getJSONArray("complaints").getJSONObject(0);
		assertEquals("导游强制购物", c.getString("title"));
		assertEquals("2", c.getString("type"));
		// The complaint carries the logged-in member's code.
		assertEquals("VIP0001", c.getString("membercode"));
	}

	// ------------------------------------------------------------------ 辅助

	/** 像从订单列表点开一样打开订单详情，等它显示出订单。 */
	private MyOrderDetailActivity detail(String code, String name) throws Exception {
		// Passes the same ordercode and orderName extras the order list sends.
		Intent intent = new Intent(app, MyOrderDetailActivity.class);
		intent.putExtra("ordercode", code);
		intent.putExtra("orderName", name);
		final MyOrderDetailActivity a = start(MyOrderDetailActivity.class, intent);
		waitUntil("订单详情 " + code, () -> shows(a, code));
		return a;
	}

	/** 首页“command”广告打开的消费记录列表。 */
	private CommonListActivity consumptions() throws Exception {
		// The list is reached through JJHUtil.clickAdvert with a command advert,
		// BL_UserConsumptionList and an empty parameter.
		Activity home = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		AdvertInfo advert = new AdvertInfo();
		advert.setType("command");
		advert.setAdvertName("我的消费");
		advert.setCommand("BL_UserConsumptionList");
		advert.setParameter("");
		JJHUtil.clickAdvert(home, advert);
		return startNext(CommonListActivity.class);
	}

	private Intent assertNext(Class<?> cls) {
		// Consumes the next started intent, so a later call sees only what follows it; it fails
		// naming the expected class when nothing was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("没有打开 " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 点最近一个对话框（MessageDialog）的“确定”。 */
	private void ok() throws Exception {
		waitUntil("对话框", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_ok).performClick();
		// Idles the main looper so the work the click posts runs before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog showing it returns empty text, so contains-based waits simply keep
		// waiting.
		if (d == null || !d.isShowing()) {
			return "";
		}
		// Joins every text under the dialog's decor view with newlines, so phrases can be matched
		// across views.
		return String.join("\n", texts(d.getWindow().getDecorView()));
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private JSONObject order(String code) throws Exception {
		return find("orders", "orderCode", code);
	}

	private JSONObject gift(int seq) throws Exception {
		return find("gifts", "seqid", String.valueOf(seq));
	}

	private JSONObject consumption(String code) throws Exception {
		return find("consumptions", "consumecode", code);
	}

	/**
	 * Scans the named server list and returns the first record whose key, read with optString,
	 * equals the value. The live object is returned, so put changes server data. A miss raises an
	 * AssertionError naming the list and value.
	 */
	private JSONObject find(String list, String key, String value) throws Exception {
		JSONArray a = server.data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.getJSONObject(i).optString(key))) {
				return a.getJSONObject(i);
			}
		}
		throw new AssertionError(list + " 里没有 " + value);
	}
}
