/*
 * Holds a single LImageView and sets type to 0 explicitly.
 */
package com.pellator.traverclient.holder;

import com.pellator.traverclient.widget.LImageView;

public class PictureHolderView extends ViewHolder {
	public PictureHolderView() {
		type = 0;
	}

	public LImageView imageView;
}
