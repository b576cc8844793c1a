/*
 * Exposes the WindowManager.LayoutParams private flag PRIVATE_FLAG_FOLIO_WHITELIST_APP, which is
 * read by reflection when the nested LayoutParams class loads.
 */
package com.motorola.camera.env;

import android.util.Log;

import java.lang.reflect.Field;

public class WindowManager {

    public static class LayoutParams {
        public static int FLAG_WHITELIST_APP;

        private static final String TAG = "LayoutParamsReflection";
        private static final String CLASS_WINDOWMANAGER_LAYOUTPARAMS =
                "android.view.WindowManager$LayoutParams";
        private static final String FIELD_TYPE_WHITELIST_APP =
                "PRIVATE_FLAG_FOLIO_WHITELIST_APP";

        static {
            // Stays 0 when the class or field is missing, so OR-ing it into window flags then
            // changes nothing.
            FLAG_WHITELIST_APP = 0;
            try {
                Class layoutParamsClass = Class.forName(CLASS_WINDOWMANAGER_LAYOUTPARAMS);
                Field field = layoutParamsClass.getDeclaredField(FIELD_TYPE_WHITELIST_APP);
                FLAG_WHITELIST_APP = field.getInt(null);
            } catch (Throwable tr) {
                Log.w(TAG, "unable to initialize class");
            }
        }
    }
}
