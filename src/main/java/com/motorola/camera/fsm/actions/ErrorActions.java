/*
 * Registers an on-entry callback for the state machine's ERROR state that turns the recorded last
 * error into an alert popup and an analytics error type. On entry, the stored error object is
 * normalized into a CameraExceptionWrapper. The state the error came from, or else its HAL error
 * code, picks the popup title, message and error type. The popup is sent as a system notification
 * whose OK button posts ERROR_CLOSED back to the machine. loadActions must run before the callback
 * is in place.
 */
package com.motorola.camera.fsm.actions;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.device.execption.CameraDisabledException;
import com.motorola.camera.device.execption.CameraErrorTypes;
import com.motorola.camera.device.execption.CameraExceptionWrapper;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

public class ErrorActions extends BaseActions {

    private static final String TAG = ErrorActions.class.getSimpleName();

    /**
     * HAL code given to wrappers built from a bare state or from an unrecognized error object, so
     * that no HAL case matches them.
     */
    public static final int NON_HAL_CAMERA_ERROR = -1;
    /**
     * Marker for "no resource id"; createAlertPopup leaves a title or message field unset when
     * given it.
     */
    private static final int INVALID_POPUP_TEXT = -1;

    public ErrorActions(CameraFSM cfsm) {
        super(cfsm);
    }

    @Override
    public void loadActions() {
        // Error State
        mCameraFSM.addStateCallbacks(States.ERROR, new CameraStateOnEntryCallback(mCameraFSM,
                States.ERROR) {

            @Override
            public void performAction() {
                super.performAction();

                // These generic defaults stay in effect for any state other than the two open
                // states.
                int popupTitleTextId = R.string.dialog_camera_error_title;
                int popupMessageTextId = R.string.dialog_camera_error;
                String popupMessageStr = null;

                CameraErrorTypes errorType = CameraErrorTypes.CAMERA_ERROR_UNKNOWN;

                CameraExceptionWrapper ew = getExceptionWrapper(mCameraFSM.getFsmData());

                States lastState = ew.getState();

                if (lastState != null) {
                    switch (lastState) {
                    case INIT_OPEN_CAMERA:
                    case SWITCH_CAMERA_OPEN:
                        // A disabled camera gets its own texts and type, so the lock-holder lookup
                        // is never attempted for it.
                        if(ew.getException() instanceof CameraDisabledException) {
                            popupTitleTextId = R.string.dialog_camera_error_disabled_title;
                            popupMessageTextId = R.string.dialog_camera_error_disabled;

                            errorType = CameraErrorTypes.CAMERA_DISABLED_ERROR;
                        } else {
                            popupTitleTextId = R.string.dialog_camera_error_open_title;
                            popupMessageTextId = R.string.dialog_camera_error_open;

                            errorType = CameraErrorTypes.CAMERA_OPEN_ERROR;

                            // When a lock-holder name is available, the formatted string replaces
                            // the resource message. The message id is set to the marker so the
                            // popup carries only the text, not both.
                            String processName = ew.getAppWithCameraLock();
                            String msg = getOpenCameraLockedbyAnotherAppErrorMessage(processName);
                            if(msg != null) {
                                popupMessageStr = msg;
                                popupMessageTextId = INVALID_POPUP_TEXT;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    // In case if state is null - we will distingiush only specific HAL errors
                    int halErrCode = ew.getHalErrorCode();
                    // Only a server-died code gets its own type. Every other code, including
                    // NON_HAL_CAMERA_ERROR, stays unknown, and the popup keeps the generic texts.
                    switch (halErrCode) {
                    case Camera.CAMERA_ERROR_SERVER_DIED:
                        errorType = CameraErrorTypes.CAMERA_ERROR_SERVER_DIED;
                        break;
                    default:
                        errorType = CameraErrorTypes.CAMERA_ERROR_UNKNOWN;
                        break;
                    }
                }

                // notify error
                AlertPopup.AlertPopupData data = createAlertPopup(popupTitleTextId, popupMessageTextId,
                        popupMessageStr);
                notifyError(data);

                //Let Analytics know which type of error we have
                CameraApp.getInstance().getAnalytics().setErrorType(errorType);
            }
        }, null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private String getOpenCameraLockedbyAnotherAppErrorMessage(String processName) {
        // A null or "NOT_FOUND" name returns null, so the caller keeps the resource-based
        // open-error message.
        if(processName == null ||  "NOT_FOUND".equals(processName)) {
            return null;
        }
        String formatText = CameraApp.getInstance().getResources()
                .getString(R.string.dialog_camera_error_locked_by_another_process);
        // The process name is the format's only argument.
        return String.format(formatText, processName);
    }

    /**
     * Accepts a wrapper, a States value, an Integer HAL code or anything else, and never returns
     * null. For example, an Integer with value 100 yields a null state, so performAction takes the
     * HAL-code branch.
     */
    private CameraExceptionWrapper getExceptionWrapper(CameraFSM.FsmData fd) {
        Object obj = fd.mLastError;
        if (obj instanceof CameraExceptionWrapper) {
            // It is a CameraExceptionWrapper, return it immediately
            return (CameraExceptionWrapper) obj;
        } else if (obj instanceof States) {
            // It is a state, wrap it up before return
            return new CameraExceptionWrapper((States) obj, null, null, NON_HAL_CAMERA_ERROR);
        } else if (obj instanceof Integer) {
            return new CameraExceptionWrapper(null, null, null, ((Integer) obj).intValue());
        } else {
            return new CameraExceptionWrapper(null, null, null, NON_HAL_CAMERA_ERROR);
        }
    }

    /**
     * Each argument is copied only when it is not the marker or null; otherwise the AlertPopupData
     * default stays.
     */
    private AlertPopup.AlertPopupData createAlertPopup(int resIdForTitle, int resIdForMessage, String message) {
        AlertPopup.AlertPopupData apData = new AlertPopup.AlertPopupData();

        if (resIdForTitle != INVALID_POPUP_TEXT) {
            apData.title = resIdForTitle;
        }

        if (resIdForMessage != INVALID_POPUP_TEXT) {
            apData.message = resIdForMessage;
        }

        if (message != null) {
            apData.messageText = message;
        }

        return apData;
    }

    private void notifyError(AlertPopup.AlertPopupData data) {
        // Dismissing with OK sends ERROR_CLOSED, so the state machine learns that the user has
        // seen the error.
        data.setPositiveButton(R.string.dialog_ok, new AlertPopup.OnClickListener() {
            @Override
            public void onClick(AlertPopup dialog) {
                sendMessage(IState.EVENTS.ERROR_CLOSED);
            }
        });

        // The popup is shown through the notifier rather than directly from this action.
        sendNotify(Notifier.TYPE.SYSTEM_POPUP, data);
    }
}
