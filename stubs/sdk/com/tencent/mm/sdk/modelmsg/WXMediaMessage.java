// Stand-in for the WeChat SDK's WXMediaMessage: the message to share and its content object.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    /** The content of a message: a web page, a text or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String messageExt;
    public String messageAction;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
