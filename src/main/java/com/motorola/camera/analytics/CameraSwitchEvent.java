/*
 * Publishes the camera-switched check-in record, version 1.3, from a start stamp and trigger
 * ordinal left in the raw bundle. It reports the new facing, the time since that stamp and a short
 * trigger label, then removes both raw keys so a later switch cannot reuse them.
 */
package com.motorola.camera.analytics;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import java.util.HashMap;

/**
 * Methods to log events during camera switch.
 */
public class CameraSwitchEvent extends LogEvent {
    private static final String EVENT_VERSION = "1.3";
    static final String SWITCHTYPE = "SWITCHTRIGGER";
    static final String SWITCHTIME = "SWITCHTIME";
    static final String BACKTOFRONT = "BACKTOFRONT";

    /**
     * Keyed by SwitchType ordinal; an ordinal with no entry yields null as the published trigger.
     */
    private static HashMap<Integer, String> sSwitchTypeMap = new HashMap<>();
    static {
        sSwitchTypeMap.put(Event.SwitchType.TOUCH.ordinal(), "TOUCH");
        sSwitchTypeMap.put(Event.SwitchType.GESTURE.ordinal(), "GSTR");
        sSwitchTypeMap.put(Event.SwitchType.AOV.ordinal(), "AOV");
    }

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.CAMERA_SWITCHED;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle rawBundle, Bundle checkInBundle, Object data) {
        // Read after the switch, so true means the camera now faces front.
        boolean switchToFrontCamera =
                Camera.CameraInfo.CAMERA_FACING_FRONT ==
                        CameraApp.getInstance().getSettings().getCameraFacingSetting()
                                .getValue().intValue();
        checkInBundle.putBoolean(BACKTOFRONT, switchToFrontCamera);
        // E.g. a stamp of 5000 and a current elapsedRealtime of 5320 give 320 ms; a missing stamp
        // gives the full time since boot.
        checkInBundle.putLong(SWITCHTIME,
                SystemClock.elapsedRealtime() - rawBundle.getLong(SWITCHTIME));
        checkInBundle.putString(SWITCHTYPE, sSwitchTypeMap.get(rawBundle.getInt(SWITCHTYPE,
                Event.SwitchType.TOUCH.ordinal())));
        rawBundle.remove(SWITCHTYPE);
        rawBundle.remove(SWITCHTIME);
    }
}
