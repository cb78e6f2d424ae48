/*
 * Base for request tasks that hand the finished request to a UI callback unless the task was
 * cancelled, and report errors through progress updates whose first value is a negative flag.
 */
package com.pellator.traverclient.https;

import android.content.Context;
import android.os.AsyncTask;

import com.pellator.traverclient.base.AbstractCallBack;

/**
 * AsyncTask的父类
 */
public abstract class BaseAsyncTask extends
		AsyncTask<AbstractRequest, Object, AbstractRequest> {
	protected Context activity;

	protected AbstractCallBack.OnUICallback callback;

	public BaseAsyncTask(Context activity, AbstractCallBack.OnUICallback call) {
		super();
		this.callback = call;
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(AbstractRequest result) {
		if (isCancelled()) {
			return;
		}
		if (callback != null) {
			callback.onGetResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the integer flag is read; the error object published after it is not used here.
		int flag = (Integer) values[0];
		// 负值表示请求出错
		if (flag < 0 && callback != null) {
			callback.onCancel();
		}
	}
}
