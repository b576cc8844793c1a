/*
 * Reads system properties and messaging settings through reflection, so the code needs no
 * compile-time access to those classes. getInt and getString look up a system-property method
 * through getMethod and return the caller's default when the class or method is missing or
 * invocation fails; getMaxMMSSize uses a messaging provider and falls back to 0. Reflection
 * failures are logged, not thrown.
 */
package com.motorola.cameralib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemSetting {
    static final private String TAG = "SystemSetting";
    static final private String systemPropertiesPackage = "android.os.SystemProperties";
    static final private String messagingPackage = "com.motorola.contracts.messaging.Provider";

    /**
     * Key and value logging is on for every build type except user builds.
     */
    static final private boolean DEBUG = !"user".equals(Build.TYPE);

    /**
     * Subtracted from the maximum message size when no media size setting exists; see
     * getMaxMMSSize.
     */
    private static final int MMS_OVERHEAD = 12600;
    private static final int MMS_MAX_HEADER_SIZE = 7100;
    private static final int MMS_MAX_TEXT_FOR_ALL_SLIDES = 5000;
    private static final int MMS_EXTRA_SPACE_WHILE_RECORDING_MEDIA = 500;

    static public int getInt(String key, int defaultValue) {
        int value = defaultValue;
        Class params[] = { String.class, Integer.TYPE };
        try {
            Method getMethod = getMethod(systemPropertiesPackage, "getInt", params);
            if (null != getMethod) {
                // defaultValue is passed through, so the system call itself returns it when the
                // key is unset.
                value = (Integer) getMethod.invoke(null, key, defaultValue);
                if (DEBUG) Log.d(TAG, "Key:Value " + key +":" + value);
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }

        return value;
    }

    static public int getMaxMMSSize (Context ctx) {

        int maxSize = 0;

        // Both settings come from a static getSettingValue(String, Context) that returns strings.
        Method getMethod = getMethod(messagingPackage,
                "getSettingValue", new Class[]{
                        String.class,
                        Context.class});

        if (getMethod != null)
        {
            try {
                String maxMediaSize = (String) getMethod.invoke(null,
                        "mms_max_media_size", ctx);

                // A media size setting is returned as is; otherwise the limit is the message size
                // minus MMS_OVERHEAD, for example 300000 gives 287400.
                if (null != maxMediaSize)
                    return Integer.valueOf(maxMediaSize);
                else
                    maxSize = Integer.valueOf((String) getMethod.invoke(null,
                            "mms_maximum_message_size", ctx)) - MMS_OVERHEAD;

            } catch (IllegalAccessException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Still 0 when the provider method is missing or reflection fails.
        return maxSize;
    }

    /**
     * Returns null instead of throwing when the class or public method is missing, so each caller
     * checks for null.
     */
    public static Method getMethod(String className, String methodName, Class params[]) {

        Class cls;
        try {
            // Class.forName also initializes the class on its first lookup.
            cls = Class.forName(className);
            return  cls.getMethod(methodName, params);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    static public String getString(String key, String defaultValue) {
        String value = defaultValue;
        Class params[] = { String.class, String.class };

        try {
            Method getMethod = getMethod(systemPropertiesPackage, "get", params);
            if (null != getMethod) {
                value = (String) getMethod.invoke(null, key, defaultValue);
                if (DEBUG) Log.d(TAG, "Key:Value " + key +":" + value);
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }

        return value;
    }
}
