/*
 * Holds the single text view of a plain string row, tagged with type 19.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

public class StringItemHolder extends ViewHolder {
	
	public StringItemHolder(){
		type = 19;
	}

	public TextView textView;
}
