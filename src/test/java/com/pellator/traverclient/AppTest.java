/*
 * Base class for Robolectric UI tests that drive the app's screens against a local StubServer.
 * Before each test it patches the SDK sandbox flag, resets static app state through reflection,
 * supplies tab screens with their parent, starts the stub server and points the app's server
 * address at it. After each test it drains the serial AsyncTask queue and then stops the server.
 * Helpers start activities, act out user flows such as logging in, launching with permission
 * answers, picking coupons and paying, and poll the main looper with waitUntil while reading
 * visible text from view trees for conditions and failure messages.
 */
package com.pellator.traverclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.stub.StubServer;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderGenarateBaseActivity;
import com.pellator.traverclient.util.ConstantPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 测试基类：每个测试启动一个本机的后台替身服务器，并把应用的服务器地址设置指向它。
 * 后台请求在工作线程上完成，waitUntil 推进主线程直到界面显示结果（有时间上限）。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * A new instance for each test; subclasses use it for the server's data.
	 */
	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 首页是 ActivityGroup：LocalActivityManager 启动标签页时，SDK 35 按此开关查询沙盒包名，而 Robolectric 的包管理器不支持该查询。
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static FEATURE_FLAGS object, so Flags lookups read the fake where this flag
		// is off.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// 每个测试像一次新的进程：应用的静态状态（应用 Context、登录会员）回到初始值。
		// 应用此前已经启动过（MainActivity 的初始化记下了应用 Context）；launchApp 则从冷启动开始。
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.util.JJHUtil.class, "m_appContext", app);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.util.JJHUtil.class, "m_activity", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.util.JJHUtil.class, "g_finalBitmap", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.data.InitData.class, "m_memberInfo", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.data.InitData.class, "Session", null);
		// 标签页里的列表由 LocalActivityManager 启动，真机上 getParent() 就是标签界面（列表靠它登记自己、打开详情）；
		// Robolectric 的 Activity 没有 parent，这里替它接上。
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// The most recently created CommonTabViewActivity; later activities carrying a
			// "commonTabIndex" extra are given it as their parent.
			private Activity tabs;

			// Runs before the activity's onCreate, so getParent() already returns the tab screen
			// inside onCreate.
			public void onActivityPreCreated(Activity a, android.os.Bundle b) {
				if (a instanceof CommonTabViewActivity) {
					tabs = a;
				} else if (tabs != null && a.getIntent().hasExtra("commonTabIndex")) {
					shadowOf(a).setParent(tabs);
				}
			}

			public void onActivityCreated(Activity a, android.os.Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});
		// The address passed to ConstantPool comes from the running server, so the app reaches
		// this test's server.
		server = new StubServer().start(0);
		ConstantPool.setServerAddress(app, server.address());
	}

	/** 测试结束前让应用还在排队的请求（单一后台线程）答完，免得它们落到下一个测试里。 */
	@After
	public void stopServer() throws Exception {
		java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after every
		// task queued before it has finished; after 20 s cleanup continues anyway.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(20, java.util.concurrent.TimeUnit.SECONDS);
		// Runs the main-thread callbacks those tasks posted while this test is still active.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** 推进主线程（含延时消息），直到条件成立；20 秒（应用最长的请求超时）内不成立则失败。 */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Each pass advances the simulated clock by 100 ms so delayed messages fire, and sleeps 20
		// ms of real time so worker threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		// The failure message lists the texts of the last window, showing what the screen held at
		// the timeout.
		fail("等待超时：" + what + "，界面上：" + texts(visibleRoot()));
	}

	/** 推进主线程（含延时消息）并等后台请求，共 millis 毫秒，用于要确认某事没有发生的时候。 */
	protected void runFor(long millis) throws Exception {
		// The same advancing loop as waitUntil, run for the whole time with no condition to stop
		// early.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** 种子数据里的会员。 */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	/** 像用户一样在登录界面输入手机号和密码并登录，直到应用记下已登录。 */
	protected void logIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		((android.widget.EditText) login.findViewById(R.id.login_txt_loginid)).setText(PHONE);
		((android.widget.EditText) login.findViewById(R.id.login_txt_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button_submit).performClick();
		waitUntil("登录", new Callable<Boolean>() {
			public Boolean call() {
				// The login flag set by the app is the sign that the request has completed.
				return com.pellator.traverclient.data.InitData.isLogined();
			}
		});
	}

	/** 启动应用（MainActivity），像用户一样允许它请求的权限，返回它接着要打开的界面。 */
	protected Intent launchApp() throws Exception {
		return launchApp(true);
	}

	/** 同上，用户允许或拒绝应用请求的权限。 */
	protected Intent launchApp(boolean grant) throws Exception {
		// Cleared, unlike in startServer, so the launch starts from no app Context.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.pellator.traverclient.util.JJHUtil.class, "m_appContext", null);
		final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		if (asked != null) { // 已允许过的权限不再询问
			// A new int array holds 0, which is PackageManager.PERMISSION_GRANTED, so the grant
			// branch only needs to grant the permissions in the shadow app for later checks.
			int[] results = new int[asked.requestedPermissions.length];
			if (grant) {
				shadowOf(app).grantPermissions(asked.requestedPermissions);
			} else {
				java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
			}
			// Robolectric shows no permission prompt, so the answer is delivered straight to the
			// activity.
			main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		}
		waitUntil("启动页跳转", new Callable<Boolean>() {
			public Boolean call() {
				// The launch screen finishing shows that it has already started its next screen.
				return main.isFinishing();
			}
		});
		// peek leaves the Intent queued, so a following startNext can still consume it.
		return shadowOf(app).peekNextStartedActivity();
	}

	/** 按应用给出的 Intent 启动下一个界面。 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Class<T> cls) throws Exception {
		Intent next = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity consumes the Intent; a missing Intent or another class fails here
		// before getComponent is called.
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			fail("下一个界面不是 " + cls.getSimpleName() + "：" + next);
		}
		return start(cls, next);
	}

	/** 下单界面打开的红包、现金券选取列表（CommonListActivity）：等列出 name，勾选第一张，点完成，把结果交回下单界面。 */
	protected void pickListedCoupon(Activity order, final String name) throws Exception {
		final CommonListActivity list = startNext(CommonListActivity.class);
		waitUntil("列出 " + name, new Callable<Boolean>() {
			public Boolean call() {
				return shows(list, name);
			}
		});
		// findViewById returns the first row with this id, i.e. the first coupon in the list.
		list.getWindow().getDecorView().findViewById(R.id.coupon_selection_relayout).performClick();
		list.findViewById(R.id.base_button_send).performClick();
		// Hands the list's result code and Intent to the order screen's onActivityResult, since
		// the two were built separately and nothing passes the result between them.
		shadowOf(order).receiveResult(new Intent(order, CommonListActivity.class), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup() runs the activity through create, start, resume and becoming visible.
		return c.setup().get();
	}

	/** 在付款界面选微信支付，外部支付没有完成，订单留着未付。 */
	protected void leaveUnpaidByWechat(OrderGenarateActivity pay) throws Exception {
		pay.findViewById(R.id.order_genarate_lay_wechat).performClick();
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		// The condition reads the toast shown last, so an earlier toast with other text does not
		// satisfy it.
		waitUntil("微信支付未完成", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 从“我的”进未付款的订单，在这一单上点“去付款”，选账户余额，返回打开的付款界面。 */
	protected OrderGenarateActivity payFromMyOrders(final String orderCode) throws Exception {
		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.has_not_payment_layout).performClick();
		// Index 2 is the tab opened for unpaid orders from this entry.
		final Activity unpaid = tab(startNext(CommonTabViewActivity.class), 2);
		waitUntil("未付款的订单", () -> listShows(unpaid, orderCode));
		listRow(unpaid, orderCode).findViewById(R.id.btn_order_list_action_1).performClick();
		// Waits until the click has requested a new screen, which startNext then consumes.
		waitUntil("去付款", () -> shadowOf(app).peekNextStartedActivity() != null);
		final OrderGenarateActivity pay = startNext(OrderGenarateActivity.class);
		waitUntil("账户余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.order_genarate_lay_veh_account).performClick();
		return pay;
	}

	/** 选钱包付款，输入会员的支付密码并确定。 */
	protected void enterPayPassword(final OrderGenarateBaseActivity pay) throws Exception {
		waitUntil("钱包余额", () -> pay.findViewById(R.id.order_genarate_lay_veh_account).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		// The most recently shown dialog is the one the submit click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_pay_password)).setText("654321");
		dialog.findViewById(R.id.message_dialog_ok).performClick();
	}

	/** CommonTabViewActivity 里第 n 个标签页的列表界面。 */
	protected static Activity tab(CommonTabViewActivity tabs, int n) throws Exception {
		Field f = CommonTabViewActivity.class.getDeclaredField("mActivityManager");
		f.setAccessible(true);
		// Reads the private LocalActivityManager field through reflection; tab screens are looked
		// up by the id "tab_" + n.
		Activity a = ((LocalActivityManager) f.get(tabs)).getActivity("tab_" + n);
		assertNotNull(a);
		return a;
	}

	/** 列表的每一行都铺出来后，界面上是否有这段文字。 */
	protected static boolean listShows(Activity a, String text) {
		// Rows are created before reading texts, because in the test a ListView does not create
		// its rows by itself.
		populate(a.getWindow().getDecorView());
		return shows(a, text);
	}

	protected static void populate(View v) {
		if (v instanceof android.widget.ListView) {
			// populateItems makes the adapter's rows children of the list, so the text search can
			// reach them.
			shadowOf((android.widget.ListView) v).populateItems();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				populate(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** 列表里含有这段文字的那一行。 */
	protected static View listRow(Activity a, String text) {
		populate(a.getWindow().getDecorView());
		View row = listRow(a.getWindow().getDecorView(), text);
		assertNotNull("列表里没有：" + text, row);
		return row;
	}

	private static View listRow(View v, String text) {
		// For an AdapterView the whole direct child, i.e. the row, is returned once any text
		// inside it contains the search text, so callers can find buttons within that row.
		if (v instanceof AdapterView) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				for (String t : texts(g.getChildAt(i))) {
					if (t.contains(text)) {
						return g.getChildAt(i);
					}
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = listRow(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** 最后一个仍在前台的界面的根视图。 */
	private static View visibleRoot() {
		View root = null;
		// Keeps the last of the window views, the most recently added one, such as a dialog over
		// an activity.
		for (android.view.View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			root = v;
		}
		return root;
	}

	/** 界面上可见的全部文字。 */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Subtrees that are invisible or gone are skipped entirely, so only text whose views are
		// all VISIBLE is collected.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out so failure messages list only real text.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	protected static boolean shows(Activity a, String text) {
		for (String t : texts(a.getWindow().getDecorView())) {
			// Matches substrings, so a number inside a longer label also counts.
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
