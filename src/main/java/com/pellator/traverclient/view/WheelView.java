/*
 * A ListView used as a picker wheel: it tracks which adapter position counts as the middle row,
 * snaps rows into alignment when scrolling stops, and reports the middle item's value to
 * listeners. onScroll recomputes mMiddlePosition while the user drags, and onScrollStateChanged
 * aligns the first visible row on idle and then calls notifyMiddleChange. Scrolls that the view
 * starts itself set mScrollBySelf, so the next onScroll callback skips recomputing the middle and
 * clears the flag. The adapter must be a WheelAdapter whose items are maps holding a string under
 * DATA_KEY.
 */
package com.pellator.traverclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellator.traverclient.adapter.WheelAdapter;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WheelView extends ListView implements AbsListView.OnScrollListener {
    
    /**
     * Created on the first setOnMiddleChangeListener call; while null, notifyMiddleChange does
     * nothing.
     */
    private List<OnMiddleChangeListener> mOnMiddleChangeListeners;
    private WheelAdapter mAdapter;
    
    public static final String DATA_KEY = "k";
    /**
     * Stays -1 until setMiddleShift or a user scroll assigns it.
     */
    public int mMiddlePosition = -1;
    /**
     * Prepended to every value passed to listeners.
     */
    public String mPreData = "";
    /**
     * How many rows lie between the first visible row and the middle row.
     */
    private int mMiddleShift;
    private boolean mScrollBySelf = false;
    public int[] mLocationInWindow = new int[2];
    
    public WheelView(Context context) {
        this(context, null);
    }
    
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewStyle);
        setOnScrollListener(this);
        setVerticalScrollBarEnabled(false);
        
        getLocationInWindow(mLocationInWindow);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that is not a WheelAdapter.
        mAdapter = (WheelAdapter) adapter;
    }
    
    @Override
    public WheelAdapter getAdapter() {
        return mAdapter;
    }
    
    /**
     * Only seeds mMiddlePosition while it is still -1; later calls change the shift alone.
     */
    public void setMiddleShift(int middleShift) {
        mMiddleShift = middleShift;
        if (mMiddlePosition == -1) {
            mMiddlePosition = mMiddleShift;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Snap to the nearest item once scrolling stops
            View firstVisibleView = view.getChildAt(0);
            int height = firstVisibleView.getHeight();
            int top = firstVisibleView.getTop();
            // The visible part of the first row, from the wheel's top edge to the row's bottom.
            int visibleHeight = top + height;
            // Less than half the row is showing, so scroll it out of view to bring the next row
            // up, and move the middle down one. With height 80 and top -50, visibleHeight is 30 <=
            // 40, so it scrolls 30 plus the divider height.
            if (visibleHeight <= height >> 1 && visibleHeight > 0) {
                Log.i("wheel",
                        "onScrollStateChanged(): firstVisibleView's data = "
                                + (String) ((HashMap) getAdapter().getItem(getFirstVisiblePosition())).get(DATA_KEY)
                                + ", getFirstVisiblePosition() = " + getFirstVisiblePosition()
                                + ", mMiddlePosition = " + mMiddlePosition + "(++)");
                view.scrollBy(0, getDividerHeight() + visibleHeight);
                mScrollBySelf = true;
                mMiddlePosition++;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if (visibleHeight < height) {
                Log.i("wheel",
                        "onScrollStateChanged(): firstVisibleView's data = "
                                + (String) ((HashMap) getAdapter().getItem(getFirstVisiblePosition())).get(DATA_KEY)
                                + ", getFirstVisiblePosition() = " + getFirstVisiblePosition()
                                + ", mMiddlePosition = " + mMiddlePosition);
                view.scrollBy(0, top);
                mScrollBySelf = true;
            }
            
            // Runs on every idle state, whether or not a snap happened.
            notifyMiddleChange();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mScrollBySelf) {
            // The middle row is the centre of the visible rows; for example, first 3 and visible
            // count 5 gives 3 + 2 = 5.
            int newMiddlePosition = firstVisibleItem + ((visibleItemCount - 1) >> 1);
            if (newMiddlePosition >= 0 && newMiddlePosition != mMiddlePosition) {
                View firstVisibleView = getChildAt(0);
                if (firstVisibleView != null) {
                    int[] wheelViewLocation = new int[2];
                    getLocationInWindow(wheelViewLocation);
                    
                    int[] childViewLocation = new int[2];
                    firstVisibleView.getLocationInWindow(childViewLocation);
                    int top = childViewLocation[1] - wheelViewLocation[1];
                    int height = firstVisibleView.getHeight();
                    // A top of -height means the first child lies entirely above the wheel's edge,
                    // so the middle is not updated from this frame.
                    if (top != -height) {
                        mMiddlePosition = newMiddlePosition;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            // Consumes the flag set by the view's own scrollBy, so only that one callback is
            // skipped.
            mScrollBySelf = false;
        }
    }
    
    public void notifyMiddleChange() {
        if (mOnMiddleChangeListeners != null) {
            String data = (String) ((Map) mAdapter.getItem(mMiddlePosition)).get(DATA_KEY);
            if (StringUtil.isEmpty(data)) {
                data = "";
            } else if (data.length() == 1) {
                data = "0" + data;
            }
            for (OnMiddleChangeListener listener : mOnMiddleChangeListeners) {
                listener.onMiddleChange(mPreData + data);
            }
        }
    }
    
    /**
     * Null is ignored; adding the same listener twice makes it notified twice.
     */
    public void setOnMiddleChangeListener(OnMiddleChangeListener listener) {
        if (listener != null) {
            if (mOnMiddleChangeListeners == null) {
                mOnMiddleChangeListeners = new LinkedList<OnMiddleChangeListener>();
            }
            mOnMiddleChangeListeners.add(listener);
        }
    }
    
    public void correctPosition() {
        // Posted so the measurement runs after pending layout, once child positions are known.
        post(new Runnable() {
            @Override
            public void run() {
                View firstVisibleView = getChildAt(0);
                if (firstVisibleView != null) {
                    int[] wheelViewLocation = new int[2];
                    getLocationInWindow(wheelViewLocation);
                    int[] childViewLocation = new int[2];
                    firstVisibleView.getLocationInWindow(childViewLocation);
                    int top = childViewLocation[1] - wheelViewLocation[1];
                    int height = firstVisibleView.getHeight();
                    // If the first visible row is the one that sits mMiddleShift rows above the
                    // middle, its top is aligned; otherwise it is pushed out of view. With top -30
                    // and height 80, that gives -30 or 50.
                    int scrollY = (getFirstVisiblePosition() + mMiddleShift == mMiddlePosition) ? top : (top + height);
                    if (scrollY != 0) {
                        // Diagnostic logging happens only in test mode.
                        if (ConstantPool.isTestMode()) {
                            Log.i("wheel",
                                    "correctPosition(): getFirstVisiblePosition() = " + getFirstVisiblePosition()
                                            + ", mMiddlePosition = " + mMiddlePosition + ", mPreData = " + mPreData + ", key = "
                                            + getAdapter().getKey());
                            Log.i("wheel",
                                    "correctPosition(): firstVisibleView's data = "
                                            + (String) ((HashMap) getAdapter().getItem(getFirstVisiblePosition())).get(DATA_KEY));
                        }
                        WheelView.this.scrollBy(0, scrollY);
                        mScrollBySelf = true;
                    }
                }
            }
        });
    }
    
    public interface OnMiddleChangeListener {
        void onMiddleChange(String data);
    }
    
}
