/*
 * Keeps the views of an introducer header row, type 12. These are period buttons, profit and
 * trade-count texts, an extract button with its description text, and organization and filter
 * layouts.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroducerHeaderHolder extends ViewHolder{
	public Button today;
	public Button currentmonth ;
	public Button previewsmonth;
	public Button all ;
	public Button authorize;
	public TextView confirmedprofits;
	public TextView sumprofits;
	public TextView tradecount;
	public Button extractButton;
	public TextView name;
	public TextView orgName;
	public TextView extractDesc;
	public View organizations;
	/**
	 * The time filter and the type filter each pair a layout view with the text view declared on
	 * the next line.
	 */
	public View introducer_lay_time_filter, introducer_lay_type_filter;
	public TextView introducer_txt_time_filter, introducer_txt_type_filter;
	public ImageView imgCheckAllOrders;
	public View lay_organizations;
	
	
	public IntroducerHeaderHolder(){
		type = 12;
	}
}
