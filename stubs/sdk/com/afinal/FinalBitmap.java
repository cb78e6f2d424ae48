// Stand-in for the modified afinal library's FinalBitmap (a small working replacement): loads
// a picture from a URL (http/https) or a file (file:// or a path) on a worker thread, decodes
// it with BitmapFactory and sets it on the view on the main thread (ImageView: its bitmap;
// other views: their background). The loading bitmap is shown meanwhile and the failed bitmap
// if it cannot be had. Pictures are cached in memory and as files in the app's cache
// directory (subfolder "finalbitmap").
package com.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.afinal.bitmap.core.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    private static final String CACHE_DIR = "finalbitmap";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap-loader");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The picture each view is waiting for: a late answer for an older picture is dropped. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private LruCache<String, Bitmap> memoryCache;
    private File diskCacheDir;
    private long diskCacheSize = 50L * 1024 * 1024;
    private int loadingImageRes;
    private int loadfailImageRes;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        configMemoryCacheSize((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        reInitDiskCache();
    }

    /**
     * Each call builds a new loader with its own memory cache in this stub, unlike afinal's
     * FinalBitmap, whose create hands back one shared instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void configLoadingImage(int resId) {
        loadingImageRes = resId;
    }

    public void configLoadfailImage(int resId) {
        loadfailImageRes = resId;
    }

    public void configDiskCacheSize(int bytes) {
        diskCacheSize = bytes;
    }

    public void configMemoryCacheSize(int bytes) {
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, bytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void display(View view, String uri) {
        display(view, uri, 0, 0, null, null, true);
    }

    public void display(View view, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
        display(view, uri, 0, 0, loadingBitmap, loadfailBitmap, false);
    }

    /** Scales the picture to width x height when both are above 0. */
    public void display(View view, String uri, int width, int height, Bitmap loadingBitmap,
            Bitmap loadfailBitmap, BitmapDisplayConfig.DisplayScaleType scaleType) {
        display(view, uri, width, height, loadingBitmap, loadfailBitmap, false);
    }

    public void clearDiskCache() {
        // The memory cache is emptied here as well, unlike afinal, whose clearDiskCache leaves
        // memory alone and has clearCache for both.
        memoryCache.evictAll();
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void reInitDiskCache() {
        File base = context.getCacheDir();
        diskCacheDir = new File(base, CACHE_DIR);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
    }

    /** Bytes of the pictures kept in the cache directory. */
    public long getCacheSize() {
        long size = 0;
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /** The picture of the URL from the memory or the file cache, or null if not cached. */
    public Bitmap getBitmapFromCache(String uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(memoryKey(uri, 0, 0));
        if (bitmap == null) {
            File file = cacheFile(uri);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(memoryKey(uri, 0, 0), bitmap);
                }
            }
        }
        return bitmap;
    }

    private void display(final View view, final String uri, final int width, final int height,
            Bitmap loadingBitmap, Bitmap loadfailBitmap, final boolean configuredImages) {
        if (view == null) {
            return;
        }
        final String key = memoryKey(uri, width, height);
        if (uri == null || uri.trim().length() == 0) {
            synchronized (pending) {
                pending.remove(view);
            }
            setBitmap(view, configuredImages ? resourceBitmap(loadfailImageRes) : loadfailBitmap);
            return;
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            synchronized (pending) {
                pending.remove(view);
            }
            setBitmap(view, cached);
            return;
        }
        synchronized (pending) {
            pending.put(view, key);
        }
        setBitmap(view, configuredImages ? resourceBitmap(loadingImageRes) : loadingBitmap);
        final Bitmap failed = loadfailBitmap;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, width, height);
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!key.equals(pending.get(view))) {
                                return;
                            }
                            pending.remove(view);
                        }
                        if (bitmap != null) {
                            setBitmap(view, bitmap);
                        } else {
                            setBitmap(view, configuredImages ? resourceBitmap(loadfailImageRes) : failed);
                        }
                    }
                });
            }
        });
    }

    /** Runs on a worker thread: a local file, else the file cache, else the network. */
    private Bitmap load(String uri, int width, int height) {
        try {
            byte[] data;
            boolean downloaded = false;
            File local = localFile(uri);
            File cached = cacheFile(uri);
            if (local != null) {
                data = readAll(new FileInputStream(local));
            } else if (cached.exists()) {
                data = readAll(new FileInputStream(cached));
            } else {
                data = download(uri);
                downloaded = true;
            }
            if (data == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            if (downloaded) {
                writeCacheFile(cached, data);
            }
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, "load failed: " + uri + " " + e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "out of memory: " + uri);
            return null;
        }
    }

    private static File localFile(String uri) {
        if (uri.startsWith("file://")) {
            return new File(uri.substring("file://".length()));
        }
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        return null;
    }

    private static byte[] download(String uri) throws IOException {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes the picture to the file cache, then drops the oldest files above the size limit. */
    private synchronized void writeCacheFile(File file, byte[] data) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            file.delete();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private File cacheFile(String uri) {
        return new File(diskCacheDir, md5(uri));
    }

    private Bitmap resourceBitmap(int resId) {
        if (resId == 0) {
            return null;
        }
        String key = "res:" + resId;
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static String memoryKey(String uri, int width, int height) {
        return (width > 0 && height > 0) ? uri + "#" + width + "x" + height : String.valueOf(uri);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        } catch (IOException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
