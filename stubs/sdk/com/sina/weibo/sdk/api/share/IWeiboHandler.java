// Stand-in for the Weibo SDK's IWeiboHandler: receives requests from the Weibo app (none come
// while it is not installed).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Request {
        void onRequest(BaseRequest request);
    }
}
