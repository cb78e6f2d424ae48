/*
 * Lists the password actions and shows the pay-password rows only when the server reports that a
 * pay password exists. onCreate wires three rows, opening ModifyPasswordActivity for the login
 * password, the same screen with isPay=1, and FindPayPasswordActivity with isPay=1. It then calls
 * checkPassword, which sends the member code to CMD_CheckVehicleAccountPayPassword. The callback
 * sets the rows' visibility from hasPayPassword.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Reused for each click; every branch replaces it before starting.
     */
    private Intent intent;
    private View setting_password,setting_pay_password,forget_pay_password;
    private static final String tag = PasswordListActivity.class.getSimpleName();
    /**
     * Updated only inside the server callback.
     */
    private boolean isSettingPayPassword = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏右侧顶部按钮
        setContentLayout(R.layout.ui_password_list, false);

        setTitle("密码修改");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        setting_password = findViewById(R.id.setting_password);
        setting_password.setOnClickListener(this);
        setting_pay_password = findViewById(R.id.setting_pay_password);
        setting_pay_password.setOnClickListener(this);
        forget_pay_password = findViewById(R.id.forget_pay_password);
        forget_pay_password.setOnClickListener(this);
        checkPassword();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_password:
                //修改登录密码
                intent = new Intent(PasswordListActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_pay_password:
                //修改支付密码
                intent = new Intent(PasswordListActivity.this, ModifyPasswordActivity.class);
                // isPay=1 is the extra that distinguishes these screens from the login-password
                // change.
                intent.putExtra("isPay",1);
                startActivity(intent);
                break;
            case R.id.forget_pay_password:
                //忘记密码
                intent = new Intent(PasswordListActivity.this, FindPayPasswordActivity.class);
                intent.putExtra("isPay",1);
                startActivity(intent);
                break;
        }

    }

    /**
     *  检查是否有设置支付密码
     */
    private boolean checkPassword() {

        // Builds {"memberCode": ...} and asks the server whether a pay password is set.
        String routeName = "CMD_CheckVehicleAccountPayPassword";

        JSONObject jsonObject = new JSONObject();
        String memberCode = InitData.getMemberCode(PasswordListActivity.this);

        try {
            jsonObject.put("memberCode",memberCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        LoadServerDataAPI.loadDataFromServer(this, routeName, param, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String error, String data) {
                Log.e(tag, data);
                try {
                    JSONObject jsonObject= new JSONObject(data);
                    // A missing key reads as 0, which hides both pay-password rows.
                    int  flag = jsonObject.optInt("hasPayPassword", 0);
                    if(flag == 0){//没有设置支付密码
                        isSettingPayPassword = false;
                        setting_pay_password.setVisibility(View.GONE);
                        forget_pay_password.setVisibility(View.GONE);
                    }else {
                        isSettingPayPassword = true;
                        setting_pay_password.setVisibility(View.VISIBLE);
                        forget_pay_password.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e1) {
                    // On unparsable data the rows keep whatever visibility they already have.
                    Log.e(tag,e1.getMessage());
                }
            }
        });
        // Returns the field as it stands when this method returns; if the callback runs later, the
        // value is the earlier one. onCreate ignores the result.
        return isSettingPayPassword;
    }
}
