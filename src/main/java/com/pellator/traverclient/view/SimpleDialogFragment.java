/*
 * Provides the shared frame and OK handling for simple explanation dialogs. The listener is
 * optional, and the dialog closes on OK whether or not one is set.
 */
package com.pellator.traverclient.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pellator.traverclient.R;

/**
 * 简单说明对话框的框架：R.layout.dialog_simple_base 里有各子类的 ViewStub 和一个确定按钮。
 * 子类在 onCreateView 中调用 super 后展开自己的 ViewStub。
 * 点击确定时回调 setOnClickListener 设置的监听（BUTTON_POSITIVE），然后关闭。
 */
public class SimpleDialogFragment extends DialogFragment implements View.OnClickListener {

    private DialogInterface.OnClickListener mOnClickListener;

    public SimpleDialogFragment() {
        super();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_simple_base, container, false);
        view.findViewById(R.id.btn_simple_dialog_ok).setOnClickListener(this);
        return view;
    }

    /**
     * 显示后立即执行事务，调用方在 show 之后就可以使用 onCreateView 中找到的控件
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Without this, the add transaction would run later on the main loop, and the dialog's
        // view would not yet exist when show returns.
        manager.executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_simple_dialog_ok) {
            if (mOnClickListener != null) {
                // The listener gets the Dialog and BUTTON_POSITIVE, as a DialogInterface button
                // would report them, and runs before dismiss while the dialog is still showing.
                mOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }
}
