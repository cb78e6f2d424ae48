/*
 * Robolectric tests that drive the app's cart, checkout, address and payment screens, then check
 * what the screens show and what the test server's JSON data holds afterwards. A typical test logs
 * in, opens a product, cart or merchant screen, and clicks views. It then waits with waitUntil for
 * a toast, a visible view or a queued next activity. Results between screens are passed by hand
 * with receiveResult, pairing the caller with the callee's result code and intent. The private
 * helpers at the end open common screens, pay from the wallet, and read the first member's cart,
 * coupons and balance and the newest order from server.data.
 */
package com.pellator.traverclient.jobs;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AddAddressActivity;
import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.ChargeDetailsActivity;
import com.pellator.traverclient.DirectPayActivity;
import com.pellator.traverclient.DiscountCouponActivity;
import com.pellator.traverclient.DistributionPointActivity;
import com.pellator.traverclient.LoginActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.ShoppingCartActivity;
import com.pellator.traverclient.ShippingAddressActivity;
import com.pellator.traverclient.TabShoppingCartActivity;
import com.pellator.traverclient.TicketsOrderActivity;
import com.pellator.traverclient.TourOrderActivity;
import com.pellator.traverclient.order.OrderActivity;
import com.pellator.traverclient.order.OrderDirectPayGenarateActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.order.ShoppingOrderGenarateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 购物车、收货地址、下单与支付。 */
public class CartTest extends AppTest {

	/** 商品页加入购物车，购物车里加减数量；数量减到 0 被服务器拒绝。 */
	@Test
	public void addToCartAndChangeQuantity() throws Exception {
		// Logging in first lets the add-to-cart click reach the server. line returns null when the
		// product is absent, so the count check below also fails if nothing was added.
		logIn();
		final ProductInfoActivity product = productPage("P1001", 0, "SH1001", "清蒸石斑鱼");
		product.findViewById(R.id.product_shopping_cart_merchant).performClick();
		waitUntil("加入购物车", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, line("P1001").getInt("num"));

		// A fresh cart screen loads from the server, so it must list the product just added and
		// the lines already in the member's cart.
		final TabShoppingCartActivity cart = start(TabShoppingCartActivity.class, new Intent(app, TabShoppingCartActivity.class));
		// row only looks at list children already laid out. It stays null until the adapter has
		// loaded and drawn both products, which is why it is polled rather than checked once.
		waitUntil("购物车列表", () -> row(cart, "清蒸石斑鱼") != null && row(cart, "老爸茶套餐") != null);
		assertTrue(shows(cart, "椰风海鲜大排档"));
		assertTrue(shows(cart, "骑楼老爸茶馆"));

		// Both the server count and the redrawn row are waited on, because the server update and
		// the screen refresh can land at different times.
		row(cart, "老爸茶套餐").findViewById(R.id.tab_shopping_cart_lay_plus).performClick();
		waitUntil("数量加一", () -> line("P1003").getInt("num") == 3 && shows(cart, "3"));

		// The grouper line was asserted at 1 above, so reducing it would reach 0. The refusal must
		// show the toast and leave the server count at 1.
		row(cart, "清蒸石斑鱼").findViewById(R.id.tab_shopping_cart_lay_reduce).performClick();
		waitUntil("数量不能为0", () -> "商品数量不能少于1件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, line("P1001").getInt("num"));
	}

	/** 没登录时点商品页的购物车图标：登录回来后打开购物车，商品不被加进去。 */
	@Test
	public void cartIconAsksForLoginThenOpensTheCart() throws Exception {
		// No login has happened yet, so the cart icon must first send the user to the login
		// screen.
		final ProductInfoActivity product = productPage("P1001", 0, "SH1001", "清蒸石斑鱼");
		product.findViewById(R.id.shopping_cart_floatimg).performClick();
		// getNextStartedActivity removes the intent from the queue; it is kept to be handed back
		// to the product page as the request that finished.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		logIn();
		// Clearing the queue drops anything started earlier, so the startNext below can only find
		// what the login result triggers.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(product).receiveResult(login, Activity.RESULT_OK, null);
		startNext(ShoppingCartActivity.class);
		// A null line shows the icon only opened the cart and did not add the product on the way.
		assertNull(line("P1001"));
	}

	/** 在购物车页点登录，登录回来后购物车加载一次，每件商品只列一次。 */
	@Test
	public void cartLoginListsEachItemOnce() throws Exception {
		// setup runs create, start and resume, so the cart has already loaded once without a login
		// before the login button is clicked.
		ActivityController<TabShoppingCartActivity> c = Robolectric.buildActivity(TabShoppingCartActivity.class,
				new Intent(app, TabShoppingCartActivity.class)).setup();
		c.get().findViewById(R.id.shopping_cart_button_login).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		logIn();
		// Pausing and stopping before the result, then restarting and resuming, mirrors coming
		// back from the login screen. A reload in both the result handler and a lifecycle callback
		// would show up as extra rows.
		c.pause().stop();
		// onActivityResult is protected, so it is called through reflection; request code 1 and
		// RESULT_OK are passed together with the login intent.
		ReflectionHelpers.callInstanceMethod(c.get(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, login));
		c.restart().start().resume();
		// There is no single view change that marks the end of loading, so the test runs for a
		// fixed time before counting rows.
		runFor(3000);
		ListView list = (ListView) c.get().findViewById(R.id.pulldown_shopping_cart_listview);
		// With headers or footers, ListView's getAdapter wraps the adapter and counts them too.
		// They are subtracted so only item rows are compared with the server cart length.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(member().getJSONArray("cart").length(), rows);
	}

	/** 结算一个商家的商品、商家配送到已有地址，用账户余额付款：支付密码错时被拒，对时扣款、生成订单、清出购物车。 */
	@Test
	public void checkOutCartAndPayFromWallet() throws Exception {
		// deliveryCheckout returns the checkout page for the tea house's lines, with merchant
		// delivery chosen and the existing address shown.
		final ShoppingCartOrderActivity order = deliveryCheckout();
		order.findViewById(R.id.button_submit_order).performClick();

		final ShoppingOrderGenarateActivity pay = startNext(ShoppingOrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		// The pay page shows 71 before the voucher is taken off; the comment below traces how it
		// becomes 21.
		assertTrue(shows(pay, "71"));

		// A wrong password must leave the balance at its starting 200.
		payWith(pay, "111111");
		waitUntil("支付密码错误", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(200.0, member().getDouble("balance"), 0.001);

		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		// 自动选上了 50 元的平台代金券：71 - 50 = 21
		assertEquals(179.0, member().getDouble("balance"), 0.001);
		// Paying 21 out of 200 leaves the 179 asserted above.
		JSONObject placed = lastOrder();
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals("21.00", placed.getString("needPayAmount"));
		// Coupon index 2 in the member's list is the voucher expected to be used here; the voucher
		// test further down restricts this same entry.
		assertEquals("used", member().getJSONArray("coupons").getJSONObject(2).getString("status"));
		assertEquals("SH1002", placed.getString("merchantCode"));
		assertEquals(2, placed.getJSONArray("products").length());
		assertEquals("603", placed.getJSONObject("memberOrderDeliver").getString("dtype"));
		// Both lines of the paid merchant must be gone from the cart.
		assertNull(line("P1003"));
		assertNull(line("P1004"));
	}

	/** 商品页直接购买，分店自提选经销点；支付宝支付未完成时订单未付、余额不动，改用余额付款后扣款、订单已付。 */
	@Test
	public void buyProductPickUpAndPay() throws Exception {
		logIn();
		final ProductInfoActivity product = productPage("P1002", 0, "SH1001", "椒盐皮皮虾");
		// This click starts the single-product order page, as the next line expects.
		product.findViewById(R.id.product_original_call_merchant).performClick();

		final OrderActivity order = startNext(OrderActivity.class);
		final TextView needPay = (TextView) order.findViewById(R.id.order_one_text_total_amount);
		waitUntil("下单页", () -> needPay.getText().length() > 0);
		// The delivery method opens a dialog; picking the distribution point option makes the
		// point row usable.
		order.findViewById(R.id.order_one_lay_delivery_method).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.distribution_point).performClick();
		order.findViewById(R.id.order_one_lay_distribution_point).performClick();
		final DistributionPointActivity point = startNext(DistributionPointActivity.class);
		assertTrue(shows(point, "椰风海鲜国贸自提点"));
		// The second child of the point list is chosen; the check below expects its name to appear
		// on the order page.
		View second = ((ViewGroup) point.findViewById(R.id.distribution_point_layout)).getChildAt(1);
		second.findViewById(R.id.distribution_point_lay).performClick();
		// The point page's result is forwarded by hand so the order page sees the chosen point.
		shadowOf(order).receiveResult(new Intent(order, DistributionPointActivity.class),
				shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
		assertTrue(shows(order, "椰风海鲜万绿园自提点"));
		// The shown amount, with the yuan character removed, is reused to check the pay page, the
		// order's needPayAmount and the balance.
		String shown = needPay.getText().toString().replace("元", "");
		order.findViewById(R.id.button_submit_order).performClick();

		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		assertTrue(shows(pay, shown));
		// With Alipay chosen, the attempt ends with the unfinished toast, while the order already
		// exists as UnPaid and the balance is untouched.
		pay.findViewById(R.id.order_genarate_lay_alipay).performClick();
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		waitUntil("支付未完成", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject placed = lastOrder();
		assertEquals("UnPaid", placed.getString("orderStateDesc"));
		assertEquals("椰风海鲜万绿园自提点", placed.getJSONObject("memberOrderDeliver").getString("shopName"));
		assertEquals(200.0, member().getDouble("balance"), 0.001);
		// The order count is saved so the wallet payment can be checked to settle this same order.
		int held = server.data.getJSONArray("orders").length();

		// The wallet option is selected on the same pay page before paying with the correct
		// password.
		pay.findViewById(R.id.order_genarate_lay_veh_account).performClick();
		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		assertEquals("椰风海鲜大排档", shadowOf(app).peekNextStartedActivity().getStringExtra("MerchantName")); // 分享付款结果时用
		assertEquals(held, server.data.getJSONArray("orders").length()); // 同一订单付款，不另生成
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals(Double.parseDouble(shown), placed.getDouble("needPayAmount"), 0.001);
		// For example, if the page showed 50, the balance would drop from 200 to 150.
		assertEquals(200.0 - Double.parseDouble(shown), member().getDouble("balance"), 0.001);
	}

	/** 买实名门票：证件号有误时提示；填对后余额付款，服务器记下使用日期和游客证件；再买同一天的票时提示已预订。 */
	@Test
	public void buyTickets() throws Exception {
		logIn();
		final ProductInfoActivity product = productPage("P1007", 2, "SH1004", "水上乐园门票");
		product.findViewById(R.id.product_original_call_merchant).performClick();

		final TicketsOrderActivity tickets = startNext(TicketsOrderActivity.class);
		final TextView usage = (TextView) tickets.findViewById(R.id.txt_usage_time);
		waitUntil("购票页", () -> usage.getText().length() > 0);
		// 代金券与优惠：会员的 50 元代金券自动选上，两行选过后待付仍少 50 元
		final TextView needPay = (TextView) tickets.findViewById(R.id.tv_pay);
		// Full price 120 less the auto-picked 50 voucher gives 70.
		waitUntil("待付", () -> "70元".equals(needPay.getText().toString()));
		// Each picker is opened and left with back without changes. The total must still be 70
		// afterwards, so coming back must not drop the auto-picked voucher.
		for (int row : new int[] { R.id.layout_voucher, R.id.layout_discount_and_coupon }) {
			tickets.findViewById(row).performClick();
			DiscountCouponActivity picker = startNext(DiscountCouponActivity.class);
			// Pressing back makes the picker set its result, which is then forwarded to the ticket
			// page by hand.
			picker.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
			shadowOf(tickets).receiveResult(new Intent(tickets, DiscountCouponActivity.class),
					shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		assertEquals("70元", needPay.getText().toString());
		((EditText) tickets.findViewById(R.id.order_people_writer)).setText("王小海");
		((EditText) tickets.findViewById(R.id.phone_number)).setText(PHONE);
		View visitor = tickets.findViewById(R.id.layout_tickets_need_id_list);
		((EditText) visitor.findViewById(R.id.edit_id_name)).setText("王小海");
		((EditText) visitor.findViewById(R.id.edit_id_code)).setText("460100199001011231");
		// The ID number is checked on the client before anything is sent, so the toast is read
		// straight away without waiting.
		tickets.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("证件号码有误，请检查", ShadowToast.getTextOfLatestToast());
		((EditText) visitor.findViewById(R.id.edit_id_code)).setText("46010090010123X"); // 15 位的旧号码里混进了 X
		tickets.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("证件号码有误，请检查", ShadowToast.getTextOfLatestToast());

		((EditText) visitor.findViewById(R.id.edit_id_code)).setText("460100199001011230");
		// The charge details page is opened before submitting, to check the breakdown behind the
		// 70.
		tickets.findViewById(R.id.hotel_pay_detail).performClick();
		final ChargeDetailsActivity charge = startNext(ChargeDetailsActivity.class); // 计费明细：使用日期、单价 x 张数、应付
		// The use day is tomorrow: now plus 86,400,000 ms, one day. The details page shows it as
		// yyyy-MM-dd, while the server order stores it as yyyyMMdd, checked further down.
		String useDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		assertTrue(texts(charge.findViewById(R.id.layout_charge_list)).containsAll(java.util.Arrays.asList(useDay, "120元 x 1")));
		// No free amount and a 50 voucher match the pay total: 120 - 0 - 50 = 70.
		assertEquals("-0元", ((TextView) charge.findViewById(R.id.txt_free_total)).getText().toString()); // 明细扣的就是待付扣的
		assertEquals("-50元", ((TextView) charge.findViewById(R.id.txt_voucher_total)).getText().toString());
		assertEquals("70元", ((TextView) charge.findViewById(R.id.txt_need_pay_amount)).getText().toString());
		tickets.findViewById(R.id.btn_submit_order).performClick();
		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		JSONObject placed = lastOrder();
		assertEquals("Ticket", placed.getString("kind"));
		assertEquals("Paid", placed.getString("orderStateDesc"));
		String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		assertEquals(day, placed.getString("usebeginday")); // 不能买当天的票：默认明天
		assertEquals("460100199001011230", placed.getJSONArray("visitors").getJSONObject(0).getString("idNum"));

		// Taking PayDoneActivity off the queue lets the next check find the new-coupon notice that
		// the done page starts.
		final PayDoneActivity done = startNext(PayDoneActivity.class); // 付款完成页：送的红包和门票的券码
		waitUntil("送的红包", () -> next(NoticeNewCouponActivity.class));
		assertTrue(shows(startNext(NoticeNewCouponActivity.class), "恭喜你获得1个红包"));
		JSONArray coupons = member().getJSONArray("coupons");
		// The newest coupon must be the gift, linked to this order through its orderCode.
		assertEquals("水上乐园二次入园券", coupons.getJSONObject(coupons.length() - 1).getString("name"));
		assertEquals(placed.getString("orderCode"), coupons.getJSONObject(coupons.length() - 1).getString("order"));
		// encodeString stays null until the order details have loaded, so it is awaited before the
		// ticket code is opened.
		waitUntil("订单详情", () -> ReflectionHelpers.getField(done, "encodeString") != null);
		done.findViewById(R.id.txt_see_ticket_code).performClick();
		// The QR text joins the order code, the verification code and the member code; the
		// dialog's image must then hold a drawable.
		assertEquals("co://oc=" + placed.getString("orderCode") + "&vc=" + placed.getString("VerificationCode") + "&mc=VIP0001",
				ReflectionHelpers.getField(done, "encodeString"));
		assertNotNull(((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_order_image)).getDrawable());

		// The queue is cleared so the second purchase's startNext finds only the new ticket page.
		shadowOf(app).clearNextStartedActivities();
		product.findViewById(R.id.product_original_call_merchant).performClick();
		final TicketsOrderActivity again = startNext(TicketsOrderActivity.class);
		waitUntil("购票页", () -> ((TextView) again.findViewById(R.id.txt_usage_time)).getText().length() > 0);
		((EditText) again.findViewById(R.id.phone_number)).setText(PHONE);
		waitUntil("已预订提示", () -> shows(again, "您已预订过当天的1张门票"));
	}

	/** 只限别的产品用的平台代金券不自动用在门票上：待付仍是全价。 */
	@Test
	public void aVoucherForOtherProductsIsNotAppliedToTheTicket() throws Exception {
		// The voucher is limited to other products before login, so the ticket page never sees it
		// as usable.
		member().getJSONArray("coupons").getJSONObject(2).put("products", "P1001,P1003"); // 50元代金券
		logIn();
		final ProductInfoActivity product = productPage("P1007", 2, "SH1004", "水上乐园门票");
		product.findViewById(R.id.product_original_call_merchant).performClick();
		final TicketsOrderActivity tickets = startNext(TicketsOrderActivity.class);
		// Nothing changes on screen to wait for, so the test runs for a fixed time and expects the
		// full 120 to remain.
		runFor(3000);
		assertEquals("120元", ((TextView) tickets.findViewById(R.id.tv_pay)).getText().toString());
	}

	/** 跟团游：没填联系人时提示；加一名儿童后余额付款，服务器记下出发时间和各类人数。 */
	@Test
	public void bookGroupTour() throws Exception {
		logIn();
		final ProductInfoActivity product = productPage("P3001", 4, "SH3001", "博鳌万泉河一日游");
		product.findViewById(R.id.product_original_call_merchant).performClick();

		final TourOrderActivity tour = startNext(TourOrderActivity.class);
		// The need-pay row reuses a shared layout, so its value view is found inside that row.
		final TextView needPay = (TextView) tour.findViewById(R.id.layout_need_pay).findViewById(R.id.txt_value);
		waitUntil("下单页", () -> needPay.getText().length() > 0);
		assertTrue(shows(tour, "13:00"));
		// One child is added to the default single adult, which gives the counts of one each
		// checked at the end.
		tour.findViewById(R.id.layout_child).findViewById(R.id.img_quantity_asc).performClick();
		EditText name = (EditText) tour.findViewById(R.id.layout_buyer_name).findViewById(R.id.edit_value);
		// An empty contact name must stop submission with a toast before any pay page opens.
		name.setText("");
		((EditText) tour.findViewById(R.id.layout_buyer_phone).findViewById(R.id.edit_value)).setText(PHONE);
		tour.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());

		name.setText("王小海");
		tour.findViewById(R.id.btn_submit_order).performClick();
		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		JSONObject placed = lastOrder();
		assertEquals("GroupTour", placed.getString("kind"));
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals("156.00", placed.getString("totalAmount")); // 成人 98 + 儿童 58
		assertEquals(1, placed.getJSONObject("tour").getInt("normalCopys"));
		assertEquals(1, placed.getJSONObject("tour").getInt("childCopys"));
		assertEquals("0800", placed.getJSONObject("tour").getString("tourTime"));
		// The balance must drop by exactly the order's needPayAmount from the starting 200.
		assertEquals(200.0 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);
	}

	/** 商家页买单：没填消费总额时提示；填总额和不享优惠金额后按商家折扣算出应付，余额付款，服务器记下买单订单。 */
	@Test
	public void payMerchantDirectly() throws Exception {
		logIn();
		final MerchantDetailActivity merchant = start(MerchantDetailActivity.class,
				new Intent(app, MerchantDetailActivity.class).putExtra("code", "SH1001"));
		// The pay button becomes visible only once the merchant page has loaded.
		waitUntil("买单按钮", () -> merchant.findViewById(R.id.txt_direct_pay).getVisibility() == View.VISIBLE);
		merchant.findViewById(R.id.txt_direct_pay).performClick();

		final DirectPayActivity direct = startNext(DirectPayActivity.class);
		// The page is ready when the merchant name shows and the loading layer is hidden; clicking
		// earlier could hit unloaded discounts.
		waitUntil("买单页的优惠", () -> shows(direct, "椰风海鲜大排档")
				&& direct.findViewById(R.id.base_loading_lay).getVisibility() != View.VISIBLE);
		// With no total entered, the click must be refused with a toast.
		direct.findViewById(R.id.sure_pay).performClick();
		assertEquals("消费总额应大于0", ShadowToast.getTextOfLatestToast());

		((EditText) direct.findViewById(R.id.edit_all_pay)).setText("100");
		direct.findViewById(R.id.not_discount_layout).performClick();
		// Idling the main looper runs the pending work that shows the "notDiscount" dialog
		// fragment, so findFragmentByTag can find it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View dialog = ((android.support.v4.app.DialogFragment) direct.getSupportFragmentManager().findFragmentByTag("notDiscount"))
				.getDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.edit_not_discount_amount)).setText("20");
		dialog.findViewById(R.id.btn_not_discount_ok).performClick();
		// Idling again lets the page recompute the amount due after the dialog closes.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Every character except digits and the dot is stripped, leaving a number to compare with
		// the order.
		String shown = ((TextView) direct.findViewById(R.id.need_pay_price)).getText().toString().replaceAll("[^0-9.]", "");
		direct.findViewById(R.id.sure_pay).performClick();

		final OrderDirectPayGenarateActivity pay = startNext(OrderDirectPayGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		JSONObject placed = lastOrder();
		assertEquals("DirectPay", placed.getString("kind"));
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals("100.00", placed.getString("totalAmount"));
		// The server keeps the non-discount amount as a string, so it is parsed before comparing
		// with 20.
		assertEquals(20.0, Double.parseDouble(placed.getString("nodiscountamount")), 0.001);
		assertEquals(Double.parseDouble(shown), placed.getDouble("needPayAmount"), 0.001);
		assertTrue(placed.getDouble("needPayAmount") < 100); // 折扣等优惠已减去
		assertEquals(200.0 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);
	}

	/** 下单页选商家优惠和红包：列表里有商家的折扣和可用红包，选定后订单按所选优惠下单，红包用掉。 */
	@Test
	public void pickDiscountAndCoupon() throws Exception {
		logIn();
		final ProductInfoActivity product = productPage("P1001", 0, "SH1001", "清蒸石斑鱼");
		product.findViewById(R.id.product_original_call_merchant).performClick();
		final OrderActivity order = startNext(OrderActivity.class);
		final TextView needPay = (TextView) order.findViewById(R.id.order_one_text_total_amount);
		waitUntil("下单页", () -> needPay.getText().length() > 0);

		order.findViewById(R.id.order_lay_using_coupons).performClick();
		final DiscountCouponActivity picker = startNext(DiscountCouponActivity.class);
		// The picker must list the merchant's 9 折 discount as well as coupons.
		assertTrue(shows(picker, "9 折"));
		final ListView list = (ListView) picker.findViewById(R.id.pulldown_get_coupon_listview);
		View coupon = null;
		// Only laid-out children are searched; if several rows match, the last one wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("海鲜满100减20")) {
				coupon = list.getChildAt(i).findViewById(R.id.layout_item_coupon);
			}
		}
		assertNotNull(coupon);
		coupon.performClick();
		// Back sets the picker's result, which is then forwarded by hand to the order page.
		picker.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(order).receiveResult(new Intent(order, DiscountCouponActivity.class),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String coupons = ((TextView) order.findViewById(R.id.order_one_text_using_coupon)).getText().toString();
		String shown = needPay.getText().toString().replace("元", "");
		order.findViewById(R.id.button_submit_order).performClick();

		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		payWith(pay, "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		JSONObject placed = lastOrder();
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals(Double.parseDouble(shown), placed.getDouble("needPayAmount"), 0.001);
		assertEquals("used", member().getJSONArray("coupons").getJSONObject(0).getString("status")); // 海鲜满100减20
		assertTrue(coupons.contains("36.8")); // 9折减 16.8 + 红包 20
		// Of the 36.8 shown, 16.80 is the merchant discount, leaving 20 for the coupon.
		assertEquals("16.80", placed.getString("discountAmout"));
		assertEquals("70.00", placed.getString("couponAmount")); // 红包 20 + 自动选上的代金券 50
	}

	/** 抢购中的商品：商品页显示抢购价，下单页按抢购价，数量到每人限购数为止。 */
	@Test
	public void snapUpProductIsBoughtAtTheSalePriceUpToTheLimit() throws Exception {
		member().put("introducer", 0); // 推荐人不参加抢购
		logIn();
		final ProductInfoActivity product = start(ProductInfoActivity.class,
				new Intent(app, ProductInfoActivity.class).putExtra("title", "商品详情").putExtra("productcode", "P2001")
						.putExtra("merchantType", 0).putExtra("merchantCode", "SH2001"));
		// findViewById returns null until the snap-up layout has been added, so its presence marks
		// that the sale loaded.
		waitUntil("抢购", () -> product.findViewById(R.id.layout_snap_up) != null);
		assertTrue(texts(product.findViewById(R.id.layout_snap_up)).toString().contains("128"));
		product.findViewById(R.id.product_original_call_merchant).performClick();
		final OrderActivity order = startNext(OrderActivity.class);
		final TextView price = (TextView) order.findViewById(R.id.order_one_product_price);
		waitUntil("抢购价和优惠", () -> price.getText().toString().contains("128")
				&& ((TextView) order.findViewById(R.id.order_one_text_using_coupon)).getText().length() > 0);
		// One press takes the count from 1 to the limit of 2; the plus button must then be
		// disabled.
		order.findViewById(R.id.order_one_lay_plus).performClick();
		assertEquals("2", ((TextView) order.findViewById(R.id.order_one_copys)).getText().toString());
		assertFalse(order.findViewById(R.id.order_one_lay_plus).isEnabled()); // 每人限购 2 只
	}

	/** 结算时新增收货地址：姓名为空时提示；保存后在地址列表里选上它，付款的订单送到这个地址。 */
	@Test
	public void addDeliveryAddress() throws Exception {
		final ShoppingCartOrderActivity order = deliveryCheckout();

		// Adding goes through the empty-name check inside pickAddress before saving.
		pickAddress(order, R.id.add_button_submit, "海口市美兰区海甸岛五西路9号");
		JSONArray addresses = member().getJSONArray("addresses");
		// The one existing address plus the new one gives 2, with the new one at index 1.
		assertEquals(2, addresses.length());
		assertEquals("海岛小王", addresses.getJSONObject(1).getString("receivename"));
		order.findViewById(R.id.button_submit_order).performClick();
		payWith(startNext(ShoppingOrderGenarateActivity.class), "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		assertEquals("海口市美兰区海甸岛五西路9号", lastOrder().getJSONObject("memberOrderDeliver").getString("useraddress"));
	}

	/** 立即购买、商家配送时改了收货地址：付款的订单送到改后的地址。 */
	@Test
	public void editedDeliveryAddressReachesTheOrder() throws Exception {
		logIn();
		final ProductInfoActivity product = productPage("P1004", 0, "SH1002", "清补凉");
		product.findViewById(R.id.product_original_call_merchant).performClick();
		final OrderActivity order = startNext(OrderActivity.class);
		waitUntil("下单页", () -> ((TextView) order.findViewById(R.id.order_one_text_total_amount)).getText().length() > 0);
		// Choosing merchant delivery in the dialog makes the address row appear with the existing
		// address.
		order.findViewById(R.id.order_one_lay_delivery_method).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.distribution).performClick();
		waitUntil("收货地址", () -> shows(order, "椰风花园"));

		// The existing address is edited rather than added, so pickAddress skips the name and
		// phone steps.
		pickAddress(order, R.id.shipping_address_modify_lay, "海口市龙华区滨海大道88号椰风花园5栋101");
		order.findViewById(R.id.button_submit_order).performClick();
		payWith(startNext(OrderGenarateActivity.class), "654321");
		waitUntil("付款完成", () -> next(PayDoneActivity.class));
		assertEquals("海口市龙华区滨海大道88号椰风花园5栋101", lastOrder().getJSONObject("memberOrderDeliver").getString("useraddress"));
	}

	/** 打开商家 merchant 的商品 code 的商品页，等商品名 name 显示出来。 */
	private ProductInfoActivity productPage(String code, int merchantType, String merchant, String name) throws Exception {
		final ProductInfoActivity product = start(ProductInfoActivity.class,
				new Intent(app, ProductInfoActivity.class).putExtra("title", "商品详情").putExtra("productcode", code)
						.putExtra("merchantType", merchantType).putExtra("merchantCode", merchant));
		// The page counts as loaded once the product name is shown.
		waitUntil("商品页", () -> shows(product, name));
		return product;
	}

	/** 登录后在购物车里结算骑楼老爸茶馆的商品，选商家配送，等已有的收货地址显示出来。 */
	private ShoppingCartOrderActivity deliveryCheckout() throws Exception {
		logIn();
		final TabShoppingCartActivity cart = start(TabShoppingCartActivity.class, new Intent(app, TabShoppingCartActivity.class));
		waitUntil("购物车列表", () -> row(cart, "老爸茶套餐") != null);
		// The merchant's check box selects that merchant's lines. The page is ready once the
		// merchant's other product, not the clicked one, is listed.
		row(cart, "老爸茶套餐").findViewById(R.id.tab_shopping_cart_merchant_check_button_lay).performClick();
		cart.findViewById(R.id.tab_shopping_cart_goto_clearing).performClick();
		final ShoppingCartOrderActivity order = startNext(ShoppingCartOrderActivity.class);
		waitUntil("结算页", () -> shows(order, "清补凉"));
		order.findViewById(R.id.order_one_lay_delivery_method).performClick();
		// Merchant delivery must be chosen for the address row to show the existing address.
		ShadowDialog.getLatestDialog().findViewById(R.id.distribution).performClick();
		waitUntil("收货地址", () -> shows(order, "椰风花园"));
		return order;
	}

	/** 从下单页进收货地址，新增（或修改）一条地址为 address，保存后在列表里选它，回到下单页。 */
	private void pickAddress(android.app.Activity order, int button, String address) throws Exception {
		order.findViewById(R.id.address_layout).performClick();
		final ShippingAddressActivity list = startNext(ShippingAddressActivity.class);
		waitUntil("地址列表", () -> shows(list, "椰风花园"));
		list.findViewById(button).performClick();
		final AddAddressActivity add = startNext(AddAddressActivity.class);
		((EditText) add.findViewById(R.id.edit_receive_address)).setText(address);
		// Only the add path fills the phone and first tries saving without a name, which must be
		// refused.
		if (button == R.id.add_button_submit) {
			((EditText) add.findViewById(R.id.edit_receive_phone)).setText("13912345678");
			add.findViewById(R.id.btn_save_address).performClick();
			assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(R.id.edit_receive_name)).setText("海岛小王");
		}
		add.findViewById(R.id.btn_save_address).performClick();
		// The add page finishing is the sign that the save went through.
		waitUntil("保存地址", () -> add.isFinishing());
		// The add page's result is forwarded so the list reloads and shows the new or edited
		// address.
		shadowOf(list).receiveResult(new Intent(list, AddAddressActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitUntil("列表里的新地址", () -> shows(list, address));
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.shipping_address_layout);
		// The last row is clicked, so the new or edited address is expected to be listed last.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.shipping_address_lay).performClick();
		// The list's result carries the chosen address back to the order page, which must then
		// show it.
		shadowOf(order).receiveResult(new Intent(order, ShippingAddressActivity.class), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(shows(order, address));
	}

	// ------------------------------------------------------------------

	private void payWith(android.app.Activity pay, String password) throws Exception {
		// The wallet row is visible once the pay page has loaded the balance. The submit click
		// then opens the password dialog, which must be the latest dialog.
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_pay_password)).setText(password);
		// Confirming sends the password; callers wait for a toast or for the done page to see the
		// outcome.
		dialog.findViewById(R.id.message_dialog_ok).performClick();
	}

	/** 应用要打开的下一个界面是不是这个。 */
	private boolean next(Class<?> cls) {
		// peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so
		// checking does not use it up.
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && cls.getName().equals(i.getComponent().getClassName());
	}

	private JSONObject member() throws Exception {
		// Every check on balance, cart, coupons and addresses reads the first entry of members.
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	/** 会员购物车里这件商品的一行，没有时为 null。 */
	private JSONObject line(String product) throws Exception {
		// The first matching line is returned. Null when absent is what the removal checks rely
		// on.
		JSONArray c = member().getJSONArray("cart");
		for (int i = 0; i < c.length(); i++) {
			if (product.equals(c.getJSONObject(i).getString("product"))) {
				return c.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		// The newest order is taken to be the last entry; an empty list makes getJSONObject(-1)
		// throw.
		return orders.getJSONObject(orders.length() - 1);
	}

	/** 列表里显示这个商品名的一行。 */
	private static View row(android.app.Activity a, String name) {
		// Only children the ListView has laid out are searched, so rows not yet drawn or off
		// screen are not found.
		ListView list = (ListView) a.findViewById(R.id.pulldown_shopping_cart_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView t = (TextView) child.findViewById(R.id.tab_shopping_cart_product_name);
			if (t != null && name.equals(t.getText().toString())) {
				return child;
			}
		}
		return null;
	}
}
