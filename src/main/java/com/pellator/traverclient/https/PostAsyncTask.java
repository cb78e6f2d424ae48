/*
 * Runs one form request in the background. When NetWorkUtil reports a network, it posts the
 * request's PostBody to its url through HttpUtil.getStringByPost and hands the raw reply, error
 * strings included, to request.read. Failures are published as progress with -1 and a message, and
 * the same request is returned in every case.
 */
package com.pellator.traverclient.https;

import android.content.Context;
import android.util.Log;

import com.pellator.traverclient.base.AbstractCallBack;
import com.pellator.traverclient.util.NetWorkUtil;

public class PostAsyncTask extends BaseAsyncTask {
	private static final String tag = "PostAsyncTask";

	public PostAsyncTask( Context activity, AbstractCallBack.OnUICallback callback ) {
		super( activity, callback );
	}

	@Override
	protected AbstractRequest doInBackground( AbstractRequest... params ) {
		int len = params.length;
		// Only the first request passed in is used.
		AbstractRequest request = params[0];
		try {
			if (NetWorkUtil.isNetWorkAvailable( activity )) {
				if (request == null && !isCancelled()) {
					cancel( true );
				}

				String url = request.getUrl();
				if (url == null && !isCancelled()) {
					cancel( true );
				}

				PostBody postBody = request.getPost();
				if (postBody != null) {
                    Log.e( tag, "开始请求>>>>>>>" );
					String result = HttpUtil.getInst().getStringByPost( url,
							postBody );
                    Log.e( tag, "开始解析>>>>>>>" );
					request.read( result );
				} else {
					// A missing PostBody is reported through progress, but the task is not
					// cancelled and request.read is not called.
					publishProgress( -1, new ErrorMsg("network.soap.params"));
				}
			} else {
				throw new ErrorMsg( "network");
			}
		} catch (ErrorMsg err) {
			// Network errors are shown to the UI through one generic message, while other errors
			// pass along their own text. Cancelling comes after, as it discards later progress.
			if (err.isNetWorkError()) {
				publishProgress( -1, new ErrorMsg("network"));
			} else {
				publishProgress( -1, err.toString());
			}
			cancel( true );
		}
		return request;
	}

}
