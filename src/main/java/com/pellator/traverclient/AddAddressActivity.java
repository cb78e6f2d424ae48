/*
 * Shows a three-field form for adding a delivery address, or for editing one when the intent
 * carries modify="1", in which case the fields are prefilled and the address code is sent along.
 * saveAddress checks the name, then the phone, then the address, and stops with a toast at the
 * first failure. It then builds a JSON request and sends it to the "CART_SaveMemberDeliverAddress"
 * route. The save button stays disabled until the callback runs. The callback finishes with
 * RESULT_OK only when the reply's info field says success.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改收货地址。
 * 修改时由 ShippingAddressActivity 传入 receiveName、receivePhone、address、addressCode 和 modify="1"。
 * 保存成功后以 RESULT_OK 返回，调用方重新加载地址列表。
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = "AddAddressActivity";

    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditAddress;
    private boolean mIsModify;
    private String mAddressCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_address, false);
        initialize();
    }

    @Override
    public void initialize() {
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);

        mEditName = (EditText) findViewById(R.id.edit_receive_name);
        mEditPhone = (EditText) findViewById(R.id.edit_receive_phone);
        mEditAddress = (EditText) findViewById(R.id.edit_receive_address);
        findViewById(R.id.btn_save_address).setOnClickListener(this);

        Intent intent = getIntent();
        // Only the exact string "1" switches to modify mode; a missing extra gives null and add
        // mode.
        mIsModify = "1".equals(intent.getStringExtra("modify"));
        if (mIsModify) {
            setTitle("修改收货地址");
            mAddressCode = intent.getStringExtra("addressCode");
            setText(mEditName, intent.getStringExtra("receiveName"));
            setText(mEditPhone, intent.getStringExtra("receivePhone"));
            setText(mEditAddress, intent.getStringExtra("address"));
        } else {
            setTitle("新增收货地址");
        }
    }

    /**
     * Missing extras are skipped, so the field keeps whatever it already shows.
     */
    private void setText(EditText editText, String text) {
        if (text != null) {
            editText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_address) {
            hideSoftInputKeyboard();
            saveAddress();
        }
    }

    private void saveAddress() {
        // Trimming makes whitespace-only input an empty string, so it fails the emptiness checks
        // below.
        String name = mEditName.getText().toString().trim();
        String phone = mEditPhone.getText().toString().trim();
        String address = mEditAddress.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            showToast("请输入收货人姓名");
            return;
        }
        // Utility.isPhoneNumberOk alone decides whether the phone is acceptable; the name must
        // pass first.
        if (!Utility.isPhoneNumberOk(phone)) {
            showToast(getString(R.string.please_input_correct_11_phone_number));
            return;
        }
        if (StringUtil.isEmpty(address)) {
            showToast("请输入详细地址");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("memberCode", InitData.getMemberCode(getApplicationContext()));
            json.put("receivename", name);
            json.put("phone", phone);
            json.put("address", address);
            // 修改时带上原地址的编号
            if (mIsModify && !StringUtil.isEmpty(mAddressCode)) {
                json.put("addressCode", mAddressCode);
            }
        } catch (JSONException e) {
            // If a put fails, the error is only logged, and the partly built object is still sent
            // below.
            Log.e(tag, "e.getMessage()" + e.getMessage());
        }

        showLoadingFaceView("保存中");
        // Disabled so the user cannot send a second save while this one is in flight; the callback
        // enables it again.
        findViewById(R.id.btn_save_address).setEnabled(false);
        LoadServerDataAPI.loadCartFromServer(this, "CART_SaveMemberDeliverAddress", json.toString(),
                new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorMessage, String resultMessage) {
                        Log.e(tag, "resultMessage>>" + resultMessage + "<<errorMessage>>" + errorMessage);
                        // The activity may have been closed before the reply arrives, so the views
                        // are not touched then.
                        if (isFinishing()) {
                            return;
                        }
                        // Enabled again before the result is checked, so the user can retry after
                        // any failure.
                        findViewById(R.id.btn_save_address).setEnabled(true);
                        // BaseActivity.isResponseOk decides whether the reply is usable; when it
                        // is not, nothing more happens here.
                        if (!isResponseOk(errorMessage, resultMessage)) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(resultMessage);
                            String info = obj.optString("info");
                            // Success is judged only by the info text. For example, {"info":"成功"}
                            // gives a toast, RESULT_OK and finish; any other non-empty info is
                            // shown as the toast; a missing info shows the generic retry message.
                            if ("成功".equals(info)) {
                                showToast("保存成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast(StringUtil.isEmpty(info) ? "保存失败，请重试" : info);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the data_error string and
                            // leaves the form open.
                            showToast(getString(R.string.data_error));
                        }
                    }
                });
    }
}
