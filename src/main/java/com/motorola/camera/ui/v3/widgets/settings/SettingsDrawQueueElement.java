/*
 * Public mutable record for one pending settings-wheel draw: button count and start index, angle
 * offsets, rotation and finished flags, and an event with its handler.
 */
package com.motorola.camera.ui.v3.widgets.settings;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;

public class SettingsDrawQueueElement {
    public int mNumButtonsToDraw;
    public int mDrawEvent;
    public Event mEvent;
    public EventListener mEventHandler;
    public int mStartButton;
    public float mInnerAngleOffset;
    public float mOuterAngleOffset;
    public boolean mRotationAnimation;
    public boolean mDrawFinished;
}
