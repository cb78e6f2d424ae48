/*
 * Runs a multipart image POST off the UI thread and hands the response text to a result callback.
 * doInBackground checks the network, the request and its URL, sends the request's PostBinaryBody
 * through HttpUtil and lets the request parse the reply with read. Failures are reported through
 * publishProgress, after which the task cancels itself. The static request helper wires an
 * OnUICallback whose onGetResult passes the parsed result string to getResult, which sends
 * connection-failure markers to resultCodeCallback.
 */
package com.pellator.traverclient.https;

import android.content.Context;

import com.pellator.traverclient.base.AbstractCallBack;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.base.RequsetMessage;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

/**
 *  带有图像类型的请求
 */
public class PostBinaryAsyncTask extends BaseAsyncTask {
	protected Context activity;
	protected AbstractCallBack.OnUICallback callback;

	public PostBinaryAsyncTask(Context activity, AbstractCallBack.OnUICallback callback) {
		super(activity, callback);
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected AbstractRequest doInBackground(AbstractRequest... params) {
		// Only the first request is handled; any further arguments are ignored.
		AbstractRequest request = params[0];
		try {
			if (!NetWorkUtil.isNetWorkAvailable(this.activity)) {
				throw new ErrorMsg("network");
			}

			// A null request or URL cancels the task without publishing any error message, unlike
			// the failure paths below.
			if (request == null) {
				if (!isCancelled()) {
					cancel(true);
				}
				return request;
			}
			String url = request.getUrl();
			if (url == null) {
				if (!isCancelled()) {
					cancel(true);
				}
				return request;
			}
			PostBinaryBody postBinBody = request.getBinaryPost();
			String result = null;

			if (postBinBody != null) {
				result = HttpUtil.getInst().getStringByPostBinary(url,
						postBinBody);

				request.read(result);
			} else {
				// A missing body reports a parameter error but does not cancel, so the request is
				// returned unread.
				publishProgress(-1, new ErrorMsg("network.soap.params"));
			}

		} catch (ErrorMsg e) {
			// Cancelling on any ErrorMsg means the result callback is expected not to fire for
			// failed requests; it comes after the progress post, which it would discard.
			if (e.isNetWorkError()) {
				publishProgress(-1, new ErrorMsg("network"));
			} else {
				publishProgress(-1, e.toString());
			}
			cancel(true);

		}
		return request;
	}
	
	
	public static void request(AbstractRequest request, final Context _context, final JJHMobileUtil.OnResultCallback resultCallback) {
		PostBinaryAsyncTask task = new PostBinaryAsyncTask(_context, new AbstractCallBack.OnUICallback() {
			
			@Override
			public void onProgress(int progress, String msg) {
			}

			@Override
			public void onGetResult(AbstractRequest request) {
				// The cast requires every request passed to request() to be a RequsetMessage; any
				// other type throws ClassCastException here.
				RequsetMessage result = (RequsetMessage) request;
				String strResult = result.result;
				getResult(_context, strResult, resultCallback);
			}

			@Override
			public void onCancel() {
			}
		});
		task.execute(request);
	}
	
	private static void getResult(Context context, String result, JJHMobileUtil.OnResultCallback resultCallback) {
		// Null or empty results still go to resultCallback; ERROR_CONNECT and ERROR_SOCKET both
		// map to the ERROR_CONNECT code, and any other non-empty string passes through.
		if (StringUtil.isEmpty(result)) {
			resultCallback.resultCallback(result);
		}
		else if (result.equals("ERROR_CONNECT") || result.equals("ERROR_SOCKET")) {
			resultCallback.resultCodeCallback(result, "ERROR_CONNECT", "您的网速不太给力噢~");
		}
		else if (!StringUtil.isEmpty(result)) {
			resultCallback.resultCallback(result);
		}
	}
}
