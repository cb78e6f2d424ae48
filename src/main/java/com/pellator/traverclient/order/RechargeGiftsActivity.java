/*
 * Runs a member recharge screen on top of the order-generation base activity: it hides the order
 * sections, inflates the gift-tier layout and fetches the gift rule from the server. The fetched
 * rule fills up to five tier tiles, or sends the user to RechargeActivity when there is no rule
 * object or it has no tiers. Typing an amount runs a text watcher that cleans the input, finds the
 * best tier and highlights it, while tapping a tile writes that tier's required amount into the
 * field. mRechargeGiftRule, mCurrentRechargeLevel and mSelectedIndex carry this state into
 * getParam, which builds the recharge request JSON.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.RechargeGiftRule;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeGiftsActivity extends OrderGenarateBaseActivity {
    private EditText mEditRechargeAmount;
    private TextView mTxtRechargeGiftDesc;
    /**
     * Tile views for the loaded tiers: entry i shows mLevels.get(i), so the array is sized to the
     * tier count, not to the five layout ids.
     */
    private View[] mLayoutRechargeGifts;

    private RechargeGiftRule mRechargeGiftRule;
    /**
     * Index of the highlighted tile; -1 means none is highlighted.
     */
    private int mSelectedIndex = -1;
    /**
     * Tier matched by the latest accepted amount, or null; getParam reads it to decide whether
     * gift fields are sent.
     */
    private RechargeGiftRule.Level mCurrentRechargeLevel;

    public static Intent getStartIntent(Activity activity) {
        Intent i = new Intent(activity, RechargeGiftsActivity.class);
        return i;
    }

    /**
     * Overridden with an empty body, so this hook does nothing on the recharge screen.
     */
    @Override
    protected void setNeedRechargeForOrder() {

    }

    @Override
    public void initialize() {
        super.initialize();

        setTitle(getString(R.string.recharge));

        findViewById(R.id.layout_order_info).setVisibility(View.GONE);
        findViewById(R.id.layout_need_pay).setVisibility(View.GONE);
        ((ViewStub) findViewById(R.id.stub_recharge_gifts)).inflate();
        View layout = findViewById(R.id.layout_recharge_agreement);
        layout.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.txt_recharge_agreement).setOnClickListener(this);

        mEditRechargeAmount = (EditText)findViewById(R.id.edit_recharge_amount);
        // The starting text is set before the watcher is attached at the next listener call, so it
        // triggers no tier lookup.
        String s = "0";
        mEditRechargeAmount.setText(s);
        mEditRechargeAmount.setSelection(s.length());
        mTxtRechargeGiftDesc = (TextView)findViewById(R.id.txt_recharge_gift_desc);
        mTxtRechargeGiftDesc.setText("");
        mEditRechargeAmount.addTextChangedListener(new TextWatcher() {
            // Last input that passed validation; rejected edits are replaced with it.
            private String mmLastText = "";

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // Keeps the cursor at the end of the replaced text. Calling setText here re-enters
            // afterTextChanged with the new text.
            private void setText(String text) {
                mEditRechargeAmount.setText(text);
                mEditRechargeAmount.setSelection(text.length());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String s = mEditRechargeAmount.getText().toString();
                int length = 0;
                if(!StringUtil.isEmpty(s)) {
                    length = s.length();
                }
                // Validation depends on length. Each correction calls setText and returns, so the
                // nested watcher call checks the corrected text and does the tier lookup instead.
                switch(length) {
                    case 0:
                        break;
                    case 1:
                        // A lone "." becomes "0.".
                        if(s.equals(".")) {
                            setText("0.");
                            return;
                        }
                        break;
                    case 2:
                        // Stops a leading zero being followed by another digit, e.g. "05" becomes
                        // "5"; "0." is still allowed.
                        if(s.charAt(0) == '0' && s.charAt(1) != '.') {
                            setText(s.substring(1));
                            return;
                        }
                        break;
                    default:
                        // at most 6 integer digits without leading zero, at most 2 decimals
                        String[] temp = s.split("\\.");
                        if(temp[0].length() > 6 || (temp[0].length() > 1 && temp[0].charAt(0) == '0')) {
                            setText(mmLastText);
                            return;
                        }
                        if(temp.length > 1 && temp[1].length() > 2) {
                            setText(mmLastText);
                            return;
                        }

                }
                mmLastText = s;

                // With no rule loaded yet, level stays null and any highlight is cleared. Passing
                // false means the highlight follows the typed amount without rewriting the field.
                RechargeGiftRule.Level level = mRechargeGiftRule == null ? null
                        : mRechargeGiftRule.getBestLevel(Utility.convertDouble(s));
                mCurrentRechargeLevel = level;
                if(level != null) {
                    mTxtRechargeGiftDesc.setText(level.getGiftsDesc());
                    onRechargeGiftChanged(level.mIndex, false);
                } else {
                    mTxtRechargeGiftDesc.setText("");
                    onRechargeGiftChanged(-1, false);
                }
            }
        });

        order_genarate_lay_veh_account.setVisibility(View.GONE);
        // The previously saved pay mode is read with a default of -1. A missing value, zero, a
        // negative value or 1 is replaced by 3 before it is applied.
        int payMode = (Integer)SharedPreferencesUtil.getPerferences(this, "KEY_PREV_PAY_MODE", -1);
        if(payMode <= 0 || payMode == 1) {
            payMode = 3;
        }
        setPayMode(payMode);

        // A reload request repeats the gift lookup, as after showLoadFailedView.
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadRechargeGifts();
            }
        });
        loadRechargeGifts();

    }

    @Override
    protected String getRoute() {
        return "USR_MemberRecharge";
    }


    @Override
    protected String getParam(String random) {
        JSONObject json = new JSONObject();
        try {
            json.put("MemberCode", InitData.getMemberCode(this));
            // The amount is sent exactly as typed, after the watcher has checked its format.
            json.put("RechargeAmount", mEditRechargeAmount.getText().toString());
            json.put("RechargeTarget", "1");
            json.put("PayType", "" + mPayMode);
            // Gift fields go only when a rule is loaded and the amount matched a tier. RgLevel
            // uses the tier's mOriginIndex, not its display index.
            if(mRechargeGiftRule != null && mCurrentRechargeLevel != null) {
                json.put("RgCode", mRechargeGiftRule.mRechargeCode);
                json.put("RgLevel", "" + mCurrentRechargeLevel.mOriginIndex);
            }
        } catch(JSONException e) {
            debug(e.getMessage());
        }
        return json.toString();

    }

    @Override
    protected String getUrl() {
        return ConstantPool.getUrlVechile();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // This case has no break: a nonzero amount falls through to default and the base class
            // handles the submit. An amount that converts to zero shows a toast and stops.
            case R.id.button_submit_genarate_order:
                String sAmount = mEditRechargeAmount.getText().toString();
                double dAmount = Utility.convertDouble(sAmount, 0);
                if(dAmount == 0) {
                    showToast("请输入大于0的充值金额");
                    return;
                }
            default:
                super.onClick(v);
                return;
            // Tapping tile n selects index n-1 and writes that tier's amount into the field.
            case R.id.layout_recharge_gift_1:
                onRechargeGiftChanged(0, true);
                break;
            case R.id.layout_recharge_gift_2:
                onRechargeGiftChanged(1, true);
                break;
            case R.id.layout_recharge_gift_3:
                onRechargeGiftChanged(2, true);
                break;
            case R.id.layout_recharge_gift_4:
                onRechargeGiftChanged(3, true);
                break;
            case R.id.layout_recharge_gift_5:
                onRechargeGiftChanged(4, true);
                break;
            // Opens the recharge agreement page in WebActivity, passing the URL and the title as
            // extras.
            case R.id.txt_recharge_agreement:
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("weburl", ConstantPool.getUrlRechargeAgreement());
                i.putExtra("title", getString(R.string.recharge_agreement));
                startActivity(i);
                break;
        }
    }

    private void loadRechargeGifts() {
        // The request body is an empty JSON object. On a failed response or bad JSON the
        // load-failed view appears, and reload calls this method again.
        LoadServerDataAPI.loadDataFromServer(this, "USR_RechargeGiftInfo", "{}", new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String intent, String result) {
                if(!isResponseOk(intent, result)) {
                    showLoadFailedView();
                    return;
                } else try {
                    JSONObject json = new JSONObject(result);
                    // Only the "Activity_1" object is read. If it is missing or has no tiers, the
                    // user goes to the plain recharge screen.
                    json = json.optJSONObject("Activity_1");
                    if(json == null) {
                        noticeNoneGiftAndFinish();
                    } else {
                        mRechargeGiftRule = new RechargeGiftRule(json);
                        int count = mRechargeGiftRule.mLevels.size();
                        if(count == 0) {
                            noticeNoneGiftAndFinish();
                        } else {
                            int[] ids = {R.id.layout_recharge_gift_1, R.id.layout_recharge_gift_2,
                                    R.id.layout_recharge_gift_3, R.id.layout_recharge_gift_4,
                                    R.id.layout_recharge_gift_5};
                            mLayoutRechargeGifts = new View[count];
                            for(int i = 0;i < count;i ++) {
                                RechargeGiftRule.Level level = mRechargeGiftRule.mLevels.get(i);
                                mLayoutRechargeGifts[i] = findViewById(ids[i]);
                                // The tag is set to the tier position. onClick tells tiles apart
                                // by view id.
                                mLayoutRechargeGifts[i].setTag(i);
                                mLayoutRechargeGifts[i].setOnClickListener(RechargeGiftsActivity.this);
                                ((TextView)mLayoutRechargeGifts[i].findViewById(R.id.txt_required_amount))
                                        .setText(level.getRequiredAmountDesc(RechargeGiftsActivity.this));
                                ((TextView)mLayoutRechargeGifts[i].findViewById(R.id.txt_recharge_gift))
                                        .setText(level.getGiftsDesc());
                            }
                            // Slots beyond the tier count are hidden. For example, three tiers
                            // leave slots 4 and 5 gone.
                            for(int i = count;i < ids.length;i ++) {
                                findViewById(ids[i]).setVisibility(View.GONE);
                            }
                        }
                    }
                } catch(JSONException e) {
                    showToast(getString(R.string.data_error));
                    showLoadFailedView();
                    e.printStackTrace();
                }
            }
        }, getUrl());
    }

    private void noticeNoneGiftAndFinish() {
        // Opens RechargeActivity with argument 0 and closes this screen, so going back does not
        // return here.
        startActivity(RechargeActivity.getStartIntent(this, 0));
        finish();
    }

    /**
     * Moves the highlight from mSelectedIndex to index. An index of -1 only clears the old tile,
     * and a repeated index does nothing. When selected is true, setText runs the watcher, which
     * re-enters this method before mSelectedIndex is updated at the end. Java monitors are
     * reentrant, so the nested call does not block.
     */
    private synchronized void onRechargeGiftChanged(int index, boolean selected) {
        if(index != mSelectedIndex) {
            if(mSelectedIndex >= 0) {
                ((TextView)mLayoutRechargeGifts[mSelectedIndex].findViewById(R.id.txt_required_amount))
                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                ((TextView)mLayoutRechargeGifts[mSelectedIndex].findViewById(R.id.txt_recharge_gift))
                        .setTextColor(getResources().getColor(R.color.btn_brown_normal));
                mLayoutRechargeGifts[mSelectedIndex].setBackgroundResource(R.drawable.shape_coners_2_solid_white_stroke_green);
            }
            if(index >= 0) {
                int color = getResources().getColor(R.color.white);
                ((TextView)mLayoutRechargeGifts[index].findViewById(R.id.txt_required_amount)).setTextColor(color);
                ((TextView)mLayoutRechargeGifts[index].findViewById(R.id.txt_recharge_gift)).setTextColor(color);
                mLayoutRechargeGifts[index].setBackgroundResource(R.drawable.shape_coners_2_solid_green_stroke_none);
                // The tier's required amount is formatted as text for the field. It is written
                // only for a tap, not when the watcher matched the tier.
                String s = getSimpleDoubleString(mRechargeGiftRule.mLevels.get(index).mRequiredRechargeAmount, 0);
                if(selected) {
                    mEditRechargeAmount.setText(s);
                    mEditRechargeAmount.setSelection(s.length());
                }

            }
            mSelectedIndex = index;
        }
    }

    @Override
    protected void onPayDone(String sMothod) {
        // The success toast is shown before the base class finishes its own pay-done handling.
        showToast(getString(R.string.recharge_success));
        super.onPayDone(sMothod);
    }
}
