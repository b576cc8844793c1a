// Stand-in for the device's check-in wrapper library (com.motorola.checkinwrapper), which only
// the phone's framework supplies. It collects the values of one event and publishes the event as
// one row inserted through the given ContentResolver, where tests can read it back.
package com.motorola.checkinwrapper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class CheckinEventWrapper {
    public static final Uri CONTENT_URI = Uri.parse("content://com.motorola.checkinwrapper/events");
    public static final String TAG = "tag";
    public static final String EVENT = "event";
    public static final String VERSION = "version";
    public static final String TIME = "time";

    private final ContentValues mValues = new ContentValues();

    public CheckinEventWrapper(String tag, String event, String version, long time) {
        mValues.put(TAG, tag);
        mValues.put(EVENT, event);
        mValues.put(VERSION, version);
        mValues.put(TIME, time);
    }

    public void setValue(String key, Object value) {
        mValues.put(key, String.valueOf(value));
    }

    public void publish(ContentResolver resolver) {
        resolver.insert(CONTENT_URI, mValues);
    }
}
