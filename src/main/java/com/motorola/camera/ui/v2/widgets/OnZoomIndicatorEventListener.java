package com.motorola.camera.ui.v2.widgets;

/**
 *  Callback Interface for triggering the its container to get the
 *  states that happened in the ZoomIndicator.
 */
public interface OnZoomIndicatorEventListener {
    /**
     * Codes passed to onIndicatorEvent when the zoom control is entered or left.
     */
    static final int EVENT_ENTER_ZOOM_CONTROL = 2;
    static final int EVENT_LEAVE_ZOOM_CONTROL = 3;
    void onIndicatorEvent(int eventCode);
}
