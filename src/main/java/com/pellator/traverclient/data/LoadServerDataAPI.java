/*
 * Sends the client's server commands and turns their replies into app state and screens. Each
 * method builds a JSON parameter object and passes it, with a route name, to
 * JJHMobileUtil.ServiceInvoke, then handles one of two anonymous callbacks: resultCodeCallback,
 * which gets a code, a type and a message, or resultCallback, which gets the response text. The
 * loadDataFromServer overloads fold both callbacks into one DataLoadedCallback, where a null error
 * code means success, and the later feature methods build on it. Startup is chained: loadInitInfo
 * posts message 1 to loadHandler, which then fetches merchant types through loadTypes. The static
 * shared flag is set by the consumption dialog's share button and read by that dialog's dismiss
 * listener.
 */
package com.pellator.traverclient.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.JJHApplication;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.LoginActivity;
import com.pellator.traverclient.PublicProductActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.ShowImagesActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static. Every int flag returned here is set to 1 and never changed, so it does
 * not report whether the request later succeeds.
 */
public class LoadServerDataAPI {

    /**
     * Log tag for the Log.e traces in loadInitInfo and loadDataFromServer. The JSON-parse failures
     * further down log under "maplink" instead.
     */
    private static final String tag = "LoadServerDataAPI";

    /**
     * Handler built with the no-argument constructor, so it is bound to the Looper of the thread
     * that first initialises this class. It receives message -10000, posted by loadInitInfo's
     * result-code path, and message 1, posted after a successful init.
     */
    private static Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Clears any further queued messages with the same code before handling this one.
            // Several -10000 results arriving within the 3000 ms delay therefore end in one exit
            // dialog, not a stack of them.
            removeMessages(msg.what);

            switch (msg.what) {

                // Shows a dialog whose only button ends the process. If no index tab activity is
                // registered in JJHUtil, the message is consumed and nothing is shown.
                case -10000: {

                    if (JJHUtil.g_indexTabActivity != null) {
                        MessageDialog dlg = MessageDialog.buildApple(JJHUtil.g_indexTabActivity, "温馨提示", "已不支持该版本，" + "软件将退出。", "确定", false);
                        // The dialog can be cancelled only when ConstantPool.IS_PUBLIC_DEBUG is
                        // true. Otherwise pressing OK is the only way out of it.
                        dlg.setCancelable(ConstantPool.IS_PUBLIC_DEBUG);

                        dlg.setOKClickButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // System.exit(0) ends the whole process, not just the current
                                // activity.
                                System.exit(0);
                            }
                        });

                        dlg.show();
                    }
                }
                break;
                // Loads merchant types only when InitData holds none yet, so an existing type list
                // skips the request. It uses the application context because the handler has no
                // activity, and alert 0 keeps every failure silent.
                case 1: {
                    if (InitData.getCurrentAllTypes() == null) {
                        // The current city code from the location info is the value sent under the
                        // "provincecode" key.
                        String cityCode = InitData.getLocationInfo().getCurrentCityCode();
                        loadTypes(JJHApplication.getAppContext(), cityCode, 0);
                    }
                }
                break;

            }
        }
    };

    // set once the user has shared the free-consumption result
    private static boolean shared = false;

    /**
     * Requests CMD_AllTypes for one city code. On success the parsed list goes to InitData, to the
     * merchant activity if it is still alive, and the raw text goes to preferences. The alert
     * argument picks the feedback for failures: 0 is silent; 1 toasts server messages; 2 shows
     * them in an error dialog. Network, empty and parse failures toast for any nonzero value.
     */
    public static int loadTypes(final Context activity, String cityCode, final int alert)
    {
        int flag = 1;

        //construct parameter
        String routeName = "CMD_AllTypes";

        JSONObject json = new JSONObject();

        try {
            // JSONObject.put with a string value fails only for a null key, so the empty catch
            // just satisfies the checked exception. The same pattern recurs in every builder
            // below.
            json.put("provincecode", cityCode);
        } catch (JSONException e) {

        }

        String parameter = json.toString();

        // The fourth argument is an empty string. Server-reported failures arrive in
        // resultCodeCallback and response text arrives in resultCallback, so each branch has to
        // handle its own feedback.
        JJHMobileUtil.ServiceInvoke(activity, routeName, parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        // alert 2 opens an error dialog, alert 1 toasts, and any other value,
                        // including 0, shows nothing.
                        if (alert == 2) {
                            new CommonDialog(activity, "错误提示", resultMessage);
                        } else if (alert == 1) {
                            JJHUtil.showToast(activity, resultMessage);
                        }
                    }
                    public void resultCallback(String result) {
                        // The fixed network-error text is checked before the empty check and
                        // before parsing, so it is reported as a network problem rather than
                        // treated as type data.
                        if(result.equals("您的网络出错啦"))
                        {
                            if(alert != 0) JJHUtil.showToast(activity, "您的网络出错啦");
                            return;
                        }

                        if(StringUtil.isEmpty(result)) {
                            if(alert != 0) JJHUtil.showToast(activity, "未知的错误，读取数据失败");
                            return;
                        }

                        // parseTypeData returning null is treated as a parse failure, and InitData
                        // is left unchanged.
                        ArrayList<MerchantTypeInfo> types = InitData.parseTypeData(result);

                        if(types == null) {
                            if(alert != 0) JJHUtil.showToast(activity, "未知的错误，可能是因为数据解析错误");
                            return;
                        }

                        // The list is stored in InitData before the merchant activity is updated
                        // and the cache is written. Any code reading InitData.getCurrentAllTypes
                        // afterwards sees the new list.
                        InitData.setCurrentAllTypes(types);

                        // The isFinishing check keeps the list from being pushed into an activity
                        // that is already closing.
                        if (JJHUtil.g_merchantActivity != null && (!JJHUtil.g_merchantActivity.isFinishing())) {
                            JJHUtil.g_merchantActivity.setTypesData(types);
                        }
                        // Stores the raw response text under KEY_ALL_TYPES, not the parsed list.
                        SharedPreferencesUtil.setPerferences(activity, "KEY_ALL_TYPES", result);
                        // Progress 3 is recorded only on this full success path. Every failure
                        // return above leaves the progress value untouched.
                        InitData.setInitProgress(3);
                    }
                });

        return flag;
    }

    /**
     * Sends CMD_Init with the device id, the app version and the OS name. On success it parses the
     * reply into InitData, caches it under KEY_INIT_CONTENT, records progress 1 and posts message
     * 1 so the handler fetches merchant types. The optional progress dialog is dismissed first on
     * both callback paths.
     */
    public static int loadInitInfo(final Context activity, final TransparentProgressDialog progressDialog, final boolean alertError) {
        int flag = 1;

        //construct parameter

        String routeName = "CMD_Init";
        String machineId = JJHUtil.getDeviceId(activity);
        String version = SystemUtil.getAppVersion(activity);

        JSONObject json = new JSONObject();

        try {
            json.put("machineid", machineId);
            json.put("version", version);
            json.put("os", "android");
            // Logs the app version at error level under the class tag.
            Log.e(tag, "version" + ">>" + version);
        } catch (JSONException e) {}

        String parameter = json.toString();

        JJHMobileUtil.ServiceInvoke(activity, routeName, parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // With alertError false, the server's message is only logged below, and
                        // the -10000 check still runs.
                        if (alertError) {
                            new CommonDialog(activity, "错误提示", resultMessage);
                        }
                        Log.e(tag, "resultCode" + ">>>>>>>>>" + resultCode+"<<<<<<<resultType>>>>>>>>>"+
                        resultType+"<<<<<resultMessage>>>>>>>"+resultMessage
                        );
                        // A result code of "-10000" schedules the exit dialog through loadHandler
                        // 3000 ms later. Any message still pending with the same code is removed
                        // by handleMessage before it runs.
                        if(resultCode.equals("-10000"))
                        {
                           loadHandler.sendEmptyMessageDelayed(-10000,3000);

                        }


                    }

                    public void resultCallback(String result) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Unlike loadTypes, the network-error and empty cases here always toast;
                        // no flag suppresses them.
                        if(result.equals("您的网络出错啦"))
                        {
                            JJHUtil.showToast(activity, "您的网络出错啦");
                            return;
                        }

                        if(StringUtil.isEmpty(result)) {
                            JJHUtil.showToast(activity, "未知的错误，初始化失败");
                            return;
                        }

                        // The parsed init data goes into InitData before the raw text is cached
                        // and before progress is recorded.
                        InitData.parseInitInfo(activity, result, true);


                        if (!StringUtil.isEmpty(result)) {
                            SharedPreferencesUtil.setPerferences(activity, "KEY_INIT_CONTENT", result);
                        }
                        // Progress 1 is set before message 1 is posted, so by the time the handler
                        // runs, the init step is already recorded.
                        InitData.setInitProgress(1);


                        //start to load All types of merchant.
                        loadHandler.sendEmptyMessage(1);

                    }
                });

        return flag;
    }

    /**
     * Sends CMD_Login with account, password and device id. On success the parsed MemberInfo is
     * marked logged in, given the password that was passed in, stored in InitData, and that
     * password is written under KEY_PASSWORD. alert controls every toast, and the progress dialog,
     * when given, is dismissed on both paths.
     */
    public static int login(final Context context, String mUserAccout, String mPassword,
                            final Handler mHandler, final TransparentProgressDialog progressDialog, final boolean alert) {
        int flag = 1;

        //construct parameter
        String machineId = JJHUtil.getDeviceId(context);

        JSONObject json = new JSONObject();

        try {
            json.put("phonenumber", mUserAccout);
            json.put("password", mPassword);
            json.put("machineid", machineId);
        } catch (JSONException e) {

        }

        String parameter = json.toString();

        JJHMobileUtil.ServiceInvoke(context, "CMD_Login", parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        // Only single-character codes from 1 to 9 reset the cached member. For
                        // example, "3" has length 1 and parses to 3, so the stored password is
                        // cleared and the member is marked logged out. "0", "-1" and "10" all skip
                        // the reset.
                        if(resultCode != null && resultCode.length() == 1)
                        {
                            int code = Integer.parseInt(resultCode);
                            if(code > 0 && code < 10)
                            {
                                MemberInfo info = InitData.getMemberInfo(context);
                                if(info != null)
                                {
                                    info.setmPassword("");
                                    info.setIsLogined(false);
                                }
                            }
                        }

                        // The dialog is dismissed after the member reset, whether or not a reset
                        // happened.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }

                    public void resultCallback(String result) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // With alert false, the network-error text and empty results are not
                        // filtered out. They fall through to parseMemberInfo, and a null from it
                        // ends the call without any message.
                        if (alert && result.equals("您的网络出错啦")) {
                            JJHUtil.showToast(context, "您的网络出错啦");
                            return;
                        }

                        if (alert && StringUtil.isEmpty(result)) {
                            JJHUtil.showToast(context, "未知的错误，登录失败");
                            return;
                        }

                        // A null MemberInfo is the only failure signal on this path, and InitData
                        // keeps its previous member.
                        MemberInfo info = InitData.parseMemberInfo(context, result, false);
                        if (info == null) {
                            if (alert)
                                JJHUtil.showToast(context, "未知的错误，登录失败");
                            return;
                        }

                        // The logged-in flag and the password are set on the parsed object before
                        // it replaces the member in InitData.
                        info.setIsLogined(true);
                        info.setmPassword(mPassword);
                        InitData.setMemberInfo(info);
                        // The same password string that was passed in is written to preferences.
                        // Both cacheUserLogin overloads later read it back through
                        // MemberInfo.getPassword.
                        SharedPreferencesUtil.setPerferences(context, "KEY_PASSWORD", mPassword);
                        if (alert) {
                            JJHUtil.showToast(context, "登录成功");
                        }

                    }
                });

        return flag;
    }

    /**
     * Silently replays a login from the stored member. It does nothing when there is no member or
     * when the phone number or the password is empty. It logs in with the phone number, and it
     * does not first check InitData.isLogined. Because an Activity argument is more specific than
     * a Context, Activity callers resolve to this overload.
     */
    public static void cacheUserLogin(Activity activity) {
        MemberInfo mInfo = InitData.getMemberInfo(activity.getApplicationContext());
        if (mInfo != null) {

            String phoneNumber = mInfo.getPhone();
            String pwd = mInfo.getPassword();

            if (StringUtil.isEmpty(phoneNumber) || StringUtil.isEmpty(pwd))
                return;

            // A null handler, a null dialog and alert false mean the replayed login shows nothing,
            // whether it succeeds or fails.
            login(activity, phoneNumber, pwd, null, null, false);
        }
    }

    /**
     * Context overload: returns at once when a member is already logged in, and logs in with the
     * login id rather than the phone number.
     */
    public static void cacheUserLogin(Context context) {

        if (InitData.isLogined()) return;

        MemberInfo mInfo = InitData.getMemberInfo(context.getApplicationContext());
        if (mInfo != null) {

            String loginId = mInfo.getLoginId();
            String pwd = mInfo.getPassword();

            if (StringUtil.isEmpty(loginId) || StringUtil.isEmpty(pwd))
                return;
            login(context, loginId, pwd, null, null, false);
        }
    }

    /**
     * Sends a parameter string that the caller has already built as CMD_MerchantList. It does not
     * add CityCode and does not pass an explicit URL. Both paths dismiss the dialog and call back
     * only while the activity is not finishing. The error code is the server's code,
     * "NETWORK_ERROR", or null on success.
     */
    public static int loadMerchantList(final Activity activity, String parameter,
                                       final TransparentProgressDialog progressDialog, final DataLoadedCallback callback) {
        int flag = 1;

        JJHMobileUtil.ServiceInvoke(activity, "CMD_MerchantList", parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        // Once the activity is finishing, neither the dialog dismissal nor the
                        // callback runs, so the callback never touches a closing screen.
                        if (!activity.isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The network-error text is swapped for the localized
                            // string_network_error resource. Any other server message passes
                            // through unchanged.
                            String s = resultMessage.equals("您的网络出错啦")?activity.getString(R.string.string_network_error): resultMessage;
                            callback.dataLoadedCallback(resultCode, s);
                        }
                    }

                    public void resultCallback(String result) {
                        if (!activity.isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (result.equals("您的网络出错啦")) {
                                // The synthetic "NETWORK_ERROR" code keeps the error code
                                // non-empty, so callers that test StringUtil.isEmpty(errorCode)
                                // treat this case as a failure.
                                callback.dataLoadedCallback("NETWORK_ERROR",
                                        activity.getString(R.string.string_network_error));
                            } else {
                                // A null error code marks success. The callbacks in this class
                                // check it before parsing resultMessage.
                                callback.dataLoadedCallback(null, result);
                            }
                        }
                    }
                });

        return flag;
    }

    /**
     * Default variant that sends to ConstantPool.getUrlCgi().
     */
    public static int loadDataFromServer(
            final Activity activity, String routeName, String parameter, final DataLoadedCallback callback) {
        return loadDataFromServer(activity, routeName, parameter, callback, ConstantPool.getUrlCgi());
    }

    /**
     * Same request path as the default variant, but sent to ConstantPool.getUrlCart().
     */
    public static int loadCartFromServer(
            final Activity activity, String routeName, String parameter, final DataLoadedCallback callback) {
        return loadDataFromServer(activity, routeName, parameter, callback, ConstantPool.getUrlCart());
    }

    /**
     * Main Activity variant: adds the current CityCode to the parameter unless the caller already
     * supplied one, then sends to the given URL. For example, {"membercode":"m1"} goes out as
     * {"membercode":"m1","CityCode":<current city>}. A null or empty parameter becomes
     * {"CityCode":<current city>}. If the parameter is not a JSON object, or any step throws, the
     * exception is caught and the original string is sent unchanged.
     */
    public static int loadDataFromServer(
            final Activity activity, final String routeName, String parameter, final DataLoadedCallback callback, String url) {
        //construct parameter
        Log.e(tag,"url"+">>>>>>>>>>"+url+routeName);
        int flag = 1;

        try
        {
            // A null or empty parameter is parsed as "{}" so that CityCode can still be added.
            JSONObject json = new JSONObject(StringUtil.isEmpty(parameter) ? "{}" : parameter);
            if(!json.has("CityCode"))
            {
                json.put("CityCode",InitData.getLocationInfo().getCurrentCityCode());
                // The parameter is re-serialised only when the key was added. A parameter that
                // already has CityCode keeps its original text.
                parameter = json.toString();
            }
        }
        catch (Exception e)
        {

        }

        JJHMobileUtil.ServiceInvoke(activity, routeName, parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    // No progress dialog is handled here, unlike loadMerchantList. Callers that
                    // show one must dismiss it in their own DataLoadedCallback.
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        if (!activity.isFinishing()) {
                            Log.e(tag,"routeName=>>"+routeName+"resultMessage"+">>>>>>>>>>"+resultMessage);

                            String s = resultMessage.equals("您的网络出错啦")?activity.getString(R.string.string_network_error): resultMessage;
                            callback.dataLoadedCallback(resultCode, s);
                        }
                    }

                    public void resultCallback(String result) {

                        Log.e(tag,"result"+">>>>>>>>>>"+result);

                        // A response that arrives after the activity started finishing is logged
                        // and then dropped without calling back.
                        if (!activity.isFinishing()) {
                            if (result.equals("您的网络出错啦")) {
                                callback.dataLoadedCallback("NETWORK_ERROR",
                                        activity.getString(R.string.string_network_error));
                            } else {
                                callback.dataLoadedCallback(null, result);
                            }
                        }
                    }
                }, url);

        return flag;
    }

    /**
     * Context variant: no isFinishing guard, no CityCode injection, and no explicit URL. A call
     * made with an Activity resolves to the more specific Activity overload above, so only
     * Context-typed calls, such as loadIntroducer's application-context call, reach this one.
     */
    public static int loadDataFromServer(
            final Context activity, String routeName, String parameter, final DataLoadedCallback callback) {
        int flag = 1;

        JJHMobileUtil.ServiceInvoke(activity, routeName, parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        // Maps the network-error text the same way as the Activity variants. The
                        // callback always runs, because a Context offers no finishing state to
                        // check.
                        String s = resultMessage.equals("您的网络出错啦")?activity.getString(R.string.string_network_error): resultMessage;
                        callback.dataLoadedCallback(resultCode, s);
                    }

                    public void resultCallback(String result) {

                        if (result.equals("您的网络出错啦")) {
                            callback.dataLoadedCallback("NETWORK_ERROR",
                                    activity.getString(R.string.string_network_error));
                        } else
                            callback.dataLoadedCallback(null, result);
                    }
                });

        return flag;
    }

    /**
     * Sends CMD_CheckUpdate with the version, the OS name and a fixed type value. When new_version
     * is above 0, it stores a VersionInfo built from the reply in InitData and hands off to
     * JJHUtil.sendDelayMessage. Otherwise it toasts that the app is current, but only when
     * alertError is true.
     */
    public static void checkUpdate(final Context activity, final TransparentProgressDialog progressDialog, final boolean alertError) {
        //construct parameter
        String version = SystemUtil.getAppVersion(activity);

        JSONObject json = new JSONObject();

        try {
            json.put("version", version);
            json.put("os", "android");
            json.put("type", "traver");
        } catch (JSONException e) {}

        String parameter = json.toString();

        JJHMobileUtil.ServiceInvoke(activity, "CMD_CheckUpdate", parameter, "",
                new JJHMobileUtil.OnResultCallback() {
                    public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (alertError) {
                            new CommonDialog(activity, "错误提示", resultMessage);
                        }
                    }

                    public void resultCallback(String result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // With alertError false, the network-error text and empty results are not
                        // filtered here and go on to the tokenizer below.
                        if(alertError && result.equals("您的网络出错啦"))
                        {
                            JJHUtil.showToast(activity, "您的网络出错啦");
                            return;
                        }

                        if(alertError && StringUtil.isEmpty(result)) {
                            JJHUtil.showToast(activity, "未知的错误，初始化失败");
                            return;
                        }

                        JSONObject jsonObject = null;
                        JSONTokener tokener = new JSONTokener(result);
                        try {
                            // nextValue reads only the first JSON value. An array, a bare string
                            // or a number leaves jsonObject null and takes the unknown-data toast.
                            Object objjson = tokener.nextValue();
                            if(objjson instanceof JSONObject) jsonObject = (JSONObject)objjson;

                            if(jsonObject == null) {
                                JJHUtil.showToast(activity, "未知的数据错误");
                                return;
                            }

                            // Each getter throws a JSONException when its key is missing or
                            // mistyped. That jumps to the catch, which only logs, so nothing is
                            // stored and no toast appears.
                            if (jsonObject.getInt("new_version") > 0) {
                                String name = StringUtil.trim(jsonObject.getString("version_name"));
                                int size = jsonObject.getInt("file_size");
                                String comm = StringUtil.trim(jsonObject.getString("version_comm"));
                                String downurl = StringUtil.trim(jsonObject.getString("version_downurl"));
                                int compulsory = jsonObject.getInt("compulsory");

                                VersionInfo info = new VersionInfo();
                                info.setVersionName(name);
                                info.setVersionComm(comm);
                                info.setVersionDownLoadUrl(downurl);
                                info.setFileSize(size);
                                info.setCompulsory(compulsory);
                                InitData.setNewVerInfo(info);
                                // Runs only after InitData.setNewVerInfo, with the arguments 1 and
                                // 100L.
                                JJHUtil.sendDelayMessage(1, 100L);
                            } else {
                                if (alertError) {
                                    JJHUtil.showToast(activity, "当前应用已经是最新版本");
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("maplink", "loadInitInfo:" + e.getMessage());
                        }


                    }
                });
    }

    /**
     * Uploads the given trade codes as BL_ClientVipConsumption, then shows a result dialog whose
     * layout, text and buttons depend on the reply's "version" and "free" fields. A null or empty
     * code list returns at once. A missing member code or member info toasts a login prompt, and
     * nothing is sent.
     */
    public static void uploadConsumption(final Activity activity,
            final String strVersion,final ArrayList<String> codes,
                                         final String payMode, final TransparentProgressDialog progDialog) {
        if (codes == null || codes.size() <= 0)
            return;

        int size = codes.size();

        String routeName = "BL_ClientVipConsumption";
        String machineId = JJHUtil.getDeviceId(activity.getApplicationContext());
        String memberCode = InitData.getMemberCode(activity.getApplicationContext());
        MemberInfo mInfo = InitData.getMemberInfo(activity.getApplicationContext());

        if(StringUtil.isEmpty(memberCode) || mInfo==null)
        {
            JJHUtil.showToast(activity.getApplicationContext(), "操作未能完成，请先登录");
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("machineid", machineId);
            json.put("membercode", memberCode);
            json.put("loginid", mInfo.getLoginId());
            json.put("version", strVersion);
            json.put("paymode", payMode);
            // Codes are sent as a count plus keys numbered from 1. For ["A","B"], the request
            // carries codecount 2, tradecode_1 "A" and tradecode_2 "B".
            json.put("codecount", size);

            for(int n=0; n<size; n++)
            {
                int j=n+1;
                json.put("tradecode_"+j, codes.get(n));
            }
        } catch (JSONException e) {}

        String parameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            public void dataLoadedCallback(String errorCode, final String resultMessage) {
                if (!activity.isFinishing()) {
                    if(progDialog != null) progDialog.dismiss();

                    // Success needs an empty error code and a response of at least 20 characters.
                    // A non-empty shorter reply with a null code falls to the failure branch.
                    // There, with no code "1", its text is shown in an error dialog.
                    if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {
                        JSONObject jsonObject = null;
                        JSONTokener tokener = new JSONTokener(resultMessage);
                        try {
                            Object objjson = tokener.nextValue();
                            // A JSONException from any getter below jumps to the catch, which logs
                            // and returns. The mine page refresh after the try is then skipped.
                            if(objjson != null) jsonObject = (JSONObject)objjson;

                            if(jsonObject == null) {
                                JJHUtil.showToast(activity.getApplicationContext(), "未知的错误，数据返回失败");
                                return;
                            }

                            String version = jsonObject.getString("version");
                            // The flag is reset for every new result, so a share made for an
                            // earlier dialog cannot satisfy this one's dismiss listener.
                            shared = false;
                            // Version "1.0" selects dialog_consump_free, and any other version
                            // selects dialog_consump_free2. The same test later decides which
                            // fields are filled.
                            int view_src = R.layout.dialog_consump_free2;
                            if(version.equals("1.0"))
                                view_src = R.layout.dialog_consump_free;

                            final String free = jsonObject.getString("free");
                            final String merchantname = jsonObject.getString("merchantname");
                            final String merchantcode = jsonObject.getString("merchantcode");
                            final String consumecode = jsonObject.getString("consumecode");
                            String ordernumbers = jsonObject.getString("ordernumbers");
                            String rebate = jsonObject.getString("rebate");
                            String realmoney = jsonObject.getString("realmoney");
                            String newtrade = jsonObject.getString("newtrade");
                            final String tradecount = jsonObject.getString("tradecount");
                            String newtradecount = jsonObject.getString("newtradecount");
                            final int giftcount = jsonObject.getInt("giftcount");
                            final int showapprise = jsonObject.getInt("showapprise");

                            // The dialog is created before the listeners because both the click
                            // listener and the dismiss listener capture dlg.
                            final AlertDialog dlg = new AlertDialog.Builder(activity).create();
                            final String tempRealmoney = realmoney;
                            final String tempNewTrade = newtrade;

                            View.OnClickListener list = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Dispatches on the clicked view's id. For the "all" and "no"
                                    // results, the share button's id is changed to 1001 below, so
                                    // a click on it lands in the first case and only closes the
                                    // dialog.
                                    int id = v.getId();

                                    switch (id)
                                    {
                                        case 1001:
                                        {
                                            dlg.dismiss();
                                        }
                                        break;

                                        case R.id.consump_button_merchantinfo:
                                        {
                                            // For free, half and part, the dialog is left open
                                            // here. Its dismiss listener would re-show it anyway
                                            // until the user has shared.
                                            if(!free.equals("free") && !free.equals("half") && !free.equals("part"))
                                                dlg.dismiss();

                                            // With gifts waiting, the button opens the paged gift
                                            // list (BL_UserGiftList) instead of merchant info. It
                                            // returns without acting when no member code is
                                            // stored.
                                            if(giftcount > 0) {
                                                String membercode = InitData.getMemberCode(activity.getApplicationContext());
                                                if (StringUtil.isEmpty(membercode)) return;
                                                Intent intent = new Intent(activity, CommonListActivity.class);
                                                intent.putExtra("title", activity.getString(R.string.string_mine_gift));
                                                intent.putExtra("membercode", membercode);
                                                intent.putExtra("command", "BL_UserGiftList");
                                                intent.putExtra("paging", true);
                                                intent.putExtra("parameter", "");
                                                activity.startActivity(intent);
                                            } else
                                                loadMerchantInfoAndShow(activity, merchantcode);
                                        }
                                        break;
                                        case R.id.consump_button_share:
                                        {
                                            // shared is set before the dismiss call below, so the
                                            // dismiss listener does not reopen the dialog. This
                                            // holds even when the user is sent to the login screen
                                            // instead of sharing.
                                            shared = true;
                                            InitialisInfo initInfo = InitData.getInitialisInfo();
                                            String messsage = initInfo.getShareFreeMessage();
                                            // Half and part results use the half-free share
                                            // template. Every other value uses the free template.
                                            if(free.equals("half") || free.equals("part"))
                                                messsage = initInfo.getShareHalfFreeMessage();

                                            if (!StringUtil.isEmpty(messsage)){
                                                // %m becomes tradecount minus realmoney. For
                                                // example, tradecount "100" and realmoney "30" give
                                                // 70, formatted by StringUtil.floatToString. An
                                                // empty template is left as it is.
                                                messsage = messsage.replace("%m",
                                                        StringUtil.floatToString(Float.parseFloat(tradecount) -
                                                                Float.parseFloat(tempRealmoney)));
                                            }

                                            MemberInfo memberInfo = InitData.getMemberInfo(activity);
                                            // A member who is not logged in is sent to
                                            // LoginActivity rather than to the share flow. The
                                            // dialog is still dismissed, with shared already true.
                                            if(memberInfo!=null && memberInfo.isLogined()) {
                                                JJHUtil.share(activity,initInfo.getShareFreeTitle(),
                                                        messsage, initInfo.getShareFreeImageUrl(),
                                                        InitData.getDownLoadAppUrl(activity.getApplicationContext()), ConstantPool.NORMAL_SHARE,
                                                        "", merchantcode);
                                            }else
                                                activity.startActivity(new Intent(activity, LoginActivity.class));
                                            dlg.dismiss();
                                        }
                                        break;
                                    }
                                }
                            };

                            // The views are looked up by id in whichever layout was chosen. The
                            // order-number view is looked up only for version "1.0", which uses
                            // the other layout.
                            View view = JJHUtil.inflateView(activity,view_src);
                            TextView consump_txt_congratulate = (TextView) view.findViewById(R.id.consump_txt_congratulate);
                            TextView consump_txt_title = (TextView) view.findViewById(R.id.consump_txt_title);
                            TextView textview_consump_merchant_name = (TextView) view.findViewById(R.id.textview_consump_merchant_name);
                            TextView textview_consump_merchant_youxiaomili = (TextView) view.findViewById(R.id.textview_consump_merchant_youxiaomili);
                            TextView textview_consump_merchant_zengjiamili = (TextView) view.findViewById(R.id.textview_consump_merchant_zengjiamili);
                            TextView textview_consump_merchant_rebate = (TextView) view.findViewById(R.id.textview_consump_merchant_rebate);
                            Button shareButton = (Button) view.findViewById(R.id.consump_button_share);
                            Button infoButton = (Button) view.findViewById(R.id.consump_button_merchantinfo);
                            // When gifts are waiting, the info button is relabelled so that its
                            // text matches the gift-list action taken in the click handler.
                            if(giftcount > 0) {
                                String str = activity.getString(R.string.string_receive_gift);
                                infoButton.setText(str);
                            }
                            shareButton.setOnClickListener(list);
                            infoButton.setOnClickListener(list);

                            textview_consump_merchant_name.setText(merchantname);
                            // textview_consump_merchant_youxiaomili shows tradecount in both
                            // layouts. textview_consump_merchant_zengjiamili shows newtradecount
                            // for "1.0" and realmoney otherwise.
                            textview_consump_merchant_youxiaomili.setText(tradecount);
                            textview_consump_merchant_rebate.setText(rebate);
                            if(version.equals("1.0")) {
                                TextView textview_consump_merchant_number = (TextView) view.findViewById(R.id.textview_consump_merchant_number);
                                textview_consump_merchant_number.setText(ordernumbers);

                                textview_consump_merchant_zengjiamili.setText(newtradecount);
                            } else
                                textview_consump_merchant_zengjiamili.setText(realmoney);

                            // For free, half and part results, closing the dialog without sharing
                            // toasts a reminder and shows it again, so it stays until the user
                            // shares. For the other results, it may open a mandatory review
                            // screen.
                            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (free.equals("free") || free.equals("half") || free.equals("part")) {
                                        if(!shared) {
                                            JJHUtil.showToast(activity,"请分享您的好运吧");
                                            dlg.show();
                                        }
                                        return;
                                    }

                                    // Both conditions must hold before the review screen opens.
                                    // For example, newtrade "false" or showapprise 0 ends here, as
                                    // does a missing member code.
                                    if(!tempNewTrade.equals("true") || showapprise != 1) return;
                                    String membercode = InitData.getMemberCode(activity);
                                    if(StringUtil.isEmpty(membercode))  return;
                                    Intent intent = new Intent(activity, AppraiseActivity.class);
                                    intent.putExtra("merchantcode", merchantcode);
                                    intent.putExtra("merchantname", merchantname);
                                    intent.putExtra("membercode", membercode);
                                    intent.putExtra("consumecode", consumecode);
                                    // mustcomment true is passed to AppraiseActivity together with
                                    // the consumption code from the reply.
                                    intent.putExtra("mustcomment", true);
                                    activity.startActivity(intent);
                                }
                            };

                            //显示分享页面
                            if(free.equals("free") || free.equals("half") || free.equals("part")) {
                                // pos is taken before the replacement, so it marks where the
                                // inserted word starts. The template must contain "%1". For
                                // example, a template "AB%1CD" gives pos 2; the four-character
                                // replacement (space, two characters, space) yields length 8.
                                // Spans then cover [0,2) tomato at 17, [2,6) red at 19, and [6,8)
                                // tomato at 17.
                                String  strFreeContent = activity.getString(R.string.string_free_content);
                                int pos = strFreeContent.indexOf("%1");
                                // The first assignment is a default for the three values that can
                                // reach this block, and the checks below override it with the
                                // matching word.
                                String replace = " 全额 ";
                                if(free.equals("free")) replace = " 全额 ";
                                if(free.equals("half")) replace = " 半额 ";
                                if(free.equals("part")) replace = " 部分 ";
                                int len = replace.length();
                                strFreeContent = strFreeContent.replace("%1", replace);
                                int len1 = strFreeContent.length();

                                SpannableString ss = new SpannableString(strFreeContent);
                                ss.setSpan(new ForegroundColorSpan(
                                                activity.getResources().getColor(R.color.tomato)),
                                        0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The true flag makes AbsoluteSizeSpan read 17 as
                                // density-independent pixels rather than raw pixels.
                                ss.setSpan(new AbsoluteSizeSpan(17, true), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ss.setSpan(new ForegroundColorSpan(activity.getResources().
                                                getColor(R.color.text_color_descirption_red)),
                                        pos, pos+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The inserted word gets the larger size, 19, over exactly the len
                                // characters that start at pos.
                                ss.setSpan(new AbsoluteSizeSpan(19, true), pos, pos+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tomato)),
                                        pos+len, len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ss.setSpan(new AbsoluteSizeSpan(17, true), pos+len, len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                consump_txt_congratulate.setText(ss);
                                consump_txt_congratulate.setVisibility(View.VISIBLE);

                            }else if(free.equals("all")) {
                                // "all" shows the no-free text, lets the dialog be cancelled, and
                                // turns the share button into a close button through id 1001.
                                consump_txt_congratulate.setText(activity.getString(R.string.string_no_free_content));
                                consump_txt_congratulate.setVisibility(View.VISIBLE);
                                dlg.setCancelable(true);

                                shareButton.setId(1001);
                                shareButton.setText(activity.getString(R.string.string_close));
                            }else if(free.equals("no")){
                                consump_txt_congratulate.setVisibility(View.GONE);
                                if (newtrade.equals("true"))
                                    consump_txt_title.setText(activity.getString(R.string.string_discount_info));
                                else
                                    consump_txt_title.setText(activity.getString(R.string.string_used_bill_info));
                                dlg.setCancelable(true);

                                shareButton.setId(1001);
                                shareButton.setText(activity.getString(R.string.string_close));
                            }

                            // The dismiss listener is attached before the first show, so every
                            // later dismissal, including a button-driven one, goes through it.
                            dlg.setOnDismissListener(dismissListener);

                            // Touches outside the dialog never close it, whatever the cancelable
                            // setting.
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                            // The window content is replaced only after show(), since the dialog
                            // installs its own content the first time it is shown.
                            dlg.getWindow().setContentView(view);

                        } catch (JSONException e) {
                            Log.d("maplink","uploadConsumption:"+e.getMessage());
                            return;
                        }

                        // The mine page is refreshed only after the dialog was built without a
                        // JSON error, because the catch returns first.
                        if (JJHUtil.g_mineActivity != null) {
                            JJHUtil.g_mineActivity.initData();
                        }

                    }
                    else
                    {
                        // On failure, a network check starts first. Code "1" toasts the message;
                        // any other failure with a non-empty message opens an error dialog; and an
                        // empty message shows nothing.
                        NetWorkUtil.beginCheckNetwork();

                        if(errorCode!=null && errorCode.equals("1")) {
                            JJHUtil.showToast(activity.getApplicationContext(), resultMessage);
                        }
                        else if(!StringUtil.isEmpty(resultMessage)) {
                            new CommonDialog(activity, "错误提示", resultMessage);
                        }
                    }
                }
            }
        };

         // An Activity argument selects the Activity overload, so CityCode is added and the reply
         // is dropped if the activity is finishing.
         loadDataFromServer(activity, routeName, parameter, callback);
    }

    /**
     * Requests CMD_MerchantInfo with the merchant code, the member code and a wholesale flag sent
     * as "1" or "0". On a reply of at least 20 characters, it parses the merchant and opens the
     * merchant screen, passing showDailyProductListOnly through.
     */
    public static void loadMerchantInfoAndShow(final Activity context, String strCode, final boolean showDailyProductListOnly) {
        String membercode = InitData.getMemberCode(context.getApplicationContext());
        JSONObject json = new JSONObject();
        try {
                   json.put("merchantcode", strCode);
                           json.put("membercode", membercode);
                           json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
                           } catch (JSONException e) {}
                            String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if (!context.isFinishing()) {
                    Log.e("JJH", "dataLoadedCallback: resultMessage>>>" + resultMessage);
                    // Short replies and error codes share the failure branch: a network check,
                    // then the server message as a toast, or a generic refresh hint when the
                    // message is empty.
                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {

                        MerchantInfo merchantInfo = InitData.parseMerchantInfo(resultMessage);
                        // A parse that yields null or a merchant without a code ends silently;
                        // neither a screen nor a toast appears.
                        if(merchantInfo!=null && !StringUtil.isEmpty(merchantInfo.getMerchantCode())) {
                            JJHUtil.startMerchantActivity(context, merchantInfo, showDailyProductListOnly);
                        }
                    }
                    else
                    {
                        NetWorkUtil.beginCheckNetwork();
                        if(StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                        }else{
                            JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                        }
                    }
                }
            }
        };

        loadDataFromServer(context, "CMD_MerchantInfo", strParameter, callback);
    }

    /**
     * Two-argument form that opens the full merchant screen by passing false.
     */
    public static void loadMerchantInfoAndShow(final Activity context, String strCode) {
        loadMerchantInfoAndShow(context, strCode, false);
    }

    /**
     * Requests CMD_ObjectExtPictures, reads picturecount and the image fields numbered from 1, and
     * opens ShowImagesActivity with them. For example, picturecount 2 reads imagetitle_1,
     * imageurl_1, imagewidth_1, imageheight_1, then the _2 keys. One missing key throws, and the
     * catch only logs, so no screen opens.
     */
    public static void loadObjectExtPicturesAndShow(final Activity context, String strCode) {
        String membercode = InitData.getMemberCode(context.getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("objectcode", strCode);
            json.put("membercode", membercode);
        } catch (JSONException e) {}
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if (!context.isFinishing()) {

                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {
                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);
                        try {
                            Object objjson = tok.nextValue();
                            if(objjson != null) jsonObject = (JSONObject)objjson;

                            if(jsonObject == null) {
                                JJHUtil.showToast(context, "未知的数据错误");
                                return;
                            }

                            int picturecount = jsonObject.getInt("picturecount");
                            // A count of zero or less toasts that there are no more pictures, and
                            // no screen opens.
                            if(picturecount <= 0) {
                                JJHUtil.showToast(context, "没有更多的图片");
                                return;
                            }

                            ArrayList<PictureInfo> m_pictureInfos = new ArrayList<>();

                            for(int n=0; n<picturecount; n++)
                            {
                                PictureInfo info = new PictureInfo();
                                int j = n+1;
                                info.title = jsonObject.getString("imagetitle_"+j);
                                info.picUrl = jsonObject.getString("imageurl_"+j);
                                info.width = jsonObject.getInt("imagewidth_"+j);
                                info.height = jsonObject.getInt("imageheight_"+j);

                                m_pictureInfos.add(info);
                            }

                            // The collected list is re-keyed into intent extras: imagecount plus
                            // title_n, url_n, width_n and height_n, again numbered from 1.
                            Intent picInt = new Intent(context, ShowImagesActivity.class);
                            int size = m_pictureInfos.size();
                            picInt.putExtra("imagecount", size);
                            for(int n=0; n<size; n++)
                            {
                                PictureInfo info = m_pictureInfos.get(n);
                                picInt.putExtra("title_" + (n + 1), info.title);
                                picInt.putExtra("url_" + (n+1), info.picUrl);
                                picInt.putExtra("width_" + (n+1), info.width);
                                picInt.putExtra("height_" + (n+1), info.height);
                            }

                            context.startActivity(picInt);

                        } catch (JSONException e) {
                            Log.d("maplink","loadObjectExtPicturesAndShow:"+e.getMessage());
                        }
                    }
                    else
                    {
                        NetWorkUtil.beginCheckNetwork();
                        if(StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                        }else{
                            JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                        }
                    }
                }
            }
        };
        loadDataFromServer(context, "CMD_ObjectExtPictures", strParameter, callback);
    }

    /**
     * Same flow as loadMerchantInfoAndShow but looked up by public product code through
     * CMD_MerchantInfoByPublicProductCode. It opens the merchant screen through the two-argument
     * startMerchantActivity.
     */
    public static void loadMerchantInfoByPublicProductCodeAndShow(final Activity context, String strCode) {
        String membercode = InitData.getMemberCode(context.getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("productcode", strCode);
            json.put("membercode", membercode);
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {}
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if (!context.isFinishing()) {
                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {
                        MerchantInfo merchantInfo = InitData.parseMerchantInfo(resultMessage);
                        if(merchantInfo!=null && !StringUtil.isEmpty(merchantInfo.getMerchantCode())) {
                            JJHUtil.startMerchantActivity(context, merchantInfo);
                        }
                    }
                    else{
                        NetWorkUtil.beginCheckNetwork();                        if(StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                        }else{
                            JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                        }
                    }
                }
            }
        };
        loadDataFromServer(context, "CMD_MerchantInfoByPublicProductCode", strParameter, callback);
    }

    /**
     * Sends BL_ChangeUserOrganization for the member and the new organization code. On a reply
     * with ret "OK", it toasts and, while the activity is alive, shows orgname in the given
     * TextView and records orgcode on iInfo.
     */
    public static void uploadSetCurrentOrganization(final Activity context
            , final IntroducerInfo iInfo, final String membercode
            , final String orgcode, final String orgname, TextView textView) {
        JSONObject json = new JSONObject();
        try {
            json.put("membercode", membercode);
            json.put("organizationcode", orgcode);
        } catch (JSONException e) {}

        // The application context and the TextView are held through WeakReferences, so the pending
        // callback does not by itself keep them reachable. A cleared reference makes the success
        // path return or skip the view update.
        final WeakReference<Context> cont = new WeakReference<>(context.getApplicationContext());
        final WeakReference<TextView> view = new WeakReference<>(textView);
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            public void dataLoadedCallback(String errorCode, final String resultMessage) {
                // Unlike the other callbacks here, the success branch starts without an
                // isFinishing check. The activity state is checked only before the TextView is
                // touched.
                if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {
                    Context conte = cont.get();
                    if(conte == null) return;

                    JSONObject jsonObject = null;
                    JSONTokener tok = new JSONTokener(resultMessage);
                    try {
                        Object objjson = tok.nextValue();
                        if(objjson != null) jsonObject = (JSONObject)objjson;

                        if(jsonObject == null) {
                            JJHUtil.showToast(conte, "未知的数据错误");
                            return;
                        }

                        String ret = jsonObject.getString("ret");
                        // Only the exact string "OK" counts as success. Any other ret value toasts
                        // the unknown-data message.
                        if(!ret.equals("OK"))
                        {
                            JJHUtil.showToast(conte, "未知的数据错误");
                            return;
                        }
                    } catch (JSONException e) {
                        Log.d("maplink","uploadSetCurrentOrganization:"+e.getMessage());
                        return;
                    }

                    MemberInfo info = InitData.getMemberInfo(conte);
                    if(info != null) {
                        JJHUtil.showToast(conte, "所属组织已更改");
                        if (!context.isFinishing()) {
                            TextView v = view.get();
                            if(v != null) {
                                v.setText(orgname);
                                // iInfo is updated only when the TextView is still reachable, so
                                // the view text and the stored organization code change together.
                                iInfo.setCurrentOrgCode(orgcode);
                            }
                        }
                    }
                }
                else {
                    NetWorkUtil.beginCheckNetwork();                    if(StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                    }else{
                        JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                    }
                }
            }
        };

        loadDataFromServer(context, "BL_ChangeUserOrganization", strParameter, callback);
    }

    /**
     * Sends BL_ReceiveGift with the member code, the rule code, the sequence id and the device id.
     * On success it marks the gift received, shows a congratulation dialog and relabels the
     * button. The null-object, non-OK and error-response paths all re-enable the button.
     */
    public static void uploadReceiveGift(final Activity context, final UserGiftInfo iInfo
            , final String membercode, Button receiveButton) {
        JSONObject json = new JSONObject();
        try {
            json.put("membercode", membercode);
            json.put("rulecode", iInfo.getRuleCode());
            json.put("seqid", iInfo.getSeqId());
            json.put("machineid", JJHUtil.getDeviceId(context));
        } catch (JSONException e) {}

        final WeakReference<Button> button = new WeakReference<>(receiveButton);

        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            public void dataLoadedCallback(String errorCode, final String resultMessage) {

                if (!context.isFinishing()) {
                    Button b = button.get();

                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length()>=20) {
                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);
                        try {
                            Object objjson = tok.nextValue();
                            if(objjson != null) jsonObject = (JSONObject)objjson;

                            if(jsonObject == null) {
                                JJHUtil.showToast(context, "未知的数据错误");
                                if(b != null) b.setEnabled(true);
                                return;
                            }

                            String ret = jsonObject.getString("ret");
                            if(!ret.equals("OK"))
                            {
                                JJHUtil.showToast(context, "未知的数据错误");
                                if(b != null) b.setEnabled(true);
                                return;
                            }

                            // The gift is marked received before the dialog opens and before the
                            // button text changes.
                            iInfo.setIsReceived(1);
                            new CommonDialog(context, "恭喜您", "恭喜您获得由“"+iInfo.getMerchantName()+"”提供的“"+iInfo.getGiftContent()+"”。", false);
                        } catch (JSONException e) {
                            Log.d("maplink","uploadReceiveGift:"+e.getMessage());
                            return;
                        }

                        // The button is relabelled only after the reply parsed and ret was "OK",
                        // since every failure inside the try returns first.
                        if (b != null && (!context.isFinishing())) {
                            b.setText(context.getString(R.string.string_alread_received));
                        }

                    }
                    else {
                        NetWorkUtil.beginCheckNetwork();
                        if(StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                        }else{
                            JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                        }
                        if(b != null) b.setEnabled(true);
                    }
                }
            }
        };
        loadDataFromServer(context, "BL_ReceiveGift", strParameter, callback);
    }

    /**
     * Reports a call to a merchant through CMD_RecordCallMerchant, with the member code and the
     * current location. The reply is parsed but changes nothing and shows nothing.
     */
    public static void recordCallMerchant(final Activity activity, String merchantcode) {
        MemberInfo member = InitData.getMemberInfo(activity.getApplicationContext());
        String membercode = InitData.getMemberCode(activity.getApplicationContext());
        // The logged-in member's own code takes priority over the stored member code.
        if(member!=null && member.isLogined()) membercode = member.getMemberCode();

        String strLng = "";
        String strLat = "";
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Coordinates are sent only if either one is above 0.001. At (0, 0), or with both
            // values negative such as (-70, -30), lat and lng go out as empty strings, though both
            // keys are still present.
            if (lng > 0.001 || lat > 0.001) {
                strLng = "" + lng;
                strLat = "" + lat;
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", merchantcode);
            json.put("membercode", membercode);
            json.put("lat", strLat);
            json.put("lng", strLng);
        } catch (JSONException e) {}
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if(!(activity.isFinishing())) {
                    if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);

                        try {
                            Object objjson = tok.nextValue();
                            if(objjson != null) jsonObject = (JSONObject)objjson;
                            // Both outcomes of the ret check return without effect. Only a
                            // JSONException leaves a trace, in the log.
                            String ret = jsonObject.getString("ret");
                            if(!ret.equals("OK"))
                            {
                                return;
                            }

                            return;
                        } catch (JSONException e) {
                            Log.d("maplink", "LoadServerDataAPI recordCallMerchant:" + e.getMessage());
                        }
                    }
                }
            }
        };
        loadDataFromServer(activity, "CMD_RecordCallMerchant", strParameter, callback);
    }

    /**
     * Requests CMD_PublicProductInfo. If infocount is below 1 it toasts that no details exist;
     * otherwise it fills a PublicProductInfo and opens PublicProductActivity.
     */
    public static void loadPublicProductInfoAndShow(final Activity activity, String productCode) {

        MemberInfo member = InitData.getMemberInfo(activity.getApplicationContext());
        String membercode = InitData.getMemberCode(activity.getApplicationContext());
        // Uses the same member-code priority as recordCallMerchant.
        if(member!=null && member.isLogined()) membercode = member.getMemberCode();

        JSONObject json = new JSONObject();
        try {
            json.put("productcode", productCode);
            json.put("membercode", membercode);
        } catch (JSONException e) {}
        String strParameter = json.toString();
        
        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if(!(activity.isFinishing())) {
                    if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);

                        try {
                            Object objjson = tok.nextValue();
                            if(objjson != null) jsonObject = (JSONObject)objjson;
                            int infocount  = jsonObject.getInt("infocount");
                            if(infocount < 1) {
                                JJHUtil.showToast(activity.getApplicationContext(), "该产品没有详细信息");
                                return;
                            }

                            PublicProductInfo info = new PublicProductInfo();
                            info.setProductCode(StringUtil.trim(jsonObject.getString("code")));
                            info.setProductName(StringUtil.trim(jsonObject.getString("name")));
                            info.setIconUrl(StringUtil.trim(jsonObject.getString("icon")));
                            info.setNotice(StringUtil.trim(jsonObject.getString("notice")));
                            info.setWebUrl(StringUtil.trim(jsonObject.getString("weburl")));
                            info.setPrice(StringUtil.trim(jsonObject.getString("price")));
                            info.setPriceUnit(StringUtil.trim(jsonObject.getString("priceunit")));
                            info.setMerchantCount(jsonObject.getInt("merchantcount"));
                            info.setFirstImageUrl(jsonObject.getString("firstimage"));
                            info.setFirstImageWidth(jsonObject.getInt("firstimagewidth"));
                            info.setFirstImageHeight(jsonObject.getInt("firstimageheight"));
                            info.setRemark(jsonObject.getString("remark"));

                            // Only name, code, remark, icon, the first image with its size, and
                            // merchantcount are put into the intent.
                            Intent intent = new Intent(activity, PublicProductActivity.class);
                            intent.putExtra("name", info.getProductName());
                            intent.putExtra("code", info.getProductCode());
                            intent.putExtra("remark", info.getRemark());
                            intent.putExtra("icon", info.getIconUrl());
                            intent.putExtra("firstimage",info.getFirstImageUrl());
                            intent.putExtra("firstimagewidth",info.getFirstImageWidth());
                            intent.putExtra("firstimageheight",info.getFirstImageHeight());
                            intent.putExtra("merchantcount",info.getMerchantCount());
                            activity.startActivity(intent);

                        } catch (JSONException e) {
                            Log.d("maplink", "LoadServerDataAPI loadPublicProductInfoAndShow:" + e.getMessage());
                        }
                    }
                    else
                    {
                        NetWorkUtil.beginCheckNetwork();
                        if(StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.warn_loaddata_failed_refresh));
                        }else{
                            JJHUtil.showToast(activity.getApplicationContext(), resultMessage);
                        }
                    }
                }
            }
        };
        loadDataFromServer(activity, "CMD_PublicProductInfo", strParameter, callback);


    }

    /**
     * Sends a complaint through CMD_RecordComplaint with the given fields, the member code and the
     * current location. The reply's ret is read, but neither outcome shows anything.
     */
    public static void recordComplaint(final Activity activity, String type,String title,
                                       String name,String tel,String object,String region,String comment)
    {

        MemberInfo member = InitData.getMemberInfo(activity.getApplicationContext());
        String membercode = InitData.getMemberCode(activity.getApplicationContext());
        if(member!=null && member.isLogined()) membercode = member.getMemberCode();

        String strLng = "";
        String strLat = "";
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Uses the same 0.001 rule as recordCallMerchant: unless one coordinate is above it,
            // both go out as empty strings.
            if (lng > 0.001 || lat > 0.001) {
                strLng = "" + lng;
                strLat = "" + lat;
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("membercode", membercode);
            json.put("type", type);
            json.put("title", title);
            json.put("name", name);
            json.put("tel", tel);
            json.put("object", object);
            json.put("region", region);
            json.put("comment", comment);
            json.put("lat", strLat);
            json.put("lng", strLng);

        } catch (JSONException e) {}
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if(!(activity.isFinishing())) {
                    if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);

                        try {
                            Object objjson = tok.nextValue();
                            if(objjson != null) jsonObject = (JSONObject)objjson;
                            String ret = jsonObject.getString("ret");
                            if(!ret.equals("OK"))
                            {

                                return;
                            }

                            return;
                        } catch (JSONException e) {
                            Log.d("maplink", "LoadServerDataAPI recordComplaint:" + e.getMessage());
                        }
                    }
                }
            }
        };
        loadDataFromServer(activity, "CMD_RecordComplaint", strParameter, callback);

    }

    /**
     * Runs only while KEY_INTRODUCERCODE still holds its "-1" default. It sends CMD_GetIntroducer
     * with the device id and the WebView user agent, then stores the returned introducer. A failed
     * request leaves "-1" in place, so the next call tries again.
     */
    public static void loadIntroducer(final Activity context) {
        String s = (String) SharedPreferencesUtil.getPerferences(JJHUtil.getAppContext(), "KEY_INTRODUCERCODE", "-1");
        if (!"-1".equals(s)) {
            return;
        }

        // the WebView user agent is sent along with the device id
        WebView view = new WebView(context);
        // The WebView is created only to read its user agent string.
        String agent = view.getSettings().getUserAgentString();
        // The WebView is destroyed right after the user agent is read.
        view.destroy();

        String routeName = "CMD_GetIntroducer";
        String machineId = JJHUtil.getDeviceId(context);

        JSONObject json = new JSONObject();

        try {
            json.put("machineid", machineId);
            json.put("User-Agent", agent);
        } catch (JSONException e) {}
        String strParameter = json.toString();

        final DataLoadedCallback callback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {

                if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                    JSONObject jsonObject = null;
                    JSONTokener tok = new JSONTokener(resultMessage);

                    try {
                        Object objjson = tok.nextValue();
                        if(objjson != null) jsonObject = (JSONObject)objjson;

                        String introducer = jsonObject.getString("introducer");
                        // An empty introducer is stored as "", which still differs from "-1", so
                        // later calls return early and do not ask again.
                        if(StringUtil.isEmpty(introducer)) introducer = "";
                        SharedPreferencesUtil.setPerferences(JJHUtil.getAppContext(), "KEY_INTRODUCERCODE", introducer);

                    } catch (JSONException e) {
                        Log.d("maplink", "LoadServerDataAPI loadIntroducer:" + e.getMessage());
                    }
                }
            }
        };
        // The application context is a plain Context, so the Context overload runs: no isFinishing
        // check, no CityCode, and the default URL.
        loadDataFromServer(context.getApplicationContext(), routeName, strParameter, callback);
    }

    /**
     * Requests REGION_CityInfoList from ConstantPool.getUrlVechile() and appends each available
     * city to container, in letter order from A to Z. The container is not cleared first. For
     * example, {"count":3,"City_B":{"count":2,"City_1":{..},"City_2":{..}}} adds B's two cities,
     * provided each one reports isAvailable.
     */
    public static void loadCityList(Activity activity, final ArrayList<CityInfo> container) {

        loadDataFromServer(activity, "REGION_CityInfoList", "{}", new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {

                if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
                    try {
                        JSONObject json = new JSONObject(resultMessage);
                        int count = json.optInt("count"); //总城市个数
                        // optInt returns 0 for a missing count, so a reply without one adds
                        // nothing.
                        if(count<=0) return;
                        //遍历A-Z City
                        for (char c = 'A'; c <= 'Z'; c++){
                            JSONObject alphabetJson = json.optJSONObject("City_"+c);
                            if(alphabetJson!=null){
                                // Each letter object has its own count, and its cities are read as
                                // City_1 up to City_<count>. Missing entries are skipped.
                                int cc = alphabetJson.optInt("count");
                                if(cc > 0){
                                    //某字母City_N
                                    for(int i = 1;i<=cc;i++){
                                        JSONObject cityJson = alphabetJson.optJSONObject("City_"+i);
                                        if(cityJson!=null){
                                            CityInfo cityInfo = new CityInfo(cityJson);
                                            // Cities whose CityInfo reports not available are left
                                            // out of the container.
                                            if(cityInfo.isAvailable())
                                            container.add(cityInfo);
                                        }
                                    }
                                }
                            }
                        }
                        Log.i("loadCityList", "size = "+container.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // On failure only a network check starts. The container is left as it was and
                    // no message appears.
                    NetWorkUtil.beginCheckNetwork();
                }
            }
        },ConstantPool.getUrlVechile());

    }

}
