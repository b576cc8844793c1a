/*
 * Shows a grid popup whose entries can open a second-level grid for one of the sub-preferences
 * passed to initialize. Clicking an entry whose value PreferenceSettings marks as having
 * second-level dialogs finds that sub-preference by key. It then builds or reuses a nested
 * GridSettingPopup in the controls container and hands it to the new-popup listener; other entries
 * take the normal grid click. When the nested grid reports a change, the choice is stored in the
 * sub-preference and reported under this popup's own key with the remembered grid position.
 * initialize must run before any click, since getPreference iterates mSubPreferences.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.motorola.camera.IconListPreference;
import com.motorola.camera.ListPreference;
import com.motorola.camera.PreferenceSettings;
import com.motorola.camera.R;

import java.util.ArrayList;

public class MenuGridSettingPopup extends GridSettingPopup implements GridSettingPopup.OnSettingChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = "MenuGridSettingPopup";

    private ArrayList<ListPreference> mSubPreferences;

    private AbstractSettingPopup mPopup;

    private ListPreference mPopupPreference;

    /**
     * This is the grid position of the last entry that opened a nested dialog, and it is -1 until
     * one does. It is the index forwarded to mListener on a nested change.
     */
    private int mSecondaryDialogIndex = -1;

    public MenuGridSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PreferenceSettings.hasSecondLevelDialogs(mPreference.getEntryValueAtIndex(position))) {
        	showDialog(getPreference(PreferenceSettings.getKey(mPreference.getEntryValueAtIndex(position))));
        	// The position is recorded so onSettingChanged can report which top-level entry the
        	// nested choice belongs to.
        	mSecondaryDialogIndex = position;
        } else {
        	super.onItemClick(parent, view, position, id);
        }
    }

    private void initializeDialog(ListPreference pref) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The nested popup is added to the same controls container as this popup, as a sibling
        // rather than a child.
        final ViewGroup parent = (ViewGroup)getRootView().findViewById(R.id.controls);
        GridSettingPopup popup = (GridSettingPopup)inflater.inflate(
                R.layout.grid_setting_popup, parent, false);
        popup.initialize((IconListPreference)pref);
        // Registering this object routes the nested grid's changes through onSettingChanged below.
        popup.setOnSettingChangeListener(this);

        mPopup = popup;
        parent.addView(mPopup);
    }

    private ListPreference getPreference(String key) {
    	for (ListPreference pref : mSubPreferences) {
    		// This is a linear search by key. The first match wins, and null means no
    		// sub-preference has that key.
    		if (key.equals(pref.getKey())) {
    			return pref;
    		}
    	}
    	return null;
    }

    public void initialize(IconListPreference pref, ArrayList<ListPreference> myPrefList) {
        super.initialize(pref);
        mSubPreferences = myPrefList;
    }

    /**
     * The nested popup is built on the first call and rebuilt when a different pref is given.
     * Later calls with the same pref reuse it.
     */
    private void showDialog(ListPreference pref) {
    	setPressed(true);
    	if (mPopup == null || mPopupPreference != pref) {
    		// The old nested popup is removed from controls before a new one is inflated, so only
    		// one stays attached.
    		if (mPopup != null) {
    			((ViewGroup)getRootView().findViewById(R.id.controls)).removeView(mPopup);
    		}
    		// Initialize the dialog
    		initializeDialog(pref);
    		mPopupPreference = pref;
    	}

    	// The listener is notified on every call, including when the existing popup is reused.
    	if (mPopupListener != null) {
    		mPopupListener.onNewPopup(mPopup);
    	}
    }

    @Override
    public void onSettingChanged(String key, int newIndex, long id) {
    	// The nested choice is written to the sub-preference first. Then mListener gets the
    	// top-level key with mSecondaryDialogIndex in place of newIndex. For example, picking
    	// index 2 in a nested grid opened from position 4 stores 2 and reports 4.
    	getPreference(key).setValueIndex(newIndex);

        if (mListener != null) {
        	mListener.onSettingChanged(mPreference.getKey(), mSecondaryDialogIndex, id);
        }
    }
}
