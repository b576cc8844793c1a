/*
 * Event listener whose payload bundles the detected Camera.Face array with the display orientation
 * and camera facing values supplied alongside it.
 */
package com.motorola.camera.device.listeners;

import android.hardware.Camera;

public interface FacesDetectedListener extends CallableEventListener<FacesDetectedListener.FaceData> {

    public static class FaceData {

        public final int mDisplayOrientation;
        public final int mCameraFacing;
        public final Camera.Face[] mFaces;

        /**
         * The faces array is stored as given, not copied, so later changes by the caller remain
         * visible here.
         */
        public FaceData(Camera.Face[] faces, int displayOrientation, int cameraFacing) {
            mFaces = faces;
            mDisplayOrientation = displayOrientation;
            mCameraFacing = cameraFacing;
        }

    }

}
