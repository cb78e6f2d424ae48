/*
 * A ListView that adds a pull-to-refresh header and a load-more footer, both built in code in
 * init, and drives them through the flags mPullRefreshing, mPullLoading and mLoadFailed.
 * onTouchEvent grows the header while the finger drags down at the top and, on release, either
 * starts a refresh or collapses the header; it also sums upward drag at the bottom to start
 * load-more. The list is its own scroll listener: it forwards scroll events to up to three outside
 * listeners, toggles the floating view and requests the next page near the end. Callers report
 * results with stopRefresh, stopLoadMore or setLoadFailed, which reset the flags and refresh the
 * footer text.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellator.traverclient.data.TabInfo;

import java.util.Hashtable;

/**
 * 下拉刷新、上拉（或滑到底部自动）加载更多的 ListView。
 * 刷新提示是列表唯一的 header（getHeaderViewsCount() 因此为1，调用方按此换算位置），
 * 加载更多提示是 footer。
 * 还可以在列表滚过某一行后显示一个悬浮的标签栏（setFloatView）。
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新/加载更多的回调
     */
    public interface IPullDownListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 滚动回调，参数与 OnScrollListener.onScroll 相同
     */
    public interface OnScrollCusListener {
        void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * 悬浮标签栏的滚动回调
     */
    public interface IFloatingViewScrollListener {
        void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * A finger drag of 120 px grows the header by 60 px.
     */
    private static final float PULL_RATIO = 2.0f;   // 手指移动距离与头部高度之比
    /**
     * Converted to pixels in init; the upward pull distance in onTouchEvent is compared against
     * the same threshold.
     */
    private static final int REFRESH_HEIGHT_DP = 60; // 松开即刷新的高度

    private IPullDownListViewListener mListener;
    private OnScrollListener mScrollListener;
    private OnScrollCusListener mScrollCusListener;
    private IFloatingViewScrollListener mFloatingViewScrollListener;

    // 头部
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * REFRESH_HEIGHT_DP in pixels, e.g. 90 at density 1.5.
     */
    private int mRefreshHeight;

    // 尾部
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;   // 是否可以下拉刷新
    private boolean mEnablePullLoad = false;     // 是否可以加载更多（显示尾部）
    private boolean mPullUpLoadMore = false;     // 在底部上拉时加载更多
    private boolean mAutomaticLoadMore = true;   // 滑到最后一行时自动加载更多

    /**
     * True from setStartLoading until stopRefresh or setLoadFailed; while it is true, dragging no
     * longer resizes the header and no load-more starts.
     */
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mLoadFailed = false;

    /**
     * 数据行中“最后一行”的位置（不含头部），滑到它时才自动加载更多；小于0表示全部数据行。
     */
    private int mLastIndex = -1;
    /**
     * 上次自动加载更多时的总行数；行数变了（新的一页到了）或重新刷新后才再自动加载，
     * 布局时的 onScroll 不会在请求未回时重复加载。
     */
    private int mAutoLoadCount = -1;

    /**
     * -1 means no reference point; it is reset on every release so the next gesture starts fresh.
     */
    private float mLastY = -1;
    /**
     * Upward finger movement in pixels, summed while the last position is visible during one
     * gesture.
     */
    private float mPullUpDistance = 0;

    // 悬浮视图
    private int mFloatPosition = -1;
    private View mFloatView;
    private Hashtable<String, TabInfo> mTabList;
    /**
     * Cached floating state that isFloatViewFloating reports.
     */
    private boolean mFloatViewFloating = false;

    public PullDownListView(Context context) {
        super(context);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRefreshHeight = dp(REFRESH_HEIGHT_DP);

        // 头部：高度为0，下拉时变高
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint = newHintText(context, "下拉刷新");
        mHeaderContent.addView(mHeaderProgress);
        mHeaderContent.addView(mHeaderHint);
        // The header content starts at height 0, so the header is invisible until pulled; heights
        // are always changed on mHeaderContent's layout params, not on mHeaderView.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so it takes position 0 and every data row is shifted by one.
        addHeaderView(mHeaderView, null, false);

        // 尾部
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mFooterContent.setPadding(0, padding, 0, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint = newHintText(context, "点击加载更多");
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only the content is hidden; the footer view stays in the list, which keeps
        // getFooterViewsCount() at 1 for the row arithmetic in onScroll.
        mFooterContent.setVisibility(View.GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击尾部加载更多，加载失败后点击即重试
                if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
                    startLoadMore();
                }
            }
        });
        addFooterView(mFooterView, null, false);

        // The super call is needed because this class overrides setOnScrollListener to store
        // outside listeners; storing itself there would make onScroll call itself forever.
        super.setOnScrollListener(this);
    }

    private TextView newHintText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp(8), 0, 0, 0);
        return textView;
    }

    private int dp(float value) {
        // The cast truncates, e.g. 12 dp at density 1.33 gives 15.96 and becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setPullDownListViewListener(IPullDownListViewListener listener) {
        mListener = listener;
    }

    public void setOnScrollCusListener(OnScrollCusListener listener) {
        mScrollCusListener = listener;
    }

    public void setFloatingViewScrollListener(IFloatingViewScrollListener listener) {
        mFloatingViewScrollListener = listener;
    }

    /**
     * 列表自己要监听滚动，外部的监听保存下来由 onScroll 转发
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * 是否可以加载更多；不可以时隐藏尾部
     */
    public void setPullUpLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Turning loading off clears a pending load, so isLoading stops reporting it and a
            // later enable starts idle.
            mPullLoading = false;
        }
        updateFooter();
    }

    /**
     * 在底部继续上拉时是否加载更多
     */
    public void setPullUpLoadMore(boolean enable) {
        mPullUpLoadMore = enable;
    }

    /**
     * 滑到最后一行时是否自动加载更多
     */
    public void setAutomaticLoadMore(boolean enable) {
        mAutomaticLoadMore = enable;
    }

    public void setPullDownRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable && !mPullRefreshing) {
            // While a refresh is running the header stays open; stopRefresh or setLoadFailed
            // collapses it later.
            setHeaderHeight(0);
        }
    }

    /**
     * 进入刷新（加载第一页）状态，直到 stopRefresh 或 setLoadFailed
     */
    public void setStartLoading() {
        mPullRefreshing = true;
        mPullLoading = false;
        mLoadFailed = false;
        // Clearing the stored count lets the first page of a new refresh trigger auto-load even
        // when its row count equals that of the earlier load.
        mAutoLoadCount = -1;
        mHeaderHint.setText("正在刷新...");
        mHeaderProgress.setVisibility(View.VISIBLE);
        updateFooter();
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderHint.setText("下拉刷新");
        mHeaderProgress.setVisibility(View.GONE);
        // Collapses the header that startRefresh or a drag held open.
        setHeaderHeight(0);
        updateFooter();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        // A successful page clears an earlier failure, so auto-load works again.
        mLoadFailed = false;
        updateFooter();
    }

    /**
     * 加载失败：结束刷新和加载，尾部显示“加载失败，点击重试”，不再自动加载
     */
    public void setLoadFailed() {
        mPullRefreshing = false;
        mPullLoading = false;
        // While this is true onScroll does not auto-load; only a footer click, stopLoadMore or
        // setStartLoading clears it.
        mLoadFailed = true;
        mHeaderHint.setText("下拉刷新");
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
        updateFooter();
    }

    /**
     * 隐藏尾部的提示
     */
    public void hideHintView() {
        // Only lasts until the next updateFooter call, which shows the footer again while loading
        // is enabled.
        mFooterContent.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return mPullRefreshing || mPullLoading;
    }

    public void setLastIndex(int lastIndex) {
        mLastIndex = lastIndex;
    }

    /**
     * 列表滚过第 pos 个数据行后显示 floatView（悬浮的标签栏），否则隐藏
     */
    public void setFloatView(int pos, View floatView, Hashtable<String, TabInfo> tabList) {
        mFloatPosition = pos;
        mFloatView = floatView;
        mTabList = tabList;
        // Applied at once for the current position instead of waiting for the next scroll.
        updateFloatView(getFirstVisiblePosition());
    }

    public boolean isFloatViewFloating() {
        return mFloatViewFloating;
    }

    private void updateFloatView(int firstVisibleItem) {
        if (mFloatView == null || mFloatPosition < 0) {
            return;
        }
        // The header is counted, so with pos 3 and one header the view floats once
        // firstVisibleItem is 4 or more.
        boolean floating = firstVisibleItem >= mFloatPosition + getHeaderViewsCount();
        // Also compares the actual visibility, so a view shown or hidden elsewhere is set back to
        // match.
        if (floating != mFloatViewFloating || mFloatView.getVisibility() != (floating ? View.VISIBLE : View.GONE)) {
            mFloatViewFloating = floating;
            mFloatView.setVisibility(floating ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Footer text priority: loading first, then failed, then the idle hint matching the chosen
     * load trigger.
     */
    private void updateFooter() {
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            return;
        }
        mFooterContent.setVisibility(View.VISIBLE);
        if (mPullLoading) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText("正在加载...");
        } else if (mLoadFailed) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText("加载失败，点击重试");
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mPullUpLoadMore ? "上拉加载更多" : "点击加载更多");
        }
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            // An upward drag can produce a negative height, which is clamped to 0.
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Skips setLayoutParams, and the relayout it requests, when the height does not change.
        if (lp.height != height) {
            lp.height = height;
            mHeaderContent.setLayoutParams(lp);
        }
    }

    private int getHeaderHeight() {
        // Reads the requested height from the layout params rather than the measured height, so it
        // is 0 whenever the header is collapsed.
        return mHeaderContent.getLayoutParams().height;
    }

    private void startRefresh() {
        // Holds the header open at the refresh height, switches to the refreshing state, then
        // notifies the listener.
        setHeaderHeight(mRefreshHeight);
        setStartLoading();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The flag is set before the callback, so a second click or release during the request is
        // ignored by the !mPullLoading checks.
        mPullLoading = true;
        mLoadFailed = false;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // The first event seen may not be ACTION_DOWN, so a missing reference point is seeded
            // from it.
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Applies at the top of the list when the header is already open or the finger
                // moves down, so dragging up on an open header shrinks it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉，头部跟着变高
                    int height = getHeaderHeight() + (int) (deltaY / PULL_RATIO);
                    setHeaderHeight(height);
                    mHeaderHint.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the header pinned at the top; returning true stops the ListView from
                    // scrolling with the same drag.
                    setSelection(0);
                    return true;
                }
                // getCount() includes the header and the footer, so this applies only while the
                // footer position is visible and the finger moves up.
                if (mPullUpLoadMore && mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUpDistance -= deltaY;
                }
                break;
            default:
                // Any action other than down and move, including up and cancel, ends the gesture.
                mLastY = -1;
                if (getHeaderHeight() > 0 && !mPullRefreshing) {
                    // Released at or above the threshold starts a refresh; a shorter pull springs
                    // back to 0.
                    if (mEnablePullRefresh && getHeaderHeight() >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // The distance only grew while loading was enabled, so exceeding the threshold
                // starts a load, e.g. 100 px against 90 px.
                if (mPullUpDistance > mRefreshHeight && !mPullLoading && !mPullRefreshing) {
                    startLoadMore();
                }
                mPullUpDistance = 0;
                break;
        }
        // The superclass still gets every event not consumed above, so normal scrolling and clicks
        // keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mScrollCusListener != null) {
            mScrollCusListener.onScrolling(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mFloatingViewScrollListener != null) {
            mFloatingViewScrollListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs on every scroll, so the floating view follows the first visible position.
        updateFloatView(firstVisibleItem);

        // 滑到最后一个数据行时自动加载更多
        if (mAutomaticLoadMore && mEnablePullLoad && !mPullLoading && !mPullRefreshing && !mLoadFailed
                && mListener != null && visibleItemCount > 0 && totalItemCount != mAutoLoadCount) {
            int headerCount = getHeaderViewsCount();
            // Positions count the header and the footer, e.g. 20 rows give a total of 22 and a
            // dataCount of 20.
            int dataCount = totalItemCount - headerCount - getFooterViewsCount();
            if (dataCount > 0) {
                // An out-of-range mLastIndex falls back to dataCount, i.e. the last data row.
                int lastIndex = (mLastIndex >= 0 && mLastIndex < dataCount) ? mLastIndex : dataCount;
                int lastVisibleData = firstVisibleItem + visibleItemCount - 1 - headerCount;
                // Triggers once data index lastIndex - 1 is visible; with 20 rows, first 14 and 7
                // visible, lastVisibleData is 14 + 7 - 1 - 1 = 19 and 19 >= 19 starts a load.
                if (lastVisibleData >= lastIndex - 1) {
                    mPullLoading = true;
                    // Recorded so later onScroll calls with the same total, such as those during
                    // layout, do not request the same page again.
                    mAutoLoadCount = totalItemCount;
                    updateFooter();
                    // 在布局过程中回调，放到下一轮消息里执行
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because stopLoadMore, setLoadFailed, setStartLoading
                            // or disabling loading may clear the flag before the posted message
                            // runs.
                            if (mPullLoading && mListener != null) {
                                mListener.onLoadMore();
                            }
                        }
                    });
                }
            }
        }
    }
}
