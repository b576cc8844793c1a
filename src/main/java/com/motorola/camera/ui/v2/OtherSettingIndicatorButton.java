/*
 * Binds a button to a PreferenceGroup and a list of keys to leave out. The list popup of the group
 * is built on the first tap that finds no popup, taking the listener and keys held at that moment,
 * and is added to the root view's controls container. setPreference closes and drops the built
 * popup, so the next tap builds one for the new group, and a change to any preference refreshes
 * every built popup.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.R;

/**
 * The settings button of the toolbar: it opens the list of the group's other settings.
 */
public class OtherSettingIndicatorButton extends AbstractIndicatorButton {
    /**
     * Null until setPreference, and while null a tap builds no popup.
     */
    private PreferenceGroup mPreferenceGroup;
    private String[] mKeysLeftOut;
    /**
     * Read only when the popup is built, so a listener set later does not reach a popup that
     * already exists.
     */
    private OtherSettingsPopup.Listener mListener;

    public OtherSettingIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettingChangedListener(OtherSettingsPopup.Listener listener) {
        mListener = listener;
    }

    /**
     * Popups built for the former group are dropped.
     */
    public void setPreference(int iconId, PreferenceGroup group, String[] keysLeftOut) {
        // The icon changes at once; the popups are rebuilt only on the next tap.
        setImageResource(iconId);
        dismissAllPopup();
        mPopups.clear();
        mPreferenceGroup = group;
        mKeysLeftOut = keysLeftOut;
    }

    @Override
    protected void initializePopup() {
        if (mPreferenceGroup == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup parent = (ViewGroup) getRootView().findViewById(R.id.controls);
        OtherSettingsPopup popup = (OtherSettingsPopup) inflater.inflate(
                R.layout.other_setting_popup, parent, false);
        // Set before initialize because initialize hands this listener to each spinner line it
        // builds; set afterwards, the lines would get null.
        popup.setNewPopupListener(this);
        popup.initialize(mPreferenceGroup, mKeysLeftOut, mListener);
        mPopups.add(popup);
        parent.addView(popup);
    }

    @Override
    protected void initializeFeedbackPopup() {
    }

    @Override
    public void overrideSettings(String... keyvalues) {
    }

    @Override
    public void onPreferenceChanged(String key) {
        // Every popup is refreshed whatever the key, as the list shows many preferences of the
        // group.
        for (AbstractSettingPopup popup : mPopups) {
            popup.reloadPreference();
        }
    }
}
