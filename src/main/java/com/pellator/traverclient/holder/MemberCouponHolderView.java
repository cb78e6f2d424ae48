/*
 * Keeps the views of one member coupon row under type tag 28: its texts, a selection checkbox, an
 * arrow image and a text layout.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MemberCouponHolderView extends ViewHolder {

	public MemberCouponHolderView() {
		type = 28;
	}

	public View couponLay;
	public TextView title;
	public TextView des;
	public TextView effectiveTime;
	public CheckBox check;
	public ImageView img_arrow;
	/**
	 * Amount-related texts, followed by the one-time text.
	 */
	public TextView amount;
	public TextView useamount;
	public TextView freeamount;
	public TextView onetime;
	public LinearLayout coupon_txt_layout;

}
