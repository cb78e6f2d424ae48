/*
 * Robolectric tests of the time-share car rental flows, each run against the stub server's JSON
 * state in server.data. Tests seed or change accounts, orders, branches and balances there, drive
 * the screens, then check the same JSON for the result. signIn waits until the app holds a session
 * this server issued. placeOrder and call post routes straight to the vehicle URL, so orders are
 * set up without the UI, and order, peccancy and member read records back. Screens are followed as
 * the app starts them through startNext or waitForNext, while the shown, toast and dialog
 * Callables feed waitUntil. inHaikou runs before each test and puts the device at the Haikou
 * branch, because location state is static and an earlier test may have moved it.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.stub.StubServer;
import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.BranchMapActivity;
import com.pellator.traverclient.CarControlActivity;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CarMapOrderActivity;
import com.pellator.traverclient.CarOrderDetailActivity;
import com.pellator.traverclient.CarRentOrderActivity;
import com.pellator.traverclient.CarSimpleOrderActivity;
import com.pellator.traverclient.CarUseNowActivity;
import com.pellator.traverclient.CertificationActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.IndexTabActivity;
import com.pellator.traverclient.LockInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.order.CarOrderGenarateActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.CoordinateTransformUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 分时租车：租车首页、红包与违章、身份认证、选车下单付押金、用车（取车、开门、还车）与付租金、
 * 订单详情与取消、冻结金额。后台替身里没有真车，对车的命令按订单状态回答。
 */
public class CarTest extends AppTest {

	@Before
	public void inHaikou() {
		// 定位在海口滨海大道网点（替身定位的默认位置）
		InitData.getLocationInfo().setCurrentCityCode("haikou");
		InitData.getLocationInfo().setCurrentLat(20.0442);
		InitData.getLocationInfo().setCurrentLng(110.3322);
		JJHUtil.location("海南省", "海口市", "", 20.0442, 110.3322); // 上一个测试定位到别处时
	}

	@Test
	public void carHomeShowsBalancesAndCounts() throws Exception {
		signIn();
		final CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		// The certified label marks the home screen as loaded before the balances and counts are
		// read.
		waitUntil("租车首页", shown(home, "已认证"));
		assertTrue(shows(home, "账户余额：200元"));
		assertTrue(shows(home, "冻结金额：50元"));
		assertEquals("1", value(home, R.id.layout_rent_car_coupon));
		assertEquals("1", value(home, R.id.layout_peccancy_record));
		assertEquals(View.GONE, home.findViewById(R.id.layout_car_control).getVisibility());

		home.findViewById(R.id.layout_contact_service).performClick();
		// The contact-service row must start a dial intent rather than a screen.
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void couponsOrdersAndViolationsByState() throws Exception {
		signIn();
		// An order placed first gives the in-progress tab a row that is waiting for pickup and
		// offers a car-control action.
		placeOrder("C001");
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		waitUntil("租车首页", shown(home, "已认证"));
		home.findViewById(R.id.layout_rent_car_coupon).performClick();
		CommonTabViewActivity coupons = startNext(CommonTabViewActivity.class);
		waitUntil("租车红包", shown(coupons, "租车红包10元"));

		home.findViewById(R.id.layout_car_order).performClick();
		CommonTabViewActivity orders = startNext(CommonTabViewActivity.class);
		waitUntil("进行中的订单", shown(orders, "比亚迪秦EV"));
		assertTrue(shows(orders, "待取车"));
		assertTrue(shows(orders, "车辆控制"));

		home.findViewById(R.id.layout_peccancy_record).performClick();
		final CommonTabViewActivity violations = startNext(CommonTabViewActivity.class);
		waitUntil("违章", shown(violations, "驾驶机动车违反道路交通信号灯通行"));
		// 未处理的违章：自行处理
		clickFirst(violations, R.id.btn_action_2);
		waitUntil("自行处理", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peccancy("P001").getInt("status") == 20 && "操作成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void certificationUploadsBothPhotos() throws Exception {
		JSONObject account = server.data.getJSONObject("carAccounts").getJSONObject("VIP0001");
		// Setting both verification flags to -1 and clearing the photo paths makes the member
		// uncertified.
		account.put("VReal", -1).put("VDrive", -1).put("IDCardPhoto", "").put("DriveLicPhoto", "");
		signIn();
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		waitUntil("租车首页", shown(home, "未认证"));
		home.findViewById(R.id.layout_certification).performClick();
		final CertificationActivity cert = startNext(CertificationActivity.class);
		waitUntil("认证状态", shown(cert, "未认证"));

		// 没有照片不能提交
		cert.findViewById(R.id.btn_submit).performClick();
		assertEquals("请提供身份证照片", ShadowToast.getTextOfLatestToast());

		// Both photos are fed in first. The agreement check is then toggled off to test the
		// refusal and toggled on again to submit.
		pickPhoto(cert, 1019);
		pickPhoto(cert, 1017);
		assertTrue(page(cert.findViewById(R.id.txt_agree_certification_agreement)).contains("<h1>租车协议</h1>"));
		// 不同意认证协议不能提交
		cert.findViewById(R.id.img_check_agreement).performClick();
		cert.findViewById(R.id.btn_submit).performClick();
		assertEquals("您需要同意《租客认证协议》才可以提交认证哦~", ShadowToast.getTextOfLatestToast());
		cert.findViewById(R.id.img_check_agreement).performClick();
		cert.findViewById(R.id.btn_submit).performClick();
		waitUntil("提交认证", new Callable<Boolean>() {
			public Boolean call() {
				return cert.isFinishing();
			}
		});
		assertEquals("恭喜您，提交成功！", ShadowToast.getTextOfLatestToast());
		// After a successful submit both flags become 2, and the photo paths point into the
		// member's upload folder on the server.
		assertEquals(2, account.getInt("VReal"));
		assertEquals(2, account.getInt("VDrive"));
		assertTrue(account.getString("IDCardPhoto").startsWith("/upload/VIP0001/"));
		// 上传的照片可以看到
		assertTrue(get(server.address() + account.getString("DriveLicPhoto")).startsWith("image/png"));
	}

	@Test
	public void chooseNearbyCarAndPayDeposit() throws Exception {
		signIn();
		SharedPreferencesUtil.setPerferences(app, "KEY_DEPOSIT_EXPLAINED", true);
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		waitUntil("租车首页", shown(home, "已认证"));
		home.findViewById(R.id.img_car_use_now).performClick();
		final CarUseNowActivity list = startNext(CarUseNowActivity.class);
		waitUntil("附近的车", shown(list, "比亚迪秦EV"));
		assertTrue(shows(list, "琼A·B2002"));
		// 按价格从高到低排
		list.findViewById(R.id.car_sorter_bar).performClick();
		waitUntil("排序", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.sort_price_descending) != null;
			}
		});
		list.findViewById(R.id.sort_price_descending).performClick();
		waitUntil("按价格排", new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) list.findViewById(R.id.pulldown_car_use_now);
				// ListView.getAdapter includes header views, so the first data row sits at the
				// header count.
				Object first = lv.getAdapter().getItem(lv.getHeaderViewsCount());
				return first instanceof Map && "丰田汉兰达".equals(((Map<?, ?>) first).get("CarTypeName"));
			}
		});
		// 只看纯电动车
		list.findViewById(R.id.car_filter_bar).performClick();
		// The filter controls only exist after the bar is clicked, so the test waits for them to
		// appear.
		waitUntil("筛选", () -> list.findViewById(R.id.button_car_energy_electric) != null);
		list.findViewById(R.id.button_car_energy_electric).performClick();
		list.findViewById(R.id.button_car_filter_confirm).performClick();
		// The filter passes when a known non-electric model leaves the list while the electric one
		// stays.
		waitUntil("纯电动车", () -> findList(list.getWindow().getDecorView(), "大众朗逸") == null
				&& findList(list.getWindow().getDecorView(), "比亚迪秦EV") != null);

		clickRow((ListView) list.findViewById(R.id.pulldown_car_use_now), "CarTypeName", "比亚迪秦EV");
		CarSimpleOrderActivity order = startNext(CarSimpleOrderActivity.class);
		assertTrue(shows(order, "琼A·E1001"));
		assertTrue(page(order.findViewById(R.id.btn_rent_car_desc)).contains("15分钟内免费取车"));
		order.findViewById(R.id.btn_order).performClick();
		// Paying from balance goes through a confirm dialog. The next test shows the other path,
		// taken when the balance falls short.
		waitUntil("支付押金", dialog("支付押金"));
		clickDialog(R.id.message_dialog_ok);
		waitUntil("下单", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The stub holds two car orders before this one, so the new order is the third, at
				// index 2.
				return carOrders().length() == 3;
			}
		});
		JSONObject placed = carOrders().getJSONObject(2);
		assertEquals("C001", placed.getString("car"));
		// Status 1 marks the deposit as paid, against 0 in the unpaid test below.
		assertEquals(1, placed.getInt("status"));
		waitUntil("去用车", new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued instead of consuming it.
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(CarControlActivity.class.getName());
			}
		});
		assertEquals("恭喜，您的订单已经付款成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void depositAboveBalanceLeftUnpaidByOutsidePay() throws Exception {
		signIn();
		SharedPreferencesUtil.setPerferences(app, "KEY_DEPOSIT_EXPLAINED", true);
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		home.findViewById(R.id.img_car_use_now).performClick();
		final CarUseNowActivity list = startNext(CarUseNowActivity.class);
		waitUntil("附近的车", new Callable<Boolean>() {
			public Boolean call() {
				return findList(list.getWindow().getDecorView(), "丰田汉兰达") != null;
			}
		});
		clickRow((ListView) list.findViewById(R.id.pulldown_car_use_now), "CarTypeName", "丰田汉兰达");
		CarSimpleOrderActivity order = startNext(CarSimpleOrderActivity.class);
		// 押金 500 元，可用于押金的余额只有 150 元：去支付页，用其它方式付
		order.findViewById(R.id.btn_order).performClick();
		CarOrderGenarateActivity pay = waitForNext(CarOrderGenarateActivity.class);
		waitUntil("支付页", shown(pay, "需锁定金额"));
		// 350 is the 500 deposit minus the 150 usable balance.
		assertTrue(shows(pay, "350元"));
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		waitUntil("外部支付", toast("支付未完成"));
		JSONObject placed = carOrders().getJSONObject(2);
		assertEquals("C003", placed.getString("car"));
		// The outside payment is left unfinished, so the order stays at status 0.
		assertEquals(0, placed.getInt("status"));
	}

	@Test
	public void chooseCarThroughBranchMap() throws Exception {
		signIn();
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		waitUntil("租车首页", shown(home, "已认证"));
		home.findViewById(R.id.img_car_map_order).performClick();
		final CarMapOrderActivity map = startNext(CarMapOrderActivity.class);
		// 最近的有车网点先选中，列出它的车
		waitUntil("网点的车", shown(map, "比亚迪秦EV"));
		assertTrue(shows(map, "滨海大道网点"));

		// 点地图上国兴大道网点的标记
		java.util.List<com.baidu.mapapi.map.Marker> markers = ReflectionHelpers.getField(map, "mMarkers");
		String markerNo = ReflectionHelpers.getField(map, "MARKER_NO_");
		com.pellator.traverclient.view.BranchListFragment branchList = ReflectionHelpers.getField(map, "mBranchListFragment");
		for (com.baidu.mapapi.map.Marker marker : markers) {
			// Markers with no extra info, or without the key, get -1 and are skipped.
			int no = marker.getExtraInfo() == null ? -1 : marker.getExtraInfo().getInt(markerNo, -1);
			if (no >= 0 && "B02".equals(branchList.getData().get(no).get("BranchCode"))) {
				map.onMarkerClick(marker);
			}
		}
		waitUntil("另一网点的车", shown(map, "丰田卡罗拉双擎"));
		// The car list is found by its content rather than by id, as the visible list that holds
		// the model.
		clickRow(findList(map.getWindow().getDecorView(), "丰田汉兰达"), "CarTypeName", "丰田汉兰达");
		waitUntil("下单卡片", shown(map, "琼A·C3003"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.btn_order).getVisibility());
	}

	@Test
	public void driveRentedCarAndPayRent() throws Exception {
		signIn();
		String code = placeOrder("C001");
		// The location client is started and a fix is awaited before the control screen opens.
		JJHUtil.initBaiduLocation(app);
		waitUntil("定位", new Callable<Boolean>() {
			public Boolean call() {
				return JJHUtil.getLocation() != null;
			}
		});
		final CarControlActivity control = start(CarControlActivity.class, CarControlActivity.getStartIntent(
				(Activity) start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class)), "haikou", code));
		waitUntil("用车", shown(control, "比亚迪秦EV"));

		control.findViewById(R.id.img_open_door).performClick();
		// Opening the door before pickup is refused with a toast.
		assertEquals(app.getString(R.string.please_get_car_first), ShadowToast.getTextOfLatestToast());
		control.findViewById(R.id.img_get_or_return_car_button).performClick();
		waitUntil("取车", toast("取车成功！"));
		waitUntil("计费开始时间", shown(control, "开始计费"));
		control.findViewById(R.id.img_open_door).performClick();
		waitUntil("开门", toast("操作成功！"));
		// 用车详情里的计费说明
		control.findViewById(R.id.txt_order_info).performClick();
		waitUntil("用车详情", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_charge_desc_link) != null);
		assertTrue(page(ShadowDialog.getLatestDialog().findViewById(R.id.txt_charge_desc_link)).contains("15元/小时"));
		ShadowDialog.getLatestDialog().dismiss();
		// 地图找车：导航到车辆所在的 GPS 坐标
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new android.content.pm.ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		shadowOf(app.getPackageManager()).installPackage(baidu);
		// Earlier started intents are dropped, so the next one read is the navigation intent.
		shadowOf(app).clearNextStartedActivities();
		control.findViewById(R.id.img_map_find_car).performClick();
		waitUntil("地图找车", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent navi = shadowOf(app).getNextStartedActivity();
		assertEquals(navi.toString(), "bdapp", navi.getScheme());
		// The expected point is 20.0442, 110.3322 converted from BD-09 to WGS-84. bd09ToWgs84
		// takes and returns longitude before latitude, while the URI lists latitude first, hence
		// the crossed indexes.
		double[] gps = CoordinateTransformUtil.bd09ToWgs84(110.3322, 20.0442);
		// Extracts the text between latlng: and the next |, then splits it at the comma.
		String[] at = navi.getData().toString().replaceAll(".*latlng:([^|]*)\\|.*", "$1").split(",");
		assertEquals(gps[1], Double.parseDouble(at[0]), 1e-6);
		assertEquals(gps[0], Double.parseDouble(at[1]), 1e-6);

		// 不在网点内不能还车，转到还车网点地图
		server.data.getJSONArray("carBranches").getJSONObject(0).put("blat", 20.1);
		control.findViewById(R.id.img_get_or_return_car_button).performClick();
		clickDialog(R.id.message_dialog_ok);
		waitUntil("网点外", toast("您的车辆不在还车网点内，请驾驶到网点"));
		BranchMapActivity branches = startNext(BranchMapActivity.class);
		waitUntil("还车网点", shown(branches, "国兴大道网点"));

		// Restoring the latitude lets the next return attempt succeed.
		server.data.getJSONArray("carBranches").getJSONObject(0).put("blat", 20.0442);
		member().put("balance", 155); // 冻结 150 元，可用 5 元
		control.findViewById(R.id.img_get_or_return_car_button).performClick();
		clickDialog(R.id.message_dialog_ok);
		final CarRentOrderActivity rent = waitForNext(CarRentOrderActivity.class);
		waitUntil("租金", shown(rent, "20元"));
		assertTrue(shows(rent, "可用余额"));
		rent.findViewById(R.id.layout_rent_amount).performClick();
		assertTrue(shows(rent, "计时费（1小时）"));
		assertTrue(page(rent.findViewById(R.id.txt_charge_desc_link)).contains("15元/小时"));
		// The rent totals 20. With 5 usable, the screen asks for 15, and after the 10 coupon it
		// asks for 5.
		assertEquals("15元", value(rent, R.id.layout_pay_amount));
		// 红包：会员未用的租车红包，选上后待支付少 10 元
		rent.findViewById(R.id.layout_discount_and_coupon).performClick();
		pickListedCoupon(rent, "租车红包10元");
		assertEquals("5元", value(rent, R.id.layout_pay_amount));
		assertEquals("10元", ((TextView) rent.findViewById(R.id.txt_discount_and_coupon_total)).getText().toString());
		member().put("balance", 200); // 充值后付款
		rent.findViewById(R.id.btn_confim_pay).performClick();
		waitUntil("付租金", new Callable<Boolean>() {
			public Boolean call() {
				return rent.isFinishing();
			}
		});
		// Status 11 follows payment of the rent.
		assertEquals(11, order(code).getInt("status"));
		assertEquals(190.0, member().getDouble("balance"), 0.001); // 租金 20 元减红包 10 元
	}

	/** 用车界面开着用车详情时转屏重建；离开后不再隔一段时间去查余额。 */
	@Test
	public void carControlRecreatedThenLeftStopsPollingTheBalance() throws Exception {
		signIn();
		String code = placeOrder("C001");
		// A one-element array lets the lambda count polls.
		final int[] polls = { 0 };
		final StubServer.Route mine = server.route("USR_VehicleMineInfo");
		// Wraps the stub's balance route in a counting route that still returns the original
		// answer.
		server.route("USR_VehicleMineInfo", req -> {
			polls[0]++;
			return mine.answer(req);
		});
		JJHUtil.initBaiduLocation(app);
		waitUntil("定位", () -> JJHUtil.getLocation() != null);
		ActivityController<CarControlActivity> c = Robolectric.buildActivity(CarControlActivity.class, CarControlActivity.getStartIntent(
				(Activity) start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class)), "haikou", code)).setup();
		waitUntil("用车", shown(c.get(), "比亚迪秦EV"));
		c.get().findViewById(R.id.img_get_or_return_car_button).performClick();
		waitUntil("取车", toast("取车成功！"));
		c.get().findViewById(R.id.txt_order_info).performClick();
		waitUntil("用车详情", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_charge_desc_link) != null);
		c.recreate();
		waitUntil("重建后", shown(c.get(), "比亚迪秦EV"));
		c.pause().stop().destroy();
		// The count is taken once pending work has run after destroy. Advancing the main looper 25
		// minutes would then fire any leftover scheduled poll and raise the count.
		runFor(2000);
		int polled = polls[0];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
		runFor(2000);
		assertEquals(polled, polls[0]);
	}

	/** 从应用启动起：城市定下来以后，在附近的车里连点两次重新定位，定位栏换成设备现在的地方。 */
	@Test
	public void relocatingNearbyCarsShowsWhereTheDeviceIsNow() throws Exception {
		signIn();
		JJHUtil.setContext(null);
		// Clearing the static context and location client makes the main screen start from
		// scratch, as on launch.
		ReflectionHelpers.setStaticField(JJHUtil.class, "m_locationClient", null);
		start(IndexTabActivity.class, new Intent(app, IndexTabActivity.class));
		// The static listener's isInited field, read by reflection, signals that the city is
		// settled.
		waitUntil("定下城市", () -> ReflectionHelpers.<Boolean>getField(
				ReflectionHelpers.getStaticField(JJHUtil.class, "m_locationListenner"), "isInited"));
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		waitUntil("租车首页", shown(home, "已认证"));
		home.findViewById(R.id.img_car_use_now).performClick();
		final CarUseNowActivity list = startNext(CarUseNowActivity.class);
		waitUntil("附近的车", shown(list, "比亚迪秦EV"));
		final TextView place = (TextView) list.findViewById(R.id.text_location);
		// The property changes the address the stubbed location reports. It is cleared in finally.
		System.setProperty("stub.location.address", "海南省海口市琼山区府城大道8号");
		try {
			list.findViewById(R.id.car_location_bar).performClick();
			list.findViewById(R.id.car_location_bar).performClick();
			// The bar must show the new address shortened by StringUtil.simpleAddress.
			waitUntil("新位置", () -> StringUtil.simpleAddress("海南省海口市琼山区府城大道8号").equals(place.getText().toString()));
		} finally {
			System.clearProperty("stub.location.address");
		}
	}

	@Test
	public void cancelWithinAndAfterFreeWait() throws Exception {
		signIn();
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		String code = placeOrder("C002");
		final CarControlActivity control = start(CarControlActivity.class, CarControlActivity.getStartIntent(home, "haikou", code));
		waitUntil("用车", shown(control, "大众朗逸"));
		control.findViewById(R.id.txt_cancel_order).performClick();
		clickDialog(R.id.message_dialog_ok);
		waitUntil("免费取消", toast("取消订单成功！"));
		// A free cancel sets the order to status -1.
		assertEquals(-1, order(code).getInt("status"));

		// 过了免费取车时间：服务器拒绝免费取消，付费取消后去付租金
		code = placeOrder("C002");
		// Changing freeUntil makes the server treat the free wait as over.
		order(code).put("freeUntil", "2026-01-01 00:00:00");
		final CarControlActivity late = start(CarControlActivity.class, CarControlActivity.getStartIntent(home, "haikou", code));
		waitUntil("用车", shown(late, "大众朗逸"));
		late.findViewById(R.id.txt_cancel_order).performClick();
		clickDialog(R.id.message_dialog_ok);
		waitUntil("付费取消", dialog("您的订单已过了免费取车时间，将收取相应的计时费用，是否继续取消？"));
		clickDialog(R.id.message_dialog_ok);
		waitForNext(CarRentOrderActivity.class);
		// A paid cancel leaves the order at status 3, with the rent page opened next.
		assertEquals(3, order(code).getInt("status"));
	}

	@Test
	public void unpaidOrderDetailCancelled() throws Exception {
		signIn();
		// Pay type 3 leaves the order unpaid, and the home screen then opens its detail page
		// without a click.
		String code = placeOrder("C004", "3");
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		final CarOrderDetailActivity detail = waitForNext(CarOrderDetailActivity.class);
		waitUntil("订单详情", shown(detail, "付押金"));
		assertTrue(shows(detail, code));
		waitUntil("加载完", new Callable<Boolean>() {
			public Boolean call() {
				// isShowLoading is called by reflection, and the cancel button is pressed only
				// after loading ends.
				return !(Boolean) ReflectionHelpers.callInstanceMethod(detail, "isShowLoading");
			}
		});
		detail.findViewById(R.id.base_button_send).performClick();
		clickDialog(R.id.message_dialog_ok);
		waitUntil("取消", shown(detail, "订单已取消"));
		assertEquals(-1, order(code).getInt("status"));
	}

	@Test
	public void lockedAmountsAndWhy() throws Exception {
		signIn();
		placeOrder("C001");
		CarHomeActivity home = start(CarHomeActivity.class, new Intent(app, CarHomeActivity.class));
		// The 150 frozen is this order's 100 deposit plus the 50 for the existing violation.
		waitUntil("租车首页", shown(home, "冻结金额：150元"));
		home.findViewById(R.id.txt_lock_amount).performClick();
		LockInfoActivity lock = startNext(LockInfoActivity.class);
		waitUntil("冻结金额", shown(lock, "150元"));
		assertTrue(shows(lock, "车辆押金"));
		assertTrue(shows(lock, "100元"));
		assertTrue(shows(lock, "已发生违章"));
		assertTrue(shows(lock, "50元"));
	}

	// ------------------------------------------------------------------ 帮助

	/** 登录，并等到应用拿着本服务器发的会话（应用的登录状态是静态的，上一个测试的还在）。 */
	private void signIn() throws Exception {
		logIn();
		waitUntil("本服务器的会话", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Sessions in server data are keyed by the session number as text.
				return server.data.getJSONObject("sessions").has(String.valueOf(InitData.getSession()));
			}
		});
	}

	/** 直接向后台下一个用余额付押金（或其它支付方式未付）的订单，返回订单号。 */
	private String placeOrder(String car, String... payType) throws Exception {
		// PayType defaults to 1 when none is given. The order code is left empty, and the server's
		// reply supplies one in ordercode.
		JSONObject p = new JSONObject().put("CityCode", "haikou").put("MemberCode", "VIP0001")
				.put("PayType", payType.length > 0 ? payType[0] : "1").put("OrderCode", "").put("CarCode", car)
				.put("BuyInsurance", "1");
		return call("ORD_GenarateVehicleImmediatelyOrder", p).getString("ordercode");
	}

	/**
	 * Posts a form body with RouteName, the URL-encoded JSON Parameters and the current session to
	 * the vehicle URL. It fails the test unless the reply's error is 0.
	 */
	private JSONObject call(String route, JSONObject params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ConstantPool.getUrlVechile()).openConnection();
		c.setDoOutput(true);
		String body = "RouteName=" + route + "&Parameters=" + URLEncoder.encode(params.toString(), "UTF-8")
				+ "&session=" + InitData.getSession();
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		// The buffer holds 65536 bytes. Once it is full, read is asked for zero bytes, returns 0,
		// and the loop ends. The loop also ends when read returns -1 at end of stream.
		byte[] all = new byte[65536];
		int n = 0;
		for (int k; (k = in.read(all, n, all.length - n)) > 0; ) {
			n += k;
		}
		in.close();
		JSONObject reply = new JSONObject(new String(all, 0, n, StandardCharsets.UTF_8));
		assertEquals(reply.toString(), 0, reply.getInt("error"));
		return reply;
	}

	/** 点开网页链接，返回应用打开的网页（内容类型和正文）。 */
	private String page(View link) throws Exception {
		link.performClick();
		// The link must start an Activity carrying a weburl extra, and that URL is fetched.
		return get(shadowOf(app).getNextStartedActivity().getStringExtra("weburl"));
	}

	private static String get(String url) throws Exception {
		URLConnection c = new URL(url).openConnection();
		// The content type comes first so callers can check it with startsWith. A null type
		// appears as the text null.
		return c.getContentType() + "\n" + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private JSONArray carOrders() throws Exception {
		return server.data.getJSONArray("carOrders");
	}

	/**
	 * Linear search. A missing code fails the test rather than returning null.
	 */
	private JSONObject order(String code) throws Exception {
		for (int i = 0; i < carOrders().length(); i++) {
			if (carOrders().getJSONObject(i).getString("code").equals(code)) {
				return carOrders().getJSONObject(i);
			}
		}
		throw new AssertionError("没有订单 " + code);
	}

	private JSONObject peccancy(String code) throws Exception {
		JSONArray all = server.data.getJSONArray("carPeccancies");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("code").equals(code)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("没有违章 " + code);
	}

	private JSONObject member() throws Exception {
		// Returns the first member record, the one whose balance the rent tests set.
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	private static String value(Activity a, int row) {
		// Rows are layouts whose value sits in a child with id txt_value.
		return ((TextView) a.findViewById(row).findViewById(R.id.txt_value)).getText().toString();
	}

	/**
	 * Each of these returns a Callable for waitUntil. It checks the UI at call time, so it can be
	 * polled while the screen is still changing.
	 */
	private static Callable<Boolean> shown(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shows(a, text);
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so a matching toast followed by another does not
				// pass.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> dialog(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private static void clickDialog(int button) {
		// Only the latest dialog is searched for the button.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** 等应用启动下一个界面，然后启动它。 */
	private <T extends Activity> T waitForNext(final Class<T> cls) throws Exception {
		waitUntil("启动 " + cls.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				// The component is checked for null because implicit intents, such as the dial
				// intent, have none.
				return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
			}
		});
		return startNext(cls);
	}

	/** 在列表里点数据项 key 为 value 的一行。 */
	private static void clickRow(ListView list, String key, String value) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				// Position i counts headers, because getAdapter includes them, and
				// performItemClick uses list positions. The view argument is null.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("列表里没有 " + value);
	}

	/** 列出某项的列表。 */
	private static ListView findList(View v, String itemValue) {
		// Walks depth-first and returns the first visible ListView with a Map item holding the
		// value. An invisible ListView is not matched itself, but the walk still descends into its
		// children.
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE) {
			Adapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof Map && ((Map<?, ?>) adapter.getItem(i)).containsValue(itemValue)) {
					return (ListView) v;
				}
			}
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = findList(g.getChildAt(i), itemValue);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void clickFirst(Activity a, int id) {
		// Searches from the decor view with no text filter, so the first visible match in tree
		// order gets the click.
		View v = find(a.getWindow().getDecorView(), id, null);
		if (v == null) {
			throw new AssertionError("没有可点的 " + a.getResources().getResourceEntryName(id));
		}
		v.performClick();
	}

	private static View find(View v, int id, String text) {
		// An invisible view ends the search for its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id && (text == null || texts(v).contains(text))) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 像从相册选了一张照片一样把结果交给认证界面（1019 身份证，1017 驾驶证）。 */
	private void pickPhoto(Activity a, int requestCode) throws Exception {
		// Each request code gets its own file in the cache directory, so the two photos don't
		// overwrite each other.
		File file = new File(app.getCacheDir(), "photo" + requestCode + ".png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// onActivityResult is invoked by reflection with RESULT_OK and the file URI as the picked
		// data.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onActivityResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(file))));
	}
}
