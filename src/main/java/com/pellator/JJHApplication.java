/*
 * Keeps a process-wide application context, a file-name string that other code sets and reads, and
 * a repeating one-second tick that calls JJHMobileUtil.statisticsTime while a volatile flag allows
 * it. The tick comes from a daemon Timer thread, but that thread only posts a shared Runnable to a
 * main-looper Handler, so the work itself runs on the main thread. startTimer always stops any
 * earlier timer first, so only one runs at a time. Pausing and resuming only flip the flag; the
 * timer keeps firing, and its ticks are skipped while the flag is false.
 */
package com.pellator;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellator.traverclient.base.JJHMobileUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序入口（清单中的 Application）。
 * 保存下载的安装包文件名，并按秒统计产品界面的停留时间。
 */
public class JJHApplication extends Application {

    /**
     * Set in onCreate, so getAppContext returns null if it is called before the application is
     * created.
     */
    private static Context mAppContext;

    /**
     * 下载的安装包完整路径，下载前由 UpdateManager 设置，安装时读取。
     */
    private String mFileName;

    /**
     * 统计停留时间的计时器，每秒一次。
     */
    private Timer mTimer;

    /**
     * 为 false 时计时器不累计停留时间（切换统计页面期间暂停）。
     */
    private volatile boolean mIsStatistics = true;

    /**
     * Created in onCreate on the main looper; startTimer and stopTimer check it for null before
     * using it.
     */
    private Handler mHandler;

    /**
     * One shared instance, so removeCallbacks in stopTimer can drop every queued post of it at
     * once.
     */
    private final Runnable mStatisticsRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again here on the main thread because a pause can land between
            // the post and the run.
            if (mIsStatistics) {
                JJHMobileUtil.statisticsTime();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * 开始每秒统计一次停留时间。计时在后台线程，统计在主线程执行，
     * 与记录统计项的代码在同一线程，避免并发修改列表。
     */
    public void startTimer() {
        // Without this, a second call would leave the earlier Timer running, and the statistics
        // would be counted twice each second.
        stopTimer();
        // A daemon thread, so the timer alone does not keep the process alive.
        mTimer = new Timer("statistics", true);
        // The first tick comes after a 1000 ms delay, then one every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mIsStatistics && mHandler != null) {
                    mHandler.post(mStatisticsRunnable);
                }
            }
        }, 1000, 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            // Also drops ticks that were already posted but have not run yet, so none arrive after
            // stopping.
            mHandler.removeCallbacks(mStatisticsRunnable);
        }
    }

    /**
     * 恢复统计停留时间
     */
    public void doStatisticsTime() {
        mIsStatistics = true;
    }

    /**
     * 暂停统计停留时间
     */
    public void pauseStatisticsTime() {
        mIsStatistics = false;
    }
}
