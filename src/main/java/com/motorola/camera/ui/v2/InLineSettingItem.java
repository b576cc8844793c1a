package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.camera.ListPreference;
import com.motorola.camera.R;

/**
 * One line of a settings list: the title of a list preference and a view of its value. A new value
 * is stored in the preference and told to the listener.
 */
public abstract class InLineSettingItem extends LinearLayout {
    protected ListPreference mPreference;
    private OtherSettingsPopup.Listener mListener;

    public InLineSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(ListPreference pref) {
        mPreference = pref;
        setTitle(pref);
        reloadPreference();
    }

    public void setSettingChangedListener(OtherSettingsPopup.Listener listener) {
        mListener = listener;
    }

    protected void setTitle(ListPreference pref) {
        ((TextView) findViewById(R.id.title)).setText(pref.getTitle());
    }

    /**
     * Selects the value at index; an index of -1 (not a value of the preference) is ignored.
     */
    protected void changeIndex(int index) {
        if (index < 0) {
            return;
        }
        mPreference.setValueIndex(index);
        if (mListener != null) {
            mListener.onSettingChanged(mPreference.getKey(), index);
        }
        reloadPreference();
    }

    public void reloadPreference() {
        updateView();
    }

    /**
     * Turns the popups this line opened.
     */
    public void rotateChild(int orientation) {
    }

    protected abstract void updateView();
}
