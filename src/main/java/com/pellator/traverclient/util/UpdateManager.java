/*
 * Downloads an APK from a URL into the app's package directory while a progress dialog is shown.
 * When the file matches the running app's package name and signing certificates, it is handed to
 * the system installer and the activity is finished. The constructor works out the target file
 * path from the last URL segment and stores it on the application object. One of the two show
 * methods must be called to start the work: it creates the dialog and starts a thread running the
 * download runnable. That runnable reports size, progress, completion or failure to mHandler
 * through message codes, and the handler acts on them on its own thread. The isStop flag, raised
 * from the dialog's button, is polled by the download loop.
 */
package com.pellator.traverclient.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.pellator.JJHApplication;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.MyProgressDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;

import kr.co.namee.permissiongen.PermissionGen;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager {
    /**
     * Request code sent with the install-unknown-apps permission request in checkIsAndroidO.
     */
    private static final int INSTALL_PACKAGES_REQUESTCODE = 108;// 安装请求
    private static final String TAG = "UpdateManager";
    /**
     * Raised by either dialog's button. The download loop checks it after each chunk is written
     * and then exits without posting DOWN_OVER, so no install follows and the partly written file
     * stays on disk.
     */
    private boolean isStop = false;//默认为false,true为停止下载
    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /**下载失败*/
    private static final int DOWN_FAIR = 3;
    /**得到安装包大小*/
    private static final int DOWN_MAX = 4;
    private Activity _activity;
    private MyProgressDialog mProgressDialog;
    private String fileUrl; // 下载文件地址
    /**
     * Full path of the downloaded file. It is set only when the constructor gets a non-empty URL.
     */
    private String fileName; // 存放下载apk文件的路径
    private String filePath; // 存储目录
    /**
     * Written by the download thread from the response's Content-Length and read by the handler.
     * An unknown length is reported as a negative value, which falls below the size gate and is
     * treated as a failed download.
     */
    private long mLength;  //安装包大小

    private Thread thread;
    /**
     * Running byte total, pushed to the dialog on every DOWN_UPDATE.
     */
    private int count; //已经下载的大小

    /**
     * The file name is the text after the last slash: a URL ending in "/pkg/app.apk" gives
     * filePath + "/app.apk".
     */
    public UpdateManager(Activity activity, String url) {
        this._activity = activity;
        this.fileUrl = url;
        this.filePath = FileUtil.getPackagePath(activity);
        if (!StringUtil.isEmpty(url)) {
            this.fileName = filePath + "/" +url.substring(url.lastIndexOf("/") + 1);
            ((JJHApplication) activity.getApplication()).setFileName(fileName);
        }
    }

    /**
     * 显示下载对话框
     */
    public void showDownloadDialog(String title) {
        // The overridden button callback only raises isStop. The thread notices it on its next
        // loop pass, after the current chunk has been written.
        mProgressDialog = new MyProgressDialog(_activity, title, null, 0, false, true, true) {
            @Override
            public void setButtonOnClikListener() {
                isStop = true;
            }
        };
        mProgressDialog.show();
        // The dialog is created before the thread starts, so the handler never sees a null
        // mProgressDialog from this path.
        thread = new Thread(runnable);
        thread.start();
    }
     /**
      * 显示下载对话框不可取消
      */
    public void showDownloadDialogCanNotCancel(String title) {
        // Same flow as showDownloadDialog, but the dialog is built with its last two flags false.
        // It shares the same runnable and handler.
        mProgressDialog = new MyProgressDialog(_activity, title, null, 0, false, false, false) {
            @Override
            public void setButtonOnClikListener() {
                isStop = true;
            }
        };
        mProgressDialog.show();
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 当android版本不低于26时
     * 请求安装未知来源应用的权限
     **/

    private void checkIsAndroidO() {
        // From API 26, installing packages from unknown sources needs per-app consent, which
        // canRequestPackageInstalls reports. Without that consent, this method only issues the
        // permission request and does not install.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = _activity.getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();//安装应用
            } else {
                //请求安装未知应用来源的权限
                PermissionGen.with(_activity).addRequestCode(INSTALL_PACKAGES_REQUESTCODE).permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES).request();
            }
        } else {
            installApk();//安装应用
        }
    }
    /**
     * Runs on the background thread and talks to the UI only through mHandler messages.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HttpClient client = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(fileUrl);
                //获取响应信息
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                //文件大小
                mLength = entity.getContentLength();
                // Size gate: a reported length under 500000 bytes, including an unknown length,
                // sends DOWN_OVER and returns before any file is written. The handler checks the
                // same mLength and shows the failure dialog. For example, 480000 fails, while
                // 12000000 sends DOWN_MAX so the dialog's maximum is set.
                if(mLength>=500000) {
                    mHandler.sendEmptyMessage(DOWN_MAX);
                }else{
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    return;
                }
                is = entity.getContent();
                File file = new File(filePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level.
                    file.mkdir();
                }
                String apkFile = fileName;

                File ApkFile = new File(apkFile);
                // An earlier file with the same name is removed before writing starts.
                if (ApkFile.isFile() && ApkFile.exists()) {
                    ApkFile.delete();
                }
                File ApkFile1 = new File(apkFile);
                fos = new FileOutputStream(ApkFile1);
                count = 0;
                // Reads in chunks of 1024 bytes and posts DOWN_UPDATE for every read, including
                // the final end-of-stream read.
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    count += numread;
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream. This is the only place DOWN_OVER follows a
                    // real download, and it leads to installApk.
                    if (numread <= 0) { // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    if (isStop) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                Message msg = mHandler.obtainMessage(DOWN_FAIR);
                msg.obj = "下载地址出错";
                msg.sendToTarget();
            } catch (IOException e) {
                // Every other I/O failure is reported with one fixed message, whatever its cause.
                Message msg = mHandler.obtainMessage(DOWN_FAIR);
                msg.obj = "主机名不识别";
                msg.sendToTarget();
            } finally {
                // closeQuietly accepts null, which covers the size-gate return, where neither
                // stream was opened.
                closeQuietly(fos);
                closeQuietly(is);
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
    };

    /**
     * A Handler built with no Looper binds to the constructing thread's looper. UpdateManager
     * therefore has to be created on the UI thread for the dialog calls below to be legal.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgressDialog.setProgress(count);
                    break;
                case DOWN_OVER:
                    //安装包大小正常时安装，否则提示下载失败
                    if(mLength>=500000) {
                        installApk();
                    }
                    else{
                        mProgressDialog.cancel();
                        MessageDialog dlg = MessageDialog.buildApple(_activity, "提示", "安装包下载失败","确定");
                        dlg.show();
                    }
                    break;
                case DOWN_FAIR:
                    String errormsg = (String) msg.obj;
                    mProgressDialog.cancel();
                    new CommonDialog(_activity, "错误提示", errormsg);
                    break;
                case DOWN_MAX:
                    // The dialog takes an int, so the long length is cast.
                    mProgressDialog.setMax((int) mLength);
                    break;
            }
        };
    };


    /**
     * Closes a stream, ignoring null and any IOException thrown while closing.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // 安装apk
    private void installApk() {
        File apkfile = new File(fileName);
        Log.e(TAG, "installApk: fileName"+fileName);
        // If the file is missing, the activity is finished without starting an install.
        if (!apkfile.exists()) {
            SystemUtil.finish(_activity);
            Log.e(TAG, "installApk: fileName"+fileName);
            return;
        }
        // A package with a different name or signer set is deleted, the dialog is dismissed and
        // the failure message is shown.
        if (!isSignedAsInstalledPackage(apkfile)) {
            Log.e(TAG, "installApk: package or signature mismatch " + fileName);
            apkfile.delete();
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            MessageDialog dlg = MessageDialog.buildApple(_activity, "提示", "安装包下载失败", "确定");
            dlg.show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= 24) {

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(_activity, "com.pellator.traverclient.fileProvider", apkfile);

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {

                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
            }
            _activity.startActivity(intent);
            // The activity is finished only after the installer starts. If an exception is thrown,
            // it stays open and the error is only logged.
            SystemUtil.finish(_activity);
            return;

        }catch (Exception e1){
            Log.e(TAG, "installApk: Exception="+e1.getMessage());

        }

    }

    // 校验安装包的包名和签名与当前应用一致
    private boolean isSignedAsInstalledPackage(File apk) {
        // Compares the downloaded archive with the installed app. Any exception, for example a
        // failed package lookup, yields false.
        try {
            PackageManager pm = _activity.getPackageManager();
            String packageName = _activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
            if (archive == null || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
                return false;
            }
            // Set equality ignores order but needs the same certificates on both sides: {A}
            // against {A} passes, while {A,B} against {A} fails.
            return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            Log.e(TAG, "isSignedAsInstalledPackage: Exception=" + e.getMessage());
            return false;
        }
    }

}
