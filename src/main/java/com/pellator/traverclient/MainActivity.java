/*
 * Launch screen that asks for phone-state and external-storage permissions, then routes to the
 * guide or the index screen. PermissionGen calls back into doSomething or doFailSomething, and
 * both run the same setup: initialise JJHUtil if needed, store the WebView user agent in
 * ConstantPool, check a per-version welcome flag, and post a delayed message. Every startActivity
 * here happens in the handler, so a back press and a pending delayed jump lead to the same
 * transitions.
 */
package com.pellator.traverclient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebView;

import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class MainActivity extends Activity {
    private final static String TAG = "MainActivity";
    /**
     * Message 1 opens IndexTabActivity with a fade and message 2 opens GuideActivity with a slide;
     * both then finish this activity, so it is not kept on the back stack.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops other queued messages with the same code, so a pending delayed message 1
            // cannot start the index a second time after a back press has already opened it.
            removeMessages(msg.what);
            switch (msg.what) {
                case 1: {  // 跳转到索引页面
                    Intent intIdx = new Intent(MainActivity.this, IndexTabActivity.class);
                    MainActivity.this.startActivity(intIdx);
                    overridePendingTransition(R.anim.acti_alpha_in, R.anim.acti_alpha_out);
                    finish();
                }
                break;
                case 2: { // 跳转到引导页面
                    Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                    MainActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.acti_right_in, R.anim.acti_left_out);
                    finish();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 程序开启检查权限
        PermissionGen.with(MainActivity.this)
                .addRequestCode(100)
                .permissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }


    @Override
    public void onBackPressed() {
        // Back skips the splash delay and jumps straight to the index.
        handler.sendEmptyMessage(1);
    }

    /**
     * The request code 100 used in onCreate must match the annotations on the two callbacks, or
     * neither of them runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将请求的结果回传给回调方法doSomething或者doFailSomething
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
     //权限请求成功的回调由@PermissionSuccess注解标记的方法来执行
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        Log.e(TAG, "doSomething: >>>>>>>>" );
        // JJHUtil is initialised with this activity only when getAppContext returns null, so an
        // earlier initialisation is kept.
        if (JJHUtil.getAppContext() == null)
            JJHUtil.init(this);
        // A throwaway WebView is built only to read the default user-agent string.
        ConstantPool.USER_AGENT = new WebView(this).getSettings()
                .getUserAgentString();
        // The key includes the app version, so each new version value shows the guide once: with
        // version "2.0" the key is "KEY_WELCOME2.0", empty on first run and "1" afterwards.
        String welcome = (String) SharedPreferencesUtil.getPerferences(
                MainActivity.this, "KEY_WELCOME"
                        + SystemUtil.getAppVersion(this), "");
        if (StringUtil.isEmpty(welcome)) { // 进入引导页面 仅第一次进入时显示
            // First run of this version goes to the guide after 1000 ms. The flag is written at
            // once, so the next launch takes the 1500 ms index path even if the guide is never
            // finished.
            handler.sendMessageDelayed(handler.obtainMessage(2), 1000);
            SharedPreferencesUtil.setPerferences(MainActivity.this,
                    "KEY_WELCOME" + SystemUtil.getAppVersion(this),
                    "1");
        } else { // 进入主页面
            handler.sendMessageDelayed(handler.obtainMessage(1), 1500);
        }
        // Runs while the navigation message is still pending, in parallel with the splash delay.
        LoadServerDataAPI.loadIntroducer(this);

    }
    //权限请求被拒绝的回调由@PermissionFail注解标记的方法来执行
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        Log.e(TAG, "doFailSomething: >>>>>>>>" );
        if (JJHUtil.getAppContext() == null)
            JJHUtil.init(this);
        // Same flow as doSomething; a refusal still lets the app continue to the guide or index
        // screen.
        ConstantPool.USER_AGENT = new WebView(this).getSettings()
                .getUserAgentString();
        String welcome = (String) SharedPreferencesUtil.getPerferences(
                MainActivity.this, "KEY_WELCOME"
                        + SystemUtil.getAppVersion(this), "");
        if (StringUtil.isEmpty(welcome)) { // 进入引导页面 仅第一次进入时显示
            handler.sendMessageDelayed(handler.obtainMessage(2), 1000);
            SharedPreferencesUtil.setPerferences(MainActivity.this,
                    "KEY_WELCOME" + SystemUtil.getAppVersion(this),
                    "1");
        } else { // 进入主页面
            handler.sendMessageDelayed(handler.obtainMessage(1), 1500);
        }

        LoadServerDataAPI.loadIntroducer(this);

    }
}
