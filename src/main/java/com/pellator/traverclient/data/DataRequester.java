/*
 * Base class for tasks that fetch server data. It holds the calling Activity, the route name, the
 * target URL and the callback. A subclass sets mRouteName, then calls doRequester with its
 * parameters. The JSON form is turned into a string and passed with the route, URL and callback to
 * LoadServerDataAPI.loadDataFromServer. mUrl starts as ConstantPool.getUrlVechile() for every
 * instance and can be replaced by a subclass.
 */
package com.pellator.traverclient.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pellator.traverclient.util.ConstantPool;

import org.json.JSONObject;

/**
 * 自动读取服务器数据基类
 * 
 */
public abstract class DataRequester extends AsyncTask<Object, Void, Void> {
	/** 服务器地址 */
	protected String mUrl = ConstantPool.getUrlVechile();
	/** Activity object */
	protected Activity mActivity;
	/** 数据加载完毕之后的回调接口 */
	protected DataLoadedCallback mDataLoadedCallback;
	/** 保存路由名称 */
	protected String mRouteName;
	
	/**
	 * @param activity
	 * @param dataLoadedCallback 数据加载完毕之后的回调接口
	 */
	public DataRequester(Activity activity, DataLoadedCallback dataLoadedCallback) {
		super();
		this.mActivity = activity;
		this.mDataLoadedCallback = dataLoadedCallback;
	}

	/**
	 * 发送请求
	 * @param params 请求参数
	 */
	protected void doRequester(JSONObject params) {
		doRequester(params.toString());
	}
	
	/**
	 * 请求
	 * @param params 参数
	 */
	protected void doRequester(String params) {
		// mRouteName is passed as it stands, so it must be assigned before this call.
		LoadServerDataAPI.loadDataFromServer(mActivity, mRouteName, params, mDataLoadedCallback, mUrl);
	}
	
	/**
	 * 测试接口，仅供调试使用
	 * @param msg
	 */
	protected void debug(String msg) {
		Log.i(getClass().getName(), msg);
	}
}
