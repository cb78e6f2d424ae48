// Stand-in for the Weibo SDK's IWeiboShareAPI: the calls the app makes to the Weibo app. The
// stand-in from WeiboShareSDK answers as when the Weibo app is not installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler);

    boolean sendRequest(Activity activity, BaseRequest request);
}
