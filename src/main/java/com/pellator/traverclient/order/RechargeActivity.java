/*
 * Lets a member top up their account in one of two modes chosen at start: with an "arrears" extra
 * the user types or picks an amount, otherwise the amount is the debt taken from the account
 * query. initialize picks the mode. The fixed panel is drawn from values stored by
 * setMemberVehAmount whenever onVehicleAmountConfirm is called. Preset buttons and the text field
 * share the money field and are kept in step through setBtnColor and the DoubleWatcher callback.
 * On submit, a variable amount is checked against mArrears before the click is handed to the base
 * class, and getParam supplies the JSON parameters carrying the chosen amount.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.LockInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.VehicleAmount;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.DoubleWatcher;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值有2种，一种定额充值，一种不定额充值。
 * 带"arrears"参数启动时为不定额充值，显示可编辑的充值金额输入框和金额按钮；
 * 不带参数启动时为定额充值，充值金额为查询账户金额后得到的欠款mArrears。
 */
public class RechargeActivity extends OrderGenarateBaseActivity {

    private static final String tag = "RechargeActivity";
    /**
     * True only when started without the "arrears" extra. It decides which amount getParam sends
     * and whether the text field is updated.
     */
    private boolean mIsFixedAmountMode = false;
    private double mMemberAmount;// 账户余额
    private double mLockAmount;// 需要锁定金额
    /**
     * Amount owed. In fixed mode it is the negated available balance, so an available balance of
     * -35.5 gives 35.5. In variable mode it is the passed extra and acts as the lowest accepted
     * input.
     */
    private double mArrears;// 欠款

    private EditText mEditRechargeAmount;
    private DoubleWatcher watcher;
    private ArrayList<Button> buttons;

    private Button btn_recharge_100, btn_recharge_200, btn_recharge_500,
            btn_recharge_1000, btn_recharge_2000, btn_recharge_5000;
    /**
     * Click handler for the six preset buttons in the variable layout. It records the amount in
     * money, highlights the button by its index in buttons, and copies the value into the text
     * field with the cursor at the end.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_recharge_100:
                    Log.e(tag, "btn_recharge_100>>>>>>>>>>>");
                    money = "100";
                    setBtnColor(0);
                    break;
                case R.id.btn_recharge_200:
                    money = "200";
                    setBtnColor(1);
                    break;
                case R.id.btn_recharge_500:
                    money = "500";
                    setBtnColor(2);
                    break;
                case R.id.btn_recharge_1000:
                    money = "1000";
                    setBtnColor(3);
                    break;
                case R.id.btn_recharge_2000:
                    money = "2000";
                    setBtnColor(4);
                    break;
                case R.id.btn_recharge_5000:
                    money = "5000";
                    setBtnColor(5);
                    break;
            }
            if (!mIsFixedAmountMode && !StringUtil.isEmpty(money)) {
                mEditRechargeAmount.setText(money);
                mEditRechargeAmount.setSelection(money.length());
            }
        }
    };

    /**
     * Any double, even 0, selects variable mode, because initialize only checks that the extra is
     * present.
     */
    public static Intent getStartIntent(Activity activity, double arrears) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("arrears", arrears);
        return intent;
    }

    /**
     * With no extra, fixed mode is used and the amount comes from the account query.
     */
    public static Intent getStartIntent(Activity activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        return intent;
    }

    @Override
    public void initialize() {
        super.initialize();
        setTitle(getString(R.string.recharge));
        if (getIntent().hasExtra("arrears")) {
            mArrears = getIntent().getDoubleExtra("arrears", 0);
            // 不走正常查询车辆酬金的流程，手动调用确定酬金按钮，初始化面板
            mMemberVehAmount = -1;
            // The super call is used instead of this class's override, so showFixedAmountLayout
            // does not run in variable mode.
            super.onVehicleAmountConfirm();// 界面变动
            showVariableAmountLayout();// 界面变动

            hideLoadingView();
        } else {
            mIsFixedAmountMode = true;
            // 定额充值，查询账户金额
            loadVehicleAmount();
        }
        // Both modes show the agreement link, and its clicks reach onClick, which opens the
        // agreement web page.
        View layoutRechargeAmount = findViewById(R.id.layout_recharge_agreement);
        layoutRechargeAmount.setVisibility(View.VISIBLE);
        layoutRechargeAmount.findViewById(R.id.txt_recharge_agreement)
                .setOnClickListener(this);
    }

    @Override
    protected void setMemberVehAmount(VehicleAmount vehicleAmount) {
        super.setMemberVehAmount(vehicleAmount);
        mMemberAmount = vehicleAmount.mMemberAmount;
        mLockAmount = vehicleAmount.getLockAmount(false);
        mArrears = -vehicleAmount.mMemberAvailableAmount;
    }

    @Override
    protected void onVehicleAmountConfirm() {
        super.onVehicleAmountConfirm();
        // Redraws the fixed rows from the values stored by setMemberVehAmount.
        showFixedAmountLayout();
    }

    @Override
    protected String getRoute() {
        return "USR_MemberRecharge";
    }

    @Override
    protected void setNeedRechargeForOrder() {
        // 充值页面不需要设置订单的需充值金额
    }

    @Override
    protected String getParam(String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("MemberCode", InitData.getMemberCode(this));
            // Fixed mode sends the double's string form, so 35.5 becomes "35.5" and 100 becomes
            // "100.0". Variable mode sends the field text exactly as typed.
            json.put("RechargeAmount", mIsFixedAmountMode ? ("" + mArrears) :
                    mEditRechargeAmount.getText().toString());
            json.put("RechargeTarget", "1");
            json.put("PayType", mPayMode + "");
        } catch (JSONException e) {
            debug(e.getMessage());
        }
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return ConstantPool.getUrlVechile();
    }

    /**
     * Last preset amount chosen, shared by both click handlers. It is null until a preset is
     * clicked and is kept when other views are clicked.
     */
    String money = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_100:
                money = "100";
                Log.e(tag, "btn_recharge_100+++++++++++++");
                break;
            case R.id.btn_recharge_200:
                money = "200";
                break;
            case R.id.btn_recharge_500:
                money = "500";
                break;
            case R.id.btn_recharge_1000:
                money = "1000";
                break;
            case R.id.btn_recharge_2000:
                money = "2000";
                break;
            case R.id.btn_recharge_5000:
                money = "5000";
                break;
            // Cases that break go on to the text-field update after the switch, while cases that
            // return skip it.
            case R.id.layout_row_2:
                startActivity(LockInfoActivity.getStartIntent(this, null, false));
                break;
            case R.id.button_submit_genarate_order:
                if (!mIsFixedAmountMode) {
                    String recharge = mEditRechargeAmount.getText().toString();
                    double dRecharge = Utility.convertDouble(recharge, 0);
                    // Unparseable text counts as 0. With mArrears at 35.5, an input of 30 is
                    // refused and 50 is passed on. An input of 0 is always refused, even with no
                    // debt.
                    if (dRecharge < mArrears || dRecharge == 0) {
                        showToast("请输入大于"
                                + getSimpleDoubleString(mArrears, 0.0) + "的充值金额");
                        return;
                    }
                }
                super.onClick(v);
                return;
            case R.id.txt_recharge_agreement:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("weburl", ConstantPool.getUrlRechargeAgreement());
                intent.putExtra("title", getString(R.string.recharge_agreement));
                startActivity(intent);
                return;
            default:
                super.onClick(v);
                return;
        }
        if (!mIsFixedAmountMode && !StringUtil.isEmpty(money)) {
            mEditRechargeAmount.setText(money);
            mEditRechargeAmount.setSelection(money.length());
        }
    }

    /**
     * Fills the two info rows and the needed-pay text from mMemberAmount, mLockAmount and
     * mArrears. It also makes the second row open the lock detail page.
     */
    private void showFixedAmountLayout() {
        ((TextView) findViewById(R.id.txt_key_1)).setText(getString(R.string.account_amount));
        ((TextView) findViewById(R.id.txt_key_2)).setText(getString(R.string.need_lock_amount));
        ((TextView) findViewById(R.id.txt_value_1)).setText(getFormatDoubleMoneyString(mMemberAmount));// 账户余额
        ((TextView) findViewById(R.id.txt_value_2)).setText(getFormatDoubleMoneyString(mLockAmount));// 需锁定金额
        ((TextView) findViewById(R.id.order_genarate_text_needpay)).setText(
                getFormatDoubleMoneyString(mArrears));// 充值金额

        findViewById(R.id.layout_row_2).setOnClickListener(this);
        findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
    }


    /**
     * 显示可变的充值面板
     */
    private void showVariableAmountLayout() {
        // 隐藏固定
        findViewById(R.id.layout_order_info).setVisibility(View.GONE);
        findViewById(R.id.layout_need_pay).setVisibility(View.GONE);
        // 充值金额
        ((ViewStub) findViewById(R.id.stub_recharge)).inflate();
        // 充值金额输入框
        mEditRechargeAmount = (EditText) findViewById(R.id.edit_recharge_amount);
        // The edit field exists only after the stub above is inflated, and a ViewStub inflates
        // once, so this method must run only once per activity.
        watcher = new DoubleWatcher(mEditRechargeAmount);
        mEditRechargeAmount.addTextChangedListener(watcher);
        mEditRechargeAmount.setHintTextColor(Color.parseColor("#666666"));
        mEditRechargeAmount.setTextColor(Color.parseColor("#333333"));
        watcher.setOnNumberChangeListener(new DoubleWatcher.NumberChangeListener() {
            @Override
            public void numberChange(String number) {
                Log.e(tag, "numberChange>>>>>>>>>>>>" + number);
                // Keeps the highlight in step with the typed text. Mismatches before a match clear
                // all buttons, but the match then wins: for "500", indexes 0 and 1 call
                // setBtnColor(6), then index 2 highlights button 2. Text matching no preset, such
                // as "150", leaves every button grey.
                for (int i = 0; i < moneys.length; i++) {
                    if (number.equals(moneys[i])) {
                        setBtnColor(i);
                        break;
                    } else {
                        Log.e(tag, "numberChange>>>>>else>>>>>>>");
                        setBtnColor(6);
                    }
                }
            }
        });
        TextView txtArrears = (TextView) findViewById(R.id.txt_arrears);
        //按钮
        buttons = new ArrayList<>();
        btn_recharge_100 = (Button) findViewById(R.id.btn_recharge_100);
        btn_recharge_100.setOnClickListener(mListener);
        buttons.add(btn_recharge_100);


        btn_recharge_200 = (Button) findViewById(R.id.btn_recharge_200);
        btn_recharge_200.setOnClickListener(mListener);
        buttons.add(btn_recharge_200);

        btn_recharge_500 = (Button) findViewById(R.id.btn_recharge_500);
        btn_recharge_500.setOnClickListener(mListener);
        buttons.add(btn_recharge_500);

        btn_recharge_1000 = (Button) findViewById(R.id.btn_recharge_1000);
        btn_recharge_1000.setOnClickListener(mListener);
        buttons.add(btn_recharge_1000);

        btn_recharge_2000 = (Button) findViewById(R.id.btn_recharge_2000);
        btn_recharge_2000.setOnClickListener(mListener);
        buttons.add(btn_recharge_2000);

        btn_recharge_5000 = (Button) findViewById(R.id.btn_recharge_5000);
        btn_recharge_5000.setOnClickListener(mListener);
        buttons.add(btn_recharge_5000);

        // With a debt, the field is prefilled with it and the same text is formatted into the
        // arrears hint. Otherwise the field shows 0 and the hint row is hidden. Buttons are set up
        // before these setText calls, so any watcher callback they trigger finds the list filled.
        if (mArrears > 0) {
            mEditRechargeAmount.setText(getSimpleDoubleString(mArrears, 0.0));
            String strArrears = getString(R.string.arrears);
            strArrears = MessageFormat.format(strArrears, mEditRechargeAmount.getText().toString());
            txtArrears.setText(strArrears);
        } else {
            mEditRechargeAmount.setText("0");
            ((ViewGroup) txtArrears.getParent()).setVisibility(View.GONE);
        }
        mEditRechargeAmount.setSelection(mEditRechargeAmount.getText()
                .length());
    }

    //100, 200, 500, 1000, 2000, 5000.
    private int moneyindex[] = {0, 1, 2, 3, 4, 5};
    /**
     * Preset amounts by button index, compared as exact strings, so "100.0" matches none of them.
     */
    private String moneys[] = {"100", "200", "500", "1000", "2000", "5000"};

    /**
     * Highlights the button at index in green and greys the rest. Any index outside 0 to 5, such
     * as the 6 used for "no preset", greys them all. It needs buttons, which is built only in
     * showVariableAmountLayout.
     */
    private void setBtnColor(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            if (i == index) {
                buttons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_green);
                buttons.get(i).setTextColor(Color.parseColor("#94cc3b"));
            } else {
                buttons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                buttons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }

        if (index == 6) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                buttons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }

    }

}
