/*
 * Keeps the text and image views of one favourite-product row plus its list position, tagged with
 * type 33.
 */
package com.pellator.traverclient.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteProductHolder extends ViewHolder {
	public TextView mTxtProductName;
	public TextView mTxtProductDesc;
	public TextView mTxtFinalPrice;
	public TextView mTxtNormalPrice;
	public TextView mTxtPriceUnit;
	public TextView mTxtSeeDetails;
	public ImageView mImgFavoriteProduct;
	/**
	 * Row position, not a view; it stays 0 until assigned.
	 */
	public int mPosition;

	public FavoriteProductHolder() {
		type = 33;
	}
}
