package com.pellator.traverclient.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private Matrix mMatrix = new Matrix();
	private int mLastAction;
	private float mScale = 1F;
	private float mMaxScale = 6F;
	private float mMinScale = 0.5F;
	// 上一次按下的时间
	private long mLastDownTime = 0L;

	public GestureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 *            上下文Context
	 */
	public GestureImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 判断是否为双击缩放
			long currentDownTime = ev.getDownTime();
			float y = ev.getY();
			final float h = ev.getYPrecision();
			// Two downs within 1000 ms zoom the current image matrix by up to 2x about the touch point.
			// This zoom compounds on every quick repeat, tracked in mScale and kept within
			// mMinScale and mMaxScale.
			if ((currentDownTime - mLastDownTime) < 1000) {

				float newScale = Math.max(mMinScale, Math.min(mScale * 2F, mMaxScale));
				float factor = newScale / mScale;
				mScale = newScale;
				mMatrix.set(getImageMatrix());
				mMatrix.postScale(factor, factor, ev.getX(), ev.getY());
				this.setImageMatrix(mMatrix);
			}
			// Every down is recorded, so three fast taps zoom twice.
			mLastDownTime = ev.getDownTime();
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mLastAction == MotionEvent.ACTION_DOWN) {

			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// resetMatrix has an empty body, so the zoom persists after the finger lifts.
			resetMatrix();
			break;
		}

		mLastAction = action;
		// The event still goes to ImageView, so clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void resetMatrix() {
		
	}
}
