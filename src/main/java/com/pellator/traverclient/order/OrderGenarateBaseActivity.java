/*
 * Runs the pay screen: initialize wires the four pay rows and restores the last pay mode, then
 * loadVehicleAmount fetches the balance and onVehicleAmountConfirm shows or hides the balance row
 * and moves off balance payment when it is short. Submitting checks login, asks for a password
 * only for balance payment, and pay posts getRoute and getParam to getUrl. The reply either asks
 * about a recent duplicate order, finishes a balance payment, or hands the order to PayService.
 * mIsPaying blocks a second submit and the back key while a request is out.
 */
package com.pellator.traverclient.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.callback.InputPasswordCallBack;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.VehicleAmount;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.util.Perferences;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import billing.PayService;

/**
 * 订单确认/支付页面的基类（普通订单、买单、保险、租车、充值）。
 * 子类给出支付的路由 getRoute()、参数 getParam(支付密码) 和地址 getUrl()。
 * <p>
 * 支付方式：1 账户余额，2 银行卡，3 支付宝，4 微信。
 * 账户余额支付要输入支付密码，服务器返回 return_code 为 SUCCESS 时支付完成（onPayDone）；
 * 其它支付方式先由服务器生成订单，再交给外部支付服务，外部支付未完成时调用 onPayCancel。
 * 服务器返回 prevorder 大于0 表示不久前下过同样的订单，确认后以 checkprev=0 重新提交。
 */
public abstract class OrderGenarateBaseActivity extends BaseActivity implements View.OnClickListener, InputPasswordCallBack {

    private static final String tag = "OrderGenarateBaseActivity";

    /**
     * Codes 1 to 4 are also the only range getPrevPayMode accepts from preferences and the value
     * passed to PayService.pay.
     */
    public static final int PAY_MODE_ACCOUNT = 1;
    public static final int PAY_MODE_BANK = 2;
    public static final int PAY_MODE_ALIPAY = 3;
    public static final int PAY_MODE_WECHAT = 4;

    /**
     * 去充值的请求码
     */
    private static final int REQUEST_RECHARGE = 1016;

    /**
     * 需支付金额
     */
    protected double mNeedPay;
    /**
     * 账户可用余额，小于0表示不能用账户余额支付
     */
    protected double mMemberVehAmount = -1;
    /**
     * 服务器生成的订单号
     */
    protected String mOrderCode;
    /**
     * 支付方式
     */
    protected int mPayMode = PAY_MODE_ACCOUNT;
    /**
     * 1 表示让服务器检查是否刚下过同样的订单，0 表示不检查
     */
    protected int mCheckPrev = 1;
    /**
     * 配送方式："602" 自提（address 为自提点编号），"603" 送货（address 为收货地址编号）
     */
    protected String type = "";
    protected String address = "";

    /**
     * 账户余额支付一行
     */
    protected View order_genarate_lay_veh_account;

    private RadioButton mRadioAccount, mRadioBank, mRadioAlipay, mRadioWechat;
    private TextView mTxtVehAccount;
    private TextView mTxtNeedRecharge;
    private boolean mIsPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_genarate_base, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle("确认支付");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);

        order_genarate_lay_veh_account = findViewById(R.id.order_genarate_lay_veh_account);
        mTxtVehAccount = (TextView) findViewById(R.id.order_genarate_text_veh_account);
        mTxtNeedRecharge = (TextView) findViewById(R.id.order_genarate_text_need_recharge);
        mRadioAccount = (RadioButton) findViewById(R.id.order_genarate_radio_veh_account);
        mRadioBank = (RadioButton) findViewById(R.id.order_genarate_radio_bank);
        mRadioAlipay = (RadioButton) findViewById(R.id.order_genarate_radio_alipay);
        mRadioWechat = (RadioButton) findViewById(R.id.order_genarate_radio_wechat);

        order_genarate_lay_veh_account.setOnClickListener(this);
        findViewById(R.id.order_genarate_lay_bank).setOnClickListener(this);
        findViewById(R.id.order_genarate_lay_alipay).setOnClickListener(this);
        findViewById(R.id.order_genarate_lay_wechat).setOnClickListener(this);
        mTxtNeedRecharge.setOnClickListener(this);
        findViewById(R.id.button_submit_genarate_order).setOnClickListener(this);

        // 余额查到之前不显示账户余额一行
        order_genarate_lay_veh_account.setVisibility(View.GONE);
        // A saved balance mode is kept here; onVehicleAmountConfirm later switches it to Alipay if
        // the balance turns out short.
        setPayMode(getPrevPayMode());
    }

    /**
     * 显示订单名称、总金额和需支付金额
     */
    protected void showOrderInfo(String name, String total, String needPay) {
        ((TextView) findViewById(R.id.txt_key_1)).setText("商品名称");
        ((TextView) findViewById(R.id.txt_value_1)).setText(name == null ? "" : name);
        ((TextView) findViewById(R.id.txt_key_2)).setText("订单金额");
        ((TextView) findViewById(R.id.txt_value_2)).setText(getFormatDoubleMoneyString(total));
        ((TextView) findViewById(R.id.order_genarate_text_needpay)).setText(getFormatDoubleMoneyString(needPay));
    }

    /**
     * 查询账户余额，查到后 setMemberVehAmount 再 onVehicleAmountConfirm
     */
    protected void loadVehicleAmount() {
        // The loading view stays until onVehicleAmountConfirm hides it; on failure the failed view
        // appears instead.
        showLoadingView();
        // Reload from the failed view reruns the whole query, loading view included.
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadVehicleAmount();
            }
        });
        VehicleAmount.loadVehicleAmount(this, new VehicleAmount.OnLoadListener() {
            @Override
            public void onLoad(VehicleAmount amount) {
                // A reply that arrives after the page started finishing is dropped so closing
                // views are not touched.
                if (isFinishing()) {
                    return;
                }
                hideLoadFailedView();
                // The amount must be stored before onVehicleAmountConfirm, which reads
                // mMemberVehAmount.
                setMemberVehAmount(amount);
                onVehicleAmountConfirm();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showLoadFailedView();
            }
        });
    }

    /**
     * 保存账户可用余额
     */
    protected void setMemberVehAmount(VehicleAmount amount) {
        mMemberVehAmount = amount.mMemberAvailableAmount;
    }

    /**
     * 余额已知：显示余额和需支付金额，余额不足时改用其它支付方式
     */
    protected void onVehicleAmountConfirm() {
        if (mMemberVehAmount < 0) {
            order_genarate_lay_veh_account.setVisibility(View.GONE);
        } else {
            order_genarate_lay_veh_account.setVisibility(View.VISIBLE);
            mTxtVehAccount.setText("可用余额" + getFormatDoubleMoneyString(mMemberVehAmount));
        }
        ((TextView) findViewById(R.id.order_genarate_text_needpay)).setText(getFormatDoubleMoneyString(mNeedPay));
        // Checked after the row's visibility is set because isAccountEnough needs the row visible;
        // e.g. balance 50 and need 80 in balance mode switches to Alipay.
        if (mPayMode == PAY_MODE_ACCOUNT && !isAccountEnough()) {
            setPayMode(PAY_MODE_ALIPAY);
        }
        setNeedRechargeForOrder();
        hideLoadingView();
    }

    /**
     * 余额不足以支付订单时，显示“余额不足，去充值”
     */
    protected void setNeedRechargeForOrder() {
        // Only a known balance (0 or more) that is short shows the recharge link; -1 hides it.
        boolean needRecharge = mMemberVehAmount >= 0 && !isAccountEnough();
        mTxtNeedRecharge.setVisibility(needRecharge ? View.VISIBLE : View.GONE);
    }

    /**
     * 账户余额是否够支付
     */
    private boolean isAccountEnough() {
        // Payment of exactly the balance is allowed: balance 100 and need 100 passes, 99.99 does
        // not. A hidden row makes this false whatever the balance.
        return mMemberVehAmount >= 0 && mMemberVehAmount >= mNeedPay
                && order_genarate_lay_veh_account.getVisibility() == View.VISIBLE;
    }

    /**
     * 选择支付方式
     */
    protected void setPayMode(int payMode) {
        // All four radios are set from one value, so for 1 to 4 exactly one is checked and any
        // other value checks none.
        mPayMode = payMode;
        mRadioAccount.setChecked(payMode == PAY_MODE_ACCOUNT);
        mRadioBank.setChecked(payMode == PAY_MODE_BANK);
        mRadioAlipay.setChecked(payMode == PAY_MODE_ALIPAY);
        mRadioWechat.setChecked(payMode == PAY_MODE_WECHAT);
    }

    /**
     * 上次用的支付方式，没有时为账户余额
     */
    private int getPrevPayMode() {
        // The stored value is cast to Integer; the default -1 falls outside the valid range below.
        int payMode = (Integer) SharedPreferencesUtil.getPerferences(this, Perferences.KEY_PREV_PAY_MODE, -1);
        if (payMode < PAY_MODE_ACCOUNT || payMode > PAY_MODE_WECHAT) {
            payMode = PAY_MODE_ACCOUNT;
        }
        return payMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_genarate_lay_veh_account:
                // The balance row is selectable only when the balance covers the order; otherwise
                // the mode stays as it was.
                if (isAccountEnough()) {
                    setPayMode(PAY_MODE_ACCOUNT);
                } else {
                    showToast("账户余额不足，请选择其它支付方式");
                }
                break;
            case R.id.order_genarate_lay_bank:
                setPayMode(PAY_MODE_BANK);
                break;
            case R.id.order_genarate_lay_alipay:
                setPayMode(PAY_MODE_ALIPAY);
                break;
            case R.id.order_genarate_lay_wechat:
                setPayMode(PAY_MODE_WECHAT);
                break;
            case R.id.order_genarate_text_need_recharge:
                // 至少充值差额
                double arrears = mNeedPay - Math.max(mMemberVehAmount, 0);
                startActivityForResult(RechargeActivity.getStartIntent(this, arrears), REQUEST_RECHARGE);
                break;
            case R.id.button_submit_genarate_order:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the recharge request is handled here; other request codes go to the base class.
        if (requestCode == REQUEST_RECHARGE) {
            // 充值后重新查询余额
            if (resultCode == RESULT_OK) {
                // A cancelled recharge keeps the old balance and pay mode.
                loadVehicleAmount();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        // A tap while a request is running does nothing, so the order is never sent twice from the
        // button.
        if (mIsPaying) {
            return;
        }
        hideSoftInputKeyboard();
        // When not logged in the login page is started and the submit stops here.
        if (!startLoginActivityIfNotLoggedIn(0)) {
            return;
        }
        if (mPayMode == PAY_MODE_ACCOUNT) {
            // Also stops balance payment before the balance has loaded, since the hidden row makes
            // isAccountEnough false.
            if (!isAccountEnough()) {
                showToast("账户余额不足，请选择其它支付方式");
                return;
            }
            showPayPasswordDialog();
        } else {
            // Other modes send no password, so getParam receives "".
            pay("");
        }
    }

    /**
     * 输入支付密码，确定后回调 confirm
     */
    private void showPayPasswordDialog() {
        // The dialog view is inflated on each call, so the password field always starts empty.
        View view = View.inflate(this, R.layout.dialog_pay_password, null);
        final EditText editPassword = (EditText) view.findViewById(R.id.edit_pay_password);
        MessageDialog dialog = MessageDialog.buildCustomer(this, "请输入支付密码",
                getString(R.string.button_ok), getString(R.string.button_cancel), view);
        dialog.setOKClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes to confirm, which rejects empty input and hashes the rest.
                confirm(editPassword.getText().toString());
            }
        });
        dialog.show();
    }

    @Override
    public void confirm(String pwd) {
        if (StringUtil.isEmpty(pwd)) {
            showToast("请输入支付密码");
            return;
        }
        // Only the MD5Util result of the password reaches pay and getParam, never the typed text.
        pay(MD5Util.getMD5Code(pwd));
    }

    /**
     * 提交订单
     *
     * @param password 加密后的支付密码，非账户余额支付时为空
     */
    private void pay(final String password) {
        // Set before the request and cleared in the reply callback, so submit and back stay
        // blocked in between.
        mIsPaying = true;
        showLoadingFaceView("正在支付");
        LoadServerDataAPI.loadDataFromServer(this, getRoute(), getParam(password), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if (isFinishing()) {
                    return;
                }
                mIsPaying = false;
                hideLoadingFaceView();
                // A non-empty errorCode or an empty reply ends here; the reply text is shown when
                // there is one, else a generic message.
                if (!StringUtil.isEmpty(errorCode) || StringUtil.isEmpty(resultMessage)) {
                    showToast(StringUtil.isEmpty(resultMessage) ? "未知的错误" : resultMessage);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resultMessage);
                    // The duplicate check comes first, so a reply with prevorder above 0 neither
                    // pays nor stores an order code.
                    if (json.optInt("prevorder") > 0) {
                        confirmPrevOrder(json, password);
                        return;
                    }
                    String orderCode = json.optString("ordercode");
                    // A reply without ordercode keeps the earlier mOrderCode.
                    if (!StringUtil.isEmpty(orderCode)) {
                        mOrderCode = orderCode;
                    }
                    // For balance payment only return_code SUCCESS counts as paid; other modes go
                    // to PayService without looking at return_code.
                    if (mPayMode == PAY_MODE_ACCOUNT) {
                        if ("SUCCESS".equals(json.optString("return_code"))) {
                            savePayInfo();
                            onPayDone(password);
                        } else {
                            MessageDialog.buildApple(OrderGenarateBaseActivity.this, "温馨提示",
                                    "未能正确获得订单信息，请重试，为您带来不便，敬请谅解！", "确定").show();
                        }
                    } else {
                        payOutside(password);
                    }
                } catch (JSONException e) {
                    debug(e.getMessage());
                    // mIsPaying was already cleared above, so the user can submit again after a
                    // parse error.
                    showToast(getString(R.string.string_date_parse_error));
                }
            }
        }, getUrl());
    }

    /**
     * 刚下过同样的订单：确定后不再检查，重新提交；取消则关闭页面
     */
    private void confirmPrevOrder(JSONObject json, final String password) {
        // Missing keys read as 0, giving a message with 0 minutes and 0 copies.
        int minutes = json.optInt("beforeminutes");
        int copys = json.optInt("copys");
        String msg = "您在" + minutes + "分钟之前已经下过" + copys + "份该产品的订单, 还需要购买吗？";
        MessageDialog dlg = MessageDialog.buildApple(this, "订单信息", msg, "确定", "取消");
        dlg.setOKClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCheckPrev is cleared before resubmitting with the same password, so the second
                // request skips the duplicate check.
                mCheckPrev = 0;
                pay(password);
            }
        });
        dlg.setCancelClickButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the page without paying.
                finish();
            }
        });
        dlg.show();
    }

    /**
     * 银行卡、支付宝、微信支付交给外部支付服务
     */
    private void payOutside(String password) {
        // Only RESULT_PAID counts as paid; any other result is treated as not finished.
        int result = PayService.pay(this, mPayMode, mOrderCode, mNeedPay);
        if (result == PayService.RESULT_PAID) {
            savePayInfo();
            onPayDone(password);
        } else {
            showToast("支付未完成");
            // The base hook is empty; subclasses override it to react to an unfinished payment.
            onPayCancel();
        }
    }

    /**
     * 记下本次支付方式和支付日期
     */
    private void savePayInfo() {
        // The saved mode is what getPrevPayMode restores on the next pay screen.
        SharedPreferencesUtil.setPerferences(this, Perferences.KEY_PREV_PAY_MODE, mPayMode);
        // The date is stored at day precision, formatted with the pattern shown.
        String time = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
        SharedPreferencesUtil.setPerferences(this, Perferences.KEY_LAST_PAY_TIME, time);
    }

    /**
     * 支付完成，以 RESULT_OK 返回调用方
     */
    protected void onPayDone(String password) {
        // Subclasses override this to act on a finished payment; the base only returns RESULT_OK
        // and closes.
        setResultOkAndFinish();
    }

    /**
     * 支付未完成
     */
    protected void onPayCancel() {
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a pay request is out, so the reply is never lost to a closed page.
        if (mIsPaying) {
            showToast("正在支付中，请稍候");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 支付请求的参数（JSON）
     *
     * @param password 加密后的支付密码，非账户余额支付时为空
     */
    protected abstract String getParam(String password);

    /**
     * 支付请求的路由
     */
    protected abstract String getRoute();

    /**
     * 支付请求的服务器地址
     */
    protected abstract String getUrl();
}
