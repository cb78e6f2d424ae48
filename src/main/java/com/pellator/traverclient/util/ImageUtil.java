/*
 * Bitmap helpers: cached placeholder bitmaps, PNG and JPEG encoding with down-scaling and square
 * cropping, round-corner masking, resolving a Uri to a readable file path, and fetching images
 * over HTTP. The file-based methods share decodeSampled, which picks a power-of-two sample from
 * the image bounds before decoding. The Uri and download paths share getCacheDir and saveStream,
 * which writes through a .tmp file and then renames it; the files are named by the MD5 of the Uri
 * or URL. Bitmaps decoded inside the scaling methods are recycled once they are encoded or copied,
 * so callers own only the bitmaps returned to them.
 */
package com.pellator.traverclient.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pellator.traverclient.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 图片工具：占位图、PNG/JPEG 编码、缩放、圆角、Uri 转文件路径、网络图片下载
 */
public class ImageUtil {

	private static final String tag = "ImageUtil";

	/** 网络图片的连接与读取超时（毫秒） */
	private static final int TIMEOUT = 10000;

	/** 占位图没有固有尺寸时使用的边长 */
	private static final int DEFAULT_PLACEHOLDER_SIZE = 200;

	/**
	 * Shared by all callers. Each synchronized getter rebuilds its bitmap if it was recycled
	 * elsewhere, and the lock keeps two threads from building it twice.
	 */
	private static Bitmap loadingBitmapBig;
	private static Bitmap transparentBitmap;

	/**
	 * 位图转 PNG 数据
	 */
	public static byte[] bitmap2BytesPNG(Bitmap bm) {
		return bitmap2BytesPNG(bm, 100, false);
	}

	/**
	 * 位图转 PNG 数据；quality 为压缩质量（PNG 无损，此值只是传给 compress），needRecycle 为 true 时
	 * 转换后回收原位图。
	 */
	public static byte[] bitmap2BytesPNG(Bitmap bm, int quality, boolean needRecycle) {
		if (bm == null) {
			// A null bitmap gives an empty array rather than null.
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		if (needRecycle) {
			// Recycling happens only after compress has written every byte to baos, so the
			// returned data stays valid. The caller must not touch bm afterwards.
			bm.recycle();
		}
		return baos.toByteArray();
	}

	/**
	 * 加载中的占位图（ic_loading_chumen），只生成一次
	 */
	public static synchronized Bitmap getLoadingBitmapBig(Context context) {
		if (loadingBitmapBig == null || loadingBitmapBig.isRecycled()) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.ic_loading_chumen);
			loadingBitmapBig = drawableToBitmap(drawable);
		}
		return loadingBitmapBig;
	}

	/**
	 * 透明的占位图（1×1），只生成一次
	 */
	public static synchronized Bitmap getTransparentBitmap(Context context) {
		if (transparentBitmap == null || transparentBitmap.isRecycled()) {
			transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			transparentBitmap.eraseColor(Color.TRANSPARENT);
		}
		return transparentBitmap;
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Some drawables, such as colour drawables, report -1 as their intrinsic size; 200×200 is
		// used instead so createBitmap gets a valid size.
		if (w <= 0 || h <= 0) {
			w = DEFAULT_PLACEHOLDER_SIZE;
			h = DEFAULT_PLACEHOLDER_SIZE;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into whatever bounds it had
		// before, possibly empty.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Uri 转文件路径。file Uri 取其路径；content Uri 先查 MediaStore 的 DATA 列，查不到时把内容复制到
	 * 缓存目录的文件。失败时为 null。
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain file path.
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		if (!"content".equals(scheme)) {
			return null;
		}
		String data = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (index > -1) {
					data = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.e(tag, "getRealFilePath: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The DATA column may be null or name a file that is not there, so the path is used only
		// when the file exists.
		if (!StringUtil.isEmpty(data) && new File(data).exists()) {
			return data;
		}
		// 没有可用的路径：复制到缓存文件
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name is the MD5 of the whole Uri string, so the same Uri always maps to the same
			// cache file. The .jpg suffix is fixed whatever the content is.
			File file = new File(getCacheDir(context), "uri_" + MD5Util.getMD5Code(uri.toString()) + ".jpg");
			if (!saveStream(in, file)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(tag, "getRealFilePath: " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 图片文件缩放为长边不超过 longSide 像素的 JPEG 数据（quality 为压缩质量）。
	 * Never null: an unreadable file gives an empty array.
	 */
	public static byte[] getScaleImageJpegData(String fileName, int longSide, int quality) {
		Bitmap bm = decodeSampled(fileName, longSide);
		if (bm == null) {
			return new byte[0];
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		int max = Math.max(w, h);
		// Example: a 4000×3000 file with longSide 1024 decodes at sample 2 (2000×1500). It then
		// scales by 1024/2000 = 0.512 to 1024×768.
		if (longSide > 0 && max > longSide) {
			float scale = (float) longSide / max;
			Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can hand back the same object when the size is unchanged, and
			// recycling it then would destroy the result.
			if (scaled != bm) {
				bm.recycle();
				bm = scaled;
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		bm.recycle();
		return baos.toByteArray();
	}

	/**
	 * 图片文件取中间的正方形并缩放为 size×size 像素；无法读取时为 null
	 */
	public static Bitmap getScaleImageSquare(String fileName, int size) {
		Bitmap bm = decodeSampled(fileName, size);
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		// src is the centred square of side min(w, h). For a 300×200 image, src spans x 50..250
		// and y 0..200.
		int side = Math.min(w, h);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
		Rect dst = new Rect(0, 0, size, size);
		// Bitmap filtering smooths the resampling from side to size pixels.
		canvas.drawBitmap(bm, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		bm.recycle();
		return result;
	}

	/**
	 * 读取图片文件，按 2 的幂取样，使短边不小于 minSide（minSide <= 0 时不取样）
	 */
	private static Bitmap decodeSampled(String fileName, int minSide) {
		if (StringUtil.isEmpty(fileName) || !new File(fileName).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opts);
		// A non-positive size means the file could not be read as an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (minSide > 0) {
			int shortSide = Math.min(opts.outWidth, opts.outHeight);
			// The sample doubles while the short side would still be at least minSide. A short
			// side of 1000 with minSide 300 stops at sample 2 (500), because the next step gives
			// 250 < 300.
			while (shortSide / (sample * 2) >= minSide) {
				sample *= 2;
			}
		}
		// Fresh options clear inJustDecodeBounds so this second pass decodes pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(fileName, opts);
	}

	/**
	 * 圆角图片：圆角半径为短边的一半（正方形图片即为圆形）
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The radius is half the short side, so a 100×60 bitmap gets radius 30 and fully
		// semicircular short ends.
		float radius = Math.min(w, h) / 2f;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// SRC_IN keeps source pixels only where the black round rect was drawn, so everything
		// outside it stays transparent. The input bitmap is not recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 下载网络图片为位图；失败时为 null。A value that is not an http(s) URL is read as a file path.
	 */
	public static Bitmap loadImageFromUrl(Context context, String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		if (!isHttpUrl(url)) {
			// decodeFile gives null for a missing or undecodable file.
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = openConnection(url);
			// Any status other than 200, such as 404 or 304, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e(tag, "loadImageFromUrl: " + url + " " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载网络图片到图片缓存目录，返回文件的完整路径；失败时为 null。
	 * A file already downloaded for the same URL is reused. type is not used (LoadBitmapTask passes 0).
	 */
	public static String loadImageFromUrl(Context context, String url, int type) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		if (!isHttpUrl(url)) {
			// Values that are not http(s) are treated as local paths and returned only when the
			// file exists.
			return new File(url).exists() ? url : null;
		}
		// The cache key is the MD5 of the url exactly as passed; it is not trimmed, unlike in
		// isHttpUrl and openConnection.
		File file = new File(getCacheDir(context), MD5Util.getMD5Code(url));
		// Only a non-empty file counts as a cache hit; an empty file leads to a fresh download.
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			if (!saveStream(in, file)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(tag, "loadImageFromUrl: " + url + " " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean isHttpUrl(String url) {
		// Locale.ENGLISH keeps the lowercasing of the scheme independent of the device locale.
		String lower = url.trim().toLowerCase(Locale.ENGLISH);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private static File getCacheDir(Context context) {
		String path = Utility.getImageCachePath(context);
		// Falls back to the app's own cache directory when Utility returns no image cache path.
		File dir = path == null ? context.getCacheDir() : new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 把流写到文件：先写临时文件，完整写完后再改名，所以不会留下半个文件
	 */
	private static boolean saveStream(InputStream in, File file) {
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		OutputStream out = null;
		boolean ok = false;
		try {
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing here flushes every byte to tmp before its length is checked. Setting out to
			// null stops finally from closing it again.
			out.close();
			out = null;
			// An empty download counts as failure. An existing target is deleted first, since
			// renameTo may not replace an existing file.
			ok = tmp.length() > 0 && (!file.exists() || file.delete()) && tmp.renameTo(file);
		} catch (IOException e) {
			Log.e(tag, "saveStream: " + e.getMessage());
		} finally {
			closeQuietly(out);
			if (!ok) {
				// On any failure only the temporary file is removed.
				tmp.delete();
			}
		}
		return ok;
	}

	/**
	 * Close errors are ignored because the data has already been handled, or the caller is already
	 * on its failure path.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
