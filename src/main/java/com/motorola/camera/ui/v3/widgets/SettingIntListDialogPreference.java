/*
 * Shows a list dialog for an integer-valued setting named by a custom XML attribute, labelling
 * each supported integer with a string resource. onCreateView sets the summary to the current
 * value's label and disables the row when nothing is supported. onPrepareDialogBuilder fills the
 * labels and the integer strings and preselects the current value. onDialogClosed parses the
 * stored string back to an integer and passes it to the setting through setValueFromUI. It then
 * refreshes the summary from the label array set during preparation. Each pass relies on the
 * supported values and the string IDs sharing positions.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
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

public class SettingIntListDialogPreference extends ListPreference {

    /**
     * Setting identifier from the first styleable attribute; while null, every override leaves the
     * XML-declared entries and the enabled state alone.
     */
    private AppSettings.SETTING mSetting;

    public SettingIntListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseCustomAttributes(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Labels are resolved through the application's resources.
        Resources res = CameraApp.getInstance().getResources();

        if (mSetting != null) {
            ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
            List<Integer> supportedValues = setting.getSupportedValues();
            // Position i in this list holds the string resource naming the integer at position i
            // of supportedValues. For example, values [0, 10] with strings [A, B] give entries
            // "A","B" and values "0","10".
            List<Integer> stringIDs = setting.getAllowedSupportedStrings();
            int settingCount = supportedValues.size();
            // With no supported values the entries declared in XML stay in place.
            if (settingCount > 0) {
                String[] entries = new String[settingCount];
                String[] entryValues = new String[settingCount];
                for (int i = 0; i < settingCount; i++) {
                    entries[i] = res.getString(stringIDs.get(i));
                    entryValues[i] = supportedValues.get(i).toString();
                }
                setEntries(entries);
                setEntryValues(entryValues);
                Object currentValue = setting.getValue();
                // The current value may be unsupported; in that case no entry is preselected
                // and the summary keeps its previous text.
                int currentMenuIndex = supportedValues.indexOf(currentValue);
                if (currentMenuIndex >= 0) {
                    // setValueIndex stores that value's string, which makes the base dialog check
                    // the matching row.
                    setValueIndex(currentMenuIndex);
                    setSummary(entries[currentMenuIndex]);
                }
            }
        }
        // The base builder runs last so it builds the list from the arrays just set.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (mSetting != null) {
            CameraApp app = CameraApp.getInstance();
            ISetting setting = app.getSettings().get(mSetting);
            List<Integer> supportedValues = setting.getSupportedValues();
            List<Integer> stringIDs = setting.getAllowedSupportedStrings();

            Object currentValue = setting.getValue();
            int currentMenuIndex = supportedValues.indexOf(currentValue);

            // The extra bound keeps the lookup inside the string list; if it fails, the summary
            // keeps its earlier text.
            if (currentMenuIndex >= 0 && currentMenuIndex < stringIDs.size()) {
                setSummary(app.getResources().getString(
                        stringIDs.get(currentMenuIndex)));
            }
            // An empty supported list greys out the row so the dialog cannot be opened.
            boolean indEnabled = supportedValues != null && supportedValues.size() > 0;
            setEnabled(indEnabled);
        }
        return super.onCreateView(parent);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The base class writes the clicked row's value string into getValue() only on a positive
        // result.
        super.onDialogClosed(positiveResult);
        // The stored string is parsed back to the integer itself, and the menu position is then
        // recovered from it to pick the label. This also runs on cancel, where it reapplies the
        // value selected when the dialog opened, and does nothing when none was.
        if (getValue() == null) {
            return;
        }
        // Integer.valueOf("10") gives 10, which matches the Integer element in the supported list
        // through indexOf.
        int settingIndex = Integer.valueOf(getValue());
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
        setting.setValueFromUI(settingIndex);
        int menuIndex = setting.getSupportedValues().indexOf(settingIndex);
        // getEntries() returns the labels set in onPrepareDialogBuilder, so the same position
        // gives the matching label.
        setSummary(this.getEntries()[menuIndex]);
    }

    /**
     * Runs once from the constructor; with null attrs mSetting stays null.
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
            // The TypedArray is recycled only after its value has been read.
            styledAttrs.recycle();
        }
    }

}
