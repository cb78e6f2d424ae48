/*
 * Lets the user edit a bank account record passed in the launching intent: it fills six fields
 * from the record and sends the changes to the server. initialize reads the record and maps its
 * values to indexes in resource string arrays. It then requests the province/city list that the
 * area dialog later shows. The radio dialogs and the area dialog update shared index and
 * province/city fields. submit checks those fields and posts them; on success it writes them back
 * into the same record and returns it as the result. If the record is missing, the activity
 * finishes at once.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ProvinceCities;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.AreaSelectorDialog;
import com.pellator.traverclient.widget.MaterialDialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Builds the launch intent with the record under the "info" extra, which initialize reads back
     * and which the success path of submit replaces with the edited record.
     */
    public static Intent getStartIntent(Activity act, IntroducerAccountInfo info) {
        Intent intent = new Intent(act, EditAccountInfoActivity.class);
        intent.putExtra("info", info);
        return intent;
    }

    private EditText mBankAccountAttrEdit;
    private EditText mBankAccountTypeEdit;
    private EditText mBankNameEdit;
    private EditText mBankAreaEdit;
    private EditText mBankAccountNameEdit;
    private EditText mBankAccountNumberEdit;

    private String[] mBankAccountAttrs;
    private String[] mBankAccountTypes;
    /**
     * mBankNames and mBankCodes are parallel: one index picks both the display name and the code
     * sent as bankCode, so the two resource arrays must keep the same length and order.
     */
    private String[] mBankNames;
    private String[] mBankCodes;

    /**
     * -1 means nothing chosen; submit refuses to send while any of these is negative, and the
     * dialogs pass them as the preselected row.
     */
    private int mBankAccountAttrsCheckedIndex = -1;
    private int mBankAccountTypesCheckedIndex = -1;
    private int mBankNamesCheckedIndex = -1;

    /**
     * Province and city, copied from the record or set by the area dialog, and sent unchanged by
     * submit.
     */
    private String mPovince;
    private String mCity;
    /**
     * Filled asynchronously by loadProvincesAndCities; the area dialog is given this same list
     * instance, so entries added after the dialog exists still reach it.
     */
    private ArrayList<ProvinceCities> mBankAreaList;

    /**
     * Created on the first area click and reused for later clicks.
     */
    private AreaSelectorDialog mAreaSelectorDialog;
    private IntroducerAccountInfo mAccountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_account_info, true);
        initialize();
    }

    @Override
    public void initialize() {
        // getSerializableExtra gives null when the extra is absent, and the instanceof test
        // already rejects null.
        Serializable seri = getIntent().getSerializableExtra("info");
        if (seri != null && seri instanceof IntroducerAccountInfo) {
            mAccountInfo = (IntroducerAccountInfo) seri;
        }

        // Without a record nothing can be prefilled or written back, so it shows an error toast
        // and closes.
        if (mAccountInfo == null) {
            showToast(R.string.data_error);
            finish();
            return;
        }

        // UI
		setTitle(getString(R.string.modify_info));
		showQRCodeButton(false);
		showShareButton(false);

		mBankAccountAttrEdit = (EditText)findViewById(R.id.edit_bank_account_attr);
		mBankAccountTypeEdit = (EditText)findViewById(R.id.edit_bank_account_type);
		mBankNameEdit = (EditText)findViewById(R.id.edit_bank_name);
		mBankAreaEdit = (EditText)findViewById(R.id.edit_bank_area);
		mBankAccountNameEdit = (EditText)findViewById(R.id.edit_bank_account_name);
		mBankAccountNumberEdit = (EditText)findViewById(R.id.edit_bank_account_number);

		View submitBtn = findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);

		final Resources res = getResources();
		mBankAccountAttrs = res.getStringArray(R.array.bank_account_attrs);
		mBankAccountTypes = res.getStringArray(R.array.bank_account_types);
		mBankNames = res.getStringArray(R.array.bank_names);
		mBankCodes = res.getStringArray(R.array.bank_codes);

		// Current account info.
        if (mAccountInfo.BankAccountProp >= 0 && mAccountInfo.BankAccountProp <= 1) {
            mBankAccountAttrsCheckedIndex = mAccountInfo.BankAccountProp;
            mBankAccountAttrEdit.setText(mBankAccountAttrs[mBankAccountAttrsCheckedIndex]);
            mBankAccountAttrEdit.setSelection(mBankAccountAttrs[mBankAccountAttrsCheckedIndex].length());
        }
        // Same rule for the account type, accepting 0 to 2.
        if (mAccountInfo.BankAccountType >= 0 && mAccountInfo.BankAccountType <= 2) {
            mBankAccountTypesCheckedIndex = mAccountInfo.BankAccountType;
            mBankAccountTypeEdit.setText(mBankAccountTypes[mBankAccountTypesCheckedIndex]);
            mBankAccountTypeEdit.setSelection(mBankAccountTypes[mBankAccountTypesCheckedIndex].length());
        }
        // Runs after the type prefill, so an attribute other than index 0 hides the type row and
        // replaces any stored type with index 0.
        updateBankAccountTypeVisibility();
        // Compares the record's bank name with the resource names by exact text; a null or unknown
        // name leaves -1 and an empty field, and if a name appears twice the last match wins.
        for (int i = 0; i < mBankNames.length; i++) {
            if (mBankNames[i].equals(mAccountInfo.BankName)) {
                mBankNamesCheckedIndex = i;
            }
        }
        if (mBankNamesCheckedIndex >= 0) {
            mBankNameEdit.setText(mAccountInfo.BankName);
            mBankNameEdit.setSelection(mAccountInfo.BankName.length());
        }
        mPovince = mAccountInfo.BankProvince;
        mCity = mAccountInfo.BankCity;
        // The field stays empty while the province or city is unset.
        if (!StringUtil.isEmpty(mPovince) && !StringUtil.isEmpty(mCity)) {
            mBankAreaEdit.setText(mPovince + " " + mCity);
        }
        if (!StringUtil.isEmpty(mAccountInfo.BankAccountName)) {
            mBankAccountNameEdit.setText(mAccountInfo.BankAccountName);
            mBankAccountNameEdit.setSelection(mAccountInfo.BankAccountName.length());
        }
        if (!StringUtil.isEmpty(mAccountInfo.BankCardId)) {
            mBankAccountNumberEdit.setText(mAccountInfo.BankCardId);
            mBankAccountNumberEdit.setSelection(mAccountInfo.BankCardId.length());
        }

        // Created before the first request so the callback has a list to append to; the reload
        // callback runs the same loader again.
        mBankAreaList = new ArrayList<ProvinceCities>();
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadProvincesAndCities();
            }
        });
        loadProvincesAndCities();
    }

    /**
     * Shows the type row (the edit's parent view) only for attribute index 0; for any other value,
     * including -1, it hides the row and forces type index 0, so submit's type check still passes.
     * Example: choosing attribute 1 hides the row and sets the text to mBankAccountTypes[0].
     */
    private void updateBankAccountTypeVisibility() {
        if (mBankAccountTypeEdit != null) {
            boolean isAccountAttrPrivate = (mBankAccountAttrsCheckedIndex == 0);
            ((View)mBankAccountTypeEdit.getParent()).setVisibility(isAccountAttrPrivate ? View.VISIBLE : View.GONE);
            if (!isAccountAttrPrivate) {
                mBankAccountTypesCheckedIndex = 0;
                mBankAccountTypeEdit.setText(mBankAccountTypes[0]);
                mBankAccountTypeEdit.setSelection(mBankAccountTypes[0].length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: each picker field opens its dialog, and the submit button runs
        // the checks and the upload.
        switch (v.getId()) {
            case R.id.edit_bank_account_attr:
                showBankAccountAttrsDialog();
                break;
            case R.id.edit_bank_account_type:
                showBankAccountTypesDialog();
                break;
            case R.id.edit_bank_name:
                showBankNamesDialog();
                break;
            case R.id.edit_bank_area:
                showBankAreasDialog();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    // 账户属性对话框。
    private void showBankAccountAttrsDialog() {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.showRadioList(getString(R.string.hint_bank_account_attr), mBankAccountAttrs,
                mBankAccountAttrsCheckedIndex, new MaterialDialog.OnRadioConfirmListener() {
            @Override
            public void onRadioConfirm(int which, String text) {
                // Re-evaluating the type row right after storing the index makes an attribute
                // switch reset or reveal the type at once.
                mBankAccountAttrsCheckedIndex = which;
                mBankAccountAttrEdit.setText(text);
                updateBankAccountTypeVisibility();
            }
        });
    }

    // 账户类型对话框。
    private void showBankAccountTypesDialog() {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.showRadioList(getString(R.string.hint_bank_account_type), mBankAccountTypes,
                mBankAccountTypesCheckedIndex, new MaterialDialog.OnRadioConfirmListener() {
            @Override
            public void onRadioConfirm(int which, String text) {
                mBankAccountTypesCheckedIndex = which;
                mBankAccountTypeEdit.setText(text);
            }
        });
    }

    // 银行对话框。
    private void showBankNamesDialog() {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.showRadioList(getString(R.string.hint_bank_name), mBankNames,
                mBankNamesCheckedIndex, new MaterialDialog.OnRadioConfirmListener() {
            @Override
            public void onRadioConfirm(int which, String text) {
                mBankNamesCheckedIndex = which;
                mBankNameEdit.setText(text);
            }
        });
    }

    // 区域对话框。
    private void showBankAreasDialog() {
        // The dialog keeps the list it was built with, which is the shared mBankAreaList.
        if (mAreaSelectorDialog == null) {
            mAreaSelectorDialog = new AreaSelectorDialog(this, mBankAreaList);
        }
        mAreaSelectorDialog.show(new AreaSelectorDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String province, String city) {
                mPovince = province;
                mCity = city;
                mBankAreaEdit.setText(mPovince + " " + mCity);
            }
        });
    }

    // 提交修改。
    private void submit() {
        // Checks run in field order and stop at the first failure with a toast for that field; for
        // example, a 5-character account number passes the empty check but fails the length-6
        // check.
        if (mBankAccountAttrsCheckedIndex < 0) {
            showToast(R.string.hint_bank_account_attr);
            return;
        }

        if (mBankAccountTypesCheckedIndex < 0) {
            showToast(R.string.hint_bank_account_type);
            return;
        }

        if (mBankNamesCheckedIndex < 0) {
            showToast(R.string.hint_bank_name);
            return;
        }

        final String bankAccountName = mBankAccountNameEdit.getText().toString();
        if (StringUtil.isEmpty(bankAccountName)) {
            showToast(R.string.hint_bank_account_name);
            return;
        }

        // Length is counted in Java chars; the account name needs at least 2.
        if (bankAccountName.length() < 2) {
            showToast(R.string.warning_bank_account_name);
            return;
        }

        final String bankAccountNumber = mBankAccountNumberEdit.getText().toString();
        if (StringUtil.isEmpty(bankAccountNumber)) {
            showToast(R.string.hint_bank_account_number);
            return;
        }

        if (bankAccountNumber.length() < 6) {
            showToast(R.string.warning_bank_account_number);
            return;
        }

        // The loading view is shown before the request.
        showLoadingFaceView();
        JSONObject object = new JSONObject();//JSON格式对象。
        try {
            //把数据存放到JSON格式对象object中。
            object.put("bankAccountProp", mBankAccountAttrsCheckedIndex + "");
            object.put("bankAccountType", mBankAccountTypesCheckedIndex + "");
            object.put("bankCode", mBankCodes[mBankNamesCheckedIndex]);
            object.put("bankName", mBankNames[mBankNamesCheckedIndex]);
            object.put("bankProvince", mPovince);
            object.put("bankCity", mCity);
            object.put("bankCardId", bankAccountNumber);
            object.put("bankAccountName", bankAccountName);
            object.put("introducerCode", InitData.getMemberCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String command = "BL_UpdateIntroducerAccountInfo";
        LoadServerDataAPI.loadDataFromServer(this, command, object.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String jsonData) {
                // Only an OK response copies the selections into the record; otherwise the record
                // is unchanged and the screen stays open. The account name and number are the
                // values checked at submit time, while the indexes and province/city are read when
                // the response arrives.
                if (isResponseOk(errorCode, jsonData)) {
                    mAccountInfo.BankAccountProp = mBankAccountAttrsCheckedIndex;
                    mAccountInfo.BankAccountType = mBankAccountTypesCheckedIndex;
                    mAccountInfo.BankCode = mBankCodes[mBankNamesCheckedIndex];
                    mAccountInfo.BankName = mBankNames[mBankNamesCheckedIndex];
                    mAccountInfo.BankCardId = bankAccountNumber;
                    mAccountInfo.BankAccountName = bankAccountName;
                    mAccountInfo.BankProvince = mPovince;
                    mAccountInfo.BankCity = mCity;

                    showToast(R.string.modify_success);

                    // Reuses the launching intent so the updated record replaces its "info" extra
                    // and goes back to the caller with RESULT_OK.
                    Intent intent = getIntent();
                    intent.putExtra("info", mAccountInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Requests the bank province/city list with type "0"; on success it appends one ProvinceCities
     * per usable entry to mBankAreaList.
     */
    private void loadProvincesAndCities() {
        JSONObject object = new JSONObject();//JSON格式对象。
        try {
            //把数据存放到JSON格式对象object中。
            object.put("type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String command = "Cash_GetBankProvinceCity";
        LoadServerDataAPI.loadDataFromServer(this, command, object.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String jsonData) {
                if (isResponseOk(errorCode, jsonData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONArray jsonProvinces = jsonObject.optJSONArray("provinces");
                        // With no "provinces" array it switches to the failed-load view, from
                        // which the reload callback set in initialize can retry.
                        if (jsonProvinces == null) {
                            showLoadFailedView();
                        } else {
                            int provinceCount = jsonProvinces.length();
                            String provinceName;
                            JSONObject jsonProvince;
                            JSONArray jsonCitys;
                            for (int i = 0; i < provinceCount; i++) {
                                // Entries that are not objects or have an empty province name are
                                // skipped; the city array is passed unchanged and is null when
                                // "citys" is missing.
                                jsonProvince = jsonProvinces.optJSONObject(i);
                                if (jsonProvince == null) {
                                    continue;
                                }
                                provinceName = jsonProvince.optString("province");
                                if (StringUtil.isEmpty(provinceName)) {
                                    continue;
                                }

                                jsonCitys = jsonProvince.optJSONArray("citys");
                                ProvinceCities provinceCities = new ProvinceCities(provinceName, jsonCitys);
                                mBankAreaList.add(provinceCities);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed; the list keeps whatever was added before
                        // it.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
