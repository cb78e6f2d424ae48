/*
 * Lists the secondary introducers under one introducer code and lets the user bind an unbound one
 * with a security code or switch whether a bound one may see prices. onListLoaded turns each
 * "intro_N" JSON object into a row map whose "Data" entry holds the raw JSON. The adapter's view
 * binder parses that string again to set up the bind button and the authorization checkbox, and
 * stores the parsed object as the view's tag for onClick. Binding runs sendSecurityCode, then a
 * code dialog, then bindSecondaryIntroducer. Each successful reply writes the new status or
 * priceView into the tag object and, through updateCachedRow, into the cached row, so views bound
 * again later show the change.
 */
package com.pellator.traverclient.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroducerEmployeeListFragment extends IntroducerBaseListFragment {
    public IntroducerEmployeeListFragment(FragmentActivity activity, int layoutId, String introducerCode) {
        super(activity, layoutId, introducerCode);
    }

    @Override
    protected String getSearchRoute() {
        return "BL_SecondaryIntroducerSearch";
    }

    @Override
    protected String getListRoute() {
        return "BL_SecondaryIntroducerList";
    }

    protected String getBindRoute() {
        return "BL_SecondaryIntroducerBind";
    }

    /**
     * Reads "count", then the objects keyed intro_1 to intro_count; for example, a count of 3
     * reads intro_1, intro_2 and intro_3. A missing key is skipped, but the server's count is
     * still returned, not the number of rows added.
     */
    @Override
    protected int onListLoaded(JSONObject json) throws JSONException {
        int count = Utility.convertInt(json.get("count"));
        for (int i = 0; i < count; i++) {
            JSONObject introducerJson = json.optJSONObject("intro_" + (i + 1));
            if (introducerJson != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("phone", introducerJson.optString("phone"));
                map.put("name", introducerJson.optString("introducerName"));
                map.put("MemberCode", introducerJson.optString("memberCode"));
                // Status is stored as an int so the row click handler can test it without parsing
                // the JSON string.
                map.put("status", Utility.convertInt(introducerJson.opt("status")));
                // The whole object is kept as a string; the view binder and updateCachedRow both
                // read or replace this entry.
                map.put("Data", introducerJson.toString());
                mListData.add(map);
            }
        }
        return count;
    }

    @Override
    protected void initAdapter() {
        // Both the button and the checkbox map to "Data", so each gets the raw JSON string and
        // works out its own state in the binder below.
        String[] mFromKey = {"phone", "name", "Data", "Data"};
        mListAdapter = new SimpleAdapter(mActivity, mListData,
                R.layout.item_introducer_employee, mFromKey,
                new int[] {R.id.txt_phone, R.id.txt_name, R.id.btn_bind, R.id.img_check_authorization});
        mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning false for any other view lets SimpleAdapter apply its default text
                // binding, which covers phone and name.
                boolean handled = true;
                switch (view.getId()) {
                    default:
                        handled = false;
                        break;
                    case R.id.btn_bind: {
                        // Status stays -1 if the string fails to parse, which falls through to the
                        // hidden branch.
                        int status = -1;
                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) data);
                            if (json != null) {
                                status = Utility.convertInt(json.opt("status"));
                            }
                        } catch (JSONException e) {
                            debug(e.getMessage());
                        }

                        // Status 0 shows an enabled bind button. Status 1 sets the employee-info
                        // text and hides the button. Any other value hides it.
                        if (status == 0) {
                            ((Button)view).setText(getString(R.string.bind));
                            view.setEnabled(true);
                            view.setVisibility(View.VISIBLE);
                        } else if (status == 1) {
                            ((Button)view).setText(getString(R.string.employee_info));
                            view.setEnabled(true);
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        // The parsed object becomes the tag, so onClick and the later server
                        // callbacks read and change this same object. Each bind parses a fresh
                        // one.
                        view.setTag(json);
                        view.setOnClickListener(IntroducerEmployeeListFragment.this);
                    } break;

                    case R.id.img_check_authorization: {
                        int status = -1;
                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) data);
                            if (json != null) {
                                status = Utility.convertInt(json.opt("status"));
                            }
                        } catch (JSONException e) {
                            debug(e.getMessage());
                        }

                        // The checkbox's parent row is shown only for status 1, with check_on when
                        // priceView is 1 and check_off otherwise; for status 0 or an unparsed
                        // status it is hidden.
                        if (status == 0) {
                            ((View)view.getParent()).setVisibility(View.GONE);
                        } else if (status == 1) {
                            boolean hasPriceView = (json != null && json.optInt("priceView") == 1);
                            ((ImageView)view).setImageResource(
                                    hasPriceView ? R.drawable.check_on : R.drawable.check_off);
                            ((View)view.getParent()).setVisibility(View.VISIBLE);
                        } else {
                            ((View)view.getParent()).setVisibility(View.GONE);
                        }
                        view.setTag(json);
                        view.setOnClickListener(IntroducerEmployeeListFragment.this);
                    } break;
                }
                return handled;
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> itemData) {
                // Only rows with status 1 open the info page; clicks on other rows do nothing.
                if (Utility.convertInt(itemData.get("status")) == 1) {
                    startIntroducerInfoPage((String) itemData.get("MemberCode"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both cases disable the clicked view first so that a second tap cannot start a duplicate
        // request; each later path re-enables it.
        switch (v.getId()) {
            case R.id.btn_bind: {
                v.setEnabled(false);
                JSONObject data = (JSONObject)v.getTag();

                // The status is read from the tag, which bindSecondaryIntroducer sets to 1 after a
                // successful bind.
                boolean isBound = (data.optInt("status") == 1);
                String memberCode = data.optString("memberCode");
                if (isBound) {
                    startIntroducerInfoPage(memberCode);
                    v.setEnabled(true);
                } else {
                    String phone = data.optString("phone");
                    sendSecurityCode(v, phone, memberCode);
                }
            } break;

            case R.id.img_check_authorization: {
                v.setEnabled(false);
                JSONObject data = (JSONObject)v.getTag();

                String memberCode = data.optString("memberCode");
                boolean hasPriceView = (data.optInt("priceView") == 1);
                // Requests the opposite of the current flag; for example, priceView 1 sends a
                // request for 0.
                setPriceView((ImageView)v, memberCode, !hasPriceView);
            } break;
        }
    }

    /**
     * Asks the server to send a security code for the phone under mIntroducerCode. On success it
     * shows a dialog that collects the code, and the dialog's OK button passes it on to
     * bindSecondaryIntroducer.
     */
    private void sendSecurityCode(final View button, final String phone, final String memberCode) {
        button.setEnabled(false);

        ((BaseActivity) mActivity).showLoadingFaceView();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("introducerCode", mIntroducerCode);
        } catch (Exception e) {
            debug(e.getMessage());
        }
        LoadServerDataAPI.loadDataFromServer(mActivity,
                "CMD_SendSecurityCodeForBindSecondaryIntroducer",
                json.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                // On a failed response only the button and the loading view are restored; no
                // dialog is built.
                if (!((BaseActivity) mActivity).isResponseOk(errorMessage, resultMessage, true)) {
                    button.setEnabled(true);
                    ((BaseActivity) mActivity).hideLoadingFaceView();
                    return;
                }

                View view = JJHUtil.inflateView(mActivity,
                        R.layout.dialog_secondary_introducer_authorization);
                final EditText editText = (EditText) view.findViewById(R.id.edit_security_code);
                final MessageDialog dialog = MessageDialog.buildCustomer(mActivity, "二级账户绑定",
                        getString(R.string.bind), getString(R.string.button_cancel), view);
                dialog.setOKClickButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String securityCode = editText.getEditableText().toString();
                        // An empty code gives a toast and re-enables the button; no request is
                        // sent.
                        if (StringUtil.isEmpty(securityCode)) {
                            showToast(getString(R.string.applet_seccode_tip));
                            button.setEnabled(true);
                        } else {
                            bindSecondaryIntroducer(button, phone, memberCode, securityCode, false);
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing without OK re-enables the button; after OK, the bind request
                        // controls the button's state instead.
                        if (dialog.isOkButtonClicked() == false) {
                            button.setEnabled(true);
                        }
                    }
                });

                ((BaseActivity) mActivity).hideLoadingFaceView();
                dialog.show();
                // allow the soft keyboard for the security code input
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
    }

    /**
     * The only caller passes priceVisible as false, so a newly bound introducer starts without
     * price view. This matches the check_off icon set on success below.
     */
    private void bindSecondaryIntroducer(final View button, String phone,
            final String memberCode, String securityCode, boolean priceVisible) {
        button.setEnabled(false);

        ((BaseActivity) mActivity).showLoadingFaceView();
        JSONObject json = new JSONObject();
        try {
            json.put("introducerCode", mIntroducerCode);
            json.put("memberCode", memberCode);
            json.put("phone", phone);
            json.put("securityCode", securityCode);
            json.put("priceView", priceVisible ? "1" : "0");
        } catch (Exception e) {
            debug(e.getMessage());
        }
        LoadServerDataAPI.loadDataFromServer(mActivity,
                "BL_SecondaryIntroducerBind",
                json.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                // A transport or response error, as judged by isResponseOk, restores the button
                // and the loading view without reading the body.
                if (!((BaseActivity) mActivity).isResponseOk(errorMessage, resultMessage, true)) {
                    button.setEnabled(true);
                    ((BaseActivity) mActivity).hideLoadingFaceView();
                } else {
                    try {
                        JSONObject json = new JSONObject(resultMessage);
                        // Success needs ret to equal "OK" exactly; any other value is treated as a
                        // server-side refusal.
                        if ("OK".equals(json.optString("ret"))) {
                            showToast("绑定成功");
                            // This is the object that the binder stored as the tag; updating its
                            // status makes the next click open the info page instead of binding
                            // again.
                            JSONObject data = (JSONObject)button.getTag();
                            data.put("status", 1);
                            ((Button)button).setText(getString(R.string.employee_info));
                            button.setEnabled(true);
                            button.setVisibility(View.GONE);
                            // The cached map of the row with this member code is updated so the
                            // row click and a later rebind see the bound state.
                            updateCachedRow(data);

                            // The checkbox is looked up under the button's parent, so both views
                            // must share that parent in item_introducer_employee. It gets
                            // check_off and the updated object as its tag, so a later toggle sends
                            // 1.
                            ImageView imgCheck = (ImageView)((View)button.getParent())
                                    .findViewById(R.id.img_check_authorization);
                            imgCheck.setImageResource(R.drawable.check_off);
                            ((View)imgCheck.getParent()).setVisibility(View.VISIBLE);
                            imgCheck.setTag(data);
                        } else {
                            // "Info" is tried first, then "info", then a fixed fallback message.
                            String info = json.optString("Info");
                            if (StringUtil.isEmpty(info)) {
                                info = json.optString("info");
                            }
                            if (StringUtil.isEmpty(info)) {
                                info = "绑定失败，请联系客服";
                            }
                            showToast(info);
                            button.setEnabled(true);
                        }
                        ((BaseActivity) mActivity).hideLoadingFaceView();
                    } catch (JSONException e) {
                        // Reached when the reply body is not valid JSON or the tag update fails;
                        // the button is re-enabled.
                        showToast("数据异常[!j]");
                        debug(e.getMessage());
                        button.setEnabled(true);
                        ((BaseActivity) mActivity).hideLoadingFaceView();
                    }
                }
            }
        });
    }

    /**
     * Sends the new price-view flag for this member under mIntroducerCode. On an OK reply it
     * updates the tag object, the cached row and the icon. The checkbox is re-enabled on every
     * outcome.
     */
    private void setPriceView(final ImageView imgCheck, String memberCode, final boolean priceVisible) {
        imgCheck.setEnabled(false);

        ((BaseActivity) mActivity).showLoadingFaceView();
        JSONObject json = new JSONObject();
        try {
            json.put("introducerCode", mIntroducerCode);
            json.put("secondaryIntroducerCode", memberCode);
            json.put("priceView", priceVisible ? "1" : "0");
        } catch (Exception e) {
            debug(e.getMessage());
        }
        LoadServerDataAPI.loadDataFromServer(mActivity,
                "BL_SecondaryIntroducerPriceView",
                json.toString(), new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                if (!((BaseActivity) mActivity).isResponseOk(errorMessage, resultMessage, true)) {
                    imgCheck.setEnabled(true);
                    ((BaseActivity) mActivity).hideLoadingFaceView();
                } else {
                    try {
                        JSONObject json = new JSONObject(resultMessage);
                        if ("OK".equals(json.optString("ret"))) {
                            showToast("修改成功");
                            JSONObject data = (JSONObject)imgCheck.getTag();
                            // The tag keeps an int 1 or 0, so the next onClick reads it with
                            // optInt and sends the opposite flag.
                            data.put("priceView", priceVisible ? 1 : 0);
                            updateCachedRow(data);
                            imgCheck.setImageResource(priceVisible ? R.drawable.check_on : R.drawable.check_off);
                            imgCheck.setEnabled(true);
                        } else {
                            String info = json.optString("Info");
                            if (StringUtil.isEmpty(info)) {
                                info = json.optString("info");
                            }
                            if (StringUtil.isEmpty(info)) {
                                info = "修改失败，请联系客服";
                            }
                            showToast(info);
                            imgCheck.setEnabled(true);
                        }
                        ((BaseActivity) mActivity).hideLoadingFaceView();
                    } catch (JSONException e) {
                        showToast("数据异常[!j]");
                        debug(e.getMessage());
                        imgCheck.setEnabled(true);
                        ((BaseActivity) mActivity).hideLoadingFaceView();
                    }
                }
            }
        });
    }

    /**
     * Rewrites status and Data in every cached row with the same member code, duplicates included.
     * This way views rebound by the adapter after scrolling reflect the change. No data-set
     * notification is sent; the callers update the visible views directly.
     */
    private void updateCachedRow(JSONObject data) {
        if (mListData == null || data == null) {
            return;
        }
        String memberCode = data.optString("memberCode");
        for (Map<String, Object> item : mListData) {
            // If the data has no memberCode, optString gives an empty string, and only rows cached
            // with an empty member code would match.
            if (item != null && memberCode.equals(item.get("MemberCode"))) {
                item.put("status", Utility.convertInt(data.opt("status")));
                item.put("Data", data.toString());
            }
        }
    }

    /**
     * Opens CommonListActivity with extras that request BL_IntroducerProfitList for this member.
     * The filters are the current month and all states, with secondary introducers excluded and
     * paging on. A send button is also requested whose click target is named
     * IntroducerClientActivity.
     */
    private void startIntroducerInfoPage(String memberCode) {
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("title", getString(R.string.employee_info));
        intent.putExtra("membercode", memberCode);
        intent.putExtra("command", "BL_IntroducerProfitList");
        intent.putExtra("parameter",
                        "membercode=" + memberCode
                                + "&filter=currentmonth"
                                + "&filterstate=all"
                                + "&includeSecondaryIntro=0");
        intent.putExtra("includeSecondaryIntro", "0");
        intent.putExtra("paging",true);
        intent.putExtra("showsendbutton", "1");
        intent.putExtra("sendbuttontext", "TA的客户");
        intent.putExtra("onSendClick", "IntroducerClientActivity");
        intent.putExtra("mode", 2);
        mActivity.startActivity(intent);
    }
}
