/*
 * Keeps one gift row's icon, merchant name, receive button, content, validity time and receive
 * address, under type 14.
 */
package com.pellator.traverclient.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewGiftHolder extends ViewHolder{
	public ViewGiftHolder() {
		type = 14;
	}

	public ImageView gifticon;
	public TextView merchantname;
	public Button receivebutton;
	public TextView content;
	public TextView validitytime;
	public TextView receiveaddress;
}
