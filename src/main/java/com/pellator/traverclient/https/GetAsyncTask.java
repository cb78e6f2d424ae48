/*
 * Runs a GET for one request in the background: checks connectivity, fetches the url's text, lets
 * the request parse it, and returns the same request so the callback receives its parsed values.
 */
package com.pellator.traverclient.https;

import android.app.Activity;

import com.pellator.traverclient.base.AbstractCallBack;
import com.pellator.traverclient.util.NetWorkUtil;

/**
 * 用于Get方式
 */
public class GetAsyncTask extends BaseAsyncTask {

	public GetAsyncTask(Activity activity, AbstractCallBack.OnUICallback call) {
		super(activity, call);
	}

	@Override
	protected AbstractRequest doInBackground(AbstractRequest... params) {

		String result = null;
		AbstractRequest data = params[0];

		try {
			// No connection becomes an ErrorMsg, landing in the catch below like an error thrown
			// by the fetch or by read.
			if (!NetWorkUtil
					.isNetWorkAvailable(activity)) {
				throw new ErrorMsg("network");
			}

			if (data == null && !isCancelled()) {
				cancel(true);
			}

			String url = data.getUrl();

			if (url == null && !isCancelled()) {
				cancel(true);
			}
			result = HttpUtil.getInst().getString(activity, url, null);
			data.read(result);

		} catch (ErrorMsg e) {
			// 网络异常等
			// publishProgress runs before cancel(true), which would discard it, so the -1 flag
			// reaches onCancel while onPostExecute is suppressed.
			if (e.isNetWorkError()) {
				publishProgress(-1, new ErrorMsg("network"));
			} else {
				publishProgress(-1, e.toString());
			}
			cancel(true);
		}

		return data;
	}

}
