/*
 * Installs or clears the camera's continuous-autofocus movement callback. If the movement listener
 * can still be reached when call() runs, an anonymous callback is registered that forwards each
 * start or stop to it as event 0; otherwise null is passed, which removes any callback already on
 * the camera. The listener is held weakly, so the registered callback does not keep it alive.
 * Below Jelly Bean the camera is left untouched and success is still returned.
 */
package com.motorola.camera.device.callables;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.lang.ref.WeakReference;

public class SetAutoFocusMoveCallbackCallable extends CameraCallable<Void> {

   private static final String TAG = SetAutoFocusMoveCallbackCallable.class.getSimpleName();

   /**
    * Weak so a discarded listener can be collected even though the camera keeps the callback
    * object.
    */
   private final WeakReference<CAFMovementCallbackListener> mCAFMovementCallbackListener;

   public SetAutoFocusMoveCallbackCallable(CAFMovementCallbackListener cafListener,
         CameraListener cListener) {
      super(cListener);
      mCAFMovementCallbackListener =
            new WeakReference<CAFMovementCallbackListener>(cafListener);
   }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   @Override
   public CallableReturn<Void> call() {
      Camera camera = getCameraData().mCamera;

      if (camera == null) {
         if (Util.DEBUG) {
            Log.d(TAG, "Skip: Camera isn't opened");
         }
         return new CallableReturn<Void>(new Exception("Camera isn't opened"));
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         // This check decides between registering and clearing only at call time; the callback
         // checks again per event because the listener may be collected later.
         camera.setAutoFocusMoveCallback(mCAFMovementCallbackListener.get() != null ?
               new Camera.AutoFocusMoveCallback() {
                  @Override
                  public void onAutoFocusMoving(boolean start, Camera camera) {
                     if (Util.VERBOSE) {
                        Log.v(TAG, "onAutoFocusMoving: " + start);
                     }
                     CAFMovementCallbackListener cafListener = mCAFMovementCallbackListener.get();
                     if (cafListener != null) {
                        // The event id is always 0; start is true when focus begins moving and
                        // false when it stops.
                        cafListener.onEventCallback(0, start);
                     }
                  }
            } : null);
      }

      return new CallableReturn<Void>((Void) null);
   }

   /**
    * Opts this callable out of the base class's exception logging.
    */
   @Override
   protected boolean shouldLogExceptions() {
      return false;
   }

   @Override
   public String getTag() {
      return TAG;
   }

}
