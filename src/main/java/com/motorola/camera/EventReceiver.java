package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A broadcast receiver that registers and unregisters itself for the broadcasts it handles.
 */
public abstract class EventReceiver extends BroadcastReceiver {

    protected abstract void register(Context ctx);

    protected abstract void unregister(Context ctx);
}
