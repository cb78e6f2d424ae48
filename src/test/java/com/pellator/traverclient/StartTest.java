/*
 * Checks where a launch leads: the first launch opens the guide, a later launch goes straight to
 * the home tab, and a stopped server makes the home page show its load-failed view. A test that
 * needs the later-launch path launches once first, so the second launch is no longer the first.
 */
package com.pellator.traverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;

/** 应用的启动：首次经引导页到首页，之后跳过引导页；连不上服务器时首页显示加载失败。 */
public class StartTest extends AppTest {

	/** 首次启动：权限 → 引导页 → 首页，首页显示服务器上当前城市（默认三亚）的商家。 */
	@Test
	public void firstRunReachesHomeThroughGuide() throws Exception {
		assertEquals(GuideActivity.class.getName(), launchApp().getComponent().getClassName());
		GuideActivity guide = startNext(GuideActivity.class);
		guide.findViewById(R.id.guide_button_close).performClick();
		final IndexTabActivity index = startNext(IndexTabActivity.class);
		waitUntil("首页显示商家", new Callable<Boolean>() {
			public Boolean call() {
				return shows(index, "三亚湾海鲜坊");
			}
		});
	}

	/** 首次启动时拒绝权限，应用照样进引导页；之后的启动跳过引导页。 */
	@Test
	public void laterRunSkipsGuide() throws Exception {
		assertEquals(GuideActivity.class.getName(), launchApp(false).getComponent().getClassName());
		// Clear the activities queued by the first launch so the second launch's target is checked
		// on its own.
		shadowOf(app).clearNextStartedActivities();
		assertEquals(IndexTabActivity.class.getName(), launchApp().getComponent().getClassName());
	}

	@Test
	public void unreachableServerShowsLoadFailed() throws Exception {
		launchApp();
		shadowOf(app).clearNextStartedActivities();
		launchApp();
		// The server stops after the second launch but before the home tab is built, so the home
		// page's first load cannot reach it.
		server.stop();
		final IndexTabActivity index = startNext(IndexTabActivity.class);
		waitUntil("首页显示加载失败", new Callable<Boolean>() {
			public Boolean call() {
				// The home page is a child activity held by the tab screen's LocalActivityManager
				// under the id homePage, so its views are looked up through that child.
				View failed = index.getLocalActivityManager().getActivity("homePage").findViewById(R.id.load_failed_lay);
				return failed.isShown();
			}
		});
		assertTrue(!shows(index, "三亚湾海鲜坊"));
	}

	/**
	 * Wraps Robolectric's shadowOf for Application, since this class does not import it
	 * statically.
	 */
	private static org.robolectric.shadows.ShadowApplication shadowOf(android.app.Application a) {
		return org.robolectric.Shadows.shadowOf(a);
	}
}
