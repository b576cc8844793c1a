// Stand-in for the methods the maker added to android.hardware.Camera and
// android.media.MediaRecorder (face-detect and continuous-autofocus callbacks, zoom and autofocus
// while recording). The callbacks ride on the platform's face-detection and focus-move listeners;
// the recorder calls act on the camera the recorder was given.
package com.motorola.android.hardware;

import android.hardware.Camera;

public class CameraExt {

    /** Camera.FaceDetectCallback: called when the camera's detected faces change. */
    public interface FaceDetectCallback {
        void onFaceDetectUpdate(Camera camera);
    }

    /** Camera.ContAfCallback: continuous-autofocus events; event 3 asks for a focus. */
    public interface ContAfCallback {
        void onContAfEvent(Integer cafEvent, Integer evData, Camera camera);
    }

    public static final int CAF_MSG_FOCUS_REQ = 3;

    public static void setFaceDetectCallback(Camera camera, final FaceDetectCallback cb) {
        if (cb == null) {
            camera.setFaceDetectionListener(null);
            return;
        }
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            public void onFaceDetection(Camera.Face[] faces, Camera c) {
                cb.onFaceDetectUpdate(c);
            }
        });
    }

    public static void setContAfCallback(Camera camera, final ContAfCallback cb) {
        if (cb == null) {
            camera.setAutoFocusMoveCallback(null);
            return;
        }
        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            public void onAutoFocusMoving(boolean start, Camera c) {
                if (start) {
                    cb.onContAfEvent(CAF_MSG_FOCUS_REQ, 0, c);
                }
            }
        });
    }

    /** MediaRecorder.startSmoothZoom: zooms the recording camera. */
    public static void startSmoothZoom(Camera camera, int zoom) {
        camera.startSmoothZoom(zoom);
    }

    /** MediaRecorder.stopSmoothZoom. */
    public static void stopSmoothZoom(Camera camera) {
        camera.stopSmoothZoom();
    }

    /** MediaRecorder.cameraAutoFocus: one autofocus pass while recording. */
    public static void cameraAutoFocus(Camera camera) {
        camera.autoFocus(null);
    }
}
