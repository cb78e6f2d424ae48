/*
 * Keeps one comment record's icon, name, time, rating bar, comment text, and a reply layout with
 * its reply text, under type 9.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewCommentRecordHolder extends ViewHolder{
	public ViewCommentRecordHolder() {
		type = 9;
	}

	public ImageView icon_down;
	public TextView name;
	public TextView time;
	public RatingBar ratingbar;
	public TextView comment;
	public View replylayout;
	public TextView reply;
}
