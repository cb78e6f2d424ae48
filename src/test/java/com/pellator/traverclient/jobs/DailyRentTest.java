/*
 * Robolectric UI tests drive the daily car-rental screens against a fake server whose seeded JSON
 * in server.data the tests both prepare and inspect. Each test starts an activity, clicks its
 * views and polls with waitUntil until asynchronous loads show up before asserting. When one
 * screen returns a result to another, the test reads the result intent from the finished
 * activity's shadow and hands it to the caller's receiveResult. Payment tests set the first
 * member's balance, pay, and then check the stored order and the balance drop. The helpers build a
 * booking window from tomorrow at 10:00, open a car's order page and search view trees for rows
 * and texts.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.ChargeDetailsActivity;
import com.pellator.traverclient.DailyAdditionalActivity;
import com.pellator.traverclient.DailyMerchantActivity;
import com.pellator.traverclient.DailyOptionsActivity;
import com.pellator.traverclient.DailyOrderActivity;
import com.pellator.traverclient.DailyProductActivity;
import com.pellator.traverclient.DailyRenewalActivity;
import com.pellator.traverclient.DailySelectorActivity;
import com.pellator.traverclient.DateTimePickerActivity;
import com.pellator.traverclient.MyOrderDetailActivity;
import com.pellator.traverclient.PayInsuranceActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.SelectAddressActivity;
import com.pellator.traverclient.order.InsuranceOrderGenarateActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderGenarateBaseActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 按天租车：取还车地址和时段、选车、车辆详情、下单付款、续租、补交费用、补买保险、选日期时间。 */
public class DailyRentTest extends AppTest {

	/** 种子里海口的租车商家。 */
	private static final String MERCHANT = "SH1005";

	/** 应用的上下文平时由 MainActivity（JJHUtil.init）记下；这里直接记下。 */
	@Test
	public void setAddressAndWindowThenChooseACar() throws Exception {
		// The merchant code in the intent decides which merchant's options screen opens. Later
		// steps on this screen depend on it.
		final DailyOptionsActivity options = start(DailyOptionsActivity.class,
				new Intent(app, DailyOptionsActivity.class).putExtra("code", MERCHANT));

		// 取车地址：地图上附近的地点（替身定位先给出位置）
		JJHUtil.initBaiduLocation(app);
		// The address arrow is clicked only after JJHUtil reports a location, which the
		// initBaiduLocation call above starts providing.
		waitUntil("定位", () -> JJHUtil.getLocation() != null);
		options.findViewById(R.id.img_get_car_address_arrow).performClick();
		final SelectAddressActivity map = startNext(SelectAddressActivity.class);
		// More than one child is required because the second row (index 1) is the one picked.
		// list() returns the first ListView found depth-first in the decor view.
		waitUntil("附近的地点", () -> list(map.getWindow().getDecorView()) != null
				&& list(map.getWindow().getDecorView()).getChildCount() > 1);
		ListView places = list(map.getWindow().getDecorView());
		// The first text of the chosen row is kept as the expected address. It must later appear
		// in the options field and in the merchant screen's extra.
		View second = places.getChildAt(1);
		String place = texts(second).get(0);
		places.performItemClick(second, 1, places.getItemIdAtPosition(1));
		map.findViewById(R.id.base_button_send).performClick();
		// The map screen's result intent is passed by hand to options through its shadow, so
		// options handles it as a returned RESULT_OK.
		shadowOf(options).receiveResult(new Intent(options, SelectAddressActivity.class), Activity.RESULT_OK,
				shadowOf(map).getResultIntent());
		assertEquals(place, ((EditText) options.findViewById(R.id.edit_get_car_address)).getText().toString());

		// 还车时间：日期滚轮往后一天
		options.findViewById(R.id.layout_end_time).performClick();
		DailySelectorActivity selector = startNext(DailySelectorActivity.class);
		// The selector receives the old end as extra "endTime" and returns the new one as
		// "EndTime". The two keys differ only in case.
		String oldEnd = selector.getIntent().getStringExtra("endTime");
		WheelView days = (WheelView) selector.findViewById(R.id.wheel_end_date);
		// Moving the wheel's middle position one step and notifying it selects the next day, so
		// the returned end must differ from the old one.
		days.mMiddlePosition++;
		days.notifyMiddleChange();
		selector.findViewById(R.id.txt_confirm).performClick();
		Intent window = shadowOf(selector).getResultIntent();
		String newEnd = window.getStringExtra("EndTime");
		assertFalse(newEnd.equals(oldEnd));
		shadowOf(options).receiveResult(new Intent(options, DailySelectorActivity.class), Activity.RESULT_OK, window);
		// The end time is shown reformatted from yyyyMMddHHmmss to "M月d日 HH:mm". For example, a
		// value whose digits read 0110 for month and day and 1200 for time is shown as "1月10日
		// 12:00".
		assertEquals(TimeUtils.getNewFormatDate(newEnd, "yyyyMMddHHmmss", "M月d日 HH:mm"), text(options, R.id.txt_end_time));

		// 选车：这段时间商家的车，再看一辆车的详情
		options.findViewById(R.id.btn_choose_car).performClick();
		final DailyMerchantActivity merchant = startNext(DailyMerchantActivity.class);
		// The address picked on the map travels on to the merchant screen as GetProductAddress.
		assertEquals(place, merchant.getIntent().getStringExtra("GetProductAddress"));
		// The test waits until both seeded cars are listed. car() returns null until a row with
		// that name exists.
		waitUntil("车辆列表", () -> car(merchant, "经济型轿车日租") != null && car(merchant, "舒适型SUV日租") != null);
		assertTrue(shows(merchant, "椰城租车"));
		car(merchant, "经济型轿车日租").findViewById(R.id.product_record_relayout).performClick();
		final DailyProductActivity product = startNext(DailyProductActivity.class);
		waitUntil("车辆详情和评论", () -> shows(product, "经济实惠") && shows(product, "五座") && shows(product, "送车准时"));
	}

	/**
	 * Clicking the third-party insurance check box here leaves the order with
	 * isThirdInsuranceSelected 0. The balance must then fall by exactly the stored needPayAmount.
	 */
	@Test
	public void rentACarWithoutExtraInsuranceAndPay() throws Exception {
		logIn();
		member().put("balance", 2000);
		DailyOrderActivity order = orderCar("经济型轿车日租");
		View third = order.findViewById(R.id.layout_third_insurance).findViewById(R.id.img_check);
		// The payable text is read before the click, so the assertion proves that toggling the
		// insurance recomputes the amount.
		String before = text(order.findViewById(R.id.layout_need_pay), R.id.txt_value);
		third.performClick();
		assertFalse(before.equals(text(order.findViewById(R.id.layout_need_pay), R.id.txt_value)));
		order.findViewById(R.id.layout_need_pay).performClick(); // 计费明细扣的、应付的与订单页相同
		ChargeDetailsActivity charge = startNext(ChargeDetailsActivity.class);
		// The charge-details screen must show the same payable text as the order page after the
		// toggle.
		assertEquals(text(order.findViewById(R.id.layout_need_pay), R.id.txt_value), text(charge, R.id.txt_need_pay_amount));
		order.findViewById(R.id.btn_submit_order).performClick();
		payFromWallet(startNext(OrderGenarateActivity.class));

		// The placed order is found as the last entry of the orders array. This holds only if the
		// server appends new orders.
		JSONObject placed = lastOrder();
		assertEquals("P1008", placed.getString("productcode"));
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals("海口东站", placed.getString("GetProductAddress"));
		assertEquals(0, placed.getInt("isThirdInsuranceSelected"));
		assertEquals(2000 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);
	}

	/** 订的车用微信没付成；从“我的”未付款订单去付款，用余额付的是这一单，不另生成订单。 */
	@Test
	public void aRentalLeftUnpaidIsPaidFromMyOrders() throws Exception {
		logIn();
		member().put("balance", 2000);
		// The order is submitted and then left unpaid by WeChat. The order count is taken
		// afterwards, so paying again from My Orders must not add an entry.
		orderCar("经济型轿车日租").findViewById(R.id.btn_submit_order).performClick();
		leaveUnpaidByWechat(startNext(OrderGenarateActivity.class));
		final JSONObject placed = lastOrder();
		int orders = server.data.getJSONArray("orders").length();

		payFromWallet(payFromMyOrders(placed.getString("orderCode")));
		// placed is the object read from server.data before paying. The state check therefore
		// needs the server to update that stored object in place.
		assertEquals("Paid", placed.getString("orderStateDesc"));
		assertEquals(orders, server.data.getJSONArray("orders").length());
		assertEquals(2000 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);
	}

	@Test
	public void aMissingAddressAndATakenCarAreRefused() throws Exception {
		logIn();
		member().put("balance", 2000);
		DailyOrderActivity order = orderCar("舒适型SUV日租");
		EditText address = (EditText) order.findViewById(R.id.layout_get_car_address).findViewById(R.id.edit_value);
		// An empty pickup address is refused with a toast before any payment screen opens.
		address.setText("");
		order.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请填写取车地址", ShadowToast.getTextOfLatestToast());

		// 另一位会员在这段时间订走了仅有的一辆
		address.setText("海口东站");
		// The round trip through toString makes a separate copy of the last order. Changing it
		// leaves the original untouched. The copy books P5301 for another member over the same
		// window, with times converted to "yyyy-MM-dd HH:mm:ss".
		JSONObject taken = new JSONObject(lastOrder().toString()).put("orderCode", "DD8888").put("memberCode", "VIP0102")
				.put("productcode", "P5301").put("copys", 1)
				.put("begintime", TimeUtils.getNewFormatDate(begin(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"))
				.put("endtime", TimeUtils.getNewFormatDate(end(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
		server.data.getJSONArray("orders").put(taken);
		int orders = server.data.getJSONArray("orders").length();
		// This time the form is valid, so the refusal comes only after the pay password is
		// entered. The order count and the balance must both stay unchanged.
		order.findViewById(R.id.btn_submit_order).performClick();
		OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		enterPayPassword(pay);
		waitUntil("车辆不足", () -> "车辆不足，请减少数量或更换时间".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(orders, server.data.getJSONArray("orders").length());
		assertEquals(2000, member().getDouble("balance"), 0.001);
	}

	@Test
	public void aRentalIsRenewed() throws Exception {
		logIn();
		member().put("balance", 2000);
		order("DD9002").put("BackProductAddress", "海口东站"); // 在机场取车、到东站还车
		MyOrderDetailActivity detail = detail("DD9002");
		assertFalse(shows(detail, detail.getString(R.string.not_purchased))); // 两种保险都买了
		detail.findViewById(R.id.btn_order_detail_action_2).performClick();
		final DailyRenewalActivity renewal = startNext(DailyRenewalActivity.class);
		// The wait accepts either amount format, a trailing "元" or a leading "¥".
		waitUntil("续租费用", () -> text(renewal.findViewById(R.id.layout_need_pay), R.id.txt_value).endsWith("元")
				|| text(renewal.findViewById(R.id.layout_need_pay), R.id.txt_value).startsWith("¥"));
		renewal.findViewById(R.id.btn_submit_order).performClick();
		payFromWallet(startNext(OrderGenarateActivity.class));

		JSONObject source = order("DD9002");
		// After payment the source order's endtime is extended to the renewed end.
		assertEquals("2030-01-10 12:00:00", source.getString("endtime"));
		assertEquals("DD9002", lastOrder().getString("sourceordercode"));
		assertEquals("海口东站", lastOrder().getString("BackProductAddress"));
		// 150 + 60 + 50 = 260. That is half a day's rent plus the two insurances, which the detail
		// page showed as bought.
		assertEquals(150 + 60 + 50, lastOrder().getDouble("totalAmount"), 0.001); // 半天租金和两种保险

	}

	@Test
	public void extraChargesAfterARentalArePaid() throws Exception {
		logIn();
		member().put("balance", 2000);
		MyOrderDetailActivity detail = detail("DD9001");
		detail.findViewById(R.id.txt_pay_additional_amount).performClick();
		final DailyAdditionalActivity extras = startNext(DailyAdditionalActivity.class);
		// The extra charge is 80. Choosing the 50 voucher leaves 80 − 50 = 30 to pay, so the
		// balance becomes 2000 − 30 = 1970.
		waitUntil("补交费用", () -> shows(extras, "80"));
		// 代金券：会员的 50 元代金券，选上后待支付少 50 元
		extras.findViewById(R.id.layout_voucher).performClick();
		pickListedCoupon(extras, "50元代金券");
		assertEquals("30元", text(extras, R.id.txt_need_pay_amount));
		assertEquals("-50元", text(extras, R.id.txt_voucher_amount));
		extras.findViewById(R.id.btn_confirm).performClick();
		payFromWallet(startNext(OrderGenarateActivity.class));

		// A PayState of 1 on the DailyRent part marks the extra charges as paid.
		assertEquals(1, order("DD9001").getJSONObject("DailyRent").getInt("PayState"));
		assertEquals(1970, member().getDouble("balance"), 0.001);
	}

	@Test
	public void thirdPartyInsuranceIsAddedToARental() throws Exception {
		logIn();
		member().put("balance", 2000);
		MyOrderDetailActivity detail = detail("DD9003");
		detail.findViewById(R.id.btn_order_detail_action_2).performClick();
		final PayInsuranceActivity insurance = startNext(PayInsuranceActivity.class);
		// The insurance screen asks for 90元, so the balance afterwards is 2000 − 90 = 1910.
		waitUntil("保险费用", () -> "90元".equals(text(insurance, R.id.sum_tv)));
		insurance.findViewById(R.id.pay_tv).performClick();
		payFromWallet(startNext(InsuranceOrderGenarateActivity.class));

		assertEquals(2, order("DD9003").getInt("isThirdInsuranceSelected")); // 两辆车的订单，按天补交一份

		assertEquals(1910, member().getDouble("balance"), 0.001);
	}

	@Test
	public void aDateAndTimeIsPickedWithinTheRange() throws Exception {
		// The picker is limited to the range from StartDateTime to EndDateTime.
		Intent intent = new Intent(app, DateTimePickerActivity.class).putExtra("title", "选择时间")
				.putExtra("StartDateTime", "2030-03-01 08:00:00").putExtra("EndDateTime", "2030-03-05 20:00:00");
		DateTimePickerActivity picker = start(DateTimePickerActivity.class, intent);
		WheelView days = (WheelView) picker.findViewById(R.id.wheel_day);
		days.mMiddlePosition++;
		days.notifyMiddleChange();
		// Each wheel item is a map whose "k" entry holds the day number. It is read at the middle
		// position after the move.
		String day = (String) ((java.util.Map<?, ?>) days.getItemAtPosition(days.mMiddlePosition)).get("k");
		picker.findViewById(R.id.txt_next_step).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		String picked = shadowOf(picker).getResultIntent().getStringExtra("SelectedDateTime");
		// picked.substring(8, 10) is the day field of "yyyy-MM-dd HH:mm:ss". For example,
		// "2030-03-02 08:00:00" gives "02", which parses to 2.
		assertEquals(Integer.parseInt(day), Integer.parseInt(picked.substring(8, 10)));
		// Plain string comparison is enough here because both sides use the same zero-padded
		// fixed-width format, so lexical order equals time order.
		assertTrue(picked.compareTo("2030-03-01 08:00:00") >= 0 && picked.compareTo("2030-03-05 20:00:00") <= 0);
	}

	// ------------------------------------------------------------------ 工具

	/** 明天 10 点起租，租两天。 */
	private static String begin() {
		// The start is tomorrow at 10:00:00 local time. Milliseconds are left as they are, because
		// the yyyyMMddHHmmss format drops them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return TimeUtils.getFormatDate(c, "yyyyMMddHHmmss");
	}

	private static String end() {
		// The end is two days after a freshly computed begin(), both in yyyyMMddHHmmss.
		return TimeUtils.add(begin(), "yyyyMMddHHmmss", Calendar.DATE, 2);
	}

	/** 从商家的车辆列表（选车时段、取还车地址已定）订这辆车，等下单页算好金额。 */
	private DailyOrderActivity orderCar(String name) throws Exception {
		// Opening the merchant screen directly with the window and both addresses skips the
		// options and map screens.
		Intent intent = new Intent(app, DailyMerchantActivity.class).putExtra("code", MERCHANT)
				.putExtra("BeginTime", begin()).putExtra("EndTime", end())
				.putExtra("GetProductAddress", "海口东站").putExtra("BackProductAddress", "海口东站");
		final DailyMerchantActivity merchant = start(DailyMerchantActivity.class, intent);
		waitUntil("车辆列表", () -> car(merchant, name) != null);
		car(merchant, name).findViewById(R.id.btn_order).performClick();
		final DailyOrderActivity order = startNext(DailyOrderActivity.class);
		// The form is filled only after the payable text is non-empty, which shows the price has
		// loaded.
		waitUntil("订单金额", () -> text(order.findViewById(R.id.layout_need_pay), R.id.txt_value).length() > 0);
		// Buyer and driver get the same name and phone. PHONE comes from the base class.
		for (int layout : new int[] { R.id.layout_buyer_name, R.id.layout_driver_name }) {
			((EditText) order.findViewById(layout).findViewById(R.id.edit_value)).setText("椰城旅人");
		}
		for (int layout : new int[] { R.id.layout_buyer_phone, R.id.layout_driver_phone }) {
			((EditText) order.findViewById(layout).findViewById(R.id.edit_value)).setText(PHONE);
		}
		return order;
	}

	private MyOrderDetailActivity detail(String code) throws Exception {
		Intent intent = new Intent(app, MyOrderDetailActivity.class).putExtra("ordercode", code);
		final MyOrderDetailActivity a = start(MyOrderDetailActivity.class, intent);
		// The detail screen counts as loaded once it displays the order code.
		waitUntil("订单详情 " + code, () -> shows(a, code));
		return a;
	}

	/** 选钱包付款，输入支付密码，直到付款完成。 */
	private void payFromWallet(final OrderGenarateBaseActivity pay) throws Exception {
		enterPayPassword(pay);
		// Payment counts as complete when the payment activity is finishing.
		waitUntil("付款完成", () -> pay.isFinishing());
	}

	private JSONObject member() throws Exception {
		// The first entry of members is the account whose balance the tests set and check.
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		// With an empty orders array, index −1 makes org.json throw JSONException.
		return orders.getJSONObject(orders.length() - 1);
	}

	/**
	 * This is a linear search that returns the first order whose orderCode matches. If none
	 * matches it fails the test with an AssertionError.
	 */
	private JSONObject order(String code) throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (code.equals(orders.getJSONObject(i).getString("orderCode"))) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError("没有订单 " + code);
	}

	/** 商家车辆列表里这辆车的一行。 */
	private static View car(Activity merchant, String name) {
		// Rows without a product_txt_record_name view are skipped. The method returns null while
		// the list is still loading, which is what waitUntil polls on.
		ViewGroup cars = (ViewGroup) merchant.findViewById(R.id.room_item_lay);
		for (int i = 0; i < cars.getChildCount(); i++) {
			View row = cars.getChildAt(i);
			TextView txt = (TextView) row.findViewById(R.id.product_txt_record_name);
			if (txt != null && name.equals(txt.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The search is depth-first in pre-order and returns the first ListView it finds, or null when
	 * the tree has none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Both text overloads cast the found view to TextView. The id must therefore exist and name a
	 * TextView under the given activity or view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
