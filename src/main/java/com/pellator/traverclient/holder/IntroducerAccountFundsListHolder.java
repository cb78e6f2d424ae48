/*
 * Keeps the text, image and container views of one funds-list row and tags it with type 40.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroducerAccountFundsListHolder extends ViewHolder {

    public TextView mMerchantPrivilegeText;
    public TextView mTimeText;
    public TextView mAmountText;
    public TextView mTotalText;

    /**
     * Second group: code and description texts, plus the whole row view and an arrow image.
     */
    public TextView mCodeText;
    public TextView mDescText;
    public View mItemView;
    public ImageView mArrowImage;

    public IntroducerAccountFundsListHolder() {
        type = 40;
    }
}
