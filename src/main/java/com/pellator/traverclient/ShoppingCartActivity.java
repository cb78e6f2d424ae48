/*
 * Shows the logged-in member's shopping cart as a paged, pull-to-refresh list and lets the user
 * change quantities, delete items, select items and go to checkout. Each page comes from the
 * server call "CART_SelectOwnerCart", and its merchant groups are flattened into one list of
 * ShoppingCartInfo rows, mList, which the adapter renders. The adapter reports taps back through
 * TabShoppingCartListener. Quantity and delete actions call the server first and change mList only
 * when the reply's "error" is "0". Paging state (PAGE_NO, hasmore, isRefresh, isFrist, preSize) is
 * reset by onRefresh and advanced by the load callback. After every rebuild, isSelectFirst must
 * run before isSelectEnd, and getMoney recomputes the footer total from the selected rows.
 */
package com.pellator.traverclient;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.adapter.TabShoppingCartAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.ShoppingCartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.SnapUpInfo;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, UserLocationCallback, PullDownListView.IPullDownListViewListener, TabShoppingCartAdapter.TabShoppingCartListener {
    /**
     * Log tag used by every Log.e call in this activity.
     */
    private static final String tag = "ShoppingCartActivity";

    /**
     * Footer text holding the selected total; getMoney is the only writer.
     */
    private TextView tab_shopping_cart_goto_cleaning_sum;
    private TextView tab_shopping_cart_goto_clearing;
    private PullDownListView m_listView;
    private TabShoppingCartAdapter mAdapter;
    /**
     * The same instance is handed to the adapter at construction, so it is always cleared or
     * mutated in place and followed by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<ShoppingCartInfo> mList;
    private TextView tab_shopping_cart_no_data;

    /**
     * Next page to request. onRefresh resets it to 1, and it is incremented only after a
     * successful page while hasmore is still true.
     */
    private int PAGE_NO = 1;

    /**
     * Sent as pageSize with every list request.
     */
    private int pageSize = 15;
    private View m_viewlNetworkError;
    /**
     * Set false only when the server returns an empty "carts" array; stopMore then switches off
     * load-more until a later refresh.
     */
    private boolean hasmore = true;
    /**
     * Set by onRefresh so the next successful response clears mList before appending; that
     * response sets it back to false, so load-more pages append.
     */
    private boolean isRefresh = true;
    /**
     * Sum of num times price over selected rows, rebuilt by getMoney and passed to the order
     * screen at checkout.
     */
    private double totalMoney;
    private int totalNum;
    private View load_failed_lay;
    private static final int LOGIN_ACTIVITY = 1;
    private Intent intent;
    /**
     * Reusable buffer for the selected rows at checkout; it is cleared on every checkout tap.
     */
    private ArrayList<ShoppingCartInfo> intentList;
    private View network_error;
    private RelativeLayout tab_shopping_cart_goto_layout;
    /**
     * True for the first page after a refresh; it decides whether shop ids are numbered from 0 or
     * offset by preSize.
     */
    private boolean isFrist = false;
    private ImageView animView;
    private boolean ischeckLogin = false;
    /**
     * Full-screen loading layer, shown before a list load and hidden as soon as any list response
     * arrives.
     */
    private View base_loading_lay;
    /**
     * Row count of mList after the last parsed page, used as the shop-id offset for later pages.
     */
    private int preSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_shopping_cart, true);
        init();

    }

    /**
     * Binds the views, attaches the adapter and its listener to the shared mList and shows the
     * loading layer; the first refresh comes from onStart.
     */
    public void init() {
        setTitle("购物车");
        hideBack();
        m_listView = new PullDownListView(this);
        intentList = new ArrayList<ShoppingCartInfo>();
        m_listView = (PullDownListView) findViewById(R.id.pulldown_shopping_cart_listview);
        tab_shopping_cart_goto_layout = (RelativeLayout) findViewById(R.id.tab_shopping_cart_goto_layout);
        tab_shopping_cart_goto_cleaning_sum = (TextView) findViewById(R.id.tab_shopping_cart_goto_cleaning_sum);
        tab_shopping_cart_goto_clearing = (TextView) findViewById(R.id.tab_shopping_cart_goto_clearing);
        load_failed_lay = findViewById(R.id.load_failed_lay);
        load_failed_lay.setOnClickListener(this);
        base_loading_lay =  findViewById(R.id.base_loading_lay);
        tab_shopping_cart_no_data = (TextView) findViewById(R.id.tab_shopping_cart_no_data);
        hideLoadingView();
        base_loading_lay.setVisibility(View.VISIBLE);

        // Only the checkout button and the load-failed view use this activity as click listener
        // here; the network-error view is wired in initData.
        tab_shopping_cart_goto_clearing.setOnClickListener(this);
        mList = new ArrayList<ShoppingCartInfo>();
        mAdapter = new TabShoppingCartAdapter(this, mList);
        mAdapter.setTabShoppingCartListener(this);
        m_listView.setAdapter(mAdapter);
        // Pull-up loading with automatic load-more is on from the start. stopMore turns these off,
        // and a later page that still has more turns the enable and automatic flags back on.
        m_listView.setPullUpLoadEnable(true);
        m_listView.setPullUpLoadMore(false);
        m_listView.setAutomaticLoadMore(true);
        m_listView.setPullDownListViewListener(this);
        base_loading_lay.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every return to the foreground, so the cart is reloaded after visits to the product,
     * merchant or order screens.
     */
    @Override
    protected void onStart() {
        initData();
        super.onStart();
    }

    /**
     * When offline, shows the network-error view and starts a network check. A logged-in member
     * then gets a full refresh, while a logged-out one gets an emptied list and no server call.
     */
    public void initData() {

        network_error = findViewById(R.id.lay_network_error_shopping_cart);

        if (network_error != null) {
            if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
                network_error.setVisibility(View.VISIBLE);
                NetWorkUtil.beginCheckNetwork();
            }
            // Kept so getNetworkErrorView can hand the view out.
            m_viewlNetworkError = network_error;
            network_error.setOnClickListener(this);
        }
        if (this.isLoggedIn()) {
            Log.e(tag, "登录了》》》》》》 listveiw 刷新 ");
            base_loading_lay.setVisibility(View.VISIBLE);
            onRefresh();
        } else {
            mList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    public View getNetworkErrorView() {
        return this.m_viewlNetworkError;
    }

    /**
     * Resets all paging state so the next successful response replaces the list instead of
     * appending. When offline it marks the list as failed but still issues the request.
     */
    @Override
    public void onRefresh() {
        Log.e(tag, "onRefresh");
        PAGE_NO = 1;
        isRefresh = true;
        isFrist = true;
        hasmore = true;
        if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
            NetWorkUtil.beginCheckNetwork();
            m_listView.setLoadFailed();
            Log.e(tag, "onRefresh>>>>> 检查可用网络");
        }
        m_listView.setStartLoading();
        getShoppingCartList();
    }

    /**
     * Requests page PAGE_NO, and because isRefresh is already false the response is appended.
     * Nothing is requested while the activity is finishing, and an offline device only marks the
     * load as failed.
     */
    @Override
    public void onLoadMore() {
        if (!isFinishing()) {
            if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
                NetWorkUtil.beginCheckNetwork();
                m_listView.setLoadFailed();
            } else {
                // With fewer than 8 rows the load-more footer is stopped and hidden, yet the
                // request below is still sent.
                if (mList.size() < 8) {
                    m_listView.stopLoadMore();
                    m_listView.hideHintView();
                }
                Log.e(tag, "onLoadMore");
                getShoppingCartList();
            }
        }
    }

    /**
     * Turns off every way of triggering onLoadMore. Only a later response with hasmore true
     * re-enables pull-up and automatic loading; setPullUpLoadMore is never set back to true here.
     */
    void stopMore() {
        m_listView.setPullUpLoadMore(false);
        m_listView.setPullUpLoadEnable(false);
        m_listView.setAutomaticLoadMore(false);
    }

    /**
     * Location updates from UserLocationCallback are ignored by this screen.
     */
    @Override
    public void onLocalationed(LocationInfo locationInfo) {

    }


    /**
     * Dispatches on the clicked view's id; ids not listed fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lay_network_error_merchant: {
                Intent intent;
                // On SDK levels above 10 the wireless settings screen is opened by action string;
                // older levels address the settings component explicitly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent("android.settings.WIRELESS_SETTINGS");

                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
                break;
            }

            // Tapping the network-error view retries a full refresh.
            case R.id.lay_network_error_shopping_cart:
                Log.e(tag, "lay_network_error_shopping_cart");
                onRefresh();

                break;

            // Swaps the load-failed view for the loading layer before retrying, so only one of
            // them is visible.
            case R.id.load_failed_lay:
                Log.e(tag, "load_failed_lay");
                base_loading_lay.setVisibility(View.VISIBLE);
                load_failed_lay.setVisibility(View.GONE);
                onRefresh();
                break;

            // Pre-fills the stored login id when there is one; the result comes back in
            // onActivityResult under LOGIN_ACTIVITY.
            case R.id.shopping_cart_button_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
                if (mInfo != null && !StringUtil.isEmpty(mInfo.getLoginId())) {
                    loginIntent.putExtra("account", mInfo.getLoginId());
                }
                startActivityForResult(loginIntent, LOGIN_ACTIVITY);
                break;
            // Collects the selected rows in list order. Because selection is limited to one
            // merchant, the rows collected all share one shop id.
            case R.id.tab_shopping_cart_goto_clearing:
                intentList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isSelect()) {
                        intentList.add(mList.get(i));
                    }
                }
                // Stops with a toast when nothing is selected, so the order screen is never opened
                // with an empty list.
                if (intentList == null || intentList.size() == 0) {
                    this.showToast("请选择需购买的商品");
                    break;
                }
                OrderData orderData = new OrderData(intentList.get(0).getMerchantCode(), intentList.get(0).getMerchantName(), intentList.get(0).getProductCode(), intentList.get(0).getProductName(), Utility.convertDouble(Double.valueOf(intentList.get(0).getPrice())), new SnapUpInfo(null));
                Intent intent = ShoppingCartOrderActivity.getStartIntent(this, intentList, orderData, totalMoney);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onRestart() {
        Log.e(tag, "onRestart");
        super.onRestart();
    }

    /**
     * After the login screen returns, the cart is refreshed only if the member is now logged in;
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_ACTIVITY:
                if (this.isLoggedIn()) {
                    onRefresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends memberCode, pageNo and pageSize to "CART_SelectOwnerCart" and parses the reply in the
     * callback. A reply counts as usable only when errorMessage is empty and resultMessage has at
     * least 20 characters; anything else shows the load-failed layer.
     */
    public void getShoppingCartList() {
        String membercode = InitData.getMemberCode(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("memberCode", membercode);
            json.put("pageNo", PAGE_NO);
            json.put("pageSize", pageSize);
        } catch (JSONException e) {
            Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
        }
        String strParameter = json.toString();
        final int requestPage = PAGE_NO;
        Log.e(tag, "PAGE_NO>>" + PAGE_NO + "CART_SelectOwnerCart>>>");
        LoadServerDataAPI.loadCartFromServer(this, "CART_SelectOwnerCart", strParameter,
                new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorMessage, String resultMessage) {
                        Log.e(tag, "<<<<CART_SelectOwnerCart>>>>" + resultMessage + "<<<<<<<<<<<errorMessage>>>>>>" + errorMessage);
                        Log.e(tag, "PAGE_NO>>" + PAGE_NO + "CART_SelectOwnerCart>>>");
                        // Every response, good or bad, first ends the loading indicators so the
                        // list never stays stuck in a loading state.
                        hideLoadingFaceView();
                        m_listView.stopLoadMore();
                        base_loading_lay.setVisibility(View.GONE);
                        if (StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
                            load_failed_lay.setVisibility(View.GONE);
                            JSONObject jsonObject = null;
                            JSONTokener tokener = new JSONTokener(resultMessage);
                            try {
                                // The reply is expected to look like
                                // {"data":{"carts":[{merchantName, merchantCode, cartlist:[...],
                                // merchantDiscountRule:{...}}]}}. A missing key or a wrong type
                                // throws and lands in the catch below; only merchantDiscountRule
                                // may be missing or null, and then the discount fields stay empty.
                                Object obj = tokener.nextValue();
                                if (obj != null) {
                                    jsonObject = (JSONObject) obj;
                                }
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                JSONArray cartsaArray = dataJsonObject.getJSONArray("carts");
                                // The list is cleared on the first response after a refresh and on
                                // any page-1 response, which is what lets load-more pages append.
                                if (isRefresh || requestPage == 1) {
                                    mList.clear();
                                    isRefresh = false;
                                }
                                // An empty carts array is the only end-of-data signal. A short
                                // page does not set it, so one more request is made and its empty
                                // reply ends paging.
                                if (cartsaArray.length() == 0) {
                                    hasmore = false;
                                }
                                // Each cart entry becomes one row, with the merchant name, code
                                // and discount rule copied onto it, so rows of one merchant are
                                // always adjacent.
                                for (int i = 0; i < cartsaArray.length(); i++) {
                                    JSONObject cartObject = (JSONObject) cartsaArray.getJSONObject(i);
                                    String merchantName = cartObject.getString("merchantName");
                                    String merchantCode = cartObject.getString("merchantCode");
                                    JSONArray cartList = cartObject.getJSONArray("cartlist");
                                    JSONObject merchantDiscountRuleObject = cartObject.optJSONObject("merchantDiscountRule");
                                    String discountName = "";
                                    String discountCode = "";
                                    String remark = "";
                                    if (merchantDiscountRuleObject != null) {
                                        discountName = merchantDiscountRuleObject.getString("discountName");
                                        discountCode = merchantDiscountRuleObject.getString("discountCode");
                                        remark = merchantDiscountRuleObject.getString("remark");
                                    }
                                    for (int j = 0; j < cartList.length(); j++) {
                                        ShoppingCartInfo cartInfo = new ShoppingCartInfo();
                                        JSONObject cartBeanObject = (JSONObject) cartList.getJSONObject(j);
                                        cartInfo.setMerchantCode(merchantCode);
                                        cartInfo.setMerchantName(merchantName);
                                        // The first page uses the merchant index as shop id; later
                                        // pages add preSize. For example, a first page with
                                        // merchants of 3 and 2 rows gives ids 0,0,0,1,1 and
                                        // preSize 5, and the next page's merchants get ids 5 and
                                        // 6.
                                        if(isFrist ){
                                            cartInfo.setShopId(i);
                                        }else{
                                            cartInfo.setShopId(preSize+i);
                                        }
                                        cartInfo.setProductCode(cartBeanObject.getString("productCode"));
                                        cartInfo.setCartid(cartBeanObject.getInt("cartid"));
                                        cartInfo.setNum(cartBeanObject.getInt("num"));
                                        cartInfo.setProductName(cartBeanObject.getString("productName"));
                                        cartInfo.setIconUrl(cartBeanObject.getString("iconUrl"));
                                        cartInfo.setPrice(cartBeanObject.getDouble("price"));
                                        // Placeholder marks; isSelectFirst and isSelectEnd rewrite
                                        // them below once all rows of the page are in the list.
                                        cartInfo.setIsFirst(2);
                                        cartInfo.setSelect(false);
                                        cartInfo.setMerchantSelect(false);
                                        cartInfo.setDiscountCode(discountCode);
                                        cartInfo.setDiscountName(discountName);
                                        cartInfo.setRemark(remark);
                                        cartInfo.setIsend(2);
                                        mList.add(cartInfo);
                                    }
                                }
                                // An empty cart hides both the list and the checkout bar and shows
                                // the no-data text instead.
                                if (mList.size() == 0) {
                                    tab_shopping_cart_no_data.setVisibility(View.VISIBLE);
                                    tab_shopping_cart_goto_layout.setVisibility(View.GONE);
                                    m_listView.setVisibility(View.GONE);
                                } else {
                                    tab_shopping_cart_no_data.setVisibility(View.GONE);
                                    tab_shopping_cart_goto_layout.setVisibility(View.VISIBLE);
                                    m_listView.setVisibility(View.VISIBLE);
                                }
                                // From here on, later pages number shop ids from the current row
                                // count.
                                isFrist = false;
                                preSize = mList.size();
                                // Must run in this order because isSelectEnd reads the isFirst
                                // marks that isSelectFirst writes.
                                isSelectFirst(mList);
                                isSelectEnd(mList);
                                // A page with data advances PAGE_NO and re-enables pull-up
                                // loading; an empty page disables it.
                                if (hasmore) {
                                    Log.e(tag, "<<hasmore>>");
                                    PAGE_NO = requestPage + 1;
                                    m_listView.setPullUpLoadEnable(true);
                                    m_listView.setAutomaticLoadMore(true);
                                    m_listView.stopRefresh();
                                    m_listView.stopLoadMore();
                                } else {
                                    stopMore();
                                    m_listView.stopRefresh();
                                }
                                if (mList.size() < 8) {
                                    m_listView.hideHintView();
                                }
                                mAdapter.notifyDataSetChanged();
                                getMoney();
                                m_listView.stopRefresh();
                            } catch (Exception e) {
                                Log.e(tag, "exception>>>>>>" + e.getMessage());
                                stopMore();
                                m_listView.stopRefresh();
                                JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
                            }
                        } else {
                            NetWorkUtil.beginCheckNetwork();
                            m_listView.setLoadFailed();
                            base_loading_lay.setVisibility(View.GONE);
                            load_failed_lay.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    //改变数量
    private void insertCart(final int position, boolean isadd) {
        // Logged-out users are sent to login instead. Otherwise the row's new quantity, num plus
        // or minus one, is sent for its cartid, and the same step is applied locally only when the
        // reply's error is "0". For example, num 3 with isadd false sends 2, and on success the
        // row becomes 2.
        if (!isLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, LOGIN_ACTIVITY);
        } else {
            showLoadingFaceView();
            String membercode = InitData.getMemberCode(getApplicationContext());
            JSONObject json = new JSONObject();
            try {
                json.put("cartid", mList.get(position).getCartid());
                json.put("memberCode", membercode);
                if (isadd) {
                    json.put("num", mList.get(position).getNum() + 1);
                } else {
                    json.put("num", mList.get(position).getNum() - 1);
                }
            } catch (JSONException e) {
                Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
            }
            String strParameter = json.toString();
            LoadServerDataAPI.loadCartFromServer(this, "CART_UpdateCartNum", strParameter,
                    new DataLoadedCallback() {
                        @Override
                        public void dataLoadedCallback(String errorMessage, String resultMessage) {
                            Log.e(tag, resultMessage + "" + "<<<<<insertCart>><<<<<<errorMessage>>>>>>" + errorMessage);
                            // A reply that arrives after the activity has started finishing is
                            // dropped without touching views.
                            if (!isFinishing()) {
                                hideLoadingFaceView();
                                if (StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
                                    try {
                                        JSONObject json = new JSONObject(resultMessage);
                                        String error = json.getString("error");
                                        // On any other error code the row keeps its old quantity,
                                        // but the list is still redrawn and the total recomputed.
                                        if (error.equals("0")) {//修改购物车商品信息成功
                                            if (isadd) {
                                                int shoppingCartNum = mList.get(position).getNum();
                                                mList.get(position).setNum(shoppingCartNum + 1);
                                            } else {
                                                int shoppingCartNum = mList.get(position).getNum();
                                                mList.get(position).setNum(shoppingCartNum - 1);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    getMoney();
                                } else {
                                    // On failure the server's text is shown when there is any,
                                    // otherwise a generic refresh warning.
                                    NetWorkUtil.beginCheckNetwork();
                                    if (StringUtil.isEmpty(resultMessage)) {
                                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                                    } else {
                                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    //删除
    private void deleteCart(final int position) {
        // Logged-out users are sent to login instead. Otherwise the row's cartid is deleted on the
        // server, and on error "0" the row at position is removed locally and the group marks are
        // recomputed, because removing a group's first or last row shifts them.
        if (!isLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, LOGIN_ACTIVITY);
        } else {
            showLoadingFaceView();
            String membercode = InitData.getMemberCode(getApplicationContext());
            JSONObject json = new JSONObject();
            try {
                json.put("cartid", mList.get(position).getCartid());
                json.put("memberCode", membercode);
            } catch (JSONException e) {
                Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
            }
            String strParameter = json.toString();
            LoadServerDataAPI.loadCartFromServer(this, "CART_DeleteProduct", strParameter,
                    new DataLoadedCallback() {
                        @Override
                        public void dataLoadedCallback(String errorMessage, String resultMessage) {
                            Log.e(tag, "<<<deleteCart>>>>" + resultMessage + "<<<<<<<<<<<errorMessage>>>>>>" + errorMessage);
                            if (!isFinishing()) {
                                if (StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
                                    try {
                                        // The loading face is hidden only on this branch, before
                                        // parsing.
                                        hideLoadingFaceView();
                                        JSONObject json = new JSONObject(resultMessage);
                                        String error = json.getString("error");
                                        if (error.equals("0")) {//删除购物车商品成功
                                            mList.remove(position);
                                            mAdapter.notifyDataSetChanged();
                                            isSelectFirst(mList);
                                            isSelectEnd(mList);
                                        }
                                        // The empty-state check runs even when the delete was
                                        // refused, using the current list size.
                                        if (mList.size() == 0) {
                                            tab_shopping_cart_no_data.setVisibility(View.VISIBLE);
                                            tab_shopping_cart_goto_layout.setVisibility(View.GONE);
                                            m_listView.setVisibility(View.GONE);
                                        } else {
                                            tab_shopping_cart_no_data.setVisibility(View.GONE);
                                            tab_shopping_cart_goto_layout.setVisibility(View.VISIBLE);
                                            m_listView.setVisibility(View.VISIBLE);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Recomputed because the removed row may have been part of the
                                    // selected total.
                                    getMoney();
                                } else {
                                    NetWorkUtil.beginCheckNetwork();
                                    if (StringUtil.isEmpty(resultMessage)) {
                                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                                    } else {
                                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                                    }
                                    // A failed delete also brings up the load-failed view.
                                    showLoadFailedView();
                                }

                            }

                        }
                    });
        }
    }

    /**
     * The adapter's plus and minus buttons both route to insertCart with the row position.
     */
    @Override
    public void modifyTabShopping(int position, boolean isAdd) {
        insertCart(position, isAdd);
    }

    /**
     * Opens the product detail screen for the tapped row, marking the start with the
     * "shopping_cart" extra, then redraws the list.
     */
    @Override
    public void gotoOrther(int position) {
        Log.e(tag, "gotoOrther<<position>>" + position);
        //跳转到商品详情界面
        ShoppingCartInfo info = mList.get(position);
        if (info != null) {
            Intent intent=ProductInfoActivity.getStartIntent(this, this.getString(R.string.string_product_info), info.getProductCode(), 0, true,  info.getMerchantCode());
            intent.putExtra("shopping_cart","shopping_cart");
            startActivity(intent);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one row, then for each group-start row (isFirst 1) sets the merchant check to true
     * only when every row with that shop id is selected; the inner loop stops at the first
     * unselected one. Rows of other shops are then cleared. For example, with shop 0 rows A and B
     * and shop 1 row C selected, tapping A selects A, leaves shop 0's check false because B is
     * unselected, and deselects C.
     */
    @Override
    public void setProductSelect(int position) {
        Log.e(tag, "setProductSelect>>" + position);
        int merchantId = mList.get(position).getShopId();
        mList.get(position).setSelect(!mList.get(position).isSelect());
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIsFirst() == 1) {
                for (int j = 0; j < mList.size(); j++) {
                    if (mList.get(j).getShopId() == mList.get(i).getShopId()) {
                        if (mList.get(j).isSelect()) {
                            mList.get(i).setMerchantSelect(true);
                        } else {
                            mList.get(i).setMerchantSelect(false);
                            break;
                        }
                    }
                }

            }
        }
        // Keeps selection confined to the tapped row's merchant, which checkout relies on.
        for (int i = 0; i < mList.size(); i++) {
            if(merchantId!=mList.get(i).getShopId()){
                mList.get(i).setMerchantSelect(false);
                mList.get(i).setSelect(false);
            }
        }


        mAdapter.notifyDataSetChanged();
        getMoney();
    }

    /**
     * Toggles the merchant check on the tapped row and copies that value to every row of the same
     * shop id. All other rows are deselected, and every other row's merchant flag is cleared.
     */
    @Override
    public void setMerchantSelect(int position) {
        Log.e(tag, "setMerchantSelect>>" + position);
        mList.get(position).setMerchantSelect(!mList.get(position).isMerchantSelect());
        int merchantId = mList.get(position).getShopId();
        for (int i = 0; i < mList.size(); i++) {
            if (merchantId == mList.get(i).getShopId()) {
                mList.get(i).setSelect(mList.get(position).isMerchantSelect());
            } else {
                mList.get(i).setSelect(false);
            }
            if (position != i) {
                mList.get(i).setMerchantSelect(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        getMoney();
    }

    /**
     * Opens the merchant detail screen for the row's merchant code.
     */
    @Override
    public void gotoOrtherMerchant(int position) {
        intent = new Intent(this, MerchantDetailShoppingCartActivity.class);
        intent.putExtra("code", mList.get(position).getMerchantCode());
        startActivity(intent);
    }

    /**
     * Sets isFirst to 1 on the row that starts each run of equal shop ids and 2 on the rest, which
     * relies on a merchant's rows being adjacent. For example, ids 0,0,1 give 1,2,1.
     */
    public void isSelectFirst(ArrayList<ShoppingCartInfo> list) {
        if (list.size() > 0) {
            list.get(0).setIsFirst(1);
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getShopId() == list.get(i - 1).getShopId()) {
                    list.get(i).setIsFirst(2);
                } else {
                    list.get(i).setIsFirst(1);
                }
            }
        }
    }

    /**
     * Sets isend to 1 on the row just before each group start and on the last row; other rows keep
     * their current value. For example, ids 0,0,1 with starts 1,2,1 give isend 2,1,1 from the
     * default 2s.
     */
    public void isSelectEnd(ArrayList<ShoppingCartInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            // The size checks inside the loop also cover a one-row list, whose only row is marked
            // as the end.
            if (list.size() != 0) {
                if (list.size() == 1) {
                    list.get(0).setIsend(1);
                    break;
                } else {
                    if (i != 0) {
                        if (list.get(i).getIsFirst() == 1) {
                            list.get(i - 1).setIsend(1);
                        }
                    }
                    if (i == list.size() - 1) {
                        list.get(i).setIsend(1);
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * A long press opens a confirm dialog. OK calls deleteCart for that position, Cancel only
     * dismisses, and a touch outside also cancels it.
     */
    @Override
    public void setLongListener(final int position) {
        Log.e(tag, "onItemLongClick>>>position" + position);
        final MessageDialog dialog = MessageDialog.buildApple(this, "商品删除", "确认删除该商品么", "确定", "取消");
        dialog.setOKClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCart(position);

            }
        });
        dialog.setCancelClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sums num times price over selected rows only and shows the result formatted by
     * Utility.getDecimalFormatTwo. For example, 2 at 12.5 plus 1 at 3 gives 28. totalNum is reset
     * here but not accumulated.
     */
    public void getMoney() {
        totalNum = 0;
        totalMoney = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelect()) {
                double cachingMoney = mList.get(i).getNum() * Utility.convertDouble(Double.valueOf(mList.get(i).getPrice()));
                totalMoney = totalMoney + cachingMoney;
            }
        }
        tab_shopping_cart_goto_cleaning_sum.setText("" + Utility.getDecimalFormatTwo(totalMoney));
    }

}
