/*
 * Attaches the preview target to the open camera, using either a SurfaceTexture or a
 * SurfaceHolder, chosen by the constructor. The texture is tried first, then the holder. On
 * success the result carries the texture, which is null for the holder case; an IOException from
 * the camera is returned as the error. The KPI timing and debug log are closed in a finally block,
 * so they run on both outcomes.
 */
package com.motorola.camera.device.callables;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.IOException;

public class SetPreviewCallable extends CameraCallable<SurfaceTexture> {

   private static final String TAG = SetPreviewCallable.class.getSimpleName();

   /**
    * Each constructor sets exactly one of these two and leaves the other null.
    */
   private final SurfaceTexture mSurfaceTexture;
   private final SurfaceHolder mSurfaceHolder;

   public SetPreviewCallable(SurfaceTexture surfaceTexture, CameraListener cListener) {
      super(cListener);
      mSurfaceTexture = surfaceTexture;
      mSurfaceHolder = null;
   }

   public SetPreviewCallable(SurfaceHolder surfaceHolder, CameraListener cListener) {
      super(cListener);
      mSurfaceTexture = null;
      mSurfaceHolder = surfaceHolder;
   }

   @Override
   public CallableReturn<SurfaceTexture> call() {
      Camera camera = getCameraData().mCamera;

      if (camera == null) {
         return new CallableReturn<SurfaceTexture>(new Exception("Camera isn't opened"));
      }

      if (Util.DEBUG) {
         Log.d(TAG, "device: preview display async task: get connect device status");
      }

      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
      }
      try {
         // If the constructor was given null, neither branch runs and the call still reports
         // success.
         if (mSurfaceTexture != null) {
            camera.setPreviewTexture(mSurfaceTexture);
         } else if (mSurfaceHolder != null) {
            camera.setPreviewDisplay(mSurfaceHolder);
         }
      } catch (IOException ioe) {
         return new CallableReturn<SurfaceTexture>(ioe);
      } finally {
         if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SET_PREVIEW_DISPLAY);
         }
         if (Util.DEBUG) {
            Log.d(TAG, "device: preview display async task: set preview display complete");
         }
      }

      // For a holder-based callable this returns null as the payload.
      return new CallableReturn<SurfaceTexture>(mSurfaceTexture);
   }

   @Override
   public String getTag() {
      return TAG;
   }

}
