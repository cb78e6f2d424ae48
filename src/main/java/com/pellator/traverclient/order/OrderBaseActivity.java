/*
 * Drives a single-product order form: the launching intent supplies an OrderData,
 * OrderLoadDataUtil loads discount rules and coupons and reports back through the listener methods
 * here, and the class turns them into a base total, a merchant discount, one merchant coupon and
 * one platform coupon shown in subclass-bound views. Two sets of selection state coexist: the
 * m-prefixed coupon and voucher totals fed by JSON from CommonListActivity, and discountMoney,
 * merchantCouponMonye and platMoney, which getNeedPay and setDiscountAndCouponParam read. Startup
 * runs onCreate, parseExtras, initialize, then onLoggedIn; zero-amount orders go through freePay.
 */
package com.pellator.traverclient.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.ChargeDetailsActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.DiscountCouponActivity;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.DistributionInfo;
import com.pellator.traverclient.bean.MemberDeliverAddress;
import com.pellator.traverclient.bean.MerchantDeliverWay;
import com.pellator.traverclient.bean.ShoppingCartInfo;
import com.pellator.traverclient.bean.ShoppingCartNumInfo;
import com.pellator.traverclient.callback.InputPasswordCallBack;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantCouponInfo;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PlatCouponInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.OrderLoadDataUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so each order type supplies its own layout and views; the subclass must have
 * mContentLayoutId set by the time onCreate runs, and must bind the TextView and RelativeLayout
 * fields it wants updated, since every setter here skips a null view.
 */
public abstract class OrderBaseActivity extends BaseActivity implements OrderLoadDataUtil.OnDataLoadedListener, InputPasswordCallBack {

    public static final String tag = "OrderBaseActivity";
    protected Context context;
    protected OrderData mOrderData;
    protected MerchantDiscountRule mDiscountRule;
    /* 最大可以使用的红包面额 */
    protected double mMaxUsingCouponAmount = 0;
    /* 普通价格 */
    protected double mProductPrice = 0;
    /* 产品数量 */
    protected int mQuantity = 1;
    /* 产品总优惠 */
    protected double mDiscountTotal = 0;
    /* 产品总红包 */
    protected double mCouponTotal = 0;
    /* 产品总现金券 */
    protected double mVoucherTotal = 0;
    /**
     * Created in onCreate before parseExtras because parseExtras already calls setmMerchantCode
     * and needDiscountRule on it; this activity is passed in as the listener, so results return
     * through onDiscountRuleLoaded, onPurchasedQuantityLoaded, getDiscountRuleAndCouponInfo and
     * onAllDataLoaded.
     */
    protected OrderLoadDataUtil mLoadDataUtil;
    /* 是否需要屏蔽所有价格 */
    protected boolean mShouldBlockPrice = false;

    /* 需要加入拆分叠加使用金额的红包CODE */
    protected String mSplitedCouponCode;
    /* 可以继续加入的拆分叠加使用金额 */
    protected double mSplitedCouponRemainingAmount = 0;
    /* 需要加入拆分叠加使用金额的现金券CODE */
    protected String mSplitedVoucherCode;
    /* 可以继续加入的现金券拆分叠加使用金额 */
    protected double mSplitedVoucherRemainingAmount = 0;

    /* 加载数据的时间点 */
    private long mLoadedTime = 0;

    /**
     * Request codes for address and distribution-point screens; they differ from 1011 (discount
     * and coupon picker) and 1012 (login), which onActivityResult handles here.
     */
    public static final int ADDADDRESS_ACTIVIYT = 5;
    public static final int SHIPPINGADDRESS_ACTIVIYT = 6;
    public static final int DISTRIBUTIONPOINT_ACTIVIYT = 7;

    protected boolean mIsSpecialPrice = false;
    /**
     * Text shown in place of every amount when mShouldBlockPrice is true, used by setNeedPay,
     * setBaseTotal and the two total setters.
     */
    protected final String mStrBlockedMoney = BaseActivity.getBlockMoneyString();

    /**
     * Route, parameter and url of the last freePay call, kept so confirm can replay the same
     * request.
     */
    private String mRoute;
    private String mParam;
    private String mUrl;
    /**
     * Sent as checkprev with every free-pay request; it drops to 0 only after the member confirms
     * the duplicate-order prompt, so the resubmission is not stopped by the same check again.
     */
    private int mCheckPrev = 1; // 检查订单是否重复，0-不检查，1-检查
    /**
     * True while a free-pay request is in flight; onBackPressed refuses to leave while it is set,
     * and every outcome of the server callback resets it.
     */
    private boolean mIsPaying = false;
    protected boolean mIsSnapUpPrice = false;
    /**
     * Generated once from the current time with the yyyyMMddHHmmss pattern and reused on every
     * retry, so repeated submissions carry the same client order value; onFreePayDone parses it
     * back into a display time.
     */
    private String mClientOrderCode;
    private boolean mIsWholesalePrice = false;

    /**
     * Parallel lists for the JSON-based selection path: index i of the codes list pairs with index
     * i of the amounts list, and both are replaced together in onDiscountAndCouponSelected or
     * emptied by clearCoupon and clearVoucher.
     */
    protected ArrayList<String> mCouponCodes;
    protected ArrayList<String> mCouponAmounts;
    protected ArrayList<String> mVoucherCodes;
    protected ArrayList<String> mVoucherAmounts;

    /**
     * Only read by the deprecated increase methods, where a true value stops the stored amount
     * string of the split entry from growing while the total still grows.
     */
    @Deprecated
    protected boolean mIsSplitedVoucherOneTimeUse;
    protected boolean mIsSplitedCouponOneTimeUse;
    /* 最大可以使用的产品数量 */
    protected int mMaxOrderableQuantity = Integer.MAX_VALUE;

    /**
     * Layout passed to setContentLayout in onCreate; the default 0 is what gets used if a subclass
     * never assigns it.
     */
    protected int mContentLayoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // All setup runs on every creation, including recreation from saved state, so the lists,
        // flags and the loader are always built here.
            m_listItems = new ArrayList<>();
            m_listItemsPlat = new ArrayList<>();
            mCouponCodes = new ArrayList<>();
            mCouponAmounts = new ArrayList<>();
            mVoucherCodes = new ArrayList<>();
            mVoucherAmounts = new ArrayList<>();

            // Both flags are read once per screen; isDiscountAndCouponAvailable uses the wholesale
            // flag to disable discounts and coupons, and the block flag hides all amounts.
            mShouldBlockPrice = InitData.shouldBlockWholesalePrice();
            mIsWholesalePrice = InitData.getIsWholesalePrice();

            mLoadDataUtil = new OrderLoadDataUtil(this, this);
            mLoadedTime = Calendar.getInstance().getTimeInMillis();
            Log.e(tag, "mContentLayoutId>>>>>"+mContentLayoutId);
            setContentLayout(mContentLayoutId, true);

            // parseExtras finishes the activity on bad input, so the isFinishing check stops
            // initialize and the login flow from running on a closing screen.
            parseExtras(getIntent().getExtras());
            if (isFinishing()) {
                return;
            }

            initialize();

            // When this returns true loading starts at once; otherwise the login screen is
            // launched with request code 1012, and onActivityResult calls onLoggedIn on success or
            // finishes on failure.
            if (startLoginActivityIfNotLoggedIn(1012)) {
                Log.e(tag, "startLoginActivityIfNotLoggedIn>>>>>");
                onLoggedIn();
            }
    }

    /**
     * 初始化页面
     */
    @Override
    public void initialize() {
        // Keeps an explicit Context reference and hides every toolbar action except the title,
        // which is set to the fill-order string.
        context = this;
        showBackButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        showQRCodeButton(false);
        showSendButton(false);

        setTitle(getString(R.string.fill_order));
    }

    /**
     * Three failure exits, each showing the data-error toast with its own bracketed suffix and
     * finishing: no extras at all, no OrderData under the orderData key, or a usual price below
     * 0.01.
     */
    protected void parseExtras(Bundle extras) {
        if (extras == null) {
            showToast(getString(R.string.data_error) + "[be]");
            finish();
            return;
        }

        Serializable data = extras.getSerializable("orderData");
        // The instanceof test also rejects null, so any other Serializable under this key leaves
        // mOrderData null and hits the next check.
        if (data != null && data instanceof OrderData) {
            mOrderData = (OrderData) data;
            // The merchant code must reach the loader before needDiscountRule queues the product's
            // discount request below.
            mLoadDataUtil.setmMerchantCode(mOrderData.mMerchantCode);
            Log.e(tag, "mOrderData.mMerchantCode>>>>" + mOrderData.mMerchantCode);

        }

        if (mOrderData == null) {
            showToast(getString(R.string.data_error) + "[od]");
            finish();
            return;
        }

        mProductPrice = mOrderData.mUsualPrice;

        // Prices under one cent are treated as invalid data, so 0 or 0.005 closes the screen
        // instead of producing a free or zero-total order.
        if (mProductPrice < 0.01) {
            showToast(getString(R.string.data_error) + "[up]");
            finish();

            return;
        }

        mLoadDataUtil.needDiscountRule(mOrderData.mProductCode);
    }

    /**
     * Snap-up info that is no longer valid is dropped so every later check on
     * mOrderData.mSnapUpInfo treats the order as an ordinary one; valid info triggers a
     * purchased-quantity request whose answer lands in onPurchasedQuantityLoaded.
     */
    protected void onLoggedIn() {
        if (mOrderData.mSnapUpInfo != null) {
            if (mOrderData.mSnapUpInfo.isValid()) {
                mLoadDataUtil.needPurchasedQuantity(mOrderData.mSnapUpInfo.EventCode);
            } else {
                mOrderData.mSnapUpInfo = null;
            }
        }
        Log.e(tag, "onLoggedIn>>>>");
        // Both loads answer asynchronously through the listener methods; nothing in the price
        // state is ready when this method returns.
        mLoadDataUtil.loadData();
        mLoadDataUtil.loadNewDiscountInfoAndCoupon();


    }

    protected TextView mTxtBaseTotal;
    protected TextView mTxtDiscountAndCouponTotal;
    protected TextView mTxtVoucherTotal;
    protected TextView mTxtNeedPay;

    protected TextView mTxtCouponAndVoucherTips;

    /**
     * Rows handed to DiscountCouponActivity: m_listItems holds the merchant discount rule at index
     * 0 (when a rule exists) followed by merchant coupons, and m_listItemsPlat holds only platform
     * coupons, so picker positions are offset by one in the merchant list but not in the platform
     * list.
     */
    public List<PullListItem> m_listItems ;
    public List<PullListItem> m_listItemsPlat ;
    public double money = 0;
    public ArrayList<ShoppingCartNumInfo> mData;
    public ArrayList<ShoppingCartInfo> mlist;
    public DistributionInfo info;
    public ArrayList<DistributionInfo.DeliverShop> shops;
    public MerchantDeliverWay merchantDeliverWay;
    public ArrayList<MemberDeliverAddress> addressList;
    public RelativeLayout address_layout, add_address_layout, add_address_lay, order_one_lay_delivery_method,
            order_one_lay_delivery_range, order_one_lay_distribution_point;
    public TextView address_reciver_name, address_reciver_phone, add_address_textview, address_textview,
            order_delivery_method_textview, order_delivery_range_textview, order_delivery_distribution_point_textview;
    /**
     * Amounts of the newer selection path: discountMoney is the merchant discount actually
     * applied, merchantCouponMonye the chosen merchant coupon and platMoney the chosen platform
     * coupon; getNeedPay subtracts exactly these three.
     */
    public double discountMoney;
    public String address = "", addressCode = "", reciverName = "", reciverPhone = "", shopName = "", shopCode = "",
            isdelivershop = "", issend = "";
    public boolean haveAddress = false;
    public String sendrange = ""; // 配送范围
    /**
     * Only the value 1 lets getDistribution switch the address layouts; any other value leaves
     * their visibility untouched.
     */
    public int flag = -1;

    public double discountAndCouponMoney = 0;
    public double merchantCouponMonye = 0;// 商家红包金额
    public double platMoney = 0;
    public String merchantCouponCode = "";
    public String platCouponCode = "";
    public boolean isDirectPay = false;

    /**
     * The old lists keep the loaded originals; the working lists are deep copies rebuilt on every
     * filter call, so the isCanUse and isChoose flags set during a calculation never leak into the
     * originals.
     */
    ArrayList<MerchantCouponInfo> merchantCouponoldInfos, merchantCouponInfos, merchantCouponFilterInfos;
    ArrayList<PlatCouponInfo> platCouponOldInfos, platCouponInfos, platCouponFilterInfos;
    MerchantNewDiscountRule rule;
    /**
     * Full-reduction amount of the tier chosen by checkAndChooseCouponORDiscount, reset to 0 at
     * the start of each call and passed to DiscountCouponActivity.
     */
    double fullMoney;
    public DiscoutCouponRule mDiscoutCouponRule;

    /**
     * Called back with the member's delivery data. The first address in the list becomes the
     * displayed default; with an empty list the texts keep whatever they showed before and
     * haveAddress becomes false. The address views must already be bound by the subclass.
     */
    public void getDistribution(ArrayList<DistributionInfo.DeliverShop> shops, ArrayList<MemberDeliverAddress> addressList, MerchantDeliverWay merchantDeliverWay, DistributionInfo info) {// 获得配送的信息
        Log.e(tag,"getDistribution>>>>");
        this.shops = shops;
        this.addressList = addressList;
        this.merchantDeliverWay = merchantDeliverWay;
        this.info = info;

        sendrange = merchantDeliverWay.getSendrange();// 配送范围
        isdelivershop = merchantDeliverWay.getIsdelivershop();// 是否可以到店配送
        issend = merchantDeliverWay.getIssend();// 是否需要快递配送

        if (addressList.size() == 0) {
            haveAddress = false;
        } else {
            address_textview.setVisibility(View.VISIBLE);
            address_textview.setText(addressList.get(0).getAddress());
            addressCode = addressList.get(0).getAddressCode();
            address_reciver_name.setText(addressList.get(0).getReceivename());
            address_reciver_phone.setText(addressList.get(0).getPhone());
            haveAddress = true;
        }

        // With flag 1 the add-address container is always shown, and haveAddress decides whether
        // the filled address card or the add-address prompt is visible inside it.
        if (flag == 1 && haveAddress) {
            add_address_layout.setVisibility(View.VISIBLE);
            add_address_lay.setVisibility(View.GONE);
            address_layout.setVisibility(View.VISIBLE);
        }
        if (flag == 1 && !haveAddress) {
            add_address_layout.setVisibility(View.VISIBLE);
            add_address_lay.setVisibility(View.VISIBLE);
            address_layout.setVisibility(View.GONE);
        }

    }

    /**
     * 计算优惠和红包使用和金额
     */
    protected void calculationAndRefresh() {
        // Recalculates before refreshing because refreshAllPriceText only reads the stored totals
        // and does no validation itself.
        calculationDiscount();
        refreshAllPriceText(true);
    }

    /**
     * Re-validates the JSON-path selections against the current base total, normally after a
     * quantity change. Example: price 50 and quantity 2 give a base of 100, a per-unit cap of 10
     * gives 20; coupon 15 plus voucher 10 makes 25, above 20, so the voucher is cleared and 15
     * remains. The discount is then recomputed and dropped if it would push discount plus coupon
     * over 100.
     */
    protected void calculationDiscount() {
        final double baseTotal = getBaseTotal();

        if (mVoucherTotal > baseTotal) {
            // 在修改数量后，总额要小于现金券金额，所以要清空现金券
            clearVoucher();
        }

        // The coupon cap can never exceed what the order costs, so a cap of 120 on a base of 100
        // is cut to 100.
        double maxUsingCouponAmount = getMaxUsingCouponBaseAmount();
        if (maxUsingCouponAmount > baseTotal) {
            maxUsingCouponAmount = baseTotal;
        }

        if (mCouponTotal > maxUsingCouponAmount) {
            // 在修改数量后，总额要小于红包的最低要求金额，所以要清空红包
            clearCoupon();
        }

        // Vouchers count toward the coupon cap only when at least one coupon is selected; with no
        // coupon the combined figure is 0 and the voucher is judged later against the base total
        // alone.
        double couponTotal = (mCouponTotal > 0) ? mCouponTotal + mVoucherTotal : 0;
        if (couponTotal > maxUsingCouponAmount) {
            // 如果不能叠加使用
            clearVoucher();
            couponTotal = mCouponTotal;
        }

        // A discount is applied only when discounts are allowed at all, a rule is loaded, and
        // either no coupon is in use or the rule allows stacking (getCanUsingWithCoupon not 0); in
        // every other case both rule selections are switched off.
        if (isDiscountAndCouponAvailable() && mDiscountRule != null &&
                (!(couponTotal > 0) || mDiscountRule.getCanUsingWithCoupon() != 0)) {
            mDiscountTotal = mDiscountRule.autoCalDiscount(baseTotal, couponTotal);
            if ((mDiscountTotal + couponTotal) > baseTotal) {
                // 如果优惠金额加上红包后大于基本总额，则不使用优惠
                mDiscountRule.setSelectedFirst(false);
                mDiscountRule.setSelectedRate(false);
                mDiscountTotal = 0;
            }
        } else {
            if (mDiscountRule != null) {
                mDiscountRule.setSelectedFirst(false);
                mDiscountRule.setSelectedRate(false);
            }
            mDiscountTotal = 0;
        }

        // Final guard after the discount is known: vouchers are the first thing sacrificed when
        // discount, coupon and voucher together exceed the base total.
        if (mDiscountTotal + mCouponTotal + mVoucherTotal > baseTotal) {
            // 如果优惠加上红包加上现金券总和大于基本总额，则不使用现金券
            clearVoucher();
        }

    }

    /**
     * Pass false when only selections changed and the base total text is already current. The
     * discount line shows the list picker's discount plus coupon (mDiscountTotal, mCouponTotal),
     * while the amount due comes from getNeedPay, which subclasses on that path override.
     */
    protected void refreshAllPriceText(boolean refreshBaseTotal) {
        final double baseTotal = getBaseTotal();
        if (refreshBaseTotal) {
            setBaseTotal(baseTotal);
        }
        setDiscountAndCouponTotal(mDiscountTotal + mCouponTotal);
        setVoucherTotal(mVoucherTotal);
        setNeedPay(getNeedPay());
        if (mTxtCouponAndVoucherTips != null) {
            // The combined-use tip is shown only when both a coupon and a voucher are active at
            // the same time.
            mTxtCouponAndVoucherTips.setVisibility(mCouponTotal > 0 && mVoucherTotal > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies a selection returned as JSON by the list screen. Every check runs before any field
     * changes, and any failure shows a toast and returns, so the previous selection survives a
     * rejected pick intact. A JSONException, for example from a coupon entry without a code, also
     * leaves the state untouched.
     */
    protected void onDiscountAndCouponSelected(String result) {
        if (StringUtil.isEmpty(result)) {
            return;
        }
        try {
            final JSONObject object = new JSONObject(result);
            Log.e(tag, "onDiscountAndCouponSelected>>>" + object.toString());
            // A missing or zero couponcount leaves the sum at 0 and empty lists, so committing it
            // clears the current coupon or voucher selection.
            final int couponCount = object.optInt("couponcount");

            final ArrayList<String> couponCodes = new ArrayList<String>(), couponAmounts = new ArrayList<String>();
            double couponSum = 0;
            String splitedCode = "";
            double splitedRemainingAmount = 0;
            boolean isSplitedOneTimeUse = false;

            if (couponCount > 0) {
                couponSum = object.optDouble("coupontotal", 0);
                for (int n = 0; n < couponCount; n++) {
                    // Entries are keyed from coupon_1 up to coupon_N; a missing entry is skipped,
                    // but the total still comes from coupontotal rather than from summing the
                    // entries.
                    final JSONObject couponObject = object.optJSONObject("coupon_" + (n + 1));
                    if (couponObject != null) {
                        couponCodes.add(couponObject.getString("code"));
                        final String value = couponObject.getString("value");
                        couponAmounts.add(value);
                    }
                }
                splitedCode = object.optString("splitedCode");
                splitedRemainingAmount = object.optDouble("splitedRemainingAmount", 0);
                isSplitedOneTimeUse = object.optBoolean("isSplitedOneTimeUse");
            }
            final boolean selectVoucherOnly = object.optBoolean("selectVoucherOnly");
            final double baseTotal = getBaseTotal();

            // Voucher-only results are checked against the voucher cap, the base total and the
            // combined total, then stored in the voucher fields without touching discount or
            // coupon state.
            if (selectVoucherOnly) {
                if (couponSum > getMaxUsingVoucherAmount()) {
                    // 所选现金券不符合规则
                    showToast("选择的现金券不符合规则");
                    return;
                }
                if (couponSum > baseTotal) {
                    // 所选现金券不能大于订单总额
                    showToast("选择的现金券不能大于订单总额");
                    return;
                }

                if (mDiscountTotal + mCouponTotal + couponSum > baseTotal) {
                    // 选择的优惠和红包、现金券不能大于订单总额
                    showToast("选择的优惠和红包、现金券不能大于订单总额");
                    return;
                }

                mVoucherCodes = couponCodes;
                mVoucherAmounts = couponAmounts;
                mVoucherTotal = couponSum;
                mSplitedVoucherCode = splitedCode;
                mSplitedVoucherRemainingAmount = splitedRemainingAmount;
                mIsSplitedVoucherOneTimeUse = isSplitedOneTimeUse;

                if (mVoucherTotal == 0 && mTxtVoucherTotal != null) {
                    mTxtVoucherTotal.setTag(0);
                }

                refreshAllPriceText(false);
                return;
            }
            // Coupon results face four checks in order: coupon cap net of vouchers, base total,
            // combined coupon-plus-voucher cap, and combined total against the base.
            if (couponSum > getMaxUsingCouponAmount()) {
                // 所选红包不符合规则
                showToast("选择的红包不符合规则");
                return;
            }

            if (couponSum > baseTotal) {
                // 所选红包不能大于订单总额
                showToast("选择的红包不能大于订单总额");
                return;
            }

            // As in calculationDiscount, the voucher joins the combined figure only when a coupon
            // was picked; picking none makes it 0 and skips both combined checks.
            final double couponTotal = (couponSum > 0) ? couponSum + mVoucherTotal : 0;
            if (couponTotal > getMaxUsingCouponBaseAmount()) {
                // 选择的红包和现金券不符合规则
                showToast("选择的红包和现金券不符合规则");
                return;
            }

            if (couponTotal > baseTotal) {
                // 所选红包和现金券不能大于订单总额
                showToast("选择的红包和现金券不能大于订单总额");
                return;
            }

            // A returned discount must respect stacking rules and the base total, and must match
            // what the local rule computes for the same selection before it is accepted.
            final int discountcount = object.optInt("discountcount");
            if (mDiscountRule != null && discountcount > 0) {
                final JSONObject discountObjectJSONObject = object.optJSONObject("discountinfo");
                if (discountObjectJSONObject != null) {
                    final double discount = discountObjectJSONObject.getDouble("discount");
                    if (mDiscountRule.getCanUsingWithCoupon() == 0 && couponSum > 0 && discount > 0) {
                        // 优惠和红包不能同时使用
                        showToast("选择的优惠不能与红包同时使用");
                        return;
                    }

                    if (discount > baseTotal) {
                        // 所选优惠不能大于订单总额
                        showToast("选择的优惠不能大于订单总额");
                        return;
                    }

                    if (couponTotal + discount > baseTotal) {
                        // 所选优惠和红包不能大于订单总额
                        showToast("选择的优惠和红包不能大于订单总额");
                        return;
                    }

                    if (discount + couponSum + mVoucherTotal > baseTotal) {
                        // 选择的优惠和红包、现金券不能大于订单总额
                        showToast("选择的优惠和红包、现金券不能大于订单总额");
                        return;
                    }

                    // The previous flags are saved so they can be restored if the reported
                    // discount fails the cross-check below.
                    final boolean prevFirstSelected = mDiscountRule.getIsSelectedFirst();
                    final boolean prevRateSelected = mDiscountRule.getIsSelectedRate();

                    // A first-order amount of at least 0.01 in the result counts as selected, and
                    // it re-enables automatic first-order selection on the rule.
                    final boolean selectedFirst = discountObjectJSONObject.optDouble("firstdiscount", 0) >= 0.01;
                    if (selectedFirst) {
                        mDiscountRule.mCanAutoSelectFirst = true;
                    }

                    mDiscountRule.setSelectedFirst(selectedFirst);
                    mDiscountRule.setSelectedRate(discountObjectJSONObject.optDouble("ratediscount", 0) >= 0.01);
                    final double calDiscount = mDiscountRule.calDiscountBySelected(baseTotal);
                    // Tolerance of one cent: a reported 12.50 against a computed 12.30 is rejected
                    // and the old flags return, while 12.50 against 12.505 is accepted.
                    if (Math.abs(discount - calDiscount) >= 0.01) {
                        mDiscountRule.setSelectedFirst(prevFirstSelected);
                        mDiscountRule.setSelectedRate(prevRateSelected);
                        showToast("选择的优惠不符合规则");
                        return;
                    }
                    mDiscountTotal = discount;
                }
            } else {
                mDiscountTotal = 0;
                if (mDiscountRule != null) {
                    mDiscountRule.setSelectedFirst(false);
                    mDiscountRule.setSelectedRate(false);
                }
            }

            // 以上都正确才保存
            mCouponCodes = couponCodes;
            mCouponAmounts = couponAmounts;
            mCouponTotal = couponSum;

            mSplitedCouponCode = splitedCode;
            mSplitedCouponRemainingAmount = splitedRemainingAmount;
            mIsSplitedCouponOneTimeUse = isSplitedOneTimeUse;

            if (mCouponTotal == 0 && mTxtDiscountAndCouponTotal != null) {
                mTxtDiscountAndCouponTotal.setTag(0);
            }
        } catch (final JSONException e) {
            Log.e(mTag, e.getMessage());
            return;
        }
        refreshAllPriceText(false);
    }

    /**
     * 启动优惠和红包选择界面
     */
    protected void startSelectDiscountAndCouponActivityForResult(boolean isDirectPay, boolean selectVoucherOnly) {// 选择商家优惠（旧）

        if ((mIsSpecialPrice || mIsSnapUpPrice) && !selectVoucherOnly) {
            showToast(MessageFormat.format(getString(R.string.discount_coupon_unavailable_in_specials), getString(R.string.product)));
            return;
        }
        if (!isDirectPay && InitData.getIsWholesalePrice() && !selectVoucherOnly) {
            showToast(getString(R.string.wholesale_order_can_not_reduce));
            return;
        }

        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("title",
                getString(selectVoucherOnly ? R.string.voucher : R.string.string_select_discountandcoupon));
        intent.putExtra("membercode", InitData.getMemberCode(getApplicationContext()));
        intent.putExtra("command", getSelectDiscountAndCouponRoute());
        intent.putExtra("paging", false);
        intent.putExtra("showsendbutton", "1");
        intent.putExtra("sendbuttontext", getString(R.string.button_done));
        intent.putExtra("onSendClick", "sendDataBack");
        intent.putExtra("home_activity", "home_activity");

        String discountCode = "";
        // Vouchers are chosen independently of the discount rule, so its code is sent only for a
        // full discount-and-coupon selection.
        if (mDiscountRule != null && !selectVoucherOnly) {
            discountCode = mDiscountRule.getDiscountCode();
        }

        intent.putExtra("parameter",
                getSelectDiscountAndCouponParam(mOrderData.mMerchantCode, mOrderData.mProductCode, isDirectPay, discountCode, selectVoucherOnly));
        intent.putExtra("defaultSelected", getDefaultSelected(selectVoucherOnly));
        intent.putExtra("url", getSelectDiscountAndCouponUrl());
        intent.putExtra("explainNoneData",
                getString(selectVoucherOnly ? R.string.none_voucher : R.string.none_discount_and_coupon));

        startActivityForResult(intent, 1011);
    }

    /**
     * Opens DiscountCouponActivity for the newer path. Wholesale blocks it entirely, with no
     * direct-pay exception. false sends the merchant rows with the base total and fullMoney; true
     * sends only the platform rows. The lists are whatever checkAndChooseCouponORDiscount and
     * checkPlatCoupon built last.
     */
    protected void startSelectDiscountAndCouponActivityForResult(boolean platCoupon) { // 选择商家优惠（新）
        Log.e(tag, "startSelectDiscountAndCouponActivityForResult");
        if (InitData.getIsWholesalePrice()) {
            showToast("批发价不能使用优惠和红包");
        } else {
            if (!platCoupon) {
                Intent intent = new Intent(this, DiscountCouponActivity.class);
                intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
                intent.putExtra("couponInfos", (Serializable) m_listItems);
                intent.putExtra("mOrderBaseTotalPrice", getBaseTotal());
                intent.putExtra("fullMoney", fullMoney);
                startActivityForResult(intent, 1011);
            } else {
                Intent intent = new Intent(this, DiscountCouponActivity.class);
                intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
                intent.putExtra("couponInfos", (Serializable) m_listItemsPlat);
                startActivityForResult(intent, 1011);
            }
        }
    }

    /**
     * Same picker as the method above but without the wholesale check.
     */
    protected void startSelectDiscountAndCouponDirectActivityForResult(boolean platCoupon) {// 选择商家优惠（支持直接支付）
        Log.e(tag, "startSelectDiscountAndCouponActivityForResult");
        if (!platCoupon) {
            Intent intent = new Intent(this, DiscountCouponActivity.class);
            intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
            intent.putExtra("couponInfos", (Serializable) m_listItems);
            intent.putExtra("mOrderBaseTotalPrice", getBaseTotal());
            intent.putExtra("fullMoney", fullMoney);
            startActivityForResult(intent, 1011);
        } else {
            Intent intent = new Intent(this, DiscountCouponActivity.class);
            intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
            intent.putExtra("couponInfos", (Serializable) m_listItemsPlat);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Builds the preselection JSON for the list screen from the current JSON-path state. When
     * vouchers are being chosen and coupons already total 5, the tip text carries that 5 so the
     * member sees what is already applied; the reverse holds for coupons. A JSONException is only
     * logged, and whatever was put so far is returned.
     */
    protected String getDefaultSelected(boolean selectVoucherOnly) {
        final JSONObject json = new JSONObject();
        try {
            json.put("baseTotalPrice", getBaseTotal());

            boolean isFirstSelected = false;
            boolean isKickbackSelected = false;
            if (mDiscountRule != null) {
                isFirstSelected = mDiscountRule.getIsSelectedFirst();
                isKickbackSelected = mDiscountRule.getIsSelectedRate();
            }
            json.put("isFirstSelected", isFirstSelected);
            json.put("isKickbackSelected", isKickbackSelected);

            final JSONArray couponCodesArray = new JSONArray();
            final ArrayList<String> codes = selectVoucherOnly ? mVoucherCodes : mCouponCodes;
            if (codes != null) {
                for (int i = 0; i < codes.size(); i++) {
                    couponCodesArray.put(codes.get(i));
                }
            }

            json.put("selectedCoupons", couponCodesArray);

            String splitedCode = selectVoucherOnly ? mSplitedVoucherCode : mSplitedCouponCode;
            if (!StringUtil.isEmpty(splitedCode)) {
                json.put("splitedCouponCode", splitedCode);
                json.put("splitedRemainingAmount", selectVoucherOnly ? mSplitedVoucherRemainingAmount : mSplitedCouponRemainingAmount);
            }
            json.put("selectVoucherOnly", selectVoucherOnly);

            boolean showTips;
            if (selectVoucherOnly) {
                showTips = mCouponTotal > 0;
            } else {
                showTips = mVoucherTotal > 0;
            }
            if (showTips) {
                String tips = getString(R.string.tips_about_coupon_and_voucher);
                String selectedAmount = getString(selectVoucherOnly ? R.string.selected_coupon_amount : R.string.selected_voucher_amount);
                selectedAmount = MessageFormat.format(selectedAmount, selectVoucherOnly ? mCouponTotal : mVoucherTotal);
                tips = tips + selectedAmount;
                json.put("couponAndVoucherTips", tips);
            }
            json.put("selectedDiscountAmount", mDiscountTotal);

            json.put("selectedCouponAmount", mCouponTotal);
            json.put("selectedVoucherAmount", mVoucherTotal);
            json.put("canDiscountUsingWithCoupon", mDiscountRule != null ? mDiscountRule.getCanUsingWithCoupon() == 1 : false);
        } catch (final JSONException e) {
            Log.e(mTag, e.getMessage());
        }
        return json.toString();
    }

    /**
     * Stored under the same keys that getDefaultContactName and getDefaultContactPhone read, so
     * the next order screen prefills these values.
     */
    protected void saveDefaultContactInfo(String name, String phone) {
        SharedPreferencesUtil.setPerferences(this, "KEY_ORDER_USER_NAME", name);
        SharedPreferencesUtil.setPerferences(this, "KEY_ORDER_USER_PHONE", phone);
    }

    /**
     * A stored name wins; an empty one falls back to the logged-in member's other name, and the
     * result is never null.
     */
    protected String getDefaultContactName() {
        String name = (String) SharedPreferencesUtil.getPerferences(this, "KEY_ORDER_USER_NAME", "");
        if (StringUtil.isEmpty(name)) {
            final MemberInfo info = InitData.getMemberInfo(this);
            if (info != null && info.isLogined()) {
                name = info.getOtherName();
            }
        }
        return name == null ? "" : name;
    }

    /**
     * Same fallback order as the name: stored phone first, then the logged-in member's phone,
     * never null.
     */
    protected String getDefaultContactPhone() {
        String phone = (String) SharedPreferencesUtil.getPerferences(this, "KEY_ORDER_USER_PHONE", "");
        if (StringUtil.isEmpty(phone)) {
            final MemberInfo info = InitData.getMemberInfo(this);
            if (info != null && info.isLogined()) {
                phone = info.getPhone();
            }
        }
        return phone == null ? "" : phone;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1011:
                Log.e(TAG, "onActivityResult: 基本订单");
                if (data != null) {
                    // 列表选取界面（CommonListActivity）带回所选红包、现金券的 JSON
                    if (data.hasExtra("Data")) {
                        onDiscountAndCouponSelected(data.getStringExtra("Data"));
                        break;
                    }
                    final int position = data.getIntExtra("position", -1);
                    final String title = data.getStringExtra("title");

                    if (title.equals(getString(R.string.string_select_discountandcoupon))) {
                        discountAndCouponMoney = data.getDoubleExtra("discountAndCouponMoney", 0);
                        Log.e(tag, "onActivityResult>>position>>" + position + "<<discountAndCouponMoney>>" + discountAndCouponMoney);

                        // Rebuilds m_listItems and sets discountMoney and merchantCouponMonye for
                        // the picked row; the on-screen discount line then shows the amount the
                        // picker returned.
                        checkAndChooseCouponORDiscount(getBaseTotal(), position);
                        setDiscountAndCouponTotal(discountAndCouponMoney);
                        // The platform coupon is re-chosen automatically against what remains
                        // after the merchant reduction; with a base of 100 and 20 returned, only
                        // platform coupons with a minimum of 80 or less qualify.
                        platMoney = checkPlatCoupon(((getBaseTotal()) - discountAndCouponMoney), -1);
                        setVoucherTotal(platMoney);
                    } else {
                        platMoney = data.getDoubleExtra("platMoney", 0);
                        Log.e(tag, "onActivityResult>>>>position>>" + position + "platMoney>>" + platMoney);
                        setVoucherTotal(platMoney);
                        // checkPlatCoupon marks the picked row and reassigns platMoney and
                        // platCouponCode itself, so its return value is not needed here.
                        checkPlatCoupon(((getBaseTotal()) - discountAndCouponMoney), position);
                    }
                }
                break;
            case 1012:
                // Result of the login screen started from onCreate: loading begins only if login
                // succeeded, otherwise the order screen closes.
                if (isLoggedIn()) {
                    onLoggedIn();
                } else {
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Passes what getNeedPay subtracts: the merchant discount plus the merchant coupon as one
     * reduction and the platform coupon as another, alongside the current base total.
     */
    protected void startChargeDetailsActivity(String chargeTitle, ArrayList<ChargeDetailsActivity.ChargeItem> chargeList) {
        startActivity(ChargeDetailsActivity.getStartIntent(this, chargeTitle, getBaseTotal(), chargeList,
                discountMoney + merchantCouponMonye, platMoney, null, 0d));
    }

    /**
     * Unit price times quantity, for example 25 × 4 = 100; every cap and validation here is
     * measured against this figure.
     */
    protected double getBaseTotal() {
        return (mProductPrice * mQuantity);
    }

    /**
     * Amounts are masked with mStrBlockedMoney when prices are blocked, so the real figure is
     * never displayed.
     */
    protected void setNeedPay(double amount) {
        if (mTxtNeedPay != null) {
            mTxtNeedPay.setText(mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(amount));
        }
    }

    // 优惠
    protected void setDiscountAndCouponTotal(double amount) {
        if (mTxtDiscountAndCouponTotal != null) {
            String text;
            int colorId;
            double tag = 0;
            if (amount > 0) {
                text = "-" + (mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(amount));
                colorId = R.color.red;
                tag = amount;
            } else {
                text = getString(R.string.not_have_can_use);
                colorId = R.color.secondary_text;
            }
            mTxtDiscountAndCouponTotal.setText(text);
            mTxtDiscountAndCouponTotal.setTextColor(getResources().getColor(colorId));
            mTxtDiscountAndCouponTotal.setTag(tag);
        }
    }

    /**
     * Same display rules as the discount line: red minus figure with the amount as tag when
     * positive, otherwise the not-available text and a tag of 0.
     */
    protected void setVoucherTotal(double amount) {
        if (mTxtVoucherTotal != null) {
            String text;
            int colorId;
            double tag = 0;
            if (amount > 0) {
                text = "-" + (mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(amount));
                colorId = R.color.red;
                tag = amount;
            } else {
                text = getString(R.string.not_have_can_use);
                colorId = R.color.secondary_text;
            }
            mTxtVoucherTotal.setText(text);
            mTxtVoucherTotal.setTextColor(getResources().getColor(colorId));
            mTxtVoucherTotal.setTag(tag);
        }
    }

    protected void setBaseTotal(double amount) {
        if (mTxtBaseTotal != null) {
            mTxtBaseTotal.setText(mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(amount));
        }
    }

    /**
     * 获得默认选取优惠和红包的Route
     * 
     * @return 优惠和红包的Route
     */
    protected String getSelectDiscountAndCouponRoute() {
        return "ORD_DiscountAndCouponsForProductOrder";
    }

    /**
     * 获得选取优惠和红包的上传参数
     * 
     * @param merchantCode
     *            商家编号
     * @param productCode
     *            产品编号
     * @param isDirectPay
     *            是否是直付商户
     * @param discountCode
     *            要选取的优惠编号
     * @param selectVoucherOnly
     *            是否只选取现金券
     * @return 上传参数
     */
    protected String getSelectDiscountAndCouponParam(String merchantCode, String productCode, boolean isDirectPay, String discountCode,
            boolean selectVoucherOnly) {
        String param = "merchantcode=" + merchantCode + "&productcode=" + productCode + "&maxusingcoupon="
                + StringUtil.doubleToStringNoComma(selectVoucherOnly ? getMaxUsingVoucherAmount() : getMaxUsingCouponAmount()) + "&totalamount=" + getBaseTotal() + "&discountcode=" + discountCode;

        param += "&iscashvolume=" + (selectVoucherOnly ? "1" : "0");
        if (isDirectPay) {
            param += "&isdirectpay=1";
        }
        return param;
    }

    protected String getSelectDiscountAndCouponUrl() {
        return ConstantPool.getUrlCgi();
    }

    /**
     * Per-unit cap times quantity, or 0 when discounts are unavailable; the negated comparison
     * also turns NaN or negative products into 0.
     */
    protected double getMaxUsingCouponBaseAmount() {
        double amount = 0;
        if (isDiscountAndCouponAvailable()) {
            amount = mMaxUsingCouponAmount * mQuantity;
            if (!(amount > 0)) {
                amount = 0;
            }
        }

        return amount;
    }

    /**
     * 根据全部优惠和红包所选的情况获得最大可以使用的红包金额
     * 
     * @return 最大可以使用的红包金额
     */
    protected double getMaxUsingCouponAmount() {
        double amount = 0;
        if (isDiscountAndCouponAvailable()) {
            amount = getMaxUsingCouponBaseAmount() - mVoucherTotal;
            if (!(amount > 0)) {
                amount = 0;
            }
        }
        return amount;
    }

    /**
     * With a coupon selected, vouchers share the coupon cap (cap 20 and coupon 15 leave 5);
     * without one they may cover the base minus the discount (100 minus 15 leaves 85). Unlike the
     * coupon caps, this is not gated by isDiscountAndCouponAvailable.
     */
    protected double getMaxUsingVoucherAmount() {
        double amount = mCouponTotal > 0 ? getMaxUsingCouponBaseAmount() - mCouponTotal : (getBaseTotal() - mDiscountTotal);
        if (!(amount > 0)) {
            amount = 0;
        }
        return amount;
    }

    /**
     * Uses the newer selection amounts. The result never drops below 0.01: base 30 minus discount
     * 10, coupon 15 and platform 5 gives 0, which is raised to 0.01.
     */
    protected double getNeedPay() {
        double needPay = getBaseTotal() - discountMoney - merchantCouponMonye - platMoney;
        Log.e(tag, "getNeedPay 》》discountMoney>>" + discountMoney + "merchantCouponMonye>>" + merchantCouponMonye + "<<platMoney>>" + platMoney);
        if (needPay <= 0.01) {
            needPay = 0.01;
        }
        return needPay;
    }

    /**
     * Sends at most two coupons: the merchant coupon then the platform coupon, each only when its
     * code is non-empty, with amounts converted by string concatenation such as 5.0. The count
     * follows the same rule, so it ranges 0 to 2.
     */
    protected void setDiscountAndCouponParam(OrderParam orderParam) {
        if (orderParam != null) {
            int count = 0;
            count = merchantCouponCode.equals("") ? count : count + 1;
            count = platCouponCode.equals("") ? count : count + 1;
            Log.e(tag, "merchantCouponCode>>>" + merchantCouponCode + "platCouponCode>>>" + platCouponCode + "count>>" + count);
            Log.e(tag, "merchantCouponMonye>>>" + merchantCouponMonye + "platMoney>>>" + platMoney);

            final ArrayList<String> codes = new ArrayList<>();
            final ArrayList<String> amounts = new ArrayList<>();

            if (!merchantCouponCode.equals("")) {
                codes.add(merchantCouponCode);
                amounts.add(merchantCouponMonye + "");
            }

            if (!platCouponCode.equals("")) {
                codes.add(platCouponCode);
                amounts.add(platMoney + "");
            }
            orderParam.setCoupon(merchantCouponMonye + platMoney, count, codes, amounts);
            if (mDiscountRule != null) {
                // Guarded by mDiscountRule but reads the newer rule object, so the rule from
                // getDiscountRuleAndCouponInfo must already be present here.
                orderParam.setDiscount(rule.getDiscountCode(), discountMoney, rule.getSelectedFirstDiscount(), rule.getSelectedRateDiscount());
            }

            // A snap-up price carries the event code so the order is tied to that event.
            if (mIsSnapUpPrice) {
                orderParam.setEventCode(mOrderData.mSnapUpInfo.EventCode);
            }
        }
    }

    /**
     * 1800000 ms is 30 minutes after the data was loaded in onCreate. On timeout a dialog is shown
     * whose OK finishes the screen, and true is returned so the caller stops submitting.
     */
    protected boolean isOrderTimeout() {
        final Calendar time = Calendar.getInstance();
        // 超过30分钟视为订单超时
        if (mLoadedTime > 0 && (time.getTimeInMillis() - mLoadedTime) > 1800000L) {
            final MessageDialog dlg = MessageDialog.buildApple(this, "温馨提示", "订单已超时，请重新操作。", "确定", true);
            dlg.setOKClickButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dlg.show();
            return true;
        }
        return false;
    }

    /**
     * Resets the coupon selection and its split state; the lists are emptied in place, so they
     * must have been created in onCreate.
     */
    protected void clearCoupon() {
        mCouponCodes.clear();
        mCouponAmounts.clear();
        mCouponTotal = 0;

        mSplitedCouponCode = "";
        mSplitedCouponRemainingAmount = 0;
        mIsSplitedCouponOneTimeUse = false;
    }

    /**
     * Voucher counterpart of clearCoupon, also emptying the shared lists in place.
     */
    protected void clearVoucher() {
        mVoucherCodes.clear();
        mVoucherAmounts.clear();
        mVoucherTotal = 0;

        mSplitedVoucherCode = "";
        mSplitedVoucherRemainingAmount = 0;
        mIsSplitedVoucherOneTimeUse = false;
    }

    /**
     * 免费订单支付
     * 
     * @param route
     *            免费订单支付route
     * @param param
     *            免费订单支付参数
     * @param url
     *            免费订单支付url
     * @param showConfirmDialog
     *            是否显示确认对话框
     */
    protected void freePay(final String route, final String param, final String url, boolean showConfirmDialog) {
        if (isLoggedIn()) {
            mRoute = route;
            mParam = param;
            mUrl = url;

            if (showConfirmDialog) {
                final MessageDialog dialog = MessageDialog.buildApple(this, getString(R.string.free_order_title),
                        getString(R.string.free_order_desc), getString(R.string.button_ok),
                        getString(R.string.button_cancel));
                dialog.setOKClickButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        freePay(route, param, url, false);
                    }
                });
                dialog.show();
            } else {
                // Set before the request so back presses are refused until the callback clears it
                // again.
                mIsPaying = true;
                showLoadingFaceView();

                JSONObject paramJson = null;
                try {
                    // The caller's parameter must be JSON object text; if parsing fails the
                    // request is sent with an empty object, without the extra fields added below.
                    paramJson = new JSONObject(param);

                    if (StringUtil.isEmpty(mClientOrderCode)) {
                        mClientOrderCode = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
                    }
                    paramJson.put("clientorder", mClientOrderCode);
                    paramJson.put("paymode", "1");
                    paramJson.put("payPassword", "");
                    paramJson.put("checkprev", mCheckPrev + "");
                } catch (final JSONException e1) {
                    e1.printStackTrace();
                }
                if (paramJson == null) {
                    paramJson = new JSONObject();
                }

                LoadServerDataAPI.loadDataFromServer(this, route, paramJson.toString(), new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        // The screen may have closed while the request was pending, so nothing in
                        // the callback touches the UI in that case.
                        if (isFinishing()) {
                            return;
                        }

                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
                            try {
                                final JSONObject jsonObject = new JSONObject(resultMessage);

                                // A positive prevorder means the server found a recent order for
                                // the same product; it reports how many minutes ago and how many
                                // copies. OK resubmits with checking switched off and Cancel
                                // closes the screen.
                                final int prevOrder = jsonObject.optInt("prevorder");

                                if (prevOrder > 0) {
                                    final int minutes = jsonObject.optInt("beforeminutes");
                                    final int copys = jsonObject.optInt("copys");

                                    final String strMsg = "您在" + minutes + "分钟之前已经下过" + copys + "份该产品的订单, 还需要购买吗？";
                                    final MessageDialog dlg = MessageDialog.buildApple(OrderBaseActivity.this, "订单信息", strMsg, "确定", "取消");
                                    dlg.setOKClickButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mCheckPrev = 0;
                                            freePay(route, param, url, false);
                                        }
                                    });
                                    dlg.setCancelClickButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                    dlg.show();
                                } else {
                                    // Only an explicit SUCCESS return code counts; any other value
                                    // shows a retry message and leaves the member on the form.
                                    if (jsonObject.optString("return_code").equals("SUCCESS")) {
                                        final String orderCode = jsonObject.optString("ordercode");
                                        onFreePayDone(orderCode, param);
                                    } else {
                                        final MessageDialog dlg = MessageDialog.buildApple(OrderBaseActivity.this, "温馨提示",
                                                "未能正确获得订单信息，请重试，" + "为您带来不便，敬请谅解！", "确定");
                                        dlg.show();
                                    }
                                }
                            } catch (final JSONException e) {
                                debug(e.getMessage());
                                showToast(getString(R.string.string_date_parse_error));
                            }
                            // Runs after every handled response, including the duplicate prompt,
                            // so a resubmission from that dialog raises the loading view and the
                            // paying flag again itself.
                            hideLoadingFaceView();
                            mIsPaying = false;
                        } else {
                            // Reached when the server returned an error code or an empty body; the
                            // server message is shown, or a generic unknown-error text when it is
                            // empty.
                            String s = resultMessage;
                            if (StringUtil.isEmpty(s)) {
                                s = "未知的错误";
                            }
                            showToast(s);
                            hideLoadingFaceView();
                            mIsPaying = false;
                        }
                    }
                }, url);
            }
        }
    }

    /**
     * Records today's date under KEY_LAST_PAY_TIME, reads phone and total back out of the original
     * request JSON, and opens PayDoneActivity with a pay amount of 0 before finishing this screen
     * with an OK result.
     */
    protected void onFreePayDone(final String orderCode, final String orderParam) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String time = format.format(new Date(System.currentTimeMillis()));
        SharedPreferencesUtil.setPerferences(this, "KEY_LAST_PAY_TIME", time);

        String phoneNumber = "";
        String totalAmount = "";
        try {
            final JSONObject paramJson = new JSONObject(orderParam);
            phoneNumber = paramJson.optString("phonenumber");
            totalAmount = paramJson.optString("totalamount");
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        final Intent intent = new Intent(this, PayDoneActivity.class);
        // Only the part before the first hyphen is shown, so an order code of A123-2 is displayed
        // as A123.
        intent.putExtra("OrderCode", orderCode.split("-")[0]);
        intent.putExtra("PhoneNumber", phoneNumber);
        intent.putExtra("merchantcode", mOrderData.mMerchantCode);
        intent.putExtra("MerchantName", mOrderData.mMerchantName);
        intent.putExtra("BaseTotalAmount", totalAmount);
        intent.putExtra("PayAmount", "0");
        // Works because mClientOrderCode was generated with the same yyyyMMddHHmmss pattern in
        // freePay.
        intent.putExtra("OrderTime", TimeUtils.getNewFormatDate(mClientOrderCode, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        intent.putExtra("productname", mOrderData.mProductName);
        // An empty product code marks the order as a direct payment to the merchant rather than a
        // product purchase.
        intent.putExtra("DirectPay", StringUtil.isEmpty(mOrderData.mProductCode));

        intent.putExtra("hideSeeOrdersButton", false);
        startActivity(intent);
        setResultOkAndFinish();
    }

    @Override
    public void onBackPressed() {
        // Leaving during a free-pay request is refused with a toast until the server answers.
        if (mIsPaying) {
            showToast("正在支付中，请稍候");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onTopLeftBackPressed() {
        onBackPressed();
    }

    @Deprecated
    private void increaseSplitedCouponUsingAmountIfPossible() {
        if (mSplitedCouponRemainingAmount <= 0) {
            return;
        }

        final double baseTotal = getBaseTotal();
        double maxUsingCouponBaseAmount = getMaxUsingCouponBaseAmount();

        if (maxUsingCouponBaseAmount > baseTotal) {
            maxUsingCouponBaseAmount = baseTotal;
        }
        final double couponTotal = (mCouponTotal > 0) ? mCouponTotal + mVoucherTotal : 0;

        if (mSplitedCouponRemainingAmount <= 0 || couponTotal >= maxUsingCouponBaseAmount) {
            return;
        }

        double addAmount = maxUsingCouponBaseAmount - couponTotal;
        if (addAmount > mSplitedCouponRemainingAmount) {
            addAmount = mSplitedCouponRemainingAmount;
        }

        final int size = mCouponCodes.size();
        for (int i = 0; i < size; i++) {
            final String code = mCouponCodes.get(i);
            if (code != null && code.equals(mSplitedCouponCode)) {
                if (!mIsSplitedCouponOneTimeUse) {
                    final double prevAmount = Utility.convertDouble(mCouponAmounts.get(i));
                    mCouponAmounts.set(i, getFormatDoubleString(prevAmount + addAmount, 0.0));
                }
                mCouponTotal += addAmount;
                final double newCouponTotal = couponTotal + addAmount;
                mSplitedCouponRemainingAmount -= addAmount;
                if (mSplitedCouponRemainingAmount <= 0) {
                    mSplitedCouponRemainingAmount = 0;
                    mSplitedCouponCode = "";
                    mIsSplitedCouponOneTimeUse = false;
                }
                break;
            }
        }
    }

    @Deprecated
    private void increaseSplitedVoucherUsingAmountIfPossible() {
        if (mSplitedVoucherRemainingAmount <= 0) {
            return;
        }
        final double baseTotal = getBaseTotal();
        double maxUsingVoucherAmount = getMaxUsingVoucherAmount();

        if (maxUsingVoucherAmount > baseTotal) {
            maxUsingVoucherAmount = baseTotal;
        }

        if (!(mSplitedVoucherRemainingAmount > 0 && mVoucherTotal < maxUsingVoucherAmount)) {
            return;
        }

        double addAmount = maxUsingVoucherAmount - mVoucherTotal;
        if (addAmount > mSplitedVoucherRemainingAmount) {
            addAmount = mSplitedVoucherRemainingAmount;
        }

        final int size = mVoucherCodes.size();
        for (int i = 0; i < size; i++) {
            final String code = mVoucherCodes.get(i);
            if (code != null && code.equals(mSplitedVoucherCode)) {
                if (!mIsSplitedVoucherOneTimeUse) {
                    final double prevAmount = Utility.convertDouble(mVoucherAmounts.get(i));
                    mVoucherAmounts.set(i, getFormatDoubleString(prevAmount + addAmount, 0.0));
                }
                mVoucherTotal += addAmount;
                mSplitedVoucherRemainingAmount -= addAmount;
                if (mSplitedVoucherRemainingAmount <= 0) {
                    mSplitedVoucherRemainingAmount = 0;
                    mSplitedVoucherCode = "";
                    mIsSplitedVoucherOneTimeUse = false;
                }
                break;
            }
        }
    }

    @Override
    public void onDiscountRuleLoaded(MerchantDiscountRule rule, double maxUsingCouponAmount) {
        Log.e(tag,"onDiscountRuleLoaded>>>>>............................");
        mDiscountRule = rule;
        mMaxUsingCouponAmount = maxUsingCouponAmount;
    }

    @Override
    public void onPurchasedQuantityLoaded(double quantity) {
        if (mOrderData.mSnapUpInfo != null) {
            mOrderData.mSnapUpInfo.mPurchasedQuantity = quantity;
        }
    }

    @Override
    public void onCustomizeDataLoaded(JSONObject object) {

    }

    @Override
    public void onAllDataLoaded() {
        if (mDiscountRule != null) {
            mDiscountRule.mCanAutoSelectFirst = true;
        }
        onQuantityChanged();
    }

    /**
     * Any quantity change discards coupons and vouchers because all caps scale with quantity, then
     * totals are recalculated and redrawn.
     */
    protected void onQuantityChanged() {
        clearCoupon();
        clearVoucher();
        calculationAndRefresh();
    }

    /**
     * Special, snap-up and wholesale prices each switch off discounts and coupons, which makes
     * both coupon caps 0.
     */
    protected boolean isDiscountAndCouponAvailable() {
        return !mIsSpecialPrice && !mIsSnapUpPrice && !mIsWholesalePrice;
    }

    @Override
    public void confirm(String password) {
        freePay(mRoute, mParam, mUrl, true);
    }

    @Override
    public void getDiscountRuleAndCouponInfo(DiscoutCouponRule mDiscoutCouponRule) {
        hideLoadingView();
        this.mDiscoutCouponRule = mDiscoutCouponRule;

        rule = this.mDiscoutCouponRule.getDiscountRule();
        merchantCouponoldInfos = this.mDiscoutCouponRule.getMerchantCouponInfos();
        platCouponOldInfos = this.mDiscoutCouponRule.getPlatCouponInfos();

        merchantCouponInfos = (ArrayList<MerchantCouponInfo>) deepClone(merchantCouponoldInfos);
        platCouponInfos = (ArrayList<PlatCouponInfo>) deepClone(platCouponOldInfos);
        Log.e(tag, "getDiscountRuleAndCouponInfo merchantCouponInfos>>" + merchantCouponInfos.size() + "platCouponOldInfos>>" + platCouponOldInfos.size());

    }

    /**
     * Computes the merchant reduction for the newer path and rebuilds m_listItems with the rule
     * row first, then the merchant coupons. The first-order discount, a rate or full-reduction
     * discount, and the best merchant coupon are combined or compared depending on whether
     * stacking is allowed. position is -1 for automatic choice, 0 for the rule row, or a coupon
     * row index.
     */
    public double checkAndChooseCouponORDiscount(double baseTotalPrice, int position) {// 选取优惠和红包
        double discount = 0;// 获得的折扣金额
        discountMoney = 0;// 与后台交互所需要的优惠金额
        double firstDiscount = 0;// 如果有首单折扣
        fullMoney = 0;
        // Wholesale orders that are not direct-pay get no reduction: discountMoney stays 0 and the
        // list is left as it was.
        if (!isDirectPay && InitData.getIsWholesalePrice()) {
            Log.e(tag, "checkAndChooseCouponORDiscount");
        } else {
            // The first-order discount applies only when the order covers it; with a first-order
            // discount of 10 and a base of 8 it is dropped.
            if (rule.getFirstTimeDiscount() > 0) {
                firstDiscount = rule.getFirstTimeDiscount();// 首单折扣
                if (baseTotalPrice >= firstDiscount) {
                    rule.setSelectedFirst(true);
                    Log.e(tag, "订单大于首单优惠");
                } else {
                    rule.setSelectedFirst(false);
                    firstDiscount = 0;
                    Log.e(tag, "订单小于首单优惠");
                }

            }

            // Rate discounts apply to what remains after the first-order discount: base 100,
            // first-order 10 and rate 0.9 give 90 × 0.1 = 9, rounded by getDecimalFormatTwo. When
            // the first-order discount eats the whole base, the rate is not selected.
            if (rule.getTypeDes().equals("rate")) {
                if (baseTotalPrice == firstDiscount) {
                    rule.setSelectedRate(false);
                } else {
                    rule.setSelectedRate(true);
                }

                discount = Utility.getDecimalFormatTwo((baseTotalPrice - firstDiscount) * (1 - rule.getDiscountRate()));// 区间折扣
            } else {
                // Tiers are tried in the order 1, 2, 3 and the first threshold met by the base
                // minus the first-order discount wins. With tiers 200→30, 100→15 and 50→5, a base
                // of 120 fails tier 1 and takes 15. A tier whose threshold is 0 or less is always
                // met, yields nothing, and stops the search there.
                rule.setSelectedRate(true);
                if ((baseTotalPrice - firstDiscount - rule.getFullValue1()) >= 0) {
                    if (rule.getFullValue1() > 0) {
                        fullMoney = rule.getFullDiscount1();
                    } else {
                        rule.setSelectedRate(false);
                    }
                } else if ((baseTotalPrice - firstDiscount - rule.getFullValue2()) >= 0) {
                    if (rule.getFullValue2() > 0) {
                        fullMoney = rule.getFullDiscount2();
                    } else {
                        rule.setSelectedRate(false);
                    }
                } else if ((baseTotalPrice - firstDiscount - rule.getFullValue3()) >= 0) {
                    if (rule.getFullValue3() > 0) {
                        fullMoney = rule.getFullDiscount3();
                    } else {
                        rule.setSelectedRate(false);
                    }
                } else {
                    rule.setSelectedRate(false);
                    fullMoney = 0;
                }
            }
            // Total merchant discount, for example 10 first-order plus 9 rate plus 0
            // full-reduction gives 19.
            discountMoney = fullMoney + discount + firstDiscount;
            Log.e(tag,"优惠金额 :"+"firstDiscount>>>" + firstDiscount + "<<rateMoney>>" + discount + "<<<discountMoney>>" + discountMoney + "《《fullMoney》》" + fullMoney);

            merchantCouponMonye = 0;
            m_listItems.clear();
            // Stacking allowed: coupons are filtered against the base minus the whole discount,
            // the rule row is always checked, and the return value is coupon plus discount.
            if (rule.getCanUsingWithCoupon() == 1) { // 优惠和红包可以同时使用

                merchantCouponMonye = merchantCouponFilter(baseTotalPrice - discountMoney, position);
                if (rule != null) {// 折扣存在
                    PullListItem item = new PullListItem();
                    item.type = 0;
                    item.object = rule;
                    item.checked = true;
                    m_listItems.add(item);
                    Log.e(tag, "红包大于折扣rule.getFirstTimeDiscount()>>" + rule.getFirstTimeDiscount());

                }
                for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {// 集合放到链表里面
                    PullListItem item = new PullListItem();
                    item.type = 1;
                    item.object = merchantCouponFilterInfos.get(i);
                    if (merchantCouponFilterInfos.get(i).isChoose == true) {
                        item.checked = true;
                    } else {
                        item.checked = false;
                    }
                    m_listItems.add(item);
                }
                Log.e(tag, "优惠和红包同时使用>>merchantCouponMonye>>" + merchantCouponMonye + "<<<discountMoney>>" + discountMoney);
                return merchantCouponMonye + discountMoney;
            } else {
                // No stacking: coupons are filtered against the base minus only the first-order
                // discount, and the larger of coupon plus first-order versus the whole discount
                // wins. With a 9 discount and a 12 coupon the coupon wins, the rule row is
                // unchecked and discountMoney keeps only the first-order discount; otherwise the coupon rows are unchecked
                // and the coupon amount is 0.
                merchantCouponMonye = merchantCouponFilter(baseTotalPrice - firstDiscount, position);
                if (merchantCouponMonye + firstDiscount > discountMoney) {
                    if (rule != null) {
                        PullListItem item = new PullListItem();
                        item.type = 0;
                        item.object = rule;
                        item.checked = false;
                        rule.setSelectedRate(false);
                        m_listItems.add(item);
                        Log.e(tag, "红包大于折扣rule.getFirstTimeDiscount()>>" + rule.getFirstTimeDiscount());
                    }
                    for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
                        PullListItem item = new PullListItem();
                        item.type = 1;
                        item.object = merchantCouponFilterInfos.get(i);
                        if (merchantCouponFilterInfos.get(i).isChoose == true) {
                            item.checked = true;
                        } else {
                            item.checked = false;
                        }
                        m_listItems.add(item);
                    }

                    discountMoney = firstDiscount;
                } else {
                    if (rule != null) {// 折扣存在
                        PullListItem item = new PullListItem();
                        item.type = 0;
                        item.object = rule;
                        if (rule.getTypeDes().equals("full")) {
                            if (rule.getIsSelectedRate()) {
                                item.checked = true;
                            } else {
                                item.checked = false;
                            }
                        } else {
                            item.checked = true;
                        }
                        m_listItems.add(item);
                        Log.e(tag, "红包小于折扣rule.getFirstTimeDiscount()>>" + rule.getFirstTimeDiscount());
                        merchantCouponMonye = 0;
                        merchantCouponCode = "";
                    }
                    for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
                        PullListItem item = new PullListItem();
                        item.type = 1;
                        item.object = merchantCouponFilterInfos.get(i);
                        item.checked = false;
                        m_listItems.add(item);
                    }
                }
                // The member picked the rule row: the discount is forced back on and the coupon
                // amount cleared, while the loop below unchecks every coupon row because it starts
                // at index 1.
                if (position == 0) {
                    m_listItems.get(0).checked = true;
                    ((MerchantNewDiscountRule) m_listItems.get(0).object).setSelectedRate(true);
                    discountMoney = fullMoney + discount + firstDiscount;
                    merchantCouponMonye = 0;
                    merchantCouponCode = "";
                }
                // Row i in m_listItems matches coupon i − 1 after the rule row, and choosing any
                // coupon switches the discount off, since the two cannot be combined here; the
                // first-order discount still applies.
                if (position != -1) {
                    for (int i = 1; i < m_listItems.size(); i++) {
                        if (position == i) {

                            m_listItems.get(i).checked = true;
                            merchantCouponMonye = ((MerchantCouponInfo) m_listItems.get(i).object).mAmount;
                            merchantCouponCode = ((MerchantCouponInfo) m_listItems.get(i).object).mMemberCouponCode;

                        } else {
                            m_listItems.get(i).checked = false;
                        }
                    }
                    if (position != 0) {
                        m_listItems.get(0).checked = false;
                        ((MerchantNewDiscountRule) m_listItems.get(0).object).setSelectedRate(false);
                        discountMoney = firstDiscount;
                    }
                }
                Log.e(tag, "优惠和红包不可同时使用merchantCouponMonye>>>>" + merchantCouponMonye + "<<discountMoney>>" + discountMoney + "<<baseTotalPrice>>" + baseTotalPrice);

                // Returns whichever reduction is larger; on a tie the discount amount is returned.
                return (merchantCouponMonye + firstDiscount) > discountMoney ? (merchantCouponMonye + firstDiscount) : discountMoney;
            }

        }
        return discountMoney;
    }

    /**
     * Rebuilds the working coupon list from a fresh copy of the originals. A coupon is usable when
     * its minimum is within price and it has no product code or matches this product; on direct
     * pay, coupons with a product name are excluded. The largest usable amount is picked, and with
     * no usable coupon it returns 0 and leaves merchantCouponCode unchanged.
     */
    public double merchantCouponFilter(double price, int position) {//红包过滤选出金额最大值

        merchantCouponFilterInfos = new ArrayList<>();
        merchantCouponFilterInfos.clear();
        merchantCouponInfos = (ArrayList<MerchantCouponInfo>) deepClone(merchantCouponoldInfos);

        for (int i = 0; i < merchantCouponInfos.size(); i++) {
            MerchantCouponInfo info = merchantCouponInfos.get(i);
            if (info.minLimit <= price) {
                info.isCanUse = true;
                if (!StringUtil.isEmpty(info.productCode)) {
                    if (mOrderData.mProductCode.equals(info.productCode)) {
                        info.isCanUse = true;
                    } else {
                        info.isCanUse = false;
                    }
                }
                Log.e(tag, "红包可以使用");

            } else {
                info.isCanUse = false;
            }
            if (isDirectPay) {
                if (!StringUtil.isEmpty(info.productName)) {
                    info.isCanUse = false;
                }
            }


            merchantCouponFilterInfos.add(info);
        }

        double money = 0;
        for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
            if (merchantCouponFilterInfos.get(i).isCanUse && money < merchantCouponFilterInfos.get(i).mAmount) {
                money = merchantCouponFilterInfos.get(i).mAmount;
            }
        }
        Log.e(tag, "money>>>" + money);
        // Among equal amounts the first one in list order becomes the default choice.
        for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
            if (merchantCouponFilterInfos.get(i).isCanUse && money == merchantCouponFilterInfos.get(i).mAmount) {
                merchantCouponCode = merchantCouponFilterInfos.get(i).mMemberCouponCode;
                Log.e(tag, "merchantCouponCode_>>>>" + merchantCouponCode);
                merchantCouponFilterInfos.get(i).isChoose = true;
                break;
            }
        }
        // Reorders the list as chosen coupon, other usable ones, then unusable ones, which is the
        // order the picker rows appear in.
        ArrayList<MerchantCouponInfo> merchantCoupons = new ArrayList<>();
        merchantCoupons.clear();
        for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
            if (merchantCouponFilterInfos.get(i).isChoose) {
                merchantCoupons.add(merchantCouponFilterInfos.get(i));
                break;
            }
        }
        for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
            if (!merchantCouponFilterInfos.get(i).isChoose && merchantCouponFilterInfos.get(i).isCanUse) {
                merchantCoupons.add(merchantCouponFilterInfos.get(i));
            }
        }
        for (int i = 0; i < merchantCouponFilterInfos.size(); i++) {
            if (!merchantCouponFilterInfos.get(i).isCanUse) {
                merchantCoupons.add(merchantCouponFilterInfos.get(i));
            }
        }

        // position counts the rule row, so position − 1 indexes the reordered list: position 2
        // selects the second coupon there and its amount replaces the automatic maximum.
        if (position != -1) {
            for (int j = 0; j < merchantCoupons.size(); j++) {
                if (position - 1 == j) {
                    merchantCoupons.get(j).isChoose = true;
                    merchantCouponCode = merchantCoupons.get(j).mMemberCouponCode;
                    money = merchantCoupons.get(j).mAmount;
                } else {
                    merchantCoupons.get(j).isChoose = false;
                }
            }

            for (int i = 0; i < merchantCoupons.size(); i++) {
                if (merchantCoupons.get(i).isChoose) {
                    Log.e(tag, "merchantCoupons>>>" + merchantCoupons.get(i).mAmount);
                }
            }
        }
        merchantCouponFilterInfos = merchantCoupons;

        return money;

    }

    /**
     * Builds m_listItemsPlat from an automatic choice over the platform coupons, then applies an
     * explicit pick. There is no rule row, so position is a direct index into the list. Wholesale
     * orders that are not direct-pay return 0 without touching the list, platMoney or
     * platCouponCode.
     */
    public double checkPlatCoupon(double mTotalprice, int position) {
        if (!isDirectPay && InitData.getIsWholesalePrice()) {
            return 0;
        } else {
            m_listItemsPlat.clear();
            platMoney = choosePlatCoupon(mTotalprice);
            for (int i = 0; i < platCouponFilterInfos.size(); i++) {// 集合放到链表里面
                PullListItem item = new PullListItem();
                item.type = 1;
                item.object = platCouponFilterInfos.get(i);
                if (platCouponFilterInfos.get(i).isChoose == true) {
                    item.checked = true;
                } else {
                    item.checked = false;
                }
                m_listItemsPlat.add(item);
            }
            if (position != -1) {
                for (int i = 0; i < m_listItemsPlat.size(); i++) {
                    if (position == i) {
                        platCouponFilterInfos.get(i).isChoose = true;
                        m_listItemsPlat.get(i).checked = true;
                        platCouponCode = platCouponFilterInfos.get(i).mMemberCouponCode;
                        platMoney = platCouponFilterInfos.get(i).mAmount;
                        Log.e(tag, "点击选取的的平台红包position>>>" + position + "<<platMoney>>" + platMoney + "platCouponCode" + platCouponCode);
                    } else {
                        platCouponFilterInfos.get(i).isChoose = false;
                        m_listItemsPlat.get(i).checked = false;
                    }
                }

            }
            return platMoney;
        }

    }

    /**
     * Same filtering and ordering as merchantCouponFilter but for platform coupons, whose product
     * code may list several products separated by ",": a coupon is usable when its minimum is
     * within price and it has no product code or lists this product; on direct pay, coupons with
     * a product name are excluded. Returns the largest usable amount, or 0 when none qualifies.
     */
    public double choosePlatCoupon(double price) {
        Log.e(tag,"choosePlatCoupon>>>>>>>>>>>>>>>>>>>>>");
        platCouponFilterInfos = new ArrayList<>();

        platCouponInfos = (ArrayList<PlatCouponInfo>) deepClone(platCouponOldInfos);
        for (int i = 0; i < platCouponInfos.size(); i++) {
            PlatCouponInfo info = platCouponInfos.get(i);
            if (info.minLimit <= price) {
                info.isCanUse = true;

                if (!StringUtil.isEmpty(info.productCode)) {
                    if (!StringUtil.isEmpty(info.productCode)) {
                        if (("," + info.productCode + ",").contains("," + mOrderData.mProductCode + ",")) {
                            info.isCanUse = true;
                        } else {
                            info.isCanUse = false;
                        }
                    }
                }
            } else {
                info.isCanUse = false;
            }

            if (isDirectPay && !StringUtil.isEmpty(info.productName)) {
                info.isCanUse = false;
            }
            platCouponFilterInfos.add(info);

        }

        double money = 0;
        for (int i = 0; i < platCouponFilterInfos.size(); i++) {
            if (platCouponFilterInfos.get(i).isCanUse && money < platCouponFilterInfos.get(i).mAmount) {
                money = platCouponFilterInfos.get(i).mAmount;
            }
        }

        Log.e(tag, "platmoney>>>" + money);
        for (int i = 0; i < platCouponFilterInfos.size(); i++) {
            if (platCouponFilterInfos.get(i).isCanUse && money == platCouponFilterInfos.get(i).mAmount) {
                platCouponCode = platCouponFilterInfos.get(i).mMemberCouponCode;
                Log.e(tag, "platCouponCode>>>>" + platCouponCode);
                platCouponFilterInfos.get(i).isChoose = true;
                break;
            }
        }
        // Chosen coupon first, then other usable ones, then unusable ones; checkPlatCoupon turns
        // this order into picker rows.
        ArrayList<PlatCouponInfo> platCoupons = new ArrayList<>();
        platCoupons.clear();

        for (int i = 0; i < platCouponFilterInfos.size(); i++) {// 集合放到链表里面
            if (platCouponFilterInfos.get(i).isChoose) {
                platCoupons.add(platCouponFilterInfos.get(i));
                break;
            }

        }
        for (int i = 0; i < platCouponFilterInfos.size(); i++) {// 集合放到链表里面
            if (!platCouponFilterInfos.get(i).isChoose && platCouponFilterInfos.get(i).isCanUse) {
                platCoupons.add(platCouponFilterInfos.get(i));
            }
        }
        for (int i = 0; i < platCouponFilterInfos.size(); i++) {// 集合放到链表里面
            if (!platCouponFilterInfos.get(i).isCanUse) {
                platCoupons.add(platCouponFilterInfos.get(i));
            }
        }
        platCouponFilterInfos = platCoupons;

        return money;
    }

    /**
     * Copies an object graph by serializing to bytes and reading it back, so every object in it
     * must be Serializable. Returns null for a null source or when either stream step throws;
     * callers cast the result to the list type they passed in.
     */
    public Object deepClone(Object src) {
        Object copy = null;
        if (src != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(src);
                oos.close();

                // 将流序列化成对象
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                ObjectInputStream ois = new ObjectInputStream(bais);
                copy = ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        return copy;
    }

}
