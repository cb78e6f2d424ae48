/*
 * Registration screen that collects a phone number, an SMS verification code and a password, then
 * registers the account and logs in with it. Three text watchers feed onEditFlagChange, which
 * keeps a bitmask and enables the submit button only when all three fields have text. Requesting a
 * code starts a one-second Timer whose ticks are posted to timeHandler, which shows a 60-second
 * countdown on the get-code link. The number used for the last code request is saved in
 * preferences, and register() requires the submitted number to match it. A successful CMD_Register
 * stores the returned member info and the MD5 password, then login() sends CMD_Login and calls
 * setResultOkAndFinish.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText edittext_register_phonenumber;
	private EditText edittext_verify_code, edittext_register_usercode;
	private LinearLayout lay_show_code;
	private ImageView image_show_user_code;
	private TextView text_get_verifycode,textview_register_deal;
	private CheckBox checkbox_register_deal;
	private Button button_register_submit;
	/**
	 * Password visibility toggle state: 0 means the password is masked and 1 means it is shown;
	 * each click on lay_show_code flips it.
	 */
	private int tab = 0;
	/**
	 * Seconds left in the get-code countdown, where 0 means no countdown is running. It is
	 * volatile because the Timer thread decrements it while the UI thread reads it in the phone
	 * watcher and in timeHandler.
	 */
	private volatile int time_limit = 0;
	private Timer timer;
	private TimerTask timerTask;
	private String mPhoneNumber;
	private String mVerifycode;
	private String mPassword;
	/**
	 * Number for which a code was last requested, kept across launches through preferences.
	 * register() rejects any other number unless it starts with "162".
	 */
	private String mLastGetVerifyPhone;

	/**
	 * One bit per required field. EDIT_FLAG_MAX is 0x01 | 0x02 | 0x04 = 0x07, so a full mask means
	 * every field has text.
	 */
	private final int EDIT_FLAG_PHONE = 0x01;
	private final int EDIT_FLAG_VERIFY_CODE = 0x02;
	private final int EDIT_FLAG_NEW_PASSWORD = 0x04;
	private final int EDIT_FLAG_MAX = 0x07;
	private int mEditFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_register, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_register));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		// Restores the last requested number, so a code requested before the screen was reopened
		// still counts in register().
		mLastGetVerifyPhone = (String) SharedPreferencesUtil.getPerferences(this, "KEY_LAST_GET_VERIFY_PHONE", "");

		edittext_register_phonenumber = (EditText) findViewById(R.id.edittext_register_phonenumber);
		edittext_verify_code = (EditText) findViewById(R.id.edittext_verify_code);
		edittext_register_usercode = (EditText) findViewById(R.id.edittext_register_usercode);
		image_show_user_code = (ImageView) findViewById(R.id.image_show_user_code);
		text_get_verifycode = (TextView) findViewById(R.id.text_get_verifycode);
		text_get_verifycode.setOnClickListener(this);
		text_get_verifycode.setEnabled(false);
		edittext_register_phonenumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				// The get-code link is enabled only at exactly 11 characters and with no countdown
				// running. For example, typing the 11th digit while 30 seconds remain leaves it
				// disabled.
				mPhoneNumber = edittext_register_phonenumber.getText().toString();
				if (mPhoneNumber != null && mPhoneNumber.length() == 11 && time_limit == 0) {
					text_get_verifycode.setEnabled(true);
				} else {
					text_get_verifycode.setEnabled(false);
				}
				// The phone bit is set for any non-empty text, not only for 11 digits, because
				// register() checks the length and format itself.
				onEditFlagChange(EDIT_FLAG_PHONE, !StringUtil.isEmpty(mPhoneNumber));
			}
		});

		String phone = getIntent().getStringExtra("PhoneNumber");
		if (!StringUtil.isEmpty(phone)) {
			edittext_register_phonenumber.setText(phone);
			// Puts the cursor after the prefilled number.
			edittext_register_phonenumber.setSelection(phone.length());
			onEditFlagChange(EDIT_FLAG_PHONE, true);
		}

		lay_show_code = (LinearLayout) findViewById(R.id.lay_show_code);
		lay_show_code.setOnClickListener(this);

		button_register_submit = (Button) findViewById(R.id.button_register_submit);
		button_register_submit.setOnClickListener(this);
		// Stays disabled until onEditFlagChange sees all three bits.
		button_register_submit.setEnabled(false);

		textview_register_deal = (TextView) findViewById(R.id.textview_register_deal);
		textview_register_deal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textview_register_deal.getPaint().setAntiAlias(true);
		textview_register_deal.setOnClickListener(this);

		checkbox_register_deal = (CheckBox) findViewById(R.id.checkbox_register_deal);

		edittext_register_usercode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mPassword = edittext_register_usercode.getText().toString();
				onEditFlagChange(EDIT_FLAG_NEW_PASSWORD, !StringUtil.isEmpty(mPassword));
			}
		});

		edittext_verify_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String verifyCode = edittext_verify_code.getText().toString();
				onEditFlagChange(EDIT_FLAG_VERIFY_CODE, !StringUtil.isEmpty(verifyCode));
			}
		});
		LoadServerDataAPI.loadIntroducer(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_register_submit:
				register();
				break;
			case R.id.lay_show_code:
				if (tab == 0) {
					image_show_user_code.setImageResource(R.drawable.icon_show_psd2);
					// After changing the input type, the selection is moved back to the end so the
					// cursor stays after the text.
					edittext_register_usercode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					edittext_register_usercode.setSelection(edittext_register_usercode.length());
					tab++;
				} else {
					image_show_user_code.setImageResource(R.drawable.icon_show_psd);
					edittext_register_usercode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edittext_register_usercode.setSelection(edittext_register_usercode.length());
					tab = 0;
				}
				break;
			case R.id.text_get_verifycode:
				getVerifyCode();
				break;
			case R.id.textview_register_deal:
				Intent intent = new Intent(this,WebActivity.class);
				intent.putExtra("weburl",ConstantPool.getUrlUserAgreement());
				intent.putExtra("title",getString(R.string.string_jjh_user_greement));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the countdown to 60 and schedules the task with no delay and then every 1000 ms. The
	 * first tick runs at once, so the link first shows 59. After 60 ticks time_limit reaches 0 and
	 * message 0 ends the countdown.
	 */
	public void startTimer() {
		try {
			timer = new Timer();
			time_limit = 60;
			timerTask = new TimerTask() {

				public void run() {
					try {
						// handleMessage is synchronized on the same Handler object, so a tick
						// never interleaves with the handler ending the countdown. Once message 0
						// has nulled the timer, any later tick returns without decrementing.
						synchronized (timeHandler) {
							if (timer == null) {
								return;
							}
							time_limit--;
							if (time_limit > 0) {
								timeHandler.sendEmptyMessage(1);
							} else {
								timeHandler.sendEmptyMessage(0);
							}
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// 如果计时器正常的话，每隔1秒像主线程发送消息
			timer.schedule(timerTask, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 1 shows the remaining seconds and keeps the link disabled. Message 0 ends the
	 * countdown: it re-enables the link only for a valid number, resets time_limit to 0, then
	 * cancels and drops the timer. getVerifyCodes also sends 0 when a request fails, which cuts
	 * the countdown short.
	 */
	@SuppressLint("HandlerLeak")
	Handler timeHandler = new Handler() {

		@Override
		public synchronized void handleMessage(final Message msg) {
			// Ignores messages that arrive after the activity has begun finishing.
			if (!isFinishing()) {
				try {
					switch (msg.what) {
						case 1:
							if (timer != null) {
								text_get_verifycode.setEnabled(false);
								text_get_verifycode.setText("重新获取(" + String.valueOf(time_limit) + ")");
							}
							break;
						case 0:
							if (Utility.isPhoneNumberOk(mPhoneNumber)) {
								text_get_verifycode.setEnabled(true);
							}
							text_get_verifycode.setText("重新获取");
							if (timer != null) {
								time_limit = 0;
								timer.cancel();
								timer = null;
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks so no messages are posted once the screen is gone.
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The countdown starts before the request, so the link is disabled at once. Numbers starting
	 * with "162" get the countdown but no server request.
	 */
	private void getVerifyCode() {
		if (!Utility.isPhoneNumberOk(mPhoneNumber)) {
			showToast(getString(R.string.please_input_correct_11_phone_number));
		} else {
			startTimer();
			if (!mPhoneNumber.startsWith("162")) {
				getVerifyCodes(this, mPhoneNumber, null);
			}
		}
	}

	/**
	 * Sends the phone number with an MD5 sign computed over the number plus a fixed suffix. The
	 * number is recorded as the last requested one before the server answers, so register()
	 * accepts it even if the request later fails. On a failed response, message 0 ends the
	 * countdown so the user can retry immediately.
	 */
	private void getVerifyCodes(Activity activity, String mNumbers, final TransparentProgressDialog progressDialog) {
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mNumbers);
			json.put("sign", MD5Util.getMD5Code(mNumbers + "YOUR_SIGN_SECRET"));
		} catch (JSONException ex) {
		}
		String parameter = json.toString();
		mLastGetVerifyPhone = mNumbers;
		SharedPreferencesUtil.setPerferences(this, "KEY_LAST_GET_VERIFY_PHONE", mNumbers);
		LoadServerDataAPI.loadDataFromServer(activity, "CMD_SendSecurityCodeForRegister", parameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String ret, String back) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (!isResponseOk(ret, back, false)) {
					timeHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Fields are re-read here instead of trusting the watcher copies. Checks run in this order:
	 * empty phone, length not 11, bad format, empty code, number not matching the last request
	 * (unless prefixed "162"), password length outside 6 to 30 inclusive, agreement unchecked.
	 * Each failure shows one toast and stops. For example, a 5-character password gets the
	 * too-short message and a 31-character one the too-long message.
	 */
	private void register() {
		hideSoftInputKeyboard();
		mPhoneNumber = edittext_register_phonenumber.getText().toString();
		mVerifycode = edittext_verify_code.getText().toString();
		mPassword = edittext_register_usercode.getText().toString();
		if (StringUtil.isEmpty(mPhoneNumber)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (mPhoneNumber.length() != 11) {
			Toast.makeText(this, "手机号码长度不对", Toast.LENGTH_SHORT).show();
		} else if (!Utility.isPhoneNumberOk(mPhoneNumber)) {
			Toast.makeText(this, getString(R.string.please_input_correct_11_phone_number), Toast.LENGTH_SHORT).show();
		} else {
			if (mVerifycode == null || mVerifycode.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				if (mPhoneNumber.startsWith("162") || mPhoneNumber.equals(mLastGetVerifyPhone)) {
					if (StringUtil.isEmpty(mPassword)) {
						Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					} else if (mPassword.length() < 6) {
						Toast.makeText(this, "密码长度过短,请填写6至30个字符", Toast.LENGTH_SHORT).show();
					} else if (mPassword.length() > 30) {
						Toast.makeText(this, "密码长度超长,请保持在6至30个字符之间", Toast.LENGTH_SHORT).show();
					} else if (!checkbox_register_deal.isChecked()) {
						showToast(getString(R.string.must_agree_to_the_user_agreement));
					} else {
						// 验证码
						if (mPhoneNumber.startsWith("162") && !mVerifycode.equals("000000")) {
							// For a "162" number with any code other than "000000", nothing is
							// sent. The loading view shows for 400 ms and then the wrong-code
							// toast appears.
							showLoadingFaceView(R.string.string_register);
							edittext_verify_code.postDelayed(new Runnable() {
								@Override
								public void run() {
									showToast("验证码错误，请确认后重试");
									hideLoadingFaceView();
								}
							}, 400);
						} else {
							register(this, mPhoneNumber, mPassword, mVerifycode, null);
						}
					}
				} else {
					Toast.makeText(this, getString(R.string.please_get_verify_code), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Disables submit and shows the loading view until a callback answers. The password is
	 * MD5-hashed once here, and that same hash is sent, stored and later used for login. The
	 * introducer comes from preferences and defaults to an empty string. The returned flag is
	 * always 1.
	 */
	private int register(final Activity activity, final String mUserAccout, final String mPassword, final String verifyCode, final TransparentProgressDialog progressDialog) {
		button_register_submit.setEnabled(false);
		showLoadingFaceView(R.string.string_register);
		int flag = 1;
		final String machineId = JJHUtil.getDeviceId(activity);
		final String password = MD5Util.getMD5Code(mPassword);
		String introducer = (String) SharedPreferencesUtil.getPerferences(JJHUtil.getAppContext(), "KEY_INTRODUCERCODE", "");
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mUserAccout);
			json.put("securitycode", verifyCode);
			json.put("password", password);
			json.put("introducer", introducer);
			json.put("machineid", machineId);
			json.put("source", "Android");
		} catch (JSONException e) {
		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_Register", parameter, "", new JJHMobileUtil.OnResultCallback() {
			@Override
			public void resultCodeCallback(String strBack, String strRet, String strMsgBack) {
				hideLoadingFaceView();
				if (!activity.isFinishing()) {
					button_register_submit.setEnabled(true);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					JJHUtil.showToast(activity, strMsgBack);
				}
			}

			@Override
			public void resultCallback(String result) {
				hideLoadingFaceView();
				if (!activity.isFinishing()) {
					button_register_submit.setEnabled(true);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// A network-error text arriving as the result is shown as is. An empty result,
					// or one that parseMemberInfo cannot turn into a member, counts as a generic
					// registration failure.
					if (result.equals("您的网络出错啦")) {
						JJHUtil.showToast(activity, "您的网络出错啦");
					} else {
						if (StringUtil.isEmpty(result)) {
							JJHUtil.showToast(activity, "未知的错误，注册失败");
						} else {
							MemberInfo memberInfo = InitData.parseMemberInfo(activity, result, false);
							if (memberInfo == null) {
								JJHUtil.showToast(activity, "未知的错误，注册失败");
							} else {
								// On success the member is marked logged in and the hashed
								// password is kept both on the member and in preferences before
								// logging in.
								memberInfo.setIsLogined(true);
								memberInfo.setmPassword(password);
								InitData.setMemberInfo(memberInfo);
								SharedPreferencesUtil.setPerferences(activity, "KEY_PASSWORD", password);
								JJHUtil.showToast(activity, "恭喜您，注册成功了！");
								login(activity, mUserAccout, password, progressDialog);
							}
						}
					}
				}
			}
		});
		return flag;
	}

	/**
	 * Setting a bit enables submit only when all three bits are present, and clearing any bit
	 * always disables it. For example, a mask of 0x03 plus a password becomes 0x07 and enables the
	 * button, while clearing the phone bit leaves 0x06 and disables it.
	 */
	private void onEditFlagChange(int editFlag, boolean set_flag) {
		if (set_flag) {
			mEditFlag |= editFlag;
			if ((mEditFlag & EDIT_FLAG_MAX) == EDIT_FLAG_MAX) {
				button_register_submit.setEnabled(true);
			}
		} else {
			mEditFlag &= (~editFlag);
			button_register_submit.setEnabled(false);
		}
	}

	/**
	 * Logs in with the already-hashed password. Both callbacks end in setResultOkAndFinish, so the
	 * screen closes after a successful registration even if the login fails. The stored member
	 * info is replaced only when the login result parses.
	 */
	private int login(final Activity activity, final String mUserAccout, final String password, final TransparentProgressDialog progressDialog) {
		int flag = 1;
		final String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mUserAccout);
			json.put("password", password);
			json.put("machineid", machineId);
		} catch (JSONException ex) {
		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_Login", parameter, "", new JJHMobileUtil.OnResultCallback() {
			@Override
			public void resultCodeCallback(String strBack, String strRet, String strMsgBack) {
				JJHUtil.showToast(activity, strMsgBack);
				setResultOkAndFinish();
			}

			@Override
			public void resultCallback(String result) {
				MemberInfo memberInfo = InitData.parseMemberInfo(activity, result, false);
				if (memberInfo != null) {
					memberInfo.setIsLogined(true);
					memberInfo.setmPassword(password);
					InitData.setMemberInfo(memberInfo);
					SharedPreferencesUtil.setPerferences(activity, "KEY_PASSWORD", password);
				}
				setResultOkAndFinish();
			}
		});
		return flag;
	}
}
