// Stand-in for the SlantedTextView library (a small working replacement): a corner label that
// draws its text along a band of its slanted background colour across the top-right corner.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantedTextView extends View {

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSlantedBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * The band runs at 45 degrees from the top edge to the right edge of the largest square in
     * the top-right corner; it is a third of the square's side wide, measured along the edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h);
        if (side <= 0) {
            return;
        }
        float d = side / 3f;
        band.reset();
        band.moveTo(w - side, 0);
        band.lineTo(w - side + d, 0);
        band.lineTo(w, side - d);
        band.lineTo(w, side);
        band.close();
        canvas.drawPath(band, bandPaint);

        if (text.length() == 0) {
            return;
        }
        // 文字沿色带中线居中，旋转45度
        float cx = w - side / 2f + d / 4f;
        float cy = side / 2f - d / 4f;
        float thickness = d / (float) Math.sqrt(2);
        textPaint.setTextSize(thickness * 0.6f);
        float length = (float) Math.sqrt(2) * (side - d / 2f);
        float measured = textPaint.measureText(text);
        if (measured > length * 0.9f && measured > 0) {
            textPaint.setTextSize(textPaint.getTextSize() * length * 0.9f / measured);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.rotate(45, cx, cy);
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        canvas.restore();
    }
}
