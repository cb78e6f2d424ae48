/*
 * Keeps the time, transfer status, audit status, amount and description texts of one extract-list
 * row, tagged with type 39.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

public class IntroducertAccountExtractListHolder extends ViewHolder {

    public TextView mTimeText;
    public TextView mTransferStatusText;
    public TextView mAuditStatusText;
    public TextView mAmountText;
    public TextView mDescText;

    public IntroducertAccountExtractListHolder() {
        type = 39;
    }
}
