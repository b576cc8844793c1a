/*
 * Copies the app settings into the shared camera parameters, writes them to the camera and, unless
 * write-only, reads them back and syncs the settings to what the camera accepted. Settings
 * reported as unwritten are logged; if FOCUS is among them, focus is switched to
 * continuous-picture when supported and one more write and read-back round is done. The
 * one-argument constructor then sets the display orientation from the camera info of the current
 * facing setting, which the two-argument one never does. Parameter errors are logged, not
 * returned, so call() still reports success but skips orientation.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusModeSetting;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SetParamsCallable extends CameraCallable<Void> {

   private static final String TAG = SetParamsCallable.class.getSimpleName();

   private static final boolean DUMP_PARAMS = false;
   private static final boolean TIMING_REPORT = false;

   /**
    * Also cleared by a failed parameter write, so orientation is applied only after a clean setup.
    */
   private boolean mSetOrientation = true;
   private final Camera.CameraInfo mCameraInfo;
   private final boolean mWriteOnly;

   public SetParamsCallable(CameraListener cListener) {
      super(cListener);
      mWriteOnly = false;
      CameraApp app = CameraApp.getInstance();
      // The camera info is taken from the facing setting when the callable is built, not when it
      // runs.
      mCameraInfo = app.getCameraInfo(app.getSettings().getCameraFacingSetting().getValue());
   }

   public SetParamsCallable(CameraListener cListener, boolean writeOnly) {
      super(cListener);
      mSetOrientation = false;
      mWriteOnly = writeOnly;
      mCameraInfo = null; // no orientation setting should happen within this flow
   }

   @Override
   public CallableReturn<Void> call() {
      Camera camera = getCameraData().mCamera;

      if (camera == null) {
         return new CallableReturn<Void>(new Exception("Camera isn't opened"));
      }

      // Set camera parameters
      try {
         setupCameraParameters();
      } catch (RuntimeException e) {
         Log.w(TAG, "exception when settings parameters", e);
         // Orientation is skipped after a failure, but the call still returns success, so callers
         // see no error.
         mSetOrientation = false;
      } catch (IllegalAccessException e) {
         Log.e(TAG, "Exception when settings parameters", e);
         mSetOrientation = false;
      }

      if (Util.DEBUG) {
         Log.d(TAG, "device: connect device async task:setup parameters complete");
      }

      if (mSetOrientation) {
         CameraHandlerThread.CameraData cData = getCameraData();
         // Stored in the shared data before being applied, so other code can read the orientation
         // now in use.
         cData.mDisplayOrientation = SetDisplayOrientationCallable.getDisplayOrientation(mCameraInfo);
         camera.setDisplayOrientation(cData.mDisplayOrientation);
         if (Util.DEBUG) {
            Log.d(TAG, "device: StartPreview async task:set preview display complete");
         }
      }

      return new CallableReturn<Void>((Void) null);
   }

   @Override
   public String getTag() {
      return TAG;
   }

   private void setupCameraParameters() throws IllegalAccessException {
      @SuppressWarnings("unused")
      long startTime = SystemClock.uptimeMillis();

      int cameraId = getCameraData().mCameraId;
      AppSettings settings = CameraApp.getInstance().getSettings();
      // Stays empty in write-only mode, where no check is done.
      Map<AppSettings.SETTING, String> origParams = Collections.emptyMap();

      if (!mWriteOnly) {
         // Snapshot taken before writing, so checkSettings can compare against what was requested.
         origParams = settings.pullSettingsForCheck();
      }

      settings.writeSettingsIntoParameters(getCameraData().mParameters, cameraId);
      writeParameters();

      if (!mWriteOnly) {
         // Read back because the camera may change values it was given; the new object replaces
         // the shared copy.
         getCameraData().mParameters = readParameters();
         settings.readParametersIntoSettings(getCameraData().mParameters, cameraId);

         // Checking settings and possibly fixing something
         Set<AppSettings.SETTING> unwritten = settings.checkSettings(origParams);
         if (unwritten.size() > 0) {
            Log.w(TAG, "Failed to write settings: " + unwritten);
            if (unwritten.contains(AppSettings.SETTING.FOCUS)) {
               Log.w(TAG, "Fixing FOCUS");
               // A single retry; its result is read back but not checked again, so a second FOCUS
               // failure passes silently.
               fixFocusHack();
               settings.writeSettingsIntoParameters(getCameraData().mParameters, cameraId);
               writeParameters();
               getCameraData().mParameters = readParameters();
               settings.readParametersIntoSettings(getCameraData().mParameters, cameraId);
            }
         }
      }
   }


   private void writeParameters() throws IllegalAccessException {
      Camera camera = getCameraData().mCamera;

      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_PARAMS);
      }
      // The camera call is bracketed by a KPI record when Util.KPI is on; the start is recorded
      // but a throwing setParameters skips the end record.
      camera.setParameters(getCameraParameters());
      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_SET_PARAMS);
      }
   }

   private Camera.Parameters readParameters() throws IllegalAccessException {
      Camera camera = getCameraData().mCamera;

      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
      }
      // Timed as HAL_GET_PARAMS, the same KPI that ReadParamsCallable uses.
      Camera.Parameters params = camera.getParameters();
      if (Util.KPI) {
         CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
      }

      return params;
   }

   /**
    * Set continuous focus mode if failed to write FOCUS parameter.
    */
   private void fixFocusHack() {

      // If continuous-picture is not supported the setting is left as it was, so the retry writes
      // the same focus value again.
      FocusModeSetting focus = CameraApp.getInstance().getSettings().getFocusModeSetting();

      if (focus.getSupportedValues().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
         focus.setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
   }
}
