/*
 * Abstract on-entry action that triggers a capture through CameraService.takePicture and routes
 * the camera's shutter and picture callbacks to the CaptureRecord supplied by the subclass's
 * getCaptureRecord. performAction picks one of two paths from the background processing setting.
 * The foreground path passes this class's listeners so raw, JPEG and postview buffers arrive here.
 * The fast-capture path opens the record's JS files, hands their descriptors and the sequence id
 * to the service, and closes them when the service completes or fails. Subclasses decide whether
 * parameters must be set and which record is current; a missing record during performAction sends
 * ERROR for this state.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.TakePictureCallable;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.HdrSaveOriginalSetting;
import com.motorola.camera.settings.HdrSetting;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

public abstract class CaptureOnEntry extends CameraStateOnEntryCallback {

    private static final String TAG = CaptureOnEntry.class.getSimpleName();
    private final CaptureActions mActions;
    /**
     * Set only on the foreground path, from the record's sequence id.
     */
    private int mForegroundSeqId;

    public CaptureOnEntry(CameraFSM cameraFSM, States state, CaptureActions captureActions) {
        super(cameraFSM, state);

        mActions = captureActions;
    }

    @Override
    public void performAction() {
        super.performAction();
        AppSettings settings = CameraApp.getInstance().getSettings();
        ShotType shotType = mActions.getShotType();

        boolean enableShutter;
        boolean enableShutterSound;
        boolean enablePostview;

        try {
            // Video shots get no shutter listener and no shutter sound; for stills the sound
            // follows the shutter tone setting.
            enableShutter = !shotType.isVideo();
            enableShutterSound = enableShutter ? settings.getShutterToneSetting().getValue() : false;
            // Postview is skipped only for video in service mode; every still shot requests it.
            enablePostview = shotType.isVideo() ?
                    !settings.getCaptureIntentSetting().isServiceMode() : true;

            // The cast requires subclasses to return a CaptureRecordDefault here; any other
            // CaptureRecord subtype throws ClassCastException, which the catch below does not
            // handle.
            CaptureRecordDefault captureRecord = (CaptureRecordDefault) getCaptureRecord();
            captureRecord.markCaptureStart();

            if (!isFastCaptureEnabled()) {
                mForegroundSeqId = captureRecord.mSeqId;
                if (Util.DEBUG) Log.d(TAG, "PerformAction takePicture mForegroundSeqId:" + mForegroundSeqId);

                // The same picture listener fills two slots, the first only when postview is
                // enabled; it tells the callbacks apart by their what type.
                CameraService.takePicture(
                        isSetParamsNeeded(),
                        enableShutter ? mShutterListener : null,
                        null,
                        enablePostview ? mPictureCallback: null,
                        mPictureCallback,
                        enableShutterSound,
                        null);
            } else {
                // The files must be created before the call, because the service is given the
                // video and metadata descriptors directly.
                openFileDescriptors(captureRecord);
                if (Util.DEBUG) Log.d(TAG, "PerformAction BG takePicture mSeqId:" + captureRecord.mSeqId);

                CameraService.takePicture(
                        isSetParamsNeeded(),
                        enableShutter ? mShutterListener : null,
                        null,
                        null,
                        null,
                        enableShutterSound,
                        captureRecord.mSeqId,
                        captureRecord.mShotType == ShotType.MULTI,
                        captureRecord.getJsVideoFileDescriptor(),
                        captureRecord.getJsMetaFileDescriptor(),
                        new CameraListener() {
                            @Override
                            public void onComplete(Void result) {
                                // Closing on both completion and error means the files are
                                // released whichever way the fast capture ends.
                                closeFileDescriptors(captureRecord);
                            }

                            @Override
                            public void onError(Exception exception) {
                                closeFileDescriptors(captureRecord);
                            }

                        });
            }
        } catch (NoSuchElementException e) {
            Log.e(TAG, e.getMessage());

            mActions.sendMessage(IState.EVENTS.ERROR, mState);
        }
    }

    /// Listener to receive the shutter callback
    public final VoidCallbackListener mShutterListener = new VoidCallbackListener() {
        @Override
        public void onEventCallback(int what, Void data) {
            if (Util.DEBUG) Log.d(TAG, "Shutter callback");

            try {
                CaptureRecord captureRecord = getCaptureRecord();

                // The path is decided again from the current setting, not the one used in
                // performAction, so the handler called depends on the setting when the shutter
                // fires.
                if (isFastCaptureEnabled()) {
                    captureRecord.handleBgShutterCallback();
                } else {
                    captureRecord.handleShutterCallback();
                }
            } catch (NoSuchElementException e) {
                // A callback for a record that is no longer present is logged and dropped without
                // sending ERROR.
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /// Listener to receive Raw, Jpeg, and PostView callbacks
    public final ByteBufferCallbackListener mPictureCallback = new ByteBufferCallbackListener() {
        @Override
        public void onEventCallback(int what, ByteBuffer data) {
            try {
                CaptureRecord captureRecord = getCaptureRecord();

                // what is converted by ordinal to the TakePictureCallable callback type; types
                // other than RAW, JPEG and POSTVIEW are ignored.
                TakePictureCallable.CallbackType type = TakePictureCallable.CallbackType.fromOrdinal(what);
                switch (type) {
                    case RAW:
                        captureRecord.handleRawCallback(data);
                        break;
                    case JPEG:
                        captureRecord.handleJpegCallback(data);
                        break;
                    case POSTVIEW:
                        captureRecord.handlePostViewCallback(data);
                        break;
                    default:
                        break;
                }
            } catch (NoSuchElementException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Returns whether touch to focus can be used for the current shot.
     * @return True if not video, touch to focus is on and focus areas are supported
     */
    public boolean touchToFocusEnabled() {
        AppSettings settings = CameraApp.getInstance().getSettings();

        // Example: a still shot with touch to focus on but a maximum of 0 focus areas returns
        // false at the last check.
        if (mActions.getShotType().isVideo() ||
                !settings.getTouchToFocusSetting().getValue()) {
            return false;
        }
        return settings.getFocusAreasSetting().getMaxFocusAreas() > 0;
    }

    protected abstract boolean isSetParamsNeeded();

    protected abstract CaptureRecord getCaptureRecord() throws NoSuchElementException;

    protected boolean isFastCaptureEnabled() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        // Fast capture is exactly the background processing setting being "on", the same test
        // BgProcessConnectOnEntry applies.
        return "on".equals(appSettings.getBackgroundProcessingSetting().getValue());
    }

    protected static boolean isSaveEv0() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        HdrSetting hdrSetting = appSettings.getHdrSetting();
        HdrSaveOriginalSetting hdrSaveOriginal = appSettings.getHdrSaveOriginalSetting();
        // EV0 is saved only when HDR is on or auto, save-original is on, and the capture is not in
        // image service mode; for example, HDR auto with save-original on in normal mode returns
        // true.
        boolean isHdrOn = "on".equals(hdrSetting.getValue()) || "auto".equals(hdrSetting.getValue());

        return isHdrOn && "on".equals(hdrSaveOriginal.getValue())
                && !appSettings.getCaptureIntentSetting().isImageServiceMode();
    }

    protected void openFileDescriptors(CaptureRecordDefault captureRecord) {
        if (Util.DEBUG) Log.d(TAG, "openFileDescriptors");

        captureRecord.createJsFiles();
    }

    protected void closeFileDescriptors(CaptureRecordDefault captureRecord) {
        if (Util.DEBUG) Log.d(TAG, "closeFileDescriptors");

        captureRecord.closeJsFiles();
    }
}
