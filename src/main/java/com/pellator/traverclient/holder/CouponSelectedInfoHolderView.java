/*
 * Keeps the views of one coupon-selection summary row and tags it with type 29 in the constructor.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

public class CouponSelectedInfoHolderView extends ViewHolder {

	public CouponSelectedInfoHolderView() {
		type = 29;
	}

	/**
	 * Container view of the summary; it sits apart from its two text views.
	 */
	public View mLayoutCouponSelectedInfo;
	public TextView coupon_selected_txt_maxdes;
	public TextView coupon_selected_txt_coupon_amount;
}
