package com.pellator.traverclient.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pellator.traverclient.data.PictureInfo;

/**
 * 后台加载一张图片：downloads pictureInfo.picUrl, keeps the bitmap in pictureInfo.image and shows
 * it in the ImageView. The ProgressBar is shown while loading. isLoading/isLoaded of the
 * PictureInfo tell the caller not to start a second task for the same picture; a failed load
 * clears isLoading so it can be tried again.
 */
public class BackgroundAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	/** 图片缩放方式 */
	public enum ImageScaleType {
		/** 不缩放，原图显示 */
		none
	}

	private Activity activity;
	private PictureInfo pictureInfo;
	private ImageView imageView;
	private ProgressBar progressBar;
	private ImageScaleType scaleType;

	public BackgroundAsyncTask(Activity activity, PictureInfo pictureInfo, ImageView imageView,
			ProgressBar progressBar, ImageScaleType scaleType) {
		this.activity = activity;
		this.pictureInfo = pictureInfo;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.scaleType = scaleType;
	}

	@Override
	protected void onPreExecute() {
		pictureInfo.isLoading = true;
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return ImageUtil.loadImageFromUrl(activity.getApplicationContext(), pictureInfo.picUrl);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		pictureInfo.isLoading = false;
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (bitmap == null) {
			return;
		}
		if (activity.isFinishing()) {
			bitmap.recycle();
			return;
		}
		pictureInfo.image = bitmap;
		pictureInfo.isLoaded = true;
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
