/*
 * Shows the extra charges owed after a daily car rental and lets the user pay them, reduced by any
 * chosen vouchers. The order record arrives as the "data" extra and is checked in parseExtras.
 * initialize then fills one row per charge, the return times, the insurance status and the amount
 * due, and finally calls loadData. loadData asks the server for product info only to replace the
 * third-party insurance text that the question-mark dialog shows. Confirming builds an OrderParam
 * from the addition amount minus the voucher total and hands it to OrderGenarateActivity; a
 * successful result closes this screen.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyAdditionalActivity extends OrderBaseActivity implements View.OnClickListener {

    private MyOrderBaseData mData;
    /**
     * Text shown in the third-party insurance dialog; it starts as a fetch-failure message and is
     * replaced only when the loadData response carries a non-empty ThirdInsuranceQuotaDesc.
     */
    private String thirdInsuranceQuotaDesc = "数据获取失败，请咨询商家工作人员";

    /**
     * Builds the launch intent; parseExtras reads the order record back under the "data" key, so
     * the two places must use the same key.
     */
    public static Intent getStartIntent(Activity activity, OrderData orderData, MyOrderBaseData data) {
        Intent intent = new Intent(activity, DailyAdditionalActivity.class);
        intent.putExtra("orderData", orderData);
        intent.putExtra("data", data);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes into the inherited field before super.onCreate is called, instead of
        // being set on the view here.
        mContentLayoutId = R.layout.activity_daily_additional;
        super.onCreate(savedInstanceState);
    }

    /**
     * 解析传过来的参数
     */
    @Override
    protected void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        Serializable serializable = extras.getSerializable("data");
        if (serializable != null || serializable instanceof MyOrderBaseData) {
            mData = (MyOrderBaseData) serializable;
        }

        // The screen cannot work without the rent details and a pending additional amount, so it
        // shows a data error and finishes when the record is absent or shouldPayAddtionalAmount
        // returns false.
        if(mData == null || mData.mDailyRent == null || !mData.mDailyRent.shouldPayAddtionalAmount()) {
            showToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.additional_amount_3));
        showQRCodeButton(false);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.layout_question_mark).setOnClickListener(this);

        // The three arrays are parallel: position i of each describes the same charge row, so
        // entries must be added or reordered in all three together. Index 0 is the overtime row,
        // whose label gets special text below.
        int layoutIDs[] = {
                R.id.layout_overtime_amount,
                R.id.layout_send_car_amount,
                R.id.layout_back_car_amount,
                R.id.layout_mile_amount,
                R.id.layout_loss_working_amount,
                R.id.layout_car_damage_amount,
                R.id.layout_petrol_amount,
                R.id.layout_other_amount
        };
        int keyStringIDs[] = {
                R.string.overtime_amount,
                R.string.send_car_amount,
                R.string.back_car_amount,
                R.string.mile_amount,
                R.string.loss_working_amount,
                R.string.car_damage_amount,
                R.string.petrol_amount,
                R.string.other_amount
        };
        double values[] = {
                mData.mDailyRent.DailyTimeoutAmount,
                mData.mDailyRent.DailyGetCarAmount,
                mData.mDailyRent.DailyBackCarAmount,
                mData.mDailyRent.DailyMileAmount,
                mData.mDailyRent.DailyLossWorkingTimeAmount,
                mData.mDailyRent.DailyCarDamageAmount,
                mData.mDailyRent.DailyPetrolAmount,
                mData.mDailyRent.DailyOtherAmount
        };

        for (int index = 0; index < layoutIDs.length; index++) {
            View view = findViewById(layoutIDs[index]);
            TextView textView = (TextView) view.findViewById(R.id.txt_key);
            if(index == 0) {
                // 超时费用时，需要对内容进行设置
                String keyName = getString(R.string.overtime_amount_formula);
                // The label comes from a format string with DailyTimeoutPrice (formatted with 0 as
                // the second argument) as argument {0} and Timeout as argument {1}.
                keyName = MessageFormat.format(keyName,
                        getSimpleDoubleString(mData.mDailyRent.DailyTimeoutPrice, 0),
                        mData.mDailyRent.Timeout);
                SpannableString spannableString = new SpannableString(keyName);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
                // Characters from index 3 to the end are drawn at 80% size while the first three
                // keep the normal size; a formatted string shorter than three characters would
                // make setSpan throw.
                spannableString.setSpan(sizeSpan, 3,
                        keyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            } else {
                // 其它费用直接设置
                textView.setText(keyStringIDs[index]);
            }

            String s;
            // When prices are to be hidden, every row shows the block_price text instead of its
            // amount.
            if(mShouldBlockPrice) {
                s = getString(R.string.block_price);
            } else {
                s = getSimpleDoubleString(values[index], 0);
            }
            ((TextView)view.findViewById(R.id.txt_amount)).setText(s);
        }

        ((TextView)findViewById(R.id.txt_reservation_return_car_time)).setText(mData.mEndTime);
        ((TextView)findViewById(R.id.txt_actual_return_car_time)).setText(mData.mDailyRent.BackCarTime);

        // 代金券
        View view = findViewById(R.id.layout_voucher);
        // Tapping the voucher row opens discount and coupon selection through onClick.
        view.setOnClickListener(this);
        mTxtVoucherTotal = (TextView) view.findViewById(R.id.txt_voucher_amount);

        // 第三方保险 商业险
        int statusStringID;
        // Only the selected flag from the order record decides bought versus not purchased;
        // nothing is fetched for this.
        if (mData.mIsThirdInsuranceSelected) {
            statusStringID = R.string.bought;
        } else {
            statusStringID = R.string.not_purchased;
        }
        ((TextView) findViewById(R.id.txt_third_insurance_status)).setText(statusStringID);

        // 其它费用 描述
        boolean isDesc = mData.mDailyRent.DailyOtherAmount > 0;
        TextView textView = (TextView) findViewById(R.id.txt_other_amount_desc);
        if (isDesc) {
            textView.setText(mData.mDailyRent.DailyOtherDesc);
        } else {
            ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
        }

        // 待支付
        View needPayView = findViewById(R.id.layout_need_pay);
        needPayView.setOnClickListener(this);
        mTxtNeedPay = (TextView) needPayView.findViewById(R.id.txt_need_pay_amount);
        // Shows the amount due right away; getNeedPay subtracts whatever voucher total is held at
        // this moment.
        setNeedPay(getNeedPay());

        // loadData runs last; its callback only updates thirdInsuranceQuotaDesc, so the dialog
        // shows the default text until a response arrives.
        loadData();

    }

    @Override
    public void getDiscountRuleAndCouponInfo(DiscoutCouponRule data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_question_mark:
                // The dialog reads thirdInsuranceQuotaDesc when tapped, so it reflects the server
                // text only if loadData has already answered.
                MessageDialog messageDialog = MessageDialog.buildApple(this,
                        getString(R.string.third_insurance), thirdInsuranceQuotaDesc, getString(R.string.button_ok));
                messageDialog.show();
                break;
            case R.id.btn_confirm:
                onConfirmClick();
                break;
            case R.id.layout_voucher:
                // 代金券
                startSelectDiscountAndCouponActivityForResult(false, true);
                break;
            case R.id.layout_need_pay:
                // 待支付
                startChargeDetailsActivity();
                break;
        }
    }

    private void onConfirmClick() {
        // The payable amount is the whole addition amount less the chosen vouchers, for example
        // 300 - 50 = 250. The same figure goes to both setBase and setDailyAdditionalBase.
        double amountPaid = mData.mDailyRent.DailyAdditionAmount - mVoucherTotal;
        OrderParam orderParam = new OrderParam();

        orderParam.setBase(mData.getMemberCode(), mData.getProductCode(),
                mData.mDailyRent.DailyAdditionAmount, 1,
                mData.mDailyRent.DailyAdditionAmount, amountPaid, null);

        orderParam.setDailyAdditionalBase(mData.getOrderCode(), amountPaid);
        // A null voucher code list counts as zero vouchers instead of failing.
        int voucherNum = mVoucherCodes == null ? 0 : mVoucherCodes.size();
        orderParam.setDailyAdditionalVoucher(mVoucherTotal, voucherNum, mVoucherCodes, mVoucherAmounts);

        String merchantName = mData.mMerchantName;
        String productName = mData.getProductName();
        Intent intent = OrderGenarateActivity.getStartIntent(this, "CMD_DailyRentAdditionPay",
                orderParam.toString(), merchantName, productName);
        // Request code 1001 is matched in onActivityResult so that a completed order closes this
        // screen.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // 下单页面返回
                if(resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                // All other request codes are handed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }



    @Override
    protected double getBaseTotal() {
        // The base total given to the parent class is the overtime charge alone, not the full
        // addition amount that getNeedPay uses.
        return mData.mDailyRent.DailyTimeoutAmount;
    }

    /**
     * 追加费用减去代金券金额
     */
    @Override
    protected double getNeedPay() {
        // This is the same subtraction as in onConfirmClick, for example 300 - 50 = 250; the
        // result is not clamped at zero.
        return mData.mDailyRent.DailyAdditionAmount - mVoucherTotal;
    }

    protected void startChargeDetailsActivity() {
        ArrayList<ChargeDetailsActivity.ChargeItem> stringArrayList = new ArrayList<>();
        // Only charges above zero are listed, in the same order as the rows on screen. The detail
        // screen also receives DailyAdditionAmount as the total, together with the current voucher
        // total.
        if(mData.mDailyRent.DailyTimeoutAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.overtime_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyTimeoutAmount)));
        }
        if(mData.mDailyRent.DailyGetCarAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.send_car_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyGetCarAmount)));
        }
        if(mData.mDailyRent.DailyBackCarAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.back_car_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyBackCarAmount)));
        }
        if(mData.mDailyRent.DailyMileAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.mile_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyMileAmount)));
        }
        if(mData.mDailyRent.DailyLossWorkingTimeAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.loss_working_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyLossWorkingTimeAmount)));
        }
        if(mData.mDailyRent.DailyCarDamageAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.car_damage_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyCarDamageAmount)));
        }
        if(mData.mDailyRent.DailyPetrolAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.petrol_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyPetrolAmount)));
        }
        if(mData.mDailyRent.DailyOtherAmount > 0) {
            stringArrayList.add(new ChargeDetailsActivity.ChargeItem(
                    getString(R.string.other_amount), getFormatDoubleMoneyString(mData.mDailyRent.DailyOtherAmount)));
        }
        startActivity(ChargeDetailsActivity.getStartIntent(this, getString(R.string.additional_amount_3),
                mData.mDailyRent.DailyAdditionAmount, stringArrayList, -1, mVoucherTotal, null, 0));
    }

    @Override
    protected void onLoggedIn() {
        // Once the user is logged in, only the loading overlay is removed; nothing is reloaded
        // here.
        hideLoadingView();
    }

    public void loadData() {

        JSONObject j = new JSONObject();
        try {
            j.put("productcode", mData.getProductCode());
            j.put("membercode", InitData.getMemberCode(this));

            // Coordinates default to empty strings and are filled only when a location exists and
            // either value exceeds 0.001, so a fix at 0,0 is sent as empty.
            String lng = "";
            String lat = "";
            BDLocation location = JJHUtil.getLocation();
            if (location != null) {
                double lt = location.getLongitude();
                double la = location.getLatitude();
                if (lt > 0.001 || la > 0.001) {
                    lng = "" + lt;
                    lat = "" + la;
                }
            }
            j.put("lng", lng);
            j.put("lat", lat);

            // The queried rental window starts at the next half-hour mark: seconds are first
            // rounded up to a whole minute, then minutes go to :30 or to the next hour. For
            // example, 10:14:20 becomes 10:15:00 and then 10:30:00; 10:45:00 becomes 11:00:00; an
            // exact 10:00:00 also moves to 10:30:00.
            String format = "yyyyMMddHHmmss";
            Calendar cal = Calendar.getInstance();

            int s = cal.get(Calendar.SECOND);
            if (s > 0)
                cal.add(Calendar.SECOND, 60 - s);

            int m = cal.get(Calendar.MINUTE);
            if (m >= 0 && m < 30)
                cal.add(Calendar.MINUTE, 30 - m);
            else if (m >= 30)
                cal.add(Calendar.MINUTE, 60 - m);

            String beginTime = TimeUtils.getFormatDate(cal, format);

            // The end is three calendar days after the start, in the same yyyyMMddHHmmss format.
            String endTime = TimeUtils.add(beginTime, format, Calendar.DATE, 3);

            j.put("beginTime", beginTime);
            j.put("endTime", endTime);
            j.put("merchantcode", mData.getMerchantCode());
            j.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with whatever keys were added
            // before it.
            Log.e(TAG, e.getMessage());
        }

        String param = j.toString();

        LoadServerDataAPI.loadDataFromServer(
                this, "CMD_DailyRentProductInfo", param, new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String error, String resultMessage) {
                        // Only DailyAmount.ThirdInsuranceQuotaDesc is taken from the product info.
                        // A failed response, a missing object or empty text leaves the default
                        // message in place.
                        if (isResponseOk(error, resultMessage)) {
                            final JSONObject json;
                            try {
                                json = new JSONObject(resultMessage);
                                JSONObject jsonObject = json.optJSONObject("DailyAmount");
                                if(jsonObject != null) {
                                    String desc = jsonObject.optString("ThirdInsuranceQuotaDesc");
                                    if(!StringUtil.isEmpty(desc)) {
                                        thirdInsuranceQuotaDesc = desc;
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(BaseActivity.TAG, e.getMessage());
                            }
                        }
                    }
                });

    }

}
