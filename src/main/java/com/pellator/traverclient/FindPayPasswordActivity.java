/*
 * Resets the pay password from a form with a phone number, an SMS code and a new password. Three
 * text watchers report to onEditFlagChange, which enables the submit button only once all three
 * fields are non-empty. Requesting a code saves the phone number to preferences and starts a
 * countdown on a background Timer; each tick goes through timeHandler on the main thread to update
 * the request label. findPassword checks the form and that the phone matches the one that last
 * requested a code, then sends an MD5 of the new password; a "0" status clears the stored pay
 * password and closes the screen.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPayPasswordActivity extends BaseActivity implements View.OnClickListener{

	private Button button_find_password;
	private EditText edittext_user_phonenumber;
	private EditText edittext_verifycode,edittext_new_password;
	private String mPhoneNumber,mVerifyCode,mNewPassword;
	/**
	 * The number most recently used to request a code, kept in preferences under
	 * KEY_LAST_GET_VERIFY_PHONE so the check in findPassword still works after the screen is
	 * reopened.
	 */
	private String mLastGetVerifyPhone;
	
	private LinearLayout layout_show_code;
	private ImageView image_show_user_password;
	private TextView text_get_verifycode;
	
	/**
	 * 0 while the new password field uses the first input type; layout_show_code clicks flip it
	 * between 0 and 1 along with the icon.
	 */
	private int tab = 0;
	/**
	 * Seconds left in the countdown; volatile because the Timer thread decrements it while the UI
	 * thread reads it in the phone watcher.
	 */
	private volatile int time_limit = 0;

	private int flags = 0;
	/**
	 * One bit per field; EDIT_FLAG_MAX is 1|2|4 = 7, meaning all three fields are filled.
	 */
	private final int EDIT_FLAG_PHONE = 0x01;
	private final int EDIT_FLAG_VERIFY_CODE = 0x02;
	private final int EDIT_FLAG_NEW_PASSWORD = 0x04;
	private final int EDIT_FLAG_MAX = 0x07;
	private int mEditFlag = 0;
	
	private Timer timer;
	private TimerTask timerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_find_play_password, false);
		
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.find_pay_password));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		mLastGetVerifyPhone = (String)SharedPreferencesUtil.getPerferences(this, "KEY_LAST_GET_VERIFY_PHONE", "");
		
		edittext_user_phonenumber = (EditText)findViewById(R.id.edittext_user_phonenumber);
		edittext_verifycode = (EditText) findViewById(R.id.edittext_verifycode);
		edittext_new_password = (EditText)findViewById(R.id.edittext_new_password);
		
		layout_show_code = (LinearLayout)findViewById(R.id.layout_show_code);
		layout_show_code.setOnClickListener(this);
		image_show_user_password = (ImageView)findViewById(R.id.image_show_user_password);
		
		text_get_verifycode = (TextView) findViewById(R.id.text_get_verifycode);
		text_get_verifycode.setOnClickListener(this);
		text_get_verifycode.setEnabled(false);
		
		edittext_user_phonenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@SuppressLint("ResourceAsColor") @Override
			public void afterTextChanged(Editable arg0) {
				mPhoneNumber = edittext_user_phonenumber.getText().toString();
				// The request label is enabled only for an 11-character number with no countdown
				// running, so typing the 11th digit with 30 seconds left keeps it disabled.
				if(mPhoneNumber != null && mPhoneNumber.length() == 11 && time_limit <= 0){
					text_get_verifycode.setEnabled(true); 
				}else{
					text_get_verifycode.setEnabled(false);
				}
				
				onEditFlagChange(EDIT_FLAG_PHONE, !StringUtil.isEmpty(mPhoneNumber) ? true:false);
			}
		});
		
		// A number passed by the caller prefills the field; the flag is also set explicitly so the
		// phone bit is marked even before the other fields change.
		String phone = getIntent().getStringExtra("PhoneNumber");
		if(!StringUtil.isEmpty(phone)){
			edittext_user_phonenumber.setText(phone);
			edittext_user_phonenumber.setSelection(phone.length());
			onEditFlagChange(EDIT_FLAG_PHONE, true);
		}
		
		button_find_password = (Button) findViewById(R.id.button_find_password);
		button_find_password.setOnClickListener(this);
		// Starts disabled; only onEditFlagChange turns it on.
		button_find_password.setEnabled(false);
		
		edittext_new_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				mNewPassword = edittext_new_password.getText().toString();
				onEditFlagChange(EDIT_FLAG_NEW_PASSWORD, !StringUtil.isEmpty(mNewPassword));
			}
		});
		
		edittext_verifycode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String verifyCode = edittext_verifycode.getText().toString();
				onEditFlagChange(EDIT_FLAG_VERIFY_CODE, !StringUtil.isEmpty(verifyCode));
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_find_password:
			findPassword();
			break;
			
		case R.id.layout_show_code:
			if(tab == 0){
				image_show_user_password.setImageResource(R.drawable.icon_show_psd2);
				edittext_new_password.setInputType(144);
				edittext_new_password.setSelection(edittext_new_password.length());
				tab ++;
			}else{
				image_show_user_password.setImageResource(R.drawable.icon_show_psd);
				edittext_new_password.setInputType(129);
				edittext_new_password.setSelection(edittext_new_password.length());
				tab = 0;
			}
			break;
		
		case R.id.text_get_verifycode:
			getVerifyCodes();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 开始定时器
	 */
	public void startTimer() {
		try{
			timer = new Timer();
			// With delay 0 and a 1000 ms period, the first run drops this to 59 straight away and
			// sends 1; the run about 59 seconds later reaches 0 and sends 0.
			time_limit = 60;
			
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					try{
						time_limit--;
						
						if(time_limit > 0){
							timeHandler.sendEmptyMessage(1);
						}else{
							timeHandler.sendEmptyMessage(0);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			timer.schedule(timerTask, 0, 1000);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// Cancelling stops further ticks from posting to timeHandler after the screen is gone.
			if(timer != null)
				timer.cancel();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	@SuppressLint("HandlerLeak") Handler timeHandler = new Handler()
	{

		public synchronized void handleMessage(android.os.Message msg)
		{
			// Messages that arrive while the activity is finishing are dropped without touching
			// the views.
			if (!isFinishing())
			{
				try
				{
					switch (msg.what)
					{
					case 0: //倒计时完毕
						// When the countdown ends, the label comes back only if the stored number
						// is valid. The timer is nulled so the next startTimer builds a fresh one,
						// and so any late case-1 ticks are ignored.
						if (Utility.isPhoneNumberOk(mPhoneNumber))
						{
							text_get_verifycode.setEnabled(true);
						}

						text_get_verifycode.setText("重新获取");

						//关闭定时器
						if (timer != null)
						{
							time_limit = 0;
							timer.cancel();
							timer = null;
						}
						break;
					case 1:
						// Checking timer keeps ticks queued before the cancel from overwriting the
						// final label text.
						if (timer != null)
						{
							text_get_verifycode.setEnabled(false);
							text_get_verifycode.setText("重新获取(" + String.valueOf(time_limit) + ")");
						}
						break;
					default:
						break;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	};
	
	private void getVerifyCodes(){
		if (!Utility.isPhoneNumberOk(mPhoneNumber)) {
			showToast(getString(R.string.please_input_correct_11_phone_number));
			return;
		} else {
			// The countdown starts before the request is sent; a failed response later sends
			// message 0 to end it early.
			startTimer();
			getVerifyCodes(this, mPhoneNumber,null);
		}
	}
	
	private void getVerifyCodes(final Activity activity, final String mNumbers,final TransparentProgressDialog progressDialog){
		String parameter = "";
		JSONObject json = new JSONObject();
		try
		{
			json.put("phonenumber", mNumbers);
			// The sign field is the MD5 of the number joined with a fixed suffix; a JSONException
			// is swallowed and the key is left out.
			json.put("sign", MD5Util.getMD5Code(mNumbers + "SIGN_SALT_PLACEHOLDER"));
		} catch (JSONException e)
		{
		}
		
		parameter = json.toString();
		// The number is remembered before the server answers, so even a failed request counts as
		// the last requested number.
		mLastGetVerifyPhone = mNumbers;
		SharedPreferencesUtil.setPerferences(this, "KEY_LAST_GET_VERIFY_PHONE", mNumbers);
		
		LoadServerDataAPI.loadDataFromServer(activity,"CMD_SendSecurityCodeForResetPassword",parameter,new DataLoadedCallback() {
			
			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// On a failed response, message 0 ends the countdown at once so the user can ask
				// again.
				if(!isResponseOk(errorMessage, resultMessage, false)){
					timeHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	private void findPassword() {
		hideSoftInputKeyboard();

		// The fields are read again here, so submission does not depend on values the watchers
		// stored earlier.
		mPhoneNumber = edittext_user_phonenumber.getText().toString();
		mVerifyCode = edittext_verifycode.getText().toString();
		mNewPassword = edittext_new_password.getText().toString();
		
		if(StringUtil.isEmpty(mPhoneNumber)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mPhoneNumber.length() != 11){
			Toast.makeText(this, "手机号码长度不对", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utility.isPhoneNumberOk(mPhoneNumber)) {
			Toast.makeText(this, getString(R.string.please_input_correct_11_phone_number), Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isEmpty(mVerifyCode)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// A code counts only for the number it was sent to; requesting one for a number and then
		// editing the field is rejected here.
		if (!mPhoneNumber.equals(mLastGetVerifyPhone)) {
			Toast.makeText(this, getString(R.string.please_get_verify_code), Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isEmpty(mNewPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the MD5 digest of the new password is sent, never the plain text.
		find(this, mPhoneNumber, mVerifyCode, MD5Util.getMD5Code(mNewPassword),null);
	}
	
	private int find(final Activity activity,String userNumber,String mVerifyCodes,String mNewPasswords,final TransparentProgressDialog progressDialog){
		// The button is disabled to block a double submit; both callbacks enable it again unless
		// the activity is finishing.
		button_find_password.setEnabled(false);
		showLoadingFaceView(R.string.string_find_passwords);
		
		String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try
		{
			json.put("phonenumber", userNumber);
			json.put("securitycode", mVerifyCodes);
			json.put("newpassword", mNewPasswords);
			json.put("machineid", machineId);
			json.put("isPay", 1);
		} catch (JSONException e)
		{
		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_ResetPassword", parameter,"", new JJHMobileUtil.OnResultCallback() {
			
			@Override
			public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
				hideLoadingFaceView();
				if(!activity.isFinishing()){
					button_find_password.setEnabled(true);
					
					if(progressDialog != null) progressDialog.dismiss();
					
					JJHUtil.showToast(activity, resultMessage);
				}
			}
			
			@Override
			public void resultCallback(String result) {
				hideLoadingFaceView();
				if(!activity.isFinishing()){
					button_find_password.setEnabled(true); 
					
					if(progressDialog != null) progressDialog.dismiss();
					
					// The result is first compared with the network error text, then checked for
					// emptiness, and only then parsed for a status.
					if (result.equals("您的网络出错啦")) {
						JJHUtil.showToast(activity, "您的网络出错啦");
					}else{
						if (StringUtil.isEmpty(result)) {
							JJHUtil.showToast(activity, "未知的错误，重置密码失败");
						}else{
							String status = InitData.getBackStatuCode(activity, result);
							// Status "1" or an empty status counts as failure and "0" as success;
							// any other status shows no message.
							if (status.equals("1") || status.equals("")) {
								JJHUtil.showToast(activity, "未知的错误，重置密码失败");
							}else if (status.equals("0")) {
								JJHUtil.showToast(activity, "重置密码成功！");
								
								// The locally stored pay password is removed after a successful
								// reset, before the screen closes.
								SharedPreferencesUtil.deletePerfences(activity, "KEY_PAY_PASSWORD");
								FindPayPasswordActivity.this.finish();
							}
						}
					}
				}
			}
		});
		
		return 1;
	}
	
	/**
	 * Setting a bit enables the button only once all three bits are present, while clearing any
	 * bit disables it. For example, phone (1) and code (2) give 3, so the button stays off; adding
	 * the password (4) makes 7 and enables it.
	 */
	private void onEditFlagChange(int flag, boolean ready) {
		if(ready) {
			mEditFlag |= flag;	
    		if ((mEditFlag & EDIT_FLAG_MAX) == EDIT_FLAG_MAX) {
        		button_find_password.setEnabled(true); 			
    		}
		} else {			
			mEditFlag &= ~flag;
    		button_find_password.setEnabled(false); 			
		}
	}

}
