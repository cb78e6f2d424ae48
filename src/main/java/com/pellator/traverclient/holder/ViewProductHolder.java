/*
 * Keeps a product row's click view and picture plus its name, content, price and price-unit texts,
 * under type 3.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewProductHolder extends ViewHolder {
	public ViewProductHolder() {
		type = 3;
	}

	public View clickView;
	public ImageView picture;
	public TextView name;
	public TextView content;
	public TextView price;
	public TextView priceUnit;
}
