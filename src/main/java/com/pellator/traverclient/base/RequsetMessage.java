/*
 * Posts a request body to a URL and keeps the raw response text in result without parsing it; the
 * error fields stay empty unless other code fills them.
 */
package com.pellator.traverclient.base;

import com.pellator.traverclient.https.AbstractRequest;
import com.pellator.traverclient.https.ErrorMsg;
import com.pellator.traverclient.https.PostBinaryBody;
import com.pellator.traverclient.https.PostBody;
import com.pellator.traverclient.util.ConstantPool;

public class RequsetMessage extends AbstractRequest {

	public String errorInfo = "";//错误的信息，默认是空

	public String errorCode = "";//错误的code，默认是空

	public String result = "";

	/**
	 * With no URL given, the request posts to ConstantPool.getUrlCgi().
	 */
	public RequsetMessage(PostBody postBody) {
		super(ConstantPool.getUrlCgi(), postBody);
	}

	public RequsetMessage(PostBody postBody, String url) {

		super(url, postBody);
	}

	public RequsetMessage(String url, PostBinaryBody postBinaryBody) {

		super(url, postBinaryBody);
	}

	/**
	 * Nothing beyond the raw response is read.
	 */
	@Override
	protected void parseRemaingInfo() throws ErrorMsg {

	}

	@Override
	protected boolean parseXml(String response) {

		// The whole response is stored as-is, and parsing always reports success.
		result = response;

		return true;
	}

}
