package com.motorola.camera.analytics;

import android.content.ContentResolver;

import com.motorola.checkinwrapper.CheckinEventWrapper;

/**
 * One check-in event of the analytics service: typed key-value pairs under a tag, an event name
 * and a version, published through the device's check-in wrapper.
 */
public class CheckinEvent {
    private final CheckinEventWrapper mEvent;

    public CheckinEvent(String tag, String eventName, String version, long time)
            throws UnsupportedException {
        try {
            mEvent = new CheckinEventWrapper(tag, eventName, version, time);
        } catch (NoClassDefFoundError e) {
            throw new UnsupportedException("no check-in on this device");
        }
    }

    public void setValue(String key, String value) {
        mEvent.setValue(key, value);
    }

    public void setValue(String key, boolean value) {
        mEvent.setValue(key, value);
    }

    public void setValue(String key, int value) {
        mEvent.setValue(key, value);
    }

    public void setValue(String key, long value) {
        mEvent.setValue(key, value);
    }

    public void setValue(String key, double value) {
        mEvent.setValue(key, value);
    }

    public void publish(ContentResolver resolver) {
        mEvent.publish(resolver);
    }
}
