/*
 * Lets a member view and edit their nickname, email and address, log out, or open a
 * password-change screen. initialize wires the controls, fills the fields from the launching
 * intent's extras, and asks the server whether a pay password exists. afterTextChanged keeps the
 * submit button enabled only while all three editable fields are non-empty after trimming.
 * Submitting runs modify(), which checks the fields again and then calls the seven-argument
 * overload; that overload sends CMD_ModifyAccount and, on a usable reply, updates the cached
 * MemberInfo and shared preferences before returning RESULT_OK. Logout and a successful modify
 * both hand the launching intent back with an OPERATE extra, so the caller can tell which one
 * happened.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own click listener and text watcher, so onClick dispatches by view id and
 * afterTextChanged reacts to edits in any of the four watched fields.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	
	private final static String tag="MyAccountActivity";
	private Button account_button_logout,account_button_submit;
	private TextView account_modify_password;
	private EditText account_txt_nickname,account_txt_username,
		account_txt_email,
		account_txt_address;
	
	/**
	 * Trimmed field values, refreshed by both afterTextChanged and modify() before they are
	 * checked or sent.
	 */
	String nickname,email,address;
	/**
	 * Member code from the "membercode" extra; it stays empty when the activity starts without
	 * extras and is then sent as it is.
	 */
	private String m_strMemberCode = "";
	private int isdefaultpswd = 0;
	/**
	 * Phone from the "phone" extra; it is shown in the username field and also sent in the modify
	 * request, while edits to the username field are never read back.
	 */
	private String mPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_account, true);
		initialize();
	}
	
	@Override
	public void initialize() {
		setTitle(getString(R.string.string_my_account));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		account_modify_password=(TextView)findViewById(R.id.account_modify_password);
		account_modify_password.setOnClickListener(this);
		account_button_submit=(Button)findViewById(R.id.account_button_submit);
		account_button_submit.setOnClickListener(this);
		account_button_submit.setEnabled(false);
		account_button_logout=(Button)findViewById(R.id.account_button_logout);
		account_button_logout.setOnClickListener(this);
		account_txt_username=(EditText)findViewById(R.id.account_txt_username);
		account_txt_address=(EditText)findViewById(R.id.account_txt_address);
		account_txt_email=(EditText)findViewById(R.id.account_txt_email);
		account_txt_nickname=(EditText)findViewById(R.id.account_txt_nickname);
		
		// Listeners are attached before the extras are copied in, so the setText calls below run
		// afterTextChanged and can enable submit at once when all three values are supplied.
		account_txt_username.addTextChangedListener(this);
		account_txt_address.addTextChangedListener(this);
		account_txt_email.addTextChangedListener(this);
		account_txt_nickname.addTextChangedListener(this);
		
		Bundle extras = this.getIntent().getExtras();
		// Without extras the fields stay blank and the member code stays empty.
		if (extras != null) {	
			mPhone = extras.getString("phone");
			account_txt_username.setText(mPhone);			
			String nickname = extras.getString("othername");	
			account_txt_nickname.setText(nickname);				
			String email = extras.getString("email");			
			account_txt_email.setText(email);			
	        String address = extras.getString("address");		
	        account_txt_address.setText(address);
			m_strMemberCode = extras.getString("membercode");
		}
		
		checkPayPassword();
	}
	
	/**
	 * Sends the member code from InitData, not the one from the extra, as
	 * CMD_CheckVehicleAccountPayPassword. When the reply's hasPayPassword is 1, the pay-password
	 * row, if the layout has one, is set to GONE and given this activity as its click listener.
	 * optInt yields 0 for a missing key, which leaves the row untouched.
	 */
	private void checkPayPassword() {
		JSONObject param = new JSONObject();
		try {
			param.put("memberCode", InitData.getMemberCode(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LoadServerDataAPI.loadDataFromServer(this, "CMD_CheckVehicleAccountPayPassword",
				param.toString(), new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						// isResponseOk comes from BaseActivity; a reply that fails it is dropped
						// without any message.
						if(isResponseOk(errorMessage, resultMessage)) {
							try {
								JSONObject resultJson = new JSONObject(resultMessage);
								int hasPayPassword = resultJson.optInt("hasPayPassword");
								if(hasPayPassword == 1) {
									View payView = findViewById(R.id.txt_modify_pay_password);
									if(payView != null) {
										payView.setVisibility(View.GONE);
										payView.setOnClickListener(MyAccountActivity.this);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The launching intent is reused as the result intent, so the caller gets back its own
		// extras plus OPERATE.
		Intent inte = this.getIntent();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.account_button_submit:{
			Log.e(tag,"account_button_submit>>>>>>>>");
			modify();
		}
			break;
		case R.id.account_button_logout:{
			hideSoftInputKeyboard();
			// OPERATE=LOGOUT marks the result as a logout; InitData.onLogout runs before the
			// result is set and the screen finishes.
			inte.putExtra("OPERATE", "LOGOUT");
			InitData.onLogout();
			setResult(Activity.RESULT_OK, inte);
			this.finish();
		}
			break;
		case R.id.account_modify_password:{
			intent=new Intent(this,ModifyPasswordActivity.class);
			startActivity(intent);
		}
			break;
		// Opens the same screen as the login-password link and differs only by the isPay=1 extra.
		case R.id.txt_modify_pay_password:
			intent=new Intent(this,ModifyPasswordActivity.class);
			intent.putExtra("isPay", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cached member info each time the screen returns; the returned object is not
		// kept here.
		InitData.getMemberInfo(getApplicationContext());
		account_modify_password.setText(getString(R.string.string_modify_password));
	}
	
	/**
	 * Re-reads and trims the three fields and checks them in the order nickname, email, address,
	 * showing a toast for the first empty one. The request is sent only when all three are filled,
	 * and the email check tests only for emptiness, not format.
	 */
	private void modify(){
		this.hideSoftInputKeyboard();
		address = account_txt_address.getText().toString().trim();
		email = account_txt_email.getText().toString().trim();
		nickname = account_txt_nickname.getText().toString().trim();
		if(StringUtil.isEmpty(nickname)){
			Toast.makeText(this, "请输入昵称" , Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(email)){
			Toast.makeText(this, "请输入正确的电子邮件" , Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(address)){
			Toast.makeText(this, "请输入地址" , Toast.LENGTH_SHORT).show();
		}else{
			account_button_submit.setEnabled(true);
			 modify(this,  m_strMemberCode,  nickname,  email,  address,  null,  null);
		}
	}
	
	/**
	 * Disables both buttons and shows a loading view for the round trip; each callback re-enables
	 * them unless the activity is already finishing. mHandler and progressDialog are optional and
	 * each is used only when non-null. The return value is 1 whatever the outcome, because the
	 * reply arrives later through the callbacks.
	 */
	private int modify (final Activity activity,String mUserAccout, String otherName, 
			   String email,String address,Handler mHandler, final TransparentProgressDialog progressDialog)
	{
		account_button_submit.setEnabled(false);
		account_button_logout.setEnabled(false);
		showLoadingFaceView(R.string.string_submit);
		
		String parameter = "";
		int flag = 1;
		String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("membercode", mUserAccout);
			json.put("machineid", machineId);
			json.put("othername", otherName);
			json.put("email", email);
			json.put("address", address);
			json.put("phone", mPhone);
		} catch (JSONException e1) {			
		}
		parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_ModifyAccount",
				parameter, "", new JJHMobileUtil.OnResultCallback() {
					@Override
					public void resultCodeCallback(String resultCode, String resultType,
							String resultMessage) {
						// A coded failure from the service is shown in an error dialog with the
						// server's message.
						hideLoadingFaceView();
						if (activity.isFinishing())
							return;
						account_button_submit.setEnabled(true);
						account_button_logout.setEnabled(true);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						new CommonDialog(activity, "错误提示", resultMessage);
					}

					@Override
					public void resultCallback(String result) {
						hideLoadingFaceView();
						if (activity.isFinishing())
							return;
						account_button_submit.setEnabled(true);
						account_button_logout.setEnabled(true);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// An exact match on the network-error text gets its own toast, and an
						// empty reply gets the generic failure toast.
						if (result.equals("您的网络出错啦")) {
							JJHUtil.showToast(activity, "您的网络出错啦");
						} else if (StringUtil.isEmpty(result)) {
							JJHUtil.showToast(activity, "未知的错误，信息修改失败");
						} else {
							JSONObject jsonObject = null;
							String loginid,othername,email,phone;
				            String member,session,jifen,addressRet;
							
							// nextValue parses the first JSON value, and malformed text throws
							// JSONException, which leads to the generic failure toast below.
							JSONTokener tok = new JSONTokener(result);
							try {
								Object obj = tok.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}
								if (jsonObject == null) {
									JJHUtil.showToast(activity, "未知的错误，信息修改失败");
									return;
								}
	                            // getString throws if any of these keys is missing, so every field
	                            // has to be present or the whole update is dropped with an error
	                            // toast.
	                            loginid = jsonObject.getString("loginid");
	                            session = jsonObject.getString("session");
	                            member = jsonObject.getString("member");
	                            othername = jsonObject.getString("othername");
	                            email = jsonObject.getString("email");
	                            phone = jsonObject.getString("phone");
	                            addressRet = jsonObject.getString("address"); 
	                            jifen = jsonObject.getString("jifen");
	                            // A blank nickname falls back to the login id; for example,
	                            // othername "" with loginid "abc" stores "abc".
	                            if (StringUtil.isEmpty(othername)) {
	                                othername = loginid;
	                            }
	                            // The cache is updated only when a MemberInfo exists and both
	                            // member and session are non-empty; otherwise it is left as it
	                            // was.
	                            MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
	                            if (mInfo != null && !StringUtil.isEmpty(member) && !StringUtil.isEmpty(session)) {
	                                mInfo.setPellaTorVipCredit(jifen);
	                                mInfo.setOtherName(othername);
	                                mInfo.setSession(session);
	                                mInfo.setEmail(email);
	                                mInfo.setPhone(phone);
	                                mInfo.setPostalAddress(addressRet);
	                            }                                         
					        }
					        catch (JSONException e)
					        {
					            Log.d("maplink", "register:"+e.getMessage());
					            JJHUtil.showToast(activity, "未知的错误，信息修改失败");
					            return;
					        }
							// member and session are checked again outside the try, so an empty
							// value stops here before any preference is written or the result is
							// set.
							if(StringUtil.isEmpty(member) || StringUtil.isEmpty(session)) {
								JJHUtil.showToast(activity, "未知的错误，账户修改失败");
								return;
							}
							// These preference writes happen only after every parse and emptiness
							// check above has passed.
							SharedPreferencesUtil.setPerferences(activity, "KEY_COUNT_OTHERNAME", othername);
							SharedPreferencesUtil.setPerferences(activity, "KEY_COUNT_JIFEN", jifen);
							SharedPreferencesUtil.setPerferences(activity, "KEY_EMAIL", email);
							SharedPreferencesUtil.setPerferences(activity, "KEY_PHONE", phone);
							SharedPreferencesUtil.setPerferences(activity, "KEY_POSTALADDRESS", address);
							if (mHandler != null) {
								mHandler.sendEmptyMessage(1);
							}
							// OPERATE=MODIFY on the launching intent tells the caller the profile
							// changed; control then passes to BaseActivity's showDialogAndFinish
							// with the success texts.
							Intent inte = getIntent();
							inte.putExtra("OPERATE", "MODIFY");							
							setResult(Activity.RESULT_OK, inte);
							MyAccountActivity.this.showDialogAndFinish(getString(R.string.user_info_update_title),
									getString(R.string.user_info_update_success));
						}
					}

				});
		return flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs for edits in any of the four watched fields, including username, but only
		// nickname, email and address decide the button's state. For example, clearing the address
		// disables submit even when the other two are filled.
		address = account_txt_address.getText().toString().trim();
		email = account_txt_email.getText().toString().trim();
		nickname = account_txt_nickname.getText().toString().trim();
		Log.e(tag, "address>>>>>>>>>"+address+"<<<email>>>>"+email+"<<<<<<nickname>>>>>>>>>"+nickname);
		if(!StringUtil.isEmpty(nickname) && !StringUtil.isEmpty(email) && !StringUtil.isEmpty(address)){
			account_button_submit.setEnabled(true);
		}else{
			account_button_submit.setEnabled(false);
		}
	}

	

}
