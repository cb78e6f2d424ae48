/*
 * Holds an image, a title and a click view; with no constructor, its type stays at the int default
 * of 0.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareHolderView extends ViewHolder {
	
	public ImageView imageView;
	public TextView title;
	public View click;
}
