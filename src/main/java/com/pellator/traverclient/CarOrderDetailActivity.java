/*
 * Shows the details of one car rental order. The activity is started either with an order code and
 * city code, in which case it builds a JSON POST body and fetches the order from the server, or
 * with a ready CarOrderData, which it shows at once. showOrderInfo turns mData into key/value rows
 * for a SimpleAdapter and also sets the header, coupon, status and action views; it runs again
 * after every successful load. mJsonParam must exist before loadData or cancelOrder sends a
 * request. mCanReturn blocks the back key until setCanReturn unlocks it.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆订单详情
 */
public class CarOrderDetailActivity extends BaseActivity {
    /**
     * Log tag used by the Log.e calls in this class.
     */
    private static final String tag = "CarOrderDetailActivity";

    //ListView
    private ListView mListView;
    //ListView数据
    private List<Map<String, Object>> mListInfo;
    //适配器
    private SimpleAdapter mAdapter;
    //数据
    private CarOrderData mData;
    //POST参数
    private String mJsonParam;
    //是否可以返回
    private boolean mCanReturn;

    /**
     * 构造启动该Activity的Intent
     *
     * @param a         传入上下文对象
     * @param orderCode 传入订单编号
     * @param cityCode  传入城市编号
     */
    public static Intent getStartIntent(Activity a, String orderCode,
                                        String cityCode) {
        // initialize reads these two extras back only when no "Data" extra is present; "canReturn"
        // is absent here, so it defaults to true and back stays enabled.
        Intent intent = new Intent(a, CarOrderDetailActivity.class);
        intent.putExtra("OrderCode", orderCode);
        intent.putExtra("CityCode", cityCode);
        return intent;
    }

    /**
     * 构造启动该Activity的Intent
     *
     * @param a         传入上下文对象
     * @param data      传入车辆订单数据
     * @param canReturn 是否可以返回
     */
    public static Intent getStartIntent(Activity a, CarOrderData data,
                                        boolean canReturn) {
        // initialize reads "Data" back with getSerializableExtra and shows it without a server
        // call; canReturn false hides the back arrow and makes onBackPressed ignore the back key.
        Intent intent = new Intent(a, CarOrderDetailActivity.class);
        intent.putExtra("Data", data);
        intent.putExtra("canReturn", canReturn);
        return intent;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, reload callback and initialize run on every creation, including when a saved
        // state is passed in.
        setContentLayout(R.layout.activity_car_order_detail, true);
        setReloadCallback(new ReloadDataCallback() {

            @Override
            public void reLoadData() {
                // The base class's reload action repeats the detail request with the current
                // mJsonParam.
                loadData();
            }
        });
        initialize();
    }

    @Override
    public void initialize() {
        showQRCodeButton(false);
        setTitle(getString(R.string.order_detail));
        // Defaults to true when the extra is absent, as with the order-code start intent.
        mCanReturn = getIntent().getBooleanExtra("canReturn", true);
        if (!mCanReturn)
            base_lay_back.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.list_order_info);
        mListInfo = new ArrayList<>();
        // Each row map's "K" value goes to the key TextView and its "V" value to the value
        // TextView; getItemMap builds maps with exactly these keys.
        mAdapter = new SimpleAdapter(this, mListInfo,
                R.layout.item_order_info, new String[]{"K", "V"},
                new int[]{R.id.txt_order_info_key, R.id.txt_order_info_value});
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setClickable(false);

        Serializable object = getIntent().getSerializableExtra("Data");
        //没有传入订单数据时，按订单编号从服务器加载
        if (object == null || !(object instanceof CarOrderData)) {
            Bundle extras = getIntent().getExtras();
            setJsonParam(extras.getString("OrderCode"),
                    extras.getString("CityCode"));
            loadData();
        } else {//直接显示传入的订单数据
            // The passed data is shown directly; mJsonParam stays null until a reload or cancel
            // builds it from mData.
            mData = (CarOrderData) object;
            showOrderInfo();
            hideLoadingView();
        }
    }

    @Override
    public void onBackPressed() {
        // While mCanReturn is false, the back key does nothing.
        if (mCanReturn)
            super.onBackPressed();
    }

    /**
     * 显示订单信息
     */
    private void showOrderInfo() {
        //设置车辆信息
        if (mListInfo.size() == 0) {
            // On the first fill the list is empty, so the header (photo, name, plate plus info) is
            // set once; on later calls the else branch clears the old rows, so the rebuild below
            // doesn't duplicate them.
            FinalBitmap finalBitmap = FinalBitmap.create(this);
            finalBitmap.display(findViewById(R.id.order_image), mData.mCarPhoto);
            ((TextView) findViewById(R.id.order_name)).setText(mData.mCarName);
            String desc = mData.mCarPlate + "\n" + mData.mCarInfo;
            ((TextView) findViewById(R.id.txt_product_desc)).setText(desc);
            findViewById(R.id.txt_product_price).setVisibility(View.GONE);
        } else {
            mListInfo.clear();
            mAdapter.notifyDataSetChanged();
        }
        //设置ListView内容
        mListInfo.add(getItemMap(getString(R.string.order_no_), mData.mOrderCode));
        // Order number and order time always come first. The next row depends on status: after
        // pickup mOrderBeginTime is labelled begin time; if the deposit is paid and the order is
        // not cancelled-and-free, the same value is labelled free waiting time; otherwise no time
        // row is added.
        mListInfo.add(getItemMap(getString(R.string.order_time_2), mData.mOrderTime));
        //根据订单状态确定要显示的时间条目
        if (mData.isGetCar())
            mListInfo.add(getItemMap(getString(R.string.begin_time),
                    mData.mOrderBeginTime));
        else if (mData.isDepositPaid() && !mData.isOrderCancelledAndFree())
            mListInfo.add(getItemMap(getString(R.string.free_wait_get_car_time),
                    mData.mOrderBeginTime));
        //如果车辆已归还
        if (mData.isCarReturned()) {
            //显示还车时间
            mListInfo.add(getItemMap(getString(R.string.end_time),
                    mData.mOrderEndTime));
            //设置行驶里程
            String value = getSimpleDoubleString(mData.mMile, 0.0) + "公里";
            // The mileage row appears only after the car is returned, with the unit appended to
            // the formatted distance.
            mListInfo.add(getItemMap(getString(R.string.driving_milage_2), value));
        }
        //设置费用显示
        String value = getFormatDoubleMoneyString(mData.mDeposit);
        //如果已退押金
        if (mData.isDepositRefunded()) {
            // A refunded deposit keeps its amount and gets a suffix on the same row.
            value += "（已退）";
        }
        mListInfo.add(getItemMap(getString(R.string.deposit_charge), value));

        //如果车辆已归还
        if (mData.isCarReturned()) {//显示费用明细
            //设置计时收费
            value = getFormatDoubleMoneyString(mData.mTimeAmount > 0.01 ?
                    mData.mTimeAmount : 0.01);
            // The timing charge is floored at 0.01, so a 0 amount displays as 0.01 while 12.5
            // passes through unchanged.
            mListInfo.add(getItemMap(getString(R.string.timing_charge_3), value));

            //设置计里收费
            value = getFormatDoubleMoneyString(mData.mMileAmount);
            mListInfo.add(getItemMap(getString(R.string.milage_charge_3), value));

            // The insurance row is added only for a positive amount.
            if (mData.mBaseInsuranceAmount > 0) {
                //设置保险费用
                value = getFormatDoubleMoneyString(mData.mBaseInsuranceAmount);
                mListInfo.add(getItemMap(getString(R.string.insurance_fee_3), value));
            }

            //设置租金金额
            value = getFormatDoubleMoneyString(mData.mRentPayAmount > 0.01 ?
                    mData.mRentPayAmount : 0.01);
            // The rent uses the same 0.01 floor as the timing charge.
            mListInfo.add(getItemMap(getString(R.string.rent_charge), value));
        }
        //如果租金已支付
        if (mData.isRentPaid()) {
            //显示实付租金
            value = getFormatDoubleMoneyString(mData.mRentPayAmount > 0.01 ?
                    mData.mRentRealPayAmount : 0.01);
            // Shows mRentRealPayAmount when mRentPayAmount exceeds 0.01, and 0.01 otherwise.
            mListInfo.add(getItemMap(getString(R.string.rent_real_pay), value));
        }

        //如果押金已支付且已支付项数据不为空，表示押金支付方式
        if (mData.isDepositPaid() && mData.mDepositPay != null) {
            // One deposit payment gives a single unnumbered row; several give numbered rows, so
            // two entries produce the label plus "1" and the label plus "2".
            if (mData.mDepositPay.size() == 1) {//只有一项
                mListInfo.add(getItemMap(getString(R.string.deposit_pay_mode),
                        mData.getDepositPayDesc(this, 0)));
            } else {
                int size = mData.mDepositPay.size();
                for (int i = 0; i < size; i++) {
                    mListInfo.add(getItemMap(getString(R.string.deposit_pay_mode) + (i + 1),
                            mData.getDepositPayDesc(this, i)));
                }
            }
        } else {//显示未付款
            // Reached when the deposit is unpaid or mDepositPay is null.
            mListInfo.add(getItemMap(getString(R.string.deposit_pay_mode),
                    getString(R.string.string_unpay)));
        }

        //如果车辆已归还
        if (mData.isCarReturned()) {
            //如果租金已支付且支付项数据不为空，表示租金支付方式
            if (mData.isRentPaid() && mData.mRentPay != null) {
                // Rent payment rows follow the same one-versus-many numbering, but only after the
                // car is returned.
                if (mData.mRentPay.size() == 1) {//只有一项
                    mListInfo.add(getItemMap(getString(R.string.rent_pay_mode),
                            mData.getRentPayDesc(this, 0)));
                } else {
                    int size = mData.mRentPay.size();
                    for (int i = 0; i < size; i++) {
                        mListInfo.add(getItemMap(getString(R.string.rent_pay_mode) + (i + 1),
                                mData.getRentPayDesc(this, i)));
                    }
                }
            } else {
                // Reached when the rent is unpaid or mRentPay is null.
                mListInfo.add(getItemMap(getString(R.string.rent_pay_mode),
                        getString(R.string.string_unpay)));
            }
        }

        // Notifies the adapter once, after all rows are in place.
        mAdapter.notifyDataSetChanged();

        //显示红包和优惠
        if (mData.mCouponAmount > 0) {//显示红包
            // With a positive coupon amount, the coupon text is shown and the discount row's
            // parent is hidden; otherwise the whole discount-and-coupon block is hidden.
            String coupon = "使用红包金额为:"
                    + getFormatDoubleMoneyString(mData.mCouponAmount);
            ((TextView) findViewById(R.id.order_coupon)).setText(coupon);
            ((ViewGroup) findViewById(R.id.order_discount).getParent()).setVisibility(View.GONE);
        } else {//隐藏红包和优惠
            findViewById(R.id.layout_discount_and_coupon).setVisibility(View.GONE);
        }
        //订单状态
        value = mData.getOrderStatus();
        //获取订单操作按钮文字，为空表示无可执行操作，则显示状态label
        String action = mData.getOrderAction();
        // A non-null action text shows an enabled action button and hides the status label; a null
        // action hides the button and shows the status text instead. onClick handles this button's
        // id.
        View btn = findViewById(R.id.btn_order_detail_action_1);
        View label = findViewById(R.id.txt_order_status);
        if (action != null) {
            ((TextView) btn).setText(action);
            btn.setEnabled(true);
            btn.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.GONE);
            ((TextView) label).setText(value);
            label.setVisibility(View.VISIBLE);
        }

        TextView key = ((TextView) findViewById(R.id.txt_desc_key));
        //获取订单文本
        value = mData.getOrderDesc();
        Log.e(tag, "desc>>>>>" + value);
        // An empty description hides the whole description row, not just its text.
        if (StringUtil.isEmpty(value)) {
            ((ViewGroup) key.getParent()).setVisibility(View.GONE);
        } else {
            key.setText(mData.getOrderDesc());
            key.setTextColor(getResources().getColor(R.color.btn_brown_normal));
            ((ViewGroup) key.getParent()).setVisibility(View.VISIBLE);
        }

        ((ScrollView) findViewById(R.id.scroll_order_detail))
                .smoothScrollTo(0, 20);

        //订单状态为0时，可进行订单取消
        if (mData.mStatus == 0) {
            // Only status 0 turns the send button into a cancel button; it asks for confirmation
            // in a dialog before cancelOrder runs. Because showOrderInfo reruns after each load,
            // the button always follows the latest status.
            showSendButton(true, getString(R.string.cancel_order), 12);
            base_button_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MessageDialog dialog = MessageDialog.buildApple(
                            CarOrderDetailActivity.this,
                            getString(R.string.cancel_order),
                            "您确定要取消订单吗？",
                            getString(R.string.button_ok),
                            getString(R.string.button_cancel));
                    dialog.setOKClickButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CarOrderDetailActivity.this.cancelOrder();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            showSendButton(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_detail_action_1: {
                // The loading overlay stays up while OrderAction acts on mData; the
                // hideLoadingFaceView calls in onActivityResult and in the loadData callback clear
                // it.
                showLoadingFaceView();
                Log.e(tag, mData.mStatus + ">>>>>>>>>>>" + 10);
                OrderAction.action(this, mData);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1013, 1015, 1022 and 1023 share one path. On RESULT_OK, the caller is told
        // something changed and the order is reloaded, building mJsonParam from mData if the
        // activity was started with data. On any other result, the order is still reloaded if a
        // deposit is due, so its status is refreshed; otherwise only the overlay is hidden. Code
        // 1016 only hides the overlay.
        switch (requestCode) {
            case 1013:
            case 1015:
            case 1022:
            case 1023: {
                if (resultCode == RESULT_OK) {
                    this.setResult(RESULT_OK, getIntent());
                    if (mJsonParam == null)
                        setJsonParam(mData.mOrderCode, mData.mCityCode);
                    loadData();
                } else {
                    //如果本次订单状态应支付押金
                    if (mData.shouldPayDeposit()) {
                        if (mJsonParam == null)//如果mJsonParam为空
                            setJsonParam(mData.mOrderCode, mData.mCityCode);
                        //重新加载数据，以刷新订单状态
                        loadData();
                        // This break skips hideLoadingFaceView because the loadData callback hides
                        // the overlay when the response arrives.
                        break;
                    }
                    hideLoadingFaceView();
                }
                break;
            }
            case 1016: {
                hideLoadingFaceView();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The "K" and "V" keys must match the from-array given to the SimpleAdapter in initialize, or
     * rows would show blank.
     */
    protected Map<String, Object> getItemMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("K", key);
        map.put("V", value);
        return map;
    }

    /**
     * 请求服务器，加载数据
     */
    private void loadData() {
        // Posts mJsonParam to ORD_MemberVehicleOrderDetail, so setJsonParam must run first. On
        // failure it shows the failed view and hides both loaders. On success the parsed order
        // replaces mData, back is unlocked if it was locked and no deposit is due, and all views
        // are rebuilt. A JSONException shows the failed view, which also hides both loaders.
        LoadServerDataAPI.loadDataFromServer(this, "ORD_MemberVehicleOrderDetail",
                mJsonParam, new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String errorMessage,
                                                   String resultMessage) {
                        if (!isResponseOk(errorMessage, resultMessage, false)) {
                            showLoadFailedView();
                            hideLoadingView();
                            hideLoadingFaceView();
                        } else {
                            try {
                                JSONObject json = new JSONObject(resultMessage);
                                mData = new CarOrderData(json, false);
                                if (!mCanReturn && !mData.shouldPayDeposit()) {
                                    setCanReturn();
                                }
                                showOrderInfo();
                                hideLoadingView();
                                hideLoadingFaceView();
                                hideLoadFailedView();
                            } catch (JSONException e) {
                                debug(e.getMessage());
                                showLoadFailedView();
                            }
                        }
                    }
                }, ConstantPool.getUrlVechile());
    }

    /**
     * 生成请求服务器的POST参数
     *
     * @param orderCode 订单编号
     * @param cityCode  城市编号
     */
    private void setJsonParam(String orderCode, String cityCode) {
        // The body carries the member code from InitData plus the order and city codes; the detail
        // request and the cancel request both reuse it.
        JSONObject json = new JSONObject();
        try {
            json.put("MemberCode", InitData.getMemberCode(this));
            json.put("OrderCode", orderCode);
            json.put("CityCode", cityCode);
        } catch (JSONException e) {
            debug(e.getMessage());
        }
        mJsonParam = json.toString();
    }

    /**
     * 订单取消
     */
    private void cancelOrder() {
        // Prevents a second cancel request while one is still in progress.
        if (isShowLoading())//如果正在显示Loading，则返回
            return;
        showLoadingFaceView();
        if (mJsonParam == null)
            setJsonParam(mData.mOrderCode, mData.mCityCode);

        // Sends the same body to ORD_VehicleOrderForceInvalid. If the request fails, the detail is
        // reloaded so the screen shows the real status. If Result is true, the activity shows a
        // toast, unlocks back and reloads. If Result is false, only a failure toast is shown and
        // the failed view is hidden.
        LoadServerDataAPI.loadDataFromServer(this,
                "ORD_VehicleOrderForceInvalid", mJsonParam.toString(),
                new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String errorMessage,
                                                   String resultMessage) {
                        //如果请求失败
                        if (!isResponseOk(errorMessage, resultMessage, false)) {
                            loadData();
                        } else {
                            try {
                                JSONObject json = new JSONObject(resultMessage);
                                json.optString("Result");
                                if (json.optBoolean("Result")) {
                                    showToast("订单取消成功！");
                                    setCanReturn();
                                    loadData();
                                } else {
                                    showToast("订单取消失败，请稍后重试");
                                    hideLoadFailedView();
                                    hideLoadingFaceView();
                                }
                            } catch (JSONException e) {
                                debug(e.getMessage());
                                hideLoadingFaceView();
                            }
                        }
                    }
                }, ConstantPool.getUrlVechile());
    }

    /**
     * 重设可以退出界面
     */
    private void setCanReturn() {
        // Writes false to "KEY_CAR_CONTROLLABLE", re-enables the back key and back arrow, and sets
        // RESULT_OK with the start intent so the calling screen sees that the order changed.
        SharedPreferencesUtil.setPerferences(this, "KEY_CAR_CONTROLLABLE", false);
        mCanReturn = true;
        base_lay_back.setVisibility(View.VISIBLE);
        //重设返回关键数值
        this.setResult(RESULT_OK, getIntent());
    }
}
