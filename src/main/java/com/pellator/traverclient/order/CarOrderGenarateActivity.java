/*
 * Shows the confirmation screen for a car order that is either a rent order or a deposit order,
 * built from the CarOrderGenarateData and optional VehicleAmount carried in the Intent. initialize
 * chooses the amount to pay and adjusts the rows, then applies the passed VehicleAmount at once or
 * fetches it with loadVehicleAmount. onVehicleAmountConfirm then fills the balance rows and the
 * final payable. The inherited payment flow calls getRoute, getParam and getUrl to send the
 * request, then onPayDone or onPayCancel, both of which copy the inherited mOrderCode into mData.
 * Two static helpers let other activities pay without this screen: simplePayDepositOrder asks for
 * confirmation, then simplePayOrder posts with pay mode 1 and acts on the JSON reply.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellator.traverclient.CarControlActivity;
import com.pellator.traverclient.CarRentOrderActivity;
import com.pellator.traverclient.LockInfoActivity;
import com.pellator.traverclient.MapFragmentActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderGenarateData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.VehicleAmount;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName：CarOrderGenarateActivity，汽车订单生成页面，按照押金订单及租车订单区分。
 */
public class CarOrderGenarateActivity extends OrderGenarateBaseActivity {

    /**
     * mData：车辆数据基本信息
     */
    private CarOrderGenarateData mData;
    /**
     * mVehicleAmount：用户账户信息
     */
    private VehicleAmount mVehicleAmount;

    /**
     * getStartIntent：获取Intent体，用于启动页面或者用于页面跳转。
     */
    public static Intent getStartIntent(Activity activity, CarOrderGenarateData data, VehicleAmount amount) {
        // The keys "Data" and "Amount" must match those read in initialize; amount may be null,
        // and initialize then loads it from the server instead.
        Intent intent = new Intent(activity, CarOrderGenarateActivity.class);
        intent.putExtra("Data", data);
        intent.putExtra("Amount", amount);
        return intent;
    }

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            // Without extras there is no order data, so the screen shows an error dialog instead
            // of filling any field.
            showDialogAndFinish("数据异常", "数据异常，请稍后重试");
        } else {
            mData = (CarOrderGenarateData) bundle.getSerializable("Data");
            // A negative deposit is clamped, e.g. -5 becomes 0, so the deposit later stored in
            // mCarDeposit and shown in the confirm dialog is never negative; this runs for rent
            // orders too.
            if (mData.mNeedPay < 0) {
                mData.mNeedPay = 0;
            }
            // The inherited mNeedPay is the rent amount for rent orders and the clamped deposit
            // for deposit orders.
            if (mData.mIsRentOrder) {
                mNeedPay = mData.mRentAmount;
            } else {
                mNeedPay = mData.mNeedPay;
            }
            // Rent orders hide the account block; deposit orders relabel its two rows as account
            // balance and amount to lock, whose values are filled in onVehicleAmountConfirm.
            if (mData.mIsRentOrder) {
                findViewById(R.id.layout_order_info).setVisibility(View.GONE);
                findViewById(R.id.layout_divider).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txt_key_1)).setText(getString(R.string.account_amount));
                ((TextView) findViewById(R.id.txt_key_2)).setText(getString(R.string.need_lock_amount));
            }
            // Row 2 opens the lock details page, which reads mVehicleAmount as set by
            // setMemberVehAmount.
            findViewById(R.id.layout_row_2).setOnClickListener(this);
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            Serializable serializable = bundle.getSerializable("Amount");
            // The instanceof test also rejects null. setMemberVehAmount must run before
            // onVehicleAmountConfirm, because the latter reads both mVehicleAmount and
            // mMemberVehAmount.
            if (serializable != null && serializable instanceof VehicleAmount) {
                mVehicleAmount = (VehicleAmount)serializable;
                setMemberVehAmount(mVehicleAmount);
                onVehicleAmountConfirm();
            } else {
                loadVehicleAmount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_row_2:
                // The rent flag is passed along with the held amount; any other id goes to the
                // base handler.
                startActivity(LockInfoActivity.getStartIntent(this, mVehicleAmount, mData.mIsRentOrder));
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected String getParam(String password) {
        // The password is ignored; the body is built from the inherited pay mode and the available
        // balance chosen in setMemberVehAmount.
        return mData.getParam(mPayMode, mMemberVehAmount);
    }

    @Override
    protected String getRoute() {
        return mData.getRoute();
    }

    @Override
    protected String getUrl() {
        return ConstantPool.getUrlVechile();
    }

    @Override
    protected void onPayDone(String password) {
        // Only pay mode 1 shows a success toast here; other modes show none.
        if (mPayMode == 1) {
            showToast("恭喜，您的订单已经付款成功！");
        }
        // Set first so that mData carries the code returned by the payment when getSimpleOrderCode
        // is used below.
        mData.mOrderCode = mOrderCode;
        // Deposit orders go on to the car control screen; rent orders go straight to the base
        // handling.
        if (!mData.mIsRentOrder) {
            Intent intent = CarControlActivity.getStartIntent(CarOrderGenarateActivity.this, mData.mCityCode,
                    mData.getSimpleOrderCode());
            startActivity(intent);
        }
        super.onPayDone(password);
    }

    @Override
    protected void onPayCancel() {
        // Even on cancel, mData takes whatever order code the base class currently holds.
        mData.mOrderCode = mOrderCode;
    }

    /**
     * Left empty, so this screen does nothing when the base class asks for a recharge.
     */
    @Override
    protected void setNeedRechargeForOrder() {

    }

    @Override
    protected void onVehicleAmountConfirm() {
        super.onVehicleAmountConfirm();
        // Only deposit orders fill the two rows relabelled in initialize; the lock amount comes
        // from getLockAmount(false).
        if (!mData.mIsRentOrder) {
            ((TextView)findViewById(R.id.txt_value_1)).setText(getFormatDoubleMoneyString(mVehicleAmount.
                    getAccountAmount()));
            ((TextView)findViewById(R.id.txt_value_2)).setText(getFormatDoubleMoneyString(mVehicleAmount.
                    getLockAmount(false)));
        }
        // The final payable is computed by the order data from the available balance; the debug
        // line logs its inputs.
        double finalNeedPay = mData.getFinalNeedPay(mMemberVehAmount);
        debug("mMemberVehAmount = " + mMemberVehAmount + ", mData.mNeedPay = " + mData.mNeedPay + ", finalNeedPay = " +
                finalNeedPay);
        ((TextView)findViewById(R.id.order_genarate_text_needpay)).setText(getFormatDoubleMoneyString(finalNeedPay));
        hideLoadingView();
    }

    /**
     * setMemberVehAmount：设置用户账户余额、押金等信息。
     */
    @Override
    protected void setMemberVehAmount(VehicleAmount amount) {
        // Rent orders use the balance available for rent; deposit orders use the balance available
        // for deposit and also store this order's deposit in mCarDeposit of the held amount.
        mVehicleAmount = amount;
        if (mData.mIsRentOrder) {
            mMemberVehAmount = amount.mMemberAvailableAmountForRent;
        } else {
            mMemberVehAmount = amount.mMemberAvailableAmountForDeposit;
            mVehicleAmount.mCarDeposit = mData.mNeedPay;
        }
    }

    /**
     * simplePayOrder：车辆简单支付接口。
     */
    public static void simplePayOrder(final BaseActivity activity, final CarOrderGenarateData data,
                                 double vehicleAmount) {
        // Each callback path hides this loading view again, except the early return when the
        // activity is finishing.
        activity.showLoadingFaceView();
        // The pay mode is fixed at 1, with the caller's available balance and the same vehicle URL
        // that getUrl returns.
        LoadServerDataAPI.loadDataFromServer(activity, data.getRoute(),
                data.getParam(1, vehicleAmount), new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        // The reply can arrive after the activity has started finishing, and then
                        // no UI is touched.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // A reply counts only when there is no error code and a non-empty body;
                        // otherwise the message, or a fallback, is toasted.
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                            try {
                                JSONObject jsonObject = new JSONObject(resultMessage);
                                // Only return_code "SUCCESS" is accepted, and the returned
                                // ordercode is written into the shared data object.
                                if (jsonObject.optString("return_code").equals("SUCCESS")) {
                                    data.mOrderCode = jsonObject.optString("ordercode");
                                    activity.showToast("恭喜，您的订单已经付款成功！");
                                    // For rent orders, only a CarRentOrderActivity caller is
                                    // finished with an OK result; other callers stay open.
                                    if (data.mIsRentOrder) {
                                        if (activity instanceof CarRentOrderActivity) {
                                            activity.setResultOkAndFinish();
                                        }
                                    } else {
                                        Intent intent = CarControlActivity.getStartIntent(activity,
                                                data.mCityCode, data.getSimpleOrderCode());
                                        // A map caller starts car control and finishes with OK;
                                        // any other caller starts it for result with request code
                                        // 1015.
                                        if (activity instanceof MapFragmentActivity) {
                                            activity.startActivity(intent);
                                            activity.setResultOkAndFinish();
                                        } else {
                                            activity.startActivityForResult(intent, 1015);
                                        }
                                    }
                                } else {
                                    MessageDialog dlg = MessageDialog.buildApple(activity, "温馨提示",
                                            "未能正确获得订单信息，请重试，为您带来不便，敬请谅解！", "确定");
                                    dlg.show();
                                }
                            } catch(JSONException e) {
                                // Malformed JSON is logged and reported with a parse error toast.
                                activity.debug(e.getMessage());
                                activity.showToast(activity.getString(R.string.string_date_parse_error));
                            }
                            activity.hideLoadingFaceView();
                        } else {
                            // An empty message is replaced so the toast is never blank.
                            if (StringUtil.isEmpty(resultMessage)) {
                                resultMessage = "未知的错误";
                            }
                            activity.showToast(resultMessage);
                            activity.hideLoadingFaceView();
                        }
                    }
                }, ConstantPool.getUrlVechile());
    }

    /**
     *simplePayDepositOrder：车辆简单生成押金订单接口
     */
    public static void simplePayDepositOrder(final BaseActivity activity, final CarOrderGenarateData data,
            final VehicleAmount vehicleAmount) {
        // Nothing is sent until the user confirms the deposit shown in the dialog; yes pays with
        // the balance available for deposit.
        MessageDialog dialog = MessageDialog.buildApple(activity, "支付押金", "租用该车辆将从您的帐户中冻结押金" +
                getSimpleDoubleString(data.mNeedPay, 0.01) + "元，是否立即租用？", activity.getString(R.string.yes),
                activity.getString(R.string.no));
        dialog.setOKClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simplePayOrder(activity, data, vehicleAmount.mMemberAvailableAmountForDeposit);
            }
        });
        dialog.setCancelClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sends no request and only hides the loading face view.
                activity.hideLoadingFaceView();
            }
        });
        dialog.show();
    }
}
