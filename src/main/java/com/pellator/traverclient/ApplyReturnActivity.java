/*
 * Collects a return request (contact name, phone, mailing address and reason) for the merchant and
 * consume codes passed in the intent extras, and posts it to the server. When the screen opens it
 * also fetches return information for the same codes. A status of 0 or above shows that
 * information in a dialog whose OK button closes the screen. A negative status keeps the form open
 * and may show an explanation line above it. The send button checks the fields in a fixed order,
 * then calls submitApply. On an "OK" reply a dialog appears, and its OK button stores op,
 * consumecode and status on this activity's intent and finishes with an OK result. MerchantCode
 * and ConsumeCode are read once in initialize, and both server requests use them.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApplyReturnActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Bound in initialize. onClick reads their trimmed text when the user submits.
	 */
	private EditText return_edit_content, 
		return_edit_call, 
		return_edit_phone, 
		return_edit_address;
	private TextView return_txt_count,
		return_text_service_clause;
	/**
	 * Both stay null when the intent has no extras. Android's JSONObject.put with a null value
	 * removes the key, so both requests then leave these fields out.
	 */
	private String MerchantCode,ConsumeCode;
	/**
	 * Length of the reason text, refreshed on every edit. The 200 in the counter is only
	 * displayed, and no length limit is applied here.
	 */
	private int text_count=0;
	private TextView return_text_explaination;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_applyreturn, false);
		initialize();
	}
	@Override
	public void initialize() {
		setTitle(getString(R.string.string_apply_for_return));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		showSendButton(true);
		// base_button_send comes from BaseActivity. Routing its click here sends it into the
		// validation in onClick.
		base_button_send.setOnClickListener(this);
		
		// The extras must be read before loadExplaination runs at the end of initialize, because
		// that request sends both codes.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			MerchantCode = extra.getString("merchantcode");
			ConsumeCode = extra.getString("consumecode");
		}
		
		return_edit_content = (EditText) findViewById(R.id.return_edit_content);
		
		return_edit_phone = (EditText) findViewById(R.id.return_edit_phone);
		
		return_edit_call = (EditText) findViewById(R.id.return_edit_call);
		
		return_edit_address = (EditText) findViewById(R.id.return_edit_address);
		
		return_txt_count = (TextView) findViewById(R.id.return_txt_count);
		return_text_explaination = (TextView) findViewById(R.id.return_text_explaination);
		
		
		return_edit_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, 15 typed characters show "15/200".
				text_count = s.length();
				return_txt_count.setText(text_count + "/" + "200");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The watcher only fires on a change, so this sets the starting "0/200".
		return_txt_count.setText(text_count + "/" + "200");
		
		
		return_text_service_clause = (TextView) findViewById(R.id.return_text_service_clause);
		return_text_service_clause.setOnClickListener(this);
		String str =return_text_service_clause.getText().toString();
		// Wraps the label's existing text in <u> so Html.fromHtml shows it underlined.
		return_text_service_clause.setText(Html.fromHtml("<u>"+str+"</u>"));
		

		// Runs last, after every view is bound, because its callback may write to
		// return_text_explaination.
		loadExplaination();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Fields are checked in this order: name, phone present, phone format, address, reason.
		// The first failure shows a toast and returns, so no request is sent.
		case R.id.base_button_send:
			// 提交退货申请
			String phone = return_edit_phone.getText().toString().trim();
			String call = return_edit_call.getText().toString().trim();
			String address = return_edit_address.getText().toString().trim();
			String content = return_edit_content.getText().toString().trim();

			if (StringUtil.isEmpty(call)) {
				JJHUtil.showToast(this, "请填写您的称呼");
				return;
			}
			if (StringUtil.isEmpty(phone)) {
				JJHUtil.showToast(this, "请填写联系电话");
				return;
			}
			// Both tests must pass. A 7-character value that isPhoneNumber accepts is still
			// rejected by the length check.
			if (!StringUtil.isPhoneNumber(phone) || phone.length() < 8) {
				JJHUtil.showToast(this, "联系电话格式不正确");
				return;
			}
			if (StringUtil.isEmpty(address)) {
				JJHUtil.showToast(this, "请填写邮寄地址");
				return;
			}
			if (StringUtil.isEmpty(content)) {
				JJHUtil.showToast(this, "请填写退货原因");
				return;
			}

			// The alert flag is true here, so the callback shows the outcome to the user.
			submitApply(call, phone, address, content, true);
			
			break;
		
		case R.id.return_text_service_clause:
			

			Intent intent = new Intent(this, WebActivity.class);

			// WebActivity receives the clause URL and the screen title as extras.
			intent.putExtra("weburl", ConstantPool.getUrlReturnClause());
			intent.putExtra("title", getString(R.string.string_return_service_clause));

			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * memberCode and otherName stay empty when no member is logged in, so a request can be sent
	 * without a login.
	 */
	private void submitApply(String call, String phone,String address,String content,final boolean alert) {
		String memberCode = "";
		String otherName = "";
		MemberInfo info = InitData.getMemberInfo(getApplicationContext());
		if ((info != null) && info.isLogined()) {
			memberCode = info.getMemberCode();
			otherName = info.getOtherName();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("membercode", memberCode);
			json.put("othername", otherName);
			json.put("merchantcode", MerchantCode);
			json.put("content", content);
			json.put("phone", phone);
			json.put("call", call);
			json.put("address", address);
			json.put("consumecode", ConsumeCode);
		} catch (JSONException e) {
		}
		String strParameter = json.toString();
		// Disabling the button blocks a second tap while the request is in flight. The callback
		// re-enables it on the non-"OK" and failed-request paths.
		base_button_send.setEnabled(false);
		
		LoadServerDataAPI.loadDataFromServer(this, "BL_ReturnApplication",
				strParameter, new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String strErrorCode,
							String strResultJSONString) {

						// With alert false, or with the activity already finishing, the reply is
						// ignored and no dialog or toast is shown.
						if (!alert || isFinishing())
							return;

						// A reply counts as received only when there is no error code and the body
						// is non-empty. Otherwise the else branch reports a failure.
						if (StringUtil.isEmpty(strErrorCode)
								&& !StringUtil.isEmpty(strResultJSONString)) {
							JSONObject jsonResult = null;
							final JSONTokener tok = new JSONTokener(
									strResultJSONString);

							try {
								Object obj = tok.nextValue();
								if (obj != null) {
									jsonResult = (JSONObject) obj;
								}
								String strRet = jsonResult.getString("ret");
								// Only "OK" opens the dialog. Any other ret value skips the dialog
								// and reaches the re-enable step below with no message.
								if (strRet.equals("OK")) {
									// status is read before the dialog is built and kept final, so
									// the OK listener can pass it back.
									final int status = jsonResult.getInt("status");
									JJHUtil.hideKeyBoard(getApplicationContext(), return_edit_content);
									JJHUtil.hideKeyBoard(getApplicationContext(), return_edit_phone);
									JJHUtil.hideKeyBoard(getApplicationContext(), return_edit_call);
									JJHUtil.hideKeyBoard(getApplicationContext(), return_edit_address);
									String strToast = jsonResult.getString("info");

																		
									MessageDialog dlg = MessageDialog.buildApple(ApplyReturnActivity.this, null, strToast, "确定", false);
						
									dlg.setOKClickButton(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											// These extras go on this activity's own intent right
											// before setResultOkAndFinish.
											getIntent().putExtra("op", "returnapply");
											getIntent().putExtra("consumecode", ConsumeCode);
											getIntent().putExtra("status", status);
											setResultOkAndFinish();
										}
									});
									dlg.show();
								
								}

							} catch (JSONException ex) {

								Log.d("maplink", "AdviseActivity submitCommnet:"
										+ ex.getMessage());
								return;
							}
							
							base_button_send.setEnabled(true);
						} else {
							// Starts a network check, then shows either the generic load-failure
							// text or the server's body as a toast.
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(strResultJSONString)) {
								JJHUtil.showToast(getApplicationContext(),
										getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),
										strResultJSONString);
							}
							base_button_send.setEnabled(true);
						}
					}
				});
	}
	
	private void loadExplaination() {
    	
    	JSONObject json = new JSONObject();
        try 
        {
        	json.put("merchantcode", MerchantCode);
			json.put("consumecode", ConsumeCode);
		} catch (JSONException e) {
		}        
        String strParameter=json.toString();
        
	    LoadServerDataAPI.loadDataFromServer(this, "BL_ReturnExplaination", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String strErrorCode, String strResultJSONString) {
                

                if(isFinishing())
                	return;
                
                if (StringUtil.isEmpty(strErrorCode)&&!StringUtil.isEmpty(strResultJSONString))
                {
                	JSONObject jsonResult=null;
                	final JSONTokener tok = new JSONTokener(strResultJSONString);
   					
   					
   					try {
   						Object obj = tok.nextValue();
   						if (obj != null){
   							jsonResult=(JSONObject) obj;
   							}
   							
   						// A missing "status", "info" or "explaination" key throws JSONException,
   						// which is only logged below.
   						int status=jsonResult.getInt("status");
   						
   						// For example, status 0 shows "info" in a dialog whose OK closes the
   						// screen. Status -1 leaves the form usable and shows "explaination" only
   						// when it is non-empty.
   						if(status>=0)
   						{
   							String explaination=jsonResult.getString("info");
   							MessageDialog dlg=MessageDialog.buildApple(ApplyReturnActivity.this, null, explaination, "确定", false);
   							dlg.setOKClickButton(new View.OnClickListener() {
   								
   								@Override
   								public void onClick(View arg0) {
   									finish();
   								}
   							});
   							dlg.show();
   						}
   						else
   						{
   							String exp=jsonResult.getString("explaination");
   							if(!StringUtil.isEmpty(exp))
   							{
   								return_text_explaination.setText(exp);
   								return_text_explaination.setVisibility(View.VISIBLE);
   							}
   						}
   					} 
   					
   					catch (JSONException ex) {
   						Log.d("maplink", 	"ApplyReturnActivity loadExplaination:"+ex.getMessage());
   					}
	
                }else
                {
                	
                	// Same failure handling as in submitApply, except there is no button to
                	// re-enable.
                	NetWorkUtil.beginCheckNetwork();
					if(StringUtil.isEmpty(strResultJSONString))
					{
						JJHUtil.showToast(getApplicationContext(),
								getString(R.string.warn_loaddata_failed_refresh));
					}else
						JJHUtil.showToast(getApplicationContext(),
								strResultJSONString);
					
                }
            }
        });
		
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

}
