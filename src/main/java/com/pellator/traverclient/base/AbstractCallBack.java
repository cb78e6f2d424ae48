/*
 * Holds a public request field for results and declares the UI callback interface through which
 * request tasks report progress, a finished request, or cancellation.
 */
package com.pellator.traverclient.base;

import com.pellator.traverclient.https.AbstractRequest;

public abstract class AbstractCallBack {

    /**
     * 请求以后得到的数据
     */
    public AbstractRequest datas;


    /**
     * UI线程回调函数总共3个
     * 请求中
     * 请求成功
     * 请求取消
     */
    public interface OnUICallback {
        //请求中
        void onProgress(int progress, String msg);

        //请求成功
        void onGetResult(AbstractRequest request);

        //请求被取消
        void onCancel();
    }
}
