/*
 * Self-timer setting with the durations 0, 3 and 10 (labelled off, 3 s and 10 s), defaulting to 0.
 * Each camera read clears the allowed values while a video-service capture intent or panorama is
 * active, and restores the full list otherwise. Icons and labels are keyed to the same three
 * integers.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimerSetting extends Setting<Integer> {
    private static final List<Integer> sTimerDurations;

    static {
        List<Integer> timerValues = new ArrayList<Integer>();
        timerValues.add(0);
        timerValues.add(3);
        timerValues.add(10);

        // Unmodifiable because the same list is handed out by getTimerDurations and is set as both
        // the supported and the allowed values.
        sTimerDurations = Collections.unmodifiableList(timerValues);
    }

    public TimerSetting() {
        super(AppSettings.SETTING.TIMER);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {

                AppSettings settings = CameraApp.getInstance().getSettings();
                boolean isInVideoIntent = settings.getCaptureIntentSetting().isVideoServiceMode();
                boolean isPanorama = settings.getPanoramaSetting().getValue();

                if (isInVideoIntent || isPanorama) {
                    // With a video intent or panorama on, the allowed list is set to null rather
                    // than to an empty list.
                    setAllowedValues(null);
                } else {
                    setAllowedValues(sTimerDurations);
                }
            }
        });
        setMaxValue(getDefaultValue());
        setSettingDialogTitle(R.string.setting_timer_dialog_title);
        setDefaultIcon(Sprites.IC_TIMER_OFF);
        // These constructor values stand until the first performRead replaces the allowed list.
        setSupportedValues(sTimerDurations);
        setAllowedValues(sTimerDurations);
        addValueToIconEntry(0, Sprites.IC_TIMER_OFF);
        addValueToIconEntry(3, Sprites.IC_TIMER_3S);
        addValueToIconEntry(10, Sprites.IC_TIMER_10S);
        addValueToResourceEntry(0, R.string.setting_off);
        addValueToResourceEntry(3, R.string.second_3);
        addValueToResourceEntry(10, R.string.second_10);
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    public static List<Integer> getTimerDurations() {
        return sTimerDurations;
    }
}
