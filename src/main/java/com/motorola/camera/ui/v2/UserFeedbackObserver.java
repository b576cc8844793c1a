/*
 * Lazily created singleton that maps feedback preference keys to notifier event types. Only the
 * camera mode key is mapped, to ENV_HDR, in both directions.
 */
package com.motorola.camera.ui.v2;

import com.motorola.camera.Notifier;

public class UserFeedbackObserver {

    private static UserFeedbackObserver sInstance;

    private UserFeedbackObserver() {
    }

    public static UserFeedbackObserver getInstance() {
        if (sInstance == null) {
            sInstance = new UserFeedbackObserver();
        }
        return sInstance;
    }

    public void addListeners(Notifier.Listener listener, String key) {
        // A listener passed with any other key is not registered.
        if (key.equals("pref_camera_mode_key")) {
            Notifier.getInstance().addListener(Notifier.TYPE.ENV_HDR, listener);
        }
    }

    public String getKeyforType(Notifier.TYPE t) {
        switch (t) {
            case ENV_HDR: {
                return "pref_camera_mode_key";
            }
            default:
                return null;
        }
    }

    public void removeListeners(Notifier.Listener listener) {
        // Removes from ENV_HDR only, the one type that addListeners can register.
        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_HDR, listener);
    }
}
