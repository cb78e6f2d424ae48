/*
 * Claims a coupon that another member shared, reading the coupon code, amount, sharer code and
 * sharer name from a link's query string, or from intent extras if the coupon code or sharer code
 * is missing. With both present, getCoupon posts them with the current member's code to
 * CMD_MemberCouponReceived and shows the outcome in a dialog. Closing that dialog, like failing to
 * obtain the two required values, opens MainActivity and finishes this screen. A login requested
 * with code 1005 and the reload callback both lead back to getCoupon.
 */
package com.pellator.traverclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;

import java.net.URLDecoder;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCouponActivity extends BaseActivity {
    /**
     * Filled from the cc, ca, smc and smn parameters, by link or extras; the code and sharer code
     * are required, while the amount and name only shape the success message.
     */
    private String mCouponCode;
    private double mCouponAmount;
    private String mSourceMemberCode;
    private String mSourceMemberName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingView();
        // JJHUtil is set up with this activity only when it has no app context yet.
        if (JJHUtil.getAppContext() == null) {
            JJHUtil.init(this);
        }
        initialize();
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.share_coupon));
        showQRCodeButton(false);
        showShareButton(false);

        // Lets a reload from the failed-load view repeat the server request with the same parsed
        // values.
        setReloadCallback(new ReloadDataCallback() {

            @Override
            public void reLoadData() {
                getCoupon();
            }
        });

        Uri uri = getIntent().getData();
        if (uri != null) {
            String strPath = uri.toString();

            // Only a link with exactly one "?" is parsed. For example "...?cc=A1&ca=20&smc=M9"
            // gives code A1, amount 20 and sharer M9. A pair that does not split into exactly two
            // parts, such as "cc=" or "a=b=c", is skipped, unknown keys are ignored, and a
            // repeated key keeps its last value.
            String[] strs = strPath.split("\\?");
            if (strs.length == 2) {
                String[] params = strs[1].split("&");
                String[] p;
                for (int n = 0; n < params.length; n++) {
                    p = params[n].split("=");
                    if (p.length == 2) {
                        p[0] = URLDecoder.decode(p[0]);
                        p[1] = URLDecoder.decode(p[1]);
                        if (p[0].equals("cc")) {
                            mCouponCode = p[1];
                        } else if (p[0].equals("ca")) {
                            mCouponAmount = Utility.convertDouble(p[1]);
                        } else if (p[0].equals("smc")) {
                            mSourceMemberCode = p[1];
                        } else if (p[0].equals("smn")) {
                            mSourceMemberName = p[1];
                        }
                    }
                }
            }
        }

        if (StringUtil.isEmpty(mCouponCode) || StringUtil.isEmpty(mSourceMemberCode)) {
            // When extras exist they replace all four fields, so a missing "ca" extra resets the
            // amount to 0.0 even if the link held one.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mCouponCode = extras.getString("cc");
                mCouponAmount = extras.getDouble("ca");
                mSourceMemberCode = extras.getString("smc");
                mSourceMemberName = extras.getString("smn");
            }
            if (StringUtil.isEmpty(mCouponCode) || StringUtil.isEmpty(mSourceMemberCode)) {
                showToast(getString(R.string.share_coupon_failed));
                startMainAndFinish();
                return;
            }
        }

        // getCoupon runs here only when this call returns true; otherwise the claim waits for
        // onActivityResult with the same request code.
        if (startLoginActivityIfNotLoggedIn(1005)) getCoupon();
    }

    private void getCoupon() {
        showLoadingView();

        JSONObject param = new JSONObject();
        try {
            param.put("memberCode", InitData.getMemberCode(this));
            param.put("sourceMemberCode", mSourceMemberCode);
            param.put("memberCouponCode", mCouponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "param: " + param.toString());
        LoadServerDataAPI.loadDataFromServer(this, "CMD_MemberCouponReceived", param.toString(), new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                if (isResponseOk(errorMessage, resultMessage)) {
                    try {
                        JSONObject json = new JSONObject(resultMessage);
                        String message;
                        // Only an error value of 1 is a failure; a missing field reads as 0 and
                        // takes the success branch.
                        if (json.optInt("error") == 1) {
                            message = json.optString("errorInfo");
                            if (StringUtil.isEmpty(message)) message = getString(R.string.data_error);
                        } else {
                            message = getString(R.string.share_coupon_success);
                            // A missing sharer name becomes an empty string, and an amount of 0 or
                            // less drops the amount text entirely.
                            message = MessageFormat.format(
                                    message,
                                    mSourceMemberName != null ? mSourceMemberName : "",
                                    mCouponAmount > 0 ? getSimpleDoubleString(mCouponAmount, 0) + "元" : "");
                        }

                        MessageDialog dialog = MessageDialog.buildApple(ShareCouponActivity.this, getString(R.string.share_coupon), message, getString(R.string.button_ok));
                        // Both the success and the error message lead to the main screen once the
                        // dialog is dismissed.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                startMainAndFinish();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        Log.e(BaseActivity.TAG, e.getMessage());
                        showToast(R.string.data_error);
                        showLoadFailedView();
                    }
                } else {
                    showLoadFailedView();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request 1005 is handled: RESULT_OK claims the coupon, and any other result
            // gives up and returns to the main screen.
            case 1005:
                if (resultCode == RESULT_OK) {
                    getCoupon();
                } else {
                    startMainAndFinish();
                }
                break;
        }
    }

    private void startMainAndFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing after the start removes this screen, so going back does not return to it.
        finish();
    }
}
