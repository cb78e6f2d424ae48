/*
 * Finishing activity opened by a URI. It reads title, command and parameter from the URI query and
 * acts only on CMD_MerchantInfo with a parameter. It sends the parameter as a merchant code to the
 * server, opens the merchant screen when a merchant comes back, and shows a toast on failure.
 * Every path ends with finish().
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends Activity{

	String m_strTitle;
	String m_strCommand;
	String m_strParameter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.init();
	}

	private void init()
	{
	    Uri uri = this.getIntent().getData();
		if (uri != null) {
			String strPath = uri.toString();
			// Values are decoded one by one after splitting, so an encoded "&", "=" or "?" inside a
			// value stays part of that value.
			
			String[] strs = strPath.split("\\?");
			
			
			// A URI with more than one raw "?" gives more than two parts and nothing is read.
			if(strs.length == 2)
			{
				String[] params = strs[1].split("&");
				
				for (int n = 0; n< params.length; n++)
				{
					// A pair with an empty value or a raw "=" in its value does not give exactly
					// two parts and is skipped. For a repeated key, the last value wins.
					String[] p = params[n].split("=");
					if(p.length == 2)
					{
						if(p[0].equals("title"))
						{
							m_strTitle = decodeValue(p[1]);	
						}
						if(p[0].equals("command"))
						{
							m_strCommand = decodeValue(p[1]);
						}
						if(p[0].equals("parameter"))
						{
							m_strParameter = decodeValue(p[1]);
						}
						
					}
					
				}
				
				
			}
		}
		
		
		// Any other command, or a missing command or parameter, closes the screen without a
		// request.
		if(m_strCommand ==null || m_strParameter == null || !m_strCommand.equals("CMD_MerchantInfo"))
		{
			finish();
			return;
		}
	
		loadMerchantInfo(m_strParameter);
	}
	

	/**
	 * Returns the raw text when decoding fails, for example on a malformed "%" escape.
	 */
	private static String decodeValue(String value)
	{
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	 private void loadMerchantInfo(String strCode)
	{
		
		String membercode = InitData.getMemberCode(this.getApplicationContext());
		
		JSONObject json = new JSONObject();
		// A JSONException is swallowed, so the request may go out with fewer fields.
		try {
			json.put("merchantcode",strCode);
			json.put("membercode", membercode);
			json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0"); 
		
		} catch (JSONException e) {
		
		}
		String strParameter = json.toString();
		
		final Activity activity = this;
		LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfo", strParameter, new DataLoadedCallback(){

			@Override
			public void dataLoadedCallback(String errorCode,String resultMessage) {
				// The reply can arrive after the activity has finished. In that case it is
				// dropped.
				if (activity.isFinishing())
					return;
				
				// Success needs an empty error code and a reply of at least 20 characters. A
				// shorter reply is treated as a failure.
				if (StringUtil.isEmpty(errorCode)
						&& !StringUtil.isEmpty(resultMessage)
						&& resultMessage.length() >= 20)
				{
					
					MerchantInfo merchantInfo = InitData.parseMerchantInfo(resultMessage);
								
					// An empty merchant code opens nothing, but the screen still finishes.
					if (!StringUtil.isEmpty(merchantInfo.getMerchantCode())){
						JJHUtil.startMerchantActivity(activity, merchantInfo);
					}
					
					finish();
				}
				else
				{
					// Starts a network check. The toast shows the server message, or a generic
					// refresh hint when the message is empty.
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(resultMessage)){
						
						JJHUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.warn_loaddata_failed_refresh));
					}else
					{
						JJHUtil.showToast(activity.getApplicationContext(), resultMessage);
					}
					finish();
				}
				
			}
			});
		
	}


}
