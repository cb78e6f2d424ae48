/*
 * Holds the single spacer view of a gap row, tagged with type 26.
 */
package com.pellator.traverclient.holder;

import android.view.View;

public class GapHolder extends ViewHolder {
    public View gapview;
	
	public GapHolder(){
		type = 26;
	}

}
