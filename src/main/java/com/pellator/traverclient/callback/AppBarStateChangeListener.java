/*
 * Turns AppBarLayout offset callbacks into three states and calls onStateChanged only on a
 * transition, not on every offset change.
 */
package com.pellator.traverclient.callback;

import android.support.design.widget.AppBarLayout;

/**
 * 把 AppBarLayout 的偏移量变化转换成展开/折叠/中间三种状态，状态改变时回调 onStateChanged。
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting at IDLE means the first offset of 0 reports EXPANDED at once.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
