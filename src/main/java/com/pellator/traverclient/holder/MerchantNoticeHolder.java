/*
 * Holds the single notice text view of a row tagged type 27.
 */
package com.pellator.traverclient.holder;

import android.widget.TextView;

public class MerchantNoticeHolder extends ViewHolder {
	
	public MerchantNoticeHolder(){
		type = 27;
	}

	public TextView notice;
}
