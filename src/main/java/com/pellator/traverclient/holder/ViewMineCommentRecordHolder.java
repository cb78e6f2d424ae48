/*
 * Keeps the views of one of the user's own comment records, type 11. It matches
 * ViewCommentRecordHolder except that it shows a merchant name and adds a delete button.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewMineCommentRecordHolder  extends ViewHolder{
	public ViewMineCommentRecordHolder() {
		type = 11;
	}

	public ImageView icon_down;
	public TextView merchantname;
	public TextView time;
	public RatingBar ratingbar;
	public TextView comment;
	public View replylayout;
	public TextView reply;
	public Button delete;
}
