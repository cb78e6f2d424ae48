// Stand-in for the Weibo SDK's TextObject: a text as message content.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;

    public TextObject() {
    }
}
