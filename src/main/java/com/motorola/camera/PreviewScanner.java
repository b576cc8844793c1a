/*
 * Reacts to camera state changes as an event receiver: received broadcasts are ignored,
 * registration and unregistration do nothing, and leaving the IDLE state writes a debug log line,
 * while entering IDLE matches but runs no code.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

public class PreviewScanner extends EventReceiver implements CameraStateListener
{
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // nothing to do here
    }

    @Override
    protected void register(Context ctx)
    {
    }

    @Override
    protected void unregister(Context ctx)
    {
    }

    @Override
    public void onCameraStateEntry(States state)
    {
        if (States.IDLE.equals(state))
        {

        }
    }

    @Override
    public void onCameraStateExit(States state)
    {
        if (States.IDLE.equals(state))
        {
            Log.d("DANA", "idle exit");
        }
    }
}
