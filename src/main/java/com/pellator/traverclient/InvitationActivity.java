/*
 * Invitation screen that shows a QR code for the app download URL and shares the app for logged-in
 * members. Members who are not logged in are sent to LoginActivity instead. The generated bitmap
 * is kept in a field, so initialize builds it only once, and onDestroy recycles it.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.QRCodeGenerator;

import java.io.IOException;

/**
 * 邀请好友
 *
 */
public class InvitationActivity extends BaseActivity implements View.OnClickListener {
	private Button invitation_button;
	private ImageView invitation_qr_code;
	private Bitmap invitation_qr_Bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_invitation, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_invitation));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);

		invitation_button = (Button) findViewById(R.id.invitation_button);
		invitation_qr_code = (ImageView) findViewById(R.id.invitation_qr_code);
		invitation_button.setOnClickListener(this);
		// An existing bitmap is reused. If generation throws IOException, the field stays null and
		// the image view is left empty.
		if(invitation_qr_Bitmap == null) {
			String strUrl = InitData.getDownLoadAppUrl(this);
			QRCodeGenerator gen=new QRCodeGenerator(strUrl);
			try {
				invitation_qr_Bitmap=gen.generate();
			} catch (IOException e) {
			}
		}
		if(invitation_qr_Bitmap != null)
			invitation_qr_code.setImageBitmap(invitation_qr_Bitmap);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.invitation_button:
			InitialisInfo initInfo = InitData.getInitialisInfo();
			// The share title, message and image come from the initialisation info.
			if (this.isLoggedIn()) {
				JJHUtil.share(this, initInfo.getShareAppTitle(), initInfo.getShareAppMessage(), initInfo.getShareAppImageUrl(), InitData.getDownLoadAppUrl(getApplicationContext()),
						ConstantPool.NORMAL_SHARE, "", "");
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Recycling frees the bitmap's pixel memory, and clearing the field keeps the recycled
		// bitmap from being used again.
		if(invitation_qr_Bitmap != null){
			invitation_qr_Bitmap.recycle();
			invitation_qr_Bitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
