/*
 * Runs the phone-and-password sign-in screen. Two text watchers keep the submit button enabled
 * only while both fields hold text, and a submit tap validates the input before login sends it to
 * the CMD_Login service. A successful reply is parsed into a MemberInfo, stored as the current
 * member, and the screen finishes with RESULT_OK. The register link, the forgotten-password link
 * and the title action open other screens with request code 1010, and an OK result from any of
 * them also finishes this screen with RESULT_OK.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 ： 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText login_txt_password;
	private EditText login_txt_loginid;
	private Button login_button_submit;
	private TextView user_register_text;
	private LinearLayout lay_show_password;
	private ImageView show_code;
	private TextView find_code_text;
	/**
	 * 0 while the password is masked and 1 while it is shown; flipped by a tap on
	 * lay_show_password.
	 */
	private int tab = 0;
	private static final int REGISTER_ACTIVITY = 5;
	private String mUserName;
	/**
	 * Kept current by the password watcher, so the phone watcher can check both fields without
	 * reading the password box.
	 */
	private String mPassword;
	private String hide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_login, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_login));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);

		Intent intent = getIntent();
		hide = intent.getStringExtra("hide");
		// Only the exact string "hide" in the "hide" extra removes the back control.
		if (hide != null && hide.equals("hide")) {
			hideBack();
		}
		setVisible();

		// The title action opens registration with the typed phone number, the same as the
		// register link.
		setOnTitleFunctionListener(new TitleFunctionListener() {

			@Override
			public void function() {
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				intent.putExtra("PhoneNumber", login_txt_loginid.getText().toString());
				startActivityForResult(intent, 1010);
			}
		});

		// 密码編輯
		login_txt_password = (EditText) findViewById(R.id.login_txt_password);
		//mUserName输入
		login_txt_loginid = (EditText) findViewById(R.id.login_txt_loginid);
		login_txt_loginid.setHintTextColor(Color.parseColor("#999999"));

		// 确认登陆
		login_button_submit = (Button) findViewById(R.id.login_button_submit);
		login_button_submit.setOnClickListener(this);
		// Starts disabled; the watchers below enable it once both fields have text.
		login_button_submit.setEnabled(false);
		// 展示密码
		show_code = (ImageView) findViewById(R.id.show_code);
		lay_show_password = (LinearLayout) findViewById(R.id.lay_show_password);
		lay_show_password.setOnClickListener(this);
		// 注册
		user_register_text = (TextView) findViewById(R.id.user_register_text);
		user_register_text.setOnClickListener(this);
		// 忘记密码
		find_code_text = (TextView) findViewById(R.id.find_code_text);
		find_code_text.setOnClickListener(this);

		login_txt_loginid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Uses the cached mPassword rather than the password box, which stays correct
				// because the password watcher updates it on every edit.
				String phone = login_txt_loginid.getText().toString();
				if (!StringUtil.isEmpty(mPassword) && !StringUtil.isEmpty(phone))
					login_button_submit.setEnabled(true);
				else
					login_button_submit.setEnabled(false);
			}
		});

		login_txt_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				mPassword = login_txt_password.getText().toString();
				String phone = login_txt_loginid.getText().toString();
				if (!StringUtil.isEmpty(mPassword) && !StringUtil.isEmpty(phone))
					login_button_submit.setEnabled(true);
				else
					login_button_submit.setEnabled(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_show_password:
			if (tab == 0) {
				show_code.setImageResource(R.drawable.icon_show_psd2);
				login_txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type moves the cursor, so setSelection puts it back at the
				// end of the typed password.
				login_txt_password.setSelection(login_txt_password.length());
				tab++;
			} else {
				show_code.setImageResource(R.drawable.icon_show_psd);
				login_txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				login_txt_password.setSelection(login_txt_password.length());
				tab = 0;
			}

			break;

		case R.id.login_button_submit:
			login();
			break;
		case R.id.user_register_text:
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			intent.putExtra("PhoneNumber", login_txt_loginid.getText().toString());
			startActivityForResult(intent, 1010);
			break;
		case R.id.find_code_text:
			Intent inten = new Intent(getApplicationContext(), FindPasswordActivity.class);
			inten.putExtra("PhoneNumber", login_txt_loginid.getText().toString());
			startActivityForResult(inten, 1010);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order that the phone is present, that it is exactly 11 characters, and that a
	 * password is present. The first failure shows a toast and stops, e.g. a 10-character phone
	 * gets the length message even when the password is empty. Only after all checks pass is the
	 * password run through MD5Util and sent.
	 */
	private void login() {
		hideSoftInputKeyboard();

		mUserName = login_txt_loginid.getText().toString();
		mPassword = login_txt_password.getText().toString();

		if (StringUtil.isEmpty(mUserName))
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		else if (mUserName.length() != 11)
			Toast.makeText(this, "手机号码长度不对", Toast.LENGTH_SHORT).show();
		else if (StringUtil.isEmpty(mPassword))
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		else
			login(this, mUserName, MD5Util.getMD5Code(mPassword), null);
	}

	/**
	 * Disables submit and shows the loading view for the whole call. Both callbacks hide the
	 * loading view and, unless the activity is finishing, re-enable the button. progressDialog is
	 * optional and is dismissed only when non-null.
	 */
	private int login(final Activity activity, String mUserAccout, final String password, final TransparentProgressDialog progressDialog) {
		login_button_submit.setEnabled(false);
		showLoadingFaceView(R.string.string_login);
		int flag = 1;
		String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mUserAccout);
			json.put("password", password);
			json.put("machineid", machineId);
		} catch (JSONException e) {

		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_Login", parameter, "", new JJHMobileUtil.OnResultCallback() {
			@Override
			public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
				// Error path: shows the service's message as a toast.
				hideLoadingFaceView();
				if (!activity.isFinishing()) {
					if (progressDialog != null)
						progressDialog.dismiss();
					login_button_submit.setEnabled(true);
					JJHUtil.showToast(activity, resultMessage);
				}
			}

			@Override
			public void resultCallback(String result) {
				hideLoadingFaceView();
				if (activity.isFinishing()) {
					return;
				}
				login_button_submit.setEnabled(true);
				if (progressDialog != null)
					progressDialog.dismiss();

				// The network-error text is checked first, then an empty result, and only then is
				// the result parsed; a null MemberInfo is reported as an unknown failure.
				if (result.equals("您的网络出错啦"))
					JJHUtil.showToast(activity, "您的网络出错啦");
				else if (StringUtil.isEmpty(result))
					JJHUtil.showToast(activity, "未知的错误，登录失败");
				else {
					MemberInfo info = InitData.parseMemberInfo(activity, result, false);
					if (info == null)
						JJHUtil.showToast(activity, "未知的错误，登录失败");
					else {
						// 保存
						info.setIsLogined(true);
						info.setmPassword(password);
						InitData.setMemberInfo(info);
						SharedPreferencesUtil.setPerferences(activity, "KEY_PASSWORD", password);
						JJHUtil.showToast(activity, "登录成功");
						setResultOkAndFinish();
					}
				}
			}
		});
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// All three outgoing screens use 1010, so an OK from registration or password recovery
		// finishes this screen the same way a login does; other results are ignored.
		case 1010:
			if (resultCode == Activity.RESULT_OK) {
				setResultOkAndFinish();
			}
			break;
		default:
			break;
		}
	}
}
