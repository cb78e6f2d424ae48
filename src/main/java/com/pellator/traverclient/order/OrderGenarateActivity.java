/*
 * Collects order data from the launching Intent, sends it as a payment request through the base
 * activity, and opens a pay-done screen with the result. initialize runs parseBaseInfo and
 * parseExtras, which fill the fields; getParam, onPayDone and getRoute read those fields later.
 * There are two paths. When the "ParamJson" extra parses, that JSON object supplies the merchant,
 * product and client-order codes, and getParam reuses it as the request body. Otherwise each value
 * comes from its own extra, and getParam builds a new JSONObject from the fields.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGenarateActivity extends OrderGenarateBaseActivity {

    private static final String tag = "OrderGenarateActivity";
    /**
     * Parsed from the "ParamJson" extra. A non-null value picks the JSON path in both parseExtras
     * and getParam, and getParam adds keys to this same object rather than to a copy.
     */
    private JSONObject mParamJson;
    private String m_strCommand;
    protected String productName;
    protected String mMerchantName;
    protected String totalAmount;
    protected String needPay;
    private String merchantcode, productCode;
    private String mPhoneNumber;
    protected String mMemberCode;
    /**
     * These defaults last only on the JSON path. The extras path replaces them with getString
     * results, which are null when the key is missing.
     */
    private String liveTime = "", outTime = "", remark = "", contact = "", contactphone = "";
    private String couponamount, discountCode, firstDiscount, rateDiscount, discountAmout;
    private ArrayList<String> couponCodes, couponAmounts;
    private boolean mIsTickets;
    private boolean mIsRealName;
    private int mRealNameRule;
    private List<String> mIdCodes, mIdNames;
    /**
     * Client order timestamp in "yyyyMMddHHmmss" form. getParam fills it with the current time
     * when it is empty and keeps it in this field, so a later request and onPayDone use the same
     * value.
     */
    private String clientOrder = null;
    /**
     * Bundle.getInt returns 0 for a missing key, so on the extras path this default of 1 is
     * replaced by 0 unless "copys" was passed.
     */
    private int copys = 1;
    /**
     * -1 marks "not given". getParam sends productCount only when the value is exactly 0.
     */
    private int mProductCount = -1;
    private String price;
    private boolean mIsRenewal = false;
    private String mSourceOrderCode;
    private double days;
    private String nodiscountamount = "";
    /**
     * The extra keys written here must match the keys that parseBaseInfo and parseExtras read.
     * paramJson is passed as a string and parsed into mParamJson during initialize.
     */
    public static Intent getStartIntent(Activity act, String cmd, String paramJson, String merchantName, String name) {
        Intent i = new Intent(act, OrderGenarateActivity.class);
        i.putExtra("m_strCommand", cmd);
        i.putExtra("ParamJson", paramJson);
        i.putExtra("MerchantName", merchantName);
        i.putExtra("productName", name);
        return i;
    }

    /**
     * Same as getStartIntent, but also passes "type" and "address". getParam turns these into
     * dtype 602 with shopCode, or dtype 603 with addressCode.
     */
    public static Intent getStartIntentSend(Activity act, String cmd, String paramJson, String merchantName, String name,String type,String address) {
        Intent i = new Intent(act, OrderGenarateActivity.class);
        i.putExtra("m_strCommand", cmd);
        i.putExtra("ParamJson", paramJson);
        i.putExtra("MerchantName", merchantName);
        i.putExtra("productName", name);
        i.putExtra("address", address);
        i.putExtra("type", type);
        return i;
    }
    @Override
    public void initialize() {
        // The base setup runs before any extras are read.
        super.initialize();
        Intent intent = getIntent();
        Bundle exts = intent.getExtras();
        parseExtras(exts);
        // parseBaseInfo has already raised needPay to at least "0.01". 0.01 is also the fallback
        // passed to the conversion.
        mNeedPay = Utility.convertDouble(needPay, 0.01);
        Log.e(tag,"productName>>>"+productName);
        showOrderInfo(productName, totalAmount, needPay);
        loadVehicleAmount();

    }

    /**
     * Returns false only when the bundle is null, and in that case no field is set. parseBaseInfo
     * runs first because the branch below depends on mParamJson.
     */
    protected boolean parseExtras(Bundle intent) {
        if (intent != null) {
            parseBaseInfo(intent);
            m_strCommand = intent.getString("m_strCommand");
            mMerchantName = intent.getString("MerchantName");
            type=intent.getString("type");
            // A missing type becomes "" so that the type.equals calls in getParam never run on
            // null.
            if (type==null){
                type="";
            }

            address = intent.getString("address");
            Log.e(tag,"type>>"+type+"address>>"+address);
            // The JSON path reads only the codes and checkprev. Amounts, coupons, tickets and
            // contacts stay in the request JSON and are never copied into fields.
            if (mParamJson != null) {
                merchantcode = mParamJson.optString("merchantcode");
                productCode = mParamJson.optString("productcode");
                clientOrder = mParamJson.optString("clientorder");
                // has() is checked first so that mCheckPrev keeps its base value when the key is
                // absent, instead of optInt's 0.
                if (mParamJson.has("checkprev")){
                    mCheckPrev = mParamJson.optInt("checkprev");
                }
            } else {
                merchantcode = intent.getString("merchantcode");
                productCode = intent.getString("productCode");
                clientOrder = intent.getString("clientOrderCode");
                nodiscountamount = intent.getString("nodiscountamount");

                liveTime = intent.getString("begintime");
                outTime = intent.getString("endtime");
                contact = intent.getString("contact");
                contactphone = intent.getString("contactphone");
                price = Utility.convertString(intent.get("productPrice"));
                copys = intent.getInt("copys");
                mProductCount = intent.getInt("productCount", -1);
                days = Utility.convertDouble(intent.get("days"));

                remark = intent.getString("remark");
                couponamount = intent.getString("couponamount");
                int couponCount = intent.getInt("couponcount");
                // The coupon lists are read only when couponcount is positive. Otherwise they stay
                // null, and getParam then sends couponcount 0 and no coupon entries.
                if (couponCount > 0) {
                    couponCodes = intent.getStringArrayList("couponcodes");
                    couponAmounts = intent.getStringArrayList("couponamounts");
                }

                discountCode = intent.getString("discountcode");
                // The first-time and rate discounts are read only when a discount code is present,
                // which matches the condition getParam uses to send them.
                if (!StringUtil.isEmpty(discountCode)) {
                    firstDiscount = intent.getString("firsttimediscount");
                    rateDiscount = intent.getString("ratediscount");
                }
                discountAmout = intent.getString("discountamount");

                mIsTickets = intent.getBoolean("istickets");
                // ID lists are read only for tickets that need real names. getParam indexes into
                // them up to copys entries, or one entry when realnamerule is 1.
                if (mIsTickets) {
                    mIsRealName = intent.getBoolean("isrealname");
                    if (mIsRealName) {
                        mRealNameRule = intent.getInt("realnamerule");
                        mIdCodes = intent.getStringArrayList("idCodes");
                        mIdNames = intent.getStringArrayList("idNames");
                    }
                }

                String checkPrev = intent.getString("checkPrev");
                if (checkPrev != null && checkPrev.equals("no")) {
                    mCheckPrev = 0; // 0 表示不验证价格
                }

                // The source order code is read only for renewals, and getParam sends it under the
                // same condition.
                mIsRenewal = intent.getBoolean("isrenewal");
                if (mIsRenewal) {
                    mSourceOrderCode = intent.getString("SourceOrderCode");
                }
            }

            return true;
        }
        return false;
    }

    /**
     * When the JSON cannot be parsed, the error goes to debug, mParamJson stays unset, and the
     * extras path is used instead.
     */
    protected void parseBaseInfo(Bundle exts) {
        if (exts.containsKey("ParamJson")) {
            try {
                mParamJson = new JSONObject(exts.getString("ParamJson"));
            } catch (JSONException ex) {
                debug(ex.getMessage());
            }
        }

        productName = exts.getString("productName");
        if (mParamJson != null) {
            totalAmount = mParamJson.optString("totalamount");
            needPay = mParamJson.optString("needpay");
        } else {
            totalAmount = exts.getString("totalamount");
            needPay = exts.getString("needpay");
        }
        // Any amount that converts below 0.01 is replaced, so a needpay of "0" is shown and sent
        // as "0.01".
        if (Utility.convertDouble(needPay) < 0.01) {
            needPay = "0.01";
        }
    }

    @Override
    protected void onPayDone(String result) {

        Intent i = new Intent(this, PayDoneActivity.class);
        // Keeps only the text before the first "-", so an order code "A12-3" is passed on as
        // "A12".
        i.putExtra("OrderCode", mOrderCode.split("-")[0]);
        i.putExtra("PhoneNumber", mPhoneNumber);
        i.putExtra("merchantcode", merchantcode);
        i.putExtra("MerchantName", mMerchantName);
        i.putExtra("BaseTotalAmount", totalAmount);
        i.putExtra("PayAmount", needPay);
        // Turns the 14-digit clientOrder timestamp into "yyyy-MM-dd HH:mm" for display.
        i.putExtra("OrderTime",
                TimeUtils.getNewFormatDate(clientOrder, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        i.putExtra("productname",productName);
        // A payment with no product code is marked as a direct pay.
        i.putExtra("DirectPay", StringUtil.isEmpty(productCode));
        i.putExtra("hideSeeOrdersButton", getIntent().getBooleanExtra("hideSeeOrdersButton", false));
        i.putExtra("merchantCode",merchantcode);
        i.putExtra("productCode",productCode);

        Log.e(tag,"products>>>"+productName);
        Log.e(tag,"mMerchantName>>>"+mMerchantName);
        startActivity(i);

        // The pay-done screen is started before the base handling runs.
        super.onPayDone(result);
    }

    @Override
    protected String getUrl() {
        return ConstantPool.getUrlCgi();
    }

    @Override
    protected String getParam(String strPwd) {
        // Member info is fetched again on each call. mPhoneNumber is set only here, so onPayDone
        // has a phone number only after getParam has run.
        MemberInfo info = InitData.getMemberInfo(this);
        mMemberCode = info.getMemberCode();
        mPhoneNumber = info.getPhone();

        JSONObject json;
        if (mParamJson != null) {
            // The parsed extra object is modified and sent as is, so the keys added here and below
            // stay on it across calls.
            json = mParamJson;
            try {
                Log.e(tag,"shopCode>>"+address);
                // type "602" adds shopCode and type "603" adds addressCode, each with its dtype
                // number. Any other type, including "", adds neither.
                if (type.equals("602")){
                    Log.e(tag,"dtype>>602");
                    json.put("shopCode",address);
                    json.put("dtype",602);
                }else if (type.equals("603")){
                    Log.e(tag,"dtype>>603");
                    json.put("dtype",603);
                    json.put("addressCode",address);
                }
            } catch (JSONException ex) {
                Log.e(tag,"JSONException "+ex.getMessage());
            }
        } else {
            json = new JSONObject();
            try {
                json.put("membercode", mMemberCode);
                json.put("phonenumber", mPhoneNumber);
                json.put("payPassword", strPwd);
                String strLat = "", strLng = "";
                BDLocation baiduLocation = JJHUtil.getLocation();
                if (baiduLocation != null) {
                    double dLng = baiduLocation.getLongitude();
                    double dLat = baiduLocation.getLatitude();
                    // Coordinates are sent only when either one is above 0.001. A fix at about
                    // (0,0) is sent as empty lat and lng strings.
                    if (dLng > 0.001 || dLat > 0.001) {
                        strLng = "" + dLng;
                        strLat = "" + dLat;
                    }
                }
                Log.e(tag,"shopCode>>"+address);
                if (type.equals("602")){
                    Log.e(tag,"dtype>>602");
                    json.put("shopCode",address);
                    json.put("dtype",602);
                }else if (type.equals("603")){
                    Log.e(tag,"dtype>>603");
                    json.put("dtype",603);
                    json.put("addressCode",address);
                }
                json.put("lat", strLat);
                json.put("lng", strLng);
                json.put("productcode", productCode);
                // nodiscountamount defaults to "", but a missing extra sets it to null, and then
                // the key is left out.
                if (nodiscountamount != null){
                    json.put("nodiscountamount",nodiscountamount);
                }
                json.put("copys", copys);
                // Only an explicit 0 is sent. Both the -1 default and positive counts leave the
                // key out.
                if (mProductCount == 0) {
                    json.put("productCount", mProductCount);
                }

                if (days > 0) {
                    json.put("days", days);
                }
                if (!StringUtil.isEmpty(liveTime)) {
                    json.put("begintime", liveTime);
                    json.put("endtime", outTime);
                }
                if (!StringUtil.isEmpty(contact)) {
                    json.put("contact", contact);
                }
                if (!StringUtil.isEmpty(contactphone)) {
                    json.put("contactphone", contactphone);
                }
                if (!StringUtil.isEmpty(remark)) {
                    json.put("remark", remark);
                }
                json.put("needpay", needPay);
                json.put("totalamount", totalAmount);
                json.put("price", price);
                json.put("merchantcode", merchantcode);

                json.put("totalcouponamount", StringUtil.isEmpty(couponamount) ? "0" : couponamount);
                int count = 0;
                if (couponCodes != null) {
                    count = couponCodes.size();
                }
                json.put("couponcount", count);
                // Key suffixes are 1-based: with two codes the keys are coupon_code_1,
                // coupon_ammount_1, coupon_code_2 and coupon_ammount_2. couponAmounts must hold at
                // least as many entries as couponCodes.
                for (int i = 1; i <= count; i++) {
                    json.put("coupon_code_" + i, couponCodes.get(i - 1));
                    json.put("coupon_ammount_" + i, couponAmounts.get(i - 1));
                }

                if (!StringUtil.isEmpty(discountCode)) {
                    json.put("discountcode", discountCode);
                    json.put("firstdiscount", firstDiscount);
                    json.put("ratediscount", rateDiscount);
                }
                json.put("discountamount", discountAmout);

                if (mIsTickets) {
                    // The single usage date is sent as both the first and the last day of use.
                    String dateString = getIntent().getStringExtra("usageDate");
                    json.put("usebeginday", dateString + "");
                    json.put("useendday", dateString + "");
                    if (mIsRealName) {
                        json.put("isrealname", "1");
                        // Rule 1 needs one ID for the whole order. Any other rule needs one ID per
                        // copy, so copys 3 sends id_num_1 through id_num_3, and both lists must
                        // hold that many entries.
                        int realNameCount = mRealNameRule == 1 ? 1 : copys;
                        json.put("idcount", realNameCount + "");
                        for (int i = 0; i < realNameCount; i++) {
                            json.put("id_num_" + (i + 1), mIdCodes.get(i));
                            json.put("id_name_" + (i + 1), mIdNames.get(i));
                        }
                    } else {
                        json.put("isrealname", "0");
                    }
                }

                if (mIsRenewal) {
                    json.put("isrenewal", "1");
                    json.put("sourceordercode", mSourceOrderCode);
                }

                // Optional address, wholesale and daily discount values are copied straight from
                // the launch extras.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.getString("getproductaddress") != null){
                        json.put("getproductaddress", extras.getString("getproductaddress"));
                    }
                    if (extras.getString("backproductaddress") != null){
                        json.put("backproductaddress", extras.getString("backproductaddress"));
                    }
                    json.put("isWholesalePrice", extras.getString("isWholesalePrice"));
                    if(extras.containsKey("dailyDiscountCode")) {
                        json.put("dailyDiscountCode", extras.getString("dailyDiscountCode"));
                    }
                    if(extras.containsKey("dailyDiscountAmount")) {
                        json.put("dailyDiscountAmount", Utility.convertString(extras.get("dailyDiscountAmount"),"0"));
                    }
                }
            } catch (JSONException ex) {
                debug(ex.getMessage());
            }
        }

        try {
            // Both paths share this block. A client order is generated here only when neither the
            // JSON nor the extras supplied one.
            if (StringUtil.isEmpty(clientOrder)) {
                clientOrder = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
            }
            json.put("clientorder", clientOrder);
            // The same pay mode from the base class is sent under two keys.
            json.put("paymode", mPayMode);
            json.put("payType", mPayMode);
            json.put("checkprev", mCheckPrev);
            // Written last, so on the JSON path it also replaces any payPassword already in the
            // passed object.
            json.put("payPassword", strPwd);
        } catch (JSONException ex) {
            debug(ex.getMessage());
        }
        return json.toString();
    }

    @Override
    protected String getRoute() {
        // The route is the command passed as "m_strCommand" in the launch Intent.
        return m_strCommand;
    }
}
