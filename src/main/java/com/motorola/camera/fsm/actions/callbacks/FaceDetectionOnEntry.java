/*
 * Turns camera face detection on or off when the state is entered and passes the faces found to
 * the UI. performAction combines the constructor's enable flag with the current settings through
 * isFaceDetectAllowed. It calls CameraService.faceDetection only when the maximum face count
 * setting is above zero; otherwise it sends FACE_DETECT_COMPLETE straight away. The service
 * answers through this class's onComplete or onError, while each batch of faces reaches
 * mFaceDetectListener and is forwarded as a FACE_DETECTED notification.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;

public class FaceDetectionOnEntry extends CameraStateOnEntryCallback implements CameraListener {

    private final BaseActions mBaseActions;
    private final boolean mEnable;
    /**
     * Result actually requested by the last performAction and read by onComplete; it can be false
     * even when mEnable is true.
     */
    private boolean mDetectEnabled;

    private static final String TAG = FaceDetectionOnEntry.class.getSimpleName();

    public FaceDetectionOnEntry(CameraFSM cameraFSM, States state, boolean enable,
            BaseActions baseActions) {
        super(cameraFSM, state);
        mBaseActions = baseActions;
        mEnable = enable;
    }

    @Override
    public void performAction() {
        super.performAction();

        // Example: built with enable true while panorama is on, detection is asked to turn off, so
        // onComplete then sends the empty face update.
        boolean enable = mEnable && isFaceDetectAllowed();
        mDetectEnabled = enable;
        if (Util.DEBUG) {
            Log.d(TAG, "face detect: " + enable);
        }

        AppSettings settings = CameraApp.getInstance().getSettings();
        int maxFacesSupported = settings.getMaxFaceDetectionSetting().getValue();
        // A maximum of zero skips the camera call, yet the state machine still gets its completion
        // event.
        if (maxFacesSupported > 0) {
            CameraService.faceDetection(enable, mFaceDetectListener, this);
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "Face detection not supported");
            }
            mBaseActions.sendMessage(IState.EVENTS.FACE_DETECT_COMPLETE);
        }
    }

    @Override
    public void onComplete(Void result) {
        // Checks the combined value, so the clearing update is sent whenever detection was
        // turned off.
        if (!mDetectEnabled) {
            // Send a out of frame update so the view hides old faces
            mBaseActions.sendNotify(Notifier.TYPE.FACE_DETECTED, new FacesDetectedListener.FaceData(null, 0, 0));
        }
        mBaseActions.sendMessage(IState.EVENTS.FACE_DETECT_COMPLETE);
    }

    @Override
    public void onError(Exception exception) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    /**
     * Passed to CameraService.faceDetection; each event forwards the FaceData unchanged to the
     * notifier.
     */
    FacesDetectedListener mFaceDetectListener = new FacesDetectedListener() {

        @Override
        public void onEventCallback(int event, FacesDetectedListener.FaceData faceData) {
            if (Util.VERBOSE) {
                Log.v(TAG, "Number of faces detected: " + faceData.mFaces.length);
            }
            mBaseActions.sendNotify(Notifier.TYPE.FACE_DETECTED, faceData);
        }

    };

    /*
     * Private methods
     */
    private boolean isFaceDetectAllowed() {
        AppSettings currentSettings = CameraApp.getInstance().getSettings();

        TouchToFocusSetting touchToFocusSetting = currentSettings.getTouchToFocusSetting();
        MeteringAreasSetting meteringAreasSetting = currentSettings.getMeteringAreasSetting();
        // Touch focus blocks face detection only when a touch rectangle has actually been set.
        boolean touchEnabled = touchToFocusSetting.getValue() ? meteringAreasSetting.getTouchRect() != null : false;
        boolean panoramaEnabled = currentSettings.getPanoramaSetting().getValue();
        boolean hasContinuousPicture = currentSettings.getFocusModeSetting().getSupportedValues().contains("continuous-picture");
        boolean isFrontFaceDetectSupported =  FeatureConfig.getBoolean(R.string.feature_front_face_detect_support, R.bool.pref_camera_feature_front_face_detect_support_default);
        boolean meteringAreasSupported = meteringAreasSetting.getMaxMeteringAreas() > 0;
        boolean isFaceDetectFromVisionFw = "on".equals(currentSettings.getVisionFwSetting().getValue());
        boolean isFaceDetectLimited = FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION);
        boolean isUserFaceDetectOn = "on".equals(currentSettings.getFaceDetectSetting().getValue());

        // Allowed only when the feature is not limited, the user setting is on, no touch area is
        // set and panorama is off, and at least one of continuous-picture focus, metering areas,
        // the front face detect feature flag or the vision setting is available.
        return !isFaceDetectLimited &&
               isUserFaceDetectOn &&
               !touchEnabled &&
               !panoramaEnabled &&
               (hasContinuousPicture || meteringAreasSupported
                       || isFrontFaceDetectSupported || isFaceDetectFromVisionFw);
    }


}
