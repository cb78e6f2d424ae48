/*
 * Holds a clickable RelativeLayout and its text view for a location row, tagged with type 16.
 */
package com.pellator.traverclient.holder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewLocationHolder extends ViewHolder {
	public ViewLocationHolder() {
		type = 16;
	}

	public RelativeLayout clickView;
	public TextView textView;
}
