/*
 * Holds the tab strip view and its LinearLayout container, tagged with type 22.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.LinearLayout;

public class TabsHolder extends ViewHolder {
	public TabsHolder() {
		type = 22;
	}

	public View tabView;
	public LinearLayout tablay;
}
