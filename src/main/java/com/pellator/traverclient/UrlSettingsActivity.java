/*
 * Lets the user view and change the server address that ConstantPool stores. The current address,
 * when there is one, is shown with the cursor placed at its end. Saving trims the input, rejects
 * an empty value with a toast, and otherwise stores it through ConstantPool.setServerAddress and
 * closes the screen.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;

/**
 * 隐藏的服务器地址设置界面（在“更多”界面连续点击标题6次进入）。
 * 保存后所有 ConstantPool.getUrl*() 都使用新的地址。
 */
public class UrlSettingsActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditServerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_url_settings, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle("服务器设置");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);

        mEditServerAddress = (EditText) findViewById(R.id.edit_server_address);
        String address = ConstantPool.getServerAddress(this);
        if (!StringUtil.isEmpty(address)) {
            mEditServerAddress.setText(address);
            // Puts the cursor after the last character, so editing continues at the end of the
            // address.
            mEditServerAddress.setSelection(address.length());
        }
        findViewById(R.id.btn_save_server_address).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_server_address) {
            // Only emptiness is checked; for example, "  " trims to "" and is rejected, while any
            // other text is saved as typed.
            String address = mEditServerAddress.getText().toString().trim();
            if (StringUtil.isEmpty(address)) {
                JJHUtil.showToast(this, "请输入服务器地址");
                return;
            }
            ConstantPool.setServerAddress(this, address);
            JJHUtil.showToast(this, "服务器地址已保存");
            finish();
        }
    }
}
