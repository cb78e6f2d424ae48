/*
 * Runs the app from launch through the guide screen to the home tab against the stub server, then
 * prints the texts on the home screen and saves a PNG of it. Each step waits for the screen the
 * app starts next before using it.
 */
package com.pellator.traverclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * 应用的启动（README 的启动命令单独运行它）：替身服务器在本机运行，Robolectric 启动 MainActivity，
 * 允许权限，经引导页到首页，打印屏幕上的文字，并把首页画成 target/start.png。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		launchApp();
		GuideActivity guide = startNext(GuideActivity.class);
		guide.findViewById(R.id.guide_button_close).performClick();
		final IndexTabActivity index = startNext(IndexTabActivity.class);
		waitUntil("首页显示商家", new Callable<Boolean>() {
			public Boolean call() {
				return shows(index, "三亚湾海鲜坊");
			}
		});
		View root = index.getWindow().getDecorView();
		System.out.println("屏幕上的文字：" + texts(root));
		// The bitmap takes the decor view's laid-out size. Native graphics mode makes draw produce
		// real pixels, and PNG ignores the quality value of 100.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("首页截图：" + png.getAbsolutePath());
	}
}
