/*
 * Keeps the views of one coupon-list row under type tag 32, together with the row's position.
 * Besides its texts it holds a selection checkbox, a delete image, a share image, a
 * SlantedTextView label and two arrow images.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haozhang.lib.SlantedTextView;

public class MyCouponListHolder extends ViewHolder {

	public MyCouponListHolder() {
		type = 32;
	}

	public TextView  mTxtCouponName;
	public TextView  mTxtEffectiveTime;
	public TextView   mTxtCouponUnit;
	public TextView   mTxtCouponPrice;
	public TextView   mTxtMark;
	/**
	 * Row position, not a view; this int stays 0 until set.
	 */
	public int mPositon;
	public LinearLayout coupon_txt_des_layout;
	public TextView txt_coupon_remainder_num;
	public ImageView coupon_extract_coupon_delete;
	public CheckBox coupon_selection_checkbox;
	public View coupon_background_tran;
	public TextView txt_min_limit_use;
	public SlantedTextView coupon_label;
	public View mLayoutCouponBottom;
	public TextView mTxtCouponNote;
	public ImageView mShareIv;
	/**
	 * The right and down arrows are held as separate image views.
	 */
	public ImageView coupon_arrow_right;
	public ImageView coupon_arrow_down;
	public RelativeLayout coupon_lay_3;
	public TextView txt_product_coupon_tag;
}
