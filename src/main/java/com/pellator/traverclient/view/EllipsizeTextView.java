/*
 * A TextView that logs measurement details on every measure pass. Any width spec that is not
 * UNSPECIFIED is turned into an AT_MOST spec of the same size, so an exact width becomes an upper
 * limit.
 */
package com.pellator.traverclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class EllipsizeTextView extends TextView {

	public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizeTextView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Logs the view, the width spec, the suggested minimum width, the layout's ellipsized
		// width and the maximum width at info level each time it is measured.
		Log.i("EllipsizeTextView", toString() + ", "
				+ MeasureSpec.toString(widthMeasureSpec)
				+ ", SuggestedMinimumWidth = " + getSuggestedMinimumWidth());
		if (getLayout() != null) {
			Log.i("EllipsizeTextView", "EllipsizedWidth = "
					+ getLayout().getEllipsizedWidth() + ", width = "
					+ getWidth());
		}
		Log.i("EllipsizeTextView", "MaxWidth =" + getMaxWidth());
		// The incoming size becomes the AT_MOST bound, unless the width is
		// unspecified.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
