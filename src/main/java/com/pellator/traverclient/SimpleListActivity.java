/*
 * Shows a generic paged list whose route, parameters, title, row layout, binder and parser all
 * come from a SimpleListHelper passed in the intent. onCreate reads the helper, then initialize
 * builds a SimpleAdapter over mListData and starts the first loadData. Each loadData sends the
 * helper's parameters plus paging, location and member fields. Its callback appends the parsed
 * rows, updates mHasMore and mPageNumber, and turns load-more on or off. Pull-down refresh resets
 * the paging state and reloads from page 1.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.SimpleListHelper;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.widget.PullDownListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SimpleListActivity extends BaseActivity implements PullDownListView.IPullDownListViewListener
{

    private View mLayoutNoneData;
    private PullDownListView m_listView;
    private SimpleAdapter mListAdapter;
    /**
     * Backs the adapter directly; the load callback appends to it and onRefresh clears it.
     */
    private List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
    private SimpleListHelper mHelper;

    /**
     * Paging state: mPageNumber is 1-based and advances only after a page that leaves mHasMore
     * true; mPageCount is sent as the page size.
     */
    private boolean mHasMore = true;
    private int mPageNumber = 1;
    private int mPageCount = 15;

    /**
     * The helper must be Serializable to go in the extras, and parseExtras rejects anything that
     * is not a SimpleListHelper.
     */
    public static Intent getStartIntent(Activity activity, SimpleListHelper helper)
    {
        Intent intent = new Intent(activity, SimpleListActivity.class);
        intent.putExtra("helper", helper);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_simple_list, false);

        parseExtras(getIntent().getExtras());

        // parseExtras may already have called finish with mHelper still null, and initialize
        // dereferences mHelper, so it is skipped.
        if (!isFinishing())
        {
            initialize();
        }
    }

    private void parseExtras(Bundle bundle)
    {
        if (bundle == null)
        {
            showToast(R.string.data_error);
            finish();
        } else
        {
            Serializable obj = bundle.getSerializable("helper");
            if (obj != null && obj instanceof SimpleListHelper)
            {
                mHelper = (SimpleListHelper) obj;
                // The helper gets this activity as its context before the adapter, binder or click
                // listener use it.
                mHelper.setContext(this);
            } else
            {
                showToast(getString(R.string.data_error) + "[h]");
                finish();
            }
        }
    }

    @Override
    public void initialize()
    {
        showQRCodeButton(false);
        setTitle(mHelper.mTitle);

        mLayoutNoneData = findViewById(R.id.layout_none_data);
        m_listView = (PullDownListView) findViewById(R.id.list_view);
        mListAdapter = new SimpleAdapter(this, mListData, mHelper.getItemLayout(), mHelper.getFromDataKeys(), mHelper.getToViewIds());
        mListAdapter.setViewBinder(mHelper.getViewBinder());
        // The helper also serves as the row click listener and supplies the view binder.
        m_listView.setOnItemClickListener(mHelper);
        m_listView.setDividerHeight(0);
        m_listView.setAdapter(mListAdapter);
        m_listView.setPullUpLoadEnable(true);
        m_listView.setPullUpLoadMore(false);
        m_listView.setAutomaticLoadMore(true);
        m_listView.setPullDownListViewListener(this);

        // The base class's reload action reruns loadData with the current page number and list, so
        // already loaded rows are kept.
        setReloadCallback(new ReloadDataCallback()
        {
            @Override
            public void reLoadData()
            {
                loadData();
            }
        });
        loadData();
    }

    private void loadData()
    {
        JSONObject param = null;
        try
        {
            // mParam must be JSON object text. If parsing fails, the exception is caught and param
            // stays null when the request is built below.
            param = new JSONObject(mHelper.mParam);
            // Each paging value is sent under both a lower-case and a capitalised key, with the
            // same value.
            param.put("pagecount", mPageCount);
            param.put("PageCount", mPageCount);
            param.put("pagenumber", mPageNumber);
            param.put("PageNumber", mPageNumber);
            String lng = "";
            String lat = "";
            BDLocation location = JJHUtil.getLocation();
            if (location != null)
            {
                double slng = location.getLongitude();
                double slat = location.getLatitude();
                // Coordinates are sent only if either one exceeds 0.001. A location of (0, 0), or
                // one like (-74.0, -40.0), is sent as empty strings.
                if (slng > 0.001 || slat > 0.001)
                {
                    lng = slng + "";
                    lat = slat + "";
                }
            }
            param.put("lng", lng);
            param.put("lat", lat);
            param.put("machineid", JJHUtil.getDeviceId(this.getApplicationContext()));
            param.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
            param.put("membercode", InitData.getMemberCode(this));
            param.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (param == null)
        {
            if (mListData.size() == 0)
            {
                showLoadFailedView();
            } else
            {
                m_listView.setLoadFailed();
            }
            return;
        }

        LoadServerDataAPI.loadDataFromServer(this, mHelper.mRoute, param.toString(), new DataLoadedCallback()
        {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage)
            {
                // On failure, an empty list gets the full-page failed view, while a list that
                // already has rows just marks the load-more footer as failed.
                if (!isResponseOk(errorMessage, resultMessage))
                {
                    if (mListData.size() == 0)
                    {
                        showLoadFailedView();
                    } else
                    {
                        m_listView.setLoadFailed();
                    }
                } else
                {
                    // A null result from parseData is handled the same way as a failed response.
                    ArrayList<HashMap<String, Object>> beans = mHelper.parseData(resultMessage);
                    if (beans == null)
                    {
                        if (mListData.size() == 0)
                        {
                            showLoadFailedView();
                        } else
                        {
                            m_listView.setLoadFailed();
                        }
                    } else
                    {
                        // An empty page stops paging. The no-data layout appears only if nothing
                        // has been shown yet.
                        if (beans.size() == 0)
                        {
                            if (mListData.size() == 0)
                            {
                                showNoneDataLayout(true);
                            }
                            mHasMore = false;
                        } else
                        {
                            // mHasMore turns false only when a page returns more rows than
                            // mPageCount. With 15, a 10-row or 15-row page keeps it true and the
                            // page number advances; a 16-row page stops paging.
                            mHasMore = !(beans.size() > mPageCount);
                            mListData.addAll(beans);
                            mListAdapter.notifyDataSetChanged();
                            showNoneDataLayout(false);
                        }

                        if (mHasMore)
                        {
                            mPageNumber++;
                        }

                        enableMore(mHasMore);

                        // Refresh and load-more indicators are stopped only on this success path;
                        // the failure branches above use showLoadFailedView or setLoadFailed
                        // instead.
                        m_listView.stopRefresh();
                        m_listView.stopLoadMore();
                    }
                }
            }
        }, mHelper.mUrl);

    }

    @Override
    public void onRefresh()
    {
        // Clears rows and resets paging before the request, and tells the adapter of the change.
        showLoadingView();
        mListData.clear();
        mListAdapter.notifyDataSetChanged();
        mHasMore = true;
        mPageNumber = 1;
        m_listView.setStartLoading();
        loadData();
    }

    @Override
    public void onLoadMore()
    {

        // Skips the request if the activity is already closing.
        if (!isFinishing())
        {
            loadData();
        }
    }

    /**
     * Applies mHasMore to the list: pull-up and automatic load-more are switched together, and
     * manual load-more stays off.
     */
    private void enableMore(boolean enable)
    {
        m_listView.setPullUpLoadEnable(enable);
        m_listView.setPullUpLoadMore(false);
        m_listView.setAutomaticLoadMore(enable);
    }

    public void showNoneDataLayout(boolean show)
    {
        m_listView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLayoutNoneData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data)
    {
        // Every result is passed to the helper without checking the request code.
        mHelper.onActivityResult(reqCode, resCode, data);
    }
}
