/*
 * Sends the string given as the first background parameter to the Base_UnionPaySignValidate route
 * at ConstantPool.getUrlBase2() through DataRequester.doRequester. The route and URL are set after
 * the super constructor runs.
 */
package com.pellator.traverclient.data;

import android.app.Activity;

import com.pellator.traverclient.util.ConstantPool;

/**
 * @Description: 银联支付验签
 */
public class UnionPaySignValidateRequester extends DataRequester
{
	public UnionPaySignValidateRequester(Activity activity, DataLoadedCallback loadedCallback)
	{
		super(activity, loadedCallback);
		mRouteName = "Base_UnionPaySignValidate";
		mUrl = ConstantPool.getUrlBase2();
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		String data = (String)params[0];
		doRequester(data);
		return null;
	}
}
