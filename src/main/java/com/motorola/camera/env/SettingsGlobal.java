/*
 * Reads and changes the system zen (Do Not Disturb) mode. The static block resolves the
 * Settings.Global zen key and mode constants by reflection and sets zenModeAvailable only if all
 * four lookups succeed. Below API 23 the mode is read and written directly in Settings.Global.
 * From API 23 on, both operations go through the object returned by the notification manager's
 * getService method, reached reflectively.
 */
package com.motorola.camera.env;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.Method;

public class SettingsGlobal {

    /**
     * Set to true only once the static block has read every field; a failure at any lookup leaves
     * it false, with any constants not yet read left at their defaults.
     */
    public static boolean zenModeAvailable = false;

    private static final String TAG = SettingsGlobal.class.getSimpleName();

    private static final String CLASS_SETTINGS_GLOBAL = "android.provider.Settings$Global";
    private static final String FIELD_ZEN_MODE_STR = "ZEN_MODE";
    private static final String FIELD_ZEN_MODE_OFF = "ZEN_MODE_OFF";
    private static final String FIELD_ZEN_MODE_IMPORTANT_INTERRUPTIONS =
            "ZEN_MODE_IMPORTANT_INTERRUPTIONS";
    private static final String FIELD_ZEN_MODE_NO_INTERRUPTIONS = "ZEN_MODE_NO_INTERRUPTIONS";

    static {
        try {
            Class settingsGlobalClass = Class.forName(CLASS_SETTINGS_GLOBAL);
            ZEN_MODE = (String) settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_STR).get(null);
            ZEN_MODE_OFF = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_OFF).getInt(null);
            ZEN_MODE_IMPORTANT_INTERRUPTIONS = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_IMPORTANT_INTERRUPTIONS).getInt(null);
            ZEN_MODE_NO_INTERRUPTIONS = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_NO_INTERRUPTIONS).getInt(null);
            zenModeAvailable = true;
        } catch (Throwable tr) {
            Log.w(TAG, "unable to initialize class " + tr);
            zenModeAvailable = false;
        }
    }

    /**
     * Turn on/off Zen mode
     * @param context
     * @param zenMode
     * @param reason passed to the notification service on API 23 and above.
     */
    public static boolean setZenMode(Context context, int zenMode, String reason) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ContentResolver resolver = context.getContentResolver();
            // Returns Settings.Global.putInt's success flag, using the reflectively read ZEN_MODE
            // string as the key.
            return Settings.Global.putInt(resolver, ZEN_MODE, zenMode);
        } else {
            // Calls the service's setZenMode(int, Uri, String) with a null Uri; a null from the
            // helper, meaning any reflective failure, is reported as false.
            Object setValue = getAndInvokeNotificationServiceMethod(context, SET_ZEN_MODE,
                    new Class[] {int.class, Uri.class, String.class},
                    new Object[] {zenMode, null, reason});

            return setValue != null ? (boolean)setValue : false;
        }
    }

    /**
     * Get zen mode
     * @param context
     */
    public static int getZenMode(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ContentResolver resolver = context.getContentResolver();
            // A missing setting yields ZEN_MODE_OFF.
            return Settings.Global.getInt(resolver, ZEN_MODE, ZEN_MODE_OFF);
        } else {
            // Calls the service's no-argument getZenMode; -1 is returned when the reflective call
            // fails.
            Object currMode = getAndInvokeNotificationServiceMethod(context,
                    GET_ZEN_MODE,null, null);
            return currMode != null ? (int)currMode : -1;
        }
    }

    /**
     * Goes through reflection to get the method and then invoke it.
     * @param context
     * @param methodName
     * @param paramTypes
     * @param args
     * @return the invoked method's result, or null on failure
     */
    private static Object getAndInvokeNotificationServiceMethod(Context context, String methodName,
                                                                Class[] paramTypes, Object[] args){
        // Methods are resolved with getDeclaredMethod on the runtime classes, so only methods
        // declared directly on those classes are found. paramTypes and args must either both be
        // null or describe the same signature. Every exception, including one thrown by the
        // invoked method, is caught and turned into a null result.
        try {
            Object notificationMgr = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationMgr == null) {
                Log.w(TAG, "Notification service object is null");
                return null;
            }

            // The manager itself does not expose the zen calls; the object returned by its
            // getService method is the one searched for them.
            Method getService = notificationMgr.getClass().getDeclaredMethod(GET_SERVICE);
            if (getService != null) {
                if (Util.DEBUG) Log.d(TAG, "Notification service invoked");
                Object service = getService.invoke(notificationMgr);
                Class notificationService = service.getClass();
                Method method = paramTypes == null ? notificationService.getDeclaredMethod(methodName)
                        : notificationService.getDeclaredMethod(methodName, paramTypes);
                if (Util.DEBUG) Log.d(TAG, methodName + " method: " + method);
                if (method != null) {
                    return args == null ? method.invoke(service) : method.invoke(service, args);
                }
            } else {
                Log.w(TAG, "Unable to invoke getZenMode() in notification service");
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "could not get notification service.");
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Declared without initializers, so the values assigned in the static block above are kept.
     */
    public static String ZEN_MODE;
    public static int ZEN_MODE_OFF;
    public static int ZEN_MODE_IMPORTANT_INTERRUPTIONS;
    public static int ZEN_MODE_NO_INTERRUPTIONS;

    // Method names resolved through reflection
    private static final String GET_SERVICE = "getService";
    private static final String SET_ZEN_MODE = "setZenMode";
    private static final String GET_ZEN_MODE = "getZenMode";
}
