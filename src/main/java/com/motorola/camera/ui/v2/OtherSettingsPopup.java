/*
 * Builds a list with one line for each ListPreference of the group whose key is not left out,
 * choosing the kind of line from the preference's values. Each line gets the settings listener,
 * and spinner lines also get the popup listener set earlier through setNewPopupListener, so that
 * must be set before initialize. reloadPreference and setOrientation pass on to every line, which
 * is why every child of the list must be an InLineSettingItem.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.motorola.camera.CameraPreference;
import com.motorola.camera.ListPreference;
import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.R;

import java.util.Arrays;
import java.util.List;

/**
 * The popup of the settings button: one line per list preference of the group, but the keys it is
 * told to leave out. Preferences whose values are "true"/"false" get a checkbox, the others a
 * line that opens their list.
 */
public class OtherSettingsPopup extends AbstractSettingPopup {

    public interface Listener {
        void onSettingChanged(String key, int index);
        void onRestorePreferencesClicked();
    }

    public OtherSettingsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(PreferenceGroup group, String[] keysLeftOut, Listener listener) {
        mTitle.setText(group.getTitle());
        // Clears the lines of an earlier call so that calling initialize again does not duplicate
        // them.
        mSettingList.removeAllViews();
        // A null array leaves nothing out.
        List<String> leftOut = keysLeftOut == null ? Arrays.<String>asList()
                : Arrays.asList(keysLeftOut);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < group.size(); i++) {
            CameraPreference pref = group.get(i);
            // Entries that are not list preferences get no line at all.
            if (!(pref instanceof ListPreference)
                    || leftOut.contains(((ListPreference) pref).getKey())) {
                continue;
            }
            ListPreference listPref = (ListPreference) pref;
            // Only the presence of both values is checked: values "true","false" and also
            // "true","false","auto" get a checkbox, while "on","off" get a spinner.
            boolean onOff = listPref.findIndexOfValue("true") >= 0
                    && listPref.findIndexOfValue("false") >= 0;
            InLineSettingItem item = (InLineSettingItem) inflater.inflate(onOff
                    ? R.layout.in_line_setting_check_box : R.layout.in_line_setting_spinner,
                    mSettingList, false);
            item.initialize(listPref);
            item.setSettingChangedListener(listener);
            // Passes null if setNewPopupListener was not called before initialize.
            if (item instanceof InLineSettingSpinner) {
                ((InLineSettingSpinner) item).setPopupAddedListener(mPopupListener);
            }
            mSettingList.addView(item);
        }
    }

    @Override
    public void reloadPreference() {
        // The casts hold because initialize adds only InLineSettingItem views.
        for (int i = 0; i < mSettingList.getChildCount(); i++) {
            ((InLineSettingItem) mSettingList.getChildAt(i)).reloadPreference();
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // The list view is found in onFinishInflate, so it is null before then.
        if (mSettingList != null) {
            for (int i = 0; i < mSettingList.getChildCount(); i++) {
                ((InLineSettingItem) mSettingList.getChildAt(i)).rotateChild(orientation);
            }
        }
    }
}
