package com.pellator.traverclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/**
 * 网络状态工具
 *
 * The "network error" bars of the tab screens are shown by their screens while offline.
 * beginCheckNetwork starts a check on the main thread every CHECK_INTERVAL ms; once the network is
 * back it hides every registered bar and stops. Only one check runs at a time.
 */
public class NetWorkUtil {

	private static final int CHECK_INTERVAL = 3000;

	private static final ArrayList<View> netErrorViews = new ArrayList<View>();

	private static Handler handler;

	private static volatile boolean isChecking = false;

	private static final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			Context context = JJHUtil.getAppContext();
			// Without an app context there is nothing to ask, so the check ends.
			if (context == null || isNetWorkAvailable(context)) {
				isChecking = false;
				hideNetErrorViews();
			} else {
				getHandler().postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 开始检测网络，网络恢复后隐藏无网提示
	 */
	public static void beginCheckNetwork() {
		Handler h = getHandler();
		synchronized (NetWorkUtil.class) {
			if (isChecking) {
				return;
			}
			isChecking = true;
		}
		h.post(checkRunnable);
	}

	/**
	 * 登记无网提示（null 忽略）
	 */
	public static void addNetErrorView(View view) {
		if (view != null && !netErrorViews.contains(view)) {
			netErrorViews.add(view);
		}
	}

	/**
	 * 取消登记无网提示
	 */
	public static void removeNetErrorView(View view) {
		if (view != null) {
			netErrorViews.remove(view);
		}
	}

	private static void hideNetErrorViews() {
		for (int i = 0; i < netErrorViews.size(); i++) {
			netErrorViews.get(i).setVisibility(View.GONE);
		}
	}
}
