/*
 * Connects a list dialog to a setting whose values are shown by their string form, with each label
 * identical to its stored value. onCreateView shows the current value as the summary and disables
 * the row when nothing is supported. onPrepareDialogBuilder fills both arrays from the supported
 * values and checks the current one. onDialogClosed passes the stored string to setValueFromUI and
 * uses it as the summary.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

import java.util.List;

public class SettingListDialogPreference extends ListPreference {

    /**
     * Setting identifier from the first styleable attribute; null when absent, in which case
     * dialog preparation and view creation leave everything as declared.
     */
    private AppSettings.SETTING mSetting;

    public SettingListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseCustomAttributes(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (mSetting != null) {
            ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
            List<Object> supportedValues = setting.getSupportedValues();
            int settingCount = supportedValues.size();
            if (settingCount > 0) {
                String[] entries = new String[settingCount];
                String[] entryValues = new String[settingCount];
                for (int i = 0; i < settingCount; i++) {
                    // Label and stored value are both toString() of the supported value, so the
                    // stored string can serve directly as the summary.
                    entries[i] = supportedValues.get(i).toString();
                    entryValues[i] = supportedValues.get(i).toString();
                }
                setEntries(entries);
                setEntryValues(entryValues);
                if (setting.getValue() != null) {
                    // If this string equals no entry value, the base dialog checks no row.
                    setValue(setting.getValue().toString());
                    String summary = setting.getValue().toString();
                    setSummary(summary);
                }
            }
        }
        // The base builder runs after the arrays are set so the list uses them.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (mSetting != null) {
            CameraApp app = CameraApp.getInstance();
            ISetting setting = app.getSettings().get(mSetting);
            List<Object> supportedValues = setting.getSupportedValues();
            Object currValue = setting.getValue();
            // A null current value keeps the earlier summary.
            if (currValue != null) {
                setSummary(currValue.toString());
            }
            boolean indEnabled = supportedValues != null && supportedValues.size() > 0;
            setEnabled(indEnabled);
        }
        return super.onCreateView(parent);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // On a positive result the base class stores the clicked row's string. On cancel
        // getValue() still holds the value set while the dialog was prepared.
        super.onDialogClosed(positiveResult);
        String currValue = getValue();
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
        List<Object> supportedValues = setting.getSupportedValues();
        supportedValues.contains(currValue);
        // The setting receives the string form, not the original supported object.
        setting.setValueFromUI(currValue);
        setSummary(currValue);
    }

    /**
     * Reads the setting identifier once at construction; null attrs leaves mSetting null.
     */
    private void parseCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.SettingListDialogPreference, 0, 0);
            if (styledAttrs == null) {
                return;
            }
            String settingID = styledAttrs.getString(0);
            if (settingID != null) {
                mSetting = AppSettings.SETTING.getSetting(settingID);
            }
            styledAttrs.recycle();
        }
    }
}
