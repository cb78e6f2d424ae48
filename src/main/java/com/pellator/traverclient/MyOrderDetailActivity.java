/*
 * Shows one member order's details and the actions allowed on it. onCreate binds views through
 * initialize, which calls loadOrderDetail; the server's Order object is parsed into mDetailData,
 * which then drives the action buttons, status text, discount, coupon and ticket panels.
 * showOrderInfo fills up to three key/value sections by refilling the shared mListInfo buffer and
 * rendering it with addOrderInfoRow after each section. loadProductDesc fetches the product text
 * only until one fetch succeeds. Click handlers launch payment, appraisal, refund, renewal,
 * insurance or additional-payment flows, and onActivityResult reloads the order when they return.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DailyOrderData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.MyOrderDetailData;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.order.OrderStatus;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.IosChooseDialog;
import com.pellator.traverclient.widget.LImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener for the fixed views (QR entry, both action buttons, the
 * additional-payment link and the product row). Per-product rows in the shopping-cart list use the
 * separate clickListener field instead, because they need their list index from the view tag.
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = "MyOrderDetailActivity";

    /**
     * Holds the parsed order. Every loadOrderDetail call replaces it with a new instance, so
     * handlers always read the latest successful response.
     */
    private MyOrderDetailData mDetailData;

    private LImageView order_image;

    private LImageView qr_code_order_image;

    private TextView order_name;

    private TextView order_coupon;

    private TextView order_discount;

    private TextView mOrderAction1;

    private TextView mOrderAction2;

    private TextView mTxtProductDesc;

    private LinearLayout mLayoutOrderInfo;

    private LayoutInflater mInflater;

    /**
     * Order code from the launching intent and sent as "ordercode" in the detail request. It stays
     * empty when the intent has no extras. If the extras lack the key, it is null, and that null
     * is what gets sent.
     */
    private String orderCode = "";
    /**
     * Name passed in by the caller, shown at once so the title is not blank while the request
     * runs. showOrderInfo overwrites it on the first render.
     */
    private String orderName = "";
    /**
     * Becomes true only after loadProductDesc parses a successful response. Until then, each order
     * reload retries the description request.
     */
    private boolean mIsProductDescSet = false;
    /**
     * When true, the first action button is hidden and never gets a listener. The status switch
     * also forces both actions off for this case.
     */
    private boolean mIsMerchantDeleted;

    /**
     * Parsed from the order's state description on every load. onClick switches on it to pick the
     * first action. When it is UNPAID, showOrderInfo leaves out the pay-mode row.
     */
    private OrderStatus mOrderStatus;

    private LinearLayout layout_order_look_qr_code_layout;

    private RelativeLayout layout_order_product;

    private LinearLayout shopping_cart_layout_order_product;

    /**
     * Shared scratch list of row maps, each built by getItemMap. showOrderInfo fills it, renders
     * it with addOrderInfoRow and clears it for each section in turn. Its size on entry to
     * showOrderInfo also decides whether the header image and title are set.
     */
    private List<Map<String, String>> mListInfo;

    /**
     * String that the QR dialog encodes. It is built only after an Order object has been parsed,
     * so it is null if the QR entry is tapped before that.
     */
    private String encodeString;
    
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_order_detail, true);
        mContext = this;
        // Registered with the base activity so that its reload path runs the order request again,
        // for example after showLoadFailedView.
        setReloadCallback(new ReloadDataCallback() {

            @Override
            public void reLoadData() {
                loadOrderDetail();
            }
        });

        initialize();

    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.order_detail));
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        mInflater = LayoutInflater.from(this);
        // The extras are read before the views are bound, so mIsMerchantDeleted is already set
        // when the action button is configured below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderCode = bundle.getString("ordercode");
            orderName = bundle.getString("orderName");
            mIsMerchantDeleted = bundle.getBoolean("merchantIsDelete");
        }
        order_image = (LImageView) findViewById(R.id.order_image);
        qr_code_order_image = (LImageView) findViewById(R.id.qr_code_order_image);
        order_name = (TextView) findViewById(R.id.order_name);
        if (!StringUtil.isEmpty(orderName)) {
            order_name.setText(orderName);
        }
        mOrderAction1 = (TextView) findViewById(R.id.btn_order_detail_action_1);
        mOrderAction2 = (TextView) findViewById(R.id.btn_order_detail_action_2);
        order_coupon = (TextView) findViewById(R.id.order_coupon);
        order_discount = (TextView) findViewById(R.id.order_discount);

        shopping_cart_layout_order_product = (LinearLayout) findViewById(R.id.shopping_cart_layout_order_product);

        layout_order_product = (RelativeLayout) findViewById(R.id.layout_order_product);
        layout_order_product.setOnClickListener(this);

        mTxtProductDesc = (TextView) findViewById(R.id.txt_product_desc);
        // The placeholder text shown here is not final. loadProductDesc runs after the first order
        // load whatever this flag is, and it replaces the text on success or failure.
        if (mIsMerchantDeleted) {
            mTxtProductDesc.setText(getString(R.string.none_product_desc));
            mOrderAction1.setVisibility(View.GONE);
        } else {
            mOrderAction1.setOnClickListener(this);
        }
        mLayoutOrderInfo = (LinearLayout) findViewById(R.id.layout_order_info);
        layout_order_look_qr_code_layout = (LinearLayout) findViewById(R.id.layout_order_look_qr_code_layout);
        layout_order_look_qr_code_layout.setOnClickListener(this);
        // The list must exist before loadOrderDetail, because its success callback calls
        // showOrderInfo, which uses the list.
        mListInfo = new ArrayList<Map<String, String>>();
        loadOrderDetail();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadOrderDetail() {

        // A fresh object is created first. If the response has no "Order" key, showOrderInfo and
        // loadProductDesc run against this empty instance instead of the previous order.
        mDetailData = new MyOrderDetailData();

        String membercode = InitData.getMemberCode(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("membercode", membercode);
            json.put("ordercode", orderCode);
        } catch (JSONException e) {
        }
        String strParameter = json.toString();

        // Posts the member code and order code to the "ORD_MemberOrderInfo" route. All parsing and
        // view updates happen in the callback.
        LoadServerDataAPI.loadDataFromServer(MyOrderDetailActivity.this, "ORD_MemberOrderInfo", strParameter,
                new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        // The response can arrive after the user has left the screen. Returning
                        // early avoids touching views of an activity that is finishing.
                        if (isFinishing()) {
                            return;
                        }

                        // A response counts as success only if the error code is empty and the
                        // message has at least 20 characters. An empty error with a short message
                        // goes to the failure branch, which shows the message as a toast.
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                && resultMessage.length() >= 20) {
                            JSONObject jsonObject = null;
                            JSONTokener tokener = new JSONTokener(resultMessage);
                            try {
                                Object obj = tokener.nextValue();
                                if (obj != null) {
                                    jsonObject = (JSONObject) obj;
                                }
                                // All order-driven UI (product list, hotel refusal, action
                                // buttons, amounts and tickets) is built only when the response
                                // contains a non-null Order object. The header image, info rows
                                // and product description below run either way.
                                if (!jsonObject.isNull("Order")) {
                                    JSONObject orderObj = jsonObject.optJSONObject("Order");
                                    mDetailData = MyOrderDetailData.parseBaseData(orderObj);
                                    // The QR entry is made visible only when the raw state text
                                    // equals this literal. Nothing in this method hides it again,
                                    // so it stays visible across later reloads.
                                    if (mDetailData.getOrderState().equals("已付款")) {
                                        layout_order_look_qr_code_layout.setVisibility(View.VISIBLE);
                                    }
                                    mDetailData.parseBase(orderObj);
                                    // Joins the order code, verification code and member code into
                                    // one string, using the fixed prefix and separators. The QR
                                    // dialog in onClick receives this string unchanged.
                                    encodeString = "co://oc=" + mDetailData.getOrderCode() + "&vc="
                                            + mDetailData.VerificationCode + "&mc=" + membercode;
                                    FinalBitmap fb = JJHUtil.getFinalBitmap(mContext);
                                    Bitmap bm = ImageUtil.getLoadingBitmapBig(mContext);
                                    // A non-null product list switches the screen to multi-product
                                    // mode. One row is inflated per product and the single-product
                                    // layout is hidden. removeAllViews stops a reload from adding
                                    // the rows twice.
                                    if (mDetailData.getProducts() != null) {
                                        shopping_cart_layout_order_product.setVisibility(View.VISIBLE);
                                        shopping_cart_layout_order_product.removeAllViews();
                                        for (int i = 0; i < mDetailData.getProducts().size(); i++) {
                                            View view = mInflater.inflate(R.layout.item_shopping_cart_order_product, null);
                                            RelativeLayout layout_shopping_cart_order_product = (RelativeLayout) view
                                                    .findViewById(R.id.layout_shopping_cart_order_product);
                                            layout_shopping_cart_order_product.setOnClickListener(clickListener);
                                            // The row index stored as the tag is how clickListener
                                            // finds the product in mDetailData's list. That list
                                            // is rebuilt together with these rows on every load.
                                            layout_shopping_cart_order_product.setTag(i);

                                            TextView shopping_cart_order_name = (TextView) view
                                                    .findViewById(R.id.shopping_cart_order_name);
                                            TextView shopping_cart_txt_product_desc = (TextView) view
                                                    .findViewById(R.id.shopping_cart_txt_product_desc);
                                            TextView shopping_cart_txt_product_price = (TextView) view
                                                    .findViewById(R.id.shopping_cart_txt_product_price);
                                            TextView shopping_cart_txt_product_number = (TextView) view
                                                    .findViewById(R.id.shopping_cart_txt_product_number);
                                            ImageView shopping_cart_order_image = (ImageView) view.findViewById(R.id.shopping_cart_order_image);
                                            shopping_cart_txt_product_price.setText(mDetailData.getProducts().get(i).getPrice());
                                            shopping_cart_txt_product_number.setText("×" + mDetailData.getProducts().get(i).getCopys());
                                            
                                            shopping_cart_order_name.setText(mDetailData.getProducts().get(i).getProductName());
                                            shopping_cart_txt_product_desc.setText(mDetailData.getProducts().get(i).getShortTitle());
                                            // An empty short title makes the description INVISIBLE
                                            // rather than GONE, so every row keeps the same
                                            // height.
                                            if(mDetailData.getProducts().get(i).getShortTitle().isEmpty()){
                                                shopping_cart_txt_product_desc.setVisibility(View.INVISIBLE);
                                            }
                                            Log.e(tag,"mDetailData.getProducts().get(i).getHeaderImage()"+mDetailData.getProducts().get(i).getHeaderImage());
                                            fb.display(shopping_cart_order_image, mDetailData.getProducts().get(i).getHeaderImage(), bm, bm);
                                            shopping_cart_layout_order_product.addView(view);
                                        }
                                        layout_order_product.setVisibility(View.GONE);
                                    }
                                    
                                    // For hotel orders a refusal flag of 2 shows the merchant's
                                    // reason. The fixed cancel text is used when there is no
                                    // reason, and a prefix is added when there is one. The key
                                    // label is hidden so only the reason line appears, in the
                                    // brown button colour.
                                    if (mDetailData.isHotelMerchant()) {
                                        mDetailData.mAcceptanceOrRefusal = orderObj.optInt("AcceptanceOrRefusal");
                                        if (mDetailData.mAcceptanceOrRefusal == 2) { // 酒店商家拒绝
                                            String reason = orderObj.optString("RefusalOrReasons");
                                            if (StringUtil.isEmpty(reason)) {
                                                reason = getString(R.string.merchant_cancel_order_msg);
                                            } else {
                                                reason = getString(R.string.merchant_cancel_order_with_reason) + reason;
                                            }
                                            // txt_desc is also used by the ticket panel below. If
                                            // both conditions hold for one order, the ticket text
                                            // overwrites this reason.
                                            TextView txtRefusalReason = (TextView) findViewById(R.id.txt_desc);
                                            txtRefusalReason.setText(reason);
                                            txtRefusalReason.setTextColor(mResources.getColor(R.color.btn_brown_normal));
                                            findViewById(R.id.txt_desc_key).setVisibility(View.GONE);
                                            ((ViewGroup) txtRefusalReason.getParent()).setVisibility(View.VISIBLE);
                                        }
                                    }

                                    mDetailData.setAttachmentInfo(orderObj.optString("additionInfo"));

                                    // Daily-rent details are parsed only for daily-rental
                                    // merchants whose status is PAID. In every other case
                                    // mDailyRent is not assigned here, and the later checks depend
                                    // on it being null or non-null.
                                    mOrderStatus = OrderStatus.parseByCode(mDetailData.getOrderStateDesc());
                                    if (mDetailData.isDailyMerchant() && mOrderStatus == OrderStatus.PAID) {
                                        mDetailData.mDailyRent = new DailyOrderData(orderObj.optJSONObject("DailyRent"));
                                    }

                                    if (mOrderStatus != null) {
                                        boolean showAction1 = false;
                                        boolean showAction2 = false;
                                        String desc = null;
                                        String action2 = null;
                                        // Rules for the actions. UNPAID offers pay only while
                                        // mOrderInvalid is 0; otherwise it shows the expired text.
                                        // UN_COMMENT always offers appraisal. PAID offers a refund
                                        // when mAllowRefund is 1, but not while an additional
                                        // daily-rent amount is still owed, and it offers renewal
                                        // as the second action when the order is renewable.
                                        // Example: a PAID order with mAllowRefund 1 and an unpaid
                                        // extra charge ends with the first action hidden and the
                                        // PAID description shown.
                                        switch (mOrderStatus) {
                                            case UNPAID:
                                                if (mDetailData.mOrderInvalid == 0) {
                                                    showAction1 = true;
                                                } else {
                                                    desc = getString(R.string.order_nopay_expired);
                                                }
                                                break;
                                            case UN_COMMENT:
                                                showAction1 = true;
                                                break;
                                            case PAID:
                                                if (mDetailData.mAllowRefund == 1) { // 订单已成功时允许开出退单
                                                    showAction1 = true;
                                                } else {
                                                    showAction1 = false;
                                                }
                                                if (mDetailData.mDailyRent != null
                                                        && mDetailData.mDailyRent.shouldPayAddtionalAmount()) {
                                                    showAction1 = false;
                                                }
                                                if (mDetailData.isRenewable()) {
                                                    showAction2 = true;
                                                    action2 = getString(R.string.renewal);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // The deleted-merchant flag is applied after the switch,
                                        // so it overrides every status rule above.
                                        if (mIsMerchantDeleted) {
                                            showAction1 = false;
                                            showAction2 = false;
                                        }
                                        // Either the first action button is shown with the
                                        // status's action label, or the button is removed and the
                                        // status line shows a description instead. The description
                                        // comes from the switch (the expired case), then from the
                                        // raw server state for UNKNOWN, and otherwise from the
                                        // enum.
                                        if (showAction1) {
                                            mOrderAction1.setText(mOrderStatus.action1());
                                            mOrderAction1.setEnabled(true);
                                            mOrderAction1.setVisibility(View.VISIBLE);
                                            findViewById(R.id.txt_order_status).setVisibility(View.GONE);
                                        } else {
                                            // 有些订单状态没有动作，在这里设置信息
                                            mOrderAction1.setVisibility(View.GONE);
                                            TextView txtOrderStatus = (TextView) findViewById(R.id.txt_order_status);
                                            if (desc == null) {
                                                if (mOrderStatus == OrderStatus.UNKNOWN) {
                                                    desc = mDetailData.getOrderState();
                                                } else {
                                                    desc = mOrderStatus.desc();
                                                }
                                            }
                                            // A pending refund request is shown in red. When the
                                            // merchant refusal flag is 2, the merchant-cancel text
                                            // is appended to the status description.
                                            if (OrderStatus.REQUEST_REFUND == mOrderStatus) {
                                                txtOrderStatus.setTextColor(mResources.getColor(R.color.red));
                                                if (mDetailData.mAcceptanceOrRefusal == 2) { // 说明商家拒绝
                                                    desc += getString(R.string.merchant_cancel_order);
                                                }
                                            }
                                            txtOrderStatus.setText(desc);
                                            txtOrderStatus.setVisibility(View.VISIBLE);
                                        }
                                        if (showAction2) {
                                            mOrderAction2.setText(action2);
                                            mOrderAction2.setVisibility(View.VISIBLE);
                                        } else {
                                            mOrderAction2.setVisibility(View.GONE);
                                        }
                                        // Runs after the deleted-merchant override, so it can show
                                        // the second action even when that flag is set. It also
                                        // replaces any renewal label. onClick tests the same two
                                        // conditions before opening PayInsuranceActivity.
                                        if (mDetailData.mMerchantType == 3
                                                && mDetailData.getAllowAddInsurance() == 1) {
                                            mOrderAction2.setText("补交保险");
                                            mOrderAction2.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        mOrderAction1.setVisibility(View.GONE);
                                        debug("Error: mOrderStatus == null!");
                                    }
                                    // The additional-payment link is visible only while the daily
                                    // rent reports an unpaid extra amount. It gets its click
                                    // listener only in that case, and onClick checks the same
                                    // condition again.
                                    View txtPayAdditionalAmount = findViewById(R.id.txt_pay_additional_amount);
                                    if (mDetailData.mDailyRent != null
                                            && mDetailData.mDailyRent.shouldPayAddtionalAmount()) {
                                        txtPayAdditionalAmount.setVisibility(View.VISIBLE);
                                        txtPayAdditionalAmount.setOnClickListener(MyOrderDetailActivity.this);
                                    } else {
                                        txtPayAdditionalAmount.setVisibility(View.GONE);
                                    }
                                    // Coupon and discount rows are hidden separately when their
                                    // amount is zero. Their shared container is hidden only when
                                    // both are zero. When wholesale prices must be blocked, the
                                    // masked money string is shown in place of the amounts.
                                    boolean hideDiscountAndCouponLayout = true;
                                    if (Utility.convertDouble(mDetailData.getCouponAmount()) > 0) {
                                        hideDiscountAndCouponLayout = false;
                                        if (InitData.shouldBlockWholesalePrice()) {
                                            order_coupon.setText("使用红包金额为:" + BaseActivity.getBlockMoneyString());
                                        } else {
                                            order_coupon.setText("使用红包金额为:"
                                                    + BaseActivity.getFormatDoubleMoneyString(mDetailData.getCouponAmount()));
                                        }
                                    } else {
                                        ((ViewGroup) order_coupon.getParent()).setVisibility(View.GONE);
                                    }
                                    // The discount shown is the order discount plus the daily-rent
                                    // discount, where a null daily-rent discount counts as absent.
                                    // Example: a discount of "5" and a daily-rent discount of 3.0
                                    // display the formatted value of 8.
                                    if (Utility.convertDouble(mDetailData.getDiscountAmout()) > 0
                                            || (mDetailData.mDailyRentDiscountAmount != null && mDetailData.mDailyRentDiscountAmount > 0)) {
                                        hideDiscountAndCouponLayout = false;
                                        if (InitData.shouldBlockWholesalePrice()) {
                                            order_discount.setText("享受的折扣金额为:" + BaseActivity.getBlockMoneyString());
                                        } else {
                                            order_discount
                                                    .setText("享受的折扣金额为:"
                                                            + BaseActivity.getFormatDoubleMoneyString(Utility.convertDouble(mDetailData
                                                                    .getDiscountAmout())
                                                                    + Utility.convertDouble(mDetailData.mDailyRentDiscountAmount)));
                                        }
                                    } else {
                                        ((ViewGroup) order_discount.getParent()).setVisibility(View.GONE);
                                    }
                                    if (hideDiscountAndCouponLayout) {
                                        findViewById(R.id.layout_discount_and_coupon).setVisibility(View.GONE);
                                    }

                                    // Only paid ticket orders reach this panel. Ticketed equal to
                                    // 1 with a non-empty coupon code shows the code, adds a
                                    // ticketed suffix to the section title and, if a QR image URL
                                    // is present, loads it into the WebView. Any other case shows
                                    // the please-wait text in brown with the key label hidden.
                                    if (mDetailData.mIsTickets && mOrderStatus != null
                                            && mOrderStatus.equals(OrderStatus.PAID)) {
                                        int ticketed = orderObj.optInt("Ticketed");
                                        TextView txtTicketsCode = (TextView) findViewById(R.id.txt_desc);
                                        String ticketsCodeOrDesc = null;
                                        if (ticketed == 1) {
                                            ticketsCodeOrDesc = orderObj.optString("TicketCouponCode");
                                            if (!StringUtil.isEmpty(ticketsCodeOrDesc)) {
                                                TextView txtOrderInfo = (TextView) findViewById(R.id.txt_order_info);
                                                txtOrderInfo.setText(getString(R.string.order_info) + "("
                                                        + getString(R.string.ticketed) + ")");
                                                String ticketsQrImageUrl = orderObj.optString("TicketQRImageURL");
                                                if (!StringUtil.isEmpty(ticketsQrImageUrl)) {
                                                    WebView webView = (WebView) findViewById(R.id.web_ticket_qr);
                                                    WebSettings settings = webView.getSettings();
                                                    // Wide viewport together with overview mode makes
                                                    // the WebView scale the loaded QR page to fit its
                                                    // width.
                                                    settings.setUseWideViewPort(true);
                                                    settings.setLoadWithOverviewMode(true);
                                                    webView.loadUrl(ticketsQrImageUrl);
                                                    ((ViewGroup) webView.getParent()).setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        if (StringUtil.isEmpty(ticketsCodeOrDesc)) {
                                            findViewById(R.id.txt_desc_key).setVisibility(View.GONE);
                                            ticketsCodeOrDesc = getString(R.string.ticketing_please_wait);
                                            txtTicketsCode.setTextColor(mResources
                                                    .getColor(R.color.btn_brown_normal));
                                        }
                                        txtTicketsCode.setText(ticketsCodeOrDesc);
                                        ((ViewGroup) txtTicketsCode.getParent()).setVisibility(View.VISIBLE);
                                    }
                                }
                                // Without a product list, the single header image is loaded into
                                // the main order image with the large loading bitmap as
                                // placeholder and error image.
                                if (mDetailData.getProducts() == null
                                        && !StringUtil.isEmpty(mDetailData.getHeaderImage())) {
                                    FinalBitmap fb = JJHUtil.getFinalBitmap(mContext);
                                    Bitmap bm = ImageUtil.getLoadingBitmapBig(mContext);
                                    fb.display(order_image, mDetailData.getHeaderImage(), bm, bm);
                                    Log.e(tag, "mDetailData.getProducts()>>>>为空");
                                }
                                // The fixed order after parsing is: info rows, then the one-time
                                // description request, then the loading, failed and face views
                                // hidden. If a JSONException is thrown anywhere above, none of
                                // these steps run and the failed view is shown.
                                showOrderInfo();

                                if (!mIsProductDescSet) {
                                    loadProductDesc();
                                }

                                hideLoadingView();
                                hideLoadFailedView();
                                hideLoadingFaceView();
                            } catch (JSONException e) {
                                debug(e.getMessage());
                                showLoadFailedView();
                            }
                        } else {
                            // The failure path starts a network check, shows the server's message
                            // or a generic refresh hint, and shows the failed view, from which the
                            // reload callback can repeat the request.
                            NetWorkUtil.beginCheckNetwork();
                            if (StringUtil.isEmpty(resultMessage)) {
                                JJHUtil.showToast(getApplicationContext(),
                                        getString(R.string.warn_loaddata_failed_refresh));
                            } else {
                                JJHUtil.showToast(getApplicationContext(), resultMessage);
                            }
                            showLoadFailedView();
                        }
                    }
                });
    }
    


    /**
     * Handles taps on the per-product rows. The tag set in loadOrderDetail gives the list index,
     * and ProductInfoActivity is opened with that product's code. productName is passed as null
     * because it is never assigned here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int positon = (Integer) v.getTag();

            String productCode = null;
            String productName = null;
            switch (v.getId()) {
                case R.id.layout_shopping_cart_order_product:
                    productCode = mDetailData.getProducts().get(positon).getProductCode();
                    Intent intent = ProductInfoActivity.getStartIntent(MyOrderDetailActivity.this, productName,
                            productCode, mDetailData.mMerchantType, false, mDetailData.getMerchantCode());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_order_look_qr_code_layout:

                // Opens the QR dialog with the string built during the last order load.
                IosChooseDialog dialog = new IosChooseDialog(this, encodeString);
                dialog.show();
                break;
            case R.id.btn_order_detail_action_1:
                // The face loading view is shown before dispatch. Each branch hides it: through
                // the completion Runnable, through RefundCallback, or directly in the default
                // case. The UNPAID branch does not hide it here; request 1013 in onActivityResult
                // hides it when the result is not OK.
                if (mOrderStatus == null) {
                    break;
                }
                showLoadingFaceView();

                switch (mOrderStatus) {
                    case UNPAID:
                        // 下单--跳转到支付界面
                        OrderAction.goToPay(this, mDetailData, true);
                        break;
                    case UN_COMMENT:
                        // 评价 -- 跳转去评价界面
                        OrderAction.AppraiseParam param = new OrderAction.AppraiseParam();
                        param.mMemberCode = mDetailData.getMemberCode();
                        param.mMerchantCode = mDetailData.getMerchantCode();
                        // 如果直接支付的订单,显示商家名称，否则显示商品名称
                        if (mDetailData.isDirectPay()) {
                            param.mProductName = mDetailData.mMerchantName;
                        } else {
                            param.mProductName = mDetailData.getProductName();
                        }

                        param.mOrderCode = mDetailData.getOrderCode();
                        param.mOrderTime = TimeUtils.getNewFormatDate(mDetailData.getClientOrderCode(),
                                "yyyyMMddHHmmss", "yyyy-MM-dd");
                        param.mCopys = mDetailData.mCopys;
                        param.mPayAmount = mDetailData.mNeedPayAmount;
                        param.mHeaderImage = mDetailData.getHeaderImage();
                        // 如果直接支付或者酒店订单,不评价商品
                        if (!mDetailData.isDirectPay() && !mDetailData.isHotelMerchant()) {
                            param.mProductCode = mDetailData.getProductCode();
                        }

                        OrderAction.canAppraiseAndShow(this, param, new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingFaceView();
                            }
                        });
                        break;
                    case PAID:
                        // 取消订单--开出退单
                        OrderAction.requestRefund(mDetailData.getMemberCode(), mDetailData.getOrderCode(), this,
                                new MyOrderDetailActivity.RefundCallback(true), new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingFaceView();
                                    }
                                });
                        break;
                    default:
                        hideLoadingFaceView();
                        break;
                }
                break;
            case R.id.btn_order_detail_action_2:
                // The button reads "补交保险" when insurance can be added, so renewal runs only
                // when it cannot; one tap opens one screen.
                if (mDetailData.isRenewable() && mDetailData.getAllowAddInsurance() != 1) {
                    // The OrderData carries the merchant and product identity for
                    // DailyRenewalActivity. Request code 1015 makes onActivityResult reload the
                    // order whatever the result.
                    OrderData orderData = new OrderData(mDetailData.getMerchantCode(), mDetailData.mMerchantName,
                            mDetailData.getProductCode(), mDetailData.getProductName(),
                            0.01, null);
                    Intent intent = DailyRenewalActivity.getStartIntent(this, orderData, mDetailData);
                    startActivityForResult(intent, 1015);
                }
                if (mDetailData.mMerchantType == 3
                        && mDetailData.getAllowAddInsurance() == 1) {
                    // Passes the order's merchant, product, rental period, day count and wholesale
                    // flag to PayInsuranceActivity. Request code 1028 finishes this screen only
                    // when that activity returns RESULT_OK.
                    Intent intent = new Intent(mContext, PayInsuranceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productCode", mDetailData.getProductCode());
                    bundle.putString("orderCode", mDetailData.getOrderCode());
                    bundle.putString("merchantName", mDetailData.mMerchantName);
                    bundle.putString("productName", getString(R.string.pia_pay_insurance));
                    bundle.putString("picUrl", mDetailData.getHeaderImage());
                    bundle.putString("beginTime", mDetailData.mBeginTime);
                    bundle.putString("endTime", mDetailData.mEndTime);
                    bundle.putString("merchantCode", mDetailData.getMerchantCode());
                    bundle.putDouble("day", mDetailData.mDays);
                    bundle.putBoolean("isWholeSalePrice", mDetailData.mIsWholesalePrice);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1028);
                }
                break;
            case R.id.txt_pay_additional_amount:
                // The condition is checked again because the link's listener stays set from an
                // earlier load in which the extra amount was owed.
                if (mDetailData.mDailyRent != null && mDetailData.mDailyRent.shouldPayAddtionalAmount()) {
                    OrderData orderData = new OrderData(mDetailData.getMerchantCode(), mDetailData.mMerchantName,
                            mDetailData.getProductCode(), mDetailData.getProductName(),
                            0.01, null);
                    Intent intent = DailyAdditionalActivity.getStartIntent(this, orderData, mDetailData);
                    startActivityForResult(intent, 1015);
                }
                break;
            case R.id.layout_order_product:
                // Hotel and daily-rental orders open their merchant screens only when a merchant
                // code exists; otherwise the tap does nothing. Other orders open the product
                // screen, with a generic title for tickets, or the merchant detail screen when
                // there is no product code.
                boolean isMerchantCodeOk = (!StringUtil.isEmpty(mDetailData.getMerchantCode()));
                if (mDetailData.isHotelMerchant()) {
                    if (isMerchantCodeOk) {
                        Intent intent = new Intent(this, HotelActivity.class);
                        intent.putExtra("code", mDetailData.getMerchantCode());
                        startActivity(intent);
                    }
                } else if (mDetailData.isDailyMerchant()) {
                    if (isMerchantCodeOk) {
                        Intent intent = new Intent(this, DailyOptionsActivity.class);
                        intent.putExtra("code", mDetailData.getMerchantCode());
                        startActivity(intent);
                    }
                } else {
                    String productName;
                    if (!mDetailData.mIsTickets) {
                        productName = mDetailData.getProductName();
                    } else {
                        productName = getString(R.string.string_product_info);
                    }

                    if (StringUtil.isEmpty(mDetailData.getProductCode())) {
                        Intent intent = new Intent(this, MerchantDetailActivity.class);
                        intent.putExtra("code", mDetailData.getMerchantCode());
                        startActivity(intent);
                    } else {
                        Intent intent = ProductInfoActivity.getStartIntent(this, productName,
                                mDetailData.getProductCode(), mDetailData.mMerchantType, false,
                                mDetailData.getMerchantCode());
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1013 reloads only on RESULT_OK and otherwise just hides the loading face. 1015 always
        // reloads, whatever the result. Both set RESULT_OK on this activity, reusing its launch
        // intent, so the caller knows the order may have changed. 1028 with RESULT_OK closes this
        // screen with an OK result.
        switch (requestCode) {
            case 1013:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, getIntent());
                    loadOrderDetail();
                } else {
                    hideLoadingFaceView();
                }
                break;
            case 1015:
                setResult(RESULT_OK, getIntent());
                loadOrderDetail();
                break;
            case 1028:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void loadProductDesc() {
        // Final so that the callback below can compare against the chosen route to decide which
        // response fields to read.
        final String routeName;
        boolean isDirectPay = mDetailData.isDirectPay();
        boolean isHotel = mDetailData.isHotelMerchant();
        JSONObject json = new JSONObject();
        try {
            json.put("membercode", mDetailData.getMemberCode());
            // The request body depends on the order kind. Hotel orders send merchant and product
            // codes plus the wholesale flag, with no location. Direct-pay orders send the merchant
            // code and location but no product. Other orders send the product code, the wholesale
            // flag and the location. An order that is both hotel and direct-pay sends only the
            // member and merchant codes.
            if (isDirectPay || isHotel) {
                json.put("merchantcode", mDetailData.getMerchantCode());
            }
            if (!isDirectPay) {
                json.put("productcode", mDetailData.getProductCode());
                json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
            }
            if (!isHotel) {
                String strLng = "";
                String strLat = "";
                BDLocation loc = JJHUtil.getLocation();
                if (loc != null) {
                    double lng = loc.getLongitude();
                    double lat = loc.getLatitude();
                    // A coordinate is sent only when longitude or latitude exceeds 0.001.
                    // Otherwise empty strings are sent. Example: a fix at 0,0, or one with both
                    // values negative, produces "" for both fields.
                    if (lng > 0.001 || lat > 0.001) {
                        strLng = lng + "";
                        strLat = lat + "";
                    }
                }
                json.put("lng", strLng);
                json.put("lat", strLat);
            }
        } catch (JSONException e) {
        }
        String strParameter = json.toString();
        // The route follows the same order of priority as the body: hotel first, then direct pay,
        // then the product extend-info route.
        if (isHotel) {
            routeName = "CMD_HotelRoomInfo";
        } else if (isDirectPay) {
            routeName = "CMD_MerchantInfo";
        } else {
            routeName = "CMD_ProductExtendInfo";
        }

        LoadServerDataAPI.loadDataFromServer(MyOrderDetailActivity.this, routeName, strParameter,
                new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        if (isFinishing()) {
                            return;
                        }
                        // Fallback text used when the response has no usable description. The
                        // failure branch also sets it.
                        String defaultDesc = "相关信息将在商品详情中展示";
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                && resultMessage.length() >= 20) {
                            JSONObject jsonObject = null;
                            JSONTokener tokener = new JSONTokener(resultMessage);
                            try {
                                Object obj = tokener.nextValue();
                                if (obj != null) {
                                    jsonObject = (JSONObject) obj;
                                }
                                String desc = "";
                                double price = 0;
                                if (routeName.equals("CMD_MerchantInfo")) { // 商家详情
                                    desc = jsonObject.optString("description");
                                } else if (routeName.equals("CMD_HotelRoomInfo")) { // 酒店
                                    JSONObject baseJson = jsonObject.optJSONObject("Base");
                                    if (baseJson != null) {
                                        desc = baseJson.optString("ProductDesc");
                                        price = baseJson.optDouble("Price", 0);
                                    }
                                    if (StringUtil.isEmpty(desc)) {
                                        JSONObject propertyJson = jsonObject.optJSONObject("Property");
                                        if (propertyJson != null) {
                                            int count = propertyJson.optInt("count");
                                            for (int i = 0; i < count; i++) {
                                                JSONObject propJson = propertyJson.optJSONObject("Prop_" + (i + 1));
                                                if (propJson != null) {
                                                    String descTmp = propJson.optString("Desc");
                                                    if (!StringUtil.isEmpty(descTmp)) {
                                                        desc += (i == 0 ? "" : "；") + descTmp;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Other products try notice, then shorttitle, then remark,
                                    // taking the first non-empty one. The price comes from the
                                    // same response and defaults to 0.
                                    desc = jsonObject.optString("notice");
                                    if (StringUtil.isEmpty(desc)) {
                                        desc = jsonObject.optString("shorttitle");
                                    }
                                    if (StringUtil.isEmpty(desc)) {
                                        desc = jsonObject.optString("remark");
                                    }
                                    price = jsonObject.optDouble("price", 0);
                                }
                                if (StringUtil.isEmpty(desc)) {
                                    desc = defaultDesc;
                                }
                                mTxtProductDesc.setText(desc);
                                // The flag is set only on this successful path. After a failure, a
                                // later order reload requests the description again.
                                mIsProductDescSet = true;

                                TextView txtProductPrice = (TextView) findViewById(R.id.txt_product_price);
                                // Direct-pay orders never show a price here. Other orders show the
                                // masked string when wholesale prices are blocked, the formatted
                                // price when it is positive, and nothing otherwise.
                                if (mDetailData.isDirectPay()) {
                                    txtProductPrice.setText("");
                                } else {
                                    if (InitData.shouldBlockWholesalePrice()) {
                                        txtProductPrice.setText(getBlockMoneyString());
                                    } else {
                                        if (price > 0) {
                                            txtProductPrice.setText(BaseActivity.getFormatDoubleMoneyString(price));
                                        } else {
                                            txtProductPrice.setText("");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                debug("loadProductDesc() Error:" + e.getMessage());
                            }
                        } else {
                            NetWorkUtil.beginCheckNetwork();
                            // On failure the description falls back to the default text, and the
                            // flag stays false so a later reload retries.
                            mTxtProductDesc.setText(defaultDesc);
                            if (StringUtil.isEmpty(resultMessage)) {
                                JJHUtil.showToast(getApplicationContext(),
                                        getString(R.string.warn_loaddata_failed_refresh));
                            } else {
                                JJHUtil.showToast(getApplicationContext(), resultMessage);
                            }
                        }
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private void showOrderInfo() {
        // Unit price is the total amount. For a non-direct order the daily-rental extras are
        // subtracted first, then the result is divided by copies and by days when each is
        // positive. Example: a daily total of 330 with 20 base insurance and 10 third-party
        // insurance leaves 300; 1 copy over 3 days gives 100. Any result below 0.01 is raised to
        // 0.01.
        double unitPrice;
        boolean isDirectPay = mDetailData.isDirectPay();
        if (isDirectPay) { // 直付
            unitPrice = Utility.convertDouble(mDetailData.mTotalAmount);
        } else {
            unitPrice = Utility.convertDouble(mDetailData.mTotalAmount);
            if (mDetailData.isDailyMerchant()) {
                unitPrice -= mDetailData.mBaseInsuranceAmount + mDetailData.mThirdInsuranceAmount
                        + mDetailData.mServiceAmount + mDetailData.mNightGetCarAmount + mDetailData.mNightReturnCarAmount;
            }
            if (mDetailData.mCopys > 0) {
                unitPrice /= mDetailData.mCopys;
            }
            if (mDetailData.mDays > 0) {
                unitPrice /= mDetailData.mDays;
            }
        }
        if (unitPrice < 0.01) {
            debug("Error: unitPrice = " + unitPrice);
            unitPrice = 0.01;
        }
        // When wholesale prices are blocked, every money value below shows unitPriceStr, which
        // then holds the masked string rather than a price.
        boolean shouldBlockMoney = InitData.shouldBlockWholesalePrice();
        String unitPriceStr;
        if (shouldBlockMoney) {
            unitPriceStr = BaseActivity.getBlockMoneyString();
        } else {
            unitPriceStr = BaseActivity.getFormatDoubleMoneyString(unitPrice);
        }

        // The header image and title are set only when the buffer is empty on entry. The
        // additional-amount section at the end does not clear the buffer, so a reload after that
        // section rendered rows skips this step and only clears the list.
        if (mListInfo.size() == 0) {
            FinalBitmap finalBitmap = FinalBitmap.create(this);
            finalBitmap.display(findViewById(R.id.order_image), mDetailData.getHeaderImage());
            String orderTitle;
            if (isDirectPay) {
                orderTitle = mDetailData.mMerchantName;
            } else {
                orderTitle = mDetailData.getProductName();
            }
            ((TextView) findViewById(R.id.order_name)).setText(orderTitle);
            
        } else {
            mListInfo.clear();
        }

        mListInfo.add(getItemMap(getString(R.string.order_no_), mDetailData.getOrderCode()));
        // The order-time row is filled from the pay time, reformatted from yyyy-MM-dd HH:mm:ss to
        // yyyy-MM-dd HH:mm.
        String orderTime = TimeUtils.getNewFormatDate(mDetailData.getPayTime(), "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm");
        mListInfo.add(getItemMap(getString(R.string.order_time_2), orderTime));
        
        // Only one type-specific block is added, checked in this order: tickets (usage date with
        // weekday, highlighted through the "B" key), hotel (check-in and check-out), daily rental
        // (start, end and non-empty addresses), then tour (date, plus time when it is valid HHmm).
        if (mDetailData.mIsTickets) {
            if (!StringUtil.isEmpty(mDetailData.mUsageDate)) {
                String dayOfWeek = "星期" + TimeUtils.getDayOfWeek(mDetailData.mUsageDate, "yyyy年MM月dd日");
                Map<String, String> iteMap = getItemMap(getString(R.string.usage_date_2), mDetailData.mUsageDate + " "
                        + dayOfWeek);
                iteMap.put("B", "true"); // 高亮显示
                mListInfo.add(iteMap);
            } else {
                debug("Error: TicketVisitDate = " + mDetailData.mUsageDate);
            }
        } else if (mDetailData.isHotelMerchant()) {
            mListInfo.add(getItemMap(getString(R.string.check_in_date), mDetailData.mBeginTime));
            mListInfo.add(getItemMap(getString(R.string.check_out_date), mDetailData.mEndTime));
        } else if (mDetailData.isDailyMerchant()) {
            mListInfo.add(getItemMap(getString(R.string.begin_time_2),
                    TimeUtils.getNewFormatDate(mDetailData.mBeginTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
            mListInfo.add(getItemMap(getString(R.string.end_time_2),
                    TimeUtils.getNewFormatDate(mDetailData.mEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));
            if (!StringUtil.isEmpty(mDetailData.mGetProductAddress)) {
                mListInfo.add(getItemMap(getString(R.string.delivery_car_address), mDetailData.mGetProductAddress));
            }
            if (!StringUtil.isEmpty(mDetailData.mBackProductAddress)) {
                mListInfo.add(getItemMap(getString(R.string.return_car_address), mDetailData.mBackProductAddress));
            }
        } else if (mDetailData.isTourMerchant()) {
            String time = TimeUtils.getNewFormatDate(mDetailData.mTourDate, "yyyyMMdd", "yyyy-MM-dd");
            if (TimeUtils.isHHmmOk(mDetailData.mTourTime)) {
                time += " " + TimeUtils.getColonHHmm(mDetailData.mTourTime);
            }
            mListInfo.add(getItemMap(getString(R.string.tour_time), time));
        }
        // Tour orders skip the unit-price and quantity rows, because their per-category breakdown
        // is shown in the special section. A quantity of zero or less is logged and shown as 1.
        // Rooms and cars get their unit suffixes, and cars use a rental-specific label.
        if (!mDetailData.isTourMerchant()) {
            mListInfo.add(getItemMap(getString(R.string.product_unit_price), unitPriceStr));
            int quantity = mDetailData.mCopys;
            if (quantity <= 0) {
                debug("Order(" + mDetailData.getOrderCode() + ") Error: Copys = " + mDetailData.mCopys
                        + ", ProductCount = " + quantity);
                quantity = 1;
            }
            String quantityDesc = quantity + "";
            int itemKeyStringId = R.string.order_quantity;
            if (mDetailData.isHotelMerchant()) {
                quantityDesc += "间";
            } else if (mDetailData.isDailyMerchant()) {
                quantityDesc += "辆";
                itemKeyStringId = R.string.rent_car_quantity;
            }
            mListInfo.add(getItemMap(getString(itemKeyStringId), quantityDesc));
        }
        mListInfo.add(getItemMap(getString(R.string.order_amount), shouldBlockMoney ? unitPriceStr
                : getFormatDoubleMoneyString(mDetailData.mNeedPayAmount)));
        // The delivery row holds the raw type code. addOrderInfoRow swaps it for a label, but only
        // when the row key equals the delivery literal it checks for. Codes 602 and 603 each add
        // their own contact and address rows here.
        mListInfo.add(getItemMap(getString(R.string.order_send), mDetailData.getOrderDeliver().getDtype()));
        if(mDetailData.getOrderDeliver().getDtype().equals("602"))
        {
        	mListInfo.add(getItemMap("自提店名", mDetailData.getOrderDeliver().getShopName()));
        	mListInfo.add(getItemMap("联系姓名", mDetailData.getOrderDeliver().getRelateUser()));
        	mListInfo.add(getItemMap("联系电话", mDetailData.getOrderDeliver().getRelatePhone()));
        	mListInfo.add(getItemMap("自提地址", mDetailData.getOrderDeliver().getShopAddress()));
        }else if(mDetailData.getOrderDeliver().getDtype().equals("603"))
        {
        	mListInfo.add(getItemMap("收货人姓名", mDetailData.getOrderDeliver().getUserreceivename()));
        	mListInfo.add(getItemMap("收货人电话", mDetailData.getOrderDeliver().getUserphone()));
        	mListInfo.add(getItemMap("收货人地址", mDetailData.getOrderDeliver().getUseraddress()));
        }
        

        // The pay mode is listed only for orders that are not UNPAID. Modes 1 to 4 map to labels.
        // Any other value leaves the id at -1, so the positive-id check skips the row.
        if (mOrderStatus != OrderStatus.UNPAID) {
            int	payModeStringId = -1;
            switch (mDetailData.getPayMode()) {
                case 1:
                    payModeStringId = R.string.string_veh_account_pay;
                    break;
                case 2:
                    payModeStringId = R.string.string_bank_card_pay;
                    break;
                case 3:
                    payModeStringId = R.string.string_alipay_account_pay;
                    break;
                case 4:
                    payModeStringId = R.string.string_weixin_account_pay;
                    break;
                default:
                    break;
            }
            if (payModeStringId > 0) {
                mListInfo.add(getItemMap(getString(R.string.pay_mode), getString(payModeStringId)));
            }
        }
        if (mDetailData.feedbackScore > 0) {
            mListInfo.add(getItemMap(getString(R.string.order_score), mDetailData.feedbackScore + ""));
        }
        if (!StringUtil.isEmpty(mDetailData.mRemark)) {
            mListInfo.add(getItemMap(getString(R.string.your_remark), mDetailData.mRemark));
        }
        if (!StringUtil.isEmpty(mDetailData.getAttachmentInfo())) {
            mListInfo.add(getItemMap(getString(R.string.additional_info), mDetailData.getAttachmentInfo()));
        }
        if (!StringUtil.isEmpty(mDetailData.VerificationCode)) {
            mListInfo.add(getItemMap(getString(R.string.string_verify_code), mDetailData.VerificationCode));
        }
        // The first section is drawn into the main info layout before the buffer is cleared and
        // reused for the special section.
        addOrderInfoRow(mLayoutOrderInfo);

        mListInfo.clear();
        String specialHeader = "";
        if (mDetailData.isDailyMerchant()) {
            specialHeader = getString(R.string.daily_info);

            if (mDetailData.mServiceAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.service_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mServiceAmount)));
            }
            if (mDetailData.mNightGetCarAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.night_get_car_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mNightGetCarAmount)));
            }
            if (mDetailData.mNightReturnCarAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.night_return_car_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mNightReturnCarAmount)));
            }
            // Base insurance shows its amount when selected and positive, the gift text when
            // selected at zero cost, and the not-purchased text otherwise. Third-party insurance
            // follows the 0/1/2 codes. Code 2 adds a row only for a positive amount, and the
            // supplement suffix appears only when money is not masked.
            if (mDetailData.mIsBaseInsuranceSelected) {
                if (mDetailData.mBaseInsuranceAmount > 0) {
                    mListInfo.add(getItemMap(getString(R.string.basic_insurance), shouldBlockMoney ? unitPriceStr
                            : getFormatDoubleMoneyString(mDetailData.mBaseInsuranceAmount)));
                } else {
                    mListInfo.add(getItemMap(getString(R.string.basic_insurance), getString(R.string.gift)));
                }
            } else {
                mListInfo.add(getItemMap(getString(R.string.basic_insurance), getString(R.string.not_purchased)));
            }
            if (mDetailData.dailyIsThirdInsuranceSelected == 0) {
                // 是否选择第三方险种;(注：0-未购买；1-购买；2-补交保险）
                mListInfo.add(getItemMap(getString(R.string.third_insurance), getString(R.string.not_purchased)));
            } else if (mDetailData.dailyIsThirdInsuranceSelected == 1) {
                if (mDetailData.mThirdInsuranceAmount > 0) {
                    mListInfo.add(getItemMap(getString(R.string.third_insurance), shouldBlockMoney ? unitPriceStr
                            : getFormatDoubleMoneyString(mDetailData.mThirdInsuranceAmount)));
                } else {
                    mListInfo.add(getItemMap(getString(R.string.third_insurance), getString(R.string.gift)));
                }
            } else if (mDetailData.dailyIsThirdInsuranceSelected == 2) {
                if (mDetailData.mThirdInsuranceAmount > 0) {
                    mListInfo.add(getItemMap(
                            getString(R.string.third_insurance),
                            shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(mDetailData.mThirdInsuranceAmount)
                                    + "(补交)"));
                }
            }
            // The timed charge is what remains of the total after all extras are removed. Example:
            // 330 minus 20 base and 10 third-party insurance leaves 300. It is listed only if
            // positive.
            double timingAmount = Utility.convertDouble(mDetailData.mTotalAmount, 0) - mDetailData.mServiceAmount - mDetailData.mNightGetCarAmount
                    - mDetailData.mNightReturnCarAmount - mDetailData.mBaseInsuranceAmount
                    - mDetailData.mThirdInsuranceAmount;
            if (timingAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.timing_charge_3), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(timingAmount)));
            }
        } else if (mDetailData.isTourMerchant()) {
            specialHeader = getString(R.string.tour_info);
            if (mDetailData.mNormalCopys > 0) {
                // Tour adult price is derived as (total minus child, elder, meal and child-meal
                // charges) divided by the adult count, using the team meal price when the
                // team-meal flag is set. Example: total 500, one child at 100, two meals at 50 and
                // two adults give (500 − 100 − 100) / 2 = 150.
                double d = Utility.convertDouble(mDetailData.mTotalAmount) - mDetailData.mChildCopys * mDetailData.mChildPrice
                        - mDetailData.mElderCopys * mDetailData.mElderPrice;
                d -= mDetailData.mFoodCopys
                        * (mDetailData.mIsTeamFood ? mDetailData.mTeamFoodPrice : mDetailData.mFoodPrice)
                        + mDetailData.mChildFoodCopys * mDetailData.mChildFoodPrice;
                d = d / mDetailData.mNormalCopys;
                mListInfo.add(getItemMap(getString(R.string.adult), mDetailData.mNormalCopys + " x "
                        + (shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(d))));
            }
            if (mDetailData.mChildCopys > 0) {
                mListInfo.add(getItemMap(getString(R.string.child),
                        mDetailData.mChildCopys
                                + " x "
                                + (shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(mDetailData.mChildPrice))));
            }
            if (mDetailData.mElderCopys > 0) {
                mListInfo.add(getItemMap(getString(R.string.elder),
                        mDetailData.mElderCopys
                                + " x "
                                + (shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(mDetailData.mElderPrice))));
            }
            if (mDetailData.mFoodCopys > 0) {
                double price;
                if (mDetailData.mIsTeamFood) {
                    price = mDetailData.mTeamFoodPrice;
                } else {
                    price = mDetailData.mFoodPrice;
                }
                mListInfo.add(getItemMap(getString(R.string.food_ticket),
                        mDetailData.mFoodCopys + " x "
                                + (shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(price))));
            }
            if (mDetailData.mChildFoodCopys > 0) {
                mListInfo.add(getItemMap(getString(R.string.child_food_ticket),
                        mDetailData.mChildFoodCopys
                                + " x "
                                + (shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(mDetailData.mChildFoodPrice))));
            }
        }

        // The special section, with its optional header, is shown only when at least one row was
        // produced. Its container's parent is made visible here.
        if (mListInfo.size() > 0) {
            if (!StringUtil.isEmpty(specialHeader)) {
                ((TextView) findViewById(R.id.txt_special_header)).setText(specialHeader);
            }
            LinearLayout layoutOrderSpecialInfoList = (LinearLayout) findViewById(R.id.layout_order_special_info);
            ((View) layoutOrderSpecialInfoList.getParent()).setVisibility(View.VISIBLE);
            addOrderInfoRow(layoutOrderSpecialInfoList);
        }

        mListInfo.clear();
        // The additional-amount section is built only when daily-rent data exists with a positive
        // additional total. Each positive component gets a row. In the free-text detail, digits
        // are replaced with '*' when money is masked.
        if (mDetailData.mDailyRent != null && mDetailData.mDailyRent.DailyAdditionAmount > 0) {
            if (mDetailData.mDailyRent.DailyGetCarAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.send_car_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyGetCarAmount)));
            }
            if (mDetailData.mDailyRent.DailyBackCarAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.back_car_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyBackCarAmount)));
            }
            if (mDetailData.mDailyRent.DailyTimeoutAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.overtime_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyTimeoutAmount)));
            }
            if (mDetailData.mDailyRent.DailyMileAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.mile_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyMileAmount)));
            }
            if (mDetailData.mDailyRent.DailyLossWorkingTimeAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.loss_working_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyLossWorkingTimeAmount)));
            }
            if (mDetailData.mDailyRent.DailyCarDamageAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.car_damage_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyCarDamageAmount)));
            }
            if (mDetailData.mDailyRent.DailyPetrolAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.petrol_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyPetrolAmount)));
            }
            if (mDetailData.mDailyRent.DailyOtherAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.other_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyOtherAmount)));
                if (!StringUtil.isEmpty(mDetailData.mDailyRent.DailyOtherDesc)) {
                    String desc = mDetailData.mDailyRent.DailyOtherDesc;
                    if (shouldBlockMoney) {
                        desc = desc.replaceAll("[0-9]", "*");
                    }
                    mListInfo.add(getItemMap(getString(R.string.other_amount_detail_2), desc));
                }
            }
            if (mDetailData.mDailyRent.DailyAdditionAmount > 0) {
                mListInfo.add(getItemMap(getString(R.string.charge_total), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(mDetailData.mDailyRent.DailyAdditionAmount)));
            }
            if (mDetailData.mDailyRent.CashVolumeAmount > 0) {
                String s = shouldBlockMoney ? unitPriceStr : getFormatDoubleMoneyString(
                        mDetailData.mDailyRent.CashVolumeAmount);
                String amount = s + "(抵扣超时费)";
                mListInfo.add(getItemMap(getString(R.string.voucher), amount));
            }
            // The amount due is the additional total minus the voucher amount. Example: 120
            // additional with a 50 voucher shows 70.
            if (mDetailData.mDailyRent.DailyAdditionAmount > 0) {
                double needPay = mDetailData.mDailyRent.DailyAdditionAmount
                        - mDetailData.mDailyRent.CashVolumeAmount;
                mListInfo.add(getItemMap(getString(R.string.pay_amount), shouldBlockMoney ? unitPriceStr
                        : getFormatDoubleMoneyString(needPay)));
            }
        }

        if (mListInfo.size() > 0) {
            String status = "";
            // The section header status reads PayState: 0 shows the unpaid label, 1 the paid
            // label, and any other value leaves it empty.
            if (mDetailData.mDailyRent.PayState == 0) {
                status = "未付款";
            } else if (mDetailData.mDailyRent.PayState == 1) {
                status = "已付款";
            }
            if (mDetailData.mDailyRent.DailyAdditionAmount <= 0) {
                status = "无附加费";
            }
            ((TextView) findViewById(R.id.txt_additional_amount_status)).setText(status);
            LinearLayout layoutDailyAdditionalAmount = (LinearLayout) findViewById(R.id.layout_daily_additional_amount);
            ((View) layoutDailyAdditionalAmount.getParent()).setVisibility(View.VISIBLE);
            addOrderInfoRow(layoutDailyAdditionalAmount);
        }
    }

    /**
     * Each row is a map with the label under "K" and the value under "V". Callers may add "B" set
     * to "true" to draw the value in the highlight colour.
     */
    protected Map<String, String> getItemMap(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("K", key);
        map.put("V", value);
        return map;
    }

    /**
     * Clears the target layout and adds one inflated row per map in mListInfo. The caller must
     * fill mListInfo for this section first. The main info layout is always the inflation parent,
     * used only for layout params.
     */
    private void addOrderInfoRow(LinearLayout layoutOrderInfo) {
        layoutOrderInfo.removeAllViews();
        TextView txtKey;
        TextView txtValue;
        View view;
        for (Map<String, String> map : mListInfo) {
            view = LayoutInflater.from(this).inflate(R.layout.item_order_info, mLayoutOrderInfo, false);
            // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            float textSize = getResources().getDimension(R.dimen.sz_recommend_record_conent);
            txtKey = (TextView) view.findViewById(R.id.txt_order_info_key);
            txtKey.setText(map.get("K"));
            txtKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtKey.setTextColor(getResources().getColor(R.color.dimgrey_text));
            txtValue = (TextView) view.findViewById(R.id.txt_order_info_value);
            txtValue.setText(map.get("V"));
            // Only a row whose key equals this literal has its value translated: 602 becomes the
            // branch pickup label, 603 the merchant delivery label, and any other code the
            // in-store label.
            if(map.get("K").equals("配送方式"))
            {
            	if(map.get("V").equals("602"))
            	{
            		txtValue.setText("分店自提");
            	}else if(map.get("V").equals("603"))
            	{
            		txtValue.setText("商家配送");
            	}else
            	{
            		txtValue.setText("到店消费");
            	}
            }
            txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if ("true".equals(map.get("B"))) {
                txtValue.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                txtValue.setTextColor(getResources().getColor(R.color.gray_text));
            }
            layoutOrderInfo.addView(view);
        }
    }
    
    
    
    /**
     * Handles the server reply to a refund request started from the first action button. It hides
     * the loading face, and after a valid response it reports the outcome and closes the screen.
     * An invalid response is only logged, and the screen stays open.
     */
    public class RefundCallback implements DataLoadedCallback {

        private boolean isRequestRefund;

        public RefundCallback(boolean isRequestRefund) {
            this.isRequestRefund = isRequestRefund;
        }

        @Override
        public void dataLoadedCallback(String errorMessage, String resultMessage) {
            hideLoadingFaceView();
            String msg;
            if (!isResponseOk(errorMessage, resultMessage)) {
                debug("Error: result == null!");
            } else {
                try {
                    JSONObject json = new JSONObject(resultMessage);
                    // Update equal to 1 means the request was accepted and shows the
                    // waiting-for-review message. Any other value shows the failure prefix
                    // followed by the server's Info text.
                    boolean update = (json.optInt("Update") == 1);
                    if (update) {
                        msg = "取消订单的申请已提交，请耐心等待审核结果，谢谢。";
                    } else {
                        msg = getString(R.string.cancel_order_failed_reason) + json.optString("Info");
                    }
                    mOrderAction1.setEnabled(!update);
                } catch (JSONException e) {
                    debug(e.toString());
                    msg =  getString(R.string.order_action_odd);
                    mOrderAction1.setEnabled(true); //允许再次操作
                }

                mOrderAction1.setEnabled(false);
                showToast(msg);
                // Toasts the message, returns an OK result to the caller and closes this screen.
                setResultOkAndFinish();
            }
        }
    }
    
    

}
