/*
 * Once registered, follows the phone's call state and sends an INCOMING_CALL event to the listener
 * given at construction when a call rings. Registering and unregistering use the same instance,
 * and LISTEN_NONE stops its callbacks.
 */
package com.motorola.camera;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Tells the controller about an incoming call (INCOMING_CALL) while the camera is in front.
 */
public class Telephony extends PhoneStateListener {
    private static final String TAG = Telephony.class.getSimpleName();

    private final EventListener mEventDispatcher;

    public Telephony(EventListener listener) {
        mEventDispatcher = listener;
    }

    public void registerEvents(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service nothing is registered and no event ever comes.
        if (tm != null) {
            tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void unregisterEvents(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (Util.DEBUG) Log.d(TAG, "call state: " + state);
        // Only ringing dispatches; off-hook and idle states are at most logged.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            mEventDispatcher.dispatchEvent(new Event(Event.ACTION.INCOMING_CALL));
        }
    }
}
