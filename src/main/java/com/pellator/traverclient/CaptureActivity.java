/*
 * Scans QR codes from the camera preview and returns the first decoded text. The camera opens only
 * when three conditions hold together: the activity is resumed, the surface exists and permission
 * is granted. onResume, surfaceCreated and the permission result each call startCamera, so
 * whichever happens last opens it. Frames are pulled one at a time with a one-shot preview
 * callback and decoded on a HandlerThread. The result is posted back to the main thread, which
 * either returns the text or asks for the next frame, so at most one frame is being decoded at any
 * time.
 */
package com.pellator.traverclient;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellator.traverclient.base.BaseActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码。
 * 以 action "com.bratetor.client.android.SCAN"、参数 op="SCAN" 启动（startActivityForResult），
 * 相机预览的每一帧交给 zxing 的 QRCodeReader 识别，识别成功后以 RESULT_OK 返回：
 * "codes"（扫到的内容列表）、"paymode"、"version"（二维码不带这两项时为空字符串）。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String tag = "CaptureActivity";
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    private SurfaceHolder mSurfaceHolder;
    private boolean mHasSurface = false;
    private boolean mResumed = false;
    /**
     * The permission dialog pauses and resumes the activity; this flag stops onResume from asking
     * again while the first request is still open.
     */
    private boolean mPermissionRequested = false;
    private Camera mCamera;
    /**
     * Read from the camera parameters when it opens, and used as the frame size for decoding.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Keeps zxing decoding off the main thread; started in initialize and quit in onDestroy.
     */
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single reader, used only on the decode thread and reset after every frame.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * Set once on the first result; after that requestFrame stops asking the camera for frames.
     */
    private volatile boolean mDecoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_capture, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle("扫一扫");
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);

        // TRY_HARDER makes zxing spend more time per frame to find a code; the character set tells
        // it how to read the text bytes.
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (hasCameraPermission()) {
            startCamera();
        } else if (!mPermissionRequested) {
            mPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before stopping, so a surfaceCreated that arrives while paused cannot reopen the
        // camera.
        mResumed = false;
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDecodeThread != null) {
            // Quitting the looper stops the decode thread and drops any work still queued on it.
            mDecodeThread.quit();
            mDecodeThread = null;
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // startCamera still checks the surface and resumed state; if either is missing, a
                // later surfaceCreated or onResume opens the camera.
                startCamera();
            } else {
                showToast("没有相机权限，无法扫描");
                finish();
            }
        }
    }

    /**
     * 界面在前台、有相机权限、预览界面已建立时打开相机
     */
    private void startCamera() {
        // Returns when the camera is already open or any precondition is missing, so every trigger
        // can call this without opening the camera twice.
        if (mCamera != null || !mHasSurface || !mResumed || !hasCameraPermission()) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                // Camera.open returns null on a device without a back-facing camera; throwing
                // sends that case to the same catch as other failures.
                throw new RuntimeException("no camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            // Rotates only the on-screen preview; the frame bytes stay in sensor orientation and
            // are decoded unrotated.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // Starts the frame loop; each frame after this is requested only once the previous one
            // has been decoded.
            requestFrame();
        } catch (Exception e) {
            Log.e(tag, "startCamera: " + e.getMessage());
            // Any failure releases a partly opened camera before the activity closes.
            stopCamera();
            showToast("无法打开相机");
            finish();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            try {
                // Removes the callback before stopping, so no frame arrives during teardown.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(tag, "stopCamera: " + e.getMessage());
            }
            // Outside the try block, so the camera is released even if stopPreview throws.
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null && !mDecoded) {
            // A one-shot callback delivers a single frame, so frames never pile up while decoding
            // is slow.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // With no frame data or no decode thread there is nothing to decode, so the next frame is
        // requested right away.
        if (data == null || mDecodeHandler == null) {
            requestFrame();
            return;
        }
        // The size is copied on the main thread, so the decode thread uses the size read when this
        // camera was opened.
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Posted back because onDecoded and requestFrame use the camera and the activity,
                // which belong to the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onDecoded(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别一帧预览图（NV21 的亮度部分），识别不出时返回null
     */
    private String decode(byte[] data, int width, int height) {
        // NV21 frames start with a width*height luminance plane; for example, a 640x480 preview
        // needs at least 307200 bytes, and shorter data is skipped.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        try {
            // Uses the whole frame from (0,0) without mirroring, since the last argument is false.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = mReader.decode(bitmap, mHints);
            return result.getText();
        } catch (ReaderException e) {
            // zxing reports "no code found" and bad codes as ReaderException; returning null makes
            // the main thread request the next frame.
            return null;
        } finally {
            // Resets the shared reader after every attempt, whether or not it succeeded.
            mReader.reset();
        }
    }

    /**
     * 扫描成功，返回结果
     */
    private void onDecoded(String text) {
        // A second result, or one that arrives while closing, is ignored, so setResult runs only
        // once.
        if (mDecoded || isFinishing()) {
            return;
        }
        mDecoded = true;
        // Stops the camera before finishing, so no more frames are delivered.
        stopCamera();
        Log.e(tag, "onDecoded: " + text);

        ArrayList<String> codes = new ArrayList<String>();
        // The list always holds exactly one trimmed entry; paymode and version are always empty
        // strings here.
        codes.add(text.trim());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("codes", codes);
        intent.putExtra("paymode", "");
        intent.putExtra("version", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // One of the three triggers for opening the camera; see startCamera.
        mHasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview cannot continue without its surface, so the camera is released at once.
        mHasSurface = false;
        stopCamera();
    }
}
