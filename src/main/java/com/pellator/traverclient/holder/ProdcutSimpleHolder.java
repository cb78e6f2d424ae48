/*
 * Keeps an LImageView plus name, remark, info and three price texts for one row, tagged with type
 * 21.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

import com.pellator.traverclient.widget.LImageView;

public class ProdcutSimpleHolder extends ViewHolder {
	public ProdcutSimpleHolder() {
		type = 21;
	}

	public LImageView imageView;
	public TextView name;
	public TextView remark;
	public TextView productInfo;
	public TextView price;
	public TextView priceUnit;
	public TextView originalPrice;
}
