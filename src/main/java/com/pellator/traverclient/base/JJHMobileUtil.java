/*
 * Static gateway for server calls and page-stay statistics. ServiceInvoke first records a
 * statistics entry for product-detail routes. With no network it either reads a cached result on a
 * worker thread and posts it through the handler, or reports a network error. With a network it
 * builds a post body and passes it to request, which starts a task by request type. For post
 * tasks, getResult turns the returned string into a success or error callback. The list of
 * statistics records is shared with statisticsTime. Each call to statisticsTime adds stay time to
 * records whose activity is on top, and submits and drops records whose activity is destroyed.
 */
package com.pellator.traverclient.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.StatisticsInfo;
import com.pellator.traverclient.https.AbstractRequest;
import com.pellator.traverclient.https.PostAsyncTask;
import com.pellator.traverclient.https.PostBinaryAsyncTask;
import com.pellator.traverclient.https.PostBinaryBody;
import com.pellator.traverclient.https.PostBody;
import com.pellator.traverclient.https.ReportBodyUtil;
import com.pellator.traverclient.util.CacheUtil;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JJHMobileUtil {
    private static final String tag = "JJHMobileUtil";

    //单例模式的用例
    private static JJHMobileUtil _inst = new JJHMobileUtil();
    /**
     * Holds the post task most recently started by request; each new post request replaces it.
     */
    static AsyncTask<AbstractRequest, Object, AbstractRequest> task = null;
    /**
     * Shared by addStatisticsInfo, which adds at most one record per context, and statisticsTime,
     * which updates and removes records.
     */
    private static List<StatisticsInfo> statisticsInfos = new ArrayList<>(); //记录正在加载的产品信息

    //单例对象的读取方法
    public static JJHMobileUtil getInstance() {
        return _inst;
    }

    //防止被反序列化
    private Object readResolve() {
        return _inst;
    }


    //对返回值的处理
    public interface OnResultCallback {
        void resultCallback(String result);

        /**
         * For server errors, error holds the numeric code as text and errorcode is empty; for
         * network failures both carry a marker such as NETWORK_ERROR or ERROR_CONNECT, and
         * errormsg is the user-facing text.
         */
        void resultCodeCallback(String error, String errorcode, String errormsg);
    }

    //将缓存读取的结果回调到主线程
    final static Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The map comes from getCache, which puts the keys "result" and "callback".
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            OnResultCallback resultCallback = (OnResultCallback) map.get("callback");
            String result = (String) map.get("result");
            resultCallback.resultCallback(result);
        }
    };

    /**
     * 外界网络请求接口
     *
     * @param _context       内容的上下文
     * @param routeName      路由名
     * @param postBody       post需要的内容
     * @param bodyId         无网络时读取缓存所用的标识
     * @param resultCallback 结果回调
     */
    public static void ServiceInvoke(Context _context, String routeName, String postBody, String bodyId, OnResultCallback resultCallback) {
        // Uses the default CGI URL from ConstantPool.
        ServiceInvoke(_context, routeName, postBody, bodyId, resultCallback, ConstantPool.getUrlCgi());
    }


    /**
     *
     * @param _context       上下文
     * @param routeName      路由名，即方法名
     * @param parameter      参数
     * @param bodyId         无网络时读取缓存所用的标识
     * @param resultCallback 结果回调
     * @param urlCgi         网址
     */
    public static void ServiceInvoke(final Context _context, final String routeName, String parameter, final String bodyId, final OnResultCallback resultCallback, String urlCgi) {
        // The statistics record is made before the network check, so product-page visits count
        // even when the page is served offline or from cache.
        addStatisticsInfo(_context, routeName, parameter);
        if (!NetWorkUtil.isNetWorkAvailable(_context)) {
            //无网络，可缓存的接口读缓存，其余接口提示无网络（登录接口除外）
            ConstantPool.getInstance().IS_CACHE = true;
            if (CacheUtil.getRouteNames().contains(routeName)) {
                getCache(_context, routeName, bodyId, resultCallback);
            } else {
                // For CTR_Login with no network, no callback is made at all.
                if (!routeName.equals("CTR_Login")) {
                    resultCallback.resultCodeCallback("NETWORK_ERROR", "NETWORK_ERROR", "您没有可用的网络，请设置网络");
                }
            }
        } else {
            ConstantPool.getInstance().IS_CACHE = false;
            //有网络，走网络请求
            PostBody postBody = ReportBodyUtil.getPostBody(_context, routeName, parameter);
            Log.e("JJHMobileUtil", "postBodypostBody.getSessionID()" + postBody.getSessionID());
            RequsetMessage requsetMsg = new RequsetMessage(postBody, urlCgi);
            request(requsetMsg, _context, resultCallback);
        }
    }

    /**
     * 上传二进制数据
     *
     * @param _context
     * @param url
     * @param body
     * @param resultCallback
     */
    public static void uploadBinaryData(final Context _context, String url, PostBinaryBody body, final OnResultCallback
            resultCallback) {
        // Unlike ServiceInvoke, there is no cache fallback and no statistics record here.
        if (!NetWorkUtil.isNetWorkAvailable(_context)) {
            resultCallback.resultCodeCallback("NETWORK_ERROR", "NETWORK_ERROR", "您没有可用的网络，请设置网络");
        } else {
            RequsetMessage requsetMsg = new RequsetMessage(url, body);
            request(requsetMsg, _context, resultCallback);
        }
    }

    //获取缓存
    private static void getCache(final Context context, final String routeName, final String mybodyId, final
    OnResultCallback resultCallback) {
        // The cache is read on a new thread. The result goes through the handler, so the callback
        // runs on the handler's thread, not on this worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mResult = CacheUtil.getCacheXML(context, routeName, mybodyId);
                // A missing cache entry is replaced by a fixed error text that is still delivered
                // through resultCallback, so callers receive it as a normal result, not as an
                // error code.
                if (TextUtils.isEmpty(mResult)) {
                    mResult = "您的网络出错啦";
                }
                Message message = new Message();
                HashMap<String, Object> map = new HashMap<>();
                map.put("result", mResult);
                map.put("callback", resultCallback);
                message.obj = map;
                handler.sendMessage(message);
            }
        }).start();
    }


    //对请求进行处理，根据不同的类型有不同的请求方式
    private static void request(AbstractRequest request, final Context _context, final OnResultCallback resultCallback) {
        // request is a RequsetMessage built by the methods above. Its type picks the transport,
        // and any type other than the two below starts nothing and makes no callback.
        if (request == null) {
            return;
        }
        // 普通post请求
        if (request.type == 3) {
            // The finished task comes back in onGetResult as a RequsetMessage, whose result string
            // goes through getResult. Progress and cancel are ignored, so a cancelled task
            // produces no callback.
            task = new PostAsyncTask(
                    _context, new AbstractCallBack.OnUICallback() {
                @Override
                public void onProgress(int progress, String msg) {
                }

                @Override
                public void onGetResult(AbstractRequest request) {
                    RequsetMessage result = (RequsetMessage) request;
                    String strResult = result.result;
                    Log.e("JJHMobileUtil", "通用请求result>>>>>>>>>" + result.result);
                    getResult(_context, strResult, resultCallback);
                }

                @Override
                public void onCancel() {
                }
            }).execute(request);
        }
        // 以二进制数据方式上传文件
        if (request.type == 5){
            // The binary task is given resultCallback directly, so getResult's error
            // classification is not applied to uploads.
            PostBinaryAsyncTask.request(request, _context, resultCallback);
        }
    }

    /**
     * 对错误代码进行处理后并回调回相关调用方
     *
     * @param context        应用进程中环境参数
     * @param result         服务器返回的数据
     * @param resultCallback 数据处理后的回调函数
     */
    private static void getResult(Context context, String result, OnResultCallback resultCallback) {
        // An empty result, as judged by StringUtil.isEmpty, is passed to resultCallback as a
        // success.
        if (StringUtil.isEmpty(result)) {
            Log.e("JJHMobileUtil", "getResult: 555555555555");
            resultCallback.resultCallback(result);
        } else {
            //有网络，但没有得到数据
            if (result.equals("ERROR_CONNECT") || result.equals("ERROR_SOCKET")) {
                resultCallback.resultCodeCallback(result, "ERROR_CONNECT", "您的网速不太给力嘞~");
                Log.e("JJHMobileUtil", "getResult: 11111111");
                return;
            }
            if (!StringUtil.isEmpty(result)) {
                // getErrorCode reads the code from the returned JSON. For example, code 0 delivers
                // the whole JSON string as the result, while code 1001 calls
                // resultCodeCallback("1001", "", info).
                int code = StringUtil.getErrorCode(result);
                Log.e("JJHMobileUtil", "getResult: 222222222");
                if (code == 0) {
                    // 正确的json返回数据
                    Log.e("JJHMobileUtil", "getResult: 33333333333");
                    resultCallback.resultCallback(result);
                } else {
                    Log.e("JJHMobileUtil", "getResult: 444444444");
                    // 经过封装后的服务器返回错误提示  失败
                    String info = StringUtil.getErrorInfo(result);
                    resultCallback.resultCodeCallback(code + "", "", info);
                }
            }
        }
    }

    // 记录停留在某个产品界面的时间
    private static void addStatisticsInfo(Context context, String routeName, String param) {
        try {
            // Only these three product-detail routes are recorded; the merchant and product codes
            // come from the route's JSON parameter.
            if (routeName.equals("CMD_MerchantInfo") || routeName.equals("CMD_ProductExtendInfo") ||
                    routeName.equals("CMD_DailyRentProductInfo")) {
                // The first record is added without calling the activity's statistics methods.
                // Every record starts with a stay time of 1.
                if (statisticsInfos.size() == 0) {
                    StatisticsInfo newStatisticsInfo = new StatisticsInfo();
                    newStatisticsInfo.setContext(context);
                    newStatisticsInfo.setMerchantCode(getMerchantCode(param));
                    newStatisticsInfo.setProductCode(getProductCode(param));
                    newStatisticsInfo.setStayTime(1);
                    statisticsInfos.add(newStatisticsInfo);
                } else {
                    // 每个界面只记一条：已有本界面的记录时不再添加。The context is cast to
                    // BaseActivity, and any exception, including a failed cast, is swallowed.
                    for (int i = 0; i < statisticsInfos.size(); i++) {
                        if (statisticsInfos.get(i).getContext() == context) {
                            return;
                        }
                    }
                    ((BaseActivity) context).pauseStatisticsTime();
                    // Later records are added between the activity's pauseStatisticsTime and
                    // doStatisticsTime calls.
                    StatisticsInfo newStatisticsInfo = new StatisticsInfo();
                    newStatisticsInfo.setContext(context);
                    newStatisticsInfo.setMerchantCode(getMerchantCode(param));
                    newStatisticsInfo.setProductCode(getProductCode(param));
                    newStatisticsInfo.setStayTime(1);
                    statisticsInfos.add(newStatisticsInfo);
                    ((BaseActivity) context).doStatisticsTime();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 统计访问界面的时间,最低版本为android 4.2
     */
    @SuppressLint("NewApi")
    public static void statisticsTime() {
        // Each call adds one to the stay time of every live record whose activity class is the top
        // activity of the front task, so stay time counts calls. For example, a record created at
        // 1 and found on top in three calls is submitted with 4.
        try {
            if (statisticsInfos != null && statisticsInfos.size() > 0) {
                for (int i = 0; i < statisticsInfos.size(); i++) {
                    StatisticsInfo statisticsInfo = statisticsInfos.get(i);
                    Context context = statisticsInfo.getContext();
                    String className = context.getClass().getName();
                    // A destroyed activity has its record submitted and removed. Any exception,
                    // such as a context that is not a BaseActivity, silently ends the whole pass.
                    boolean isDestroyed = ((BaseActivity) context).isDestroyed();
                    if (isDestroyed) {
                        submitStatisticsTime(context, statisticsInfo);
                        statisticsInfos.remove(statisticsInfo);
                        // 删除后下一项前移到当前位置
                        i--;
                    } else {
                        ActivityManager am = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        // getRunningTasks(1) returns only the front task, whose topActivity is
                        // compared with this record's activity class.
                        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                        if (list != null && list.size() > 0) {
                            ComponentName cpn = list.get(0).topActivity;
                            // Because activities are matched by class name, two live instances of
                            // the same activity class both gain time.
                            if (!StringUtil.isEmpty(className) && className.equals(cpn.getClassName())) {
                                statisticsInfo.setStayTime(statisticsInfo.getStayTime() + 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the merchantcode value, or "" when the key is missing or param is not valid JSON;
     * for example, {"merchantcode":"M1"} gives "M1".
     */
    public static String getMerchantCode(String param) {
        String merchantCode = "";
        try {
            JSONObject obj = new JSONObject(param);
            merchantCode = obj.optString("merchantcode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merchantCode;
    }

    /**
     * Same as getMerchantCode but for the productcode key.
     */
    public static String getProductCode(String param) {
        String productCode = "";
        try {
            JSONObject obj = new JSONObject(param);
            productCode = obj.optString("productcode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productCode;
    }

    /**
     * Sends the accumulated stay time as a CMD_MemberAccessRecord call with accessType "1";
     * stayTime is sent as a string. A JSONException only skips the remaining keys, and the partial
     * object is still sent.
     */
    public static void submitStatisticsTime(final Context context, StatisticsInfo statisticsInfo) {
        String routeName = "CMD_MemberAccessRecord";
        JSONObject jsonObject = new JSONObject();
        try {
            String memberCode = InitData.getMemberCode(context);
            jsonObject.put("memberCode", memberCode);
            jsonObject.put("merchantCode", statisticsInfo.getMerchantCode());
            jsonObject.put("productCode", statisticsInfo.getProductCode());
            jsonObject.put("stayTime", statisticsInfo.getStayTime() + "");
            jsonObject.put("accessType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        // The request goes through LoadServerDataAPI rather than ServiceInvoke. The response is
        // only passed to the activity's isResponseOk, with context cast to BaseActivity.
        LoadServerDataAPI.loadDataFromServer(context, routeName, param, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                boolean isOk = ((BaseActivity) context).isResponseOk(errorMessage, resultMessage, true);
                if (isOk) {

                }
            }
        });
    }
}
