/*
 * Holds a click view plus name, time and money texts for one row, tagged with type 8.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

public class ViewWaitAppraiseHolder extends ViewHolder {
	public ViewWaitAppraiseHolder() {
		type = 8;
	}

	public View clickView;
	public TextView name;
	public TextView time;
	public TextView money;
}
