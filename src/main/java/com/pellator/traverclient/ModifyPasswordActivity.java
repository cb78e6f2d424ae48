/*
 * Lets a logged-in member change the login password or, when the launching intent carries isPay 1,
 * the payment password. initialize wires up three password fields, their show/hide toggles and the
 * submit button. Each field's TextWatcher reports to onEditFlagChange, which keeps one bit per
 * field in mEditFlag and enables submit only while all three bits are set. A submit tap runs
 * modify, which validates the input and MD5-hashes the passwords before submitModify posts them as
 * JSON through JJHMobileUtil.ServiceInvoke. The callbacks hide the loading view, re-enable submit
 * and show the outcome, and they close the screen when the returned status allows it.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Row around the original-password field; initialize hides it when the member still has a
	 * default password.
	 */
	private View password_orginal_pswd_lay;
	
	private EditText password_orginal_pswd;
	private EditText password_orginal_new_pswd_1;
	private EditText password_orginal_new_pswd_2;
	
	private LinearLayout layout_show_code1;
	private LinearLayout layout_show_code2;
	private LinearLayout layout_show_code3;
	
	private ImageView image_show_user_password1;
	private ImageView image_show_user_password2;
	private ImageView image_show_user_password3;
	
	private Button password_button_submit;
	
	/**
	 * Show/hide state for the three fields: 0 while masked and 1 while shown, and onClick flips
	 * each one between these two values.
	 */
	private int passwordShown1 = 0;
	private int passwordShown2 = 0;
	private int passwordShown3 = 0;


	/**
	 * One bit per field (1, 2 and 4), so EDIT_FLAG_MAX is 7 and a full mask means all three fields
	 * count as filled.
	 */
	private final int EDIT_FLAG_ORIGINAL_PASSWORD = 1;
	private final int EDIT_FLAG_NEW_PASSWORD_1 = 1 << 1;
	private final int EDIT_FLAG_NEW_PASSWORD_2 = 1 << 2;
	private final int EDIT_FLAG_MAX = EDIT_FLAG_ORIGINAL_PASSWORD + EDIT_FLAG_NEW_PASSWORD_1 + EDIT_FLAG_NEW_PASSWORD_2;
	
	/**
	 * Bits of the fields that currently hold text or are treated as filled; only initialize and
	 * onEditFlagChange change it.
	 */
	private int mEditFlag = 0;
	/**
	 * A value of 1 selects the payment-password variant; it picks the title and is sent to the
	 * server unchanged.
	 */
	private int isPay = 0;
	/**
	 * Screen title, reused in the success and failure toasts of submitModify.
	 */
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.ui_modify_password, false);
		initialize();
	}

	@Override
	public void initialize() {
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		// A missing extra gives 0, which means the login-password variant.
		isPay = getIntent().getIntExtra("isPay", 0);
		title = getString((isPay==1)?R.string.modify_pay_password:R.string.string_modify_password);
		setTitle(title);
		
		password_orginal_pswd_lay = findViewById(R.id.password_orginal_pswd_lay);
		password_orginal_pswd = (EditText)findViewById(R.id.password_orginal_pswd);
		password_orginal_new_pswd_1 = (EditText)findViewById(R.id.password_orginal_new_pswd_1);
		password_orginal_new_pswd_2 = (EditText)findViewById(R.id.password_orginal_new_pswd_2);
		
		layout_show_code1 = (LinearLayout)findViewById(R.id.layout_show_code1);
		layout_show_code2 = (LinearLayout)findViewById(R.id.layout_show_code2);
		layout_show_code3 = (LinearLayout)findViewById(R.id.layout_show_code3);
		layout_show_code1.setOnClickListener(this);
		layout_show_code2.setOnClickListener(this);
		layout_show_code3.setOnClickListener(this);
		
		image_show_user_password1 = (ImageView)findViewById(R.id.image_show_user_password1);
		image_show_user_password2 = (ImageView)findViewById(R.id.image_show_user_password2);
		image_show_user_password3 = (ImageView)findViewById(R.id.image_show_user_password3);
		
		password_button_submit = (Button)findViewById(R.id.password_button_submit);
		password_button_submit.setOnClickListener(this);
		// Starts disabled; onEditFlagChange turns it on once all three fields report text.
		password_button_submit.setEnabled(false);
		
		 password_orginal_pswd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Reports emptiness after every edit, so deleting the last character clears this
			// field's bit and disables submit again.
			public void afterTextChanged(Editable s) {
				String strnew= password_orginal_pswd.getText().toString();
				onEditFlagChange(EDIT_FLAG_ORIGINAL_PASSWORD, !StringUtil.isEmpty(strnew));
			}
		});
		 
		 
		 password_orginal_new_pswd_1.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					String strnew= password_orginal_new_pswd_1.getText().toString();
					onEditFlagChange(EDIT_FLAG_NEW_PASSWORD_1, !StringUtil.isEmpty(strnew));
				}
			});
		 
		 password_orginal_new_pswd_2.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					String strnew= password_orginal_new_pswd_2.getText().toString();
					onEditFlagChange(EDIT_FLAG_NEW_PASSWORD_2, !StringUtil.isEmpty(strnew));
				}
			});
		 
		
		 // A getIsDefaultPswd of 1 means no original password is needed, so its row is hidden and
		 // its bit is preset. Without the preset the mask could not reach 7 and submit would stay
		 // disabled.
		 MemberInfo member = InitData.getMemberInfo(getApplicationContext());
		 if ((member != null) && member.isLogined()){
			 int igetIsDefaultPswd = member.getIsDefaultPswd();
			 if (igetIsDefaultPswd == 1 ){
				 password_orginal_pswd_lay.setVisibility(View.GONE);
				 // the original password is not asked for, so treat it as filled in
				 mEditFlag |= EDIT_FLAG_ORIGINAL_PASSWORD;
			 }
			 else {
				 password_orginal_pswd_lay.setVisibility(View.VISIBLE);

			 }
		 }
		
	}

	
	/**
	 * Validates before sending and stops at the first failing check with a toast. The checks run
	 * in this order: login state, original password (only when getIsDefaultPswd is 0), new
	 * password empty, new password shorter than 6, new password longer than 30, confirmation
	 * empty, and mismatch. For example, "abc12" fails the length check at 5 characters and nothing
	 * is sent.
	 */
	private void modify(){
		hideSoftInputKeyboard();
				
		String strorg = password_orginal_pswd.getText().toString();
		String strnew1 = password_orginal_new_pswd_1.getText().toString();
		String strnew2 = password_orginal_new_pswd_2.getText().toString();

		MemberInfo  info = InitData.getMemberInfo(getApplicationContext());
		if ((info != null) && info.isLogined()){
				 int igetIsDefaultPswd = info.getIsDefaultPswd();
				 if (igetIsDefaultPswd == 0 ){
					if (StringUtil.isEmpty(strorg)) {
						Toast.makeText(ModifyPasswordActivity.this, "原始密码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// The original password is sent as its MD5 code; when getIsDefaultPswd is not
					// 0, strorg is passed on as typed.
					strorg = MD5Util.getMD5Code(strorg);
				}
		}
		else {
			Toast.makeText(ModifyPasswordActivity.this, "您还没有登录或其它错误，不能完成操作", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (StringUtil.isEmpty(strnew1)) {
			Toast.makeText(ModifyPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}
		else if (strnew1.length() < 6){
			Toast.makeText(ModifyPasswordActivity.this, "密码长度过短,请填写6至30个字符", Toast.LENGTH_SHORT).show();
		}
		else if (strnew1.length() > 30){
			Toast.makeText(ModifyPasswordActivity.this, "密码长度超长,请保持在6至30个字符之间", Toast.LENGTH_SHORT).show();
		}
		else if (StringUtil.isEmpty(strnew2)) {
			Toast.makeText(ModifyPasswordActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		}
		else if (!strnew1.equals(strnew2)) {
			Toast.makeText(ModifyPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}
		else {
			String phone = InitData.getMemberInfo(this).getPhone();
			// Only the new password is hashed and sent; the confirmation was used only for the
			// equality check.
			submitModify(this, phone, strorg, MD5Util.getMD5Code(strnew1), info.getIsDefaultPswd(), true);
		}
	}
	
	/**
	 * The three eye toggles and submit share this listener. Each toggle switches its field between
	 * the visible-password and password input types and swaps the eye icon.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.layout_show_code1: {
			if (passwordShown1 == 0) {
				image_show_user_password1.setImageResource(R.drawable.icon_show_psd2);
				password_orginal_pswd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Switching the input type can move the cursor, so it is put back after the last
				// character.
				password_orginal_pswd.setSelection(password_orginal_pswd.length()); 
				passwordShown1++;
			} else {
				image_show_user_password1.setImageResource(R.drawable.icon_show_psd);
				password_orginal_pswd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_orginal_pswd.setSelection(password_orginal_pswd.length()); 
				passwordShown1 = 0;
			}

		}
			break;
		case R.id.layout_show_code2: {
			if (passwordShown2 == 0) {
				image_show_user_password2.setImageResource(R.drawable.icon_show_psd2);
				password_orginal_new_pswd_1.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				password_orginal_new_pswd_1.setSelection(password_orginal_new_pswd_1.length()); 
				passwordShown2++;
			} else {
				image_show_user_password2.setImageResource(R.drawable.icon_show_psd);
				password_orginal_new_pswd_1.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_orginal_new_pswd_1.setSelection(password_orginal_new_pswd_1.length()); 
				passwordShown2 = 0;
			}

		}
			break;
		case R.id.layout_show_code3: {
			if (passwordShown3 == 0) {
				image_show_user_password3.setImageResource(R.drawable.icon_show_psd2);
				password_orginal_new_pswd_2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				password_orginal_new_pswd_2.setSelection(password_orginal_new_pswd_2.length()); 
				passwordShown3++;
			} else {
				image_show_user_password3.setImageResource(R.drawable.icon_show_psd);
				password_orginal_new_pswd_2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_orginal_new_pswd_2.setSelection(password_orginal_new_pswd_2.length()); 
				passwordShown3 = 0;
			}

		}
			break;
		case R.id.password_button_submit:
			modify();
			break;

		default:
			break;
		}
	}
		
	
	/**
	 * 修改密码
	 */
	private void submitModify(final Activity activity, String phoneNumber, String orgpsw, String password, int isDefaultPswd, boolean alert) {
		// Disabled for the duration of the request so that a second tap cannot start another one;
		// both callbacks enable it again.
		password_button_submit.setEnabled(false);
		
		showLoadingFaceView( R.string.string_modify_password );
		
        // Stays empty when no member is logged in, although modify has already returned before
        // this point in that case.
        String membercode = "";
        MemberInfo  info = InitData.getMemberInfo(getApplicationContext());
        if ((info != null) && info.isLogined()){
        	membercode = info.getMemberCode();
        }
		
        
        // Request body keys are membercode, phonenumber, orgpassword, newpassword and isPay.
        JSONObject json = new JSONObject();
        try {
        		json.put("membercode", membercode);
				json.put("phonenumber", phoneNumber);
				json.put("orgpassword", orgpsw);
				json.put("newpassword", password);
				json.put("isPay", isPay);
			} catch (JSONException e) {
			}
        String strParameter = json.toString();
        JJHMobileUtil.ServiceInvoke(activity, "CMD_ModifyPassword", strParameter, "", new JJHMobileUtil.OnResultCallback(){

			// Result-code path: the returned message is shown and submit is re-enabled, but both
			// are skipped once the activity is finishing.
			@Override
			public void resultCodeCallback(String resultCode,
					String resultType, String resultMessage) {
				

				hideLoadingFaceView();
				if(!activity.isFinishing()) {
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
	                JJHUtil.showToast(activity, resultMessage);
	    			password_button_submit.setEnabled(true);
				}
			}

			@Override
			public void resultCallback(String result) {
				
				hideLoadingFaceView();
				// Re-enabled before the finishing check, unlike in resultCodeCallback.
				password_button_submit.setEnabled(true);
				if(!activity.isFinishing()) {
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
                	// The network-error text arrives in place of a response body and is matched
                	// literally.
                	if(result.equals("您的网络出错啦")) {
                		JJHUtil.showToast(activity, "您的网络出错啦");
                		
                	} else if(StringUtil.isEmpty(result)) {
                		JJHUtil.showToast(activity, "未知的错误，"+title+"失败");
                	} else {
                		// A status of "1" or an empty status counts as failure and keeps the
                		// screen open so the user can retry. Any other status closes the screen,
                		// but only "0" shows the success toast; for example, "2" finishes without
                		// a message.
                		String status = InitData.getBackStatuCode(activity, result);
                		if(status.equals("1") || status.equals("") ){
                			JJHUtil.showToast(activity, "未知的错误，"+ title +"失败");
                		}
                		else {
                			if(status.equals("0"))
                			{	
                				JJHUtil.showToast(activity, title +"成功！");
                				// After a payment-password change, the stored KEY_PAY_PASSWORD
                				// preference is set to an empty string.
                				if(isPay == 1)
                					SharedPreferencesUtil.setPerferences(ModifyPasswordActivity.this,"KEY_PAY_PASSWORD","");     // 修改成功，清空缓存
                			}
                		
                			ModifyPasswordActivity.this.finish();
                		}
                	}
                		
				}
			}
        	
        });
	}

	
	/**
	 * Sets or clears one field's bit. Enabling needs the full mask: with the new-password bits 2
	 * and 4 set but not the original bit, mEditFlag is 6 and submit stays off, and adding bit 1
	 * gives 7. Any clear disables submit at once.
	 */
	private void onEditFlagChange(int flag, boolean ready){
		if (ready){
			mEditFlag |= flag;
			if ((mEditFlag & EDIT_FLAG_MAX)  == EDIT_FLAG_MAX ){
				password_button_submit.setEnabled(true);
			}
		}
		else {
			mEditFlag &= ~flag;
			password_button_submit.setEnabled(false);
		}
	}
	
}
