/*
 * Keeps a comment header's name, score and rating bar, plus four buttons named total, good,
 * communis and notgood, under type 10.
 */
package com.pellator.traverclient.holder;

import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewCommentHeaderHolder extends ViewHolder{
	public ViewCommentHeaderHolder() {
		type = 10;
	}

	public TextView name;
	public TextView score;
	public RatingBar ratingbar;
	public Button total;
	public Button good;
	public Button communis;
	public Button notgood;
}
