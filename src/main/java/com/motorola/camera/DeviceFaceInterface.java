/*
 * Contract for adding and removing a faces-detected listener and for starting and stopping face
 * detection.
 */
package com.motorola.camera;

public interface DeviceFaceInterface {

    void setFaceDetectionListener(Device.FacesDetectedListener faceDetectionListener);

    void unsetFaceDetectionListener(Device.FacesDetectedListener faceDetectionListener);

    void startFaceDetection();

    void stopFaceDetection();
}
