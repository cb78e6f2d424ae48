/*
 * Holds the name, phone and amount text views for one list row, tagged with type 38.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

public class AgentIntroducerHolder extends ViewHolder {

    public TextView mTxtName;
    public TextView mTxtPhone;
    public TextView mTxtAmount;

    public AgentIntroducerHolder() {
        type = 38;
    }
}
