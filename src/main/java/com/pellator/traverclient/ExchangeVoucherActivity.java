/*
 * Takes a voucher code from a link or from an intent extra and opens a list screen that claims the
 * voucher. initialize first looks for a cv parameter in the intent's data URI, with a login step
 * when needed, and otherwise falls back to a "cv" string extra. onActivityResult handles the
 * results of the login request (1005) and the claim request (1027), and every path that ends this
 * screen opens MainActivity.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeVoucherActivity extends BaseActivity {
	private String mVoucherCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showLoadingView();
		
		// Sets up the JJHUtil app context if none is set, before initialize runs.
		if (JJHUtil.getAppContext() == null){
			JJHUtil.init(this);
		}
		
		initialize();
	}
	
	@Override
	public void initialize() {
		setTitle(getString(R.string.exchange_voucher)); 
		showQRCodeButton(false);
		showShareButton(false);
		
		Uri queryData = getIntent().getData();
		if (queryData != null) {// 形如 ...?cv=123abc
			String s = queryData.toString();
			String queryStr = URLDecoder.decode(s);
			
			// Only a URI with exactly one '?' is parsed; for example, "x?cv=123abc&share=ND" gives
			// the pairs cv=123abc and share=ND, and only pairs with exactly one '=' are read.
			String[] datas = queryStr.split("\\?");//?要转义才行。
	        if (datas.length == 2 ){
	        	String[] strs = datas[1].split("&"); //cv=123abc|share=ND
	        	int len = strs.length;
	        	for (int i = 0; i < len; i++) {
					
					String[] str = strs[i].split("=");
					if (str.length == 2){
						if (str[0].equals("cv")){
							mVoucherCode = str[1];
							// exchange runs here only when this call returns true; otherwise
							// request 1005 in onActivityResult later runs exchange or returns to
							// the main screen.
							if (startLoginActivityIfNotLoggedIn(1005)) {
								exchange();
							}
							// Returns after the first cv pair, so the extra fallback below is
							// skipped even while login is pending.
							return;
						}
					}
				}
	        }
		}
		
		mVoucherCode = getIntent().getStringExtra("cv");
		if (!StringUtil.isEmpty(mVoucherCode)) {
		    exchange();
		} else {
		    // 兑换失败
		    showToast(getString(R.string.exchange_voucher_failed));
            startMainAndFinish();
		}
		
	}

	/**
	 * Sends the title, the command and JSON holding the voucher and member codes to
	 * CommonListActivity; request 1027 makes its return go to the main screen.
	 */
	private void exchange() {
	    // 打开领取代金券界面
        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("title", getString(R.string.exchange_voucher));
        intent.putExtra("command", "QR_SendCVCoupons");
        JSONObject json = new JSONObject();
        try {
            json.put("CVCouponCode", mVoucherCode);
            json.put("MemberCode", InitData.getMemberCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("jsonParam", json.toString());
        startActivityForResult(intent, 1027);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1005: // 登录回退
                if (resultCode == RESULT_OK) {
                    exchange();
                } else {
                    // 取消登录
                    startMainAndFinish();
                }
                break;
            case 1027:
                startMainAndFinish();
                break;
        }
    }

    private void startMainAndFinish() {
        Intent intent = new Intent(ExchangeVoucherActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
