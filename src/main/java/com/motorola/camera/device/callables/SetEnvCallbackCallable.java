/*
 * Registers an environment-detect callback on the camera extension object in the shared camera
 * data, but only when CameraMotExt.isValid() is true; otherwise it returns success without
 * registering anything. Each event is wrapped in a Runnable handed to runOnUiThread, which then
 * passes the event code and first data value to the listener. The camera argument of the event is
 * not forwarded.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.framework.CameraMotExt;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;

public class SetEnvCallbackCallable extends CameraCallable<Void> {

   private static final String TAG = SetEnvCallbackCallable.class.getSimpleName();

   private final EnvCallbackListener mEnvCallbackListener;

   public SetEnvCallbackCallable(EnvCallbackListener envCallbackListener, CameraListener cListener) {
      super(cListener);
      this.mEnvCallbackListener = envCallbackListener;
   }

   @Override
   public CallableReturn<Void> call() {
      if (getCameraData().mCamera == null) {
         return new CallableReturn<Void>(new Exception("Camera isn't opened"));
      }

      // Guards the use of mMotCameraExt; with no valid extension the listener never receives
      // events.
      if (CameraMotExt.isValid()) {
         getCameraData().mMotCameraExt.setEnvDetectCallback(
               new EnvDetectCallbackWrapper(mEnvCallbackListener));
      }

      return new CallableReturn<Void>((Void) null);
   }

   @Override
   protected boolean shouldLogExceptions() {
      return false;
   }

   @Override
   public String getTag() {
      return TAG;
   }

   /**
    * A null listener is accepted; the null check happens only when an event is delivered.
    */
   static class EnvDetectCallbackWrapper implements CameraMotExt.EnvDetectCallback {
      final EnvCallbackListener mListener;

      private EnvDetectCallbackWrapper(EnvCallbackListener listener) {
         mListener = listener;
      }

      @Override
      public void onEnvDetectEvent(final Integer envDetectEvent, final Integer eventData1,
            Camera camera) {
         // The event values are final so the Runnable can carry them to the thread runOnUiThread
         // targets.
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (mListener != null) {
                  mListener.onEventCallback(envDetectEvent, eventData1);
               }
            }
         });
      }
   }
}
