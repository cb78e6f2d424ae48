/*
 * Collects an order's details from the launching Intent, builds the JSON request that the
 * inherited payment flow sends to the CGI endpoint, and opens a payment-result screen after a
 * successful payment. Callers build the Intent with one of the two factory methods, and initialize
 * then parses the extras. A ParamJson extra switches the class into a mode that reuses that JSON
 * as the request body instead of assembling one field by field. getParam is the hook the base
 * class calls with the entered password, and it reads the fields set during parsing, so parsing
 * must come first. onPayDone reads the same fields plus the base order code to fill the result
 * screen.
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

public class OrderDirectPayGenarateActivity extends OrderGenarateBaseActivity {
    private static final String tag = "OrderGenarateActivity";

    /**
     * Builds the launch Intent for the plain flow; param is the JSON string that parseBaseInfo
     * turns into the request body, and route becomes the value getRoute returns.
     */
    public static Intent getStartIntent(Activity activity, String route,
                                        String param, String merchantName, String productName) {
        Intent i = new Intent(activity, OrderDirectPayGenarateActivity.class);
        i.putExtra("m_strCommand", route);
        i.putExtra("ParamJson", param);
        i.putExtra("MerchantName", merchantName);
        i.putExtra("productName", productName);
        return i;
    }

    /**
     * Takes the same extras as getStartIntent plus type and address; getParam sends address as
     * shopCode when type is 602 or as addressCode when type is 603, and ignores it for any other
     * type.
     */
    public static Intent getStartIntentSend(Activity activity, String route,
                                            String param, String merchantName, String productName, String types, String address) {
        Intent i = new Intent(activity, OrderDirectPayGenarateActivity.class);
        i.putExtra("m_strCommand", route);
        i.putExtra("ParamJson", param);
        i.putExtra("MerchantName", merchantName);
        i.putExtra("productName", productName);

        i.putExtra("address", address);
        i.putExtra("type", types);
        return i;
    }

    protected String mMerchantName;

    // 必填
    protected String productName;
    protected String totalAmount; // 原始前总金额
    protected String needPay;

    /**
     * Route sent with the request; it comes only from the m_strCommand extra.
     */
    private String m_strCommand;
    /**
     * Non-null only when the ParamJson extra parsed; its presence decides which branch of
     * parseExtras and getParam runs, and getParam edits and returns this same object.
     */
    private JSONObject mParamJson;
    /**
     * Replaced by the extra during parsing, which can leave it null, hence the null check in
     * getParam.
     */
    private String nodiscountamount = "";

    protected String mMemberCode;
    private String mPhoneNumber;

    // 必填
    private int copys = 1;
    /**
     * -1 stands for an absent productCount extra and is the default parseExtras passes to getInt.
     */
    private int mProductCount = -1;
    private String liveTime = "";
    private String outTime = "";
    private String remark = "";
    private double days;

    private String price;
    private String merchantcode;
    private String productCode;

    private String couponamount;
    private ArrayList<String> couponCodes;
    private ArrayList<String> couponAmounts;

    private String discountCode;
    private String firstDiscount;
    private String rateDiscount;
    private String discountAmout;
    private String contact = "";
    private String contactphone = "";
    /**
     * Client-side order number; when parsing leaves it empty, getParam fills it with the current
     * time as yyyyMMddHHmmss and keeps it for later calls and for the order time in onPayDone.
     */
    private String clientOrder = null;

    private boolean mIsTickets;
    private boolean mIsRealName;
    /**
     * A rule of 1 asks for a single ID whatever the copy count; any other value asks for one ID
     * per copy.
     */
    private int mRealNameRule;
    /**
     * Parallel lists read by index, so each needs at least as many entries as IDs requested.
     */
    private List<String> mIdCodes;
    private List<String> mIdNames;

    private boolean mIsRenewal = false;
    private String mSourceOrderCode;

    @Override
    public void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();
        parseExtras(bundle);

        // Converts the string amount into the base class's numeric mNeedPay, passing 0.01 to the
        // converter, the same floor parseBaseInfo applies.
        mNeedPay = Utility.convertDouble(needPay, 0.01);

        showOrderInfo(productName, totalAmount, needPay);

        loadVehicleAmount();
    }

    @Override
    protected String getUrl() {
        return ConstantPool.getUrlCgi();
    }

    @Override
    protected String getRoute() {
        return m_strCommand;
    }

    @Override
    protected String getParam(String pwd) {
        JSONObject jsonObject = null;

        // Member code and phone are refreshed on every call; mPhoneNumber is later reused by
        // onPayDone.
        MemberInfo mi = InitData.getMemberInfo(this);
        mMemberCode = mi.getMemberCode();
        mPhoneNumber = mi.getPhone();

        // Prebuilt-JSON mode: only the delivery keys are added here, while amounts, product and
        // merchant are sent as the caller wrote them.
        if (mParamJson != null) {
            jsonObject = mParamJson;
            try {
                // After parseExtras type is never null, since a missing type becomes an empty
                // string; an empty or unknown type adds no delivery keys.
                if (type.equals("602")) {
                    jsonObject.put("shopCode", address);
                    jsonObject.put("dtype", 602);
                } else if (type.equals("603")) {
                    jsonObject.put("dtype", 603);
                    jsonObject.put("addressCode", address);
                }
            } catch (JSONException e) {
                Log.e(tag, "JSONException " + e.getMessage());
            }
        } else {
            // Field-by-field mode: the body is assembled from what parseExtras stored.
            jsonObject = new JSONObject();
            try {
                jsonObject.put("membercode", mMemberCode);
                jsonObject.put("phonenumber", mPhoneNumber);
                jsonObject.put("payPassword", pwd);

                String strLng = "";
                String strLat = "";
                BDLocation loc = JJHUtil.getLocation();
                if (loc != null) {
                    double dblLng = loc.getLongitude();
                    double dblLat = loc.getLatitude();
                    // Coordinates are sent only if either exceeds 0.001, so a location of 0,0
                    // yields empty lat and lng strings, and so does a point where both values are
                    // negative.
                    if (dblLng > 0.001 || dblLat > 0.001) {
                        strLng = dblLng + "";
                        strLat = dblLat + "";
                    }
                }
                Log.e(tag, "shopCode>>" + address);
                if (type.equals("602")) {
                    Log.e(tag, "dtype>>" + "602");
                    jsonObject.put("shopCode", address);
                    jsonObject.put("dtype", 602);
                } else if (type.equals("603")) {
                    Log.e(tag, "dtype>>" + "603");
                    jsonObject.put("dtype", 603);
                    jsonObject.put("addressCode", address);
                }
                jsonObject.put("lat", strLat);
                jsonObject.put("lng", strLng);

                //以下是可选项

                jsonObject.put("productcode", productCode);

                if (nodiscountamount != null)
                    jsonObject.put("nodiscountamount", nodiscountamount);

                jsonObject.put("copys", copys);

                if (mProductCount == 0)
                    jsonObject.put("productCount", mProductCount);

                if (days > 0)
                    jsonObject.put("days", days);

                // endtime is tied to begintime: it is sent only when a begin time exists, and then
                // even if it is empty.
                if (!StringUtil.isEmpty(liveTime)) {
                    jsonObject.put("begintime", liveTime);
                    jsonObject.put("endtime", outTime);
                }

                if (!StringUtil.isEmpty(contact))
                    jsonObject.put("contact", contact);

                if (!StringUtil.isEmpty(contactphone))
                    jsonObject.put("contactphone", contactphone);

                if (!StringUtil.isEmpty(remark))
                    jsonObject.put("remark", remark);

                jsonObject.put("needpay", needPay);
                jsonObject.put("totalamount", totalAmount);
                jsonObject.put("price", price);

                jsonObject.put("merchantcode", merchantcode);

                // A null or empty coupon total is sent as "0".
                jsonObject.put("totalcouponamount", StringUtil
                        .isEmpty(couponamount) ? "0" : couponamount);

                // couponCodes stays null when the couponcount extra was not positive, giving a
                // count of zero.
                int couponCount = 0;
                if (couponCodes != null)
                    couponCount = couponCodes.size();
                jsonObject.put("couponcount", couponCount);

                // Keys are numbered from 1 while the lists are indexed from 0; with two coupons
                // this writes coupon_code_1 and coupon_ammount_1 from index 0, then coupon_code_2
                // and coupon_ammount_2 from index 1, so couponAmounts must be at least as long as
                // couponCodes.
                for (int i = 1; i <= couponCount; i++) {
                    jsonObject.put("coupon_code_" + i, couponCodes.get(i - 1));
                    jsonObject.put("coupon_ammount_" + i, couponAmounts
                            .get(i - 1));
                }

                // 首次用户折扣信息
                if (!StringUtil.isEmpty(discountCode)) {// 首次用户折扣码
                    jsonObject.put("discountcode", discountCode);
                    jsonObject.put("firstdiscount", firstDiscount);
                    jsonObject.put("ratediscount", rateDiscount);
                }
                // Sent even when there is no first-time discount code.
                jsonObject.put("discountamount", discountAmout);

                if (mIsTickets) {
                    String usageDate = getIntent().getStringExtra("usageDate");
                    jsonObject.put("usebeginday", usageDate + "");
                    jsonObject.put("useendday", usageDate + "");

                    if (mIsRealName) {
                        jsonObject.put("isrealname", "1");

                        // With copys 3 and rule 2 this sends idcount "3" and id_num_1 to id_num_3
                        // with their names; with rule 1 it sends idcount "1" and only the first
                        // ID.
                        int realNameCopys = 1;
                        if (mRealNameRule != 1) {
                            realNameCopys = copys;
                        }
                        jsonObject.put("idcount", realNameCopys + "");

                        for (int i = 0; i < realNameCopys; i++) {
                            jsonObject.put("id_num_" + (i + 1), mIdCodes
                                    .get(i));
                            jsonObject.put("id_name_" + (i + 1), mIdNames
                                    .get(i));
                        }
                    } else {
                        jsonObject.put("isrealname", "0");
                    }
                }

                // 指定其他续租流水号
                if (mIsRenewal) {
                    jsonObject.put("isrenewal", "1");
                    jsonObject.put("sourceordercode", mSourceOrderCode);
                }

                // Optional extras read straight from the Intent rather than from fields.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // 取货地址
                    if (bundle.getString("getproductaddress") != null) {
                        jsonObject.put("getproductaddress", bundle
                                .getString("getproductaddress"));
                    }
                    // 归还地址
                    if (bundle.getString("backproductaddress") != null) {
                        jsonObject.put("backproductaddress", bundle
                                .getString("backproductaddress"));
                    }

                    // Put without a presence check; org.json removes a key when given null, so a
                    // missing extra simply leaves it out.
                    jsonObject.put("isWholesalePrice", bundle.getString("isWholesalePrice"));


                    if (bundle.containsKey("dailyDiscountCode")) {
                        jsonObject.put("dailyDiscountCode", bundle.getString("dailyDiscountCode"));
                    }

                    if (bundle.containsKey("dailyDiscountAmount")) {
                        // Accepts any stored type and converts it to text, with "0" given to the
                        // converter as the fallback.
                        jsonObject.put("dailyDiscountAmount", Utility.convertString(bundle.get("dailyDiscountAmount"), "0"));
                    }
                }
            } catch (JSONException e) {
                debug(e.getMessage());
            }
        }

        // Common tail for both modes; these keys overwrite any same-named keys already in the
        // prebuilt JSON.
        try {
            // In prebuilt mode optString gives an empty string for a missing clientorder, so a
            // timestamp is generated here too.
            if (StringUtil.isEmpty(clientOrder))
                clientOrder = TimeUtils.getCurrentTime("yyyyMMddHHmmss");

            jsonObject.put("clientorder", clientOrder);
            // The base pay mode goes out under both paymode and payType.
            jsonObject.put("paymode", super.mPayMode);
            jsonObject.put("payType", super.mPayMode);
            jsonObject.put("checkprev", super.mCheckPrev);
            // Written again so the prebuilt-JSON mode, which skips the earlier put, also carries
            // the password.
            jsonObject.put("payPassword", pwd);
        } catch (JSONException e) {
            debug(e.getMessage());
        }

        return jsonObject.toString();
    }

    /**
     * Fills the fields from the extras and returns true, or leaves them untouched and returns
     * false when there are no extras; parseBaseInfo runs first because it sets mParamJson, which
     * selects the branch below.
     */
    protected boolean parseExtras(Bundle bundle) {
        boolean boolRet = false;

        if (bundle != null) {
            parseBaseInfo(bundle);

            m_strCommand = bundle.getString("m_strCommand");
            mMerchantName = bundle.getString("MerchantName");

            type = bundle.getString("type");
            if (type == null) {
                type = "";
            }

            address = bundle.getString("address");

            Log.e(tag, "type>>" + type + "address>>" + address);
            // In prebuilt mode only identifiers and checkprev come from the JSON; the remaining
            // fields keep their declared defaults.
            if (mParamJson != null) {
                merchantcode = mParamJson.optString("merchantcode");
                productCode = mParamJson.optString("productcode");
                clientOrder = mParamJson.optString("clientorder");

                // Without the key the base class's mCheckPrev is left unchanged.
                if (mParamJson.has("checkprev"))
                    mCheckPrev = mParamJson.optInt("checkprev");
            } else {
                merchantcode = bundle.getString("merchantcode");
                productCode = bundle.getString("productCode");
                clientOrder = bundle.getString("clientOrderCode");

                nodiscountamount = bundle.getString("nodiscountamount");

                liveTime = bundle.getString("begintime");
                outTime = bundle.getString("endtime");

                contact = bundle.getString("contact");
                contactphone = bundle.getString("contactphone");
                price = Utility.convertString(bundle.get("productPrice"));

                // Bundle.getInt returns 0 for a missing copys extra, replacing the field's default
                // of 1.
                copys = bundle.getInt("copys");
                mProductCount = bundle.getInt("productCount", -1);
                days = Utility.convertDouble(bundle.get("days"));
                remark = bundle.getString("remark");

                couponamount = bundle.getString("couponamount");
                int couponCount = bundle.getInt("couponcount");
                // Coupon lists are read only when the count is positive; otherwise they stay null
                // and getParam sends zero coupons.
                if (couponCount > 0) {
                    couponCodes = bundle.getStringArrayList("couponcodes");
                    couponAmounts = bundle
                            .getStringArrayList("couponamounts");
                }

                // 首次用户折扣信息
                discountCode = bundle.getString("discountcode");
                // The first-time rates are read only alongside a non-empty discount code, matching
                // the check in getParam.
                if (!StringUtil.isEmpty(discountCode)) {
                    firstDiscount = bundle.getString("firsttimediscount");
                    rateDiscount = bundle.getString("ratediscount");
                }

                discountAmout = bundle.getString("discountamount");

                mIsTickets = bundle.getBoolean("istickets");
                if (mIsTickets) {
                    mIsRealName = bundle.getBoolean("isrealname");
                    if (mIsRealName) {
                        mRealNameRule = bundle.getInt("realnamerule");

                        mIdCodes = bundle.getStringArrayList("idCodes");
                        mIdNames = bundle.getStringArrayList("idNames");
                    }
                }

                // Only the exact string "no" turns off the previous-check flag; any other value
                // leaves the base setting.
                String checkPrev = bundle.getString("checkPrev");
                if (checkPrev != null && checkPrev.equals("no"))
                    mCheckPrev = 0;
                mIsRenewal = bundle.getBoolean("isrenewal");
                if (mIsRenewal) {
                    mSourceOrderCode = bundle.getString("SourceOrderCode");
                }
            }

            boolRet = true;
        }
        return boolRet;
    }

    /**
     * Sets mParamJson when a parsable ParamJson extra exists, then takes totalamount and needpay
     * from that JSON or, without it, from the extras.
     */
    protected void parseBaseInfo(Bundle bundle) {
        if (bundle.containsKey("ParamJson")) {
            try {
                // Malformed JSON is only logged, leaving mParamJson unset so the extras path is
                // used.
                mParamJson = new JSONObject(bundle.getString("ParamJson"));
            } catch (JSONException e) {
                debug(e.getMessage());
            }
        }

        productName = bundle.getString("productName");
        if (mParamJson != null) {
            totalAmount = mParamJson.optString("totalamount");
            needPay = mParamJson.optString("needpay");
        } else {
            totalAmount = bundle.getString("totalamount");
            needPay = bundle.getString("needpay");
        }
        // 最低消费0.01
        if(Utility.convertDouble(needPay)<0.01){
            needPay = "0.01";
        }
    }

    @Override
    protected void onPayDone(String pwd) {
        // Opens the result screen with the order summary, then lets the base class finish its own
        // handling.
        Intent intent = new Intent(this, PayDoneActivity.class);
        // Only the part before the first hyphen is passed; A123-2 becomes A123, and a code without
        // a hyphen passes through whole.
        intent.putExtra("OrderCode", mOrderCode.split("-")[0]);
        intent.putExtra("PhoneNumber", mPhoneNumber);
        intent.putExtra("merchantcode", merchantcode);

        intent.putExtra("MerchantName", mMerchantName);
        intent.putExtra("BaseTotalAmount", totalAmount);
        intent.putExtra("PayAmount", needPay);
        // clientOrder is in the yyyyMMddHHmmss form generated in getParam or supplied by the
        // caller, and is reformatted to minutes for display.
        String orderTime = TimeUtils.getNewFormatDate(clientOrder, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
        intent.putExtra("OrderTime", orderTime);
        intent.putExtra("productname", productName);
        // An empty product code marks the payment as direct rather than for a product.
        intent.putExtra("DirectPay", StringUtil.isEmpty(productCode));
        intent.putExtra("hideSeeOrdersButton", getIntent().getBooleanExtra("hideSeeOrdersButton", false));
        // The merchant code goes out under two key spellings, merchantcode and merchantCode.
        intent.putExtra("merchantCode", merchantcode);
        intent.putExtra("productCode", productCode);
        startActivity(intent);
        super.onPayDone(pwd);
    }
}
