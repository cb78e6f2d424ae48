/*
 * Keeps one row's click view plus its introducer, member, product, order state, time and profit
 * texts, under type 13.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

public class ViewUnderlineConsumHolder extends ViewHolder {
	public ViewUnderlineConsumHolder() {
		type = 13;
	}

	public View clickView;
	public TextView introducerName;
	public TextView memberName;
	public TextView productName;
	public TextView orderState;
	public TextView time;
	public TextView profit;
}
