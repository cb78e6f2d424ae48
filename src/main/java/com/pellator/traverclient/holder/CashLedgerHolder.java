/*
 * Keeps the time, amount and remark text views of one ledger row, tagged with type 37.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

public class CashLedgerHolder extends ViewHolder{
    public TextView mTxtTime;
    public TextView mTxtAmount;
    public TextView mTxtRemark;

    public CashLedgerHolder() {
        type = 37;
    }
}
