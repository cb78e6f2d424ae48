/*
 * Holds a ranking row's container and its title, merchant and value texts under type tag 15.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

public class FreeRankingHolderView extends ViewHolder {

	public FreeRankingHolderView() {
		type = 15;
	}

	public View merchantLay;
	public TextView title;
	public TextView merchantText;
	public TextView value;
}
