/*
 * Pay-after-consumption screen for a merchant identified by a code from the start intent.
 * parseExtras validates the code and seeds mOrderData, and initialize then fetches the merchant
 * with CMD_MerchantInfo. The merchant details fill in the order's names, the title and the
 * direct-pay rule. If the merchant does not support direct pay, a dialog explains this and closes
 * the screen. A failed load shows a failed view whose reload callback repeats the request.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanDirectPayActivity extends DirectPayActivity {

    public static Intent getStartIntent(Activity activity, String merchantCode) {
        Intent intent = new Intent(activity, ScanDirectPayActivity.class);
        intent.putExtra("merchantCode", merchantCode);
        return intent;
    }

    /**
     * A missing bundle or an empty code shows a data-error toast tagged "[e]" or "[mc]" and
     * finishes. Otherwise the code goes to mLoadDataUtil and into a new OrderData whose names are
     * filled later by loadDetailInfo.
     */
    @Override
    protected void parseExtras(Bundle extras) {
        if (extras == null) {
            showToast(getString(R.string.data_error) + "[e]");
            finish();
        } else {
            String merchantCode = extras.getString("merchantCode");
            if (StringUtil.isEmpty(merchantCode)) {
                showToast(getString(R.string.data_error) + "[mc]");
                finish();
            } else {
                mLoadDataUtil.setmMerchantCode(merchantCode);
                mOrderData = new OrderData(merchantCode, "", "", "", 0.01, null);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        showLoadingView();
        // Retrying from the failed view repeats the same merchant request.
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadDetailInfo();
            }
        });

        SharedPreferencesUtil.setPerferences(this, "KEY_MERCHANT_TYPE", "normal");

        loadDetailInfo();
    }

    /**
     * Requires mOrderData to have been created by parseExtras, because the request reads its
     * merchant code.
     */
    private void loadDetailInfo() {
        String membercode = InitData.getMemberCode(getApplicationContext());

        String strLng = "";
        String strLat = "";
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Coordinates are sent only when longitude or latitude is greater than 0.001;
            // otherwise both go as empty strings. For example, a location of 0,0 sends "" for
            // both.
            if (lng > 0.001 || lat > 0.001) {
                strLng = "" + lng;
                strLat = "" + lat;
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", mOrderData.mMerchantCode);
            json.put("membercode", membercode);
            json.put("lat", strLat);//Lat
            json.put("lng", strLng);//Lng
            // The wholesale-price setting is sent as "1" or "0".
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strParameter = json.toString();

        LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfo", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String ret, String back) {
                if (!isResponseOk(ret, back, false)) {
                    showLoadFailedView();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(back);
                        mOrderData.mMerchantName = jsonObject.optString("name", "");
                        // The product name wraps the merchant name, e.g. a merchant named "A"
                        // gives "消费后买单（A）".
                        mOrderData.mProductName = "消费后买单（" + mOrderData.mMerchantName + "）";
                        setTitle(mOrderData.mMerchantName);
                        JSONObject directPayJson = jsonObject.optJSONObject("directpay");
                        // optInt returns 0 when the key is missing, so only an explicit 1 enables
                        // direct pay. The parsed rule also becomes the discount rule, and
                        // automatic selection of the first option is turned off.
                        if (directPayJson != null && directPayJson.optInt("SupportDirectPay") == 1) {
                            mDirectPayRule = new DirectPayRule();
                            mDirectPayRule.parse(directPayJson);
                            mDirectPayRule.mCanAutoSelectFirst = false;
                            mDiscountRule = mDirectPayRule;
                        } else {
                            MaterialDialog dialog = new MaterialDialog(ScanDirectPayActivity.this);
                            dialog.showInfo(getString(R.string.direct_pay), getString(R.string.direct_pay_disabled_desc), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }

                        // Loading views are cleared in both branches. A JSON parse error skips
                        // this and shows the failed view instead.
                        hideLoadingView();
                        hideLoadingFaceView();
                        hideLoadFailedView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoadFailedView();
                    }
                }
            }
        });
    }
}
