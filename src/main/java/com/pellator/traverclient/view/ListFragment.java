/*
 * Base class for paged pull-down lists, with rows held as maps in mListData and shown through a
 * SimpleAdapter. Subclasses build the adapter in initAdapter, fetch the page in mPageNum in
 * loadData, and report the page's row count through onDataParsed. onRefresh resets to page 1 and
 * clears the rows; onLoadMore moves to the next page only while the last page was full. A layout
 * id of -1 gives a blank view and skips the list-view work, so data can load without showing a
 * list.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseFragment;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, PullDownListView.IPullDownListViewListener {
    public interface OnDataLoadedListener {
        void onDataLoaded(int count);
    }

    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> itemData);
    }

    /**
     * A page with exactly this many rows means more may follow; fewer means the list has ended.
     */
    protected final int ITEM_PER_PAGE = 10;

    protected FragmentActivity mActivity;
    protected PullDownListView mListView;
    protected ArrayList<Map<String, Object>> mListData;
    protected SimpleAdapter mListAdapter;
    protected int mPageNum = 1;
    protected boolean mHasMore;
    protected JSONObject mJsonParams;

    private View mLayoutNoneData;
    private TextView mTxtNoneDataDesc;

    private OnDataLoadedListener mOnDataLoadedListener;
    private OnItemClickListener mOnItemClickListener;
    private Runnable mOnRefreshListener;

    private final int mLayoutId;

    public ListFragment(FragmentActivity activity, int layoutId) {
        mActivity = activity;
        mLayoutId = layoutId;
        mListData = new ArrayList<>();
        mJsonParams = new JSONObject();
    }

    @Override
    protected void obtainThisView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 means no layout, so mListView and the empty-data views stay unset and later code
        // checks mLayoutId before touching them.
        if (mLayoutId == -1) {
            mThisView = new View(mActivity);
        } else {
            mThisView = inflater.inflate(mLayoutId, container, false);
            mListView = (PullDownListView) mThisView.findViewById(R.id.pulldown_list_view);
            // initAdapter must run before setAdapter because it is what creates mListAdapter.
            initAdapter();
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(this);
            mListView.setPullDownListViewListener(this);

            mLayoutNoneData = mThisView.findViewById(R.id.layout_none_data);
            if (mLayoutNoneData != null) {
                // Tapping the empty-data layout starts a full reload through onRefresh.
                mLayoutNoneData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
                mTxtNoneDataDesc = (TextView) mLayoutNoneData.findViewById(R.id.txt_none_data);
                mTxtNoneDataDesc.setText(getNoneDataDesc());
            }
        }
    }

    /**
     * A negative count marks a failed load, and the empty layout then shows the retry text. For
     * example, 10 rows enables pull-up loading; 7 disables it; 0 with no cached rows shows the
     * empty layout. The adapter is notified only when rows arrived.
     */
    protected void onDataParsed(int count) {
        mHasMore = (count == ITEM_PER_PAGE);

        if (mLayoutId != -1) {
            if (count < 0) {    // 表示与服务器断开连接
                mListView.setLoadFailed();
                if (mListData.size() == 0 && mTxtNoneDataDesc != null) {
                    mTxtNoneDataDesc.setText(getString(R.string.string_check_try));
                }
            }

            showOrHideNoneDataLayout(count <= 0 && mListData.size() == 0);
            mListView.setPullUpLoadEnable(mHasMore);
            if (count > 0) {
                mListAdapter.notifyDataSetChanged();
            }
            mListView.stopRefresh();
        }

        // The listener is called in every mode, including the -1 mode that has no list view.
        if (mOnDataLoadedListener != null) {
            mOnDataLoadedListener.onDataLoaded(count);
        }
    }

    protected abstract void initAdapter();
    protected abstract void loadData();
    protected abstract String getNoneDataDesc();

    protected void showOrHideNoneDataLayout(boolean showOrHide) {
        mListView.setVisibility(showOrHide ? View.INVISIBLE : View.VISIBLE);
        if (mLayoutNoneData != null) {
            mLayoutNoneData.setVisibility(showOrHide ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.run();
        }

        // The list-view calls below are skipped when mLayoutId is -1.
        if (mLayoutId != -1) {
            showOrHideNoneDataLayout(false);
        }
        if (mTxtNoneDataDesc != null) {
            mTxtNoneDataDesc.setText(getNoneDataDesc());
        }
        mPageNum = 1;
        mHasMore = true;
        if (mLayoutId != -1) {
            mListView.setPullUpLoadEnable(true);
            mListView.setStartLoading();
        }
        if (mListData.size() > 0) {
            mListData.clear();
            if (mLayoutId != -1) {
                mListAdapter.notifyDataSetChanged();
            }
        }
        loadData();
    }

    @Override
    public void onLoadMore() {
        debug("onLoadMore");
        // When the last page was short, mHasMore is false and pulling up does nothing.
        if (mHasMore) {
            mPageNum++;
            loadData();
        }
    }

    public void setOnDataLoadedListener(OnDataLoadedListener l) {
        mOnDataLoadedListener = l;
    }
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(getItemData(position));
        }
    }

    public List<Map<String, Object>> getData() {
        return mListData;
    }

    @Deprecated
    public Map<String, Object> getItemData(int position) {
        // Adapter positions include header views, so the header count is subtracted; for example,
        // with one header, position 1 maps to row 0.
        return mListData.get(position - mListView.getHeaderViewsCount());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mListData is saved as a Serializable ArrayList, so every value put into a row map must
        // also be serializable for this to succeed.
        outState.putSerializable("mListData", mListData);
        outState.putInt("mPageNum", mPageNum);
        outState.putBoolean("mHasMore", mHasMore);
        outState.putString("mJsonParams", mJsonParams.toString());
    }

    public void setOnRefreshListener(Runnable listener) {
        mOnRefreshListener = listener;
    }
}
