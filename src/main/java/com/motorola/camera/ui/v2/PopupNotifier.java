/*
 * Keeps one popup coordinator per Context, looked up through getInstance, and passes popup events
 * to every registered PopupListener in the order the listeners were added. Callers register
 * listeners, then report a new popup, a dismissal or a back key press. The notifier combines the
 * listeners' boolean answers with OR. When any listener reacted, it tells all listeners that
 * popups were dismissed. No method removes a single listener, so listeners stay until
 * removeInstance drops the whole instance.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PopupNotifier {

    private static final String TAG = "PopupNotifier";

    /**
     * Keyed by Context, so each context gets its own notifier. An entry stays until removeInstance
     * is called with the same Context, and a later getInstance then starts a fresh notifier with
     * no listeners.
     */
    private static HashMap<Context, PopupNotifier> sMap = new HashMap<Context, PopupNotifier>();

    private ArrayList<PopupListener> mListeners = new ArrayList<PopupNotifier.PopupListener>();

    public static interface PopupListener {

        public boolean onOtherPopupShowed();

        public void onPopupDismissed();

        public boolean isPopupShowing();

        public boolean onPopupDismissRequested();
    }

    public static interface OnNewPopupListener {
        public void onNewPopup(AbstractSettingPopup popup);
    }

    private PopupNotifier() {
    }

    public boolean notifyShowPopup(View view) {
        boolean result = false;
        Iterator<PopupListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            PopupListener listener = iter.next();
            // Only the listener that is the given view itself is skipped. Passing null, as the
            // touch handlers do, notifies every listener.
            if (!(listener instanceof View) || listener != view) {
                result |= listener.onOtherPopupShowed();
            }
        }
        // One listener answering true is enough for all listeners, including the one that
        // answered, to receive onPopupDismissed.
        if (result) {
            iter = mListeners.iterator();
            while (iter.hasNext()) {
                PopupListener listener = iter.next();
                listener.onPopupDismissed();
            }
        }
        return result;
    }

    public void notifyDismissedPopup() {
        for (PopupListener listener : mListeners) {
            listener.onPopupDismissed();
        }
    }

    public boolean isAnyPopupShowing() {
        boolean result = false;
        if (!result) {
            for (PopupListener listener : mListeners) {
                result |= listener.isPopupShowing();
            }
        }
        return result;
    }

    public boolean backKeyPressed() {
        boolean result = false;
        if (!result) {
            for (PopupListener listener : mListeners) {
                result |= listener.onPopupDismissRequested();
            }
        }

        if (result) {
            for (PopupListener listener : mListeners) {
                listener.onPopupDismissed();
            }
        }

        return result;
    }

    public void setPopupListener(PopupListener listener) {
        mListeners.add(listener);
    }

    public static PopupNotifier getInstance(Context context) {
        PopupNotifier instance = sMap.get(context);
        if (instance == null) {
            instance = new PopupNotifier();
            sMap.put(context, instance);
        }
        return instance;
    }

    public static void removeInstance(Context context) {
        sMap.remove(context);
    }

}
