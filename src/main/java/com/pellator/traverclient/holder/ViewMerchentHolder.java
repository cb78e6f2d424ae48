/*
 * Keeps one merchant row's views under type 2: click view, picture, name, short type, distance,
 * zone, per-capita text, rating bar, icons layout and a promotion image.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewMerchentHolder extends ViewHolder {

	public ViewMerchentHolder() {
		type = 2;
	}

	public View clickView;
	public ImageView picture;
	public TextView name;
	public TextView shorttype;
	public TextView distance;
	public TextView zone;
	/**
	 * The label images are six separate fields, not an array.
	 */
	public ImageView GiftLabel;
	public ImageView DiscountLabel;
	public ImageView VoucherLabel;
	public ImageView FreeLabel;
	public ImageView NewLabel;
	public ImageView SupportReturn;
	public TextView percapita;
	public RatingBar ratingbar;
	public View iconsLay;
	public ImageView promotionImage;
	public ImageView mImgSupportDiscount;
}
