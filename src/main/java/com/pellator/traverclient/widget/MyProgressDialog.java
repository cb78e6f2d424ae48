/*
 * Configures a horizontal progress dialog whose cancel paths both call the subclass's abstract
 * setButtonOnClikListener hook. The constructor applies the title, the optional message, the
 * progress and the flags, and turns off cancelling by outside touch. It then registers the
 * negative button and, only when cancelable is true, an OnCancelListener that runs the same hook.
 */
package com.pellator.traverclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 下载进度对话框（横向进度条）。
 * 取消按钮由 showCancelButton 决定，点击后调用子类的 setButtonOnClikListener。
 */
public abstract class MyProgressDialog extends ProgressDialog {

    /**
     * @param title            标题
     * @param message          提示内容，可以为null
     * @param progress         初始进度
     * @param indeterminate    是否为不确定进度
     * @param cancelable       是否可以用返回键取消
     * @param showCancelButton 是否显示取消按钮
     */
    public MyProgressDialog(Context context, String title, String message, int progress,
                            boolean indeterminate, boolean cancelable, boolean showCancelButton) {
        super(context);
        setTitle(title);
        if (message != null) {
            setMessage(message);
        }
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(indeterminate);
        // ProgressDialog keeps this value until it is shown and applies it then, so setting it
        // before show() works.
        setProgress(progress);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        if (showCancelButton) {
            setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setButtonOnClikListener();
                    // dismiss() does not fire the OnCancelListener, so a button click runs the
                    // hook only once.
                    dialog.dismiss();
                }
            });
        }
        if (cancelable) {
            // 返回键取消也要停止下载
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Covers the back key, which cancels instead of going through the button.
                    setButtonOnClikListener();
                }
            });
        }
    }

    /**
     * 取消按钮的处理（停止下载）
     */
    public abstract void setButtonOnClikListener();
}
