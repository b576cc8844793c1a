/*
 * Adds an IBinder extra to an Intent by invoking Intent.putExtra(String, IBinder) through
 * reflection, looking the method up again on every call; any failure is only logged as a warning.
 */
package com.motorola.camera.env;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class IntentReflection {
    public static void putExtra(Intent intent, String name, IBinder remoteCallback) {
        try {
            Method putExtra = Intent.class.getDeclaredMethod(METHOD_PUT_EXTRA, String.class, IBinder.class);
            putExtra.invoke(intent, name, remoteCallback);
        } catch (Throwable tr) {
            Log.w(TAG, "unable to invoke putExtra");
        }
    }

    private static final String TAG = "IntentReflection";
    private static final String METHOD_PUT_EXTRA = "putExtra";
}
