/*
 * Runs one server request as an AsyncTask. The constructor stores the activity, route name,
 * parameter string, callback and endpoint and then starts the task, and doInBackground passes them
 * to LoadServerDataAPI.loadDataFromServer.
 */
package com.pellator.traverclient.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;

public class Requester extends AsyncTask<Object, Void, Void>
{
	protected String mUrl = ConstantPool.getUrlVechile();
	protected Activity mActivity;
	protected String mRouteName;
	protected String mParams;
	protected DataLoadedCallback mDataLoadedCallback;
	
	public Requester(Activity activity, String routeName, String params, DataLoadedCallback dataLoadedCallback, String url)
	{
		this.mActivity = activity;
		this.mRouteName = routeName;
		this.mParams = params;
		this.mDataLoadedCallback = dataLoadedCallback;
		// An empty or null url keeps the ConstantPool default; the shorter constructor always
		// passes null.
		if (!StringUtil.isEmpty(url))
			mUrl = url;
				
		// Creating a Requester sends the request at once, so every field that doInBackground reads
		// must be assigned before this call.
		this.execute(params);
	}
	
	public Requester(Activity activity, String routeName, String params, DataLoadedCallback dataLoadedCallback)
	{
		this(activity, routeName, params, dataLoadedCallback, null);
	}
	
	protected void debug(String msg)
	{
		Log.i(getClass().getName(), msg);
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
		LoadServerDataAPI.loadDataFromServer(mActivity, mRouteName, mParams, mDataLoadedCallback, mUrl);
		return null;
	}
}
