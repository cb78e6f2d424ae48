/*
 * Drives a scan-to-pay checkout screen. The user enters a consumption total and, optionally, an
 * amount that gets no discount. The screen then works out the merchant discount or coupon
 * deduction and the platform voucher deduction, shows what is still payable, and submits the
 * order. parseExtras supplies the merchant order data and the direct-pay rule, which also becomes
 * the inherited mDiscountRule. Text watchers, the not-discount dialog and the coupon picker's
 * result handler all write the shared price fields (mBaseTotalPrice, mNotDiscountAmount,
 * mProductPrice, discountAndCouponMoney, platMoney) and then call refreshAllPriceText. Submitting
 * rounds the payable to cents, then either calls freePay for a zero amount or opens the order
 * generation screen with request code 200; an OK result for that code closes this screen.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderDirectPayGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.NotDiscountDialogFragment;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付界面
 */
public class DirectPayActivity extends OrderBaseActivity implements OnClickListener {

    /**
     * Log tag for this class's own Log.e calls; onCreate and the JSON handlers log under the
     * inherited TAG and mTag instead.
     */
    public final static String tag = "DirectPayActivity";

    /**
     * 创建启动本界面的Intent
     *
     * @param activity
     * @param orderData
     * @param directPayRule 扫码买单规则
     * @return
     */
    public static Intent getStartIntent(Activity activity, OrderData orderData, DirectPayRule directPayRule) {
        // The extra keys "orderData" and "directPayRule" must match the keys parseExtras reads
        // back with getSerializable.
        Intent intent = new Intent(activity, DirectPayActivity.class);
        intent.putExtra("orderData", orderData);
        intent.putExtra("directPayRule", directPayRule);
        return intent;
    }

    protected ImageView mImgSwitchNotDiscountLayout;
    protected RelativeLayout mLayoutNotDiscount;
    protected RelativeLayout coupon_and_favourate;
    protected EditText mEditNotDiscountAmount;
    protected EditText mEditBaseTotal;
    protected Button mBtnSubmitOrder;
    /**
     * Amount excluded from discounts, in yuan. Every accepted edit of the total resets it to 0, so
     * it has to be entered again after the total changes.
     */
    protected double mNotDiscountAmount = 0;
    /**
     * Total parsed from mEditBaseTotal; 0 while that field is empty.
     */
    protected double mBaseTotalPrice = 0;
    /**
     * Label prefix loaded in onCreate and used as the start of the payable string in
     * refreshAllPriceText.
     */
    protected String mStrConfirmPay;
    /**
     * Holds the exempt amount while the not-discount section is hidden, so that showing the
     * section again restores it.
     */
    protected double mPreNotDiscountAmount = 0.0;
    /**
     * 指定的折扣规则。
     */
    protected DirectPayRule mDirectPayRule;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "DirectPayActivity onCreate: 扫码进入");
        // The layout id, the label and the isDirectPay flag are assigned before super.onCreate, so
        // the base class's setup already sees these values.
        mContentLayoutId = R.layout.activity_derect_buy;
        mStrConfirmPay = getString(R.string.string_confirm_pay);
        isDirectPay = true;
        super.onCreate(savedInstanceState);
        showLoadingView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseExtras(Bundle bundle) {
        // With no extras at all there is nothing to pay for, so the screen shows a data-error
        // toast with a short suffix and closes.
        if (bundle == null) {
            showToast(getString(R.string.data_error) + "[be]");
            finish();
            return;
        }
        Serializable obj = bundle.getSerializable("orderData");
        // Only an OrderData object is accepted; its merchant code is passed to mLoadDataUtil
        // before the required-field check below runs.
        if (obj != null && obj instanceof OrderData) {
            mOrderData = (OrderData) obj;
            mLoadDataUtil.setmMerchantCode(mOrderData.mMerchantCode);
        }

        // The merchant code and the merchant name are both required, because the code goes into
        // the order and the name into the title. If either is missing the screen closes, and the
        // later steps do not run.
        if (mOrderData == null || StringUtil.isEmpty(mOrderData.mMerchantCode) ||
                StringUtil.isEmpty(mOrderData.mMerchantName)) {
            showToast(getString(R.string.data_error) + "[od]");
            finish();
            return;
        }
        // Builds the product name as the pay-merchant label followed by the merchant name in
        // parentheses; for merchant "A" it becomes "<label>(A)". This name is passed to the order
        // generation screen.
        mOrderData.mProductName = getString(R.string.string_pay_merchant) + "(" + mOrderData.mMerchantName + ")";

        // The direct-pay rule is optional. Whatever is read, null included, is also assigned to
        // mDiscountRule, so both fields refer to the same object; calculationDiscount then treats
        // a null rule as no discount.
        obj = bundle.getSerializable("directPayRule");
        if (obj != null && obj instanceof DirectPayRule) {
            mDirectPayRule = (DirectPayRule) obj;
        }
        mDiscountRule = mDirectPayRule;
    }

    /**
     * Fires the delayed keyboard popup scheduled at the end of initialize.
     */
    private Timer timer;
    private RelativeLayout all_pay_lay;
    private TextView directpay_merchant_name;
    private RelativeLayout not_discount_layout;
    private TextView not_discount_price;
    private TextView need_pay_price;
    /**
     * A new dialog is created on each tap of the not-discount row; the field keeps the latest one.
     */
    private NotDiscountDialogFragment dialogFragment;

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void initialize() {
        // Hides the header's QR, favorite and share buttons and sets the screen title.
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        setTitle("买单");
        all_pay_lay = (RelativeLayout) findViewById(R.id.all_pay_lay);
        mEditBaseTotal = (EditText) findViewById(R.id.edit_all_pay);
        mEditNotDiscountAmount = (EditText) findViewById(R.id.edit_not_discount_amount);
        not_discount_price = (TextView) findViewById(R.id.not_discount_price);
        mImgSwitchNotDiscountLayout = (ImageView) findViewById(R.id.img_switch_not_discount_layout);
        mLayoutNotDiscount = (RelativeLayout) findViewById(R.id.layout_not_discount);
        not_discount_layout = (RelativeLayout) findViewById(R.id.not_discount_layout);
        not_discount_layout.setOnClickListener(this);
        ((ViewGroup)mLayoutNotDiscount.getParent()).setBackgroundColor(mResources.getColor(R.color.white));
        // Assigns the inherited price labels; setDiscountAndCouponTotal and setVoucherTotal skip
        // all work while these are null.
        mTxtDiscountAndCouponTotal = (TextView) findViewById(R.id.txt_free_price);
        mTxtVoucherTotal = (TextView) findViewById(R.id.txt_voucher_amount);
        need_pay_price = (TextView) findViewById(R.id.need_pay_price);
        mBtnSubmitOrder = (Button) findViewById(R.id.sure_pay);
        mBtnSubmitOrder.setOnClickListener(this);

        // Re-reads the whole total on every edit, rolls invalid edits back to the last accepted
        // text, and recomputes every deduction.
        mEditBaseTotal.addTextChangedListener(new TextWatcher() {
            // Last accepted text; restored whenever an edit breaks the amount or decimal limits.
            private String mmLastText = "";

            // Calling setText fires this watcher again, so the restored text is validated and
            // applied once more. The cursor is then moved to the end.
            private void setText(String text) {
                mEditBaseTotal.setText(text);
                mEditBaseTotal.setSelection(text.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String baseTotal = mEditBaseTotal.getText().toString();
                int len = (StringUtil.isEmpty(baseTotal)) ? 0 : baseTotal.length();

                // Texts of 1 to 3 characters skip the checks: they cannot exceed 100000 (at most
                // "999") or carry three decimals (at most ".12"). Longer texts are checked in the
                // default branch.
                switch (len) {
                    // An emptied field resets all amounts, hides the exempt label and clears both
                    // deduction labels before refreshing.
                    case 0:
                        mBaseTotalPrice = 0;
                        mProductPrice = 0;
                        mNotDiscountAmount = 0;
                        not_discount_price.setVisibility(View.GONE);
                        setDiscountAndCouponTotal(0);
                        setVoucherTotal(0);
                        refreshAllPriceText(true);
                        return;
                    case 1:
                        char ch = baseTotal.charAt(0);
                        break;
                    case 2:
                    case 3:
                        break;
                    default:
                        // The two limits below are checked in this order. "100001" is over 100000,
                        // so it gets a toast and is rolled back; "100000" itself passes. "12.345"
                        // splits into "12" and "345", which has three decimals, so the text is
                        // rolled back without a toast.
                        String[] split = baseTotal.split("\\.");
                        mBaseTotalPrice = Utility.convertDouble(baseTotal);
                        mNotDiscountAmount = 0;
                        not_discount_price.setVisibility(View.GONE);
                        if (mBaseTotalPrice > 100000) {
                            showUnrepeatToast("最大输入金额必须小于10万");
                            setText(mmLastText);
                            return;
                        }
                        if (split.length > 1) {
                            if (split[1].length() > 2) {
                                // 最多保留两位小数
                                setText(mmLastText);
                                return;
                            }
                        }
                        break;
                }

                // Only text that passed the checks becomes the new rollback point.
                mmLastText = baseTotal;
                mBaseTotalPrice = Utility.convertDouble(baseTotal);
                // The merchant discount or coupon is chosen against the full total. The platform
                // voucher is then chosen against what remains: with a total of 100 and a discount
                // of 10, checkPlatCoupon receives 90.
                discountAndCouponMoney = checkAndChooseCouponORDiscount(mBaseTotalPrice, -1);
                Log.e(tag, "discountAndCouponMoney>>>" + discountAndCouponMoney+"<<mBaseTotalPrice>>"+mBaseTotalPrice);
                platMoney = checkPlatCoupon(mBaseTotalPrice - discountAndCouponMoney,-1);
                // The not-discounted amount is cleared before the product price is computed, so
                // editing the total always clears it and the product price becomes the full total.
                mNotDiscountAmount = 0;
                mProductPrice = mBaseTotalPrice - mNotDiscountAmount;
                not_discount_price.setVisibility(View.GONE);
                // Clamp so the product price never goes negative.
                if (mProductPrice < 0) {
                    mProductPrice = 0;
                }
                // Updates both deduction labels before the payable text is refreshed.
                setDiscountAndCouponTotal(discountAndCouponMoney);
                setVoucherTotal(platMoney);
                refreshAllPriceText(true);
            }
        });
        // Keeps a leading '￥' in the exempt field, inserting it itself, and parses the amount from
        // the text after that first character.
        mEditNotDiscountAmount.addTextChangedListener(new TextWatcher() {
            private String mmLastText = "";

            // Unlike the total watcher, this setText also records the text as accepted. The
            // re-entrant call it triggers then parses the new text.
            private void setText(String text) {
                mmLastText = text;
                mEditNotDiscountAmount.setText(text);
                mEditNotDiscountAmount.setSelection(text.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String unfree = mEditNotDiscountAmount.getText().toString();
                int len = (StringUtil.isEmpty(unfree)) ? 0 : unfree.length();
                char ch;
                switch (len) {
                    case 0:
                        return;
                    // A lone character is either what is left after deleting the digits, or the
                    // user's first keystroke.
                    case 1:
                        ch = unfree.charAt(0);
                        // Only the symbol is left, so the field is emptied (the re-entrant call
                        // sees length 0 and returns), the exemption is removed, and the coupon and
                        // voucher selections are cleared before recalculating.
                        if (ch == '￥') {
                            mEditNotDiscountAmount.setText("");
                            mNotDiscountAmount = 0;
                            mProductPrice = mBaseTotalPrice;
                            clearCoupon();
                            clearVoucher();
                            calculationAndRefresh();
                            return;
                        }
                        // A leading '.' becomes "￥0.", so the amount always has an integer part.
                        if (ch == '.') {
                            setText("￥0.");
                            return;
                        }
                        if (ch != '￥') {
                            // 金额前自动补上货币符号
                            setText("￥" + ch);
                            return;
                        }
                        break;
                    case 2:
                        // "￥0" is left as it is and nothing is recomputed, so the previous amounts
                        // stay until another character arrives.
                        if (unfree.equals("￥0")) {
                            return;
                        }
                        break;
                    case 3:
                        // Blocks leading zeros: "￥05" collapses to "￥0", while "￥0." is allowed
                        // through.
                        ch = unfree.charAt(1);
                        char ch2 = unfree.charAt(2);
                        if (ch == '0' && ch2 != '.') {
                            setText("￥0");
                            return;
                        }
                        break;
                    default:
                        // split[0] includes the '￥', so a length over 6 means more than five
                        // integer digits: "￥99999" passes and "￥123456" is rolled back. The
                        // decimal check then caps the fraction at two digits.
                        String[] split = unfree.split("\\.");
                        if (split[0].length() > 6) {
                            setText(mmLastText);
                            showUnrepeatToast("最大输入金额必须小于10万");
                            return;
                        }
                        if (split.length > 1) {
                            if (split[1].length() > 2) {
                                setText(mmLastText);
                                return;
                            }
                        }
                        break;
                }

                mmLastText = unfree;
                // The amount is parsed without the symbol. With a total of 100 and "￥30", the
                // product price becomes 70, clamped at 0 if the exemption is larger than the
                // total.
                mNotDiscountAmount = Utility.convertDouble(unfree.substring(1));
                mProductPrice = mBaseTotalPrice - mNotDiscountAmount;
                if (mProductPrice < 0) {
                    mProductPrice = 0;
                }
                // Existing coupon and voucher selections are cleared through the inherited helpers
                // before calculationAndRefresh recomputes against the new product price.
                clearCoupon();
                clearVoucher();
                calculationAndRefresh();
            }
        });

        // Tapping either field puts the cursor at the end, so new digits are appended to the text
        // the watchers validate as a whole.
        mEditBaseTotal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditBaseTotal.setSelection(mEditBaseTotal.length());
            }
        });
        mEditNotDiscountAmount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditNotDiscountAmount.setSelection(mEditNotDiscountAmount.length());
            }
        });

        mEditBaseTotal.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted, so the cursor move runs after the focus change has been handled.
                    mEditBaseTotal.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditBaseTotal.setSelection(mEditBaseTotal.length());
                        }
                    });
                }
            }
        });

        mEditNotDiscountAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditNotDiscountAmount.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditNotDiscountAmount.setSelection(
                                    mEditNotDiscountAmount.length());
                        }
                    });
                }
            }
        });

        // Shows the merchant name, and routes taps on the coupon area and on the voucher row to
        // onClick.
        directpay_merchant_name = (TextView) findViewById(R.id.directpay_merchant_name);
        directpay_merchant_name.setText(mOrderData.mMerchantName);
        coupon_and_favourate = (RelativeLayout) findViewById(R.id.coupon_and_favourate);
        coupon_and_favourate.setOnClickListener(this);
        findViewById(R.id.lay_voucher).setOnClickListener(this);
        int hintColor = mResources.getColor(R.color.hint_text);

        String str = getString(R.string.hint_diret_pay_base_total);
        SpannableString spanString = new SpannableString(str);
        spanString.setSpan(new RelativeSizeSpan(0.75f), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(hintColor), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The not-discount hint is shrunk to 75% and drawn in the hint color; copying it into a
        // new SpannableString keeps both spans.
        str = getString(R.string.hint_unfree_price);
        spanString = new SpannableString(str);
        spanString.setSpan(new RelativeSizeSpan(0.75f), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(hintColor), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mEditNotDiscountAmount.setHint(new SpannableString(spanString));

        // Opens the keyboard on the total field once, 600 ms after setup, from the Timer's own
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                showKeyboard(mEditBaseTotal);
            }
        }, 600);
    }

    /**
     * Centers the text, drops focus and hides the soft keyboard, using the field's window token.
     */
    private void etNameLostFocus(EditText etName) {
        etName.setGravity(Gravity.CENTER);
        etName.clearFocus();
        InputMethodManager imm = (InputMethodManager) etName.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
    }

    /**
     * Requests focus and aligns the text to the start. showSoftInput is posted so that it runs
     * after the focus request has been handled.
     */
    private void etNameGetFocus(EditText etName) {
        etName.requestFocus();

        etName.setGravity(Gravity.START);
        etName.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etName, 0);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Code 200 is the order generation screen started by sure_pay; an OK result closes this
        // screen.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            // For code 1005, the screen closes unless a logged-in member is stored.
            case 1005:
                MemberInfo memberInfo = InitData.getMemberInfo(getApplicationContext());
                if (memberInfo == null || !memberInfo.isLogined()) {
                    finish();
                    break;
                }
                break;
            // Every other result, such as the coupon picker's, goes to the base class first, and
            // the price text is refreshed after that.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                refreshAllPriceText(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hiding the section saves the exempt amount and zeroes it. Showing it restores the
            // saved amount: with 20 saved and a total of 100, the product price goes back to 80.
            // Both paths clear coupon and voucher selections before recalculating.
            case R.id.img_switch_not_discount_layout:
                if (mLayoutNotDiscount.getVisibility() == View.GONE) {
                    mLayoutNotDiscount.setVisibility(View.VISIBLE);
                    mImgSwitchNotDiscountLayout.setImageResource(R.drawable.checkbox_selected);
                    if (mPreNotDiscountAmount > 0) {
                        mNotDiscountAmount = mPreNotDiscountAmount;
                        mProductPrice = mBaseTotalPrice - mNotDiscountAmount;
                        clearCoupon();
                        clearVoucher();
                        calculationAndRefresh();
                    }
                } else {
                    mLayoutNotDiscount.setVisibility(View.GONE);
                    mImgSwitchNotDiscountLayout.setImageResource(R.drawable.checkbox_unselected);
                    if (mNotDiscountAmount > 0) {
                        mPreNotDiscountAmount = mNotDiscountAmount;
                        mNotDiscountAmount = 0;
                        mProductPrice = mBaseTotalPrice;
                        clearCoupon();
                        clearVoucher();
                        calculationAndRefresh();
                    }
                }
                break;
            case R.id.lay_voucher: {
                // The checks run in order: both fields empty, a zero total, then an exemption at
                // or above the total (a total of 50 with 50 exempt is blocked). Only when all pass
                // does the picker open in voucher-only mode.
                if (mEditBaseTotal.length() == 0 && mEditNotDiscountAmount.length() == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "请输入消费总额", "确定").show();
                } else if (mBaseTotalPrice == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "消费总额应大于0", "确定").show();
                } else if (mNotDiscountAmount >= mBaseTotalPrice) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "不享优惠金额必须小于消费总额", "确定").show();
                } else {
                    Log.e(tag,"startSelectDiscountAndCouponActivityForResult 点击选择平台红包");
                    startSelectDiscountAndCouponDirectActivityForResult(true);
                    break;
                }
            } break;
            case R.id.coupon_and_favourate:
                // Same checks as the voucher row, but the picker opens for merchant discounts and
                // coupons (false).
                if (mEditBaseTotal.length() == 0 && mEditNotDiscountAmount.length() == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "请输入消费总额", "确定").show();
                } else if (mBaseTotalPrice == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "消费总额应大于0", "确定").show();
                } else if (mNotDiscountAmount >= mBaseTotalPrice) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "不享优惠金额必须小于消费总额", "确定").show();
                } else {
                    startSelectDiscountAndCouponDirectActivityForResult(false);
                }
                break;
            case R.id.not_discount_layout:
                // Only the total is required here; the dialog caps its input at the current total.
                if (mEditBaseTotal.length() == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "请输入消费总额", "确定").show();
                } else if (mBaseTotalPrice == 0) {
                    MessageDialog.buildApple(this, getString(R.string.tips), "消费总额应大于0", "确定").show();
                } else {
                    dialogFragment = new NotDiscountDialogFragment();
                    dialogFragment.setMaxMoney(mBaseTotalPrice);
                    dialogFragment.setGetMoneyListener(new NotDiscountDialogFragment.GetMoneyListener() {
                        @Override
                        public void getMoney(String notDiscountmoney) {
                            Log.e(tag, "notDiscountmoney>>>" + notDiscountmoney);
                            // The dialog returns the amount as text. Deductions are recomputed on
                            // the product price, not on the full total: with a total of 200 and 50
                            // exempt, both checks run on 150. The clamp runs after those calls.
                            mNotDiscountAmount = Utility.convertDouble(notDiscountmoney);
                            mProductPrice = mBaseTotalPrice - mNotDiscountAmount;
                            discountAndCouponMoney = checkAndChooseCouponORDiscount(mProductPrice, -1);
                            platMoney = checkPlatCoupon(mProductPrice - discountAndCouponMoney, -1);
                            if (mProductPrice < 0) {
                                mProductPrice = 0;
                            }
                            setDiscountAndCouponTotal(discountAndCouponMoney);
                            setVoucherTotal(platMoney);
                            refreshAllPriceText(true);
                            // The exempt amount is shown next to the row with a "元" suffix, and
                            // stays visible until the total is edited again.
                            not_discount_price.setVisibility(View.VISIBLE);
                            not_discount_price.setText(notDiscountmoney + "元");
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "notDiscount");
                }
                break;
            case R.id.sure_pay:
                // The keyboard is hidden first; an expired order stops the submission before any
                // validation.
                hideSoftInputKeyboard();
                if (isOrderTimeout()) {
                    return;
                }

                // An exemption above the total gets a dialog, and a non-positive total gets a
                // toast. Only otherwise is an order built.
                if (mNotDiscountAmount > mBaseTotalPrice) {
                    MessageDialog dlg = MessageDialog.buildApple(this, "温馨提示", "消费总额不能小于不享优惠金额", "确定", true);
                    dlg.show();
                } else if (mBaseTotalPrice <= 0) {
                    showToast("消费总额应大于0");
                    return;
                } else {
                    OrderParam orderParam = new OrderParam();
                    // Rounds the payable to cents: 100 − 33.333 = 66.667, which becomes 6666.7,
                    // rounds to 6667 and gives 66.67.
                    double needPay = mBaseTotalPrice - discountAndCouponMoney - platMoney;
                    needPay = Math.round(needPay * 100) / 100.0;
                    // With no voucher total the payable never drops below 0.01, so the free branch
                    // below is reached only when a voucher total is positive.
                    if (mVoucherTotal <= 0 && needPay < 0.01) {
                        needPay = 0.01;
                    }
                    // The order carries the merchant code, the product price after exemption,
                    // quantity 1, the full total and the rounded payable. The exempt amount and
                    // the chosen discount and coupon selections are added afterwards.
                    orderParam.setBase(mOrderData.mMerchantCode, "", mProductPrice, 1,
                            mBaseTotalPrice, needPay, "");
                    orderParam.setDirectPay(mNotDiscountAmount);
                    setDiscountAndCouponParam(orderParam);
                    // A zero payable goes through freePay with the same method name and the CGI
                    // URL. Otherwise the order generation screen opens with an extra marking
                    // direct pay, under request code 200.
                    if (needPay == 0) {
                        freePay("ORD_GenarateDirectPayOrder", orderParam.toString(),
                                ConstantPool.getUrlCgi(), true);
                    } else {
                        Intent intent = OrderDirectPayGenarateActivity.getStartIntent(this, "ORD_GenarateDirectPayOrder", orderParam.toString(),
                                mOrderData.mMerchantName, mOrderData.mProductName);
                        intent.putExtra("IsDirectPay", "IsDirectPay");
                        startActivityForResult(intent, 200);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 计算参与优惠和红包时，需要去除不享优惠金额对消费总额的影响
     */
    @Override
    protected void calculationDiscount() {
        // mProductPrice already excludes the exempt amount, so the discount is computed only on
        // the discountable part.
        double baseTotal = mProductPrice * mQuantity;
        if (mDiscountRule != null) {
            // If the rule forbids combining with coupons and a coupon is selected, the coupon wins
            // and the discount is 0.
            if (mCouponTotal > 0 && mDiscountRule.getCanUsingWithCoupon() == 0) {
                mDiscountTotal = 0;
            } else {
                mDiscountTotal = mDiscountRule.autoCalDiscount(baseTotal, mCouponTotal);
            }
        } else {
            mDiscountTotal = 0;
        }

        // The coupon cap is based on the full total minus the discount, not on the product price.
        double canCouponAmount = mBaseTotalPrice - mDiscountTotal;
        mMaxUsingCouponAmount = calMaxUsingCouponAmount(canCouponAmount);
        boolean canDiscount = false;
        // A coupon is dropped when no cap applies or when it exceeds the cap times the quantity or
        // the amount left after the discount. If one was dropped, the discount is recomputed with
        // a zero coupon. For example, with a cap of 10 and a coupon of 15, the coupon goes and an
        // exclusive discount can apply again.
        if (mMaxUsingCouponAmount <= 0 || mCouponTotal > mMaxUsingCouponAmount * mQuantity
                || mCouponTotal > canCouponAmount) {
            mCouponCodes.clear();
            mCouponAmounts.clear();
            if (mCouponTotal > 0) {
                canDiscount = true;
            }
            mCouponTotal = 0;
        }
        if (canDiscount && mDiscountRule != null) {
            mDiscountTotal = mDiscountRule.autoCalDiscount(baseTotal, mCouponTotal);
        }
    }

    /**
     * 根据可参与优惠的金额，计算可使用礼券和红包的最大金额
     */
    private double calMaxUsingCouponAmount(double canCouponAmount) {
        double maxAmount = 0;
        if (mDirectPayRule != null) {
            // The cap is 0 when there is no rule, when coupons are disallowed, when nothing is
            // left to pay against, or when the limit is not positive. The last case also keeps the
            // division below from dividing by zero.
            if (!mDirectPayRule.mSupportUseCoupon || canCouponAmount <= 0 || mDirectPayRule.mLimitAmount <= 0) {
                maxAmount = 0;
            } else if (mDirectPayRule.mIsCouponIncrement) {
                // The incremental rule grants the per-step maximum once for each full limit
                // reached: with a limit of 100, a maximum of 10 and an amount of 250, the cap is 2
                // × 10 = 20.
                maxAmount = ((int) (canCouponAmount / mDirectPayRule.mLimitAmount)) * mDirectPayRule.mMaxUsingCouponAmount;
            } else if (canCouponAmount >= mDirectPayRule.mLimitAmount) {
                maxAmount = mDirectPayRule.mMaxUsingCouponAmount;
            }
        }
        return maxAmount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshAllPriceText(boolean isKeepDiscounts) {
        // With both amounts at zero the button shows the plain pay label and is disabled.
        if (mBaseTotalPrice == 0 && mNotDiscountAmount == 0) {
            mBtnSubmitOrder.setText("付款");
            mBtnSubmitOrder.setEnabled(false);
        } else {

            if (mBaseTotalPrice > 0) {
                mBtnSubmitOrder.setText("还需支付 ¥" + Utility.getDecimalFormatTwo(mBaseTotalPrice));
            }

            // Uses the same formula and 0.01 floor as sure_pay, but without rounding to cents.
            double needPay = mBaseTotalPrice - discountAndCouponMoney - platMoney;
            Log.e(tag,"refreshAllPriceText>>>platMoney"+platMoney+"<<mBaseTotalPrice>>>"+mBaseTotalPrice+"<<discountAndCouponMoney>>"+discountAndCouponMoney);
            if (mVoucherTotal <= 0 && needPay < 0.01) {
                needPay = 0.01;
            }

            String str = mShouldBlockPrice ? mStrConfirmPay + mStrBlockedMoney : mStrConfirmPay + getFormatDoubleMoneyString(needPay);
            SpannableString spanString = new SpannableString(str);
            spanString.setSpan(new RelativeSizeSpan(1.2f), mStrConfirmPay.length(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // mShouldBlockPrice replaces the shown figure with mStrBlockedMoney.
            need_pay_price.setText(mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(Double.valueOf(needPay)));
            mBtnSubmitOrder.setText("还需支付 ¥" + Utility.getDecimalFormatTwo(needPay));
            // Payment is possible only when the total is positive and larger than the exempt
            // amount.
            mBtnSubmitOrder.setEnabled(mBaseTotalPrice > 0 && mBaseTotalPrice > mNotDiscountAmount);
        }
    }

    @Override
    protected void setDiscountAndCouponTotal(double discountAndCouponTotal) {
        // The view tag stores the last applied coupon amount. After a deduction is removed, the
        // prompt then reads "reselect" in red instead of the neutral "select".
        if (mTxtDiscountAndCouponTotal != null) {
            String text;
            int colorId;
            double lastCouponAmount;
            // A positive deduction shows as "-amount" in yellow, but the tag records mCouponTotal,
            // not the argument.
            if (discountAndCouponTotal > 0) {
                text = "-" + (mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(Double.valueOf(discountAndCouponTotal)));
                colorId = R.color.directPay_yellow;
                mTxtDiscountAndCouponTotal.setVisibility(View.VISIBLE);
                lastCouponAmount = mCouponTotal;
            } else {
                // With no deduction the label is hidden. A tag above 0 (for example 5, left from a
                // cleared coupon) chooses the red reselect prompt; onDiscountAndCouponSelected
                // sets the tag to 0 to get the neutral prompt back.
                Object tagValue = mTxtDiscountAndCouponTotal.getTag();
                lastCouponAmount = Utility.convertDouble(tagValue);
                mTxtDiscountAndCouponTotal.setVisibility(View.GONE);
                if (lastCouponAmount > 0) {
                    text = getString(R.string.reselect_coupon);
                    colorId = R.color.red;
                } else {
                    text = getString(R.string.select_coupon);
                    colorId = R.color.secondary_text;
                }
            }
            mTxtDiscountAndCouponTotal.setText(text);
            mTxtDiscountAndCouponTotal.setTextColor(getResources().getColor(colorId));
            mTxtDiscountAndCouponTotal.setTag(Double.valueOf(lastCouponAmount));
        }
    }

    @Override
    protected void setVoucherTotal(double voucherTotal) {
        // Same scheme as the coupon label, but the tag records the voucher amount passed in.
        if (mTxtVoucherTotal != null) {
            String text;
            int colorId;
            double lastAmount;
            if (voucherTotal > 0) {
                text = "-" + (mShouldBlockPrice ? mStrBlockedMoney : getFormatDoubleMoneyString(Double.valueOf(voucherTotal)));
                colorId = R.color.directPay_yellow;
                mTxtVoucherTotal.setVisibility(View.VISIBLE);
                lastAmount = voucherTotal;
            } else {
                Object tagValue = mTxtVoucherTotal.getTag();
                lastAmount = Utility.convertDouble(tagValue);
                mTxtVoucherTotal.setVisibility(View.GONE);
                if (lastAmount > 0) {
                    text = getString(R.string.reselect_voucher);
                    colorId = R.color.red;
                } else {
                    text = getString(R.string.select_voucher);
                    colorId = R.color.secondary_text;
                }
            }
            mTxtVoucherTotal.setText(text);
            mTxtVoucherTotal.setTextColor(getResources().getColor(colorId));
            mTxtVoucherTotal.setTag(Double.valueOf(lastAmount));
        }
    }

    private Toast mToast;

    /**
     * Cancels the previous toast so that repeated rejections replace each other instead of
     * queuing. Nothing is shown while the screen is finishing.
     */
    private void showUnrepeatToast(String msg) {
        if (this.isFinishing()) {
            return;
        }

        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 选择红包和优惠页面的初始化参数。在父类生成的JSON中追加扫码买单独有的数据。
     */
    @Override
    protected String getDefaultSelected(boolean isSelectVoucherOnly) {
        // Adds the direct-pay flag and the exempt amount to the parent's JSON. When a rule exists,
        // a nested "DirectPay" object is added holding its coupon limits.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(super.getDefaultSelected(isSelectVoucherOnly));
            jsonObj.put("isDirectPay", true);
            jsonObj.put("notDiscountAmount", mNotDiscountAmount);
            if (mDirectPayRule == null) {
                return jsonObj.toString();
            }

            JSONObject directPayJson = new JSONObject();
            directPayJson.put("SupportUseCoupon", mDirectPayRule.mSupportUseCoupon);
            directPayJson.put("LimitAmount", mDirectPayRule.mLimitAmount);
            directPayJson.put("MaxUsingCouponAmount", mDirectPayRule.mMaxUsingCouponAmount);
            directPayJson.put("IsIncrement", mDirectPayRule.mIsCouponIncrement);
            directPayJson.put("NotDiscountAmount", mNotDiscountAmount);
            jsonObj.put("DirectPay", directPayJson);
        } catch (JSONException e) {
            Log.e(mTag, e.getMessage());
        }
        // If the parent string cannot be parsed, the result is an empty string; a later put
        // failure returns whatever was built up to that point.
        return jsonObj == null ? "" : jsonObj.toString();
    }

    /**
     * 解析选择红包和优惠页面返回的数据，校验后保存选择结果
     */
    @Override
    protected void onDiscountAndCouponSelected(String data) {
        // Empty data means nothing was chosen, and the current selections are kept.
        if (StringUtil.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            int couponcount = jsonObject.optInt("couponcount");
            ArrayList<String> couponCodes = new ArrayList<String>();
            ArrayList<String> couponAmounts = new ArrayList<String>();
            double couponSum = 0;
            String splitedCode = "";
            double splitedRemainingAmount = 0;
            boolean isSplitedOneTimeUse = false;
            if (couponcount > 0) {
                // The total comes from "coupontotal", not from the entries. Entries "coupon_1" to
                // "coupon_n" that are missing are skipped, and the split-coupon fields are read
                // only when the count is above 0.
                couponSum = jsonObject.optDouble("coupontotal", 0);
                for (int i = 0; i < couponcount; ++i) {
                    String couponKey = "coupon_" + (i + 1);
                    JSONObject couponObject = jsonObject.optJSONObject(couponKey);
                    if (couponObject == null) {
                        continue;
                    }
                    couponCodes.add(couponObject.getString("code"));
                    String value = couponObject.getString("value");
                    couponAmounts.add(value);
                }
                splitedCode = jsonObject.optString("splitedCode");
                splitedRemainingAmount = jsonObject.optDouble("splitedRemainingAmount", 0);
                isSplitedOneTimeUse = jsonObject.optBoolean("isSplitedOneTimeUse");
            }
            // Sums below one cent count as no coupon.
            if (couponSum < 0.01) {
                couponSum = 0;
            }

            boolean isSelectVoucherOnly = jsonObject.optBoolean("selectVoucherOnly");
            double baseTotal = mBaseTotalPrice;
            // Voucher-only path. The cap is the coupon cap on the total minus the discount, less
            // the current coupon. For example, with a total of 100, a discount of 10, a coupon of
            // 5, and an incremental rule with limit 50 and maximum 10, the cap is 10 − 5 = 5.
            // Without a coupon, the cap is simply the total minus the discount.
            if (isSelectVoucherOnly) {
                double maxVoucherAmount = 0;
                if (mCouponTotal > 0) {
                    maxVoucherAmount = calMaxUsingCouponAmount(baseTotal - mDiscountTotal) - mCouponTotal;
                } else {
                    maxVoucherAmount = baseTotal - mDiscountTotal;
                }
                if (couponSum > maxVoucherAmount) {
                    showToast("选择的现金券不符合规则");
                    return;
                }
                if (couponSum > baseTotal) {
                    showToast("选择的现金券不能大于订单总额");
                    return;
                }
                if (mDiscountTotal + mCouponTotal + couponSum > baseTotal) {
                    showToast("选择的优惠和红包、现金券不能大于订单总额");
                    return;
                }
                // Only voucher state changes here; the coupon and discount selections are left as
                // they were.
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
            // Coupon path. The coupon alone is checked against the cap on the full total and
            // against the total itself.
            if (couponSum > calMaxUsingCouponAmount(mBaseTotalPrice)) {
                showToast("选择的红包不符合规则");
                return;
            } else if (couponSum > mBaseTotalPrice) {
                showToast("选择的红包不能大于消费总额");
                return;
            }
            // Coupon and voucher are checked together only when a coupon is chosen: a coupon of 8
            // with a voucher of 5 is tested as 13. A zero coupon skips this check.
            double couponTotal = couponSum > 0 ? couponSum + mVoucherTotal : 0;
            if (couponTotal > calMaxUsingCouponAmount(baseTotal)) {
                showToast("选择的红包和现金券不符合规则");
                return;
            } else if (couponTotal > baseTotal) {
                showToast("选择的红包和现金券不能大于订单总额");
                return;
            }
            // Discounts may apply only to the total minus the exempt amount.
            double canDiscountAmount = mBaseTotalPrice - mNotDiscountAmount;
            int discountcount = jsonObject.optInt("discountcount");
            // With no rule or no discount chosen, the discount becomes 0 and the rule's selection
            // flags are cleared.
            if (mDiscountRule == null || discountcount <= 0) {
                mDiscountTotal = 0;
                if (mDiscountRule != null) {
                    mDiscountRule.setSelectedFirst(false);
                    mDiscountRule.setSelectedRate(false);
                }
            } else {
                // If "discountinfo" is absent, the previous discount total is kept.
                JSONObject jDis = jsonObject.optJSONObject("discountinfo");
                if (jDis != null) {
                    double discount = jDis.getDouble("discount");
                    if (mDiscountRule.getCanUsingWithCoupon() == 0 && couponSum > 0 && discount > 0) {
                        showToast("选择的优惠不能与红包同时使用");
                        return;
                    }
                    if (discount > canDiscountAmount) {
                        showToast("选择的优惠不能大于可享优惠金额");
                        return;
                    }
                    if (couponSum + discount > mBaseTotalPrice) {
                        showToast("选择的优惠和红包不能大于消费总额");
                        return;
                    }
                    if (discount + couponSum + mVoucherTotal > mBaseTotalPrice) {
                        showToast("选择的优惠和红包、现金券不能大于消费总额");
                        return;
                    }
                    // The old flags are saved before they are set from the returned first and rate
                    // discounts, so the rule can recompute the expected discount. A difference of
                    // a cent or more restores the old flags and rejects the choice.
                    boolean isSelectedFirst = mDiscountRule.getIsSelectedFirst();
                    boolean isSelectedRate = mDiscountRule.getIsSelectedRate();
                    boolean selectedFirst = jDis.optDouble("firstdiscount", 0) >= 0.01;
                    if (selectedFirst) {
                        mDiscountRule.mCanAutoSelectFirst = true;
                    }
                    mDiscountRule.setSelectedFirst(selectedFirst);
                    mDiscountRule.setSelectedRate(jDis.optDouble("ratediscount", 0) >= 0.01);
                    double calDiscount = mDiscountRule.calDiscountBySelected(canDiscountAmount);
                    if (Math.abs(discount - calDiscount) >= 0.01) {
                        // 校验失败，恢复原来的选择状态
                        mDiscountRule.setSelectedFirst(isSelectedFirst);
                        mDiscountRule.setSelectedRate(isSelectedRate);
                        showToast("选择的优惠不符合规则");
                        return;
                    }
                    // Voucher plus coupon must fit under the cap computed from the total minus the
                    // new discount.
                    double canCouponAmount = mBaseTotalPrice - discount;
                    if (mVoucherTotal + couponSum > calMaxUsingCouponAmount(canCouponAmount)) {
                        showToast("选择的红包不符合规则");
                        return;
                    }
                    mDiscountTotal = discount;
                }
            }
            // Coupon state is committed only after every check above has passed. A zero coupon
            // resets the label tag so the neutral prompt returns.
            mCouponCodes = couponCodes;
            mCouponAmounts = couponAmounts;
            mCouponTotal = couponSum;
            mSplitedCouponCode = splitedCode;
            mSplitedCouponRemainingAmount = splitedRemainingAmount;
            mIsSplitedCouponOneTimeUse = isSplitedOneTimeUse;
            if (mCouponTotal == 0 && mTxtDiscountAndCouponTotal != null) {
                mTxtDiscountAndCouponTotal.setTag(0);
            }
        } catch (JSONException e) {
            Log.e(mTag, e.getMessage());
            return;
        }
        refreshAllPriceText(false);
    }

    @Override
    protected double getMaxUsingVoucherAmount() {
        // Same cap as the voucher-only path, but clamped at 0: a coupon cap of 10 with a 12 coupon
        // gives −2, which becomes 0.
        double maxVoucherAmount = 0;
        if (mCouponTotal > 0) {
            maxVoucherAmount = calMaxUsingCouponAmount(mBaseTotalPrice - mDiscountTotal) - mCouponTotal;
        } else {
            maxVoucherAmount = mBaseTotalPrice - mDiscountTotal;
        }
        return maxVoucherAmount > 0 ? maxVoucherAmount : 0;
    }
}
