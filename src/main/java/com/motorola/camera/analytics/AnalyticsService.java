/*
 * Queues check-in events onto one background thread and publishes them there. logEvent wraps the
 * event type, version and published bundle in an EventRunnable and posts it as a message, and the
 * handler's callback runs each message's Runnable in the order it was posted. When run, the
 * runnable turns every supported bundle value into a typed CheckInEntry, writes each into a new
 * CheckinEvent under the MOT_CAMERA_STATS tag, and publishes it through the app's content
 * resolver.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Service to log events to Checkin.
 */
public class AnalyticsService {
    private static final String TAG = AnalyticsService.class.getSimpleName();
    private static final String MOT_CAMERA_STATS = "MOT_CAMERA_STATS";
    private static final int DEFAULT_MSG_TYPE = 1;
    /**
     * Set once in the constructor; every message posted to it runs on the thread started there.
     */
    private volatile Handler mServiceHandler;

    public AnalyticsService() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        Looper serviceLooper = thread.getLooper();

        mServiceHandler = new Handler(serviceLooper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
                return true;
            }
        });
    }

    /**
     * Returns at once; the bundle is kept by reference and read later on the service thread, so
     * the caller should not keep changing it after handing it over.
     */
    void logEvent(EventType eventType, String version, Bundle checkInBundle) {
        addRunnable(new EventRunnable(eventType, version, checkInBundle));
    }

    private void addRunnable(EventRunnable eventRunnable) {
         mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE, eventRunnable));
    }

    private static class EventRunnable implements Runnable {

        private final EventType mEventType;
        private final String mVersion;
        private final Bundle mBundle;

        private EventRunnable(EventType eventType, String version, Bundle checkInBundle) {
            mEventType = eventType;
            mVersion = version;
            mBundle = checkInBundle;
        }

        @Override
        public void run() {
            try {
                // The event takes its timestamp when the queued runnable runs, not when logEvent
                // was called.
                CheckinEvent event = new CheckinEvent(MOT_CAMERA_STATS, mEventType.name(),
                        mVersion, System.currentTimeMillis());

                List<CheckInEntry> entries = mapBundleToEntries(mBundle);
                if (Util.VERBOSE) {
                    Log.v(TAG, "CHECKIN EVENT:" + mEventType.name() + " version:" + mVersion);
                    // Entries are sorted by key only when verbose logging is on; otherwise they
                    // keep the bundle's key-set order, which has no defined sequence.
                    Collections.sort(entries);
                }

                for (CheckInEntry entry : entries) {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "setValue:" + entry);
                    }
                    entry.setValue(event);
                }

                event.publish(CameraApp.getInstance().getContentResolver());
            } catch (UnsupportedException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Analytics not supported");
                }
            }
        }
    }

    /**
     * Creates list of {@link CheckInEntry} objects for all of the keys in the bundle.
     */
    private static List<CheckInEntry> mapBundleToEntries(Bundle bundle) {
        List<CheckInEntry> entries = new ArrayList<>();

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            // Values of other types, such as float, arrays or null, map to UNKNOWN and are skipped
            // with a debug log rather than published.
            ValueType type = getType(value);

            if (Util.VERBOSE) {
                Log.v(TAG, "Key:" + key + " value:" + value + " valueType:" + type);
            }

            final CheckInEntry entry;
            switch (type) {
                case STRING:
                    entry = new CheckInEntry.CheckInStringEntry(key, (String) value);
                    entries.add(entry);
                    break;
                case BOOLEAN:
                    entry = new CheckInEntry.CheckInBoolEntry(key, (Boolean) value);
                    entries.add(entry);
                    break;
                case INTEGER:
                    entry = new CheckInEntry.CheckInIntEntry(key, (Integer) value);
                    entries.add(entry);
                    break;
                case DOUBLE:
                    entry = new CheckInEntry.CheckInDoubleEntry(key, (Double) value);
                    entries.add(entry);
                    break;
                case LONG:
                    entry = new CheckInEntry.CheckInLongEntry(key, (Long) value);
                    entries.add(entry);
                    break;
                case UNKNOWN:
                default:
                    Log.d(TAG, "Unknown entry type for key:" + key);
                    break;
            }
        }

        return entries;
    }

    /**
     * A null value fails every instanceof test and yields UNKNOWN.
     */
    private static ValueType getType(Object value) {
        if (value instanceof String) {
            return ValueType.STRING;
        } else if (value instanceof Boolean) {
            return ValueType.BOOLEAN;
        } else if (value instanceof Integer) {
            return ValueType.INTEGER;
        } else if (value instanceof Double) {
            return ValueType.DOUBLE;
        } else if (value instanceof Long) {
            return ValueType.LONG;
        } else {
            return ValueType.UNKNOWN;
        }
    }

    private enum ValueType {
        UNKNOWN,
        STRING,
        INTEGER,
        DOUBLE,
        LONG,
        BOOLEAN
    }

    /**
     * The constant's name() becomes the event name published in the check-in record.
     */
    public enum EventType {
        CAMERA_READY,
        CAMERA_SWITCHED,
        SHOT_TO_SHOT,
        POST_CAPTURE,
        FALSE_LAUNCH,
        TIMED_OUT,
        USER_EXITED_APP,
        OBJECT_DETECTION
    }
}
