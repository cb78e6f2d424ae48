/*
 * Runs a callback on the UI thread after a pause. doInBackground sleeps for delay milliseconds off
 * the main thread, and then onPostExecute calls execute. If the sleep is interrupted, the wait
 * ends early but the callback still runs.
 */
package com.pellator.traverclient.core;

import android.os.AsyncTask;

public class DelayExecute extends AsyncTask<Integer, Integer, Integer>{
	
	private ExecuteObject executeObject;
	private int delay;
	
	public DelayExecute(ExecuteObject exeobj, int delay) {
		executeObject = exeobj;
		this.delay = delay;
	}

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(executeObject != null) {
			executeObject.execute();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	
	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		return null;
	}
	
	public static interface ExecuteObject {
		public void execute();
	}
}
