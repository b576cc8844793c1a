package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

import java.util.List;

/**
 * Implementation to connect android preference users (e.g. Camera settings menu)
 * to the camera settings model ISetting instances.
 *
 * Create this object (usually from XML) with an associated setting and assume it
 * will automatically maintain synchronization with the model that the SETTING enum
 * identifies as corresponding with the user-friendly setting. In this class, there
 * is the assumption that the setting will only ever have two values which correspond
 * to ON and OFF (defined in the XML).
 *
 * This base class will not allow you to disable a setting based on the conditions of
 * another setting as it has no notion of setting events and such. If you need this
 * sort of interdependency, you should subclass this object and override setChecked.
 * This will allow you to map the UI enabled/disabled to the dependencies as well
 * as ISettings.
 */
public class SettingSwitchPreference extends SwitchPreference {
    private AppSettings.SETTING mSetting;
    private String mOnValue;
    private String mOffValue;
    private String mDefaultValue;


    public SettingSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseCustomAttributes(context, attrs);
    }

    public SettingSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public SettingSwitchPreference(Context context) {
        this(context, null);
    }

    public AppSettings.SETTING getSetting() {
        return mSetting;
    }

    /**
     * Persisted and XML default values are ignored. The switch is checked only when the model
     * value equals the on value, and it is enabled only when the on value is supported.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        boolean state = false;
        if (mSetting != null) {
            ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
            List<Object> availableValues = setting.getSupportedValues();
            setEnabled(availableValues.contains(mOnValue));
            state = mOnValue != null && mOnValue.equals(setting.getValue());
        }
        // This goes through the overridden setChecked. If the displayed state differs, the
        // matching on or off value is written back to the model, provided it is supported.
        super.onSetInitialValue(false, state);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mSetting != null) {
            // The model is written only on a real change and only with a supported value. The
            // switch state below updates either way.
            if (isChecked() != checked) {
                ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
                List<Object> availableValues = setting.getSupportedValues();
                String newSettingValue = checked ? mOnValue : mOffValue;
                if (availableValues.contains(newSettingValue)) {
                    setting.setValueFromUI(newSettingValue);
                }
            }
        }
        super.setChecked(checked);
    }

    @Override
    public String toString() {
        return getKey() + ":" + isChecked() + " SETTING:" + mSetting + " settingDefaultValue:"
                + mDefaultValue + " settingOnValue:" + mOnValue + " settingOffValue:" + mOffValue;
    }

    /**
     * Re-syncs the enabled and checked state from the model. Both arguments are ignored by the
     * override.
     */
    public void loadSetting() {
        onSetInitialValue(false, false);
    }

    /**
     * Attribute indices are 0 setting name, 1 on value, 2 off value and 3 default value. The
     * asserts only run when Java assertions are enabled. Without them, a missing name leaves
     * mSetting null and the switch acts as a plain SwitchPreference.
     */
    private void parseCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.CameraSwitchPreference, 0, 0);
            String settingName = styledAttrs.getString(0);
            if (settingName != null) {
                mSetting = AppSettings.SETTING.getSetting(settingName);
            }
            assert(mSetting != null);
            mOnValue = styledAttrs.getString(1);
            mOffValue = styledAttrs.getString(2);
            mDefaultValue = styledAttrs.getString(3);
            assert(mOnValue != null);
            styledAttrs.recycle();
        }
    }
}
