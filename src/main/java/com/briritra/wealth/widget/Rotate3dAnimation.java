/*
 * Rotates a view in 3D about one axis. Each frame it interpolates the angle, turns a Camera
 * rotation into the frame's matrix, and centres the result on a given point. initialize creates
 * the Camera, so applyTransformation relies on the framework calling initialize before the first
 * frame.
 */
package com.briritra.wealth.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D旋转动画: 绕X(0), Y(1)或Z(2)轴从fromDegrees转到toDegrees, 以(centerX, centerY)为中心
 */
public class Rotate3dAnimation extends Animation {

    private static final int ROTATE_X = 0;
    public static final int ROTATE_Y = 1;
    private static final int ROTATE_Z = 2;

    private final int mAxis;
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public Rotate3dAnimation(int axis, float fromDegrees, float toDegrees, float centerX, float centerY) {
        mAxis = axis;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the two angles: going from 0 to 90, an interpolatedTime of 0.5 gives 45
        // degrees; any easing is already applied to interpolatedTime by the interpolator.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save/restore return the camera to no rotation after each frame, so every frame's angle
        // is absolute rather than added to the previous one.
        mCamera.save();
        // Every value other than 0 and 1 goes to the default branch, so 2 and any out-of-range
        // axis rotate within the view's plane.
        switch (mAxis) {
            case ROTATE_X:
                mCamera.rotateX(degrees);
                break;
            case ROTATE_Y:
                mCamera.rotateY(degrees);
                break;
            default:
                mCamera.rotateZ(degrees);
                break;
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moves the centre to the origin before the rotation and back after it, so the view turns
        // about (centerX, centerY) instead of its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
