/*
 * Parses the first background parameter as a JSON string and returns 0 only when "error" is 0 and
 * "Valid" is true, otherwise -1. A missing "error" reads as 0. Malformed JSON is passed to debug
 * and also yields -1.
 */
package com.pellator.traverclient.data;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 银联支付数据校验结果解析 
 */
public class UnionPaySignValidateParser extends DataParser
{
	public UnionPaySignValidateParser( OnParsedCallback callback, List<Map<String, Object>> resultsContainer)
	{
		super(callback, resultsContainer);
	}
	
	@Override
	protected Integer doInBackground(Object... params)
	{
		boolean valid = false;
		 try
		 {
			 JSONObject json = new JSONObject((String)params[0]);
			 int code = json.optInt("error");
			 if(code != 0)
			 {
				 return -1;
			 }
			 valid = json.optBoolean("Valid");
		 }
		 catch (JSONException exp)
		 {
			 debug((String)params[0]);
		 }
		 return valid ? 0 : -1;
	}
}
