/*
 * Keeps one peccancy row's views under type 36: car, time, description, frame number, amount,
 * score and point texts, two action buttons, and an order-code title group.
 */
package com.pellator.traverclient.holder;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PeccancyHolder extends ViewHolder{
	
	public PeccancyHolder(){
		type = 36;
	}

	public TextView  mTxtCarName;
	public TextView  mTxtPeccancyTime;
	public TextView  mTxtPeccancyDesc;
	public TextView  mTxtFrameNum;
	public TextView  mTxtPeccancyAmount;
	public TextView  mTxtPeccancyScore;
	public TextView  mTxtPeccancyPoint;
	public Button mBtnAction1;
	public Button   mBtnAction2;

	/**
	 * The order-code title area is held as a ViewGroup, next to its code and status texts.
	 */
	public ViewGroup mLayoutOrderCodeTitle;
	public TextView mTxtOrderCode;
	public TextView mTxtStatus;
}
