/*
 * Holds a persisted integer ringer choice whose legal values depend on a check made when the class
 * loads. ZEN_MODE_AVAILABLE is computed once. The static block then builds an unmodifiable list
 * that starts with -1 and adds either the three SettingsGlobal zen modes or the three AudioManager
 * ringer modes. Each instance persists through PersistIntegerBehavior and uses that list as both
 * its supported and its allowed values.
 */
package com.motorola.camera.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.env.SettingsGlobal;
import com.motorola.camera.settings.behavior.PersistIntegerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This setting controls the Ringer Mode.
 */
public class RingerModeSetting extends Setting<Integer> {

    public static final Integer DEFAULT_VALUE = -1;

    /**
     * True only on Lollipop or later, when the app holds both WRITE_SECURE_SETTINGS and
     * WRITE_SETTINGS, and SettingsGlobal.zenModeAvailable is true. Being static final, it does not
     * see a permission granted after class loading.
     */
    public static final boolean ZEN_MODE_AVAILABLE = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false
            : CameraApp.getInstance().checkCallingOrSelfPermission(
                Manifest.permission.WRITE_SECURE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED
                    && CameraApp.getInstance().checkCallingOrSelfPermission(
                        Manifest.permission.WRITE_SETTINGS)
                            == PackageManager.PERMISSION_GRANTED ? SettingsGlobal.zenModeAvailable
                            : false;

    private static final List<Integer> sSupportedValues;
    static {
        List<Integer> supportedValues = new ArrayList<Integer>();
        // DEFAULT_VALUE comes first in both branches, so -1 is always a legal value.
        supportedValues.add(DEFAULT_VALUE);
        if (ZEN_MODE_AVAILABLE) {
            supportedValues.add(SettingsGlobal.ZEN_MODE_OFF);
            supportedValues.add(SettingsGlobal.ZEN_MODE_IMPORTANT_INTERRUPTIONS);
            supportedValues.add(SettingsGlobal.ZEN_MODE_NO_INTERRUPTIONS);
        } else {
            supportedValues.add(AudioManager.RINGER_MODE_NORMAL);
            supportedValues.add(AudioManager.RINGER_MODE_VIBRATE);
            supportedValues.add(AudioManager.RINGER_MODE_SILENT);
        }
        sSupportedValues = Collections.unmodifiableList(supportedValues);
    }

    public RingerModeSetting() {
        super(AppSettings.SETTING.RINGER_MODE);
        setPersistBehavior(new PersistIntegerBehavior());
        setSupportedValues(sSupportedValues);
        setAllowedValues(sSupportedValues);
    }

    @Override
    public Integer getDefaultValue() {
        return DEFAULT_VALUE;
    }
}
