/*
 * Builds and at once shows one of three dialog kinds, chosen by which constructor is used: a
 * titled message with up to three buttons and an optional custom view, a MessageDialog with a
 * single 确定 button, or a tappable list of items. Each constructor stores its arguments and then
 * calls the matching make method, so the dialog is already on screen when the constructor returns.
 * dimiss closes whichever kind was built. Button clicks in the first kind go to three empty hook
 * methods that a subclass can override.
 */
package com.pellator.traverclient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用对话框
 */

public class CommonDialog {
    private AlertDialog.Builder dialog;
    private Context context;
    private String title;
    private String content;
    private View view;
    private String[] buttonArray;
    private DialogInterface.OnClickListener listener;
    /**
     * Passed on to MessageDialog.buildApple; only makeDialog1 reads it.
     */
    private boolean CancelTouchOutside=true;//是否可以点击对话框外面取消
    /**
     * Each instance sets only one of messageDialog and alertDialog: makeDialog1 sets the first,
     * while makeDialog and makeDialog3 set the second.
     */
    private MessageDialog messageDialog;
    private AlertDialog alertDialog;

    /**
     *@param title为对话框的抬头
     *@param content为对话框的内容
     *@param buttonArray为不多于3元素的数组，对应Button的三种
     *情况只能为positiveButton,neutralButton和
     *negativeButton。
     *
     *@param view为对话框中间添加的view
     * */
    public CommonDialog(Context context, String title, String content, String[] buttonArray, View view) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.view = view;
        this.buttonArray = buttonArray;
        makeDialog();

    }

    /**
     * 是一个显示信息框,带有一个确定按钮
     */
    public CommonDialog(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
        makeDialog1();
    }

    public CommonDialog(Context context,String title, String content,boolean CancelTouchOutside){
        this.context = context;
        this.title = title;
        this.content = content;
        this.CancelTouchOutside=CancelTouchOutside;
        makeDialog1();
    }

    /**
     * 显示一列button ,没有分割符
     *
     * @param buttonArray 列表中的各项
     * @param listener4   列表项点击事件
     */
    public CommonDialog(Context context, String title, String[] buttonArray, DialogInterface.OnClickListener listener4) {
        this.context = context;
        this.title = title;
        this.buttonArray = buttonArray;
        this.listener = listener4;
        makeDialog3();
    }

    private void makeDialog1() {
        messageDialog = MessageDialog.buildApple(context, title, content, "确定", CancelTouchOutside);
        messageDialog.show();
    }

    /**
     * 对话框显示方式，抬头，内容，最多三个按钮
     */
    public void makeDialog() {
        dialog = new AlertDialog.Builder(context);
        dialog.setMessage(content);
        dialog.setTitle(title);
        dialog.setView(view == null ? null : view);
        // Back press cannot close this kind, so with no buttons only dimiss removes it.
        dialog.setCancelable(false);

        if (buttonArray != null && buttonArray.length > 0) {
            // Buttons fill in the order positive, neutral, negative; an array longer than three
            // falls to default and gets no buttons at all.
            switch (buttonArray.length) {
                case 1:
                    set1Button();
                    break;
                case 2:
                    set1Button();
                    set2Button();
                    break;
                case 3:
                    set1Button();
                    set2Button();
                    set3Button();
                    break;
                default:

                    break;
            }
        }
        alertDialog = dialog.show();
    }

    /**
     * 显示一列button ,没有分割符
     */
    public void makeDialog3() {
        String[] buttons;//分类按钮
        if (buttonArray != null) {
            // The items are copied into a new array; a null array shows a single placeholder item
            // instead of an empty list.
            buttons = new String[buttonArray.length];
            System.arraycopy(buttonArray, 0, buttons, 0, buttonArray.length);
        } else {
            buttons = new String[]{"没有数据传进来"};
        }

        dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        // The listener gets the index of the tapped item in buttonArray.
        dialog.setItems(buttons, listener);
        dialog.setCancelable(true);
        dialog.create();

        alertDialog = dialog.show();
    }


    private void set1Button() {
        dialog.setPositiveButton(buttonArray[0],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        set1ButtonOnclikListener();
                    }


                });
    }

    private void set2Button() {
        dialog.setNeutralButton(buttonArray[1],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        set2ButtonOnclikListener();
                    }
                });
    }

    private void set3Button() {
        dialog.setNegativeButton(buttonArray[2],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        set3ButtonOnclikListener();
                    }
                });
    }


    /**
     * These hooks run from the positive, neutral and negative buttons; they are empty here, so a
     * click only closes the dialog, which AlertDialog does after any of these buttons.
     */
    public void set1ButtonOnclikListener() {
    }

    public void set2ButtonOnclikListener() {
    }

    public void set3ButtonOnclikListener() {
    }

    /**
     * Closes whichever dialog this instance built; the other field stays null and is skipped.
     */
    public void dimiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }

    }


}
