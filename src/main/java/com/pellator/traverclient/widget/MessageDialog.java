/*
 * Builds a prompt dialog with a title row, either a message text or a caller-supplied content
 * view, and one or two buttons. The static factories all go through build, which creates the
 * dialog with the private constructor and then hides or fills views depending on which strings are
 * empty. The constructor wires both buttons so that listeners set later through setOKClickButton
 * and setCancelClickButton run before the dialog closes. The OK path records a flag before
 * dismissing, which isOkButtonClicked reports afterwards; the cancel path ends in cancel().
 */
package com.pellator.traverclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.StringUtil;

/**
 * 仿苹果样式的提示对话框，一个或两个按钮。
 * 点击确定时先记下“已点确定”，再执行监听，最后关闭，
 * 因此 OnDismissListener 可以用 isOkButtonClicked 区分确定与取消/返回键。
 */
public class MessageDialog extends Dialog {

    private TextView mTxtTitle;
    private TextView mTxtMessage;
    private FrameLayout mLayoutContent;
    private TextView mBtnOk;
    private TextView mBtnCancel;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;
    private boolean mOkButtonClicked = false;

    private MessageDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_apple);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog window background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mTxtTitle = (TextView) findViewById(R.id.message_dialog_title);
        mTxtMessage = (TextView) findViewById(R.id.message_dialog_message);
        mLayoutContent = (FrameLayout) findViewById(R.id.message_dialog_content);
        mBtnOk = (TextView) findViewById(R.id.message_dialog_ok);
        mBtnCancel = (TextView) findViewById(R.id.message_dialog_cancel);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set first so that both the caller's listener and any
                // OnDismissListener fired by dismiss() already see true.
                mOkButtonClicked = true;
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
                dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                // cancel() fires any OnCancelListener and then dismisses; mOkButtonClicked stays
                // false on this path.
                cancel();
            }
        });
    }

    /**
     * 只有一个确定按钮
     */
    public static MessageDialog buildApple(Context context, String title, String message, String ok) {
        return build(context, title, message, ok, null, null);
    }

    /**
     * 确定和取消两个按钮
     */
    public static MessageDialog buildApple(Context context, String title, String message, String ok, String cancel) {
        return build(context, title, message, ok, cancel, null);
    }

    /**
     * 只有一个确定按钮，cancelTouchOutside 决定点击对话框外是否关闭
     */
    public static MessageDialog buildApple(Context context, String title, String message, String ok,
                                           boolean cancelTouchOutside) {
        MessageDialog dialog = build(context, title, message, ok, null, null);
        // Passing true here also makes the dialog cancelable, as Dialog.setCanceledOnTouchOutside
        // does.
        dialog.setCanceledOnTouchOutside(cancelTouchOutside);
        return dialog;
    }

    /**
     * 内容为自定义视图的对话框
     */
    public static MessageDialog buildCustomer(Context context, String title, String ok, String cancel, View content) {
        // The message is passed as null because the content view takes the message's place.
        return build(context, title, null, ok, cancel, content);
    }

    /**
     * Takes no listeners; callers set them on the returned dialog before showing it.
     */
    private static MessageDialog build(Context context, String title, String message, String ok, String cancel,
                                       View content) {
        MessageDialog dialog = new MessageDialog(context);
        // 标题为空时不显示标题行
        if (StringUtil.isEmpty(title)) {
            dialog.mTxtTitle.setVisibility(View.GONE);
            // Without a title, the message's top padding is set to its bottom padding, e.g.
            // padding 20, 0, 20, 16 becomes 20, 16, 20, 16, so the text does not sit against the
            // top edge.
            dialog.mTxtMessage.setPadding(dialog.mTxtMessage.getPaddingLeft(), dialog.mTxtMessage.getPaddingBottom(),
                    dialog.mTxtMessage.getPaddingRight(), dialog.mTxtMessage.getPaddingBottom());
        } else {
            dialog.mTxtTitle.setText(title);
        }

        if (content != null) {
            dialog.mTxtMessage.setVisibility(View.GONE);
            // A view can have only one parent and addView throws IllegalStateException for an
            // attached view, so an already attached content view is detached first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.mLayoutContent.addView(content);
            dialog.mLayoutContent.setVisibility(View.VISIBLE);
        } else {
            // A null message is shown as an empty string.
            dialog.mTxtMessage.setText(message == null ? "" : message);
        }

        // A null or empty OK text falls back to "确定".
        dialog.mBtnOk.setText(StringUtil.isEmpty(ok) ? "确定" : ok);
        if (StringUtil.isEmpty(cancel)) {
            dialog.mBtnCancel.setVisibility(View.GONE);
            // The view with id message_dialog_button_divider is hidden together with the cancel
            // button, leaving the single OK button on its own.
            dialog.findViewById(R.id.message_dialog_button_divider).setVisibility(View.GONE);
        } else {
            dialog.mBtnCancel.setText(cancel);
        }
        return dialog;
    }

    public void setOKClickButton(View.OnClickListener listener) {
        // A null listener is allowed; the click then only dismisses.
        mOkListener = listener;
    }

    public void setCancelClickButton(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * 对话框是否是通过确定按钮关闭的
     */
    public boolean isOkButtonClicked() {
        // Stays false after the cancel button, the back key or an outside touch, and is never
        // reset once it is true.
        return mOkButtonClicked;
    }
}
