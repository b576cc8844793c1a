package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Forwards in-process camera broadcasts to the event listener; only SINGLE_TAP_UP is forwarded,
 * and all other actions are dropped.
 */
public class LocalReceiver extends BroadcastReceiver {

    public static final String CAMERA_EVENT = "motorola.intent.action.PERFORM_CAMERA_EVENT";
    public static final String EXTRA_ACTION = "motorola.intent.extra.CAMERA_ACTION";

    private static final String TAG = LocalReceiver.class.getSimpleName();

    private EventListener mEventDispatcher;

    private int mBatteryPercent = 0;
    private boolean mPowerConnected = false;
    private boolean mLowPower = false;

    /**
     * Creates a new Broadcast receiver.
     *
     * @param eventListener The {@link EventListener} that receives broadcast events.
     */
    public LocalReceiver(EventListener eventListener) {
        mEventDispatcher = eventListener;
    }

    /**
     * Registers this instance of {@link BroadcastReceiver} to listen for actions
     * by using {@link LocalBroadcastManager}.
     *
     * @param context A {@link Context} used to get the appropriate {@link LocalBroadcastManager}.
     */
    protected void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CAMERA_EVENT);

        // Local registration means only broadcasts sent through this process's
        // LocalBroadcastManager reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    /**
     * Unregisters this instance of {@linkplain LocalReceiver} from listening for
     * actions.
     *
     * @param context A {@linkplain Context} used to get access to {@linkplain LocalBroadcastManager}.
     */
    protected void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CAMERA_EVENT)) {
            if (intent.hasExtra(EXTRA_ACTION)) {
                // The -1 fallback never matches, because enum ordinals start at 0.
                int action = intent.getIntExtra(EXTRA_ACTION, -1);
                // Senders encode the action as an ACTION ordinal, so reordering the enum changes
                // which integer a sender must put in the extra.
                if (action == Event.ACTION.SINGLE_TAP_UP.ordinal()) {
                    // The state machine reads a tap's details from a Bundle; this tap has none.
                    mEventDispatcher.dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP,
                            new Bundle()));
                }
            }
        }
    }
}
