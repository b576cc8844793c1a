/*
 * Asks a running panorama save to stop. If the camera is open, it calls cancelProcessing() on the
 * SavePanoTask kept in the shared camera data, when one exists, and returns an empty result;
 * otherwise it returns a "Camera isn't opened" error.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;

 public class PanoSaveCancelCallable extends CameraCallable<Void> {

     public PanoSaveCancelCallable(CameraListener cameraListener) {
         super(cameraListener);
     }

     @Override
     public CallableReturn<Void> call() {
         CallableReturn<Void> cr = null;
         // Grab a reference to the camera
         final Camera camera = getCameraData().mCamera;
         // If the camera is null return an exception
         if (camera == null) {
             cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
         } else {
             CameraHandlerThread.CameraData data = getCameraData();
             if (data.mSavePanoTask != null) {
                 data.mSavePanoTask.cancelProcessing();
             }
             // Success here only means the request was sent; the save task reports the actual stop
             // through onCanceled.
             cr = new CallableReturn<Void>((Void) null);
         }
         return cr;
     }

 }
