/*
 * Drives an indicator button whose popup is a MenuGridSettingPopup built from the main preference
 * plus a list of sub-preferences. The button registers itself as that popup's setting-change and
 * new-popup listener, so nested grids opened from it report back here. Usually the parent class
 * sets the icon. When the main value names an entry with second-level dialogs, the icon instead
 * comes from the matching sub-preference's current value, refreshed after every reload and setting
 * change.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.motorola.camera.IconListPreference;
import com.motorola.camera.ListPreference;
import com.motorola.camera.PreferenceSettings;
import com.motorola.camera.R;

import java.util.ArrayList;

public class MenuIndicatorButton extends IndicatorButton {

    private ArrayList<ListPreference> mSubPreferences;

    public MenuIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuIndicatorButton(Context context, IconListPreference pref) {
        super(context, pref);
    }

    @Override
    protected void initializePopup() {
        // Initialize the popup
        LayoutInflater inflater
                = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup parent = (ViewGroup)getRootView().findViewById(R.id.controls);
        MenuGridSettingPopup popup = (MenuGridSettingPopup)inflater.inflate(
                R.layout.menu_grid_setting_popup, parent, false);
        popup.initialize(mPreference, mSubPreferences);
        popup.setOnSettingChangeListener(this);
        // With this listener set, nested popups created by the grid reach this button through the
        // parent's new-popup handling.
        popup.setNewPopupListener(this);

        mPopups.add(popup);
        parent.addView(popup);
    }

    /**
    * dismiss all popups
    */
    @Override
    public boolean dismissAllPopup() {
    	boolean visible = super.dismissAllPopup();
    	// After the parent's dismissal, mPopups is emptied so no popup stays tracked. The result
    	// is still the parent's visibility flag.
    	while (mPopups.size() > 0) {
    		mPopups.pop();
    	}
    	return visible;
    }

    public void setPreference(ListPreference pref, ArrayList<ListPreference> myPrefList) {
        // The list is set before calling super, so it is already present if the parent's
        // setPreference path reaches code that reads it.
        mSubPreferences = myPrefList;
        super.setPreference(pref);
    }

    @Override
    public void reloadPreference() {
        super.reloadPreference();
        reloadIcon();
    }

    private void reloadIcon() {
        // Each check guards a later step: the key lookup needs a non-null value, and getPreference
        // needs the list.
        if (mPreference != null && mSubPreferences != null && mPreference.getValue() != null && PreferenceSettings.hasSecondLevelDialogs(mPreference.getValue())) {
            // The cast requires the matching sub-preference to be an IconListPreference.
            IconListPreference pref = (IconListPreference)getPreference(PreferenceSettings.getKey(mPreference.getValue()));

            if (pref != null) {
                int[] iconIds = pref.getIconIds();
                // The icon is chosen by the index of the sub-preference's current value. For
                // example, a value at index 1 shows iconIds[1].
                setImageResource(iconIds[pref.findIndexOfValue(pref.getValue())]);
            }
        }
    }

    private ListPreference getPreference(String key) {
        for (ListPreference pref : mSubPreferences) {
            if (key.equals(pref.getKey())) {
                return pref;
            }
        }
        return null;
    }

    @Override
    public void onSettingChanged(String key, int newIndex, long id) {
        // When this is called from a nested grid, MenuGridSettingPopup has already written the
        // sub-preference, so reloadIcon sees the new choice.
        super.onSettingChanged(key, newIndex, id);
        mCurrentFeedbackHint = false;
        reloadIcon();
    }
}
