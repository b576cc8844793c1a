package com.motorola.camera.states;

import com.motorola.camera.R;

/**
 * Message ids passed between the modes and the state machine via
 * RequestCompletedOrErrorInterface.
 */
public class StateModeInterfaceData {

    /**
     * When AbstractMode is asked to start Init stuff, we pass no useful
     * data back via RequestCompletedOrErrorInterface
     */
    public static final int START_INIT_COMPLETE = 0;

    /**
     * When AbstractMode completes pre-capture functions, we pass either
     * FOCUS_COMPLETE or MODE_COMPLETE via
     * RequestCompletedOrErrorInterface's obj parameter
     */
    public static final int PRE_CAPTURE_COMPLETE = 1;

    /**
     * Sent when a focus request completes.
     */
    public static final int FOCUS_REQUEST_COMPLETE = 2;

    /**
     * Sent when a capture completes.
     */
    public static final int CAPTURE_COMPLETE = 3;

    /**
     * When a Camera completes stopping all aspects of capture,
     * we pass STOP_CAPTURE_COMPLETE via RequestCompletedOrErrorInterface
     */
    public static final int STOP_CAPTURE_COMPLETE = 4;

    /**
     * Used to inform the state machine that the mode would like
     * to be handed over to a new activity to perform the final
     * operations on media files.
     */
    public static final int START_POST_PROCESSING = 5;

    /**
     * Generic camera error.
     */
    public static final int ERROR = 100;

    /**
     * Camera hardware error.
     */
    public static final int ERROR_HARDWARE = 101;

    /**
     * Unresolvable error ! The camera device is disabled.
     */
    public static final int ERROR_DEVICE_DISABLED = 102;

    /**
     * Unresolvable error ! Camera has crashed due to some unknown reason.
     */
    public static final int ERROR_CAMERA_DIED = 103;

    /**
     * Exception thrown by preCapture if capture requirements are not met.
     */
    public static final int ERROR_PRE_CAPTURE_NOT_MET = 104;

    /**
     * Mapping from the Error MessageID to the actual error
     * @param messageID from the Device layer
     * @return The error string resource id, or -1 if none
     */
    public static int getErrorMsgId(int messageID) {
        // Ids 0 to 5 are progress messages and 100 and above are errors. Progress ids and
        // ERROR_PRE_CAPTURE_NOT_MET have no dialog text.
        int msgId;
        switch (messageID) {
            case ERROR_CAMERA_DIED:
                msgId = R.string.dialog_camera_error_died;
                break;
            case ERROR_DEVICE_DISABLED:
                msgId = R.string.dialog_camera_error_disabled;
                break;
            case ERROR_HARDWARE:
            // Hardware errors share the generic error string.
            case ERROR:
                msgId = R.string.dialog_camera_error;
                break;
            default:
                // Callers must check for -1 before using the result as a string resource.
                msgId = -1;
                break;
        }
        return msgId;
    }
}
