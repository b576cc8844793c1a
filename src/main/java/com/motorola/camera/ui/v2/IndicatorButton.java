/*
 * Binds a button to one IconListPreference. setPreference drops the old popups and redraws the
 * icon, and reloadPreference redraws it and refreshes every built popup. The grid popup is built
 * only when the base class finds the stack empty on a tap, and is inflated into the root view's
 * controls container. A feedback popup is built and shown at once when a hint arrives with the
 * drawer open, or when the drawer opens with a hint pending. A value picked in either popup is
 * handed to the listener, then every popup closes.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.motorola.camera.IconListPreference;
import com.motorola.camera.ListPreference;
import com.motorola.camera.R;

/**
 * A toolbar button for one list preference: it shows the icon of the current value and opens a
 * grid of the values; a value picked there goes to the listener.
 */
public class IndicatorButton extends AbstractIndicatorButton implements
        GridSettingPopup.OnSettingChangeListener {
    /**
     * Set only through setPreference, whose cast throws when given a ListPreference that is not an
     * IconListPreference.
     */
    protected IconListPreference mPreference;
    private OnSettingChangeListener mListener;

    public interface OnSettingChangeListener {
        void onSettingChanged(String key, int index, long id);
    }

    public IndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For buttons made in code rather than inflated; attrs is null.
     */
    public IndicatorButton(Context context, IconListPreference pref) {
        super(context, null);
        setPreference(pref);
    }

    public void setSettingChangedListener(OnSettingChangeListener listener) {
        mListener = listener;
    }

    /**
     * Popups built for the former preference are dropped.
     */
    public void setPreference(ListPreference pref) {
        // Closed before the references are dropped, as they could not be reached afterwards.
        dismissAllPopup();
        mPopups.clear();
        mPreference = (IconListPreference) pref;
        reloadPreference();
    }

    /**
     * Shows the icon of the current value, or the preference's single icon.
     */
    public void reloadPreference() {
        if (mPreference == null) {
            return;
        }
        int[] iconIds = mPreference.getIconIds();
        int index = mPreference.findIndexOfValue(mPreference.getValue());
        // With three icons and the current value at index 1, iconIds[1] is shown; an index of -1
        // or past the array falls back to the single icon, and with no single icon (0) the icon is
        // left as it was.
        if (iconIds != null && index >= 0 && index < iconIds.length) {
            setImageResource(iconIds[index]);
        } else if (mPreference.getSingleIcon() != 0) {
            setImageResource(mPreference.getSingleIcon());
        }
        // Built popups show the value too, so they are refreshed along with the icon.
        for (AbstractSettingPopup popup : mPopups) {
            popup.reloadPreference();
        }
    }

    @Override
    protected void initializePopup() {
        // With no preference no popup is built, so the tap that called this shows nothing.
        if (mPreference == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is passed only for layout parameters; attaching is done on the addView line
        // below.
        ViewGroup parent = (ViewGroup) getRootView().findViewById(R.id.controls);
        GridSettingPopup popup = (GridSettingPopup) inflater.inflate(
                R.layout.grid_setting_popup, parent, false);
        popup.initialize(mPreference);
        popup.setOnSettingChangeListener(this);
        popup.setNewPopupListener(this);
        // Stack.add appends at the top, so the base class shows this popup through peek().
        mPopups.add(popup);
        parent.addView(popup);
    }

    @Override
    protected void initializeFeedbackPopup() {
        // Only preferences that carry a feedback preference get a feedback popup.
        if (mPreference == null || mPreference.getFeedbackPref() == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup parent = (ViewGroup) getRootView().findViewById(R.id.controls);
        UserFeedbackPopup popup = (UserFeedbackPopup) inflater.inflate(
                R.layout.user_feedback_popup, parent, false);
        popup.initialize(mPreference);
        popup.setOnSettingChangeListener(this);
        // Each call inflates and stacks another feedback popup.
        mPopups.add(popup);
        parent.addView(popup);
        // Shown here, as no tap follows to show it.
        popup.showPopup(getOrientation());
    }

    @Override
    public void overrideSettings(String... keyvalues) {
    }

    @Override
    public void onSettingChanged(String key, int index, long id) {
        if (mListener != null) {
            mListener.onSettingChanged(key, index, id);
        }
        // Runs after the listener, so the popups close once the choice has been passed on.
        dismissAllPopup();
    }

    @Override
    public void onPreferenceChanged(String key) {
        // Changes to other keys are ignored, as the icon shows only this preference.
        if (mPreference != null && mPreference.getKey().equals(key)) {
            reloadPreference();
        }
    }

    public void onDrawerOpened() {
        // The hint is set by feedbackAvailable and stays set until resetFeedback.
        if (mCurrentFeedbackHint) {
            initializeFeedbackPopup();
        }
    }

    public void onDrawerClosed() {
        dismissAllPopup();
    }
}
