/*
 * Keeps a merchant row's views under type 25: an LImageView with its picture count, label images,
 * a score bar and score text, the name, distance and price texts, and the icon and score layouts.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pellator.traverclient.widget.LImageView;

public class MerchantPictureHolder extends ViewHolder {
	public MerchantPictureHolder() {
		type = 25;
	}

	public TextView picturecount;
	public LImageView imageView;
	public View location;
	public ImageView GiftLabel;
	public ImageView SupportReturn;
	public ImageView FavourableLabel;
	public TextView merchantInfo;
	public TextView description;
	public RatingBar scoreBar;
	public TextView scoreText;
	public TextView name;
	public TextView distance;
	public TextView percapita;
	public TextView discount;
	/**
	 * Container layouts that hold the score widgets and the label icons.
	 */
	public View scoreLay;
	public View iconsLay;
}
