/*
 * Adds nothing to ImageView beyond the three standard view constructors, so it draws and scales
 * exactly like ImageView.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片控件（由 FinalBitmap 加载网络图片）
 */
public class LImageView extends ImageView {

    public LImageView(Context context) {
        super(context);
    }

    public LImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
