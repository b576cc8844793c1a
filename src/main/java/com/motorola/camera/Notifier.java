package com.motorola.camera;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide registry of listeners, keyed by TYPE.
 */
public class Notifier {

    public static enum TYPE {
        TIMER, FOCUS, FOCUS_ICON, VIDEO_SNAP, SYSTEM_POPUP, LOCATION_SETTINGS,
        SHOW_TOAST, ENV_CAF_STATUS, ENV_LOW_LIGHT, ENV_HANDSHAKE, FM_FOCUS_PARAM_UPDATE,
        FM_CAF_LOWLIGHT_UPDATE, ENV_IS, ENV_HDR, STORE_PROGRESS
    };

    public interface Listener {

        public void onUpdate(TYPE type, Object bundle);

    };

    private HashMap<TYPE, ArrayList<Listener>> mMap = new HashMap<TYPE, ArrayList<Listener>>();

    private static Notifier mNotifier;

    private Notifier() {
    }

    public static synchronized Notifier getInstance() {
        if (mNotifier == null) {
            mNotifier = new Notifier();
        }
        return mNotifier;
    }

    /**
     * Creates the list on first use. A listener added twice for the same type is kept once.
     */
    public synchronized void addListener(TYPE type, Listener listener) {
        if (!mMap.containsKey(type)) {
            mMap.put(type, new ArrayList<Listener>());
        }
        if (!mMap.get(type).contains(listener)) {
            mMap.get(type).add(listener);
        }
    }

    /**
     * Listeners run in registration order on the caller's thread. A TYPE with no listeners is
     * ignored.
     */
    public void notify(TYPE type, Object bundle) {
        if (mMap.containsKey(type)) {

            // Iterate through the corresponding Listeners for this TYPE
            // update and call their callbacks.
            for (Listener listener : mMap.get(type)) {
                listener.onUpdate(type, bundle);
            }
        }
    }

    /**
     * Removing from an unknown type, or removing an unregistered listener, does nothing.
     */
    public void removeListener(TYPE type, Listener listener) {
        if (mMap.containsKey(type)) {
            mMap.get(type).remove(listener);
        }
    }

    public synchronized void cleanUp() {
    }

}
