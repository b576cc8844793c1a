/*
 * Records current drain, battery and per-process CPU samples while a video is recorded, if a debug
 * preference turns it on, and saves them as rows in the instrument report database. Camera state
 * callbacks drive the flow. Precapture setup clears old samples. Capture start schedules a handler
 * task every five seconds, and capture stop cancels it. Each finished sample arrives through
 * onFinishMeasurement and is added to a list guarded by its own lock. Postcapture cleanup builds a
 * display name and starts a thread that rotates the saved-recording count and bulk-inserts the
 * rows.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class VideoAnalysis implements CameraStateListener, CurrentMeasurementClass.CurrentMeasurementListener {
   private static final String TAG = VideoAnalysis.class.getSimpleName();
   public static final String RECENT_VIDEO_FILE_NAME = "Recent Video File";
   public static final String RECENT_VIDEO_FILE_DURATION = "Recent Video File Duration";
   public static final String VIDEO_REC_COUNT = "Video Rec Count";
   private static final String CLEAR_RAWQUERY = "keytype = ?";
   private static final String FRONT = "FR ";
   private static final String TOKEN_SPACE = " ";
   private static final String DEFAULT_VALUE = "0";
   /**
    * Milliseconds between runs of mRunnable.
    */
   private static final int DELAY = 5000;
   /**
    * Step used to label rows: sample index i is stored as keyvalue i * 10, so the third sample (i
    * = 2) is stored as "20".
    */
   private static final int TIME_INTERVAL = 10;
   /**
    * When the stored recording count reaches this value, all earlier VideoAnalysis rows are
    * deleted before the next recording is written.
    */
   private static final int DELETE_COUNT = 10;
   private Handler mHandler;
   /**
    * Wraps the h:mm:ss duration in parentheses after the name.
    */
   private String file_duration = " ( %1$s )";
   /**
    * Static, so every instance shares it. It is keyed in the debug preferences by the class simple
    * name, the same key TAG holds.
    */
   private static boolean mVideoAnalysisEnabled = false;
   private static String mFileToRead;
   private CurrentMeasurementClass mVidRecAnalysisClass =
         new CurrentMeasurementClass("VideoAnalysis", this);
   private ArrayList<CurrentMeasurementClass.CurrentBatteryCpuStats> mCurrentBatteryCpuStats = new ArrayList<CurrentMeasurementClass.CurrentBatteryCpuStats>();

   public VideoAnalysis(){
      mVideoAnalysisEnabled = CameraApp.getInstance().getDebugReportPreferences().getBoolean(TAG, false);
      if(Util.VERBOSE)
         Log.v(TAG, " mVideoAnalysisEnabled:" + mVideoAnalysisEnabled);
   }

   private void clearVideoData() {
      synchronized (mCurrentBatteryCpuStats) {
         mCurrentBatteryCpuStats.clear();
      }
   }

   /**
    * Builds a name from the optional "FR " prefix, the mode label and the file name, then the
    * duration. For example, 3725500 ms becomes 3725 s, which gives hours 1, minutes 62 - 60 = 2
    * and seconds 3725 - 3600 - 120 = 5, so the name ends "( 1:02:05 )".
    */
   private void saveVideoData(Bundle bundle) {
      StringBuilder fileName;
      long durationInMillis = bundle.getLong(RECENT_VIDEO_FILE_DURATION);
      fileName = new StringBuilder();
      AppSettings appSettings = CameraApp.getInstance().getSettings();
      ShotType currentVideoShotType = appSettings.getVideoModeSetting().getValue();
      // The front camera adds the "FR " prefix to the saved name.
      if(appSettings.getCameraFacingSetting().getValue().intValue() == Camera.CameraInfo.CAMERA_FACING_FRONT){
         fileName.append(FRONT);
      }
      if(ShotType.VIDEO_SLOW_MOTION.equals(currentVideoShotType)){
         fileName.append(CameraApp.getInstance().getResources().getString(R.string.slow_motion));
         fileName.append(TOKEN_SPACE);
      }else if(ShotType.VIDEO_ULTRA_HD.equals(currentVideoShotType)){
         fileName.append(CameraApp.getInstance().getResources().getString(R.string.uhd));
         fileName.append(TOKEN_SPACE);
      }
      fileName.append(bundle.getString(RECENT_VIDEO_FILE_NAME));

      // Integer division drops the leftover milliseconds.
      durationInMillis /= 1000;


      int hours = (int) (durationInMillis / 3600);
      int minutes = (int) (durationInMillis / 60) - (hours * 60);
      int seconds = (int) (durationInMillis - hours * 3600 - minutes * 60);

      String captureTime = String.format("%d:%02d:%02d", hours, minutes, seconds);
      fileName.append(String.format(file_duration, captureTime));
      if(Util.VERBOSE)
         Log.v(TAG, "Saving Video Analysis fileName as:" + fileName.toString());
      // Database work runs on its own thread rather than in the state callback.
      Thread thread = new Thread(new UpdateDBRunnable(fileName.toString()));
      thread.setName("saveVAToDB");
      thread.start();
   }

   /**
    * Updates the recording counter and then writes the rows, in that order, so that old data is
    * deleted before the new rows go in.
    */
   private class UpdateDBRunnable implements Runnable{

      private String mFileName;
      private UpdateDBRunnable(String fileName){
         mFileName = fileName;
      }
      @Override
      public void run() {
         int count = 0;
         SharedPreferences prefs = CameraApp.getInstance().getDebugReportPreferences();
         if (prefs != null) {
            count = prefs.getInt(VIDEO_REC_COUNT, 0);

            // At ten, the old rows are deleted and the count restarts. It then becomes 1, so the
            // table holds at most ten recordings' data.
            if (count == DELETE_COUNT) {
               // delete current data
               DeleteVideoAnalysisData();
               count = 0;
            }
            count++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(VIDEO_REC_COUNT, count);
            editor.apply();
         }

         // The rows are written even when no preferences are available. In that case the count is
         // not rotated.
         writeToDB(mFileName);
      }
   }

   /**
    * Turns each sample into a ContentValues row while holding the list lock. The insert runs after
    * the lock is released, so onFinishMeasurement is not blocked during the database call.
    */
   private void writeToDB(String fileName) {
      ArrayList<ContentValues> arrValues = new ArrayList<ContentValues>();
      synchronized (mCurrentBatteryCpuStats) {
      if(Util.VERBOSE)
         Log.v(TAG, "Saving as File:" + fileName + " , mCurrentBatteryCpuStats.size():" + mCurrentBatteryCpuStats.size());

      for (int i = 0; i < mCurrentBatteryCpuStats.size(); i++) {
         CurrentMeasurementClass.CurrentBatteryCpuStats stats = mCurrentBatteryCpuStats.get(i);
         ContentValues values = new ContentValues();
         values.put("currentdrain", stats.mCurrentdrain);
         values.put("keytype", "VideoAnalysis");
         values.put("keytag", fileName.toString());
         values.put("keyvalue", String.valueOf(i * TIME_INTERVAL));
         values.put("batterytemp", String.format("%.1f", stats.mBatteryTemp));
         values.put("mediaserver", stats.mMediaserverUsage);
         values.put("qcdaemon", stats.mQcomDaemonUsage);
         values.put("motcam", stats.mMotCameraUsage);
         values.put("batterylevel", String.format("%.2f", stats.mBatteryLevel));
         arrValues.add(values);
      }
      }
      long retValue = InstrumentReportDBAccessor.getInstance().bulkInsert(arrValues);
      if(Util.VERBOSE)
         Log.v(TAG, "VAwriteToDB END: Bulk insert result:" + retValue);
   }

   /**
    * Matches the keytype value that writeToDB puts on every row, so only this class's data is
    * removed.
    */
   private void DeleteVideoAnalysisData() {
      Bundle argument = new Bundle();
      String[] args = new String[]{"VideoAnalysis"};
      argument.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
      argument.putStringArray("WHERE_ARGS", args);
      InstrumentReportDBAccessor.getInstance().deleteData(argument);
      if(Util.VERBOSE)
         Log.v(TAG, "DeleteVideoAnalysisData");
   }

   @Override
   public void onCameraStateEntry(States state) {
      switch (state){
         // Drops samples left from an earlier recording, then calls measureCurrent with true and
         // then with false.
         case VID_PRECAPTURE_SETUP:{
            if (mVideoAnalysisEnabled) {
               clearVideoData();
               mVidRecAnalysisClass.measureCurrent(true);
               mVidRecAnalysisClass.measureCurrent(false);
            }

            break;
         }
         case VID_START_CAPTURE:{
            if (mVideoAnalysisEnabled) {
               // The no-argument Handler binds to the looper of the thread that delivers this
               // state, and mRunnable runs there.
               mHandler = new Handler();
               mHandler.postDelayed(mRunnable, DELAY);
            }
            break;
         }
         case VID_STOP_CAPTURE:{
            if(mVideoAnalysisEnabled){
               // Stops sampling before postcapture cleanup saves the list.
               mHandler.removeCallbacks(mRunnable);
            }
            break;
         }
         case ERROR:
         case CLOSE:{
            // The handler exists only if a capture started while the flag was on.
            if (mHandler != null) {
               mHandler.removeCallbacks(mRunnable);
            }
            reset();
            break;
         }
      }
   }

   @Override
   public void onCameraStateExit(States state) {
      switch (state){
         case DEBUG_UI:{
            SharedPreferences debugReportPreferences = CameraApp.getInstance().getDebugReportPreferences();
            // When leaving the debug UI the flag is read again. Here a missing key counts as off.
            mVideoAnalysisEnabled = debugReportPreferences.getBoolean(VideoAnalysis.class.getSimpleName(), false);
            break;
         }
         case VID_POSTCAPTURE_CLEANUP:{
            if (mVideoAnalysisEnabled) {
               // The state data is expected to be a Bundle that holds the file name and duration
               // keys.
               saveVideoData((Bundle) state.getStateData());
            }
            break;
         }
      }
   }

   /**
    * Stops the measurer and shuts down its executor. The SecurityException that shutdown may throw
    * is logged rather than propagated.
    */
   private void reset() {
      mVidRecAnalysisClass.stop();
      ExecutorService exService = mVidRecAnalysisClass.getExecutor();
      if (exService != null) {
         try {
            exService.shutdown();
         } catch (SecurityException se) {
            Log.e(TAG, "security exeception:" + se);
         }
      }
   }

   @Override
   public void onFinishMeasurement(CurrentMeasurementClass.CurrentBatteryCpuStats data) {
      if (Util.VERBOSE)
         Log.v(TAG, "onFinishMeasurement in VIDEOANALYSIS :" + data.mMeasureTag);
      // Stores a new CurrentBatteryCpuStats built from the callback's data rather than the passed
      // object itself.
      CurrentMeasurementClass.CurrentBatteryCpuStats currentStats = mVidRecAnalysisClass.new CurrentBatteryCpuStats(data);
      synchronized (mCurrentBatteryCpuStats) {
         mCurrentBatteryCpuStats.add(currentStats);
      }
   }

   /**
    * Reposts itself before measuring, so it keeps running every five seconds until removeCallbacks
    * cancels it. Calls to measureCurrent alternate between true and false.
    */
   private Runnable mRunnable = new Runnable() {
      // The flag persists across recordings because the same runnable is reused. If a capture
      // stops after an odd number of runs, the next capture begins with false.
      boolean start = true;

      @Override
      public void run() {
         mHandler.postDelayed(mRunnable, DELAY);
         mVidRecAnalysisClass.measureCurrent(start);
         if(start)
            start = false;
         else
            start = true;
      }
   };

}
