/*
 * Keeps text on one line and shrinks the font from its starting size in 1-pixel steps until the
 * text fits or 8 sp is reached. Fitting reruns when the text or the width changes, and measuring
 * happens on a separate Paint, so the visible size is set only once per fit.
 */
package com.pellator.traverclient.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行显示的 TextView，文字过长时缩小字号直到放得下
 */
public class SingleLineZoomTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private final Paint mTestPaint = new Paint();

    public SingleLineZoomTextView(Context context) {
        super(context);
        init();
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        // The size at construction, from XML or the theme, is the upper bound. Each refit starts
        // from it again, so shorter text grows back.
        mMaxTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        // Before layout the width is 0, so text set early is fitted later by onSizeChanged.
        if (textWidth <= 0 || text == null) {
            return;
        }
        int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Example: text that is too wide at 14 px is measured at 13, then 12, and so on until it
        // fits. Once it reaches the 8 sp floor it keeps that size even if it still overflows.
        while (size > minSize && mTestPaint.measureText(text) > availableWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
