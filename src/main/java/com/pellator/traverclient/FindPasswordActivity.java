/*
 * Runs the password-reset screen: the user enters a phone number, requests an SMS verification
 * code, types that code and a new password, then submits. Text watchers keep a three-bit mask of
 * filled fields, which gates the submit button, and they also gate the get-code link on an
 * 11-character number and an idle countdown. Requesting a code starts a 60-second Timer whose
 * ticks go through timeHandler to relabel the link on the UI thread. Submitting validates the
 * fields and sends an MD5-hashed password in a reset request. When the reset succeeds, the screen
 * logs in with the same hash and finishes with an OK result.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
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

/**
 * Shared state flows between watchers, the countdown thread and the server callbacks through the
 * fields below; mPhoneNumber is rewritten by the phone watcher and by findPassword, and login
 * reads it later.
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout layout_show_code;
	private EditText edittext_user_phonenumber;
	private EditText edittext_new_password;
	private EditText edittext_verifycode;
	private ImageView image_show_user_password;
	/**
	 * Password-visibility toggle state: 0 means the new password is masked, 1 means it is shown.
	 */
	private int tab = 0;
	private Button button_find_password;
	/**
	 * Countdown seconds left; volatile because the Timer thread decrements it while the UI thread
	 * reads it in the phone watcher and in timeHandler.
	 */
	private volatile int time_limit = 0;
	private TextView text_get_verifycode;
	private String mPhoneNumber;
	/**
	 * Phone number that a code was last requested for, kept in preferences so a reopened screen
	 * still accepts a code sent earlier to that number.
	 */
	private String mLastGetVerifyPhone;
	private String mVerifyCode;
	private String mNewPassword;
	private final int EDIT_FLAG_PHONE = 0x0001;
	private final int EDIT_FLAG_VERIFY_CODE = 0x0002;
	private final int EDIT_FLAG_NEW_PASSWORD = 0x0004;
	/**
	 * Bits 0x1, 0x2 and 0x4 give 0x7; the submit button is enabled only when mEditFlag has all
	 * three bits.
	 */
	private final int EDIT_FLAG_MAX = EDIT_FLAG_PHONE | EDIT_FLAG_VERIFY_CODE
			| EDIT_FLAG_NEW_PASSWORD;
	private int mEditFlag = 0x0000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.find_pssdword_activity, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_find_passwords));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		// Restores the last requested number so findPassword can require that the entered number
		// matches it.
		mLastGetVerifyPhone = (String) SharedPreferencesUtil.getPerferences(
				this, "KEY_LAST_GET_VERIFY_PHONE", "");
		edittext_user_phonenumber = (EditText) findViewById(R.id.edittext_user_phonenumber);
		edittext_verifycode = (EditText) findViewById(R.id.edittext_verifycode);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);
		layout_show_code = (LinearLayout) findViewById(R.id.layout_show_code);
		layout_show_code.setOnClickListener(this);
		image_show_user_password = (ImageView) findViewById(R.id.image_show_user_password);
		text_get_verifycode = (TextView) findViewById(R.id.text_get_verifycode);
		text_get_verifycode.setOnClickListener(this);
		text_get_verifycode.setEnabled(false);
		edittext_user_phonenumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@SuppressLint("ResourceAsColor")
			public void afterTextChanged(Editable s) {
				mPhoneNumber = edittext_user_phonenumber.getText().toString();
				// The get-code link is usable only for exactly 11 characters while no countdown is
				// running (time_limit <= 0).
				if (mPhoneNumber != null && mPhoneNumber.length() == 11
						&& time_limit <= 0) {
					text_get_verifycode.setEnabled(true);
				} else {
					text_get_verifycode.setEnabled(false);
				}
				onEditFlagChange(EDIT_FLAG_PHONE, !StringUtil.isEmpty(mPhoneNumber));
			}
		});
		// setText fires the phone watcher before button_find_password is assigned; this works only
		// because the phone bit alone never equals EDIT_FLAG_MAX, so onEditFlagChange does not
		// touch the button here.
		String phone = this.getIntent().getStringExtra("PhoneNumber");
		if (!StringUtil.isEmpty(phone)) {
			edittext_user_phonenumber.setText(phone);
			edittext_user_phonenumber.setSelection(phone.length());
			onEditFlagChange(EDIT_FLAG_PHONE, true);
		}
		
		button_find_password = (Button) findViewById(R.id.button_find_password);
		button_find_password.setOnClickListener(this);
		// Starts disabled; onEditFlagChange enables it once all three fields are non-empty.
		button_find_password.setEnabled(false);
		edittext_new_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				mNewPassword = edittext_new_password.getText().toString();
				onEditFlagChange(EDIT_FLAG_NEW_PASSWORD,
						!StringUtil.isEmpty(mNewPassword));
			}
		});
		edittext_verifycode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// The code is read fresh here rather than cached; findPassword re-reads every
				// field anyway.
				String verifyCode = edittext_verifycode.getText().toString();
				onEditFlagChange(EDIT_FLAG_VERIFY_CODE,
						!StringUtil.isEmpty(verifyCode));
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_show_code:
			// Switches the input type between visible and masked password, and the icon with it;
			// setSelection moves the cursor back to the end because changing the input type can
			// reset it.
			if (tab == 0) {
				image_show_user_password.setImageResource(
						R.drawable.icon_show_psd2);
				edittext_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				edittext_new_password
						.setSelection(edittext_new_password.length());
				tab++;
			} else {
				image_show_user_password
						.setImageResource(R.drawable.icon_show_psd);
				edittext_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				edittext_new_password
						.setSelection(edittext_new_password.length());
				tab = 0;
			}
			break;
		case R.id.text_get_verifycode:
			getVerifyCodes();
			break;
		case R.id.button_find_password:
			findPassword();
			break;
		default:
			break;
		}
	}

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * The task runs at once and then every second, so the first tick drops 60 to 59 and sends 1.
	 * The link counts 59 down to 1, and the 60th tick reaches 0 and sends 0, which stops the
	 * timer.
	 */
	public void startTimer() {
		try {
			timer = new Timer();
			time_limit = 60;
			timerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						time_limit--;
						if (time_limit > 0) {
							timeHandler.sendEmptyMessage(1);
						} else {
							timeHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer.schedule(timerTask, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during construction on the main thread, so Timer-thread messages are handled on the
	 * UI thread. what 0 ends the countdown and what 1 shows the remaining seconds.
	 */
	@SuppressLint("HandlerLeak")
	Handler timeHandler = new Handler() {
		public synchronized void handleMessage(Message msg) {
			if (!isFinishing()) {
				try {
					switch (msg.what) {
					case 0:
						// 重置倒计时
						if (Utility.isPhoneNumberOk(
								mPhoneNumber)) {
							text_get_verifycode.setEnabled(true);
						}
						text_get_verifycode.setText("重新获取");
						if (timer != null) {
							time_limit = 0;
							timer.cancel();
							timer = null;
						}
						break;
					case 1:
						// 动态获取时间
						if (timer != null) {
							text_get_verifycode.setEnabled(false);
							text_get_verifycode.setText("重新获取("
									+ String.valueOf(time_limit) + ")");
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
		try {
			// Stops further ticks once the screen is gone; timeHandler also skips work while
			// finishing.
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getVerifyCodes() {
		if (!Utility.isPhoneNumberOk(
				mPhoneNumber)) {
			showToast(getString(R.string.please_input_correct_11_phone_number));
			return;
		}
		// The countdown starts before the request; if the server reports failure, the callback
		// sends 0 to re-enable the link immediately.
		startTimer();
		// here to get verify code from server
		getVerifyCodes(FindPasswordActivity.this, mPhoneNumber, null);
	}

	private void getVerifyCodes(final Activity activity,
			final String mNumbers, final TransparentProgressDialog progressDialog) {
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mNumbers);
			// The request is signed with the MD5 of the number followed by a fixed suffix.
			json.put("sign",
					MD5Util.getMD5Code(mNumbers + "SIGN_SALT_PLACEHOLDER"));
		} catch (JSONException e1) {
		}
		String parameter = json.toString();
		// Recorded before the server answers, so a failed send still marks this number as the last
		// requested one.
		mLastGetVerifyPhone = mNumbers;
		SharedPreferencesUtil.setPerferences(this,
				"KEY_LAST_GET_VERIFY_PHONE", mNumbers);
		LoadServerDataAPI.loadDataFromServer(activity,
				"CMD_SendSecurityCodeForResetPassword", parameter,
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Judged silently (last argument false); only a failure affects the
						// countdown, and success keeps it running.
						boolean resultOk = isResponseOk(errorMessage,
								resultMessage, false);
						if (!resultOk) {
							timeHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	private void findPassword() {
		hideSoftInputKeyboard();
		// Re-reads all three fields and checks them in order: phone present, 11 long, valid
		// format, code present, code requested for this same number, password present. The first
		// failure shows a toast and stops.
		mPhoneNumber = edittext_user_phonenumber.getText().toString();
		mVerifyCode = edittext_verifycode.getText().toString();
		mNewPassword = edittext_new_password.getText().toString();
		if (StringUtil.isEmpty(mPhoneNumber)) {
			Toast.makeText(FindPasswordActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (mPhoneNumber.length() != 11) {
			Toast.makeText(FindPasswordActivity.this, "手机号码长度不对",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utility.isPhoneNumberOk(
				mPhoneNumber)) {
			Toast.makeText(
					FindPasswordActivity.this,
					getString(R.string.please_input_correct_11_phone_number),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtil.isEmpty(mVerifyCode)) {
			Toast.makeText(FindPasswordActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mPhoneNumber.equals(mLastGetVerifyPhone)) {
			Toast.makeText(FindPasswordActivity.this,
					getString(R.string.please_get_verify_code),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtil.isEmpty(mNewPassword)) {
			Toast.makeText(FindPasswordActivity.this, "请输入新密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the MD5 of the new password is sent.
		find(FindPasswordActivity.this, mPhoneNumber, mVerifyCode,
				MD5Util.getMD5Code(mNewPassword), null);
	}

	private int find(final Activity activity, final String userNumber,
			final String mVerifyCodes, final String mNewPasswords, final TransparentProgressDialog progressDialog) {
		// Disabled until a callback arrives, which blocks double submission; both callbacks
		// re-enable it if the activity is alive.
		button_find_password.setEnabled(false);
		showLoadingFaceView(R.string.string_find_passwords);
		int result = 1;
		String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", userNumber);
			json.put("securitycode", mVerifyCodes);
			json.put("newpassword", mNewPasswords);
			json.put("machineid", machineId);
		} catch (JSONException e1) {
		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_ResetPassword",
				parameter, "", new JJHMobileUtil.OnResultCallback() {

					@Override
					public void resultCodeCallback(String resultCode,
							String resultType, String resultMessage) {
						hideLoadingFaceView();
						if (!activity.isFinishing()) {
							button_find_password.setEnabled(true);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							JJHUtil.showToast(activity, resultMessage);
						}
					}

					@Override
					public void resultCallback(String result) {
						hideLoadingFaceView();
						if (!activity.isFinishing()) {
							button_find_password.setEnabled(true);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if (result.equals("您的网络出错啦")) {
								JJHUtil.showToast(activity,
										"您的网络出错啦");
							} else {
								if (StringUtil.isEmpty(result)) {
									JJHUtil.showToast(activity,
											"未知的错误，重置密码失败");
								} else {
									String statuCode = InitData
											.getBackStatuCode(activity, result);
									// A status of "1" or empty means failure. "0" shows a success
									// toast and logs in. Any other non-empty status also logs in,
									// without the toast.
									if (statuCode.equals("1")
											|| statuCode.equals("")) {
										JJHUtil.showToast(activity,
												"未知的错误，重置密码失败");
									} else {
										if (statuCode.equals("0")) {
											JJHUtil.showToast(activity, "重置密码成功！");
										}
										// Logs in with mPhoneNumber, the field set by
										// findPassword, and with the already hashed password, so
										// login receives the same MD5 value that was sent as
										// newpassword.
										login(FindPasswordActivity.this,
												mPhoneNumber, mNewPasswords,
												progressDialog);
									}
								}
							}
						}
					}
				});
		return result;
	}

	/**
	 * Setting a bit enables the button only when the mask becomes 0x7. For example, phone and
	 * password filled gives 0x5, and filling the code gives 0x7. Clearing any bit always disables
	 * it.
	 */
	private void onEditFlagChange(int flag, boolean set) {
		if (set) {
			mEditFlag |= flag;
			if ((mEditFlag & EDIT_FLAG_MAX) == EDIT_FLAG_MAX) {
				button_find_password.setEnabled(true);
			}
		} else {
			mEditFlag &= ~flag;
			button_find_password.setEnabled(false);
		}
	}
	
	/**
	 * Receives the hashed password from find and sends it unchanged as the login password.
	 */
	private int login(final Activity activity, final String mUserAccout,
			final String password, final TransparentProgressDialog progressDialog) {
		showLoadingFaceView(R.string.string_login);
		int result = 1;
		String machineId = JJHUtil.getDeviceId(activity);
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", mUserAccout);
			json.put("password", password);
			json.put("machineid", machineId);
		} catch (JSONException e1) {
		}
		String parameter = json.toString();
		JJHMobileUtil.ServiceInvoke(activity, "CMD_Login", parameter, "",
				new JJHMobileUtil.OnResultCallback() {

					@Override
					public void resultCodeCallback(String resultCode,
							String resultType, String resultMessage) {
						hideLoadingFaceView();
						if (!activity.isFinishing()) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							JJHUtil.showToast(activity, resultMessage);
						}
					}

					@Override
					public void resultCallback(String result) {
						hideLoadingFaceView();
						if (!activity.isFinishing()) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if (result.equals("您的网络出错啦")) {
								JJHUtil.showToast(activity,
										"您的网络出错啦");
							} else {
								if (StringUtil.isEmpty(result)) {
									JJHUtil.showToast(activity, "未知的错误，登录失败");
								} else {
									MemberInfo memberInfo = InitData
											.parseMemberInfo(activity, result,
													false);
									// A null parse result is treated as a failed login even though
									// the server answered.
									if (memberInfo == null) {
										JJHUtil.showToast(activity, "未知的错误，登录失败");
									} else {
										// On success, the parsed member becomes the current
										// member, the hash is saved under KEY_PASSWORD, and the
										// screen closes with an OK result.
										memberInfo.setIsLogined(true);
										memberInfo.setmPassword(password);
										InitData.setMemberInfo(memberInfo);
										SharedPreferencesUtil
												.setPerferences(
														activity,
														"KEY_PASSWORD",
														password);
										JJHUtil.showToast(activity, "登录成功");
										setResultOkAndFinish();
									}
								}
							}
						}
					}
				});
		return result;
	}

}
