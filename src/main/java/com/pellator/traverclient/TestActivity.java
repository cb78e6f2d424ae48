/*
 * Test screen built on BaseActivity: it loads a layout, sets the login string as the title and
 * hides the back, QR code, favorite, share and send header buttons.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.view.View;

import com.pellator.traverclient.base.BaseActivity;

public class TestActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_home_last_item, false);
		
		initialize();
	}
	
	@Override
	public void initialize() {
		setTitle(getResources().getString(R.string.string_login));
		showBackButton(false);
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		showSendButton(false);
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
