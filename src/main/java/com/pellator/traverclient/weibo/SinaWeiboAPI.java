/*
 * Offers Weibo's token-exchange and image-post calls with the SDK's RequestListener interface.
 * Both end in fail, so the listener's error callback is the only one this class ever invokes.
 */
package com.pellator.traverclient.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博开放平台接口（用授权码换 AccessToken、发带图片的微博）。
 * 开放平台是外部服务，本程序不连接它：每个请求都在主线程回调 onWeiboException，
 * 调用方（ShareUtils）据此提示分享失败。
 */
public class SinaWeiboAPI {

    private static final String UNREACHABLE = "无法连接新浪微博开放平台";

    private final Oauth2AccessToken mAccessToken;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SinaWeiboAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * 用授权码换取 AccessToken
     */
    public void getAccessTokenByCode(Context context, String code, RequestListener listener) {
        fail(listener);
    }

    /**
     * 发一条带图片的微博
     *
     * @param text      微博内容
     * @param imageFile 图片文件路径
     * @param lat       纬度，可以为空
     * @param lon       经度，可以为空
     */
    public void upload(Context context, String text, String imageFile, String lat, String lon,
                       RequestListener listener) {
        fail(listener);
    }

    private void fail(final RequestListener listener) {
        if (listener == null) {
            return;
        }
        // Posting instead of calling directly delivers the error on the main thread after the
        // request method has returned, even when it was called from the main thread, so the
        // caller's setup finishes first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(UNREACHABLE));
            }
        });
    }
}
