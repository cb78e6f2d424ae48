// Stand-in for the Weibo SDK's WeiboMessage: a message with one content object.
package com.sina.weibo.sdk.api;

public final class WeiboMessage {

    public BaseMediaObject mediaObject;

    public WeiboMessage() {
    }
}
