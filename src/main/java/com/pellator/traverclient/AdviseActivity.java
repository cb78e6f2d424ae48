/*
 * Collects a required feedback text and an optional phone number, prefilling the phone when a
 * logged-in member has one, and keeps a live character counter under the text. The title-bar send
 * button triggers onClick, which trims and checks the content and then calls submitCommnet.
 * submitCommnet sends the member code, other name, content and phone to the BL_UserAdvise route,
 * using empty strings for the member fields when nobody is logged in. The callback closes the
 * screen only when ret is "OK"; otherwise it shows the server's message, or a load-failure message
 * after starting a network check.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.text.Editable;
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
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈（“更多”界面进入）。内容必填，联系电话选填，点击标题栏的发送按钮提交。
 */
public class AdviseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 提交意见反馈的路由
     */
    private static final String ROUTE_ADVISE = "BL_UserAdvise";
    /**
     * Used only as the denominator of the counter text; for example, 37 typed characters show
     * "37/200".
     */
    private static final int MAX_LENGTH = 200;

    private EditText advise_edit_content;
    private EditText advise_edit_phone;
    private TextView advise_txt_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_advise, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle("意见反馈");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        showSendButton(true, "提交");
        // The send button belongs to BaseActivity; clicks reach onClick, which recognises it by
        // its id.
        base_button_send.setOnClickListener(this);

        advise_edit_content = (EditText) findViewById(R.id.edit_advise_content);
        advise_edit_phone = (EditText) findViewById(R.id.edit_advise_phone);
        advise_txt_count = (TextView) findViewById(R.id.txt_advise_count);
        advise_edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw, untrimmed text, so spaces and line breaks are included in the
                // count.
                advise_txt_count.setText(s.length() + "/" + MAX_LENGTH);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 有登录信息时预填手机号
        MemberInfo info = InitData.getMemberInfo(getApplicationContext());
        // Prefills only when the member is logged in and has a non-empty phone; otherwise the
        // field stays blank.
        if (info != null && info.isLogined() && !StringUtil.isEmpty(info.getPhone())) {
            advise_edit_phone.setText(info.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_button_send) {
            // Trimmed, so content made only of whitespace is rejected by the check below.
            String content = advise_edit_content.getText().toString().trim();
            String phone = advise_edit_phone.getText().toString().trim();
            if (StringUtil.isEmpty(content)) {
                JJHUtil.showToast(this, "请填写您的意见或建议");
                return;
            }
            hideSoftInputKeyboard();
            submitCommnet(content, phone);
        }
    }

    private void submitCommnet(String content, String phone) {
        // Empty strings rather than omitted keys, so an anonymous submission still carries
        // membercode and othername.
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
            json.put("content", content);
            json.put("phone", phone);
        } catch (JSONException e) {
        }

        // 提交期间禁止重复点击
        base_button_send.setEnabled(false);
        // The button is disabled first, so a second tap during the request does nothing.
        showLoadingFaceView("提交中");
        LoadServerDataAPI.loadDataFromServer(this, ROUTE_ADVISE, json.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String strErrorCode, String strResultJSONString) {
                // Skips all UI work if the screen is already closing when the reply arrives.
                if (isFinishing()) {
                    return;
                }
                // The loading view is hidden and the button enabled again on every path past the
                // closing check.
                hideLoadingFaceView();
                base_button_send.setEnabled(true);
                // The success path needs both an empty error code and a non-empty body.
                if (StringUtil.isEmpty(strErrorCode) && !StringUtil.isEmpty(strResultJSONString)) {
                    try {
                        JSONObject jsonResult = new JSONObject(strResultJSONString);
                        // The check is exact and case-sensitive. For example, {"ret":"OK"} thanks
                        // the user and closes, while {"ret":"FAIL","info":"内容过短"} shows that info
                        // as a toast.
                        if ("OK".equals(jsonResult.optString("ret"))) {
                            JJHUtil.hideKeyBoard(getApplicationContext(), advise_edit_content);
                            JJHUtil.showToast(getApplicationContext(), "感谢您留下宝贵意见   (^o^)");
                            finish();
                        } else {
                            String msg = jsonResult.optString("info");
                            JJHUtil.showToast(getApplicationContext(),
                                    StringUtil.isEmpty(msg) ? "提交失败，请重试" : msg);
                        }
                    } catch (JSONException ex) {
                        // A body that cannot be parsed is only logged; the user sees no message,
                        // and the form stays open.
                        Log.d("maplink", "AdviseActivity submitCommnet:" + ex.getMessage());
                    }
                } else {
                    // Started on every error path, whether or not a body came back.
                    NetWorkUtil.beginCheckNetwork();
                    // An error with an empty body shows the generic failure string; otherwise the
                    // body text itself is shown as the message.
                    if (StringUtil.isEmpty(strResultJSONString)) {
                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), strResultJSONString);
                    }
                }
            }
        });
    }
}
