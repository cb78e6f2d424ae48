/*
 * Lets a logged-in member set a payment password by typing it twice, with a toggle beside each
 * field to show or hide its text. initialize wires both toggle layouts and the submit button to
 * onClick, which either flips one field's visibility or calls submit. submit checks login and both
 * entries, then sends the MD5Util value of the password with the member code under
 * CMD_SetVehicleAccountPayPassword. Only a reply whose error is 0 stores that same value in shared
 * preferences and closes the screen.
 */
package com.pellator.traverclient;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.MD5Util;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText password_orginal_new_pswd_1;
	private EditText password_orginal_new_pswd_2;
	private ImageView image_show_user_password1;
	private ImageView image_show_user_password2;
	private Button password_button_submit;

	private LinearLayout layout_show_code1;
	private LinearLayout layout_show_code2;

	private Context context;

	/**
	 * Per-field toggle state: 0 means the text is hidden and any other value means shown; onClick
	 * raises it to 1 when showing and resets it to 0 when hiding.
	 */
	private int passwordShown1 = 0;
	private int passwordShown2 = 0;

	private final int EDIT_FLAG_ORIGINAL_PASSWORD = 1;
	private final int EDIT_FLAG_NEW_PASSWORD_1 = 2;
	private final int EDIT_FLAG_NEW_PASSWORD_2 = 4;
	private final int EDIT_FLAG_MAX = 7;
	private int mEditFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_set_play_password, false);
		initialize();
	}

	@Override
	public void initialize() {
		// Kept so the server callback in submit can reach this activity; the callback casts it to
		// BaseActivity, which holds because it is always set to this activity here.
		context = this;
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		setTitle(getString(R.string.sppa_title));

		password_orginal_new_pswd_1 = (EditText) findViewById(R.id.password_orginal_new_pswd_1);
		password_orginal_new_pswd_2 = (EditText) findViewById(R.id.password_orginal_new_pswd_2);

		layout_show_code1 = (LinearLayout) findViewById(R.id.layout_show_code1);
		layout_show_code2 = (LinearLayout) findViewById(R.id.layout_show_code2);
		layout_show_code1.setOnClickListener(this);
		layout_show_code2.setOnClickListener(this);

		image_show_user_password1 = (ImageView) findViewById(R.id.image_show_user_password1);
		image_show_user_password2 = (ImageView) findViewById(R.id.image_show_user_password2);
		password_button_submit = (Button) findViewById(R.id.password_button_submit);
		password_button_submit.setOnClickListener(this);
	}

	private void submit() {
		hideSoftInputKeyboard();

		String strnew1 = password_orginal_new_pswd_1.getText().toString();
		String strnew2 = password_orginal_new_pswd_2.getText().toString();

		MemberInfo info = InitData.getMemberInfo(getApplicationContext());
		// Login is checked before the entries, so a member who is not logged in sees only the
		// login message whatever was typed.
		if (info != null && info.isLogined()) {
			// Checks run in this order and stop at the first failure: empty, shorter than 6,
			// longer than 30, confirmation empty, mismatch. For example "abc" stops at the length
			// check, while lengths 6 to 30 inclusive pass. Only the first entry's length is
			// checked, because a second entry of a different length then fails the equality test.
			if (StringUtil.isEmpty(strnew1)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (strnew1.length() < 6) {
				Toast.makeText(this, "密码长度过短,请填写6至30个字符",
						Toast.LENGTH_SHORT).show();
			} else if (strnew1.length() > 30) {
				Toast.makeText(this, "密码长度超长,请保持在6至30个字符之间",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(strnew2)) {
				Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			} else if (!strnew1.equals(strnew2)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				String routeName = "CMD_SetVehicleAccountPayPassword";
				JSONObject jsonObject = new JSONObject();
				String memberCode = InitData.getMemberCode(context);
				// Final so the callback can save exactly the value that was sent.
				final String payPassword = MD5Util.getMD5Code(strnew1);
				try {
					jsonObject.put("memberCode", memberCode);
					jsonObject.put("payPassword", payPassword);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String param = jsonObject.toString();

				showLoadingFaceView("设置密码");
				LoadServerDataAPI.loadDataFromServer(context, routeName, param,
						new DataLoadedCallback() {
							@Override
							public void dataLoadedCallback(String errorMessage,
									String resultMessage) {
								hideLoadingFaceView();
								if (((BaseActivity) context).isResponseOk(
										errorMessage, resultMessage, true)) {
									try {
										JSONObject jo = new JSONObject(
												resultMessage);
										// A reply without an error field defaults to 1 and counts
										// as a failure; only an explicit 0 is success.
										int error = jo.optInt("error", 1);
										if (error == 0) {
											JJHUtil.showToast(context,
													"设置支付密码成功");
											// The stored preference is the hashed value, not the
											// typed text, and it is written only after the server
											// accepts it.
											SharedPreferencesUtil
													.setPerferences(context,
															"KEY_PAY_PASSWORD",
															payPassword);
											finish();
										} else {
											JJHUtil.showToast(context,
													"设置支付密码失败");
										}
									} catch (JSONException e) {
										// A reply that is not valid JSON is only logged; the
										// loading view is already hidden and the screen stays
										// open.
										Log.e("PECCANCY_PROCESS_METHOD",
												e.getMessage());
									}
								}
							}
						});
			}
		} else {
			Toast.makeText(this, "您还没有登录或其它错误，不能完成操作", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_show_code1:
			if (passwordShown1 == 0) {
				// 显示密码
				image_show_user_password1
						.setImageResource(R.drawable.icon_show_psd2);
				// Switches to the input type used while the text is shown; the hide branch
				// restores the other raw value.
				password_orginal_new_pswd_1.setInputType(0x90);
				// Moves the cursor to the end of the text after the type change, so further typing
				// appends.
				password_orginal_new_pswd_1
						.setSelection(password_orginal_new_pswd_1.length());
				passwordShown1++;
			} else {
				// 隐藏密码
				image_show_user_password1
						.setImageResource(R.drawable.icon_show_psd);
				password_orginal_new_pswd_1.setInputType(0x81);
				password_orginal_new_pswd_1
						.setSelection(password_orginal_new_pswd_1.length());
				passwordShown1 = 0;
			}
			break;
		case R.id.layout_show_code2:
			if (passwordShown2 == 0) {
				// 显示密码
				image_show_user_password2
						.setImageResource(R.drawable.icon_show_psd2);
				// Same show and hide logic as the first field, with its own toggle counter and
				// icon.
				password_orginal_new_pswd_2.setInputType(0x90);
				password_orginal_new_pswd_2
						.setSelection(password_orginal_new_pswd_2.length());
				passwordShown2++;
			} else {
				// 隐藏密码
				image_show_user_password2
						.setImageResource(R.drawable.icon_show_psd);
				password_orginal_new_pswd_2.setInputType(0x81);
				password_orginal_new_pswd_2
						.setSelection(password_orginal_new_pswd_2.length());
				passwordShown2 = 0;
			}
			break;

		case R.id.password_button_submit:
			submit();
			break;
		}
	}
}
