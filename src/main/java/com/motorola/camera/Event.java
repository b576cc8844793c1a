/*
 * Carries one action to EventListener.dispatchEvent, together with the payload that action needs:
 * a generic object, a settings selection, or a touch with its offsets. Each constructor fills only
 * the fields of its own shape, and the other fields keep their Java defaults of null or 0. A
 * handler must therefore call the getters that match the action it handles. The string constants
 * name entries read from a Bundle payload.
 */
package com.motorola.camera;

import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.modes.AbstractMode;

public class Event {

    public static final String VALUE = "value";

    public static final String ID = "id";

    public static final String PATH = "path";

    public static final String IN = "in";

    public static final String OUT = "out";

    public static final String DIRECTION = "direction";

    public static final String TYPE = "type";

    public static final String EXPOSURE = "exposure";

    public static final String MOUNTED = "mounted";

    public static final String MOUNT_PATH = "mount-path";

    public static final String PREF_KEY = "pref_key";

    /**
     * Every event kind an Event can carry. Nothing in this class ties an action to a payload
     * shape, so the sender and the handler must agree on it.
     */
    public enum ACTION {
        CAPTURE, CAMERA_CAMCORDER_SWITCH, FRONT_BACK_SWITCH,
        INACTIVITY_TIMEOUT, SETTINGS_CHANGE, LAUNCH_ACTIVITY,
        CAPTURE_VIDEO_SNAPSHOT, ZOOM, MUTE_TOGGLE,
        TOUCH_TO_FOCUS, FOCUS, CANCEL_FOCUS, STORAGE,
        BATTERY_LOW, BATTERY_OK, WINDOW_CHANGE, INCOMING_CALL,
        ACTIVITY_ORIENTATION_CHANGE, ALWAYS_AWARE, ALWAYS_AWARE_COMPLETE, ALWAYS_AWARE_CONNECT_WIFI,
        ALWAYS_AWARE_OVERLAY, BACK_KEY, BOUNCE_COMPLETE, BOUNCE_GALLERY_TAB, BOUNCE_SETTING_TAB,
        CANCEL_CAPTURE, DEBUG_MENU, DIALOG_CANCEL, DIALOG_COMPLETE, DRAG_GALLERY_FAILED,
        DRAG_HORIZONTAL, DRAG_SPIN_COMPLETE, DRAG_VERTICAL, DTFE_DISABLE, DTFE_ENABLE, DTFE_LOCK,
        DTFE_UNLOCK, ERROR, EXPOSURE_COMPENSATION, EXPOSURE_COMPENSATION_DONE, EXPOSURE_EXIT,
        EXPOSURE_ROI, EXPOSURE_ROI_CANCEL, FLING_LEFT, FLING_RIGHT, FOLIO_CLOSED, FOLIO_OPENED, HELP,
        HELP_COMPLETE, LAUNCH_DEBUG_UI, LAUNCH_GALLERY, LAUNCH_GALLERY_COMPLETE,
        LAUNCH_GALLERY_EMPTY, LAUNCH_SECURE_PHOTO, LOADING_COMPLETE, LONG_PRESS,
        MEDIA_CONTROL_SWITCH_CAMERA, MEDIA_CONTROL_TAKE_PICTURE, PERMISSION_GRANTED,
        PERMISSION_REQUIRED, REVIEW_ACCEPT, REVIEW_CANCEL, REVIEW_PLAY, SCALE,
        SETTINGS_CHANGE_DISABLED, SETTINGS_CHANGE_FINISHED_ACTION, SETTINGS_CLOSED_FINISHED_ACTION,
        SETTINGS_CLOSED_STARTED_ACTION, SETTINGS_DRAG_ERROR, SETTINGS_OPENED_FINISHED_ACTION,
        SETTINGS_SHOW_DIALOG, SETTINGS_WHEEL_DRAW_FINISHED_ACTION, SETTINGS_WHEEL_LIST_CLOSED_ACTION,
        SETTINGS_WHEEL_LIST_OPENED_ACTION, SETTINGS_WHEEL_LIST_SELECTED_ACTION,
        SETTINGS_WHEEL_UPDATE_PARAMS, SETTINGS_WHEEL_UPDATE_PARAMS_RESTART, SET_SURFACE,
        SINGLE_TAP_UP, TIMER_COMPLETE, VIDEO_CAPTURE, VIDEO_PAUSE, VIDEO_RESUME, WIFI_CONNECTING
    };

    /**
     * What started a capture; carried as the serializable "capture_trigger" of the event bundle.
     */
    public enum TriggerType {
        UNKNOWN, TOUCH, KEY, MEDIA_CONTROL, WEARABLE
    };

    /**
     * Direction of a horizontal drag; its ordinal is carried as "direction".
     */
    public enum DragDirection {
        LEFT, RIGHT
    };

    /**
     * Gesture behind a zoom drag; its ordinal is carried in the drag bundle.
     */
    public enum DragType {
        PINCH, SCROLL
    };

    /**
     * What asked for a camera switch; its ordinal is carried as "switch_type".
     */
    public enum SwitchType {
        TOUCH, GESTURE, AOV
    };

    private ACTION mAction;

    /**
     * Raw payload from the two-argument constructor. It is kept even when it is also unpacked into
     * mBundle or mCaptureMode.
     */
    private Object mData;

    private AbstractMode.CAPTURE_MODE mCaptureMode;

    private String mSettingPrefKey;

    private int mSettingIndex;

    private long mSettingId;

    private MotionEvent mMotionEvent;

    /**
     * Offsets passed with the motion event. They are stored as given and are never applied to the
     * event's own coordinates.
     */
    private int mLeft, mTop;

    private Bundle mBundle;

    /**
     * One payload of any kind; a Bundle or a capture mode is also returned by its own getter.
     */
    public Event(ACTION action, Object data) {
        mAction = action;
        mData = data;
        // Any other payload type leaves mBundle and mCaptureMode null. getBundle and
        // getCaptureMode then return null, while getData still returns the object.
        if (data instanceof Bundle) mBundle = (Bundle) data;
        if (data instanceof AbstractMode.CAPTURE_MODE) mCaptureMode = (AbstractMode.CAPTURE_MODE) data;
    }

    /**
     * Action alone: every getter except getAction returns null, 0 or false.
     */
    public Event(ACTION action) {
        mAction = action;
    }

    /**
     * Settings selection made of a preference key, a chosen index and an id. The data, bundle,
     * capture-mode and motion getters return null for it.
     */
    public Event(ACTION action, String prefKey, int index, long id) {
        mAction = action;
        mSettingPrefKey = prefKey;
        mSettingIndex = index;
        mSettingId = id;
    }

    /**
     * Touch event. The receiver gets left and top exactly as passed.
     */
    public Event(ACTION action, MotionEvent event, int left, int top) {
        mAction = action;
        mMotionEvent = event;
        mLeft = left;
        mTop = top;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public ACTION getAction() {
        return mAction;
    }

    public Object getData() {
        return mData;
    }

    public AbstractMode.CAPTURE_MODE getCaptureMode() {
        return mCaptureMode;
    }

    public String getPrefKey() {
        return mSettingPrefKey;
    }

    public int getIndex() {
        return mSettingIndex;
    }

    /**
     * Autoboxes the primitive field, so the result is never null. It is 0 for events not built
     * with the settings constructor.
     */
    public Long getId() {
        return mSettingId;
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }
}
