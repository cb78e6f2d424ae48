/*
 * A ViewPager that passes a drag on to the pager only once the drag has moved further sideways
 * than up or down, leaving vertical drags to the views around it. dispatchTouchEvent measures each
 * move against the raw down point and keeps a horizontal verdict in viewpagersroll until the
 * finger lifts or the gesture is cancelled. setCanSlipping turns move dispatch and touch handling
 * off entirely.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页顶部广告页滑动
 */
public class AdvertPagePager extends ViewPager {

    /** 记录viewPager是否正在滚动 */
    private boolean viewpagersroll = false;

    /**
     * While false, move events return false without reaching the pager and onTouchEvent handles
     * nothing; down, up and cancel events are still dispatched.
     */
    private boolean slipping = true;

    private float xDown;
    private float yDown;
    private float xMove;
    private float yMove;


    public AdvertPagePager(Context context) {
        super(context);
    }

    public AdvertPagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            xDown = ev.getRawX();
            yDown = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!slipping) return result;
            xMove = ev.getRawX();
            yMove = ev.getRawY();


            // Once a gesture has been judged horizontal it belongs to the pager until ACTION_UP or ACTION_CANCEL.
            // The parent is told not to intercept, so it cannot steal the swipe.
            if (viewpagersroll) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
            float xdis = Math.abs(xMove - xDown);

            float ydis = Math.abs(yMove - yDown);
            // Ties count as vertical. A down at (100, 200) then a move to (130, 210) gives 30
            // against 10 and latches horizontal, while 20 against 20 returns false undispatched.
            boolean upDown = ydis < xdis;
            if (upDown) {
                viewpagersroll = true;
            } else {
                return result;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the flag here makes the next gesture judge its direction afresh.
            viewpagersroll = false;
        }
        result = super.dispatchTouchEvent(ev);


        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slipping ? super.onTouchEvent(event) : false;
    }

    public void setCanSlipping(boolean val) {
        slipping = val;
    }
}
