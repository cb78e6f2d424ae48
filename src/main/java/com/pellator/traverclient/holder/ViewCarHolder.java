/*
 * Holds an AdvertPagePager, the picturePosition layout and a container; its type of 1 is the same
 * as ViewTypeHolder's.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.pellator.traverclient.widget.AdvertPagePager;

public class ViewCarHolder extends ViewHolder {
	public ViewCarHolder() {
		type = 1;
	}

	public AdvertPagePager picturePager;
	public LinearLayout picturePosition;
	public View pictureLay;
}
