/*
 * Reads the live Camera.Parameters from the open camera, stores them in the shared camera data and
 * copies them into the app settings. When built with applySettings, it then runs the settings
 * setup for this camera id and reloads persisted settings, wrapping that reload in the listener's
 * pre and post hooks. Failures come back as an exception inside the CallableReturn instead of
 * being thrown.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.ReadParametersListener;

public class ReadParamsCallable extends CameraCallable<Void> {

   private static final String TAG = ReadParamsCallable.class.getSimpleName();

   private final boolean mApplySettings;

   public ReadParamsCallable(ReadParametersListener readListener, boolean applySettings) {
      super(readListener);
      mApplySettings = applySettings;
   }

   @Override
   public CallableReturn<Void> call() {
      Camera camera = getCameraData().mCamera;

      if (camera == null) {
         return new CallableReturn<Void>(new Exception("Camera isn't opened"));
      }

      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
      }
      // The fetched object replaces the shared copy, so later callables that write parameters
      // start from what the camera reports now.
      getCameraData().mParameters = camera.getParameters();
      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
      }

      try {
         CameraApp.getInstance()
               .getSettings()
               .readParametersIntoSettings(getCameraData().mParameters, getCameraData().mCameraId);
         // Runs after readParametersIntoSettings, so setup sees the settings just filled from the
         // camera's parameters.
         if (mApplySettings) {
            CameraApp.getInstance()
                  .getSettings()
                  .setupForCamera(getCameraData().mParameters, getCameraData().mCameraId);
         }
      } catch (IllegalAccessException ex) {
         Log.e(TAG, "Init parameters failed", ex);
         return new CallableReturn<Void>(ex);
      }

      ReadParametersListener readListener = (ReadParametersListener) mCameraListener.get();
      // If the listener reference is empty, persisted settings are not reloaded at all, even with
      // mApplySettings set.
      if (mApplySettings && readListener != null) {
         readListener.onPreReadSettings();
         CameraApp.getInstance().getSettings().readPersistedSettings();
         readListener.onPostReadSettings();
      }

      return new CallableReturn<Void>((Void) null);
   }

   @Override
   public String getTag() {
      return TAG;
   }

}
