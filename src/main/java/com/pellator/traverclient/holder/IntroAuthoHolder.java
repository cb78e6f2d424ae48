/*
 * Keeps one row's organization, begin time, end time and delete button, tagged with type 17.
 */
package com.pellator.traverclient.holder;

import android.widget.Button;
import android.widget.TextView;

public class IntroAuthoHolder extends ViewHolder{
	
	public IntroAuthoHolder(){
		type = 17;
	}

	public TextView  orgname;
	public TextView  begtime;
	public TextView  endtime;
	public Button delete;
}
