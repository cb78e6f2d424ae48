/*
 * Builds dialogs from R.layout.dialog_base by placing a content view in its layout_content area
 * and wiring its text buttons. showRadioList uses a single-choice ListView with both buttons;
 * showInfo and showInfoList go through showContent, which hides the negative button. Each show
 * call inflates a fresh layout and replaces mDialog. The button handlers read mDialog when
 * clicked, so they act on the dialog this instance showed last.
 */
package com.pellator.traverclient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;

/**
 * Material 风格的信息/列表/单选对话框，界面为 R.layout.dialog_base（与 AreaSelectorDialog 相同）。
 */
public class MaterialDialog {

    private Context mContext;
    private AlertDialog mDialog;

    public MaterialDialog(Context context) {
        mContext = context;
    }

    /**
     * 单选列表，点击确定后回调选中项
     *
     * @param checkedIndex 默认选中项，小于0表示不选
     */
    public void showRadioList(String title, final String[] items, int checkedIndex,
                              final OnRadioConfirmListener listener) {
        final View dialogView = View.inflate(mContext, R.layout.dialog_base, null);
        ((TextView) dialogView.findViewById(R.id.txt_title)).setText(title);
        // Only the radio list turns both dividers visible.
        dialogView.findViewById(R.id.list_divider_above).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.list_divider_below).setVisibility(View.VISIBLE);

        final ListView listView = new ListView(mContext);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A null items array shows an empty list, because ArrayAdapter would fail on a null array.
        listView.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_single_choice, items == null ? new String[0] : items));
        // Out-of-range indexes such as -1 or items.length leave nothing checked; setSelection also
        // scrolls the list to the checked row.
        if (items != null && checkedIndex >= 0 && checkedIndex < items.length) {
            listView.setItemChecked(checkedIndex, true);
            listView.setSelection(checkedIndex);
        }
        addContent(dialogView, listView);

        mDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checking the row makes the radio button follow the tap; the choice is reported
                // only when the positive button is pressed.
                listView.setItemChecked(position, true);
            }
        });
        dialogView.findViewById(R.id.txt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns INVALID_POSITION (-1) when nothing is checked, which the range test
                // below rejects.
                int which = listView.getCheckedItemPosition();
                // 没有选中项时不回调
                if (listener != null && items != null && which >= 0 && which < items.length) {
                    listener.onRadioConfirm(which, items[which]);
                }
                mDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.txt_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button closes with dismiss and the negative with cancel, so only
                // the negative path fires an OnCancelListener.
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    /**
     * 信息对话框，只有确定按钮
     *
     * @param onOk 确定后的回调，可以为null
     */
    public void showInfo(String title, String message, final View.OnClickListener onOk) {
        TextView textView = new TextView(mContext);
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF666666);
        // Side padding is the converted 16, and top and bottom get half of it by integer division;
        // if it converts to 32 px, top and bottom get 16.
        int padding = Utility.dp2px(mContext, 16);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        showContent(title, textView, onOk);
    }

    public void showInfo(String title, String message) {
        // With no OK callback, the OK button only closes the dialog.
        showInfo(title, message, null);
    }

    /**
     * 信息列表对话框，每项一行
     */
    public void showInfoList(String title, ArrayList<String> infos) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utility.dp2px(mContext, 16);
        // A null list gives a dialog with a title and an empty body.
        if (infos != null) {
            for (String info : infos) {
                TextView textView = new TextView(mContext);
                textView.setText(info);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(0xFF666666);
                // Rows use a quarter of the padding above and below, tighter than showInfo's half,
                // so the lines sit closer together.
                textView.setPadding(padding, padding / 4, padding, padding / 4);
                layout.addView(textView);
            }
        }
        showContent(title, layout, null);
    }

    private void showContent(String title, View content, final View.OnClickListener onOk) {
        View dialogView = View.inflate(mContext, R.layout.dialog_base, null);
        ((TextView) dialogView.findViewById(R.id.txt_title)).setText(title);
        addContent(dialogView, content);
        // Info dialogs have only OK; GONE removes the negative button from the layout.
        dialogView.findViewById(R.id.txt_negative).setVisibility(View.GONE);

        mDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        dialogView.findViewById(R.id.txt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss and receives the positive button view, not the
                // dialog.
                if (onOk != null) {
                    onOk.onClick(v);
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void addContent(View dialogView, View content) {
        LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.layout_content);
        // Content fills the width and takes its own height. Every show call inflates a new
        // dialog_base first, so each content view goes into its own fresh area.
        contentLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Receives the index and text of the checked item; only showRadioList's positive button calls
     * it, and only when an item is checked.
     */
    public interface OnRadioConfirmListener {
        void onRadioConfirm(int which, String text);
    }
}
