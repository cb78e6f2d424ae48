/*
 * Robolectric UI tests cover the hotel screens: the room list and reviews, choosing stay dates,
 * booking a room and paying from the wallet. The tests run against the fake server's data in
 * server.data. Tests open the hotel page, click through to the order and payment activities, and
 * poll with waitUntil before each check. Afterwards they inspect the stored orders, favourites,
 * call records and member balance. Results from the calendar screen are delivered to the hotel
 * page through its shadow's receiveResult. Wallet payment is done here by clicking submit and
 * typing the password into the latest dialog.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.CalendarActivity;
import com.pellator.traverclient.ChargeDetailsActivity;
import com.pellator.traverclient.HotelActivity;
import com.pellator.traverclient.HotelOrderActivity;
import com.pellator.traverclient.MyOrderDetailActivity;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.view.MyCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 酒店：酒店页的房间和评论、在日历上选入住离店日期、订房并用钱包付款。 */
public class HotelTest extends AppTest {

	/** 种子里海口的酒店。 */
	private static final String HOTEL = "SH1003";

	/** 应用的上下文平时由 MainActivity（JJHUtil.init）记下；这里直接记下。 */
	private HotelActivity openHotel() throws Exception {
		// The page counts as ready when the 豪华大床房 row and the review text 房间干净 are both shown.
		Intent intent = new Intent(app, HotelActivity.class).putExtra("code", HOTEL);
		final HotelActivity hotel = start(HotelActivity.class, intent);
		waitUntil("房间列表", () -> roomRow(hotel, "豪华大床房") != null && shows(hotel, "房间干净"));
		return hotel;
	}

	/** 房间列表里这个房间的一行。 */
	private static View roomRow(Activity hotel, String name) {
		// Unlike the car lookup, this does not check for null. Every row under room_item_lay must
		// have a txt_room_name view. It returns null while the room is not listed yet.
		ViewGroup rooms = (ViewGroup) hotel.findViewById(R.id.room_item_lay);
		for (int i = 0; i < rooms.getChildCount(); i++) {
			View row = rooms.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.txt_room_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** 从酒店页订豪华大床房，进入填写订单页并等优惠、红包加载完。 */
	private HotelOrderActivity orderRoom() throws Exception {
		return orderRoom(openHotel());
	}

	/**
	 * This overload books from an already opened hotel page, so dates chosen there carry into the
	 * order.
	 */
	private HotelOrderActivity orderRoom(HotelActivity hotel) throws Exception {
		roomRow(hotel, "豪华大床房").findViewById(R.id.book_room).performClick();
		final HotelOrderActivity order = startNext(HotelOrderActivity.class);
		// Besides the amount ending in "元", the wait reads the private field "rule" by reflection.
		// Submitting too early would run before that field is loaded.
		waitUntil("订单金额", () -> ((TextView) order.findViewById(R.id.tv_pay)).getText().toString().endsWith("元")
				&& org.robolectric.util.ReflectionHelpers.getField(order, "rule") != null);
		return order;
	}

	private JSONObject member() throws Exception {
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	/** 住周四起的三晚（周四平日价，周五、周六周末价），订两间：房价按列表给的均价，满800减50的优惠算在订单里。 */
	@Test
	public void bookRoomAndPayFromWallet() throws Exception {
		logIn();
		member().put("balance", 5000);
		int ordersBefore = server.data.getJSONArray("orders").length();
		final HotelActivity hotel = openHotel();
		hotel.findViewById(R.id.layout_date).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		Calendar in = Calendar.getInstance();
		// Each day added to the calendar is matched by one click on time_after_lay, so check-in
		// moves to the next Thursday, or stays today if today is Thursday.
		while (in.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			in.add(Calendar.DATE, 1);
			dates.findViewById(R.id.time_after_lay).performClick();
		}
		// The test clicks time_increase_lay twice and expects three nights, which the
		// average-price wait below depends on.
		dates.findViewById(R.id.time_increase_lay).performClick();
		dates.findViewById(R.id.time_increase_lay).performClick();
		dates.findViewById(R.id.btn_sure).performClick();
		// For a multi-night stay the room row shows the txt_is_average marker. The test waits for
		// it before booking.
		waitUntil("三晚的均价", () -> roomRow(hotel, "豪华大床房") != null
				&& roomRow(hotel, "豪华大床房").findViewById(R.id.txt_is_average).getVisibility() == View.VISIBLE);
		HotelOrderActivity order = orderRoom(hotel);
		assertTrue(shows(order, "椰城假日酒店"));
		order.findViewById(R.id.room_count_add).performClick();
		assertEquals("2间", ((TextView) order.findViewById(R.id.room_count)).getText().toString());
		// The coupon/offer line must start with "-", meaning a discount applies to the two-room
		// total.
		assertTrue(((TextView) order.findViewById(R.id.coupon_and_favourate)).getText().toString().startsWith("-"));
		order.findViewById(R.id.hotel_pay_detail).performClick(); // 计费明细扣的、应付的与订单页相同
		ChargeDetailsActivity charge = startNext(ChargeDetailsActivity.class);
		// The charge details must show the 50 reduction and the same payable amount as the order
		// page.
		assertEquals("-50元", ((TextView) charge.findViewById(R.id.txt_free_total)).getText().toString());
		assertEquals(((TextView) order.findViewById(R.id.tv_pay)).getText().toString(),
				((TextView) charge.findViewById(R.id.txt_need_pay_amount)).getText().toString());
		((EditText) order.findViewById(R.id.order_people_writer)).setText("椰城旅人");
		((EditText) order.findViewById(R.id.phone_number)).setText("13800000000");
		order.findViewById(R.id.submit_order).performClick();

		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		// The submit button is used only after the wallet section is visible.
		waitUntil("钱包余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_pay_password)).setText("654321");
		dialog.findViewById(R.id.message_dialog_ok).performClick();
		// Both conditions are needed: a new order must be stored and the payment screen must be
		// finishing.
		waitUntil("订单已付款", () -> server.data.getJSONArray("orders").length() > ordersBefore && pay.isFinishing());

		JSONObject placed = lastOrder();
		assertEquals("P1005", placed.getString("productcode"));
		assertEquals(2, placed.getInt("copys"));
		assertEquals("Paid", placed.getString("orderStateDesc"));
		// discountAmout is stored as a string with two decimals.
		assertEquals("50.00", placed.getString("discountAmout"));
		assertEquals(5000 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);

		// 付款完成页查看订单详情：是刚订的这一单
		startNext(PayDoneActivity.class).findViewById(R.id.txt_see_order_detail).performClick();
		final MyOrderDetailActivity detail = startNext(MyOrderDetailActivity.class);
		// The detail page must show the new order's code and the expected amount.
		waitUntil("新订单的详情", () -> shows(detail, placed.getString("orderCode")) && shows(detail, "424.67元"));
	}

	/** 订的房用微信没付成；从“我的”未付款订单去付款，用余额付的是这一单，不另生成订单。 */
	@Test
	public void aRoomLeftUnpaidIsPaidFromMyOrders() throws Exception {
		logIn();
		member().put("balance", 2000);
		HotelOrderActivity order = orderRoom();
		((EditText) order.findViewById(R.id.order_people_writer)).setText("椰城旅人");
		((EditText) order.findViewById(R.id.phone_number)).setText(PHONE);
		order.findViewById(R.id.submit_order).performClick();
		leaveUnpaidByWechat(startNext(OrderGenarateActivity.class));
		final JSONObject placed = lastOrder();
		// The count is taken after the unpaid order exists, so paying it from My Orders must not
		// add another.
		int orders = server.data.getJSONArray("orders").length();

		enterPayPassword(payFromMyOrders(placed.getString("orderCode")));
		// The stored order object is polled, so the server must change its state in place.
		waitUntil("这一单已付款", () -> "Paid".equals(placed.optString("orderStateDesc")));
		assertEquals(orders, server.data.getJSONArray("orders").length());
		assertEquals(2000 - placed.getDouble("needPayAmount"), member().getDouble("balance"), 0.001);
	}

	@Test
	public void hotelAndRoomAreFavouritedAndTheHotelCalled() throws Exception {
		logIn();
		final HotelActivity hotel = openHotel();
		hotel.findViewById(R.id.base_lay_botton_favorite).performClick();
		// The wait looks for the success toast, then the hotel code must appear in the member's
		// favourite merchants.
		waitUntil("收藏酒店", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member().getJSONObject("favorites").getJSONArray("merchants").toString().contains(HOTEL));

		roomRow(hotel, "豪华大床房").findViewById(R.id.room_detail_lay).performClick();
		// Idling the main looper lets the room dialog appear before it is fetched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog room = ShadowDialog.getLatestDialog();
		assertEquals("豪华大床房", ((TextView) room.findViewById(R.id.room_type_name)).getText().toString());
		// Resetting toasts keeps the earlier "收藏成功" from satisfying the next wait.
		ShadowToast.reset();
		room.findViewById(R.id.img_room_favorite).performClick();
		waitUntil("收藏房间", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member().getJSONObject("favorites").getJSONArray("hotelrooms").toString().contains("P1005"));

		hotel.findViewById(R.id.hotel_lay_call).performClick();
		// The call button starts an ACTION_DIAL intent. Recording the call on the server happens
		// asynchronously, hence the wait.
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		waitUntil("记下致电", () -> server.data.has("callRecords")
				&& HOTEL.equals(server.data.getJSONArray("callRecords").getJSONObject(0).getString("merchantcode")));
	}

	@Test
	public void chooseStayDatesOnCalendar() throws Exception {
		final HotelActivity hotel = openHotel();
		hotel.findViewById(R.id.layout_date).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		dates.findViewById(R.id.img_calendar).performClick();
		CalendarActivity calendar = startNext(CalendarActivity.class);

		// Check-in is three days from now and check-out two days later, so the hotel page must
		// show "共2晚".
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DATE, 3);
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DATE, 2);
		// Clicking the second day finishes the calendar activity with its result.
		day(calendar, in).performClick();
		day(calendar, out).performClick();
		assertTrue(calendar.isFinishing());
		Intent result = shadowOf(calendar).getResultIntent();
		shadowOf(hotel).receiveResult(new Intent(hotel, CalendarActivity.class), Activity.RESULT_OK, result);
		dates.findViewById(R.id.btn_sure).performClick();

		assertEquals("共2晚", ((TextView) hotel.findViewById(R.id.time_acount)).getText().toString());
		// The check-in label uses zero-padded "MM月dd日".
		assertEquals(new SimpleDateFormat("MM月dd日").format(in.getTime()),
				((TextView) hotel.findViewById(R.id.txt_check_in_date)).getText().toString());
		waitUntil("新日期的房间", () -> roomRow(hotel, "海景双床房") != null);
	}

	/** 日历上这一天的格子。 */
	private static View day(CalendarActivity calendar, Calendar date) {
		// Each child of ll is one month. Its first child holds the title "yyyy年M月" with no zero
		// padding, so March reads "…年3月". Day rows start at index 2. Only visible cells whose
		// tv_calendar_day text equals the day of month can match. If nothing matches, the test
		// fails.
		ViewGroup months = (ViewGroup) calendar.findViewById(R.id.ll);
		String month = date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1) + "月";
		for (int m = 0; m < months.getChildCount(); m++) {
			MyCalendar c = (MyCalendar) months.getChildAt(m);
			if (!month.equals(((TextView) c.getChildAt(0)).getText().toString())) {
				continue;
			}
			for (int r = 2; r < c.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) c.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++) {
					View cell = row.getChildAt(k);
					TextView txt = (TextView) cell.findViewById(R.id.tv_calendar_day);
					if (cell.getVisibility() == View.VISIBLE && txt.getText().toString().equals("" + date.get(Calendar.DAY_OF_MONTH))) {
						return cell;
					}
				}
			}
		}
		throw new AssertionError("日历上没有 " + date.getTime());
	}

	@Test
	public void orderFormAndPayPasswordAreChecked() throws Exception {
		logIn();
		member().put("balance", 2000);
		HotelOrderActivity order = orderRoom();
		((EditText) order.findViewById(R.id.order_people_writer)).setText("");
		order.findViewById(R.id.submit_order).performClick();
		assertEquals("请填写联系人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.order_people_writer)).setText("椰城旅人");
		((EditText) order.findViewById(R.id.phone_number)).setText("1380000");
		order.findViewById(R.id.submit_order).performClick();
		assertEquals(order.getString(R.string.please_input_correct_11_phone_number), ShadowToast.getTextOfLatestToast());

		((EditText) order.findViewById(R.id.phone_number)).setText("13800000000");
		order.findViewById(R.id.submit_order).performClick();
		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("钱包余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_pay_password)).setText("111111");
		dialog.findViewById(R.id.message_dialog_ok).performClick();
		waitUntil("密码错误", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2000, member().getDouble("balance"), 0.001);
	}
}
