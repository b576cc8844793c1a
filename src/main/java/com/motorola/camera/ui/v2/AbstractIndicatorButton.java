package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreferenceGroup;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

import java.util.Stack;

/**
 * A toolbar button that opens a stack of setting popups: a tap shows the top popup, or builds the
 * first one, and closes the popups of the other buttons; a second tap closes them. A feedback hint
 * given to the button is shown in a feedback popup.
 */
public abstract class AbstractIndicatorButton extends RotateImageView implements
        View.OnClickListener, PopupNotifier.PopupListener, PopupNotifier.OnNewPopupListener,
        AppSettings.OnPreferenceChangeListener {
    protected final Stack<AbstractSettingPopup> mPopups = new Stack<AbstractSettingPopup>();
    protected boolean mCurrentFeedbackHint = false;

    public AbstractIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        PopupNotifier.getInstance(context).setPopupListener(this);
    }

    protected abstract void initializePopup();

    protected abstract void initializeFeedbackPopup();

    public abstract void overrideSettings(String... keyvalues);

    /**
     * A popup opened from one of this button's popups joins its stack and shows on top.
     */
    @Override
    public void onNewPopup(AbstractSettingPopup popup) {
        if (!mPopups.contains(popup)) {
            mPopups.push(popup);
        } else if (mPopups.peek() != popup) {
            mPopups.remove(popup);
            mPopups.push(popup);
        }
        popup.showPopup(getOrientation());
    }

    @Override
    public void onClick(View v) {
        if (isPopupShowing()) {
            dismissAllPopup();
            return;
        }
        if (mPopups.isEmpty()) {
            initializePopup();
        }
        if (!mPopups.isEmpty()) {
            PopupNotifier.getInstance(getContext()).notifyShowPopup(this);
            mPopups.peek().showPopup(getOrientation());
        }
    }

    /**
     * Closes every popup of this button.
     * @return whether one was showing
     */
    public boolean dismissAllPopup() {
        boolean visible = false;
        for (AbstractSettingPopup popup : mPopups) {
            if (popup.isShowing()) {
                popup.dismissPopup();
                visible = true;
            }
        }
        return visible;
    }

    @Override
    public void setOrientation(int degree) {
        super.setOrientation(degree);
        for (AbstractSettingPopup popup : mPopups) {
            popup.setOrientation(degree);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            dismissAllPopup();
        }
    }

    /**
     * A hint for the user: shown at once in the feedback popup when the drawer is open, else kept
     * for when it opens.
     */
    public void feedbackAvailable(Notifier.TYPE type, Object data, boolean drawerOpen) {
        mCurrentFeedbackHint = true;
        if (drawerOpen) {
            initializeFeedbackPopup();
        }
    }

    public void resetFeedback() {
        mCurrentFeedbackHint = false;
    }

    @Override
    public boolean onOtherPopupShowed() {
        return dismissAllPopup();
    }

    @Override
    public void onPopupDismissed() {
    }

    @Override
    public boolean isPopupShowing() {
        for (AbstractSettingPopup popup : mPopups) {
            if (popup.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPopupDismissRequested() {
        return dismissAllPopup();
    }

    @Override
    public void onPreferenceGroupChanged(PreferenceGroup preferenceGroup, String[] keys) {
    }

    @Override
    public void onPreferenceChanged(String key) {
    }
}
