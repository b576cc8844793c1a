package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;

import java.util.ArrayList;
import java.util.List;

/*
 * All actionable data must implement this.
 */
public class TidbitAction<T> implements ITidbitAction<T> {
    private static final String TAG = TidbitAction.class.getSimpleName();
    /**
     * Resolved when the class is initialized through CameraApp.getInstance(), so the app instance
     * must exist before this class is first touched.
     */
    private static final String KEY_VAL_DELIM = CameraApp.getInstance().getString(
            R.string.aware_copy_delim_key_value);

    // Defines what class of object is getting passed around.
    public enum Type {
        CLIPBOARD,  // passes in ClipData
        INTENT,     // passes in an Intent
        WIFI_AP,    // passes in the SSID or address of the access point + security details
    }

    /**
     * Each entry pairs a label string, an icon drawable and an analytics check-in code. The code
     * is read from mCheckInData once, at construction.
     */
    public enum Resource {
        CONTACT(R.string.aware_action_contact, R.drawable.ic_add_contact,
                AlwaysAwareData.Actions.ADD_CONTACT),

        COPY(R.string.aware_action_copy, R.drawable.ic_copy,
                AlwaysAwareData.Actions.COPY),

        DIAL(R.string.aware_action_dial, R.drawable.ic_call,
                AlwaysAwareData.Actions.CALL),

        EMAIL(R.string.aware_action_email, R.drawable.ic_email,
                AlwaysAwareData.Actions.EMAIL),

        EVENT(R.string.aware_action_event, R.drawable.ic_calendar,
                AlwaysAwareData.Actions.ADD_EVENT),

        LOCATION(R.string.aware_action_location, R.drawable.ic_location,
                AlwaysAwareData.Actions.MAP),

        SEARCH(R.string.aware_action_search, R.drawable.ic_search,
                AlwaysAwareData.Actions.SEARCH),

        SHARE(R.string.aware_action_share, R.drawable.ic_share,
                AlwaysAwareData.Actions.SHARE),

        SMS(R.string.aware_action_sms, R.drawable.ic_sms,
                AlwaysAwareData.Actions.SMS),

        WEB(R.string.aware_action_web, R.drawable.ic_weblink,
                AlwaysAwareData.Actions.WEB),

        WIFI(R.string.aware_action_wifi, R.drawable.ic_wifi,
                AlwaysAwareData.Actions.WIFI);

        private final int sText;
        private final int sRes;
        private final int sCheckinCode;

        Resource(int text, int res, AlwaysAwareData.Actions cCode) {
            sText = text;
            sRes = res;
            sCheckinCode = cCode.mCheckInData;
        }

        public int getIcon() {
            return sRes;
        }
        public int getText() {
            return sText;
        }
        public int getCheckinCode() {
            return sCheckinCode;
        }
    }

    public final Type mType;
    public final Resource mResource;
    private T mData;

    /**
     * Package-private, so actions are only created by subclasses or code in this package.
     */
    TidbitAction(Type type, Resource resource, T data) {
        mType = type;
        mResource = resource;
        mData = data;
    }

    // Determines if given intent is supported by device.
    public static final boolean isSupported(Intent i) {
        CameraApp app = CameraApp.getInstance();
        PackageManager pm = app.getBaseContext().getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(i, 0);

        if (resolveList.size() > 0) {
            return true;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "intent not supported " + i);
        }
        return false;
    }

    /*
     * Public static and utility members
     */

    // Get the share intent from a given string.
    private static TidbitAction getShareAction(String text) {
        TidbitAction action = null;

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // open the share target as a new document
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // this call is to verify that we could resolve the intent before firing
        if (isSupported(sendIntent)) {
            action = new IntentAction(Resource.SHARE, sendIntent);
        }

        return action;
    }

    /*
     * ITidbitAction implementation
     *
     */
    public T getData() {
        return mData;
    }

    /**
     * Adds the string 'key' + delimiter + joined values to an arraylist
     * @param valDelim The delimiter that splits the values of the 'value' string
     */
    public static void addToCopyString(ArrayList<String> copyString, String key,
            String[] values, String valDelim) {
        // Adds nothing when the list is null or there are no values. The key is not checked, and a
        // null key or element is appended as the text "null". For example, key "Phone" with values
        // {"1","2"} and valDelim ", " gives "Phone", the key-value delimiter, then "1, 2".
        if (copyString == null ||
            values == null || values.length == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(KEY_VAL_DELIM);

        for (int i = 0; i < values.length; ++i) {
            sb.append(values[i]);
            if (i < values.length - 1) {
                sb.append(valDelim);
            }
        }

        copyString.add(sb.toString());
    }

    /**
     * Adds the string 'key' + delimiter + 'value' to an arraylist
     */
    public static void addToCopyString(ArrayList<String> copyString, String key, String value) {
        // A null or empty value adds no line, so absent fields leave no "key:" entry behind.
        if (copyString == null || value == null || value.isEmpty()) {
            return;
        }
        copyString.add(key + KEY_VAL_DELIM + value);
    }
}
