/*
 * Contract shared by the UI components in this package: showing, hiding and fading, click
 * enabling, layout parameters and rotation, listener registration, capture-phase hooks, back-key
 * handling and teardown.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.widget.RelativeLayout;

import com.motorola.camera.modes.AbstractMode;

public interface UIComponentInterface {

    public abstract void show();

    public abstract void hide();

    public abstract void fadeIn();

    public abstract void fadeOut();

    public abstract void enableClick();

    public abstract void disableClick();

    public abstract void remove();

    public abstract void setCaptureMode(AbstractMode.CAPTURE_MODE nextMode);

    public abstract RelativeLayout.LayoutParams getLayoutParams();

    public abstract void setComponentParams(RelativeLayout.LayoutParams componentParams);

    public abstract void rotate(int degree);

    public abstract int getContainerId();

    /**
     * Paired with unregisterListeners. The toolbar uses it to reattach the button listeners that
     * destroy removed.
     */
    public abstract void registerListeners();

    public abstract void unregisterListeners();

    public abstract void init();

    /**
     * The toolbar's implementation toggles its drawer and returns true.
     */
    public abstract boolean toggleOpen();

    public abstract void reset();

    public abstract void update();

    public abstract void preCapture();

    public abstract void postCaptureEntry();

    public abstract void postCapture();

    /**
     * Returns whatever the component reports. The toolbar passes through its popup notifier's
     * answer.
     */
    public abstract boolean onBackKeyPressed();

    /**
     * @return true if the button area of the component can handle a click.
     */
    public abstract boolean isClickable();

    public abstract void destroy();

}
