/*
 * Turns the camera's face-detect result string into up to nine reusable Rects in preview
 * coordinates. startFaceTrackingMode registers the callback with the CameraUtility singleton and
 * sets the tracking flag, but only when the camera is open; stopFaceTracking unregisters the
 * callback and clears the count. getAreas works only while tracking. Each call reparses the latest
 * string and overwrites the shared Rects and count that getFaceRect, getFaceNum and getRawFaceRect
 * then return.
 */
package com.motorola.Camera;

import android.graphics.Rect;
import android.os.Handler;
import com.motorola.android.hardware.CameraExt;

public class FaceTracker {
    public static final String TAG = "FaceTracker";

    private boolean mTracking = false;
    /**
     * Nine Rects are allocated once in the constructor and overwritten in place by getAreas. Only
     * the first mFaceNum entries hold the current faces; later entries keep whatever values they
     * had before.
     */
    private Rect mFaceRect[] = new Rect[9];
    private int mFaceNum = 0;

    private CameraExt.FaceDetectCallback mCallBack = null;
    // to get face detect areas in string
    private String mRawFaceAreas[] = null;

    FaceTracker(Handler handler,
            CameraExt.FaceDetectCallback callBack) {
        mFaceNum = 0;
        mCallBack = callBack;

        for (int i = 0; i < 9; i++) {
            mFaceRect[i] = new Rect();
        }
    }

    public void startFaceTrackingMode(boolean widePreview) {
        if (true == CameraUtility.getInstance().isCameraOpened()) {
            mFaceNum = 0;
            mTracking = true;
            CameraUtility.getInstance().setFaceDetectCallback(mCallBack);
        }
    }

    public void stopFaceTracking() {
        CameraUtility.getInstance().setFaceDetectCallback(null);
        mFaceNum = 0;
        mTracking = false;
    }

    public Rect[] getFaceRect() {
        return mFaceRect;
    }

    public String[] getRawFaceRect() {
        return mRawFaceAreas;
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    /**
     * Returns false only when tracking is off or there is no CameraUtility, and true otherwise,
     * including when no face was found. When iswide is set, coordinates are scaled by
     * 854/PREVIEW_WIDE_W horizontally and 480/PREVIEW_WIDE_H vertically, with no offset. Otherwise
     * they are left unscaled and shifted right by VIEWFINDERLEFT.
     */
    public boolean getAreas(boolean iswide) {
        if (!mTracking) {
            return false;
        }

        CameraUtility mCameraUtility = CameraUtility.getInstance();
        if (mCameraUtility == null)
            return false;

        float radioH = 1, radioV = 1;
        float deltaX = CameraGlobalType.VIEWFINDERLEFT;
        double max_width = 854.0;
        double max_height = 480.0;

        // Cleared before the read so that getRawFaceRect returns null after a "0" result.
        mRawFaceAreas = null;
        String areas = mCameraUtility.getFaceDetectAreas();

        if (areas.equalsIgnoreCase("0")) {
            mFaceNum = 0;
            return true;
        }

        // format: count, then top,left,width,height for each face
        mRawFaceAreas = areas.split(",");

        mFaceNum = Integer.parseInt(mRawFaceAreas[0]);

        if (mFaceNum > 0) {
            if (iswide)
                radioV = (float) (max_height / CameraGlobalType.PREVIEW_WIDE_H);
            else
                radioV = 1;

            if (iswide)
                radioH = (float) (max_width / CameraGlobalType.PREVIEW_WIDE_W);
            else
                radioH = 1;

            // Face i (counting from 1) uses fields (i-1)*4+1 through (i-1)*4+4. For example, a
            // non-wide "1,10,20,30,40" gives top 10, left VIEWFINDERLEFT+20, bottom 10+40=50 and
            // right left+30.
            for (int i = 1; i <= mFaceNum; i++) {
                float priY = radioV * Float.parseFloat(mRawFaceAreas[(i - 1) * 4 + 1]);
                float priX = (!iswide) ? deltaX + radioH * Float
                                .parseFloat(mRawFaceAreas[(i - 1) * 4 + 2])
                                : radioH
                                        * Float
                                                .parseFloat(mRawFaceAreas[(i - 1) * 4 + 2]);

                float priWidth = radioH * Float.parseFloat(mRawFaceAreas[(i - 1) * 4 + 3]);
                float priHight = radioV * Float.parseFloat(mRawFaceAreas[(i - 1) * 4 + 4]);

                mFaceRect[i - 1].top = (int) priY;
                mFaceRect[i - 1].left = (int) priX;
                // Width and height are truncated separately and then added, so bottom and right
                // end up as edge positions rather than sizes.
                mFaceRect[i - 1].bottom = ((int) priHight) + mFaceRect[i - 1].top;
                mFaceRect[i - 1].right = ((int) priWidth) + mFaceRect[i - 1].left;
            }
        }

        return true;
    }

    public void release() {
        mFaceRect = null;
        mCallBack = null;
    }
}
