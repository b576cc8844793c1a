/*
 * Starts a smooth zoom toward a target zoom index or stops the running one, depending on mEnable.
 * When a SmoothZoomListener is given, a wrapper is registered on the camera before the zoom
 * starts, so each zoom step reaches that listener as ZoomData with event id 0. With no listener,
 * whatever zoom listener the camera already had is left in place.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;

public class SmoothZoomCallable extends CameraCallable<Void> {

   private static final String TAG = SmoothZoomCallable.class.getSimpleName();

   private final SmoothZoomListener mSmoothZoomListener;
   private final boolean mEnable;
   /**
    * Target index for startSmoothZoom, ignored when stopping; Camera rejects values outside
    * 0..getMaxZoom() with IllegalArgumentException, which is not caught here.
    */
   private final int mZoomValue;

   public SmoothZoomCallable(boolean enable, int zoomValue, SmoothZoomListener zListener,
         CameraListener cListener) {
      super(cListener);
      mSmoothZoomListener = zListener;
      mEnable = enable;
      mZoomValue = zoomValue;

   }

   @Override
   public CallableReturn<Void> call() {
      Camera camera = getCameraData().mCamera;
      if (camera == null) {
         return new CallableReturn<Void>(new Exception("Camera isn't opened"));
      }

      if (mSmoothZoomListener != null) {
         // Registered before startSmoothZoom so the first zoom callbacks are not missed; a new
         // wrapper is created on each call.
         camera.setZoomChangeListener(new OnZoomChangeListenerWrapper(mSmoothZoomListener));
      }

      if (mEnable) {
         camera.startSmoothZoom(mZoomValue);
      } else {
         camera.stopSmoothZoom();
      }

      return new CallableReturn<Void>((Void) null);
   }

   @Override
   public String getTag() {
      return TAG;
   }

   private class OnZoomChangeListenerWrapper implements Camera.OnZoomChangeListener {
      private final SmoothZoomListener mSmoothZoomListener;

      public OnZoomChangeListenerWrapper(SmoothZoomListener listener) {
         mSmoothZoomListener = listener;
      }

      @Override
      public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
         if (Util.DEBUG) {
            Log.d(TAG, "Rx onZoomChange: " + zoomValue + ", " + stopped);
         }
         // stopped is true on the final callback, when zoomValue holds the index where the zoom
         // ended.
         mSmoothZoomListener.onEventCallback(0, new SmoothZoomListener.ZoomData(zoomValue, stopped));
      }
   }
}
