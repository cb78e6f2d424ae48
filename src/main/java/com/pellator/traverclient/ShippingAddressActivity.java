/*
 * Shows the member's saved delivery addresses from the cart server. The user can add, edit or
 * delete an address, or tap one to return it to the caller. initialize sets up the views and calls
 * selectMemberDeliverAddress, whose callback fills addressList and calls setView to rebuild one
 * row per entry. Each row's clickable parts are tagged with the entry's list index, and onClick
 * uses that index to find the entry. Add and edit both open AddAddressActivity with
 * ADDADDRESS_ACTIVIYT, and onActivityResult reloads the whole list on return. A confirmed delete
 * calls the server, then removes the entry locally and redraws.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.MemberDeliverAddress;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShippingAddressActivity extends BaseActivity implements View.OnClickListener
{

    private static final String tag = "ShippingAddressActivity";
    private LayoutInflater m_Inflater;
    private LinearLayout shipping_address_layout;
    private Button add_button_submit;
    /**
     * Holds the launch intent set in initialize; the edit branch of onClick overwrites it with the
     * intent it starts.
     */
    private Intent intent;
    /**
     * Stays null until the first select reply parses. setView and every row handler index into it,
     * so rows exist only after it is set.
     */
    private ArrayList<MemberDeliverAddress> addressList;
    /**
     * Request code for opening AddAddressActivity, to add or to edit; onActivityResult matches it.
     */
    public static final int ADDADDRESS_ACTIVIYT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initialize, because initialize looks up its views in this layout.
        setContentLayout(R.layout.ui_shipping_address, false);
        initialize();
    }

    @Override
    public void initialize()
    {
        setTitle("收货地址");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        // selectMemberDeliverAddress shows the failed view again before its request, and hides it
        // only when a valid reply arrives.
        hideLoadFailedView();
        intent = this.getIntent();
        shipping_address_layout = (LinearLayout) findViewById(R.id.shipping_address_layout);
        add_button_submit = (Button) findViewById(R.id.add_button_submit);
        add_button_submit.setOnClickListener(this);
        m_Inflater = LayoutInflater.from(this);

        // The request is asynchronous, so no rows exist until its callback runs setView.
        selectMemberDeliverAddress();
    }

    /**
     * Rebuilds every row from scratch, so each tag always equals the entry's current index. After
     * index 1 of three entries is deleted, the old third entry is redrawn with tag 1. Requires
     * addressList to be non-null.
     */
    public void setView()
    {
        shipping_address_layout.removeAllViews();
        for (int i = 0; i < addressList.size(); i++)
        {
            View view = m_Inflater.inflate(R.layout.item_shipping_address,
                    null);
            TextView shipping_reciver_name = (TextView) view
                    .findViewById(R.id.shipping_reciver_name);
            TextView shipping_reciver_phone = (TextView) view
                    .findViewById(R.id.shipping_reciver_phone);
            TextView shipping_reciver_address = (TextView) view
                    .findViewById(R.id.shipping_reciver_address);

            RelativeLayout shipping_address_delete_lay = (RelativeLayout) view
                    .findViewById(R.id.shipping_address_delete_lay);

            RelativeLayout shipping_address_modify_lay = (RelativeLayout) view
                    .findViewById(R.id.shipping_address_modify_lay);

            LinearLayout shipping_address_lay = (LinearLayout) view
                    .findViewById(R.id.shipping_address_lay);

            String productName = addressList.get(i).getReceivename();

            // All three click targets carry the same boxed index, and onClick casts it back to
            // Integer.
            shipping_address_lay.setTag(i);
            shipping_address_delete_lay.setTag(i);
            shipping_address_modify_lay.setTag(i);
            shipping_address_lay.setOnClickListener(this);
            shipping_address_modify_lay.setOnClickListener(this);
            shipping_address_delete_lay.setOnClickListener(this);

            shipping_reciver_name.setText(productName);
            shipping_reciver_phone.setText(addressList.get(i).getPhone());
            shipping_reciver_address.setText(addressList.get(i).getAddress());
            shipping_address_layout.addView(view);
        }
    }

    @Override
    public void onClick(View v)
    {
        // This local shadows the intent field; the edit branch writes this.intent on purpose.
        Intent intent;
        int position;
        switch (v.getId())
        {
            case R.id.add_button_submit:
            {
                intent = new Intent(ShippingAddressActivity.this,
                        AddAddressActivity.class);
                // Adding passes no extras. Add and edit share ADDADDRESS_ACTIVIYT, so either return
                // triggers a full reload.
                startActivityForResult(intent, ADDADDRESS_ACTIVIYT);
                break;
            }
            case R.id.shipping_address_modify_lay:
            {
                // The cast works only because setView tagged this view with an Integer.
                position = (Integer) v.getTag();
                this.intent = new Intent(ShippingAddressActivity.this,
                        AddAddressActivity.class);
                this.intent.putExtra("receiveName",
                        addressList.get(position).getReceivename());
                this.intent.putExtra("receivePhone", addressList.get(position)
                        .getPhone());
                this.intent.putExtra("address", addressList.get(position)
                        .getAddress());
                this.intent.putExtra("addressCode", addressList.get(position)
                        .getAddressCode());
                // Passes the entry's current fields and its addressCode, with a "modify" extra set
                // to "1", to AddAddressActivity.
                this.intent.putExtra("modify", "1");

                startActivityForResult(this.intent, ADDADDRESS_ACTIVIYT);
                break;
            }
            case R.id.shipping_address_lay:
            {
                position = (Integer) v.getTag();
                intent = new Intent();
                intent.putExtra("address", addressList.get(position)
                        .getAddress());
                intent.putExtra("reciverName", addressList.get(position)
                        .getReceivename());
                intent.putExtra("reciverPhone", addressList.get(position)
                        .getPhone());
                intent.putExtra("addressCode", addressList.get(position)
                        .getAddressCode());
                // Returns the chosen entry to the starting activity with result code 101 and
                // extras address, reciverName, reciverPhone (spelled that way) and addressCode, then closes.
                this.setResult(101, intent);
                finish();
                break;
            }
            case R.id.shipping_address_delete_lay:
            {
                position = (Integer) v.getTag();
                Log.e(tag, "position>>" + position);
                // A final copy is needed so the anonymous OK listener can capture the index.
                final int position1 = position;
                MessageDialog dialog = MessageDialog.buildApple(
                        ShippingAddressActivity.this, "",
                        "是否要删除该收货地址？", "确定", "取消");
                dialog.setOKClickButton(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        deleteMemberDeliverAddress(position1);

                    }
                });

                // The cancel listener has an empty body, so nothing is deleted or reloaded.
                dialog.setCancelClickButton(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                    }
                });
                dialog.show();

                break;
            }
        }
    }

    /**
     * Sends memberCode and the entry's addressCode to the delete route. Only a success reply
     * removes the entry at position from addressList and redraws; any other reply leaves the list
     * unchanged.
     */
    private void deleteMemberDeliverAddress(final int position)
    {
        String userId = InitData.getMemberCode(getApplicationContext());
        // The loading face is shown before the request and hidden first in the callback, whatever
        // the outcome.
        showLoadingFaceView(R.string.string_delete);
        String routeName = "CART_DeleteMemberDeliverAddress";
        JSONObject json = new JSONObject();
        try
        {
            Log.e(tag,
                    "addressList.get(position).getAddressCode()>>"
                            + addressList.get(position).getAddressCode());
            json.put("memberCode", userId);
            json.put("addressCode", addressList.get(position).getAddressCode());
        } catch (JSONException e)
        {
            Log.e(tag, "e.getMessage()" + e.getMessage());
        }

        String parameter = json.toString();
        LoadServerDataAPI.loadCartFromServer(this, routeName, parameter,
                new DataLoadedCallback()
                {

                    @Override
                    public void dataLoadedCallback(String errorMessage,
                            String resultMessage)
                    {
                        Log.e(tag, "resultMessage>>" + resultMessage
                                + "<<errorMessage>>" + errorMessage);
                        hideLoadingFaceView();
                        // An error message, an empty reply, or a reply under 20 characters counts
                        // as failure; a 15-character reply, for example, starts a network check
                        // and returns. The local list stays unchanged.
                        if (!StringUtil.isEmpty(errorMessage)
                                || StringUtil.isEmpty(resultMessage)
                                || resultMessage.length() < 20)
                        {
                            NetWorkUtil.beginCheckNetwork();
                            return;
                        }
                        try
                        {
                            JSONObject obj = new JSONObject(resultMessage);
                            // Only an info value of 成功 changes the list. A missing info key throws
                            // JSONException, which is caught below and only logged.
                            if (obj.getString("info").equals("成功"))
                            {
                                // position was captured when the dialog was built; setView then
                                // re-tags the remaining rows.
                                addressList.remove(position);
                                setView();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Posts memberCode and addressCode to the save route. On a success reply it removes the entry
     * at position and redraws, using the same reply checks as delete.
     */
    private void modifyMemberDeliverAddress(final int position)
    {
        String userId = InitData.getMemberCode(getApplicationContext());
        String routeName = "CART_SaveMemberDeliverAddress";
        JSONObject json = new JSONObject();
        try
        {
            Log.e(tag,
                    "addressList.get(position).getAddressCode()>>"
                            + addressList.get(position).getAddressCode());
            json.put("memberCode", userId);
            json.put("addressCode", addressList.get(position).getAddressCode());
        } catch (JSONException e)
        {
            Log.e(tag, "e.getMessage()" + e.getMessage());
        }

        String parameter = json.toString();
        LoadServerDataAPI.loadCartFromServer(this, routeName, parameter,
                new DataLoadedCallback()
                {

                    @Override
                    public void dataLoadedCallback(String errorMessage,
                            String resultMessage)
                    {
                        Log.e(tag, "resultMessage>>" + resultMessage
                                + "<<errorMessage>>" + errorMessage);
                        hideLoadingFaceView();
                        if (!StringUtil.isEmpty(errorMessage)
                                || StringUtil.isEmpty(resultMessage)
                                || resultMessage.length() < 20)
                        {
                            NetWorkUtil.beginCheckNetwork();
                            return;
                        }
                        try
                        {
                            JSONObject obj = new JSONObject(resultMessage);
                            if (obj.getString("info").equals("成功"))
                            {
                                addressList.remove(position);
                                setView();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void selectMemberDeliverAddress()
    {

        // The failed view is shown first and hidden only once a reply passes the checks below, so
        // any failure path leaves it visible.
        showLoadFailedView();
        String userId = InitData.getMemberCode(getApplicationContext());
        showLoadingView();
        String routeName = "CART_SelectMemberDeliverAddress";
        JSONObject json = new JSONObject();
        try
        {
            json.put("memberCode", userId);
        } catch (JSONException e)
        {
            Log.e(tag, "e.getMessage()" + e.getMessage());
        }

        String parameter = json.toString();
        LoadServerDataAPI.loadCartFromServer(this, routeName, parameter,
                new DataLoadedCallback()
                {

                    @Override
                    public void dataLoadedCallback(String errorMessage,
                            String resultMessage)
                    {
                        Log.e(tag, "resultMessage>>" + resultMessage
                                + "<<errorMessage>>" + errorMessage);
                        hideLoadingView();
                        // Uses the same acceptance rule as delete: no error text and a reply of at
                        // least 20 characters.
                        if (StringUtil.isEmpty(errorMessage)
                                && !StringUtil.isEmpty(resultMessage)
                                && resultMessage.length() >= 20)
                        {
                            hideLoadFailedView();
                            JSONTokener tok = new JSONTokener(resultMessage);
                            try
                            {
                                // If nextValue returns something other than a JSONObject, the cast
                                // throws ClassCastException. If it returns null, getJSONObject
                                // throws NullPointerException. The catch below handles both with a
                                // toast.
                                Object obj = tok.nextValue();
                                JSONObject reqMsgJson = null;
                                if (obj != null)
                                {
                                    reqMsgJson = (JSONObject) obj;
                                }
                                JSONObject reqMsgJsonOBJ = reqMsgJson
                                        .getJSONObject("data");
                                JSONArray addresslist = reqMsgJsonOBJ
                                        .getJSONArray("addresslist");
                                // A fresh list replaces the old one on every reload, so entries
                                // never accumulate across calls.
                                addressList = new ArrayList<MemberDeliverAddress>();
                                addressList.clear();
                                // Every element must have address, addressCode, receivename and
                                // phone. A missing key throws, skipping setView and showing the
                                // parse-failure toast.
                                for (int j = 0; j < addresslist.length(); j++)
                                {
                                    MemberDeliverAddress addressInfo = new MemberDeliverAddress();
                                    JSONObject addrssObject = addresslist
                                            .getJSONObject(j);
                                    addressInfo.setAddress(addrssObject
                                            .getString("address"));
                                    addressInfo.setAddressCode(addrssObject
                                            .getString("addressCode"));
                                    addressInfo.setReceivename(addrssObject
                                            .getString("receivename"));
                                    addressInfo.setPhone(addrssObject
                                            .getString("phone"));
                                    addressList.add(addressInfo);
                                }
                                Log.e(tag, "addressList" + addressList.size());
                                // info is checked only after the list is rebuilt; any other value
                                // leaves addressList replaced but the rows on screen not redrawn.
                                if (reqMsgJson.getString("info").equals("成功"))
                                {
                                    setView();
                                }

                            } catch (Exception e)
                            {
                                Log.e(tag, "exception>>>>>>" + e.getMessage());
                                JJHUtil.showToast(getApplicationContext(),
                                        "未知的错误，数据解析失败");
                            }
                        } else
                        {
                            NetWorkUtil.beginCheckNetwork();
                        }

                    }
                });
    }

    /**
     * Any return for ADDADDRESS_ACTIVIYT reloads from the server whatever the resultCode, so a
     * cancelled add or edit also refetches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case ADDADDRESS_ACTIVIYT:

                selectMemberDeliverAddress();

        }
    }
}
