/*
 * Takes a drag only once it proves mostly horizontal, can be locked with setCanSlipping, and sets
 * its height from the first child. dispatchTouchEvent saves the down point and compares move
 * distances until the direction is known. A horizontal drag is latched and from then on the parent
 * is told not to intercept. Moves judged vertical are not dispatched at all. onMeasure stores the
 * first child's natural size the first time it gets one.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellator.traverclient.util.SystemUtil;

@SuppressWarnings("deprecation")
public class TypeViewPager extends ViewPager {

	private float xDown;// 按下位置的x坐标
	private float yDown;// 按下位置的y坐标
	private float xMove;// 移动位置的x坐标
	private float yMove;// 移动位置的y坐标
	/**
	 * Set on the first horizontal move and cleared on up or cancel, so the direction is judged
	 * once per gesture.
	 */
	private boolean viewpagersroll = false;
	/**
	 * When false, moves are dropped and onTouchEvent returns false, while down and up events still
	 * reach the pager.
	 */
	private boolean slipping = true;

	/**
	 * -1 means the first child has not been measured yet.
	 */
	private int itemheight = -1;
	private int itemwidth = -1;
	private int MaxHeight;

	public TypeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		MaxHeight = SystemUtil.getScreenHeight(context);
	}
	
	public TypeViewPager(Context context) {
		super(context);
		MaxHeight = SystemUtil.getScreenHeight(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean ret = false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			xDown = ev.getRawX();
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			if (!slipping) {
				return ret;
			}
			xMove = ev.getRawX();
			yMove = ev.getRawY();

			if (viewpagersroll) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}

			// Raw screen coordinates are compared: a move of dx=30 and dy=10 counts as horizontal,
			// while dx=10 and dy=30 returns false without dispatching. Equal distances count as
			// vertical.
			boolean horizontal = Math.abs(yMove - yDown) < Math.abs(xMove - xDown);
			if (horizontal) {
				// Later moves in the same gesture take the early branch above.
				viewpagersroll = true;
			} else {
				return ret;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// ACTION_UP and ACTION_CANCEL both reset this flag, so each new gesture starts with
			// direction detection.
			viewpagersroll = false;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return slipping ? super.onTouchEvent(event) : false;
	}

	public void setCanSlipping(boolean val) {
		this.slipping = val;
	}
	
	/**
	 * Returns -1 until a measure pass has run with at least one child.
	 */
	public int getItemWidth(){
		return this.itemwidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		/**
		 * 以第一个子控件的高度作为ViewPager的高度
		 */
		if (getChildCount() > 0) {
			// Measured with the given width and an unspecified height, giving the child's natural
			// height. A result of 0 is not kept as final, so the child is measured again on every
			// pass.
			if(itemheight <= 0){
				View view = getChildAt(0);
				view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemwidth = view.getMeasuredWidth();
				itemheight = view.getMeasuredHeight();
			}
			// With a zero-height child the parent's own height spec is used unchanged.
			if (itemheight == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// For example, a first child 200 px tall makes the pager exactly 200 px, whatever
				// the parent offers.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemheight, MeasureSpec.EXACTLY);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setMaxHeight(int val){
		this.MaxHeight = val;
	}

}
