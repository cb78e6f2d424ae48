/*
 * Keeps one product row's container, icon, title, content and price texts, plus a tag layout
 * holding three tag texts, under type 5.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MerchantProductHolderView extends ViewHolder {
	public MerchantProductHolderView() {
		type = 5;
	}

	public View productLay;
	public TextView content;
	public ImageView icon;
	public TextView title;
	public TextView price;
	public TextView priceUnit;
	public TextView originalPrice;
	public LinearLayout taglayout;
	/**
	 * Three fixed tag slots placed inside taglayout.
	 */
	public TextView tag1, tag2, tag3;

}
