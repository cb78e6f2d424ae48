/*
 * Robolectric tests for work the app does on its own, run against the stub server. Each test edits
 * the server's JSON state in server.data before acting and reads it afterwards. Most tests first
 * give JJHUtil a context through appContext, or clear it through startApp. They do this because
 * JJHUtil keeps its context and location client in static fields that stay set across tests. Waits
 * go through waitUntil with a Callable that is polled until it returns true. Tests that change
 * static state or system properties restore it in a finally block, so the next test starts from
 * the defaults.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.ComplaintActivity;
import com.pellator.traverclient.HotelActivity;
import com.pellator.traverclient.IndexTabActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.MoreActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.order.RechargeGiftsActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.JJHUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** 应用自己做的事：启动时的初始化和静默登录、无网络时的缓存应答、版本检查、广告跳转、领券图标、导航、停留时间统计。 */
public class AutoTest extends AppTest {

	private void appContext() {
		// Hands the static JJHUtil a fully set up throwaway Activity, so JJHUtil has a context
		// when a test calls into it without opening the main screen.
		JJHUtil.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** 像冷启动一样打开主界面：JJHUtil 还没有记下界面，主界面做一遍初始化。 */
	private IndexTabActivity startApp() {
		JJHUtil.setContext(null);
		// Clearing the static location client as well makes the start build a new one instead of
		// reusing one that an earlier test left running.
		ReflectionHelpers.setStaticField(JJHUtil.class, "m_locationClient", null);
		return start(IndexTabActivity.class, new Intent(app, IndexTabActivity.class));
	}

	/**
	 * Polls until the latest dialog is showing and the text of its view tree contains the given
	 * text, then returns that dialog. An older dialog with the text does not count once a newer
	 * dialog has replaced it.
	 */
	private Dialog waitDialog(final String text) throws Exception {
		waitUntil("对话框 " + text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startLogsInAgainSilentlyAndForcesTheNewVersion() throws Exception {
		appContext();
		logIn();
		// Counting sessions before the start lets the wait below detect the silent login, which
		// shows up as one more session on the server.
		final int sessions = server.data.getJSONObject("sessions").length();
		// A newer version name with compulsory set to 1 should bring up an upgrade prompt that
		// offers no cancel.
		server.data.getJSONObject("latestVersion").put("name", "9.9").put("compulsory", 1);

		startApp();
		waitUntil("静默登录", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.data.getJSONObject("sessions").length() > sessions;
			}
		});
		Dialog prompt = waitDialog("版本9.9体验");
		String shown = texts(prompt.getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("立即升级"));
		assertFalse(shown, shown.contains("取消"));
		// Pressing back must leave a compulsory prompt showing, so the upgrade can't be skipped.
		prompt.onBackPressed();
		assertTrue(prompt.isShowing());
	}

	@Test
	public void startQuitsWhenTheVersionIsNoLongerSupported() throws Exception {
		// A minimum version above the app's own makes the start end in the quit dialog.
		server.data.put("minVersionCode", "99.0");
		startApp();
		Dialog quit = waitDialog("已不支持该版本，软件将退出。");
		assertTrue(quit.isShowing());
	}

	@Test
	public void movingToAnotherCityOffersToSwitch() throws Exception {
		// 上次选的是海口，这次设备在三亚
		com.pellator.traverclient.util.SharedPreferencesUtil.setPerferences(app, "KEY_CITY", "海口");
		com.pellator.traverclient.util.SharedPreferencesUtil.setPerferences(app, "KEY_CITY_CODE", "haikou");
		// These properties steer the stubbed location. They are cleared in finally so later tests
		// get the default position again.
		System.setProperty("stub.location.city", "三亚市");
		System.setProperty("stub.location.lat", "18.2740");
		System.setProperty("stub.location.lng", "109.5007");
		try {
			startApp();
			// A code for the new city can only be resolved once the city list has arrived, so the
			// test waits for it before looking for the prompt.
			waitUntil("城市列表", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return com.pellator.traverclient.data.InitData.getCityCode("三亚市") != null;
				}
			});
			// 设备按扫描间隔再报位置
			Dialog ask = waitDialog("是否将\"三亚市\"设置为当前城市");
			((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// Accepting the prompt must change the current city code to sanya.
			waitUntil("切换到三亚", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return "sanya".equals(com.pellator.traverclient.data.InitData.getLocationInfo().getCurrentCityCode());
				}
			});
		} finally {
			System.clearProperty("stub.location.city");
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lng");
		}
	}

	@Test
	public void offlineStartAnswersTheCachedRoutesFromTheLastGoodReplies() throws Exception {
		InitData.setCurrentAllTypes(null); // 新进程：还没有取过分类
		final IndexTabActivity online = startApp();
		waitUntil("首页显示商家分类推荐", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shows(online, "美食推荐") && shows(online, "三亚湾海鲜坊")
						&& !SharedPreferencesUtil.getPerferences(app, "KEY_ALL_TYPES", "").toString().isEmpty();
			}
		});
		// The first, online start must have cached the init reply, the advert reply and the
		// category list, because the offline start has nothing else to answer from.
		assertTrue(SharedPreferencesUtil.getPerferences(app, "KEY_INIT_CONTENT", "").toString().contains("\"error\":0"));
		assertTrue(SharedPreferencesUtil.getPerferences(app, "KEY_ADVERT_DATA", "").toString().contains("美食推荐"));
		online.finish();

		// 没有网络，服务器也连不上：再次启动时初始化、分类和首页广告由上次的应答回答
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager reports a disconnected Wi-Fi network, so the app's
		// network check sees no connection, on top of the stopped server refusing requests.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Clearing the in-memory categories again forces them to come from the cached preference.
		InitData.setCurrentAllTypes(null);
		try {
			// 再次冷启动（定位客户端仍是上次的，它的定时器还在走）
			JJHUtil.setContext(null);
			final IndexTabActivity offline = start(IndexTabActivity.class, new Intent(app, IndexTabActivity.class));
			waitUntil("离线首页显示缓存的分类推荐和分类", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// 分类推荐的标题只来自首页广告接口的应答（TabHomeActivity.loadAdvertList）
					return shows(offline, "美食推荐") && shows(offline, "精选酒店") && InitData.getCurrentAllTypes() != null;
				}
			});
			// The home tab lives in the local activity manager under homePage. Offline it must
			// show the no-network bar rather than the load-failed layout, and the cache flag must
			// be set.
			View home = offline.getLocalActivityManager().getActivity("homePage").getWindow().getDecorView();
			assertTrue(home.findViewById(R.id.lay_network_error).isShown());
			assertFalse(home.findViewById(R.id.load_failed_lay).isShown());
			assertTrue(ConstantPool.getInstance().IS_CACHE);
		} finally {
			// 网络检测是静态的：让它停下，别的测试从有网络开始
			ReflectionHelpers.setStaticField(NetWorkUtil.class, "isChecking", false);
			// IS_CACHE lives on a shared singleton, so it is reset for the tests that follow.
			ConstantPool.getInstance().IS_CACHE = false;
		}
	}

	/**
	 * Builds an AdvertInfo through its own parse from a JSON object that carries every field, so
	 * only type, parameter and merchant type vary. It then clicks the advert and returns the next
	 * Activity the app started, or null when it started none.
	 */
	private Intent clickAdvert(Activity from, String type, String parameter, int merchantType) throws Exception {
		AdvertInfo info = new AdvertInfo();
		info.parse(new JSONObject().put("code", "AD").put("name", "广告").put("icon", "").put("notice", "")
				.put("fontcolor", "").put("type", type).put("command", "BL_UserConsumptionList")
				.put("parameter", parameter).put("iconwidth", 0).put("iconheight", 0).put("merchanttype", merchantType));
		JJHUtil.clickAdvert(from, info);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void advertTapsOpenTheirTargets() throws Exception {
		appContext();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row gives the advert type, the parameter, the merchant type and the Activity class
		// the click must open.
		Object[][] table = {
				{ "command", "", 0, CommonListActivity.class },
				{ "merchant", "SH1003", 1, HotelActivity.class },
				{ "merchant", "SH1004", 2, MerchantDetailActivity.class },
				{ "merchanttype", "food", 0, MerchantsActivity.class },
				{ "product", "P1007", 2, ProductInfoActivity.class },
				{ "web", server.address() + "/about", 0, WebActivity.class },
				{ "complaint", "投诉,http://127.0.0.1/complaint/post", 0, ComplaintActivity.class },
				{ "car", "", 0, CarHomeActivity.class },
				{ "recharge", "", 0, RechargeGiftsActivity.class },
		};
		for (Object[] row : table) {
			Intent next = clickAdvert(home, (String) row[0], (String) row[1], (Integer) row[2]);
			// The row's type is the assertion message, so a failure names the advert type.
			assertEquals(row[0].toString(), ((Class<?>) row[3]).getName(), next.getComponent().getClassName());
		}
		Intent web = clickAdvert(home, "web", server.address() + "/about", 0);
		// Web adverts open their URL with an os=android query appended, which the prefix check
		// confirms.
		assertTrue(web.getStringExtra("weburl"), web.getStringExtra("weburl").startsWith(server.address() + "/about?os=android"));
		// 酒店、日租商家的产品广告不打开产品页
		assertEquals(null, clickAdvert(home, "product", "P1005", 1));
	}

	@Test
	public void merchantWithCouponsShakesTheIconAndStayTimeIsRecorded() throws Exception {
		appContext();
		Intent intent = new Intent(app, MerchantDetailActivity.class);
		intent.putExtra("code", "SH1004");
		// Opening the merchant page for SH1004 must end with the grab-coupon icon visible.
		ActivityController<MerchantDetailActivity> c = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup();
		final MerchantDetailActivity page = c.get();
		final View coupon = page.findViewById(R.id.base_image_share_grab_coupon);
		waitUntil("领券图标", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return coupon.getVisibility() == View.VISIBLE;
			}
		});

		// 离开商家页后，定时统计把停留时间交给服务器
		c.pause().stop().destroy();
		// Runs the statistics step directly instead of waiting for its timer. It runs after
		// destroy, so the stay on the page is already over.
		JJHMobileUtil.statisticsTime();
		waitUntil("停留时间", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray records = server.data.optJSONArray("accessRecords");
				return records != null && records.toString().contains("SH1004");
			}
		});
		// Exactly one access record for SH1004 must exist, and its stayTime must be at least 1.
		int n = 0;
		for (int i = 0; i < server.data.getJSONArray("accessRecords").length(); i++) {
			JSONObject record = server.data.getJSONArray("accessRecords").getJSONObject(i);
			if ("SH1004".equals(record.getString("merchantCode"))) {
				n++;
				assertTrue(record.getInt("stayTime") >= 1);
			}
		}
		assertEquals(1, n);
	}

	@Test
	public void navigationGoesToAMapAppOrTellsThereIsNone() throws Exception {
		appContext();
		MoreActivity more = start(MoreActivity.class, new Intent(app, MoreActivity.class));
		// With no map app installed, the call only shows a toast.
		BaseActivity.startMapNaviApp(more, 20.03, 110.26, "假日海滩水上乐园", false);
		assertEquals("导航功能无法使用，请先安装地图app", ShadowToast.getTextOfLatestToast());

		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new android.content.pm.ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		// Once the map app's package is installed in the shadow package manager, the same call
		// must start an intent aimed at that package.
		shadowOf(app.getPackageManager()).installPackage(baidu);
		BaseActivity.startMapNaviApp(more, 20.03, 110.26, "假日海滩水上乐园", true);
		Intent navi = shadowOf(app).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		assertEquals("bdapp", navi.getScheme());
		String uri = navi.getData().toString();
		// The URI must carry the destination as latlng and, for the call passing true, walking
		// mode.
		assertTrue(uri, uri.contains("latlng:20.03,110.26") && uri.contains("mode=walking"));
	}
}
