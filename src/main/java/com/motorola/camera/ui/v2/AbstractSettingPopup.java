package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.camera.R;

/**
 * A popup showing one setting: its title (id title) and its list of choices (id settingList).
 */
public abstract class AbstractSettingPopup extends Popup {
    protected TextView mTitle;
    protected ViewGroup mSettingList;
    protected PopupNotifier.OnNewPopupListener mPopupListener;

    public AbstractSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.title);
        mSettingList = (ViewGroup) findViewById(R.id.settingList);
    }

    /**
     * Told of a popup that this one opens.
     */
    public void setNewPopupListener(PopupNotifier.OnNewPopupListener listener) {
        mPopupListener = listener;
    }

    /**
     * Shows the preference's current value again.
     */
    public abstract void reloadPreference();
}
