// Stand-in for the WeChat SDK's IWXAPI: the calls the app makes to WeChat. The stand-in from
// WXAPIFactory answers as when WeChat is not installed: every call returns false and no
// response ever comes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
