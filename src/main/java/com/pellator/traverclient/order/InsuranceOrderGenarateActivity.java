/*
 * Shows and pays for an insurance order whose command route, JSON parameters and display texts
 * arrive as Intent extras. initialize runs parseExtras, which first calls parseBaseInfo to parse
 * ParamJson and the amounts, then shows the order info and loads the account balance. For payment,
 * the base flow uses getRoute (the passed command), getParam (a JSON body with member, order,
 * days, amounts, pay type and password) and getUrl (the CGI URL). onPayDone opens PayDoneActivity
 * with a summary of the order before deferring to the base handling. parseExtras reads a few
 * fields from mParamJson when it exists and otherwise reads many separate extras.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName：InsuranceOrderGenarateActivity，保险订单生成页面。
 */
public class InsuranceOrderGenarateActivity extends OrderGenarateBaseActivity {

    protected String mMemberCode;
    protected String mMerchantName;
    private String orderCode;
    private String m_strCommand;
    protected String totalAmount;
    protected String needPay;
    protected String productName;
    /**
     * These start as "" rather than null, but the extras branch of parseExtras overwrites them,
     * with null when a key is absent.
     */
    private String nodiscountamount = "";
    private String merchantcode;
    private String productCode;
    private String liveTime = "";
    private String outTime = "";
    private String remark = "";
    private String contact = "";
    private String contactphone = "";
    private String discountCode;
    private String price;
    private String couponamount;
    private double days;
    private String firstDiscount;
    private String rateDiscount;
    /**
     * copys starts at 1, but the extras branch sets it from getInt, which gives 0 when "copys" is
     * missing.
     */
    private int copys = 1, day;
    private ArrayList<String> couponCodes, couponAmounts;
    private String discountAmout;
    private boolean mIsRealName;
    private boolean mIsTickets;
    private boolean mIsRenewal = false;
    private int mRealNameRule;
    private List<String> mIdCodes, mIdNames;
    private String mSourceOrderCode;
    /**
     * -1 marks that no product count was given; the getInt default keeps that value when the key
     * is absent.
     */
    private int mProductCount = -1;
    private Context context;
    private String mTitle, mMessage, mPicUrl, mLink;
    private double payAmount;
    /**
     * Parsed from the "ParamJson" extra; it stays null when that key is absent or fails to parse,
     * which sends parseExtras to its per-extra branch.
     */
    private JSONObject mParamJson;
    private String mPhoneNumber;

    /**
     * Keys here must match those read in parseExtras and parseBaseInfo; totalamount and needpay
     * are not put separately, so they must come from the param JSON.
     */
    public static Intent getStartIntent(Activity a, String command, String param, String merchantName,
                                        String productName, String orderCode, int day, double payAmount,
                                        String title, String message, String picUrl, String link) {

        Intent i = new Intent(a, InsuranceOrderGenarateActivity.class);
        i.putExtra("m_strCommand", command);
        i.putExtra("MerchantName", merchantName);
        i.putExtra("ParamJson", param);
        i.putExtra("productName", productName);
        i.putExtra("orderCode", orderCode);
        i.putExtra("day", day);
        i.putExtra("payAmount", payAmount);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("picUrl", picUrl);
        i.putExtra("link", link);
        return i;
    }

    @Override
    public void initialize() {
        super.initialize();
        context = this;
        Bundle extras = getIntent().getExtras();

        parseExtras(extras);
        // When extras exist, parseBaseInfo has already raised needPay to at least "0.01" before
        // this conversion.
        mNeedPay = Utility.convertDouble(needPay, 0.01);
        showOrderInfo(productName, totalAmount, needPay);
        loadVehicleAmount();
    }

    @Override
    protected void onPayDone(String password) {

        Intent i = new Intent(this, PayDoneActivity.class);
        // Only the part before the first "-" is shown, e.g. "A12-3" gives "A12"; a code without
        // "-" passes unchanged.
        i.putExtra("OrderCode", mOrderCode.split("-")[0]);
        i.putExtra("PhoneNumber", mPhoneNumber);
        i.putExtra("merchantcode", merchantcode);
        i.putExtra("MerchantName", mMerchantName);
        i.putExtra("BaseTotalAmount", totalAmount);
        i.putExtra("PayAmount", needPay);
        // The current time is read as yyyyMMddHHmmss and reformatted to yyyy-MM-dd HH:mm.
        i.putExtra("OrderTime", TimeUtils.getNewFormatDate(TimeUtils.getCurrentTime("yyyyMMddHHmmss"),
                "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        i.putExtra("productname", productName);
        // DirectPay is true when no product code was found.
        i.putExtra("DirectPay", StringUtil.isEmpty(productCode));
        // Read from this screen's own launching Intent with default false, then forwarded.
        boolean isFreightIns = getIntent().getBooleanExtra("hideSeeOrdersButton", false);
        i.putExtra("hideSeeOrdersButton", isFreightIns);
        i.putExtra("title", mTitle);
        i.putExtra("message", mMessage);
        i.putExtra("picUrl", mPicUrl);
        i.putExtra("link", mLink);
        i.putExtra("merchantCode", merchantcode);
        i.putExtra("productCode", productCode);
        startActivity(i);
        super.onPayDone(password);
    }

    @Override
    protected String getParam(String password) {
        // Member info is read when the request is built, and the phone saved here is the one
        // onPayDone passes on, so getParam must run before onPayDone.
        MemberInfo memberInfo = InitData.getMemberInfo(this);
        mMemberCode = memberInfo.getMemberCode();
        mPhoneNumber = memberInfo.getPhone();

        JSONObject json = new JSONObject();
        try {
            json.put("memberCode", InitData.getMemberCode(context));
            json.put("orderCode", orderCode);
            json.put("days", day + "");
            // The third-party flag is fixed at "2", and both amount fields carry payAmount;
            // numbers are sent as strings through + "".
            json.put("isThirdInsuranceSelected", "2");
            json.put("thirdInsuranceAmount", payAmount + "");
            json.put("payAmount", payAmount + "");
            json.put("payType", mPayMode + "");
            json.put("payPassword", password);

        } catch (JSONException e) {
            debug(e.getMessage());
        }
        return json.toString();
    }

    @Override
    protected String getRoute() {
        return m_strCommand;
    }

    /**
     * Returns false only when extras is null; initialize does not check the result.
     */
    protected boolean parseExtras(Bundle extras) {
        boolean result = false;
        if (null != extras) {
            // Must run first, because it sets mParamJson, which picks the branch below.
            parseBaseInfo(extras);

            m_strCommand = extras.getString("m_strCommand");
            mMerchantName = extras.getString("MerchantName");
            orderCode = extras.getString("orderCode");
            day = extras.getInt("day");
            payAmount = extras.getDouble("payAmount");
            mTitle = extras.getString("title");
            mMessage = extras.getString("message");
            mPicUrl = extras.getString("picUrl");
            mLink = extras.getString("link");

            // The JSON branch reads only merchant code, product code and checkprev; the other
            // fields keep their defaults.
            if (mParamJson != null) {
                merchantcode = mParamJson.optString("merchantcode");
                productCode = mParamJson.optString("productcode");
                // has() keeps the inherited mCheckPrev when the key is missing, because optInt
                // would otherwise give 0.
                if (mParamJson.has("checkprev")) {
                    mCheckPrev = mParamJson.optInt("checkprev");
                }
            } else {
                merchantcode = extras.getString("merchantcode");
                productCode = extras.getString("productCode");
                nodiscountamount = extras.getString("nodiscountamount");

                liveTime = extras.getString("begintime");
                outTime = extras.getString("endtime");

                contact = extras.getString("contact");
                contactphone = extras.getString("contactphone");
                price = Utility.convertString(extras.get("productPrice"));
                copys = extras.getInt("copys");
                mProductCount = extras.getInt("productCount", -1);
                days = Utility.convertDouble(extras.get("days"));
                remark = extras.getString("remark");
                couponamount = extras.getString("couponamount");
                int couponcount = extras.getInt("couponcount");
                // The coupon lists are read only when the count is positive, and stay null
                // otherwise.
                if (couponcount > 0) {
                    couponCodes = extras.getStringArrayList("couponcodes");
                    couponAmounts = extras.getStringArrayList("couponamounts");
                }
                discountCode = extras.getString("discountcode");
                // The discount details are read only when a discount code is present.
                if (!StringUtil.isEmpty(discountCode)) {
                    firstDiscount = extras.getString("firsttimediscount");
                    rateDiscount = extras.getString("ratediscount");
                }
                discountAmout = extras.getString("discountamount");

                mIsTickets = extras.getBoolean("istickets");
                // Real-name rules and ID lists are read only for ticket orders that require real
                // names.
                if (mIsTickets) {
                    mIsRealName = extras.getBoolean("isrealname");
                    if (mIsRealName) {
                        mRealNameRule = extras.getInt("realnamerule");
                        mIdCodes = extras.getStringArrayList("idCodes");
                        mIdNames = extras.getStringArrayList("idNames");
                    }
                }
                // Only the string "no" changes mCheckPrev, setting it to 0; any other value or
                // absence leaves it as it was.
                String checkPrev = extras.getString("checkPrev");
                if (checkPrev != null) {
                    if (checkPrev.equals("no")) {
                        mCheckPrev = 0;
                    }
                }
                mIsRenewal = extras.getBoolean("isrenewal");
                if (mIsRenewal) {
                    mSourceOrderCode = extras.getString("SourceOrderCode");
                }
            }
            result = true;
        }
        return result;
    }

    protected void parseBaseInfo(Bundle extras) {
        // If parsing fails, mParamJson stays null and the amounts are read from separate extras
        // instead.
        if (extras.containsKey("ParamJson")) {
            try {
                mParamJson = new JSONObject(extras.getString("ParamJson"));
            } catch (JSONException e) {
                debug(e.getMessage());
            }
        }
        productName = extras.getString("productName");
        if (mParamJson != null) {
            // optString gives "" for missing keys, so needPay may be empty before the check below.
            totalAmount = mParamJson.optString("totalamount");
            needPay = mParamJson.optString("needpay");
        } else {
            totalAmount = extras.getString("totalamount");
            needPay = extras.getString("needpay");
        }
        // An amount under 0.01, e.g. 0 or 0.005, becomes "0.01", so the payable is never below
        // 0.01.
        if (Utility.convertDouble(needPay) < 0.01) {
            needPay = "0.01";
        }
    }

    @Override
    protected String getUrl() {
        // Insurance orders post to the CGI URL, not the vehicle URL.
        return ConstantPool.getUrlCgi();
    }
}
