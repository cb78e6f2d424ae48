/*
 * Stops a ViewPager above it from taking its touch gestures. On every intercept check it finds the
 * nearest ViewPager ancestor and asks it not to intercept, then falls back to the default flipper
 * behaviour.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ViewFlipper;

public class TypeViewFlipper extends ViewFlipper {

	public TypeViewFlipper(Context context) {
		super(context);
	}

	public TypeViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewParent viewParent = this.getParent();
		// The walk stops at the first ViewPager ancestor, or ends at null when there is none, in
		// which case nothing is requested.
		while (viewParent != null) {
			if (viewParent instanceof ViewPager) {
				break;
			}
			viewParent = viewParent.getParent();
		}
		if (viewParent != null) {
			// Standard ViewGroup behaviour passes this request further up the parent chain as
			// well.
			viewParent.requestDisallowInterceptTouchEvent(true);
		}

		return super.onInterceptTouchEvent(ev);
	}
}
