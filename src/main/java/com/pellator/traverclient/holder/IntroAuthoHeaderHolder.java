/*
 * Keeps header views (organizations area, add button, count text and organization name) under type
 * tag 18.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class IntroAuthoHeaderHolder extends ViewHolder {

	public IntroAuthoHeaderHolder() {
		type = 18;
	}
	
	public View organizations;
	public Button add;
	public TextView authocount;
	public TextView organizationname;
}
