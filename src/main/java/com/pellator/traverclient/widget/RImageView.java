/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view. The 6 dp
 * corner radius is converted to pixels once at construction, and onDraw rebuilds the clip path
 * from the current size before letting ImageView draw the image.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片控件
 */
public class RImageView extends ImageView {

    private static final float RADIUS_DP = 6;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RImageView(Context context) {
        super(context);
        init();
    }

    public RImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 按控件大小裁成圆角矩形后再画图片
        mRect.set(0, 0, getWidth(), getHeight());
        // Rebuilt on each draw so the clip follows size changes.
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The save and restoreToCount pair limits the clip to super.onDraw, so later drawing on
        // the same canvas is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
