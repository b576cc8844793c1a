package com.motorola.camera.ui.v3.uicomponents;

import android.os.Bundle;

/**
 * UIEvent stores event type (actions), such as SINGLE_TAP or LONG_PRESS
 * It also transport information about where the user event happened, in the case of click
 * or long press event
 *
 */
public class UIEvent {

    /**
     * Action enum contains all the actions to be consumed by the UIEvent
     */
    public enum ACTION {
        SINGLE_TAP,
        LONG_PRESS,
        SCROLL,
        LAUNCH_GALLERY
    }

    private final ACTION mAction;
    private final float mX;
    private final float mY;
    private final Bundle mBundle;

    /**
     * UIEvent constructor given an action
     *
     * @param action UIEvent ACTION type
     */
    public UIEvent(ACTION action) {
        mAction = action;
        // Events without a location report 0,0, which cannot be told apart from a real touch at
        // the origin.
        mX = 0.0f;
        mY = 0.0f;
        mBundle = new Bundle();
    }

    /**
     * UIEvent constructor given an action and Bundle
     *
     * @param action UIEvent ACTION type
     * @param bundle Extra data carried by the event
     */
    public UIEvent(ACTION action, Bundle bundle) {
        mAction = action;
        mX = 0.0f;
        mY = 0.0f;
        // The given Bundle is kept as is and may be null; the other constructors always create an
        // empty one.
        mBundle = bundle;
    }

    /**
     * UIEvent constructor given an action, a X and Y location
     *
     * @param action UIEvent ACTION type
     * @param x      X location
     * @param y      Y location
     */
    public UIEvent(ACTION action, float x, float y) {
        mAction = action;
        mX = x;
        mY = y;
        mBundle = new Bundle();
    }

    /**
     * Get the UIEvent action
     *
     * @return UIEvent action ACTION type
     */
    public ACTION getAction() {
        return mAction;
    }

    /**
     * Get X location from the UIEvent if applicable
     *
     * @return X location from UIEvent
     */
    public float getX() {
        return mX;
    }

    /**
     * Get Y location from the UIEvent if applicable
     *
     * @return Y location from UIEvent
     */
    public float getY() {
        return mY;
    }

    /**
     * Get bundle from the UIEvent
     *
     * @return Bundle from UIEvent
     */
    public Bundle getBundle() {
        // Returns the stored Bundle itself, so changes by a caller are seen by every holder of
        // this event.
        return mBundle;
    }
}
