/*
 * Shows a title-less dialog where the user types a voucher code, then hands that code to the
 * voucher exchange screen. Tapping the close image only dismisses. Tapping OK with an empty code
 * shows a toast and keeps the dialog open. Otherwise it packs the code and the member code into a
 * JSON string, starts CommonListActivity with the "EX_CashVolumeCoupon" command and dismisses
 * itself.
 */
package com.pellator.traverclient.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVoucherDialogFragment extends DialogFragment implements View.OnClickListener {
    
    
    /**
     * Set in onCreateView and read by the OK branch of onClick.
     */
    private EditText         mEditCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = inflater.inflate(R.layout.dialog_add_voucher, container);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.img_close).setOnClickListener(this);        
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                this.dismiss();
                break;
            case R.id.btn_ok:
                String code = mEditCode.getEditableText().toString();
                if (StringUtil.isEmpty(code)) {
                    JJHUtil.showToast(this.getActivity(), "请输入券码");
                } else {
                    // 通过"兑换现金代金券"接口来判断是否可以添加该代金券到代金券列表
                    Intent intent = new Intent(this.getActivity(), CommonListActivity.class);
                    intent.putExtra("title", this.getString(R.string.exchange_voucher));
                    intent.putExtra("command", "EX_CashVolumeCoupon");

                    JSONObject json = new JSONObject();
                    // If a put throws, the exception is only printed and the intent is still sent
                    // with whatever fields were set before it.
                    try {
                        json.put("RedemptionCode", code);
                        json.put("MemberCode", InitData.getMemberCode(this.getActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The host activity, not this fragment, starts the request, so the result is
                    // delivered to the activity's onActivityResult rather than to this fragment.
                    intent.putExtra("jsonParam", json.toString());
                    // Request code 1027 identifies this exchange when the result comes back.
                    this.getActivity().startActivityForResult(intent, 1027);

                    // 关闭本对话框
                    this.dismiss();
                }
                break;
        }
    }
}
