/*
 * Reports whether device setup has finished, reading the Settings.Secure key named by the
 * USER_SETUP_COMPLETE field through reflection.
 */
package com.motorola.camera.env;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.Field;

public class SettingsSecure {

    /**
     * Caches only a positive result: once setup reads as complete the setting is never queried
     * again, while a false answer is rechecked on every call.
     */
    private static boolean SETUP_COMPLETE = false;

    public static boolean isSetupComplete(ContentResolver resolver) {
        if (!SETUP_COMPLETE) {
            try {
                Field field = Settings.Secure.class.getDeclaredField(FIELD_SETUP_COMPLETE);
                // An absent setting defaults to 0, and only the value 1 counts as complete.
                final int setupComplete =
                        Settings.Secure.getInt(resolver, (String) field.get(null), 0);
                SETUP_COMPLETE = setupComplete == 1;
            } catch (IllegalAccessException e) {
                if(Util.DEBUG) {
                    Log.w(TAG, "illegal access", e);
                }
            } catch (NoSuchFieldException e) {
                if(Util.DEBUG) {
                    Log.w(TAG, "no such field", e);
                }
            }
        }

        return SETUP_COMPLETE;
    }

    private static final String TAG = SettingsSecure.class.getSimpleName();

    private static final String FIELD_SETUP_COMPLETE = "USER_SETUP_COMPLETE";
}
