/*
 * Shows a dialog with an amount field, the allowed maximum and OK and Cancel buttons. Set the
 * maximum and listener before the view is created, because onCreateView writes the maximum into
 * the label. OK requires a non-empty amount no larger than the maximum, passes it to the listener
 * as a formatted string and closes; Cancel only closes.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

/**
 * 输入“不参与优惠金额”的对话框，金额不能超过消费总额。
 */
public class NotDiscountDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface GetMoneyListener {
        void getMoney(String amount);
    }

    /**
     * Stays zero until setMaxMoney is called, and with zero any positive amount is rejected.
     */
    private double mMaxMoney;
    private GetMoneyListener mGetMoneyListener;
    private EditText mEditAmount;

    public NotDiscountDialogFragment() {
    }

    /**
     * 最大金额（消费总额）
     */
    public void setMaxMoney(double maxMoney) {
        mMaxMoney = maxMoney;
    }

    public void setGetMoneyListener(GetMoneyListener listener) {
        mGetMoneyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // title-bar request is skipped in that case.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_not_discount, container, false);
        mEditAmount = (EditText) view.findViewById(R.id.edit_not_discount_amount);
        mEditAmount.addTextChangedListener(new DoubleWatcher(mEditAmount));
        ((TextView) view.findViewById(R.id.txt_not_discount_max)).setText(
                "最多" + BaseActivity.getSimpleDoubleString(mMaxMoney, 0) + "元");
        view.findViewById(R.id.btn_not_discount_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_not_discount_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_not_discount_cancel:
                dismiss();
                break;
            case R.id.btn_not_discount_ok:
                String amount = mEditAmount.getText().toString();
                if (StringUtil.isEmpty(amount)) {
                    JJHUtil.showToast(getActivity(), "请输入不参与优惠的金额");
                    return;
                }
                double money = Utility.convertDouble(amount, 0);
                // An amount equal to the maximum is allowed. With a maximum of 200, 200 passes,
                // while 200.5 shows the toast and keeps the dialog open.
                if (money > mMaxMoney) {
                    JJHUtil.showToast(getActivity(), "不享优惠金额不能大于消费总额");
                    return;
                }
                if (mGetMoneyListener != null) {
                    // The listener receives the value reformatted by getSimpleDoubleString, not
                    // the raw text that was typed.
                    mGetMoneyListener.getMoney(BaseActivity.getSimpleDoubleString(money, 0));
                }
                dismiss();
                break;
        }
    }
}
