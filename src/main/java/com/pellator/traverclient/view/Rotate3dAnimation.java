/*
 * Animates a view turning around its X or Y axis. Each frame moves a Camera along Z and rotates
 * it, then shifts the resulting matrix so the turn pivots on the given center. The listener hears
 * the current angle on every frame and stop once when a run reaches its end. initialize creates
 * the Camera and clears the stop flag, so each run reports stop again.
 */
package com.pellator.traverclient.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 X 轴或 Y 轴的 3D 翻转动画。
 * 每一帧通过 AnimTionListener.getDegress 报告当前角度，结束时调用 stop。
 */
public class Rotate3dAnimation extends Animation {

    public static final int ROTATE_X_AXIS = 0;
    public static final int ROTATE_Y_AXIS = 1;

    public interface AnimTionListener {
        void stop();

        void getDegress(float degrees);
    }

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final int mAxis;
    private final boolean mReverse;
    private final float mScale;
    private Camera mCamera;
    private AnimTionListener mListener;
    private boolean mStopped;

    /**
     * @param fromDegrees 起始角度
     * @param toDegrees   结束角度
     * @param centerX     旋转中心X
     * @param centerY     旋转中心Y
     * @param depthZ      Z 轴方向的最大距离
     * @param axis        旋转轴，ROTATE_X_AXIS 或 ROTATE_Y_AXIS
     * @param reverse     true 时 Z 距离由大变小，否则由小变大
     */
    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, int axis, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mAxis = axis;
        mReverse = reverse;
        // 按屏幕密度修正相机位置，避免高密度屏幕上翻转时变形过大
        mScale = context.getResources().getDisplayMetrics().density;
    }

    public void setAnimTionListener(AnimTionListener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        mStopped = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two angles: from 0 to 180 at interpolatedTime 0.25 gives 45 degrees.
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        if (mListener != null) {
            mListener.getDegress(degrees);
        }

        final Camera camera = mCamera;
        final Matrix matrix = t.getMatrix();
        // save and restore bracket the translate and rotate, so the Camera starts from its neutral
        // state on the next frame.
        camera.save();
        if (mReverse) {
            // With reverse set, depth grows from 0 to mDepthZ over the run; otherwise it shrinks
            // from mDepthZ to 0.
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        if (mAxis == ROTATE_X_AXIS) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();

        float[] values = new float[9];
        matrix.getValues(values);
        // Entries 6 and 7 are the perspective terms of the 3x3 matrix. Dividing them by density
        // weakens the perspective on dense screens, so the view stretches less while it turns.
        values[6] = values[6] / mScale;
        values[7] = values[7] / mScale;
        matrix.setValues(values);

        // The Camera turns around the origin, so the center is first shifted to the origin and
        // then shifted back, which makes the view turn around (mCenterX, mCenterY).
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);

        // interpolatedTime reaches 1 on the last frame, and the flag keeps stop from firing again
        // if that frame is applied more than once.
        if (interpolatedTime >= 1.0f && !mStopped) {
            mStopped = true;
            if (mListener != null) {
                mListener.stop();
            }
        }
    }
}
