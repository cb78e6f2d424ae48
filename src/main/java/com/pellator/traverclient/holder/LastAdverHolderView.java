/*
 * Keeps an RImageView, back and face layouts and a comment text for one row, tagged with type 24.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.TextView;

import com.pellator.traverclient.widget.RImageView;

public class LastAdverHolderView extends ViewHolder {
	public LastAdverHolderView() {
		type = 24;
	}

	public RImageView imageView;
	public View lay_back;
	public View lay_face;
	public TextView comment;

}
