/*
 * Background task base class for parsing. doInBackground is where parsing work runs off the UI
 * thread, writing rows into the caller-supplied collector list and returning a RESULT_ flag.
 * onPostExecute then runs on the UI thread and hands that flag to the optional OnParsedCallback.
 * In this class doInBackground itself does no work and returns null.
 */
package com.pellator.traverclient.data;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataParser extends AsyncTask<Object, Void, Integer> {
	/** 解析成功标志 */
	public static final int RESULT_SUCCESS = 0;
	/** 解析失败标志 */
	public static final int RESULT_ERROR = -1;
	
	/**
	 * The caller owns this output list and may pass null.
	 */
	protected List<Map<String, Object>> mDataCollecter;
	private OnParsedCallback mOnParsedCallback;
	
	public interface OnParsedCallback {
		/**
		 * 在数据解析完成之后，调用此回调方法
		 * @param result 结果，RESULT_XXX 标志
		 */
		public void onParsed(int result);
	}
	
	/**
	 * 解析数据
	 * @param onParseListener 解析完成之后的回调接口，如果没有回调，可以传入空值
	 * @param dataCollecter 输出数据暂存所使用的输出对象，如果没有，可以传入空值
	 */
	public DataParser(OnParsedCallback onParseListener, List<Map<String, Object>> dataCollecter) {
		mOnParsedCallback = onParseListener;
		mDataCollecter = dataCollecter;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The callback is optional, so delivery is skipped when it is null.
		if (mOnParsedCallback != null) {
			mOnParsedCallback.onParsed(result);
		}
	}
	
	/**
	 * Log交互用
	 * @param json
	 */
	protected void debug(JSONObject json) {
		// json must be non-null, because toString is called on it.
		debug(json.toString());
	}
	
	/**
	 * Log交互用
	 * @param msg
	 */
	protected void debug(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

}
