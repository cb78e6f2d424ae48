/*
 * Shows the coupons a member can extract, fetched page by page from the server under a search
 * keyword, and submits the ones the user checks. onCreate builds the list through initialize, then
 * requests page 1 with an empty keyword. Search text changes, pull-down refresh and pull-up
 * load-more all call loadData, sharing keyfilter, pageNumber and hasMore. Its callback either
 * replaces or extends mList and then advances the page. The adapter reports how many coupons are
 * checked through getChooseCount, which enables the extract button. A click then calls
 * addShareData, which sends the checked codes and finishes with an OK result.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pellator.traverclient.adapter.ChooseCouponAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.ExtractCoupon;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要提取的优惠券列表
 *      包含搜索功能{@link #initSearchBar()}
 */
public class ChooseExtractCouponActivity extends BaseActivity implements View.OnClickListener,
        PullDownListView.IPullDownListViewListener,ChooseCouponAdapter.ChooseCouponAdapterListener {
    private static final String TAG = "ChooseExtractCouponActivity";
    private ChooseCouponAdapter adapter;
    private PullDownListView mPullDownListView;
    /**
     * Read from the "allowCount" intent extra (0 when absent) and handed to the adapter, which
     * applies it to checking.
     */
    private int allowCount;
    private List<ExtractCoupon> mList;
    /**
     * Next page to request; set back to 1 by refresh and by every search text change, and
     * incremented only after a response whose hasMore is 1.
     */
    private int pageNumber = 1;// 默认第一页为1
    private boolean hasMore = false;/* 如果为false,本地已无更多的信息 */
    public static final int MSG_SEARCH = 100;
    private RelativeLayout layout_search;
    private EditText mEditSearch;
    /**
     * Current search text; each loadData callback compares its own request keyword against this
     * and drops the response when they differ.
     */
    private String keyfilter = "";
    private boolean bLoadingSearch = false;
    private long lastTime;
    private long currentTime;
    private long firstTime = -1;
    private boolean isCanLoadData = false;
    private Button btn_choose_extract_coupon;
    private RelativeLayout extract_choose_coupon_no_data_layout;
    /**
     * Read from the "count" intent extra (0 when absent) and passed to the adapter alongside
     * allowCount.
     */
    private int couponCount = 0;

    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_choose_extract_coupon,true);
        initialize();
        // First request: page 1 with the initial empty keyword.
        loadData(keyfilter);
    }

    @Override
    public void initialize() {
        allowCount = getIntent().getIntExtra("allowCount",0);
        couponCount = getIntent().getIntExtra("count", 0);

        showShareButton(false);
        showQRCodeButton(false);

        mPullDownListView = (PullDownListView) findViewById(R.id.choose_extract_listview);
        btn_choose_extract_coupon = (Button) findViewById(R.id.btn_choose_extract_coupon);
        extract_choose_coupon_no_data_layout = (RelativeLayout) findViewById(R.id.extract_choose_coupon_no_data_layout);

        btn_choose_extract_coupon.setOnClickListener(this);
        // Stays disabled until the adapter reports at least one checked coupon through
        // getChooseCount.
        btn_choose_extract_coupon.setEnabled(false);

        mList = new ArrayList<>();
        adapter = new ChooseCouponAdapter(this, mList);
        adapter.setAllowCount(allowCount);
        adapter.setCouponCount(couponCount);
        adapter.setCheckVisibility(true);
        adapter.setChooseCouponAdapterListener(this);

        mPullDownListView.setDividerHeight(0);
        mPullDownListView.setAdapter(adapter);
        mPullDownListView.setPullUpLoadEnable(true);
        // Pull-up loading starts enabled and automatic; stopMore turns these off once the server
        // reports no further pages.
        mPullDownListView.setPullUpLoadMore(false);
        mPullDownListView.setAutomaticLoadMore(true);
        mPullDownListView.setPullDownListViewListener(this);
        Log.e(TAG, "initialize: allowCount" + allowCount);
        initSearchBar();
    }

    @Override
    public void onClick(View v) {
        // Only the extract button's id is handled in this switch.
        switch (v.getId()) {
            case R.id.btn_choose_extract_coupon:
                addShareData();
                break;
        }
    }

    /**
     *
     * Function: 加载数据
     */
    private void loadData(final String filter) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("membercode", InitData.getMemberCode(this));
            paramJson.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
            paramJson.put("key", filter);
            // Requests pages of 5 entries. If a put throws, the trace is printed and the partly
            // built object is still sent.
            paramJson.put("pagecount", 5);
            paramJson.put("pagenumber", pageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String routeName = "QR_SelectAllShareCoupons";

        // The filter argument is captured per request, so each callback knows which keyword it
        // answered.
        LoadServerDataAPI.loadDataFromServer(this, routeName, paramJson.toString(),new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMsg, String result) {
                // A response for a keyword other than the current one is ignored.
                if (!filter.equals(keyfilter)) {
                    return;
                }
                // These flags are reset as soon as any response for the current keyword arrives,
                // before the error checks, so a failed request also clears them.
                firstLoad = true;
                bLoadingSearch = false;
                if (!isResponseOk(errorMsg, result)){
                    showLoadFailedView();
                    return;
                }

                try {
                    int currentSize = mList.size();
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 when "error" is missing, so such a response is treated as
                    // success.
                    int resultCode = json.optInt("error");
                    // 如果没有正常返回
                    if (resultCode != 0) {
                        showToast(R.string.unknown_error);
                        showLoadFailedView();
                        return;
                    }
                    // getInt throws when "hasMore" is missing, which lands in the JSONException
                    // branch. Any value other than 1 ends paging.
                    int has = Utility.convertInt(json.getInt("hasMore"), -1);
                    if (has == 1){
                        hasMore = true;
                    }else {
                        hasMore = false;
                    }
                    // Page 1 (initial load, refresh or a new keyword) replaces the list; later
                    // pages append. For example, two pages of 5 leave 10 items.
                    if (pageNumber == 1) {
                        mList.clear();
                    }
                    JSONArray array = json.getJSONArray("ruleList");
                    for (int i = 0; i < array.length(); i++) {
                        ExtractCoupon info = new ExtractCoupon();
                        // Each entry carries a nested "coupon" object with the coupon itself,
                        // while the entry's own fields are read separately by
                        // parseExtraCouponInfo.
                        info.parseCouponInfo(array.getJSONObject(i).getJSONObject("coupon"));
                        info.parseExtraCouponInfo(array.getJSONObject(i));
                        mList.add(info);
                    }

                    // The empty-state layout depends on the whole accumulated list, not on the
                    // size of this page.
                    if (mList.size() == 0) {
                        extract_choose_coupon_no_data_layout.setVisibility(View.VISIBLE);
                    } else {
                        extract_choose_coupon_no_data_layout.setVisibility(View.GONE);
                    }

                    // With hasMore true after page 1, pageNumber becomes 2, so the next load-more
                    // asks for page 2. Otherwise pull-up loading is switched off.
                    if (hasMore){
                        pageNumber++;
                        mPullDownListView.setPullUpLoadEnable(true);
                        mPullDownListView.setAutomaticLoadMore(true);
                        mPullDownListView.stopRefresh();
                        mPullDownListView.stopLoadMore();
                    }else {
                        stopMore();
                        //更改listView下拉刷新标示
                        mPullDownListView.stopRefresh();
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException dataLoadedCallback: " + e.getMessage());
                    showToast(R.string.data_error);
                    showLoadFailedView();
                }
            }
        });
    }

    /**
     * Sends the checked coupon codes for the current member. On a successful response it shows a
     * toast and closes the screen with an OK result.
     */
    private void addShareData() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("membercode", InitData.getMemberCode(this));
            // The codes go as a single comma-terminated string built by getCouponCodes.
            paramJson.put("couponCodes", getCouponCodes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String routeName = "QR_AddShareCoupons";

        LoadServerDataAPI.loadDataFromServer(this, routeName, paramJson.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMsg, String result) {
                if (!isResponseOk(errorMsg, result)) {
                    showLoadFailedView();
                    return;
                }
                try {
                    int currentSize = mList.size();
                    JSONObject json = new JSONObject(result);
                    // As in loadData, a missing "error" reads as 0 and counts as success.
                    int resultCode = json.optInt("error");
                    // 如果没有正常返回
                    if (resultCode != 0) {
                        showToast(R.string.unknown_error);
                        showLoadFailedView();
                        return;
                    }
                    showToast("提取成功");
                    setResultOkAndFinish();
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException dataLoadedCallback: " + e.getMessage());
                    showToast(R.string.data_error);
                    showLoadFailedView();
                }
            }
        });
    }

    /**
     * Joins the codes of checked items, each followed by a comma. For example, checked codes A and
     * C give "A,C,", and nothing checked gives an empty string.
     */
    private String getCouponCodes() {
        String codes = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked) {
                codes = codes + mList.get(i).getCouponCode() + ",";
            }
        }
        return codes;
    }


    /**
     * 这是下拉刷新的监听事件,从第一页重新加载数据.
     */
    @Override
    public void onRefresh() {
        Log.e(TAG, "onRefresh: ");
        // Resetting pageNumber to 1 makes the callback clear the list before adding the refreshed
        // first page.
        hasMore = true;
        pageNumber = 1;
        mPullDownListView.setPullDownRefreshEnable(true);// 下来动作可用
        mPullDownListView.setStartLoading();
        loadData(keyfilter);
    }

    /**
     * 这是上拉加载的监听事件,网络可用时加载下一页数据.
     */
    @Override
    public void onLoadMore() {
        // No request is made once the activity is finishing.
        if (isFinishing())
            return;

        // Without a network the list shows a failed load and pageNumber is left unchanged, so the
        // next attempt asks for the same page.
        if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
            NetWorkUtil.beginCheckNetwork();
            mPullDownListView.setLoadFailed();
            return;
        }
        loadData(keyfilter);
    }

    /**
     * 搜索框
     */
    protected void initSearchBar() {
        // Passes false to showSendButton along with the search label, and registers this activity
        // as the click listener of base_button_send.
        showSendButton(false,getString(R.string.string_search));
        base_button_send.setOnClickListener(this);

        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        layout_search.setBackground(getResources().getDrawable(R.drawable.shape_coners_5_solid_white_stroke_light_gray));
        layout_search.setVisibility(View.VISIBLE);

        mEditSearch = (EditText) findViewById(R.id.seach_txt_input);
        mEditSearch.setHint("红包名，商家名");
        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts the search at page 1. Responses for earlier
                // keystrokes are then discarded by the keyword check in the loadData callback.
                keyfilter = s.toString();

                keyfilter = s.toString();
                pageNumber = 1;
                hasMore = true;
                loadData(keyfilter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Function:  停止加载信息
     */
    void stopMore() {
        // Turns off pull-up loading entirely, so no further onLoadMore calls come from the list
        // until a new page reports more.
        mPullDownListView.setPullUpLoadMore(false);
        mPullDownListView.setPullUpLoadEnable(false);
        mPullDownListView.setAutomaticLoadMore(false);
    }

    // adapter的回调方法
    @Override
    public void deleteCouponInfo(int position) {

    }

    @Override
    public void getChooseCount(int count) {
        // Called by the adapter with the number of checked coupons; the button is enabled only
        // when that number is above zero.
        if (count > 0){
            btn_choose_extract_coupon.setEnabled(true);
        }else {
            btn_choose_extract_coupon.setEnabled(false);
        }
    }

    /**
     * Its switch has only a default case, so every message goes straight to the superclass
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
