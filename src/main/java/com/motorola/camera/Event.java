package com.motorola.camera;

import android.os.Bundle;
import android.view.MotionEvent;

import com.motorola.camera.modes.AbstractMode;

/**
 * Holds one ACTION plus the payload of whichever constructor built it. Getters for payloads that
 * constructor did not set return null, or 0 for numbers.
 */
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

    public enum ACTION {
        CAPTURE, CAMERA_CAMCORDER_SWITCH, FRONT_BACK_SWITCH,
        INACTIVITY_TIMEOUT, SETTINGS_CHANGE, LAUNCH_ACTIVITY,
        CAPTURE_VIDEO_SNAPSHOT, ZOOM, MUTE_TOGGLE,
        TOUCH_TO_FOCUS, FOCUS, CANCEL_FOCUS, STORAGE,
        BATTERY_LOW, BATTERY_OK, WINDOW_CHANGE, INCOMING_CALL
    };

    private ACTION mAction;

    private String mData;

    private AbstractMode.CAPTURE_MODE mCaptureMode;

    private String mSettingPrefKey;

    private int mSettingIndex;

    private long mSettingId;

    private MotionEvent mMotionEvent;

    private int mLeft, mTop;

    private Bundle mBundle;

    public Event(ACTION action, Bundle bundle) {
        mAction = action;
        mBundle = bundle;
    }

    public Event(ACTION action) {
        mAction = action;
    }

    public Event(ACTION action, String data) {
        mAction = action;
        mData = data;
    }

    public Event(ACTION action, AbstractMode.CAPTURE_MODE mode) {
        mAction = action;
        mCaptureMode = mode;
    }

    /**
     * The settings payload is a preference key, an index and an id. The other payload fields stay
     * unset.
     */
    public Event(ACTION action, String prefKey, int index, long id) {
        mAction = action;
        mSettingPrefKey = prefKey;
        mSettingIndex = index;
        mSettingId = id;
    }

    /**
     * The MotionEvent reference is stored as given. Left and top are kept beside it, separate from
     * the event's own coordinates.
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

    public String getData() {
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
     * This boxes a primitive long, so it is never null. It is 0 unless the settings constructor
     * set it.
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
