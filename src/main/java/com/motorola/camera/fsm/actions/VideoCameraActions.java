/*
 * Drives the video-recording side of the camera state machine. It attaches an entry callback (and,
 * for one state, an exit callback) to each video state, and each callback starts an asynchronous
 * camera-service or recorder call and reports the result back as an FSM event. The setup callback
 * builds the recording description (profile, file name, limits, rates) and saves the parameters it
 * overrides into state-data bundles; later callbacks restore them from those bundles. Fields such
 * as mData, mRecordingTime, mCaptureSeqId and mServiceMode carry one recording across states, so
 * setup must run before prepare, start, pause, resume and stop use them. Recording also takes
 * audio focus and mutes notifications, and stopping gives both back.
 */
package com.motorola.camera.fsm.actions;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CamcorderProfileMotExt;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.MediaFileInfo;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.PredicateFilter;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedVideoData;
import com.motorola.camera.capturedmediadata.RecordingTime;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.execption.DriveStateUnknownException;
import com.motorola.camera.device.execption.InitException;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;
import com.motorola.camera.env.SettingsGlobal;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.CaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecordDefault;
import com.motorola.camera.fsm.actions.callbacks.DtfeUnlockRoiOnEntry;
import com.motorola.camera.fsm.actions.callbacks.MemoryAvailableOnEntry;
import com.motorola.camera.fsm.actions.callbacks.NotifyOnEntry;
import com.motorola.camera.fsm.actions.callbacks.PreCaptureOnEntry;
import com.motorola.camera.fsm.actions.callbacks.ReadParametersOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StartPreviewOnEntry;
import com.motorola.camera.fsm.actions.callbacks.StopPreviewOnEntry;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.FocusModeSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.NightModeSetting;
import com.motorola.camera.settings.PreviewFpsRangeSetting;
import com.motorola.camera.settings.QcVideoTnrSetting;
import com.motorola.camera.settings.RingerModeSetting;
import com.motorola.camera.settings.ShutterToneSetting;
import com.motorola.camera.settings.SlowMotionSetting;
import com.motorola.camera.settings.VideoFlipSetting;
import com.motorola.camera.settings.VideoHdrSetting;
import com.motorola.camera.settings.VideoProfileSetting;
import com.motorola.camera.settings.VideoStabilizationSetting;
import com.motorola.camera.settings.ZoomSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public class VideoCameraActions extends CaptureActions {
   private static final String TAG = VideoCameraActions.class.getSimpleName();

   /**
    * Frame rate handed to mRecordingTime when recording starts. It is fixed here and does not
    * follow the slow-motion capture rate set on mData.
    */
   protected static final double CAPTURE_RATE = 30d;

   /**
    * Played through CameraService.playTone at recording start when the shutter tone is on, again
    * on stop, and around pause and resume.
    */
   protected static final String VIDEO_RECORDING_TONE = "/system/media/audio/ui/VideoRecord.ogg";

   public static final long VID_MIN_LENGTH = 1600; /* 1.6 seconds in ms */

   /**
    * bundle key for setroi
    */
   public static final String SETROI = "setroi";

   /**
    * Bundle key set to true in a state's data when stopping fails or the storage went away, so
    * that the outcome shows the clip was not saved normally.
    */
   public static final String ERROR = "error";

   /**
    * bundle key for recording start time
    */
   public static final String EXTRA_REC_START_TIME = "rec_start_time";

   // Container of current video recording
   protected RecorderCallableData mData;

   /**
    * Media-store row for the clip, built by setContentValues during setup. Size and duration are
    * added once recording stops; the values are then saved asynchronously, or in service mode when
    * the review is approved.
    */
   protected ContentValues mVideoContentValues;

   // Output uri supplied by the capture intent
   protected Uri mExtraOutput;

   // File descriptor opened on mExtraOutput
   protected ParcelFileDescriptor mFileDescriptor;

   // the mime type used to store the video
   protected String mMimeType;

   /**
    * Start, pause, resume and end times of the current recording; a new instance is made on each
    * setup. Listeners are sent copies so later updates don't change what they hold.
    */
   protected RecordingTime mRecordingTime;

   /**
    * Set from outside by setCurrentStorageUnmounted and read once by the stop callback, which
    * clears it after showing the storage error.
    */
   private boolean mCurrentStorageUnmounted;

   /**
    * Broadcast sent just before the ringer is silenced, carrying the sending package name under
    * EXTRA_SENDER.
    */
   private static final String ACTION_RINGER_CHANGE = "com.androidintents.PRE_RINGER_MODE_CHANGE";

   private static final String EXTRA_SENDER = "com.androidintents.EXTRA_SENDER";

   /**
    * Number of snapshots taken during the current recording. It is reported with the post-capture
    * log and reset to zero by the stop callbacks once they have handled the clip.
    */
   private int mSnapshotCount;

   /**
    * Sequence id of the video's own capture record. getNewCaptureRecord sets it, and it is used to
    * look up the record, update the media store and remove the record afterwards.
    */
   private int mCaptureSeqId;

   /**
    * Metering and focus areas that unsetVideoParameters saves before clearing them, so that
    * RestoreRoiOnEntry can put them back after recording.
    */
   protected List<Area> mStoredMeteringAreas;

   protected List<Area> mStoredFocusAreas;

   /**
    * True when the camera was opened by a video capture intent. It is set on entering
    * VID_WAIT_FOR_MEMORY and read by setup, stabilization, the size override, stop and KPI code.
    */
   private boolean mServiceMode;

   /**
    * Marks an index in getFPSRange that no supported range has matched yet.
    */
   private static final int NOT_SET = -1;

   /**
    * Set when setup turns night mode off, so that unsetVideoParameters turns it back on once and
    * clears the flag.
    */
   private boolean mRestoreNightMode;

   /**
    * Size used in place of a QUALITY_HIGH profile's size when the size-override setting lists it
    * among the sizes larger than the profile's.
    */
   private static final PreviewSize RESOLUTION_HIGH_ELX = new PreviewSize(864, 480);

   /**
    * Read-write mode used to open the capture intent's output Uri.
    */
   private static final String PERM_RW = "rw";

   /**
    * Suffix passed to Storage.createFileName when HDR is both supported for the current size and
    * turned on.
    */
   private static final String EXT_HDR = "HDR";

   /**
    * Ends the start-tone wait. On completion or on a playback error it marks
    * VID_WAIT_FOR_START_TONE done and sends the event, so a failed tone does not hold up
    * recording. If the tone ends before that state is entered, the stored true lets
    * WaitForStartToneOnEntry send the event itself.
    */
   private MediaPlayerStatusListener mPlayerStatusListener = new MediaPlayerStatusListener() {
      @Override
      public void onStatusCallback(PlayerStatus status) {
         if ((PlayerStatus.TYPE.COMPLETION == status.mType) || (PlayerStatus.TYPE.ERROR == status.mType)) {
            States.VID_WAIT_FOR_START_TONE.setStateData(true);
            sendMessage(EVENTS.RECORDER_START_TONE_FINSIHED);
         }
      }
   };

   public VideoCameraActions(CameraFSM cameraFSM) {
      super(cameraFSM);
   }

   /**
    * Binds a callback object to each video state. VID_PAUSED gets none, and VID_STOP_CAPTURE is
    * the only state with an exit callback, which gives up audio focus. VID_STOP_CAPTURE and
    * VID_SAVE_AND_EXIT share the stop logic, while the two unlock-ROI states, the two stop-preview
    * states and the two start-preview states each reuse one class with separate instances.
    */
   @Override
   public void loadActions() {
      mCameraFSM.addStateCallbacks(States.VID_WAIT_FOR_MEMORY, new VidMemoryAvailableOnEntry(mCameraFSM,
               States.VID_WAIT_FOR_MEMORY, this), null);
      mCameraFSM.addStateCallbacks(States.VID_PRE_UNLOCK_ROI, new DtfeUnlockRoiOnEntry(mCameraFSM,
               States.VID_PRE_UNLOCK_ROI, this), null);
      mCameraFSM.addStateCallbacks(States.VID_PRE_STOP_PREVIEW, new StopPreviewOnEntry(mCameraFSM,
               States.VID_PRE_STOP_PREVIEW, this, true), null);
      mCameraFSM.addStateCallbacks(States.VID_PRECAPTURE_SETUP, new SetParametersOnEntry(mCameraFSM,
               States.VID_PRECAPTURE_SETUP), null);
      mCameraFSM.addStateCallbacks(States.VID_RESET_ZOOM_IF_REQUIRED, new ResetZoomIfRequiredOnEntry(mCameraFSM,
               States.VID_RESET_ZOOM_IF_REQUIRED), null);
      mCameraFSM.addStateCallbacks(States.VID_PRE_START_PREVIEW, new StartPreviewOnEntry(mCameraFSM,
               States.VID_PRE_START_PREVIEW, this), null);
      mCameraFSM.addStateCallbacks(States.VID_PREPARE_CAPTURE, new PrepareCaptureOnEntry(mCameraFSM,
               States.VID_PREPARE_CAPTURE), null);
      mCameraFSM.addStateCallbacks(States.VID_WAIT_FOR_START_TONE, new WaitForStartToneOnEntry(mCameraFSM,
               States.VID_WAIT_FOR_START_TONE), null);
      mCameraFSM.addStateCallbacks(States.VID_START_CAPTURE, new StartCaptureOnEntry(mCameraFSM,
               States.VID_START_CAPTURE), null);
      mCameraFSM.addStateCallbacks(States.VID_START_CAPTURE_READ_PARAMS, new ReadParametersOnEntry(mCameraFSM,
               States.VID_START_CAPTURE_READ_PARAMS, this), null);
      mCameraFSM.addStateCallbacks(States.VID_CAPTURING, new CameraStateOnEntryCallback(mCameraFSM,
               States.VID_CAPTURING), null);
      mCameraFSM.addStateCallbacks(States.VID_SNAPSHOT, new SnapshotOnEntry(mCameraFSM, States.VID_SNAPSHOT), null);
      mCameraFSM.addStateCallbacks(States.VID_PAUSE_CAPTURE, new PauseCaptureOnEntry(mCameraFSM,
               States.VID_PAUSE_CAPTURE), null);
      mCameraFSM.addStateCallbacks(States.VID_PAUSED_SETUP, new PostPauseSetupOnEntry(mCameraFSM,
               States.VID_PAUSED_SETUP), null);
      mCameraFSM.addStateCallbacks(States.VID_PAUSED, null,
               null);
      mCameraFSM.addStateCallbacks(States.VID_PAUSED_CLEANUP, new PreResumeCleanupOnEntry(mCameraFSM,
               States.VID_PAUSED_CLEANUP), null);
      mCameraFSM.addStateCallbacks(States.VID_RESUME_CAPTURE, new ResumeOnEntry(mCameraFSM,
               States.VID_RESUME_CAPTURE), null);
      mCameraFSM.addStateCallbacks(States.VID_PAUSED_SNAPSHOT, new SnapshotOnEntry(mCameraFSM,
               States.VID_PAUSED_SNAPSHOT), null);
      mCameraFSM.addStateCallbacks(States.VID_STOP_CAPTURE,
               new StopCaptureOnEntry(mCameraFSM, States.VID_STOP_CAPTURE), new StopCaptureOnExit(mCameraFSM,
                        States.VID_STOP_CAPTURE));
      mCameraFSM.addStateCallbacks(States.VID_POST_UNLOCK_ROI, new DtfeUnlockRoiOnEntry(mCameraFSM,
               States.VID_POST_UNLOCK_ROI, this), null);
      mCameraFSM.addStateCallbacks(States.VID_STOP_CAPTURE_READ_PARAMS, new ReadParametersOnEntry(mCameraFSM,
               States.VID_STOP_CAPTURE_READ_PARAMS, this), null);
      mCameraFSM.addStateCallbacks(States.VID_LOW_BATTERY, new NotifyOnEntry(mCameraFSM, States.VID_LOW_BATTERY,
               TYPE.SHOW_TOAST, R.string.dialog_battery_drop, this), null);
      mCameraFSM
               .addStateCallbacks(States.VID_REVIEW, new CameraStateOnEntryCallback(mCameraFSM, States.VID_REVIEW), null);
      mCameraFSM.addStateCallbacks(States.VID_REVIEW_CANCELED, new SvcVideoReviewCanceledOnEntry(mCameraFSM,
               States.VID_REVIEW_CANCELED), null);
      mCameraFSM.addStateCallbacks(States.VID_REVIEW_APPROVED, new SvcVideoReviewApprovedOnEntry(mCameraFSM,
               States.VID_REVIEW_APPROVED), null);
      mCameraFSM.addStateCallbacks(States.VID_POST_STOP_PREVIEW, new StopPreviewOnEntry(mCameraFSM,
               States.VID_POST_STOP_PREVIEW, this), null);
      mCameraFSM.addStateCallbacks(States.VID_POSTCAPTURE_CLEANUP, new ClearParametersOnEntry(mCameraFSM,
               States.VID_POSTCAPTURE_CLEANUP), null);
      mCameraFSM.addStateCallbacks(States.VID_POST_START_PREVIEW, new StartPreviewOnEntry(mCameraFSM,
               States.VID_POST_START_PREVIEW, this), null);
      mCameraFSM.addStateCallbacks(States.VID_RESTORE_ROI, new RestoreRoiOnEntry(mCameraFSM, States.VID_RESTORE_ROI),
               null);
      mCameraFSM.addStateCallbacks(States.VID_SAVE_AND_EXIT, new StopCaptureOnEntry(mCameraFSM,
               States.VID_SAVE_AND_EXIT), null);
   }

   @Override
   public String getTag() {
      return TAG;
   }

   /**
    * Reads the video-mode setting on each call, so callers see the current shot type rather than
    * the one in effect at setup.
    */
   @Override
   public ShotType getShotType() {
      return CameraApp.getInstance().getSettings().getVideoModeSetting().getValue();
   }

   /**
    * Called from outside this class when the storage in use goes away; the next completed stop
    * then reports the failure instead of saving.
    */
   public void setCurrentStorageUnmounted() {
      mCurrentStorageUnmounted = true;
   }

   /**
    * Starts the recorder once setup and prepare have filled mData and mRecordingTime. The same
    * object receives the start result and any later recorder info events for the whole recording.
    */
   protected class StartCaptureOnEntry extends CameraStateOnEntryCallback implements RecorderCallbackListener,
            RecorderStatusListener {
      public StartCaptureOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         // Takes audio focus before the recorder starts; StopCaptureOnExit gives it back.
         requestAudioFocus(true);
         CameraService.startRecording(this,
                  this);
         // Silences notifications for the length of the recording; stopping and the post-pause
         // setup undo this.
         muteNotifications(true);
      }

      /**
       * result is the recorder's start timestamp. It is stored in mRecordingTime and in
       * VID_START_CAPTURE's bundle under EXTRA_REC_START_TIME, and it is added to any data already
       * in that bundle.
       */
      @Override
      public void onComplete(Long result) {
         mRecordingTime.setStartTime(result);
         mRecordingTime.setCaptureRate(VideoCameraActions.CAPTURE_RATE);

         // update the state data to include the rec start time
         Bundle data = (Bundle) States.VID_START_CAPTURE.getStateData();
         if (null == data) {
            data = new Bundle();
         }
         data.putLong(EXTRA_REC_START_TIME, result);
         States.VID_START_CAPTURE.setStateData(data);

         // Sends a copy, so the timer that listeners hold isn't changed by later pause or resume
         // updates.
         sendNotify(TYPE.VID_CAPTURING_TIME, new RecordingTime(mRecordingTime));
         sendMessage(EVENTS.RECORDING_STARTED);
      }

      /**
       * A start failure shows a toast and reports RECORDING_ERROR against VID_START_CAPTURE, the
       * same path a prepare failure takes.
       */
      @Override
      public void onError(Exception exception) {
         sendNotify(TYPE.SHOW_TOAST, R.string.dialog_video_start_failure);
         sendMessage(EVENTS.RECORDING_ERROR, States.VID_START_CAPTURE);
      }

      /**
       * Any recorder info event ends the recording with RECORDER_STOPPED; only max duration and
       * max file size also get a toast. On a file-size stop the toast says storage is full if the
       * storage no longer has room for this shot type, and otherwise that the size cap was
       * reached.
       */
      @Override
      public void onEventCallback(int eventType, RecorderStatus status) {
         ShotType currentShotType = getShotType();

         switch (status.mWhat) {
         case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            sendNotify(TYPE.SHOW_TOAST, R.string.dialog_video_max_duration);
            break;
         case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
            if (Storage.hasSufficientSpace(CameraApp.getInstance().getSettings().getStorageSetting()
                     .getAvailableStorage(), currentShotType)) {
               sendNotify(TYPE.SHOW_TOAST, R.string.dialog_video_max_file_size);
            } else {
               sendNotify(TYPE.SHOW_TOAST, R.string.dialog_storage_full);
            }
            break;
         }
         sendMessage(EVENTS.RECORDER_STOPPED);
      }
   }

   /**
    * Stops the recorder and then decides in onComplete what happens to the clip. Service mode
    * hands it to review, normal mode saves it to the media store or deletes it, and lost storage
    * marks the state with ERROR. VID_STOP_CAPTURE and VID_SAVE_AND_EXIT both use this class.
    */
   protected class StopCaptureOnEntry extends CameraStateOnEntryCallback implements RecorderCallbackListener {
      /**
       * Elapsed realtime when stop is requested, used to record SAVE_TIME as the time from the
       * stop request to completion.
       */
      private long mStartTime;

      public StopCaptureOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         // The completion KPI is timed only for normal camera use, not for intent captures.
         if (Util.KPI && !mServiceMode) {
            CameraApp.getInstance().getCameraKpi()
                     .startKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
         }
         mStartTime = SystemClock.elapsedRealtime();
         CameraService.stopRecording(this);
         // The ringer is restored as soon as stop is requested. The stop tone then plays only if
         // the shutter tone is on and the setting has supported values.
         muteNotifications(false);
         ShutterToneSetting shutterTone = CameraApp.getInstance().getSettings()
                  .getShutterToneSetting();
         boolean shutterSound = shutterTone.getValue();

         if (shutterSound && (shutterTone.getSupportedValues().size() > 0)) {
            CameraService.playTone(Uri.fromFile(new File(VIDEO_RECORDING_TONE)), null,
                     null);
         }
      }

      /**
       * result is the recorder's end timestamp. The duration is read from mRecordingTime, and the
       * file name and duration are put into VID_POSTCAPTURE_CLEANUP's bundle before the capture
       * record is looked up.
       */
      @Override
      public void onComplete(Long result) {
         AppSettings settings = CameraApp.getInstance().getSettings();
         mRecordingTime.setEndTime(result);
         Long video_duration = mRecordingTime.getVideoDuration();
         Bundle data = (Bundle) States.VID_POSTCAPTURE_CLEANUP.getStateData();
         if (null == data) {
            data = new Bundle();
         }
         File file = new File(mData.getFilename().toString());
         data.putString("Recent Video File", file.getName());
         data.putLong("Recent Video File Duration",
                  mRecordingTime.getVideoDuration());
         States.VID_POSTCAPTURE_CLEANUP.setStateData(data);
         CaptureRecord record;
         // If no record is stored under mCaptureSeqId, the stop sends ERROR and returns without
         // removing the record, resetting the snapshot count or sending RECORDING_STOPPED.
         try {
            record = getCaptureRecord();
         } catch (NoSuchElementException e) {
            Log.e(TAG, e.getMessage());
            sendMessage(EVENTS.ERROR, mState);
            return;
         }
         // SAVE_TIME is in milliseconds from the stop request to this callback; DURATION is the
         // recorded length taken from mRecordingTime.
         record.mMetaData.putLong("SAVE_TIME", SystemClock.elapsedRealtime() - mStartTime);
         record.mMetaData.putLong("DURATION", video_duration);

         if (!mCurrentStorageUnmounted) {
            // An intent capture is not saved here. The descriptor is closed, and the review state
            // gets the intent's output Uri if one was given, otherwise the recorded file.
            if (mServiceMode) {
               mVideoContentValues.put(MediaColumns.DURATION, video_duration);
               closeFileDescriptor();
               States.VID_REVIEW.setStateData(new MediaFileInfo(
                        (mExtraOutput != null) ? mExtraOutput : mData.getFilename(), mMimeType));
            } else {
               File videoFile = new File(mData.getFilename().getPath());

               // Only a file that exists and has a positive duration is added to the media store,
               // together with its size and duration. A missing file, or a clip with duration 0,
               // is deleted on a background thread instead.
               if (videoFile.exists() && video_duration > 0) {
                  mVideoContentValues.put(MediaColumns.SIZE, videoFile.length());
                  mVideoContentValues.put(MediaColumns.DURATION, video_duration);
                  CameraApp.getInstance().getSaveHelper().updateMediaStoreAsync(mCaptureSeqId, record.mFileLocation, mVideoContentValues);
               } else {
                  // Missing or empty recording, delete the file
                  new removeVideoFileTask(mData.getFilename().getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               }
            }
            logPostCapture(record);
         } else {
            sendNotify(TYPE.SHOW_TOAST, R.string.dialog_access_sd_fail);
            mCurrentStorageUnmounted = false;
            Bundle stateData = new Bundle();
            stateData.putBoolean(ERROR, true);
            mState.setStateData(stateData);
         }

         // Both the normal and the lost-storage paths drop the capture record and reset the
         // snapshot count before sending RECORDING_STOPPED.
         mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);
         mSnapshotCount = 0;
         sendMessage(EVENTS.RECORDING_STOPPED);
      }

      /**
       * A stop failure discards the clip: the descriptor is closed, the record removed, the file
       * deleted in the background and ERROR=true stored. A RuntimeException from the recorder
       * sends RECORDING_ERROR; any other exception sends ERROR for this state.
       */
      @Override
      public void onError(Exception exception) {
         closeFileDescriptor();
         mCameraFSM.getFsmData().removeCaptureRecord(mCaptureSeqId);
         mSnapshotCount = 0;
         Bundle stateData = new Bundle();
         stateData.putBoolean(ERROR, true);
         mState.setStateData(stateData);
         sendNotify(TYPE.SHOW_TOAST, R.string.dialog_cant_capture_generic);

         new removeVideoFileTask(mData.getFilename().getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

         if (exception instanceof RuntimeException) {
            sendMessage(EVENTS.RECORDING_ERROR);
         } else {
            sendMessage(EVENTS.ERROR, mState);
         }
      }
   }

   /**
    * Releases audio focus when VID_STOP_CAPTURE is left, whatever the stop result.
    */
   protected class StopCaptureOnExit extends CameraStateOnExitCallback {
      public StopCaptureOnExit(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         requestAudioFocus(false);
      }
   }

   /**
    * Builds mData and prepares the recorder against the preview surface. It needs mData and
    * mExtraOutput to have been set by setup already.
    */
   protected class PrepareCaptureOnEntry extends CameraStateOnEntryCallback implements RecorderCallbackListener {
      public PrepareCaptureOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         if (Util.DEBUG) {
            Log.d(TAG, "prepare");
         }
         mData.build();
         // When the intent supplied an output Uri, the recorder writes through a descriptor opened
         // on that Uri. If the Uri can't be opened, it is dropped and a null descriptor is passed,
         // and the later stop and review steps treat the capture as if no Uri had been given.
         if (mExtraOutput != null) {
            try {
               mFileDescriptor = CameraApp.getInstance().getContentResolver()
                        .openFileDescriptor(mExtraOutput, PERM_RW);
            } catch (FileNotFoundException e) {
               closeFileDescriptor();
               mExtraOutput = null;
            }
         }

         CameraService.prepareRecording(mData, mFileDescriptor, mCameraFSM
                  .getFsmData().getSurfaceHolder(), this);
      }

      @Override
      public void onComplete(Long result) {
         sendMessage(EVENTS.RECORDER_PREPARED);
      }

      /**
       * DriveStateUnknownException gets the storage-access toast, and every other failure gets the
       * general prepare toast. Both report RECORDING_ERROR against VID_START_CAPTURE.
       */
      @Override
      public void onError(Exception exception) {
         if (exception instanceof DriveStateUnknownException) {
            sendNotify(TYPE.SHOW_TOAST, R.string.dialog_access_sd_fail);
         } else {
            sendNotify(TYPE.SHOW_TOAST, R.string.dialog_video_prepare_failure);
         }
         sendMessage(EVENTS.RECORDING_ERROR, States.VID_START_CAPTURE);
      }
   }

   /**
    * The state data is a Boolean written during setup: true when no tone will play, and set to
    * true by mPlayerStatusListener once the tone ends. If it is still false here, the listener
    * sends the event later.
    */
   protected class WaitForStartToneOnEntry extends CameraStateOnEntryCallback {

      public WaitForStartToneOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         if ((Boolean) mState.getStateData()) {
            sendMessage(EVENTS.RECORDER_START_TONE_FINSIHED);
         }
      }
   }

   /**
    * Ends with WRITE_PARAMS_COMPLETE, either at once when the zoom needs no change or after the
    * parameter write completes.
    */
   protected class ResetZoomIfRequiredOnEntry extends CameraStateOnEntryCallback implements CameraListener {
      public ResetZoomIfRequiredOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
         // Zero out a leftover zoom value when zoom isn't supported
         if (!zoomSetting.isZoomSupported() && zoomSetting.getValue() != 0) {
            zoomSetting.setValue(0);
            CameraService.updateParameters(this);
         } else {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }

      @Override
      public void onComplete(Void result) {
         sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, States.VID_RESET_ZOOM_IF_REQUIRED);
      }
   }

   /**
    * Runs the video setup. It decides on the start tone, overrides night mode, TNR and the video
    * parameters, creates a fresh mData and mRecordingTime, picks the output file and limits, and
    * then writes the parameters. The bundle returned by setVideoParameters is stored as
    * VID_PRECAPTURE_SETUP's data and serves as the memento that unsetVideoParameters restores.
    */
   protected class SetParametersOnEntry extends PreCaptureOnEntry implements CameraListener {
      public SetParametersOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState, VideoCameraActions.this);
      }

      @Override
      public void performAction() {
         super.performAction();

         ShutterToneSetting shutterTone = CameraApp.getInstance().getSettings()
                  .getShutterToneSetting();
         boolean shutterSound = shutterTone.getValue();
         // The tone plays only when the shutter tone is on and the setting has supported values.
         // VID_WAIT_FOR_START_TONE gets true when no tone will play, so that state does not wait.
         boolean playRecordingTone = shutterSound && (shutterTone.getSupportedValues().size() > 0);
         States.VID_WAIT_FOR_START_TONE.setStateData(!playRecordingTone);

         if (playRecordingTone) {
            CameraService.playTone(Uri.fromFile(new File(VIDEO_RECORDING_TONE)),
                     mPlayerStatusListener, null);
         }
         CameraApp.getInstance().getCameraKpi()
                  .startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);

         AppSettings settings = CameraApp.getInstance().getSettings();
         VideoProfileSetting videoProfileValue = settings.getVideoProfileSetting();
         VideoFlipSetting videoFlipValue = settings.getVideoFlipSetting();
         VideoHdrSetting videoHdrSetting = settings.getVideoHdrSetting();
         ShotType shotType = VideoCameraActions.this.getShotType();
         Bundle bundle = null;
         SlowMotionSetting slomoSetting = settings.getSlowMotionSetting();

         /* Night mode is turned off while recording and restored afterwards */
         NightModeSetting nightModeSetting = settings.getNightModeSetting();
         int cameraFacing = settings.getCameraFacingSetting().getValue();
         // Only an 'on' night mode is changed and remembered; any other value is left alone and is
         // not restored later.
         if ("on".equals(nightModeSetting.getValue())) {
            mRestoreNightMode = true;
            nightModeSetting.setValue("off");
         }
         QcVideoTnrSetting tnrSetting = settings.getQcVideoTnrSetting();
         // TNR is switched on only when its on value is supported; unsetVideoParameters switches
         // it off in the same way.
         if (tnrSetting.getSupportedValues().contains(tnrSetting.getOnValue())) {
            tnrSetting.setValue(tnrSetting.getOnValue());
         }

         // Fresh per-recording state. mExtraOutput is cleared so that a Uri from an earlier intent
         // capture isn't reused.
         mData = new RecorderCallableData();
         mExtraOutput = null;
         mRecordingTime = new RecordingTime();

         // setVideoParameters picks the profile, sizes and rates and returns the earlier fps and
         // flash values. The profile is read after this call, so it reflects those choices.
         bundle = setVideoParameters();
         mData.setProfile(videoProfileValue.getCamcorderProfile());
         mMimeType = CamcorderProfileMotExt.getMimeType(cameraFacing,
                  videoProfileValue.getValue());

         CaptureRecord record;
         try {
            record = VideoCameraActions.this.getCaptureRecord();
         } catch (NoSuchElementException e) {
            Log.e(TAG, e.getMessage());
            sendMessage(EVENTS.ERROR, mState);
            return;
         }
         ShotType captureShotType = VideoCameraActions.this.getShotType();
         // HDR naming is false for any shot type other than VIDEO and VIDEO_ULTRA_HD; for those
         // two it depends on the profile's current size being supported. For example, a
         // slow-motion shot with HDR on still gets no suffix.
         boolean hdrSupported = (!ShotType.VIDEO.equals(captureShotType) && !ShotType.VIDEO_ULTRA_HD
                  .equals(captureShotType)) ? false : videoHdrSetting
                  .supports(videoProfileValue.getCurrentVideoResSize());
         boolean hdrOn = "on".equals(settings.getHdrSetting().getValue());
         String ext = null;
         if (hdrSupported && hdrOn) {
            ext = EXT_HDR;
         }

         // The file name is built from the record's storage type, storage location and capture
         // time, plus the HDR suffix when both checks pass.
         record.mFileLocation = Storage.createFileName(record.mShotType.getStorageType(),
                  record.mStorageLocation, record.mCaptureTime, ext);

         mData.setFilename(record.mFileLocation);
         mData.setGpsLocation(record.mGpsLocation);
         mData.setOrientation(record.mOrientation);
         // An upside-down capture (orientation 180) is corrected with flip-vh when that value is
         // supported, except for ultra HD shots.
         if ((record.mOrientation == 180) && !ShotType.VIDEO_ULTRA_HD.equals(shotType)
                  && videoFlipValue.supports("flip-vh")) {
            videoFlipValue.setValue("flip-vh");
            mData.setVideoFlip(true);
         }

         // The slow-motion capture rate is set only above Android M and when slow motion is not
         // off. A value that isn't a number leaves the capture rate unset.
         if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                  && !"off".equals(slomoSetting.getValue())) {
            try {
               /* supported value will be double */
               double captureRate = Double.valueOf(slomoSetting.getValue());
               mData.setCaptureRate(captureRate);
            } catch (NumberFormatException e) {
               if (Util.DEBUG) {
                  Log.d(TAG, "can't set capture rate ", e);
               }
            }
         }

         long sizeLimit = 0;
         int durationLimit = 0;
         // Intent captures use the intent's limits but never go above the profile's. With a
         // profile file-size limit of 100, an intent limit of 40 gives 40, while an intent limit
         // of 150 or 0 gives 100. The duration limit follows the same rule.
         if (mServiceMode) {
            Bundle extras = settings.getCaptureIntentSetting().getExtras();
            mExtraOutput = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            sizeLimit = extras.getLong(MediaStore.EXTRA_SIZE_LIMIT);
            durationLimit = extras.getInt(MediaStore.EXTRA_DURATION_LIMIT);

            // ensure all parameter limits are respected
            if ((sizeLimit <= 0) || (videoProfileValue.getVideoFilesize() < sizeLimit)) {
               sizeLimit = videoProfileValue.getVideoFilesize();
            }
            if ((durationLimit <= 0) || (videoProfileValue.getRecordingDuration() < durationLimit)) {
               durationLimit = videoProfileValue.getRecordingDuration();
            }
         } else {
            sizeLimit = videoProfileValue.getVideoFilesize();
            durationLimit = videoProfileValue.getRecordingDuration();
         }
         // The duration limit is written into the profile object that mData holds, and the size
         // limit is set separately.
         mData.getProfile().duration = durationLimit;
         mData.setMaxFileSize(sizeLimit);

         record.populateExtendedInfo();
         // The content values are built after the file name and GPS location are set on mData,
         // because setContentValues reads both from it.
         setContentValues(record.mCaptureTime);

         // The memento is stored before the write, so the later cleanup step can restore the fps
         // range and flash saved in it.
         States.VID_PRECAPTURE_SETUP.setStateData(bundle);
         CameraService.updateParameters(this);
      }

      @Override
      public void onComplete(Void result) {
         sendMessage(EVENTS.PRECAPTURE_SETUP_COMPLETE);
      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, States.VID_PRECAPTURE_SETUP);
      }

      /**
       * Builds the video's capture record and keeps its sequence id in mCaptureSeqId, which each
       * later lookup of this recording's record uses.
       */
      @Override
      protected CaptureRecord getNewCaptureRecord(int captureSequenceId) {
         CaptureRecord record = new VideoCaptureRecord(captureSequenceId);
         mCaptureSeqId = record.mSeqId;
         return record;
      }
   }

   /**
    * Reads the touch point stored under 'location' in VID_WAIT_FOR_MEMORY's bundle, so that bundle
    * must be set before either method here is called. getTouchDuration reads 'on_down' from the
    * same bundle and returns 0 when it is absent.
    */
   protected PointF getTouchLocation() {
      Bundle stateData = (Bundle) States.VID_WAIT_FOR_MEMORY.getStateData();
      return (PointF) stateData.getParcelable("location");
   }

   protected long getTouchDuration() {
      Bundle stateData = (Bundle) States.VID_WAIT_FOR_MEMORY.getStateData();
      return stateData.getLong("on_down", 0);
   }

   /**
    * Throws NoSuchElementException when no record is stored under mCaptureSeqId; the callers in
    * this class catch it and send ERROR.
    */
   protected CaptureRecord getCaptureRecord() throws NoSuchElementException {
      return (mCameraFSM.getFsmData().getCaptureRecord(mCaptureSeqId));
   }

   /**
    * Takes a still during recording or while paused. Each entry makes a new capture record with
    * sequence id 1, adds it to the FSM data and counts it in mSnapshotCount before the base
    * capture runs.
    */
   protected class SnapshotOnEntry extends CaptureOnEntry {
      private CaptureRecord mCaptureRecord;

      public SnapshotOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState, VideoCameraActions.this);
      }

      @Override
      public boolean isSetParamsNeeded() {
         return true;
      }

      @Override
      protected CaptureRecord getCaptureRecord() {
         return mCaptureRecord;
      }

      @Override
      public void performAction() {
         mCaptureRecord = getNewCaptureRecord(1);
         mCaptureRecord.populateCaptureRecord();
         mCameraFSM.getFsmData().addCaptureRecord(mCaptureRecord);
         ++mSnapshotCount;
         super.performAction();
      }

      @Override
      protected boolean isFastCaptureEnabled() {
         return false;
      }

      /**
       * Snapshot records report VIDEO_SNAPSHOT as their shot type, whatever the current video mode
       * is.
       */
      protected CaptureRecord getNewCaptureRecord(int captureSequenceId) {
         return new CaptureRecordDefault(captureSequenceId, false, mCameraFSM, VideoCameraActions.this) {
            @Override
            protected ShotType getShotType() {
               return ShotType.VIDEO_SNAPSHOT;
            }
         };
      }
   }

   /**
    * Pauses the recorder and stores the pause timestamp in mRecordingTime. A failure sends
    * VIDEO_PAUSE_FAILED and leaves the timer unchanged.
    */
   protected class PauseCaptureOnEntry extends CameraStateOnEntryCallback implements RecorderCallbackListener {

      public PauseCaptureOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         CameraService.pauseRecording(true, this);
      }

      @Override
      public void onComplete(Long result) {
         mRecordingTime.setPauseTime(result);
         sendMessage(EVENTS.VIDEO_PAUSE_COMPLETE);
      }

      @Override
      public void onError(Exception exception) {
         sendMessage(EVENTS.VIDEO_PAUSE_FAILED);
      }
   }

   /**
    * Runs after a pause: it restores the ringer, plays the tone and turns flash off, then sends
    * WRITE_PARAMS_COMPLETE only once both the tone and the parameter write are done. The two flags
    * let either callback be the one that finishes last.
    */
   protected class PostPauseSetupOnEntry extends CameraStateOnEntryCallback implements CameraListener,
            MediaPlayerStatusListener {

      private boolean mParamsSetFinished;

      private boolean mToneFinished;

      public PostPauseSetupOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         Bundle data = new Bundle();
         AppSettings settings = CameraApp.getInstance().getSettings();
         FlashSetting flash = settings.getFlashSetting();
         String flashValue;

         muteNotifications(false);

         // Here the tone depends only on the shutter tone value, without the supported-values
         // check used at start and stop.
         mToneFinished = !settings.getShutterToneSetting().getValue();
         if (!mToneFinished) {
            CameraService.playTone(Uri.fromFile(new File(VIDEO_RECORDING_TONE)),
                     this, null);
         }

         // A flash value other than off is saved under its key in VID_PAUSED_CLEANUP's data, and
         // flash is turned off. PreResumeCleanupOnEntry restores it from there.
         if (((flashValue = flash.getValue()) != null) && !flashValue.equals("off")) {
            data.putString(flash.getKey().name(), flashValue);
            flash.setValueWithoutBehavior("off");
         }

         States.VID_PAUSED_CLEANUP.setStateData(data);
         // An empty bundle means nothing changed, so no write is needed. For example, with flash
         // off and the shutter tone disabled, the event is sent at once.
         mParamsSetFinished = data.isEmpty();
         if (!mParamsSetFinished) {
            CameraService.updateParameters(this);
         } else if (mToneFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }

      @Override
      public void onComplete(Void result) {
         mParamsSetFinished = true;
         if (mToneFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, mState);
      }

      /**
       * Any player status counts as the tone being done, whatever its type.
       */
      @Override
      public void onStatusCallback(PlayerStatus status) {
         mToneFinished = true;
         if (mParamsSetFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }
   }

   /**
    * Closes the intent output descriptor if one is open. A close failure is only logged, and the
    * field is set to null either way, so a second call does nothing.
    */
   private void closeFileDescriptor() {
      if (mFileDescriptor == null) {
         return;
      }
      try {
         mFileDescriptor.close();
      } catch (IOException ex) {
         if (Util.DEBUG) {
            Log.e(TAG, "Fail to close fd", ex);
         }
      }
      mFileDescriptor = null;
   }

   /**
    * Adds the snapshot count to the record's metadata, then logs the recording together with mData
    * and mRecordingTime.
    */
   private void logPostCapture(CaptureRecord record) {
      record.mMetaData.putInt("SNAPSHOT_COUNT", mSnapshotCount);
      CameraApp.getInstance().getAnalytics().logPostCapture(new CapturedVideoData(record, mData, mRecordingTime));
   }

   /**
    * Fills the media-store values from mData's file name and GPS location and from the current
    * profile. Title and display name are both the file's last path segment, and latitude and
    * longitude are added only when a location exists.
    */
   protected void setContentValues(long dateTaken) {
      AppSettings settings = CameraApp.getInstance().getSettings();
      VideoProfileSetting videoProfileValue = settings.getVideoProfileSetting();
      Location gpsLocation = mData.getGpsLocation();

      mVideoContentValues = new ContentValues(6);
      mVideoContentValues.put(Video.Media.TITLE, mData.getFilename().getLastPathSegment());
      mVideoContentValues.put(Video.Media.DISPLAY_NAME, mData.getFilename().getLastPathSegment());
      mVideoContentValues.put(Video.Media.DATE_TAKEN, dateTaken);
      mVideoContentValues.put(Video.Media.MIME_TYPE, videoProfileValue.getMimeString());
      mVideoContentValues.put(Video.Media.DATA, mData.getFilename().getPath());
      mVideoContentValues.put(Video.Media.RESOLUTION, videoProfileValue.getCurrentVideoResSize().toString());
      if (gpsLocation != null) {
         mVideoContentValues.put(Video.Media.LATITUDE, gpsLocation.getLatitude());
         mVideoContentValues.put(Video.Media.LONGITUDE, gpsLocation.getLongitude());
      }
   }

   /**
    * Turns stabilization on only when it is supported and not in service mode; otherwise the
    * setting keeps its value.
    */
   protected void setVideoStabilization(VideoStabilizationSetting videoStabilization) {
      if (videoStabilization.isSupported()) {
         if (!mServiceMode) {
            videoStabilization.setValue(videoStabilization.getOnValue());
         }
      }
   }

   /**
    * Asks the profile setting for a suggested profile based on the camera facing, the intent's
    * EXTRA_VIDEO_QUALITY (-1 when absent), the shot type and the slow-motion size, and applies it
    * for that facing.
    */
   protected void setVideoProfile() {
      AppSettings settings = CameraApp.getInstance().getSettings();
      VideoProfileSetting videoQuality = settings.getVideoProfileSetting();
      int cameraFacing = settings.getCameraFacingSetting().getValue();
      int captureIntentQuality = settings.getCaptureIntentSetting().getExtras()
               .getInt(MediaStore.EXTRA_VIDEO_QUALITY, -1);
      PreviewSize slowMotionResolution = settings.getSlowMotionSetting().getVideoSize();
      videoQuality.setValue(videoQuality.getSuggestedProfile(cameraFacing, captureIntentQuality,
               getShotType(), slowMotionResolution), cameraFacing);
   }

   /**
    * Applies all recording-time parameters and returns a memento holding the fps range and flash
    * mode as they were before, keyed by their setting keys, for restoreParameters.
    */
   protected Bundle setVideoParameters() {
      Bundle bundle = new Bundle();
      AppSettings settings = CameraApp.getInstance().getSettings();
      SlowMotionSetting slomoSetting = settings.getSlowMotionSetting();
      VideoProfileSetting videoProfileValue = settings.getVideoProfileSetting();
      ShotType shotType = getShotType();
      /* Check if current capture rate is valid based on
       * supported capture rates.
       */
      if (ShotType.VIDEO_SLOW_MOTION.equals(shotType)) {
         String videoSlomoOvr = settings.getSlowMotionOvrSetting().getValue();
         List<String> slomoRates = slomoSetting.getAllowedSupportedValues();
         if (!slomoRates.contains(videoSlomoOvr)) {
            if (slomoRates.contains("off")) {
               slomoRates.remove("off");
            }
            /* Highest rate first */
            Collections.sort(slomoRates, new Comparator<String>() {
               @Override
               public int compare(String object1, String object2) {
                  return ((Integer.valueOf(object1).intValue() < Integer.valueOf(
                           object2).intValue()) ? 1 : -1);
               };
            });
            if (slomoRates.size() > 0) {
               videoSlomoOvr = slomoRates.get(0);
            }
         }
         if (slomoSetting.getSupportedValues()
                  .contains(videoSlomoOvr)) {
            slomoSetting.setValue(videoSlomoOvr);
         }
      }
      // The profile is chosen after the slow-motion rate, so that the slow-motion size feeds into
      // the suggestion.
      setVideoProfile();
      CamcorderProfile videoProfile = videoProfileValue.getCamcorderProfile();
      PreviewSize videoSize = videoProfileValue.getCurrentVideoResSize();
      PreviewSize videoOverride = settings.getVideoSizeOverrideSetting().getValue();
      /* Don't apply override if 0% was selected,
       * or if video service is used.
       */
      if (ShotType.VIDEO.equals(shotType) && (!mServiceMode)
               && (videoOverride.getSize() != 0)) {
         videoSize = videoOverride;
      } else if (ShotType.VIDEO_ULTRA_HD.equals(shotType)) {
         if (CamcorderProfile.QUALITY_2160P != videoProfile.quality){
            videoSize = settings.getVideoSizeSetting()
                     .getMaxVideoSize();
         }
      } else if (CamcorderProfile.QUALITY_HIGH == videoProfile.quality) {
         /* Use the ELX resolution if it is among the override sizes
          * larger than the profile's size
          */
         final PreviewSize finalVideoSize = new PreviewSize(videoProfile.videoFrameHeight,
                  videoProfile.videoFrameWidth);
         Collection<PreviewSize> ulSizes = PredicateFilter.filter(settings.getVideoSizeOverrideSetting()
                  .getSupportedValues(), new PredicateFilter.Predicate<PreviewSize>() {
            @Override
            public boolean apply(PreviewSize arg) {
               return arg.getSize() > finalVideoSize.getSize();
            }
         });
         if (ulSizes.contains(RESOLUTION_HIGH_ELX)) {
            videoSize = RESOLUTION_HIGH_ELX;
         }
      } else if (ShotType.VIDEO_SLOW_MOTION.equals(shotType)) {
         PreviewSize profileSize = new PreviewSize(videoProfile.videoFrameHeight,
                  videoProfile.videoFrameWidth);
         PreviewSize slomoSize = slomoSetting.getVideoSize();
         if (!profileSize.equals(slomoSize)) {
            videoSize = slomoSize;
         }
      }
      // The chosen size is written back into the profile and into the video size setting, so the
      // recorder and the preview both follow it.
      videoProfile.videoFrameHeight = videoSize.height;
      videoProfile.videoFrameWidth = videoSize.width;
      settings.getVideoSizeSetting().setValue(videoSize);
      final PreviewSize finalVideoSize = videoSize;
      // Preview sizes are limited to those no larger than the video size, and then the best one
      // for the surface and the video's aspect ratio is chosen.
      Collection<PreviewSize> resPreviewToVideoSizes = PredicateFilter.filter(settings
               .getPreviewSizeSetting().getSupportedValues(), new PredicateFilter.Predicate<PreviewSize>() {
         @Override
         public boolean apply(PreviewSize arg) {
            return arg.getSize() <= finalVideoSize.getSize();
         }
      });
      PreviewSize optimalPreviewSize = InitActions.getOptimalPreviewSize(settings
               .getSurfaceSizeSetting().getValue(), new ArrayList<PreviewSize>(resPreviewToVideoSizes),
               videoSize.getAspectRatio());
      settings.getPreviewSizeSetting().setValueWithoutBehavior(optimalPreviewSize);
      // Audio channels and bit rate are adjusted on the profile only after the size is final.
      updateNumAudioChannels(videoProfile, shotType);
      updateVideoBitRate(videoProfile, shotType);

      int videoRate = videoProfile.videoFrameRate;
      if (Util.VERBOSE) {
         Log.v(TAG, "max fps: " + videoRate);
      }

      // apply the desired preview frame rate range
      int[] minMaxFps = getFPSRange(videoRate * 1000);
      PreviewFpsRangeSetting fpsSetting = settings.getPreviewFpsRangeSetting();
      // The old range is saved in the memento before the new one is set.
      bundle.putIntArray(fpsSetting.getKey().name(), fpsSetting.getValue());
      fpsSetting.setValue(minMaxFps);

      FocusModeSetting focusMode = settings.getFocusModeSetting();
      if (focusMode.getSupportedValues().contains("continuous-video")) {
         focusMode.setValueWithoutBehavior("continuous-video");
      }

      FlashSetting flashMode = settings.getFlashSetting();
      // Flash is saved before it changes; 'on' becomes torch when supported, so the light stays on
      // during recording.
      bundle.putString(flashMode.getKey().name(), flashMode.getValue());
      if ("on".equals(flashMode.getValue())
               && flashMode.getSupportedValues().contains("torch")) {
         flashMode.setValueWithoutBehavior("torch");
      }

      // Stabilization is skipped entirely when FeatureLimiter limits it.
      if (!FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.VIDEO_STABILIZATION)) {
         setVideoStabilization(settings.getVideoStabilizationSetting());
      }

      // Without DTFE_UX_FULL, touch focus and metering areas are cleared before recording.
      if (!CameraApp.getInstance().getAppFeatures().supports(AppFeatures.Feature.DTFE_UX_FULL)) {
         // Reset metering and focus areas
         settings.getFocusAreasSetting().setAreaFromTouch(null);
         settings.getMeteringAreasSetting().setAreaFromTouch(null);
      }
      settings.getRecordingHintSetting().setValue(true);
      return bundle;
   }

   /**
    * Restores the flash and fps values found in the memento and removes each key it restores, so a
    * second call with the same bundle does nothing. It returns true when any value changed and
    * parameters need writing; a null or empty memento gives false.
    */
   protected boolean restoreParameters(Bundle memento) {
      boolean needToWriteParams = false;
      if ((memento != null) && !memento.isEmpty()) {
         AppSettings settings = CameraApp.getInstance().getSettings();

         FlashSetting flashSetting = settings.getFlashSetting();
         String key = flashSetting.getKey().name();
         if (memento.containsKey(key)) {
            flashSetting.setValueWithoutBehavior(memento.getString(key));
            memento.remove(key);
            needToWriteParams = true;
         }
         PreviewFpsRangeSetting fpsSetting = settings.getPreviewFpsRangeSetting();
         key = fpsSetting.getKey().name();
         if (memento.containsKey(key)) {
            fpsSetting.setValueWithoutBehavior(memento.getIntArray(key));
            memento.remove(key);
            needToWriteParams = true;
         }
      }
      return needToWriteParams;
   }

   /**
    * Runs before resuming: it plays the tone and restores the flash saved in VID_PAUSED_CLEANUP,
    * then sends WRITE_PARAMS_COMPLETE once both are done. It uses the same two-flag scheme as
    * PostPauseSetupOnEntry.
    */
   protected class PreResumeCleanupOnEntry extends CameraStateOnEntryCallback implements CameraListener,
            MediaPlayerStatusListener {
      private boolean mSetParamsFinished;

      private boolean mToneFinished;

      public PreResumeCleanupOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         ShutterToneSetting shutterTone = CameraApp.getInstance().getSettings()
                  .getShutterToneSetting();

         mToneFinished = !shutterTone.getValue();

         if (!mToneFinished) {
            CameraService.playTone(Uri.fromFile(new File(VIDEO_RECORDING_TONE)),
                     this, null);
         }

         Bundle memento = (Bundle) States.VID_PAUSED_CLEANUP.getStateData();
         mSetParamsFinished = !restoreParameters(memento);

         if (!mSetParamsFinished) {
            CameraService.updateParameters(this);
         } else if (mToneFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }

      @Override
      public void onComplete(Void result) {
         mSetParamsFinished = true;
         if (mToneFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }

      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, mState);
      }

      @Override
      public void onStatusCallback(PlayerStatus status) {
         mToneFinished = true;
         if (mSetParamsFinished) {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }
   }

   /**
    * Resumes the recorder. On success notifications are muted again and the resume time is sent
    * with a copy of the timer. A failure also sends VIDEO_RESUME_COMPLETE, but skips the muting
    * and the timer update.
    */
   protected class ResumeOnEntry extends CameraStateOnEntryCallback implements RecorderCallbackListener {
      public ResumeOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         CameraService.pauseRecording(false, this);
      }

      @Override
      public void onComplete(Long result) {
         muteNotifications(true);

         mRecordingTime.setResumeTime(result);
         sendNotify(TYPE.VID_CAPTURING_TIME, new RecordingTime(mRecordingTime));
         sendMessage(EVENTS.VIDEO_RESUME_COMPLETE);
      }

      @Override
      public void onError(Exception exception) {
         sendMessage(EVENTS.VIDEO_RESUME_COMPLETE);
      }
   }

   /**
    * Undoes the recording parameters after stop and writes them. An InitException from the undo
    * step sends ERROR without writing.
    */
   protected class ClearParametersOnEntry extends CameraStateOnEntryCallback implements CameraListener {

      public ClearParametersOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         try {
            unsetVideoParameters();
            CameraService.updateParameters(this);
         } catch (InitException e) {
            sendMessage(EVENTS.ERROR, mState);
         }
      }

      @Override
      public void onComplete(Void result) {
         sendMessage(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE);
      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, mState);
      }
   }

   /**
    * Reapplies the areas saved by unsetVideoParameters if either list exists. Both settings get
    * the stored values, so a null list is applied as null.
    */
   protected class RestoreRoiOnEntry extends CameraStateOnEntryCallback implements CameraListener {
      public RestoreRoiOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();

         if (mStoredMeteringAreas != null || mStoredFocusAreas != null) {
            getMeteringAreasSetting().setValue(mStoredMeteringAreas);
            getFocusAreasSetting().setValue(mStoredFocusAreas);
            CameraService.updateParameters(this, false);
         } else {
            sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
         }
      }

      @Override
      public void onComplete(Void result) {
         sendMessage(EVENTS.WRITE_PARAMS_COMPLETE);
      }

      @Override
      public void onError(Exception e) {
         sendMessage(EVENTS.ERROR, mState);
      }

   }

   /**
    * Overridable accessors used by unsetVideoParameters and RestoreRoiOnEntry.
    */
   protected MeteringAreasSetting getMeteringAreasSetting() {
      return CameraApp.getInstance().getSettings().getMeteringAreasSetting();
   }

   protected FocusAreasSetting getFocusAreasSetting() {
      return CameraApp.getInstance().getSettings().getFocusAreasSetting();
   }

   /**
    * Returns the framerate range that best supports the selected fixed rate
    *
    * @param fixedRate
    *          The desired fixed capture rate
    * @return
    *          The rate range
    */
   private int[] getFPSRange(int fixedRate) {
      PreviewFpsRangeSetting rangeSetting = CameraApp.getInstance().getSettings()
               .getPreviewFpsRangeSetting();
      List<int[]> supportedFpsRanges = rangeSetting.getSupportedValues();
      int[] range = rangeSetting.getValue();
      if (Util.VERBOSE) {
         for (int[] fpsrange : supportedFpsRanges) {
            Log.v(TAG, "supported fps range: " + Arrays.toString(fpsrange));
         }
      }
      // Find the best range
      int fixedRangeIndex = NOT_SET;
      int nearestRangeIndex = NOT_SET;
      int nearestRangeSmallestDiff = Integer.MAX_VALUE;
      int minRangeIndex = NOT_SET;
      int minRangeSmallestRange = Integer.MAX_VALUE;
      // There are three candidates: a range whose maximum equals the rate and that is the
      // narrowest such range, a range fixed exactly at the rate, and a range containing the rate
      // whose maximum is closest to it. They are used in that order, and the current value is kept
      // if none match.
      for (int i = 0; i < supportedFpsRanges.size(); i++) {
         int[] r = supportedFpsRanges.get(i);
         int diff = r[1] - r[0];
         if (r[1] == fixedRate) {
            // This range is fixed at the requested rate
            if (diff == 0) {
               fixedRangeIndex = i;
            } else if (diff < minRangeSmallestRange) {
               minRangeIndex = i;
               minRangeSmallestRange = diff;
            }
         } else if ((fixedRate <= r[1]) && (fixedRate >= r[0])
                  && (r[1] - fixedRate < nearestRangeSmallestDiff)) {
            // Range contains desired rate
            nearestRangeSmallestDiff = r[1] - fixedRate;
            nearestRangeIndex = i;
         }
      }
      // Example for 30000 with [15000,30000], [30000,30000] and [24000,60000]. The first sets
      // minRangeIndex with width 15000, the second sets fixedRangeIndex, and the third sets
      // nearestRangeIndex. The result is [15000,30000], because a range ending at the rate is
      // taken before the exact fixed one.
      if (minRangeIndex != NOT_SET) {
         range = supportedFpsRanges.get(minRangeIndex);
      } else if (fixedRangeIndex != NOT_SET) {
         range = supportedFpsRanges.get(fixedRangeIndex);
      } else if (nearestRangeIndex != NOT_SET) {
         range = supportedFpsRanges.get(nearestRangeIndex);
      }
      if (Util.VERBOSE) {
         Log.v(TAG, "fixed rate " + (fixedRangeIndex == NOT_SET ? null : Arrays.toString(supportedFpsRanges.get(fixedRangeIndex))));
         Log.v(TAG, "min range for rate " + (minRangeIndex == NOT_SET ? null : Arrays.toString(supportedFpsRanges.get(minRangeIndex))));
         Log.v(TAG, "min range containing rate " + (nearestRangeIndex == NOT_SET ? null : Arrays.toString(supportedFpsRanges.get(nearestRangeIndex))));
         Log.v(TAG, "selecting fps range: " + Arrays.toString(range));
      }
      return range;
   }

   /**
    * Capture record for the video itself. When capture is cancelled in the background, it removes
    * itself from the FSM data by its own sequence id.
    */
   private class VideoCaptureRecord extends CaptureRecordDefault {
      public VideoCaptureRecord(int seqId) {
         super(seqId, true, VideoCameraActions.this.mCameraFSM, VideoCameraActions.this);
      }

      @Override
      protected void onBgCancelCapture() {
         VideoCameraActions.this.mCameraFSM.getFsmData().removeCaptureRecord(this.mSeqId);
      }
   }

   /**
    * Slow-motion recordings get zero audio channels; other shot types keep the profile's value.
    */
   private void updateNumAudioChannels(CamcorderProfile profile, ShotType shotType) {
      boolean supported = !ShotType.VIDEO_SLOW_MOTION.equals(shotType);
      if (!supported) {
         profile.audioChannels = 0;
      }
   }

   /**
    * Example: an ultra HD shot on a 1080p profile at 20000000 bps is recorded at 60000000 bps,
    * while any 2160p profile keeps its rate.
    */
   private void updateVideoBitRate(CamcorderProfile profile, ShotType shotType) {
      boolean uhdProfile = (profile.quality == CamcorderProfile.QUALITY_2160P)
               || (profile.quality == CamcorderProfile.QUALITY_HIGH_SPEED_2160P)
               || (profile.quality == CamcorderProfile.QUALITY_TIME_LAPSE_2160P);
      if (ShotType.VIDEO_ULTRA_HD.equals(shotType) && !uhdProfile) {
         // Boost the bit rate of ultra HD shots not using a 2160p profile
         profile.videoBitRate = profile.videoBitRate * 3;
      }
   }

   /**
    * Requests full audio focus on the music stream with no listener, or abandons it. The start
    * callback and the exit of the stop state pair these calls.
    */
   protected static void requestAudioFocus(boolean request) {
      AudioManager audioMgr = (AudioManager) CameraApp.getInstance().getSystemService(
               Context.AUDIO_SERVICE);
      if (request) {
         audioMgr
                  .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      } else {
         audioMgr.abandonAudioFocus(null);
      }
   }

   /**
    * mute=true saves the current zen or ringer mode in the ringer-mode setting and silences the
    * device. mute=false restores the saved mode only when it differs from the setting's default,
    * then resets the setting to the default. Calls must alternate: a second mute before an unmute
    * saves the already silenced mode.
    */
   protected static void muteNotifications(boolean mute) {
      final String tag = VideoCameraActions.class.getSimpleName();
      RingerModeSetting ringerModeSetting = CameraApp.getInstance()
               .getSettings()
               .getRingerModeSetting();
      Context appContext = CameraApp.getInstance().getApplicationContext();

      if (mute) {
         // remember the current setting and set ringer to silent
         Intent i = new Intent(ACTION_RINGER_CHANGE);
         i.putExtra(EXTRA_SENDER, appContext.getPackageName());
         // The broadcast is sent before the mode changes.
         appContext.sendBroadcast(i);
         // When zen mode is available, the zen mode is saved and set to no interruptions;
         // otherwise the AudioManager ringer mode is saved and set to silent.
         if (RingerModeSetting.ZEN_MODE_AVAILABLE) {
            ringerModeSetting.setValue(SettingsGlobal.getZenMode(appContext));
            if (Util.DEBUG) {
               Log.d(tag, "Setting zen_mode ON");
            }
            SettingsGlobal.setZenMode(appContext, SettingsGlobal.ZEN_MODE_NO_INTERRUPTIONS, tag);
         } else {
            ringerModeSetting.setValue(((AudioManager) CameraApp.getInstance()
                     .getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
            AudioManager am = (AudioManager) CameraApp.getInstance().getSystemService(
                     Context.AUDIO_SERVICE);
            if (Util.DEBUG) {
               Log.d(tag, "Setting RingerMode to Silent");
            }
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
         }
      } else {
         // restore default setting
         if (!ringerModeSetting.getValue().equals(ringerModeSetting.getDefaultValue())) {
            if (RingerModeSetting.ZEN_MODE_AVAILABLE) {
               if (Util.DEBUG) {
                  Log.d(tag, "Setting zen_mode OFF");
               }
               SettingsGlobal.setZenMode(appContext, ringerModeSetting.getValue(), tag);
            } else {
               if (Util.DEBUG) {
                  Log.d(tag, "Restoring RingerMode");
               }
               AudioManager am = (AudioManager) CameraApp.getInstance().getSystemService(
                        Context.AUDIO_SERVICE);
               am.setRingerMode(ringerModeSetting.getValue());
            }
            ringerModeSetting.setValue(ringerModeSetting.getDefaultValue());
         }
      }
   }

   /**
    * The intent user rejected the clip. The review data is cleared and the recorded file deleted,
    * unless it was written to the caller's Uri; a failed delete is only logged.
    */
   protected class SvcVideoReviewCanceledOnEntry extends CameraStateOnEntryCallback {
      public SvcVideoReviewCanceledOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         States.VID_REVIEW.setStateData(null);
         if (mExtraOutput == null) {
            // delete file only when EXTRA_OUTPUT was not supplied
            File file = new File(mData.getFilename().getPath());
            // it should exist, and unlink should succeed
            if (!file.delete()) {
               Log.w(TAG, "Failed to delete video file: " + file);
            }
         }
         sendMessage(EVENTS.REVIEW_COMPLETE);
      }
   }

   /**
    * The intent user accepted the clip. Without an output Uri, the file is added to the media
    * store synchronously and its Uri is returned with read permission; with one, only RESULT_OK is
    * returned. In both cases the result is handed to the app before REVIEW_COMPLETE.
    */
   protected class SvcVideoReviewApprovedOnEntry extends CameraStateOnEntryCallback {
      public SvcVideoReviewApprovedOnEntry(CameraFSM cameraFSM, States forState) {
         super(cameraFSM, forState);
      }

      @Override
      public void performAction() {
         super.performAction();
         Util.ReturnResult result = new Util.ReturnResult();
         States.VID_REVIEW.setStateData(null);
         if (mExtraOutput == null) {
            Uri uri = CameraApp.getInstance().getSaveHelper()
                     .updateMediaStoreSync(mCaptureSeqId, mData.getFilename(), mVideoContentValues);
            Intent data = new Intent();
            data.setData(uri);
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            result.setResultData(data);
         }
         result.setResult(Activity.RESULT_OK);
         CameraApp.getInstance().setReturnResult(result);
         sendMessage(EVENTS.REVIEW_COMPLETE);
      }
   }

   /**
    * Entry point of the video flow. It fixes mServiceMode for this recording, then requests the
    * audio permission if it is missing instead of going on to the memory check.
    */
   protected class VidMemoryAvailableOnEntry extends MemoryAvailableOnEntry {

      public VidMemoryAvailableOnEntry(CameraFSM cameraFSM, States forState, CaptureActions actions) {
         super(cameraFSM, forState, actions);

      }

      @Override
      public void performAction() {
         mServiceMode = CameraApp.getInstance().getSettings().getCaptureIntentSetting()
                  .isVideoServiceMode();
         if (!PermissionsManager.getInstance().getPermission(Manifest.permission.RECORD_AUDIO)) {
            Bundle bundle = new Bundle();
            // The request code depends on whether the back camera is in use.
            bundle.putInt("perm_request_code", CameraApp.getInstance().getSettings()
                     .getCameraFacingSetting().getValue() == CameraInfo.CAMERA_FACING_BACK
                     ? PermissionsManager.PERM_REQ_AUDIO_ONLY_BACK
                     : PermissionsManager.PERM_REQ_AUDIO_ONLY_FRONT);
            sendMessage(EVENTS.PERMISSION_REQUIRED, bundle);
         } else {
            super.performAction();
         }
      }
   }

   /**
    * Deletes a recorded file on a background thread; a failed delete is only logged. It runs on
    * the thread-pool executor, so it doesn't wait behind tasks on the serial executor.
    */
   private class removeVideoFileTask extends AsyncTask<Void, Void, Void> {
      private final String mFile;

      private removeVideoFileTask(String file) {
         mFile = file;
      }

      @Override
      protected Void doInBackground(Void... params) {

         File videoFile = new File(mFile);
         if (Util.DEBUG) {
            Log.d(TAG, "deleting file: " + mFile);
         }
         if (!videoFile.delete()) {
            Log.w(TAG, "Failed deleting: " + mFile);
         }

         return null;
      }
   }

   /**
    * Reverses the setup: slow motion goes off, persisted settings are re-read, fps and flash are
    * restored from VID_PRECAPTURE_SETUP's memento, stabilization, flip and TNR are turned off, and
    * night mode is restored if setup changed it.
    */
   private void unsetVideoParameters() throws InitException {
      AppSettings settings = CameraApp.getInstance().getSettings();
      settings.getSlowMotionSetting().setValue("off");
      ((InitActions) mCameraFSM.getActions(InitActions.class))
               .postReadPersistedSettingsInit();
      restoreParameters((Bundle) States.VID_PRECAPTURE_SETUP.getStateData());
      VideoStabilizationSetting videoStabilizationSetting = settings.getVideoStabilizationSetting();
      if (videoStabilizationSetting.isSupported()) {
         videoStabilizationSetting.setValue(videoStabilizationSetting.getOffValue());
      }
      VideoFlipSetting videoFlip = settings.getVideoFlipSetting();
      if (videoFlip.supports("off")) {
         videoFlip.setValue("off");
      }
      NightModeSetting nightModeSetting = settings.getNightModeSetting();
      if (mRestoreNightMode) {
         nightModeSetting.setValue("on");
         mRestoreNightMode = false;
      }
      QcVideoTnrSetting tnrSetting = settings.getQcVideoTnrSetting();
      if (tnrSetting.getSupportedValues().contains(tnrSetting.getOffValue())) {
         tnrSetting.setValue(tnrSetting.getOffValue());
      }

      // The areas are saved before being cleared, so RestoreRoiOnEntry can reapply them. SETROI
      // for VID_POST_START_PREVIEW is true only with DTFE_UX_FULL and at least one saved list.
      mStoredFocusAreas = (getFocusAreasSetting().getValue());
      mStoredMeteringAreas = (getMeteringAreasSetting().getValue());
      getFocusAreasSetting().setAreaFromTouch(null);
      getMeteringAreasSetting().setAreaFromTouch(null);

      Bundle stateData = new Bundle(1);
      boolean setRoiNeeded = CameraApp.getInstance().getAppFeatures()
               .supports(AppFeatures.Feature.DTFE_UX_FULL) ? (mStoredFocusAreas != null)
               || (mStoredMeteringAreas != null) : false;
      stateData.putBoolean(SETROI, setRoiNeeded);
      States.VID_POST_START_PREVIEW.setStateData(stateData);
   }

   protected class VidPostStartPreviewOnEntry extends StartPreviewOnEntry {
      public VidPostStartPreviewOnEntry(CameraFSM cameraFSM, States forState, BaseActions actions) {
         super(cameraFSM, forState, actions);
      }
   }
}
