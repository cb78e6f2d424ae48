// Stand-in for the Weibo SDK's BaseMediaObject: the common type of a message's content (text
// or image).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    BaseMediaObject() {
    }
}
