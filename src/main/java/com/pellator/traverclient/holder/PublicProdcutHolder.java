/*
 * Keeps an LImageView plus name, remark, price, unit and merchant-list texts for one row, tagged
 * with type 20.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

import com.pellator.traverclient.widget.LImageView;

public class PublicProdcutHolder extends ViewHolder {
	public PublicProdcutHolder() {
		type = 20;
	}

	public LImageView imageView;
	public TextView name;
	public TextView remark;
	public TextView price;
	public TextView priceUnit;
	public TextView merchanList;
}
