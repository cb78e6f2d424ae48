/*
 * Downloads an image in the background through ImageUtil and reports the result on the UI thread.
 * The type given at construction picks the mode: 0 keeps a decoded Bitmap, and any other value
 * keeps the file name that ImageUtil returns.
 */
package com.pellator.traverclient.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pellator.traverclient.util.ImageUtil;

public class LoadBitmapTask extends AsyncTask<Integer, Integer, Integer> {
	
	private Context context;
	private String imageUrl;
	private String fileName;
	private Bitmap bitmap;
	private int type;
	
	private IOnBitmapLoaded onBitmapLoaded;
	
	public LoadBitmapTask(Context context, String imageUrl, int type, IOnBitmapLoaded onloaded) {
		this.context = context;
		this.imageUrl = imageUrl;
		this.type = type;
		onBitmapLoaded = onloaded;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Mode 0 passes (null, bitmap) and every other mode passes (fileName, null), so the
		// listener must know which argument to read for the type it asked for.
		if (type == 0){
			onBitmapLoaded.onBitmapLoaded(null, bitmap);
		} else {
			onBitmapLoaded.onBitmapLoaded(fileName, null);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		if (type == 0){
			bitmap = ImageUtil.loadImageFromUrl(context, imageUrl);
		} else {
			fileName = ImageUtil.loadImageFromUrl(context, imageUrl, 0);
		}
		return null;
	}

	public static interface IOnBitmapLoaded {
		public void onBitmapLoaded(String fileName, Bitmap bmp);
	}
}
