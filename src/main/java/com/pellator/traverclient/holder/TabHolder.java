/*
 * Holds a tab's layout, name layout and tag text, tagged with type 23.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

public class TabHolder extends ViewHolder {
	public TabHolder() {
		type = 23;
	}

	public View lay;
	public View lay_name;
	public TextView tag;
}
