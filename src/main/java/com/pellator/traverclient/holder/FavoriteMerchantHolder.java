/*
 * Keeps the text and image views of one favourite-merchant row plus its list position, tagged with
 * type 34.
 */
package com.pellator.traverclient.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteMerchantHolder extends ViewHolder {
	public TextView mTxtMerchantName;
	public TextView mTxtMerchantDesc;
	public TextView mTxtAveragePrice;
	public TextView mTxtDistanceAndLocation;
	public ImageView mImgFavoriteMerchant;
	public TextView mTxtMerchantScore;
	/**
	 * Row position, not a view; it stays 0 until set.
	 */
	public int mPosition;

	public FavoriteMerchantHolder() {
		type = 34;
	}
}
