// Stand-in for the Weibo SDK's WeiboShareSDK: hands out an IWeiboShareAPI that answers as when
// the Weibo app is not installed on the device: not installed, no supported API, and nothing
// is registered, received or sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoWeiboApi();
    }

    private static final class NoWeiboApi implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler) {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }
    }
}
