/*
 * Delivers updates, keyed by TYPE, to listeners registered with one process-wide instance. Adding
 * and removing listeners is synchronized on that instance. notify copies the listener list under
 * the lock and runs the callbacks outside it, on the caller's thread. A listener can therefore add
 * or remove listeners during delivery without changing that round.
 */
package com.motorola.camera;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class Notifier {

    public static enum TYPE {
        TIMER, FOCUS, FOCUS_ICON, VIDEO_SNAP, SYSTEM_POPUP, LOCATION_SETTINGS,
        SHOW_TOAST, ENV_CAF_STATUS, ENV_LOW_LIGHT, ENV_HANDSHAKE, FM_FOCUS_PARAM_UPDATE,
        FM_CAF_LOWLIGHT_UPDATE, ENV_IS, ENV_HDR, STORE_PROGRESS,
        CAPTURE_QUEUE, ENV_ALTM, ENV_CAL_STATUS, ENV_FLASH_NEEDED, ENV_LUX_FRPART, ENV_LUX_INTPART,
        ENV_NIGHT_MODE_THLD, ENV_THERMAL_LEVEL, FACE_DETECTED, GL_FRAME_RATE, MEDIA_CONTROL, OCR,
        PANO_PREVIEW, PANO_PROGRESS, PANO_SAVING_PROGRESS, POSTVIEW, POST_CAPTURE_PREVIEW_FRAME,
        SHUTTER, VID_CAPTURING_TIME, VIEWFINDER_FRAME_RATE, ZOOM;

        /** The TYPE whose ordinal is given (as sent in a message), or null. */
        public static TYPE getType(int ordinal) {
            TYPE[] values = values();
            // Checks bounds: -1, or any ordinal past the last value, gives null instead of
            // throwing.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    };

    public interface Listener {

        public void onUpdate(TYPE type, Object bundle);

    };

    /**
     * One listener list per type. A list is created on the first add and kept even after it is
     * emptied.
     */
    private HashMap<TYPE, ArrayList<Listener>> mMap = new HashMap<TYPE, ArrayList<Listener>>();

    private static Notifier mNotifier;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Notifier() {
    }

    public static synchronized Notifier getInstance() {
        if (mNotifier == null) {
            mNotifier = new Notifier();
        }
        return mNotifier;
    }

    /**
     * Adding the same listener twice for one type has no effect, so it is called once per notify.
     */
    public synchronized void addListener(TYPE type, Listener listener) {
        if (!mMap.containsKey(type)) {
            mMap.put(type, new ArrayList<Listener>());
        }
        if (!mMap.get(type).contains(listener)) {
            mMap.get(type).add(listener);
        }
    }

    public void notify(TYPE type, Object bundle) {
        // A type with no list is a no-op, and the payload is passed on untouched.
        ArrayList<Listener> listeners = null;
        synchronized (this) {
            if (mMap.containsKey(type)) {
                listeners = new ArrayList<Listener>(mMap.get(type));
            }
        }
        if (listeners != null) {

            // Iterate through the corresponding Listeners for this TYPE
            // update and call their callbacks.
            for (Listener listener : listeners) {
                listener.onUpdate(type, bundle);
            }
        }
    }

    /**
     * Like notify, but the listeners run later on the main thread.
     */
    public void postNotify(final TYPE type, final Object bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Notifier.this.notify(type, bundle);
            }
        });
    }

    /**
     * Removing an unregistered listener, or one from an unknown type, does nothing.
     */
    public synchronized void removeListener(TYPE type, Listener listener) {
        if (mMap.containsKey(type)) {
            mMap.get(type).remove(listener);
        }
    }

    public synchronized void cleanUp() {
    }

}
