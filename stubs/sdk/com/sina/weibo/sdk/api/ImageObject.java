// Stand-in for the Weibo SDK's ImageObject: an image as message content, kept as JPEG bytes
// (the app recycles the bitmap right after setImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {

    private byte[] imageData;

    public ImageObject() {
    }

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        imageData = out.toByteArray();
    }
}
