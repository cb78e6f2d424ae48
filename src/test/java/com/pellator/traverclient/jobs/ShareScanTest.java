/*
 * Covers scanning a merchant's trade code, sharing merchants and products, and checking for,
 * downloading and installing an update, against the AppTest server. Scans either run a real
 * CaptureActivity fed a synthetic NV21 preview frame from nv21, or hand a codes list straight to
 * the home screen's result handler. The server then records or refuses a consumption. Share tests
 * install package entries built by pkg so the share dialog finds or misses the apps. Update tests
 * set the server's latest version and the package manager's archive info for the download path.
 * appContext gives JJHUtil a context before each test.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.CaptureActivity;
import com.pellator.traverclient.GuideActivity;
import com.pellator.traverclient.IndexTabActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MoreActivity;
import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.pellator.traverclient.R;
import com.pellator.traverclient.TabHomeActivity;
import com.pellator.traverclient.util.JJHUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 扫商家的消费码、分享商家、检查并下载新版本，以及这些路上的权限请求。 */
public class ShareScanTest extends AppTest {

	/**
	 * Scanned trade text; the server records its consumption under merchant SH1001.
	 */
	private static final String TRADE = "JJH-TRADE-SH1001-8801";

	/** 应用从 MainActivity 起来时 JJHUtil.init 记下的应用上下文。 */
	@Before
	public void appContext() {
		// Tests open screens directly without MainActivity, so a plain set-up Activity is given to
		// JJHUtil before each test; the update tests replace it with MoreActivity.
		JJHUtil.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** 首页点扫一扫：先向系统要相机权限，用户的回答交回界面。 */
	private TabHomeActivity tapScan(boolean grant) throws Exception {
		TabHomeActivity home = start(TabHomeActivity.class, new Intent(app, TabHomeActivity.class));
		home.findViewById(R.id.home_index_lay_qr_code_img).performClick();
		// The scan click must request CAMERA first; the request code and permissions are passed
		// back unchanged.
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		if (grant) {
			// The grant goes to the shadow before the result is delivered, so the screen's own
			// permission check agrees with the answer.
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		}
		// Clearing queued starts means any intent found afterwards was started by the permission
		// result alone.
		shadowOf(app).clearNextStartedActivities();
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		return home;
	}

	/** 二维码画在相机预览帧的中间，按 NV21 排列（亮度平面在前，色度取中性值）。 */
	private static byte[] nv21(String text, int width, int height) throws Exception {
		// The QR side is the smaller frame dimension minus 20 so it fits with a margin: for
		// 640x480 the side is 460, left = 90 and top = 10.
		int side = Math.min(width, height) - 20;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full luma plane followed by interleaved chroma at half size, so 640x480 needs
		// 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xE0);
		// Only bytes from width*height onward are chroma; everything before stays background luma.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// Set modules go into the luma plane at row top+y, column left+x with a lower
					// value than the background.
					frame[(top + y) * width + left + x] = 0x10;
				}
			}
		}
		return frame;
	}

	private Dialog waitDialog(final String text) throws Exception {
		waitUntil("对话框 " + text, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Matches against the list of texts under the dialog's decor view, and returns
				// only a dialog that is still showing.
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private void waitToast(final String text) throws Exception {
		waitUntil("提示 " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void scanMerchantCodeRecordsConsumptionAndAsksForAppraisal() throws Exception {
		logIn();
		TabHomeActivity home = tapScan(true);
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		final CaptureActivity capture = start(CaptureActivity.class, scan);

		// 预览界面建立后相机打开，把拍到的一帧交给预览回调
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		// Calling every surfaceCreated callback is what makes CaptureActivity open its camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// The camera is read from the private mCamera field so the frame can be sized to its
		// preview.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(nv21(TRADE, size.width, size.height));
		waitUntil("识别二维码", new Callable<Boolean>() {
			public Boolean call() {
				return capture.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture result is handed back to home as the answer to the scan intent, which starts
		// the consumption lookup.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

		Dialog result = waitDialog("椰风海鲜大排档");
		String shown = texts(result.getWindow().getDecorView()).toString();
		// The dialog shows the amount 128 and the discounted 115.2 at 9折 (128 × 0.9 = 115.2); the
		// server keeps the amount as "128.00".
		assertTrue(shown, shown.contains("128") && shown.contains("115.2") && shown.contains("9折"));
		JSONArray consumptions = server.data.getJSONArray("consumptions");
		JSONObject last = consumptions.getJSONObject(consumptions.length() - 1);
		assertEquals("SH1001", last.getString("merchantcode"));
		assertEquals("128.00", last.getString("money"));

		// 关闭后要求评价这次消费
		result.findViewById(1001).performClick();
		waitUntil("评价界面", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent appraise = shadowOf(app).getNextStartedActivity();
		assertEquals(AppraiseActivity.class.getName(), appraise.getComponent().getClassName());
		assertEquals(last.getString("consumecode"), appraise.getStringExtra("consumecode"));
	}

	@Test
	public void cameraRefusedAndUnknownCodeAreTold() throws Exception {
		logIn();
		TabHomeActivity home = tapScan(false);
		// A denied camera gives a toast and starts no scan screen.
		assertEquals("没有权限无法打开相机", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// 允许相机后再扫；扫到的不是商家的消费码：服务器拒绝，应用提示原因，不记消费
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// With permission already granted, the click starts CaptureActivity at once.
		home.findViewById(R.id.home_index_lay_qr_code_img).performClick();
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		int before = server.data.getJSONArray("consumptions").length();
		Intent result = new Intent();
		ArrayList<String> codes = new ArrayList<String>();
		codes.add("http://example.invalid/not-a-trade");
		// The scan result is built by hand as a "codes" string list, skipping the camera.
		result.putStringArrayListExtra("codes", codes);
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, result);
		waitToast("无效的消费码，请扫描商家的消费二维码");
		// A refused code must leave the consumption count unchanged.
		assertEquals(before, server.data.getJSONArray("consumptions").length());
	}

	/** 从应用启动到首页扫免单的消费码，按分享：先取分享送券的说明，再弹出分享对话框。 */
	@Test
	public void freeConsumptionScannedOnTheHomeTabIsShared() throws Exception {
		logIn();
		launchApp();
		startNext(GuideActivity.class).findViewById(R.id.guide_button_close).performClick();
		IndexTabActivity index = startNext(IndexTabActivity.class);
		// The home tab lives inside IndexTabActivity's LocalActivityManager under "homePage", so
		// it is fetched from there.
		Activity home = index.getLocalActivityManager().getActivity("homePage");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		home.findViewById(R.id.home_index_lay_qr_code_img).performClick();
		Intent scan = shadowOf(app).getNextStartedActivity();
		Intent codes = new Intent().putStringArrayListExtra("codes", new ArrayList<String>(java.util.Arrays.asList("JJH-TRADE-SH1004-8802")));
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, codes);
		Dialog result = waitDialog("假日海滩水上乐园");
		result.findViewById(R.id.consump_button_share).performClick();
		waitDialog("分享到微信或QQ，送您两个红包");
		// Pressing share closes the result dialog before the share-coupon explanation appears.
		assertFalse(result.isShowing());
	}

	@Test
	public void shareMerchantWithoutWeChatOrQq() throws Exception {
		logIn();
		Intent intent = new Intent(app, MerchantDetailActivity.class);
		intent.putExtra("code", "SH1004");
		final MerchantDetailActivity page = start(MerchantDetailActivity.class, intent);
		waitUntil("商家页", new Callable<Boolean>() {
			public Boolean call() {
				return shows(page, "海口市秀英区滨海大道西段");
			}
		});
		page.findViewById(R.id.base_lay_button_share).performClick();
		final Dialog share = waitDialog("QQ");

		// 手机上没有微信、QQ：应用提示先安装
		share.findViewById(R.id.weChat_layout).performClick();
		// With neither package installed, each option only toasts.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.qq_layout).performClick();
		assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

		// 装了 QQ 但分享没有成功（QQ 替身不分享），对话框关闭；从 QQ 回来没有结果即为取消
		shadowOf(app.getPackageManager()).installPackage(pkg("com.tencent.mobileqq"));
		share.findViewById(R.id.qq_layout).performClick();
		waitUntil("分享对话框关闭", new Callable<Boolean>() {
			public Boolean call() {
				return !share.isShowing();
			}
		});
		// The QQ return is simulated by calling onActivityResult with request 10103,
		// RESULT_CANCELED and no data, which the page reports as cancelled.
		ReflectionHelpers.callInstanceMethod(page, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 10103),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
				ReflectionHelpers.ClassParameter.from(Intent.class, null));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponShareThroughWeChatGivesTheShareCoupons() throws Exception {
		logIn();
		final int before = server.data.getJSONArray("members").getJSONObject(0).getJSONArray("coupons").length();
		// The WeChat package is installed so the WeChat option proceeds instead of toasting.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.tencent.mm"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		final ProductInfoActivity product = start(ProductInfoActivity.class,
				ProductInfoActivity.getStartIntent(from, "产品详情", "P1007", 2, false, "SH1004"));
		waitUntil("产品页", new Callable<Boolean>() {
			public Boolean call() {
				return shows(product, "水上乐园门票");
			}
		});
		product.findViewById(R.id.base_lay_button_share).performClick();
		waitDialog("QQ").findViewById(R.id.weChat_layout).performClick();

		// 微信分享完回到应用：打开回调界面，交给它微信的应答
		final WXEntryActivity wx = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
		BaseResp ok = new BaseResp() {
		};
		ok.errCode = BaseResp.ErrCode.ERR_OK;
		// Delivering ERR_OK to WXEntryActivity is what grants the share coupons: a success toast,
		// NoticeNewCouponActivity, and two more coupons on the first member.
		wx.onResp(ok);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitUntil("新红包", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && NoticeNewCouponActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals(before + 2, server.data.getJSONArray("members").getJSONObject(0).getJSONArray("coupons").length());
	}

	private static PackageInfo pkg(String name) {
		// Only packageName on the PackageInfo and its ApplicationInfo is filled, which is enough
		// for installPackage and for archive info.
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = name;
		return p;
	}

	@Test
	public void checkUpdateDownloadsAndHandsThePackageToTheInstaller() throws Exception {
		// Raising the server's latest version name to 9.9 makes the check offer an update prompt.
		server.data.getJSONObject("latestVersion").put("name", "9.9");
		final MoreActivity more = start(MoreActivity.class, new Intent(app, MoreActivity.class));
		JJHUtil.setContext(more);
		more.findViewById(R.id.more_lay_check_update).performClick();
		Dialog prompt = waitDialog("修复已知问题，提升稳定性");
		assertTrue(texts(prompt.getWindow().getDecorView()).toString().contains("版本9.9体验"));

		// 下载的安装包与本应用同包名同签名时交给系统安装
		Signature sign = new Signature(new byte[] { 1, 2, 3, 4 });
		// The installed package and the archive share one signature and package name, which the
		// client needs before it will install.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { sign };
		// The download lands in FileUtil.getPackagePath as traver-client.apk, so archive info is
		// registered for that path before the download starts.
		String apk = new File(com.pellator.traverclient.util.FileUtil.getPackagePath(more), "traver-client.apk").getPath();
		PackageInfo archive = pkg(app.getPackageName());
		archive.signatures = new Signature[] { sign };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);

		prompt.findViewById(R.id.message_dialog_ok).performClick();
		waitUntil("交给安装程序", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries the APK MIME type, and the downloaded file has the full
		// 8650000 bytes.
		assertEquals(8650000, new File(apk).length());
	}

	@Test
	public void updateOfAnotherPackageIsRefusedAndNoUpdateIsTold() throws Exception {
		final MoreActivity more = start(MoreActivity.class, new Intent(app, MoreActivity.class));
		JJHUtil.setContext(more);
		more.findViewById(R.id.more_lay_check_update).performClick();
		// Before the version is raised, the check reports the app as up to date.
		waitToast("当前应用已经是最新版本");

		server.data.getJSONObject("latestVersion").put("name", "9.9");
		more.findViewById(R.id.more_lay_check_update).performClick();
		Dialog prompt = waitDialog("版本9.9体验");
		String apk = new File(com.pellator.traverclient.util.FileUtil.getPackagePath(more), "traver-client.apk").getPath();
		// Archive info naming another package makes the download count as failed: a failure dialog
		// shows and the file is removed.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, pkg("com.example.other"));
		prompt.findViewById(R.id.message_dialog_ok).performClick();
		waitDialog("安装包下载失败");
		assertFalse(new File(apk).exists());
		assertNotNull(more);
	}
}
